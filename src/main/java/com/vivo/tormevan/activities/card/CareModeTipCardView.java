/*
 * Shows a care-mode wake-up tip card with a title, a subtitle, an illustration, a tappable
 * container holding a hint text and icon, and a wake-up button. After inflation, initViews picks
 * one of two presentations based on TormeVanApp.isLowPowerWakeupSupported(): an animated Lottie
 * image with a custom accessibility label, or a static image with alternate texts. Callers then
 * drive the card through several methods: startAnimation and stopAnimation for the illustration,
 * setIconAnimating for the hint icon, and setMarginAndParams to lay it out again for fold or
 * orientation changes. setOnClickListener sends clicks to the button and the container rather than
 * to the card itself.
 */
package com.vivo.tormevan.activities.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.button.VButton;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.util.ViewSettingsUtils;
import app.util.BuildVersionUtils;
import app.util.DisplayUtils;
import app.util.TormeVanLog;
import app.util.SpecialStateUtil;

public class CareModeTipCardView extends BaseCardView {
    /**
     * Frame animation taken from mTipIco while the icon animates; it is kept so
     * setIconAnimating(false) can stop it, and it is null whenever the icon is idle.
     */
    private AnimationDrawable mIcoAnimator;
    private LottieAnimationView mItemImage;
    private ImageView mItemImageStatic;
    private TextView mItemTitle;
    private TextView mItemSubTitle;
    private ConstraintLayout mContainer;
    private TextView mContainerText;
    private View mContainerSplitLine;
    private ImageView mTipIco;
    private VButton mTipWakeupButton;
    /**
     * Same context as the inherited context field, assigned separately in the constructor;
     * initViews and the other methods here read this one.
     */
    private Context mContext;

    /**
     * On a fold main screen, both the asset folder and the raw animation are chosen by
     * orientation, so the portrait and landscape sets stay paired; otherwise the generic care-mode
     * pair is used. The system color is applied again after each load.
     */
    private void setLottieAnim(boolean isFoldMainScreen) {
        if (isFoldMainScreen) {
            boolean isPortrait = SpecialStateUtil.isPortrait(this.mContext);
            this.mItemImage.setImageAssetsFolder(isPortrait ? "images_xfold_caremode_port" : "images_xfold_caremode_land");
            this.mItemImage.setAnimation(isPortrait ? R.raw.xfold_caremode_not_screen_port : R.raw.xfold_caremode_not_screen_land);
        } else {
            this.mItemImage.setImageAssetsFolder("images_caremode");
            this.mItemImage.setAnimation(R.raw.care_mode_not_screen);
        }
        ViewSettingsUtils.setLottieSystemColor(this.mItemImage, 2, 1, true);
    }

