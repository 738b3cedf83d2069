/*
 * Fills a card that shows a wake word, a play control, tip lines and an image that can switch
 * between a static icon and a frame animation. initViews looks up the child views, picks the
 * confirm button and idle icon by ROM version, sets text weights and then calls applyStyles for
 * colours, the card background and the delayed tip-icon swap. bindData turns the bound
 * TrainingFinishCardData into a wake word and writes it into the content text and the play
 * button's spoken description. setWaveAnimating and setOnClickListener can be called after
 * initViews, which must run first because both read the looked-up views.
 */
package com.vivo.tormevan.activities.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.util.BuildVersionUtils;
import app.util.SpecialStateUtil;
import app.util.ViewSettingsUtils;
import app.wakeup.WakeupConfigManager;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.tormevan.R;
import com.vivo.tormevan.activities.custom.TipPointText;
import com.vivo.tormevan.model.BaseCardData;
import com.vivo.tormevan.model.TrainingFinishCardData;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class TrainingConfirmCardView extends BaseCardView {
    private TextView contentText, confirmTitle, hintText;
    private ConstraintLayout contentLayout;
    private TipPointText firstTipText, secondTipText, thirdTipText;
    private View confirmButton, playButton, cardBackground, footerView;
    private ImageView animImage;
    /**
     * Holds the running frame animation between setWaveAnimating(true) and
     * setWaveAnimating(false); null whenever the static icon is shown.
     */
    private AnimationDrawable waveAnimation;

    public TrainingConfirmCardView(Context context, AttributeSet attrs) { super(context, attrs); }
    public TrainingConfirmCardView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void initViews() {
        super.initViews();
        contentText = findViewById(R.id.training_complete_content);
        confirmTitle = findViewById(R.id.vw_edit_main_tip);
        contentLayout = findViewById(R.id.confirm_content_layout);
        firstTipText = findViewById(R.id.vw_edit_first_item);
        secondTipText = findViewById(R.id.vw_edit_second_item);
        thirdTipText = findViewById(R.id.vw_edit_third_item);
        hintText = findViewById(R.id.train_finish_tip);
        playButton = findViewById(R.id.training_confirm_play);
        footerView = findViewById(R.id.confirm_bottom_space);
        // ROM 13.0 and newer use vw_edit_confirm and older ROMs vw_setting_confirm, so a ROM
        // reported as 12.5 gets vw_setting_confirm; the chosen view then gets the accessibility
        // label below and the listener in setOnClickListener.
        confirmButton = BuildVersionUtils.getRomVersion() >= 13.0f
                ? findViewById(R.id.vw_edit_confirm)
                : findViewById(R.id.vw_setting_confirm);
        cardBackground = findViewById(R.id.vw_confirm_card);
        // Replaces the spoken name of the click action, so screen readers announce the edit
        // wording instead of a generic click.
        ViewCompat.replaceAccessibilityAction(confirmButton, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getResources().getString(R.string.talkback_button_edit), null);
        ViewCompat.replaceAccessibilityAction(playButton, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, "播放", null);
        animImage = findViewById(R.id.wave_anim_image);
        // The idle icon uses the same 12.0 threshold as setWaveAnimating, so switching the
        // animation off restores the same icon family that was shown at start.
        if (BuildVersionUtils.getRomVersion() >= 12.0f) {
            animImage.setImageResource(R.drawable.vw_train_voice_icon);
        } else {
            animImage.setImageResource(R.drawable.vw_train_microphone_icon);
        }
        VTextWeightUtils.setTextWeightCustom(confirmTitle, 60);
        VTextWeightUtils.setTextWeightCustom(firstTipText, 70);
        VTextWeightUtils.setTextWeightCustom(secondTipText, 70);
        VTextWeightUtils.setTextWeightCustom(thirdTipText, 70);
        VTextWeightUtils.setTextWeightCustom(hintText, 70);
        VTextWeightUtils.setTextWeightCustom(contentText, 70);
        // Must come after every lookup above, because applyStyles reads the tip texts, content
        // text, image and background fields.
        applyStyles();
    }

    @Override
    public void bindData(BaseCardData cardData) {
        super.bindData(cardData);
        if (cardData != null) {
            // Assumes every non-null card passed here is a TrainingFinishCardData; any other
            // subtype throws ClassCastException.
            TrainingFinishCardData data = (TrainingFinishCardData) cardData;
            String wakeWord;
            // Find-phone takes priority over care mode when both flags are set; care mode uses the
            // default command name, and otherwise the word is looked up by word type.
            if (data.isFindPhone()) {
                wakeWord = context.getResources().getString(R.string.vw_find_phone_word);
            } else if (data.isCareMode()) {
                wakeWord = WakeupConfigManager.getDefaultCommandName(context, data.getWordType());
            } else {
                wakeWord = WakeupConfigManager.getWakeupWordFromArray(context, data.getWordType());
            }
            contentText.setText(context.getString(R.string.talkback_dialog_context, wakeWord));
            Context ctx = getContext();
            // Joins the talkback_play string, the wake word and a fixed suffix with full-width
            // commas, so a screen reader names the word that the play button would play.
            String talkbackDesc = ctx.getString(R.string.talkback_play) + "，" + wakeWord + "，" + "音频";
            playButton.setContentDescription(talkbackDesc);
        }
    }

    /**
     * Resets the title, content block, second and third tip, play button and footer to fixed
     * dimension values, overwriting whatever the layout file set.
     */
    public void adjustMargins() {
        boolean isLargeFont = SpecialStateUtil.isFontScaleAtLeast(1.25f);
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) confirmTitle.getLayoutParams();
        titleParams.topMargin = getResources().getDimensionPixelSize(R.dimen.vw_dim_24);
        confirmTitle.setLayoutParams(titleParams);
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.topMargin = getResources().getDimensionPixelSize(R.dimen.vw_dim_12);
        contentLayout.setLayoutParams(contentParams);
        ConstraintLayout.LayoutParams tipSecondParams = (ConstraintLayout.LayoutParams) secondTipText.getLayoutParams();
        tipSecondParams.topMargin = getResources().getDimensionPixelSize(R.dimen.vw_dim_22);
        secondTipText.setLayoutParams(tipSecondParams);
        ConstraintLayout.LayoutParams tipThirdParams = (ConstraintLayout.LayoutParams) thirdTipText.getLayoutParams();
        tipThirdParams.topMargin = getResources().getDimensionPixelSize(R.dimen.vw_dim_23);
        thirdTipText.setLayoutParams(tipThirdParams);
        ConstraintLayout.LayoutParams playParams = (ConstraintLayout.LayoutParams) playButton.getLayoutParams();
        playParams.topMargin = getResources().getDimensionPixelSize(R.dimen.vw_dim_4);
        playButton.setLayoutParams(playParams);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, which grows with the font scale; at scale 1.25 or
        // above the size drops to 12 sp, so at scale 1.3 it renders like 15.6 sp instead of 20.8
        // sp.
        contentText.setTextSize(2, isLargeFont ? 12.0f : 16.0f);
        ConstraintLayout.LayoutParams footerParams = (ConstraintLayout.LayoutParams) footerView.getLayoutParams();
        footerParams.height = getResources().getDimensionPixelSize(R.dimen.vw_dimen84);
        footerView.setLayoutParams(footerParams);
    }

    public void applyStyles() {
        // Only the icon swap depends on ROM 14.0; the colours and background below are applied on
        // every version.
        if (BuildVersionUtils.getRomVersion() >= 14.0f) {
            // Replace the tip icons after a short delay, keeping the original icon bounds
            firstTipText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Needs firstTipText to already hold a left compound drawable: its bounds are
                    // copied because setCompoundDrawables draws with the bounds already set on the
                    // drawable. The one drawable instance is shared by all three tips, so they
                    // also share those bounds.
                    Drawable icon = ViewSettingsUtils.getVectorSystemIcon(firstTipText);
                    if (icon != null) {
                        icon.setBounds(firstTipText.getCompoundDrawables()[0].getBounds());
                        firstTipText.setCompoundDrawables(icon, null, null, null);
                        secondTipText.setCompoundDrawables(icon, null, null, null);
                        thirdTipText.setCompoundDrawables(icon, null, null, null);
                    }
                }
            }, 500L);
        }
        ViewSettingsUtils.setTextImgSystemColor(contentText, 2, 1, R.color.vw_text_color_primary);
        ViewSettingsUtils.setTextImgSystemColor(animImage, 2, 1, R.color.vw_btn_primary_color);
        Context ctx = context;
        // Replaces any background from the layout with a rounded rectangle in vw_dialog_bg.
        cardBackground.setBackground(ViewSettingsUtils.getRoundRectDrawable(ctx, 4, 0,
                ctx.getColor(R.color.vw_dialog_bg), 20, true));
    }

    public TextView getConfirmTitle() {
        return confirmTitle;
    }

    /**
     * Called with true to show a running frame animation and with false to return to the static
     * icon; the 12.0 ROM threshold picks the voice or microphone set in both directions.
     */
    public void setWaveAnimating(boolean animating) {
        if (animating) {
            if (BuildVersionUtils.getRomVersion() >= 12.0f) {
                animImage.setImageResource(R.drawable.vw_train_voice_anim_list);
            } else {
                animImage.setImageResource(R.drawable.vw_train_microphone_anim_list);
            }
            // The cast holds only while the anim_list resources inflate to an AnimationDrawable;
            // the reference is kept so the false branch can stop it.
            waveAnimation = (AnimationDrawable) animImage.getDrawable();
            waveAnimation.start();
        } else {
            // Calling with false twice is harmless: the field is cleared after stop, and the
            // static icon is set again even if no animation was running.
            if (waveAnimation != null) {
                waveAnimation.stop();
                waveAnimation = null;
            }
            if (BuildVersionUtils.getRomVersion() >= 12.0f) {
                animImage.setImageResource(R.drawable.vw_train_voice_icon);
            } else {
                animImage.setImageResource(R.drawable.vw_train_microphone_icon);
            }
        }
        // Applied again after every swap, because setImageResource installs a new drawable that
        // has not had this colour applied.
        ViewSettingsUtils.setTextImgSystemColor(animImage, 2, 1, R.color.vw_btn_primary_color);
    }

    /**
     * The card view itself never receives the listener; one listener serves every target, so it
     * has to tell them apart by view. The play button is wired only if isTalkbackEnabled reports
     * true at the moment of this call.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(listener);
        }
        if (cardBackground != null) {
            cardBackground.setOnClickListener(listener);
        }
        if (WakeupConfigManager.isTalkbackEnabled(context) && playButton != null) {
            playButton.setOnClickListener(listener);
        }
    }
}