    /**
     * Runs from onFinishInflate, so every findViewById here sees the inflated children; mContext
     * is already set because the constructor returns before inflation finishes.
     */
    public void initViews() {
        super.initViews();
        this.mItemImage = (LottieAnimationView) findViewById(R.id.care_mode_not_awaken);
        this.mItemImageStatic = (ImageView) findViewById(R.id.care_mode_not_awaken_static);
        this.mItemTitle = (TextView) findViewById(R.id.care_mode_title);
        this.mItemSubTitle = (TextView) findViewById(R.id.care_mode_sub_title);
        this.mContainer = (ConstraintLayout) findViewById(R.id.container);
        this.mContainerText = (TextView) findViewById(R.id.container_text);
        this.mContainerSplitLine = findViewById(R.id.container_split_line);
        this.mTipIco = (ImageView) findViewById(R.id.tip_ico);
        this.mTipWakeupButton = (VButton) findViewById(R.id.care_mode_tip_wakeup_button);
        VTextWeightUtils.setTextWeightCustom(this.mItemTitle, 60);
        VTextWeightUtils.setTextWeightCustom(this.mContainerText, 65);
        // Only the first entry is used below, so the resource array must hold at least one name or
        // the index throws.
        String[] assistNames = TormeVanApp.getAppContext().getResources().getStringArray(R.array.care_mode_assist_names);
        // Each branch leaves exactly one of the Lottie and static images visible. startAnimation
        // depends on this, because it plays only when the Lottie view is visible.
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            this.mTipWakeupButton.setText(this.mContext.getString(R.string.care_mode_tip_wakeup_button_text));
            this.mItemSubTitle.setText(this.mContext.getString(R.string.care_mode_tip_subtitle_text));
            this.mItemImage.setVisibility(View.VISIBLE);
            this.mItemImageStatic.setVisibility(View.GONE);
            // The composition is not cached, and a repeat count of 0 means each playAnimation call
            // plays the animation once.
            this.mItemImage.setCacheComposition(false);
            this.mItemImage.setRepeatCount(0);
            this.mItemImage.setRenderMode(RenderMode.HARDWARE);
            // Accessibility services see the animated image as a text element labelled with the
            // activate_voice string rather than as an image.
            this.mItemImage.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setText(CareModeTipCardView.this.mContext.getString(R.string.activate_voice));
                    info.setContentDescription(CareModeTipCardView.this.mContext.getString(R.string.activate_voice));
                    info.setClassName(TextView.class.getName());
                }
            });
            setLottieAnim(SpecialStateUtil.isFoldMainScreen());
        } else {
            this.mTipWakeupButton.setText(this.mContext.getString(R.string.care_mode_tip_wakeup_button_text_low));
            this.mItemSubTitle.setText(this.mContext.getString(R.string.care_mode_tip_subtitle_text_low));
            this.mItemImage.setVisibility(View.GONE);
            SpecialStateUtil.forbidNightMode(this.mItemImageStatic);
            this.mItemImageStatic.setVisibility(View.VISIBLE);
        }
        // Replace the accessibility label of the container's action
        ViewCompat.replaceAccessibilityAction(this.mContainer, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, "\u64ad\u653e", null);
        // The hint text is built by formatting the first assist name into training_tip_msg3.
        this.mContainerText.setText(this.mContext.getString(R.string.training_tip_msg3, assistNames[0]));
        // applyStyle runs last, so its colors and rounded background land on views that were
        // already chosen and filled above.
        applyStyle();
    }

    public void startAnimation() {
        // 0 is View.VISIBLE; in the static-image branch the Lottie view is GONE, so nothing plays
        // there.
        if (this.mItemImage.getVisibility() == 0) {
            this.mItemImage.playAnimation();
        }
    }

    /**
     * Tints the hint text, icon and Lottie image with system colors and rebuilds the container
     * background as a rounded-rectangle drawable filled with the theme color; being public, it can
     * be called again to refresh these styles.
     */
    public void applyStyle() {
        ViewSettingsUtils.setTextImgSystemColor(this.mContainerText, 2, 1, R.color.wakeup_brand_color);
        ViewSettingsUtils.setTextImgSystemColor(this.mTipIco, 2, 1, R.color.wakeup_ico_color);
        ViewSettingsUtils.setLottieSystemColor(this.mItemImage, 2, 1, true);
        ViewGroup viewGroup = this.mContainer;
        Context context = this.mContext;
        viewGroup.setBackground(ViewSettingsUtils.getRoundRectDrawable(context, 4, 0, context.getColor(R.color.vivoference_theme_color), 10, true));
    }

    public void stopAnimation() {
        // The isAnimating guard leaves an idle card untouched. cancelAnimation stops Lottie
        // playback, and clearAnimation drops any view animation attached to the image.
        if (this.mItemImage.isAnimating()) {
            this.mItemImage.cancelAnimation();
            this.mItemImage.clearAnimation();
        }
    }

    /**
     * When true, it loads the play_a drawable, choosing the variant by whether the ROM version is
     * below 12.0, and starts it. When false, it stops and forgets the running animation, then
     * shows the matching play_b drawable. The cast requires each _a resource to inflate as an
     * AnimationDrawable.
     */
    public void setIconAnimating(boolean state) {
        if (state) {
            if (BuildVersionUtils.getRomVersion() < 12.0d) {
                this.mTipIco.setImageResource(R.drawable.wakeup_wakeup_ico_play_before_os120_a);
            } else {
                this.mTipIco.setImageResource(R.drawable.wakeup_wakeup_ico_play_a);
            }
            this.mIcoAnimator = (AnimationDrawable) this.mTipIco.getDrawable();
            this.mIcoAnimator.start();
        } else {
            AnimationDrawable animationDrawable = this.mIcoAnimator;
            if (animationDrawable != null) {
                animationDrawable.stop();
                // Clearing the field means a repeated false call skips stop, and the next true
                // call takes the freshly loaded drawable.
                this.mIcoAnimator = null;
            }
            if (BuildVersionUtils.getRomVersion() < 12.0d) {
                this.mTipIco.setImageResource(R.drawable.wakeup_wakeup_ico_play_before_os120_b);
            } else {
                this.mTipIco.setImageResource(R.drawable.wakeup_wakeup_ico_play_b);
            }
        }
    }

    /**
     * Reloads the Lottie assets and rebuilds the layout params for the current orientation and
     * fold state. For the images, landscape or fold uses the fixed opacity_item_layout_width and
     * the pad drawable, while portrait on a non-fold screen uses -1 (MATCH_PARENT). For the title,
     * subtitle and container, fold uses a fixed 438dp width with zero side margins, and other
     * screens match the parent with 48dp margins.
     */
    public void setMarginAndParams(boolean isxFold) {
        int h;
        SpecialStateUtil.isFontScaleAtLeast(1.25f);
        boolean isOnPhonePort = SpecialStateUtil.isPortrait(this.mContext);
        boolean isBigDensity = DisplayUtils.isBigDensity(this.mContext);
        setLottieAnim(isxFold);
        ConstraintLayout.LayoutParams mItemImageParams = (ConstraintLayout.LayoutParams) this.mItemImage.getLayoutParams();
        mItemImageParams.width = (!isOnPhonePort || isxFold) ? getResources().getDimensionPixelSize(R.dimen.opacity_item_layout_width) : -1;
        // Image height scaled by the stable device density relative to 480 dpi
        int mItemImageOldHeight = (int) (DisplayMetrics.DENSITY_DEVICE_STABLE / 160.0f * getResources().getDimensionPixelSize(R.dimen.opacity_item_layout_height) / 3.0f);
        TormeVanLog.logDebug("CareModeTipCardView", "isBigDensity:" + isBigDensity + ", bigDensityHeight " + mItemImageOldHeight + ", DENSITY_DEVICE_STABLE:" + DisplayMetrics.DENSITY_DEVICE_STABLE);
        // Example: with DENSITY_DEVICE_STABLE at 560 and a 300px dimension, the scaled height is
        // 560/160 × 300 / 3 = 350px, while at 480 it equals the dimension. Only big-density
        // screens take the scaled value; others use the dimension unchanged.
        if (!isBigDensity) {
            h = getResources().getDimensionPixelSize(R.dimen.opacity_item_layout_height);
        } else {
            h = mItemImageOldHeight;
        }
        mItemImageParams.height = h;
        mItemImageParams.topMargin = getResources().getDimensionPixelSize(R.dimen.care_mode_page_first_page_img_margin_top);
        this.mItemImage.setLayoutParams(mItemImageParams);
        this.mItemImageStatic.setImageResource((!isOnPhonePort || isxFold) ? R.drawable.dabu_finished_img_pad : R.drawable.dabu_finished_img);
        ConstraintLayout.LayoutParams mItemImageStaticParams = (ConstraintLayout.LayoutParams) this.mItemImageStatic.getLayoutParams();
        mItemImageStaticParams.width = (!isOnPhonePort || isxFold) ? getResources().getDimensionPixelSize(R.dimen.opacity_item_layout_width) : -1;
        // The static image keeps the unscaled dimension height even on big-density screens; only
        // the Lottie view uses the scaled value.
        mItemImageStaticParams.height = getResources().getDimensionPixelSize(R.dimen.opacity_item_layout_height);
        mItemImageStaticParams.topMargin = getResources().getDimensionPixelSize(R.dimen.care_mode_page_first_page_img_margin_top);
        this.mItemImageStatic.setLayoutParams(mItemImageStaticParams);
        ConstraintLayout.LayoutParams mItemTitleParams = (ConstraintLayout.LayoutParams) this.mItemTitle.getLayoutParams();
        mItemTitleParams.width = isxFold ? ViewSettingsUtils.dpToPx(438.0f) : -1;
        mItemTitleParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_32dp);
        mItemTitleParams.leftMargin = isxFold ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        mItemTitleParams.rightMargin = isxFold ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        this.mItemTitle.setLayoutParams(mItemTitleParams);
        ConstraintLayout.LayoutParams mItemSubTitleParams = (ConstraintLayout.LayoutParams) this.mItemSubTitle.getLayoutParams();
        mItemSubTitleParams.width = isxFold ? ViewSettingsUtils.dpToPx(438.0f) : -1;
        mItemSubTitleParams.leftMargin = isxFold ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        mItemSubTitleParams.rightMargin = isxFold ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        this.mItemSubTitle.setLayoutParams(mItemSubTitleParams);
        ConstraintLayout.LayoutParams mContainerParams = (ConstraintLayout.LayoutParams) this.mContainer.getLayoutParams();
        mContainerParams.width = isxFold ? ViewSettingsUtils.dpToPx(438.0f) : -1;
        mContainerParams.leftMargin = isxFold ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        mContainerParams.rightMargin = isxFold ? 0 : getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        mContainerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        this.mContainer.setLayoutParams(mContainerParams);
        ConstraintLayout.LayoutParams mContainerSplitLineParams = (ConstraintLayout.LayoutParams) this.mContainerSplitLine.getLayoutParams();
        mContainerSplitLineParams.height = getResources().getDimensionPixelSize(R.dimen.divider_v_line_height);
        this.mContainerSplitLine.setLayoutParams(mContainerSplitLineParams);
    }

    /**
     * Overrides View's click registration so the listener goes to the wake-up button and the
     * container, and the card view itself gets none. The null checks cover calls made before
     * initViews has found those children.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (this.mTipWakeupButton != null) {
            this.mTipWakeupButton.setOnClickListener(listener);
        }
        ConstraintLayout constraintLayout = this.mContainer;
        if (constraintLayout != null) {
            constraintLayout.setOnClickListener(listener);
        }
    }

    public CareModeTipCardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * mContext is assigned after super returns, which is still before inflation finishes and
     * initViews runs.
     */
    public CareModeTipCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mContext = context;
    }
}
