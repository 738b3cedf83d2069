/*
 * Holds the drawing, coloring, press-animation and state-toggle logic for a button view that
 * delegates to it. The host is either a Button that serves as its own text view, or a LinearLayout
 * that is given a generated icon child and title child. The host must call initButtonView first
 * and then initButtonAttr, which reads styled attributes into the color, stroke, corner and
 * animation fields. onDrawHelper then paints the rounded fill or stroke from those fields on every
 * draw. animateDown and animateUp run press and release animators that take over from each other
 * mid-flight, while stateButtonClickAnim and stateButtonResetAnim animate between selected and
 * unselected colors through the helper's own setters. updateColorAndFillet and
 * refreshNightModeColor recompute the current colors and corner radius from system theme data,
 * keeping the configured defaults so they can be restored.
 */
package com.torviria.widget.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One instance serves one host view. For each color it keeps both the configured default and the
 * value currently painted, so theme changes can be computed from, and reverted to, the configured
 * values.
 */
public class ButtonHelper {
    private static final String TAG = "ButtonHelper";
    public static final int STYLE_ID_VBUTTON = R.style.VButton;
    public static final int STYLE_ID_VBUTTON_S = R.style.VButton_S;
    public static final int STYLE_ID_VBUTTON_L = R.style.VButton_L;
    public static final int STYLE_ID_VBUTTON_M = R.style.VButton_M;
    public static final int STYLE_ID_VBUTTON_XL = R.style.VButton_XL;

    public static final int STYLE_ID_AnimLayout_Small = R.style.AnimLayout_Small;
    public static final int STYLE_ID_AnimLayout_Scale_Small = R.style.AnimLayout_Scale_Small;
    public static final int STYLE_ID_AnimLayout_Alpha = R.style.AnimLayout_Alpha;
    public static final int STYLE_ID_AnimLayout_Shadow = R.style.AnimLayout_Shadow;
    public static final int STYLE_ID_AnimLayout_Scale_Shadow = R.style.AnimLayout_Scale_Shadow;
    public static final int STYLE_ID_AnimLayout_Scale_Stroke = R.style.AnimLayout_Scale_Stroke;
    public static final int STYLE_ID_AnimLayout_Alpha_Stroke = R.style.AnimLayout_Alpha_Stroke;

    /**
     * Draw modes are compared by equality in onDrawHelper. NONE paints no shape but still applies
     * the text color, STROKE paints an inset rounded outline, and FILL paints a filled rounded
     * rectangle.
     */
    public static final int DRAW_NONE = 1;
    public static final int DRAW_STROKE = 2;
    public static final int DRAW_FILL = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawType {
    }

    // 可以两个同时加
    public static final int ANIM_SCALE = 1;
    public static final int ANIM_ALPHA = 2;
    public static final int ANIM_SHADOW = 4;
    /**
     * ANIM_STATE is 5, which has the ANIM_SCALE and ANIM_SHADOW bits set. It is therefore checked
     * by equality before any mask test, and animateDown and animateUp return early for it.
     */
    public static final int ANIM_STATE = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {
    }

    /**
     * 小圆角
     */
    private static final int CORNER_RADIUS_SMALL_LEVEL = 0;
    /**
     * 默认圆角
     */
    private static final int CORNER_RADIUS_DEFAULT_LEVEL = 1;
    /**
     * 中圆角
     */
    private static final int CORNER_RADIUS_MEDIUM_LEVEL = 2;
    /**
     * 大圆角
     */
    private static final int CORNER_RADIUS_LARGE_LEVEL = 3;

    /**
     * Reused for every draw; its style, width and color are reset in onDrawHelper before each
     * shape is painted.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Defaults to stroke mode, which initButtonAttr keeps when the drawType attribute is absent.
     */
    private int mDrawType = DRAW_STROKE;
    private int mAnimType;
    /**
     * Alpha that the press animation drives toward; the release animation returns to 1.
     */
    private final float mAlpha = 0.3f;
    /**
     * Alpha applied by setEnabled(false). Unless setEnableColor has marked it custom,
     * initButtonEnableAlpha overwrites it on each draw with 0.4 in night mode or 0.3 otherwise.
     */
    private float mEnableAlpha = 0.3f;
    /**
     * Alpha applied by setEnabled(true), read from android:alpha.
     */
    private float mDefaultAlpha = 1.0f;
    /**
     * End value of the animated "shadow" channel on press; listeners can read it from the
     * animator.
     */
    private final int mShadowColor = 0xb2b2b2;
    private final Path mPath = new Path();
    private final RectF mRectF = new RectF();
    private boolean mEnableAnim;
    /**
     * Press scale targets, 0.9 unless styled otherwise.
     */
    private float mScaleX;
    private float mScaleY;
    /**
     * Both interpolators use the same curve. They are static, so all instances and
     * commonStateButtonAnim share them.
     */
    static final Interpolator mDownInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    static final Interpolator mUpInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    /**
     * Created lazily and then reused; each start replaces its property holders.
     */
    private ValueAnimator mDownAnimator;
    private ValueAnimator mUpAnimator;
    /**
     * -1 turns font-size limiting off; any other value is passed to FontSizeLimitUtils.
     */
    private int mLimitFontSize;

    /**
     * The Default fields hold the configured values, which theme recomputation reads and
     * setViewDefaultColor restores; the unprefixed fields hold what is currently painted.
     */
    private int mDefaultTextColor;
    private int mDefaultStrokeColor;
    private int mDefaultFillColor;
    /**
     * A resource id is 0 when the color was a literal or absent. A nonzero id lets
     * refreshNightModeColor re-resolve the color for the current configuration.
     */
    private int mDefaultFillColorResourceId;
    private int mDefaultStrokeColorResourceId;
    private int mDefaultTextColorResourceId;

    /**
     * Theme main color. It is the fallback for stroke, fill and dialog text, and
     * refreshNightModeColor compares against it to detect colors that were never customized.
     */
    private int mButtonMainColor;
    private int mFillet;
    private int mMaxLine;
    private int mDefaultFillet;
    private boolean mFollowColor;
    private boolean mFollowFillet;
    private int mStrokeColor;
    private int mFillColor;
    private int mTextColor;
    /**
     * 边框宽度
     */
    private float mStrokeWidth;
    /**
     * Width actually painted. The animators move it between mStrokeWidth and mStrokeScaleWidth,
     * while the inset in onDrawHelper stays based on mStrokeWidth.
     */
    private float mCurrentStrokeWidth;
    /**
     * 边框缩放时候的宽度
     */
    private float mStrokeScaleWidth;
    private float mMaxWidth;

    private View mView;
    /**
     * Text size in pixels as styled; setTextFont rescales from this value.
     */
    private float mDefaultSize;

    private int mDimensionPixelSize;

    private Resources mDefaultResources;
    /**
     * Holds the system font scale while setTextFont temporarily swaps it out.
     */
    private float mSystemFontScale = 1.0f;

    /*文字视图,直接继承button时即为button本身*/
    private TextView mVButtonTitleView;
    /*特定布局内存在,xml里随着自定义属性icon一起配置*/
    private ImageView mVButtonIconView;
    private boolean isApplyTheme;

    private Context mContext;
    private VButtonAnimationListener mVButtonAnimationListener;

    private int mDefStyleAttr;
    private int mDefStyleRes;

    private AttributeSet mAttrs;

    private int mIconResourceId;

    private int mButtonIconMargin;

    private ColorStateList mDefaultTextColorStateList;
    private ColorStateList mTextColorStateList;

    /**
     * Current state colors, which may be replaced by theme-derived values; the Def fields below
     * keep the configured values used as inputs.
     */
    private int mStateButtonSelectedColor;
    private int mStateButtonUnSelectedColor;
    private int mStateButtonSelectedTextColor;
    private int mStateButtonUnSelectedTextColor;

    private boolean mIsDefaultSelected; //此子状态按钮默认是否为选中状态,用于初始化
    private boolean mstateButtonDefaultAnim;
    private ValueAnimator mStateFillAnimator;
    private ValueAnimator mStateTextAnimator;
    /**
     * Set true on each press or release frame and when a state animation starts; set false on end
     * or cancel.
     */
    private boolean isAniming = false;
    /**
     * Window in milliseconds within which isFastClick reports a repeat click.
     */
    private long MIN_CLICK_DELAY = 250;  //双击时间间隔
    private long lastClickTime = 0;
    private boolean mIsInterceptFastClick;
    private boolean isDialogButton = false;
    private boolean mIsNeedAlpha;
    /**
     * Once setEnableColor is called, initButtonEnableAlpha stops overwriting mEnableAlpha.
     */
    private boolean mHasCustomEnableAlpha;
    private int mStateButtonUnSelectedColorDef;
    private int mStateButtonSelectedColorDef;
    private int mStateButtonUnSelectedTextColorDef;
    private int mStateButtonSelectedTextColorDef;
    /**
     * When true, stateButtonClickAnim animates even if the current colors do not match the start
     * colors.
     */
    private boolean mIsInterceptStateColorComp;

    /**
     * Animates an int color property on any target from start to end over 250 ms with ARGB
     * interpolation. ObjectAnimator needs a setter matching propertyName on the target. No
     * reference to the animator is kept, so it cannot be cancelled through this class.
     */
    public static void commonStateButtonAnim(Object target, String propertyName, int startColor, int endColor) {
        ValueAnimator animator = ObjectAnimator.ofInt(target, propertyName, new int[]{startColor, endColor});
        animator.setDuration(250);
        animator.setInterpolator(mDownInterpolator);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    public void setButtonAnimationListener(VButtonAnimationListener vButtonAnimationListener) {
        this.mVButtonAnimationListener = vButtonAnimationListener;
    }

    /**
     * ButtonHelper 初始化 Attr
     */
    @SuppressLint("ResourceAsColor")
    public void initButtonAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Precondition: initButtonView must already have run, because this method uses mView and
        // mVButtonTitleView directly (getMinimumHeight, setTextSize, setEnabled).
        mContext = context;
        this.mAttrs = attrs;
        mDefStyleAttr = defStyleAttr;
        mDefStyleRes = defStyleRes;
        isApplyTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);

        // Every attribute read happens before a.recycle() near the end of this method; the
        // TypedArray must not be touched after that call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VButton, defStyleAttr, defStyleRes);

        mLimitFontSize = a.getInt(R.styleable.VButton_vlimitFontSize, -1);

        mScaleX = a.getFloat(R.styleable.VButton_scaleX, 0.9f);
        mScaleY = a.getFloat(R.styleable.VButton_scaleY, 0.9f);

        mMaxWidth = a.getDimension(R.styleable.VButton_android_maxWidth, -1);

        mDefaultAlpha = a.getFloat(R.styleable.VButton_android_alpha, 1.0f);
        // Stroke width defaults to 3dp, and the painted width starts equal to the base width.
        mCurrentStrokeWidth = mStrokeWidth = a.getDimensionPixelSize(R.styleable.VButton_strokeWidth, dp2Px(mContext, 3));
        mStrokeScaleWidth = a.getDimensionPixelSize(R.styleable.VButton_strokeScaleWidth, dp2Px(mContext, 2));

        // Corner radius defaults to 30dp. mDefaultFillet is kept separately because
        // updateColorAndFillet maps it to a smaller radius at the small corner level.
        mDefaultFillet = mFillet = a.getDimensionPixelSize(R.styleable.VButton_fillet, dp2Px(mContext, 30));

        mMaxLine = a.getInt(R.styleable.VButton_android_maxLines, 2);
        if (mVButtonTitleView != null) {
            mVButtonTitleView.setMaxLines(mMaxLine);
        }
        //ROM13以下系统，默认圆角处理
        if (VRomVersionUtils.getMergedRomVersion(mContext) < 13f && mDefaultFillet == dp2Px(mContext, 30)) {
            mDefaultFillet = mFillet = dp2Px(mContext, 12);
            if (mView.getMinimumHeight() > dp2Px(mContext, 40)) {
                setMinHeight(dp2Px(mContext, 40));
            }
        }

        mDefaultStrokeColorResourceId = a.getResourceId(R.styleable.VButton_strokeColor, 0);
        // The main color comes from the theme key, falling back to the theme main color, and
        // becomes the default for both stroke and fill.
        mButtonMainColor = VThemeIconUtils.getThemeColor(mContext, "torviria.button.main_color", VThemeIconUtils.getThemeMainColor(context));
        mDefaultStrokeColor = mStrokeColor = a.getColor(R.styleable.VButton_strokeColor, mButtonMainColor);
        mDefaultFillColor = mFillColor = a.getColor(R.styleable.VButton_fillColor, mButtonMainColor);
        mDefaultFillColorResourceId = a.getResourceId(R.styleable.VButton_fillColor, 0);
        mEnableAnim = a.getBoolean(R.styleable.VButton_enableAnim, true);
        int fontWeight = a.getInteger(R.styleable.VButton_fontWeight, 75);
        /*设置文字加粗*/
        setFontWeight(fontWeight);
        mButtonIconMargin = a.getDimensionPixelSize(R.styleable.VButton_vbuttonIconMargin, dp2Px(context, 8));
        // The fallback 16 is a raw pixel count, not dp, because getDimensionPixelSize returns
        // pixels.
        mDefaultSize = a.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16);
        mVButtonTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16));
        // Must come after mDefaultSize is assigned, since setTextFont rescales from it.
        setTextFont();
        mVButtonTitleView.setIncludeFontPadding(a.getBoolean(R.styleable.VButton_android_includeFontPadding, true));

        mDrawType = a.getInt(R.styleable.VButton_drawType, mDrawType);

        // ROM 14 and above, or draw type NONE, default to alpha feedback; versions up to 13.5 with
        // stroke or fill default to scale feedback. A version strictly between 13.5 and 14 with
        // stroke or fill matches neither branch and keeps the previous mAnimType, which is 0 on a
        // new helper.
        if (VRomVersionUtils.getMergedRomVersion(mContext) >= 14 || mDrawType == DRAW_NONE) {
            mAnimType = a.getInt(R.styleable.VButton_vButtonAnimType, ANIM_ALPHA);
        } else if (VRomVersionUtils.getMergedRomVersion(mContext) <= 13.5f && mDrawType != DRAW_NONE) {
            mAnimType = a.getInt(R.styleable.VButton_vButtonAnimType, ANIM_SCALE);
        }

        mIconResourceId = a.getResourceId(R.styleable.VButton_icon, 0);
        // Only a LinearLayout host has an icon view, so for a Button host this call has no effect.
        setIcon(a.getDrawable(R.styleable.VButton_icon));

        setText(a.getString(R.styleable.VButton_android_text));
        isDialogButton = a.getBoolean(R.styleable.VButton_isDialogButton, false);
        mDefaultTextColorResourceId = a.getResourceId(R.styleable.VButton_android_textColor, 0);
        // Without android:textColor, dialog buttons use the main color and other buttons use the
        // gray text resource; the theme key can override either.
        mDefaultTextColor = mTextColor = a.getColor(R.styleable.VButton_android_textColor,
                VThemeIconUtils.getThemeColor(mContext, "torviria.button.text_color",
                        isDialogButton ? mButtonMainColor : mContext.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0)));
        setTextColor(mDefaultTextColor);

        mFollowColor = a.getBoolean(R.styleable.VButton_followColor, VThemeIconUtils.getFollowSystemColor());
        mFollowFillet = a.getBoolean(R.styleable.VButton_followFillet, VThemeIconUtils.getFollowSystemFillet());

        mIsNeedAlpha = a.getBoolean(R.styleable.VButton_vfollowColorAlpha, true);

        mView.setEnabled(a.getBoolean(R.styleable.VButton_android_enabled, true));

        /*状态按键动画配置*/
        mStateButtonUnSelectedColorDef = mStateButtonUnSelectedColor = a.getColor(R.styleable.VButton_stateButtonDefaultColor, mDefaultFillColor);
        mStateButtonSelectedColorDef = mStateButtonSelectedColor = a.getColor(R.styleable.VButton_stateButtonSelectedColor, 0);
        mStateButtonUnSelectedTextColorDef = mStateButtonUnSelectedTextColor = a.getColor(R.styleable.VButton_stateButtonDefaultTextColor, mDefaultTextColor);
        mStateButtonSelectedTextColorDef = mStateButtonSelectedTextColor = a.getColor(R.styleable.VButton_stateButtonSelectedTextColor, mButtonMainColor);
        mIsDefaultSelected = a.getBoolean(R.styleable.VButton_stateButtonDefaultSelected, false);
        mstateButtonDefaultAnim = a.getBoolean(R.styleable.VButton_stateButtonDefaultAnim, true);
        mIsInterceptFastClick = a.getBoolean(R.styleable.VButton_isInterceptFastClick, false);
        mIsInterceptStateColorComp = a.getBoolean(R.styleable.VButton_isInterceptStateColorComp, false);
        a.recycle();

        // ViewGroups skip onDraw by default; clearing willNotDraw lets a LinearLayout host paint
        // the shape.
        mView.setWillNotDraw(false);
        // Applies the selected colors now if stateButtonDefaultSelected was set; the marquee setup
        // then runs without forcing.
        initStateButton();
        initStateButtonTextMarquee(false);
    }

    /**
     * Children are only created when null, so calling this again does not add duplicates. The icon
     * is added before the title, giving icon-then-text order, and both start GONE until setIcon or
     * setText shows them. For a host that is neither a LinearLayout nor a Button, neither view is
     * set.
     */
    public void initButtonView(View contentView) {
        mView = contentView;
        if (mView instanceof LinearLayout) {

            ((LinearLayout) mView).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) mView).setGravity(Gravity.CENTER);

            if (mVButtonIconView == null) {
                mVButtonIconView = new ImageView(((LinearLayout) mView).getContext());
                mVButtonIconView.setId(R.id.vbutton_icon);
                mVButtonIconView.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                try {
                    if (mVButtonIconView != null)
                        ((LinearLayout) mView).addView(mVButtonIconView, lp);
                } catch (Exception e) {
                    VLogUtils.d(TAG, "mIconView init error:" + e.toString());
                }
            }

            if (mVButtonTitleView == null) {
                mVButtonTitleView = new TextView(((LinearLayout) mView).getContext());
                mVButtonTitleView.setMaxLines(2);
                mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.END);
                mVButtonTitleView.setId(R.id.vbutton_title);
                mVButtonTitleView.setVisibility(View.GONE);
                mVButtonTitleView.setGravity(Gravity.CENTER);
                // Accessibility services see the generated title as a Button.
                mVButtonTitleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(v, info);
                        info.setClassName(Button.class.getName());
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) mView).addView(mVButtonTitleView, lp);
            }
        } else if (mView instanceof Button) {
            // For a Button host, the title view is the host itself and no icon view exists.
            mVButtonTitleView = (Button) mView;
        }
    }

    /**
     * Does nothing unless mAnimType is ANIM_STATE.
     */
    public void initStateButtonTextMarquee(boolean forceMarquee) {
        if (mAnimType != ANIM_STATE) {
            return;
        }

        if (mVButtonTitleView != null) {
            mVButtonTitleView.setMaxLines(1);
            mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.END);
            // Parsed as (country is not CN and the host is a LinearLayout) or forceMarquee.
            // setOnTouchListener replaces any touch listener already set on the host.
            if (!TextUtils.equals(mContext.getResources().getConfiguration().locale.getCountry(), "CN") && mView instanceof LinearLayout || forceMarquee) {
                mView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // TextView marquee only scrolls while the view is focused or selected. So
                        // the first touch switches to single-line marquee with a repeat limit of 3
                        // and requests focus.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            mVButtonTitleView.setMarqueeRepeatLimit(3);
                            mVButtonTitleView.setFocusable(true);
                            mVButtonTitleView.setSingleLine(true);
                            mVButtonTitleView.setFocusableInTouchMode(true);
                            mView.requestFocus();
                        }
                        // Returning false leaves the touch unconsumed, so normal click handling
                        // still runs.
                        return false;
                    }
                });
            }
        }
    }

    public int getLimitFontSize() {
        return mLimitFontSize;
    }

    public int getDefaultTextColor() {
        return mDefaultTextColor;
    }

    public ColorStateList getDefaultTextColorList() {
        return mDefaultTextColorStateList;
    }

    /**
     * A value of -1 is stored without touching the text size, so the size already applied stays.
     */
    public void setLimitFontSize(int mLimitFontSize) {
        this.mLimitFontSize = mLimitFontSize;
        if (mLimitFontSize != -1) {
            setTextFont();
        }
    }

    /**
     * Example: mDefaultSize of 48 px under a system scale of 1.5, with a limited scale of 1.2,
     * gives 48 / 1.5 * 1.2 = 38.4 px.
     */
    public void setTextFont() {
        if (mLimitFontSize != -1) {
            Configuration conf = mContext.getResources().getConfiguration();
            mDefaultResources = mContext.getResources();
            mSystemFontScale = conf.fontScale;
            float newFontScale = FontSizeLimitUtils.getLimitFontScale(mContext, mLimitFontSize);
            float textSize = mDefaultSize / conf.fontScale * newFontScale;
            // The resources' font scale is set to the limited value while the size is applied,
            // then set back to the saved system scale, leaving the configuration as it was.
            conf.fontScale = newFontScale;
            mDefaultResources.updateConfiguration(conf, mDefaultResources.getDisplayMetrics());
            mVButtonTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Configuration configRestore = mContext.getResources().getConfiguration();
            configRestore.fontScale = mSystemFontScale;
            mDefaultResources.updateConfiguration(configRestore, mDefaultResources.getDisplayMetrics());
        }
    }

    /**
     * Called from the host's draw. It runs initButtonEnableAlpha, re-applies the text color on
     * every pass, then paints according to mDrawType.
     */
    public void onDrawHelper(Canvas canvas, int width, int height, boolean isFull) {
        initButtonEnableAlpha();

        // Half the base stroke width insets the outline so the stroke stays inside the bounds;
        // with a 6 px stroke the rectangle spans 3 to width - 3.
        final float v = mStrokeWidth / 2;
        if (mDrawType == DRAW_FILL) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Fill uses FILL_AND_STROKE with width 0, so the shape is exactly the rounded
            // rectangle from 0,0 to width,height.
            mPaint.setStrokeWidth(0);
            int color = mFillColor;
            // A text color state list, when set, takes precedence over the single mTextColor.
            if (mTextColorStateList != null) {
                adapterButtonColor(mVButtonTitleView, mTextColorStateList);
            } else {
                adapterButtonColor(mVButtonTitleView, mTextColor);
            }
            mPaint.setColor(color);
            canvas.drawRoundRect(0, 0, width, height, mFillet, mFillet, mPaint);
        }
        if (mDrawType == DRAW_STROKE) {
            int strokeColor = mStrokeColor;
            // In stroke mode the text takes the stroke color, and this is re-applied to the view
            // on each draw.
            this.adapterButtonColor(mVButtonTitleView, strokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCurrentStrokeWidth);
            mPaint.setColor(strokeColor);
            canvas.drawRoundRect(v, v, width - v, height - v, mFillet, mFillet, mPaint);
        }
        if (mDrawType == DRAW_NONE) {
            if (mTextColorStateList != null) {
                adapterButtonColor(mVButtonTitleView, mTextColorStateList);
            } else {
                adapterButtonColor(mVButtonTitleView, mTextColor);
            }
        }
    }

    /**
     * VBaseButton titles go through its two-argument setTextColor with false; other TextViews use
     * the standard setter. mTitleView must not be null.
     */
    public void adapterButtonColor(TextView mTitleView, int color) {
        if (mTitleView instanceof VBaseButton) {
            ((VBaseButton) mTitleView).setTextColor(color, false);
        } else {
            mTitleView.setTextColor(color);
        }
    }

    /**
     * ANIM_STATE buttons use color toggles instead, so press feedback is skipped.
     */
    public void animateDown() {

        if (mAnimType == ANIM_STATE) {
            return;
        }

        // The animator and its listeners are built once; later presses only replace the values.
        if (mDownAnimator == null) {
            mDownAnimator = new ValueAnimator();
            mDownAnimator.setDuration(200);
            mDownAnimator.setInterpolator(mDownInterpolator);
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if ((mAnimType & ANIM_SCALE) != 0) {
                        // The pivot is reset to the centre on each frame because the view size can
                        // change; a width of 301 gives a pivot of 150.
                        mView.setPivotX(mView.getWidth() >> 1);
                        mView.setPivotY(mView.getHeight() >> 1);
                        mView.setScaleX((Float) animation.getAnimatedValue("scaleX"));
                        mView.setScaleY((Float) animation.getAnimatedValue("scaleY"));
                        mCurrentStrokeWidth = (Float) animation.getAnimatedValue("strokeWidth");
                    }

                    // Alpha is only driven while the view is enabled, so a disabled button keeps
                    // the alpha that setEnabled gave it.
                    if ((mAnimType & ANIM_ALPHA) != 0 && mView.isEnabled()) {
                        mView.setAlpha((Float) animation.getAnimatedValue("alpha"));
                    }

                    if (mVButtonAnimationListener != null) {
                        mVButtonAnimationListener.setAnimationDownListener(animation);
                    }
                    isAniming = true;
                    mView.invalidate();
                }
            });
            mDownAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                }
            });
        }

        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float strokeWidth = mStrokeWidth;
        float alpha = 1.0f;
        int shadow = 0xffffff;

        // If the release animation is still running, the press starts from its current values and
        // cancels it, so the button does not jump back to full size first.
        if (mUpAnimator != null && mUpAnimator.isRunning()) {
            scaleX = (Float) mUpAnimator.getAnimatedValue("scaleX");
            scaleY = (Float) mUpAnimator.getAnimatedValue("scaleY");
            strokeWidth = (Float) mUpAnimator.getAnimatedValue("strokeWidth");
            alpha = (Float) mUpAnimator.getAnimatedValue("alpha");
            shadow = (Integer) mUpAnimator.getAnimatedValue("shadow");
            mUpAnimator.cancel();
        }

        // Press targets: the configured scale, mStrokeScaleWidth, alpha 0.3 and mShadowColor,
        // reached over 200 ms.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleX, mScaleX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleY, mScaleY);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("strokeWidth", strokeWidth, mStrokeScaleWidth);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", alpha, mAlpha);
        PropertyValuesHolder pvhShadow = PropertyValuesHolder.ofInt("shadow", shadow, mShadowColor);
        pvhShadow.setEvaluator(new ArgbEvaluator());

        mDownAnimator.setValues(pvhX, pvhY, pvhWidth, pvhAlpha, pvhShadow);
        mDownAnimator.start();

    }

    /**
     * Mirrors animateDown, returning to scale 1, the base stroke width, alpha 1 and shadow
     * 0xffffff over 250 ms. Alpha returns to 1, not to mDefaultAlpha.
     */
    public void animateUp() {

        if (mAnimType == ANIM_STATE) {
            return;
        }

        if (mUpAnimator == null) {
            mUpAnimator = new ValueAnimator();
            mUpAnimator.setDuration(250);
            mUpAnimator.setInterpolator(mUpInterpolator);

            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if ((mAnimType & ANIM_SCALE) != 0) {
                        mView.setPivotX(mView.getWidth() >> 1);
                        mView.setPivotY(mView.getHeight() >> 1);
                        mView.setScaleX((Float) animation.getAnimatedValue("scaleX"));
                        mView.setScaleY((Float) animation.getAnimatedValue("scaleY"));
                        mCurrentStrokeWidth = (Float) animation.getAnimatedValue("strokeWidth");
                    }
                    if ((mAnimType & ANIM_ALPHA) != 0 && mView.isEnabled()) {
                        mView.setAlpha((Float) animation.getAnimatedValue("alpha"));
                    }

                    if (mVButtonAnimationListener != null) {
                        mVButtonAnimationListener.setAnimationUpListener(animation);
                    }
                    isAniming = true;
                    mView.invalidate();
                }
            });

            mUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    isAniming = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAniming = false;
                }
            });
        }

        // These defaults assume a completed press; if the press animation is still running, its
        // current values are sampled and it is cancelled instead.
        float scaleX = mScaleX;
        float scaleY = mScaleY;
        float strokeWidth = mStrokeScaleWidth;
        float alpha = mAlpha;
        int shadow = mShadowColor;

        if (mDownAnimator != null && mDownAnimator.isRunning()) {
            scaleX = (Float) mDownAnimator.getAnimatedValue("scaleX");
            scaleY = (Float) mDownAnimator.getAnimatedValue("scaleY");
            strokeWidth = (Float) mDownAnimator.getAnimatedValue("strokeWidth");
            alpha = (Float) mDownAnimator.getAnimatedValue("alpha");
            shadow = (Integer) mDownAnimator.getAnimatedValue("shadow");
            mDownAnimator.cancel();
        }

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1);
        PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("strokeWidth", strokeWidth, mStrokeWidth);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", alpha, 1);
        PropertyValuesHolder pvhShadow = PropertyValuesHolder.ofInt("shadow", shadow, 0xffffff);
        pvhShadow.setEvaluator(new ArgbEvaluator());
        mUpAnimator.setValues(pvhX, pvhY, pvhWidth, pvhAlpha, pvhShadow);
        mUpAnimator.start();
    }


    public void setAnimType(int animType) {
        mAnimType = animType;
    }

    public void setEnableAnim(boolean enableAnim) {
        mEnableAnim = enableAnim;
    }

    /**
     * Does nothing before initButtonView has set mView.
     */
    public void setMinWidth(int width) {
        if (mView != null) {
            mView.setMinimumWidth(width);
        }
    }

    public void setMinHeight(int height) {
        if (mView != null) {
            mView.setMinimumHeight(height);
        }
    }

    /**
     * Same effect as setTextMaxWidth: it limits the title view, not the host.
     */
    @Deprecated
    public void setMaxWidth(int width) {
        if (mVButtonTitleView != null) {
            mVButtonTitleView.setMaxWidth(width);
        }
    }

    @Deprecated
    public void setMaxHeight(int height) {
        if (mVButtonTitleView != null) {
            mVButtonTitleView.setMaxHeight(height);
        }
    }

    public void setTextMaxWidth(int width) {
        if (mVButtonTitleView != null) {
            mVButtonTitleView.setMaxWidth(width);
        }
    }

    public void setTextMaxHeight(int height) {
        if (mVButtonTitleView != null) {
            mVButtonTitleView.setMaxHeight(height);
        }
    }

    public int getDrawType() {
        return mDrawType;
    }

    /**
     * Redraws only when the type actually changes.
     */
    public void setDrawType(int drawType) {
        if (mDrawType != drawType) {
            mDrawType = drawType;
            mView.invalidate();
        }
    }

    public int getFillColor() {
        return mFillColor;
    }

    /**
     * Also replaces the configured default, so later theme recomputation starts from this value.
     * stateButtonClickAnim drives this setter each frame through the "FillColor" property, so the
     * default follows the animation too.
     */
    public void setFillColor(int fillColor) {
        if (mFillColor != fillColor) {
            mFillColor = fillColor;
            mDefaultFillColor = fillColor;
            mView.invalidate();
        }
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Also replaces the default stroke color used by theme recomputation and setViewDefaultColor.
     */
    public void setStrokeColor(int strokeColor) {
        if (mStrokeColor != strokeColor) {
            mStrokeColor = strokeColor;
            mDefaultStrokeColor = strokeColor;
            mView.invalidate();
        }
    }

    /**
     * Stores the color without applying it to the view; the next onDrawHelper pass applies it.
     */
    public void setBaseTextColor(int baseTextColor) {
        mDefaultTextColor = baseTextColor;
        mTextColor = baseTextColor;
    }

    public int getCurrentTextColor() {
        return mTextColor;
    }

    /**
     * Replaces both the default and the current color and applies it immediately;
     * stateButtonClickAnim drives this through the "TextColor" property. It does not clear a state
     * list set earlier, which onDrawHelper still prefers in fill and none modes.
     */
    public void setTextColor(int textColor) {
        mDefaultTextColor = textColor;
        mTextColor = textColor;
        this.adapterButtonColor(mVButtonTitleView, textColor);
    }

    /**
     * Stores the list without applying it to the view.
     */
    public void setBaseTextColor(ColorStateList baseTextColorList) {
        mDefaultTextColorStateList = baseTextColorList;
        mTextColorStateList = baseTextColorList;
    }

    public void setTextColor(ColorStateList textColorList) {
        mDefaultTextColorStateList = textColorList;
        mTextColorStateList = textColorList;
        this.adapterButtonColor(mVButtonTitleView, textColorList);
    }

    public void adapterButtonColor(TextView textView, ColorStateList colorList) {
        if (textView instanceof VBaseButton) {
            ((VBaseButton) textView).setTextColor(colorList, false);
        } else {
            textView.setTextColor(colorList);
        }
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * Changing the base width also resets the painted width, discarding any animated width until
     * the next animation frame.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (mStrokeWidth != strokeWidth) {
            mStrokeWidth = strokeWidth;
            mCurrentStrokeWidth = strokeWidth;
            mView.invalidate();
        }
    }

    /**
     * Rounds to the nearest pixel: 30dp at density 2.75 is 82.5, which gives 83.
     */
    public int dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }

    /**
     * Also replaces the default used for the small-corner mapping in updateColorAndFillet.
     */
    public void setFillet(int fillet) {
        if (mFillet != fillet) {
            mFillet = fillet;
            mDefaultFillet = fillet;
            mView.invalidate();
        }
    }

    public int getStateButtonSelectedColor() {
        return mStateButtonSelectedColor;
    }

    public boolean getFollowColor() {
        return mFollowColor;
    }

    /**
     * Recomputes colors only when the flag changes.
     */
    public void setFollowColor(boolean followColor) {
        if (mFollowColor != followColor) {
            mFollowColor = followColor;
            updateColorAndFillet();
        }
    }

    public void setFollowFillet(boolean followFillet) {
        if (mFollowFillet != followFillet) {
            mFollowFillet = followFillet;
            updateColorAndFillet();
        }
    }

    /**
     * A zero argument keeps the current value, so fully transparent black cannot be set through
     * this method. Afterwards the fill takes the unselected color and the text takes the
     * unselected default, which also replaces mDefaultFillColor and mDefaultTextColor.
     */
    public void setStateButtonColor(int stateButtonDefaultColor, int stateButtonSelectedColor,
                                    int stateButtonDefaultTextColor, int stateButtonSelectedTextColor) {
        mStateButtonUnSelectedColor = mStateButtonUnSelectedColorDef = stateButtonDefaultColor == 0 ? mStateButtonUnSelectedColor : stateButtonDefaultColor;
        mStateButtonSelectedColor = mStateButtonSelectedColorDef = stateButtonSelectedColor == 0 ? mStateButtonSelectedColor : stateButtonSelectedColor;
        mStateButtonUnSelectedTextColor = mStateButtonUnSelectedTextColorDef = stateButtonDefaultTextColor == 0 ? mStateButtonUnSelectedTextColor : stateButtonDefaultTextColor;
        mStateButtonSelectedTextColor = mStateButtonSelectedTextColorDef = stateButtonSelectedTextColor == 0 ? mStateButtonSelectedTextColor : stateButtonSelectedTextColor;
        setFillColor(mStateButtonUnSelectedColor);
        setTextColor(mStateButtonUnSelectedTextColorDef);
    }

    /**
     * Derived from the painted fill rather than mIsDefaultSelected; if the selected and unselected
     * fill colors are equal, it reports true.
     */
    public boolean getStateDefaultSelected() {
        return mFillColor == mStateButtonSelectedColor;
    }

    /**
     * Only has a visible effect when set to true; false stores the flag without repainting the
     * unselected colors.
     */
    public void setStateDefaultSelected(boolean defaultSelected) {
        mIsDefaultSelected = defaultSelected;
        initStateButton();
    }

    /**
     * Builds the callbacks and passes them, with the combined follow flag, to
     * VThemeIconUtils.setSystemColorOS4, which decides which callback runs. Corner handling
     * follows, then a redraw.
     */
    public void updateColorAndFillet() {
        VLogUtils.d(TAG, "mFollowColor=" + mFollowColor + ",getFollowSystemColor=" + VThemeIconUtils.getFollowSystemColor());

        // myMode and myFillet are captured once, before any callback runs.
        int myMode = VThemeIconUtils.getSystemColorMode();
        int myFillet = VThemeIconUtils.getSystemFilletLevel();
        VThemeIconUtils.ISystemColorRom14 sysColorImp = new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float systemColorLevel) {
                VLogUtils.d(TAG, "setSystemColorRom13AndLess");
                updateColorRom13(myMode);
                initStateButton();
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorLightArr) {
                VLogUtils.d(TAG, "setSystemColorByDayModeRom14");
                mStrokeColor = systemColorLightArr[2];
                mFillColor = systemColorLightArr[2];
                if (Color.alpha(mDefaultFillColor) == 0) {
                    mFillColor = mDefaultFillColor;
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                    mFillColor = systemColorLightArr[12];
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || Color.alpha(mDefaultFillColor) == 255 || !mIsNeedAlpha) {
                    mFillColor = systemColorLightArr[2];
                } else {
                    mFillColor = systemColorLightArr[2];
                    mFillColor = changeOpacity(mFillColor, 10);
                }
                // Color.rgb drops alpha, so these tests compare RGB only. Unless the default text
                // is #ffffff, #333333 or #000000, the text follows the stroke color.
                if ((Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#ffffff")) &&
                        (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#333333")) &&
                        (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#000000"))) {
                    adapterButtonColor(mVButtonTitleView, mStrokeColor);
                    mTextColor = mStrokeColor;
                }
                // State buttons recompute all four colors. getStateDefaultSelected then compares
                // the fill computed just above with the new selected color to choose which pair to
                // paint.
                if (mAnimType == ANIM_STATE) {
                    mStateButtonSelectedColor = fillColorSys4_0(systemColorLightArr, mStateButtonSelectedColorDef, mStateButtonSelectedColor);
                    mStateButtonUnSelectedColor = fillColorSys4_0(systemColorLightArr, mStateButtonUnSelectedColorDef, mStateButtonUnSelectedColor);
                    //状态按键文字颜色取系统主色
                    mStateButtonSelectedTextColor = textColorSys4_0(systemColorLightArr, mStateButtonSelectedTextColorDef, mStateButtonSelectedTextColor);
                    mStateButtonUnSelectedTextColor = textColorSys4_0(systemColorLightArr, mStateButtonUnSelectedTextColorDef, mStateButtonUnSelectedTextColor);
                    if (getStateDefaultSelected()) {
                        mFillColor = mStateButtonSelectedColor;
                        mTextColor = mStateButtonSelectedTextColor;
                    } else {
                        mFillColor = mStateButtonUnSelectedColor;
                        mTextColor = mStateButtonUnSelectedTextColor;
                    }
                    initStateButton();
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorNightArr) {
                VLogUtils.d(TAG, "setSystemColorNightModeRom14");
                mStrokeColor = systemColorNightArr[1];
                mFillColor = systemColorNightArr[1];
                if (Color.alpha(mDefaultFillColor) == 0) {
                    mFillColor = mDefaultFillColor;
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                    mFillColor = systemColorNightArr[12];
                    mFillColor = changeOpacity(mFillColor, 12);
                } else if ((mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) ||
                        (mDefaultFillColor == VThemeIconUtils.changeToNightModeColor(mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0))) ||
                        (mDefaultFillColor == VThemeIconUtils.changeToNightModeColor(Color.parseColor("#579CF8"))) ||
                        (Color.alpha(mDefaultFillColor) == 255 || !mIsNeedAlpha)) {
                    //不作处理，默认已设置为亮度最大的颜色
                } else {
                    if (VThemeIconUtils.isBlackSystemColor(systemColorNightArr)) {
                        mFillColor = systemColorNightArr[1];
                        mFillColor = changeOpacity(mFillColor, 20);
                    } else {
                        /*
                        非白色的主色，使用map[2]的主色，填充主色设置透明度20%
                         */

                        mFillColor = systemColorNightArr[2];
                        mFillColor = changeOpacity(mFillColor, 20);
                    }
                }
                if ((Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#ffffff")) &&
                        (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#333333")) &&
                        (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#000000"))) {
                    adapterButtonColor(mVButtonTitleView, mStrokeColor);
                    mTextColor = mStrokeColor;
                } else if ((Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#ffffff")) &&
                        (Color.rgb(Color.red(mFillColor), Color.green(mFillColor), Color.blue(mFillColor)) == Color.parseColor("#ffffff")) &&
                        (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#000000")) && VThemeIconUtils.isBlackSystemColor(systemColorNightArr)) {
                    // 白色文字在白色填充上时改用黑色文字
                    mTextColor = Color.parseColor("#000000");
                    adapterButtonColor(mVButtonTitleView, mTextColor);
                }
                if (mAnimType == ANIM_STATE) {
                    mStateButtonSelectedColor = fillColorSysNight4_0(systemColorNightArr, mStateButtonSelectedColorDef, mStateButtonSelectedColor);
                    mStateButtonUnSelectedColor = fillColorSysNight4_0(systemColorNightArr, mStateButtonUnSelectedColorDef, mStateButtonUnSelectedColor);
                    //状态按键文字颜色取系统主色
                    mStateButtonSelectedTextColor = textColorSysNight4_0(systemColorNightArr, mStateButtonSelectedTextColorDef, mStateButtonSelectedTextColor);
                    mStateButtonUnSelectedTextColor = textColorSysNight4_0(systemColorNightArr, mStateButtonUnSelectedTextColorDef, mStateButtonUnSelectedTextColor);
                    if (getStateDefaultSelected()) {
                        mFillColor = mStateButtonSelectedColor;
                        mTextColor = mStateButtonSelectedTextColor;
                    } else {
                        mFillColor = mStateButtonUnSelectedColor;
                        mTextColor = mStateButtonUnSelectedTextColor;
                    }
                    initStateButton();
                }
            }

            @Override
            public void setViewDefaultColor() {
                VLogUtils.d(TAG, "setViewDefaultColor");
                mStrokeColor = mDefaultStrokeColor;
                mFillColor = mDefaultFillColor;
                setTextColor(mDefaultTextColor);
                if (mAnimType == ANIM_STATE) {
                    mStateButtonUnSelectedTextColor = mStateButtonSelectedTextColor = mStateButtonSelectedTextColorDef;
                    mStateButtonUnSelectedTextColor = mStateButtonUnSelectedTextColorDef;
                    mStateButtonUnSelectedColor = mStateButtonSelectedColor = mStateButtonSelectedColorDef;
                    mStateButtonUnSelectedColor = mStateButtonUnSelectedColorDef;
                    initStateButton();
                }
            }
        };
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowColor && VThemeIconUtils.getFollowSystemColor(), sysColorImp);
        // With follow-fillet on, any level other than small restores the default radius. The small
        // level maps 30dp to 10dp, 23dp to 7dp and 12dp to 4dp; any other default keeps the
        // current mFillet.
        if (mFollowFillet) {
            if (myFillet != CORNER_RADIUS_SMALL_LEVEL) {
                mFillet = mDefaultFillet;
            } else {
                if (mDefaultFillet == dp2Px(mContext, 30)) {
                    mFillet = dp2Px(mContext, 10);
                } else if (mDefaultFillet == dp2Px(mContext, 23)) {
                    mFillet = dp2Px(mContext, 7);
                } else if (mDefaultFillet == dp2Px(mContext, 12)) {
                    mFillet = dp2Px(mContext, 4);
                }
            }
            if (mView != null && mView.getBackground() instanceof GradientDrawable) {
                // mutate gives this view its own drawable state, so the corner change does not
                // reach other drawables that share the same constant state.
                GradientDrawable baseContinuousOval = (GradientDrawable) mView.getBackground().mutate();
                if (baseContinuousOval != null) {
                    baseContinuousOval.setCornerRadius(mFillet);
                    mView.setBackground(baseContinuousOval);
                }
            } else if (mVButtonTitleView != null && mVButtonTitleView.getBackground() instanceof GradientDrawable) {
                GradientDrawable baseContinuousOval = (GradientDrawable) mVButtonTitleView.getBackground().mutate();
                if (baseContinuousOval != null) {
                    baseContinuousOval.setCornerRadius(mFillet);
                    mView.setBackground(baseContinuousOval);
                }
            }
        }
        mView.invalidate();
    }

    /**
     * A primary color of -1 skips all changes. Otherwise the stroke takes the color, and the fill
     * changes only for a non-transparent, non-gray default: the blue resource, an opaque default
     * or no-alpha take the color outright, and others take it at 10% opacity.
     */
    private void updateColorRom13(int mode) {
        int color = VThemeIconUtils.getSystemPrimaryColor();
        VLogUtils.d(TAG, "updateColorRom13 color=" + Integer.toHexString(color));
        if (color != -1) {
            //--------------------------strokeColor
            mStrokeColor = color;
            //--------------------------FillColor
            if (Color.alpha(mDefaultFillColor) != 0 && mDefaultFillColor != mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || Color.alpha(mDefaultFillColor) == 255 || !mIsNeedAlpha) {
                    mFillColor = color;
                } else {
                    mFillColor = changeOpacity(color, 10);
                }
            }
            // The text follows the stroke only when the default text is not one of the three
            // listed RGB values and the button is not a state button.
            if ((Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#ffffff")) &&
                    (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#333333")) &&
                    (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#000000")) && (mAnimType != ANIM_STATE)) {
                adapterButtonColor(mVButtonTitleView, mStrokeColor);
                mTextColor = mStrokeColor;
            }
            if (mAnimType == ANIM_STATE) {
                mStateButtonSelectedColor = fillColorSys3_0(color, mStateButtonSelectedColorDef, mStateButtonSelectedColor);
                mStateButtonUnSelectedColor = fillColorSys3_0(color, mStateButtonUnSelectedColorDef, mStateButtonUnSelectedColor);
                //状态按键文字颜色取系统主色
                mStateButtonSelectedTextColor = textColorSys3_0(color, mStateButtonSelectedTextColorDef, mStateButtonSelectedTextColor);
                mStateButtonUnSelectedTextColor = textColorSys3_0(color, mStateButtonUnSelectedTextColorDef, mStateButtonUnSelectedTextColor);
                if (getStateDefaultSelected()) {
                    mFillColor = mStateButtonSelectedColor;
                    mTextColor = mStateButtonSelectedTextColor;
                } else {
                    mFillColor = mStateButtonUnSelectedColor;
                    mTextColor = mStateButtonUnSelectedTextColor;
                }
                initStateButton();
            }
        }
    }

    /**
     * Besides returning a value, this sets mStrokeColor. Transparent or gray defaults return
     * currentColor unchanged; the rest follow the same fill rule as updateColorRom13.
     */
    private int fillColorSys3_0(int color, int defaultColor, int currentColor) {
        mStrokeColor = color;
        return (Color.alpha(defaultColor) != 0 && defaultColor != mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) ?
                ((defaultColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) || (Color.alpha(defaultColor) == 255 || !mIsNeedAlpha)) ?
                color : changeOpacity(color, 10) : currentColor;
    }

    /**
     * Gate: the configured fill is non-transparent and the draw type is not NONE, or currentColor
     * differs from the current unselected text color. In the unselected call, currentColor equals
     * that field, so only the first clause can open the gate. Inside it, a default outside the
     * three listed RGB values takes the system color and is pushed to the title view at once.
     */
    private int textColorSys3_0(int color, int defaultColor, int currentColor) {
        if ((Color.alpha(mDefaultFillColor) != 0 && getDrawType() != DRAW_NONE) || (currentColor != mStateButtonUnSelectedTextColor)) {
            if ((Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#ffffff")) &&
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#333333")) &&
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#000000"))) {
                adapterButtonColor(mVButtonTitleView, color);
                currentColor = color;
            }
        }
        return currentColor;
    }

    /**
     * A transparent default is returned as is. The gray resource maps to index 12; the blue
     * resource, an opaque default or no-alpha map to index 2; any other default maps to index 2 at
     * 10% opacity.
     */
    private int fillColorSys4_0(int[] systemColorContainerLightArr, int defaultColor, int currentColor) {
        return Color.alpha(defaultColor) != 0 ? (defaultColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) ? systemColorContainerLightArr[12] : ((defaultColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0))
                || (Color.alpha(defaultColor) == 255 || !mIsNeedAlpha)) ? systemColorContainerLightArr[2]
                : changeOpacity(systemColorContainerLightArr[2], 10) : defaultColor;
    }

    /**
     * Same gate as textColorSys3_0. A default matching one of the three listed RGB values keeps
     * currentColor; otherwise index 2 is returned, and nothing is pushed to the view here.
     */
    private int textColorSys4_0(int[] systemColorContainerLightArr, int defaultColor, int currentColor) {
        if ((Color.alpha(mDefaultFillColor) != 0 && getDrawType() != DRAW_NONE) || (currentColor != mStateButtonUnSelectedTextColor)) {
            currentColor = (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) == Color.parseColor("#ffffff")) ||
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) == Color.parseColor("#333333")) ||
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) == Color.parseColor("#000000")) ? currentColor : systemColorContainerLightArr[2];
        }
        return currentColor;
    }

    /**
     * A transparent default is returned as is. Gray maps to index 12 at 12%, and blue variants,
     * opaque defaults or no-alpha map to index 1. Otherwise the result is 20% of index 1 when
     * isBlackSystemColor is true, else 10% of index 2.
     */
    private int fillColorSysNight4_0(int[] systemColorContainerNightArr, int defaultColor, int currentColor) {
        if (Color.alpha(defaultColor) != 0) {
            return ((defaultColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) ? changeOpacity(systemColorContainerNightArr[12], 12) : ((defaultColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0))
                    || (defaultColor == VThemeIconUtils.changeToNightModeColor(mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)))
                    || (defaultColor == VThemeIconUtils.changeToNightModeColor(Color.parseColor("#579CF8")))
                    || (Color.alpha(defaultColor) == 255 || !mIsNeedAlpha)) ?
                    systemColorContainerNightArr[1] : VThemeIconUtils.isBlackSystemColor(systemColorContainerNightArr) ? changeOpacity(systemColorContainerNightArr[1], 20) : changeOpacity(systemColorContainerNightArr[2], 10));
        }
        return defaultColor;
    }

    /**
     * Same gate as the other text helpers. A default outside the three listed RGB values takes
     * index 1 and is pushed to the title; a white default over a white mFillColor with a black
     * system color becomes black.
     */
    private int textColorSysNight4_0(int[] systemColorContainerNightArr, int defaultColor, int currentColor) {
        if ((Color.alpha(mDefaultFillColor) != 0 && getDrawType() != DRAW_NONE) || (currentColor != mStateButtonUnSelectedTextColor)) {
            if ((Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#ffffff")) &&
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#333333")) &&
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#000000"))) {
                adapterButtonColor(mVButtonTitleView, systemColorContainerNightArr[1]);
                currentColor = systemColorContainerNightArr[1];
            } else if ((Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) == Color.parseColor("#ffffff")) &&
                    (Color.rgb(Color.red(mFillColor), Color.green(mFillColor), Color.blue(mFillColor)) == Color.parseColor("#ffffff")) &&
                    (Color.rgb(Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)) != Color.parseColor("#000000")) && VThemeIconUtils.isBlackSystemColor(systemColorContainerNightArr)) {
                currentColor = Color.parseColor("#000000");
                adapterButtonColor(mVButtonTitleView, currentColor);
            }
        }
        return currentColor;
    }

    /**
     * Scales only the alpha and keeps the RGB bits. For example, 0xFF112233 with 0.3 gives (int)
     * 76.5 = 76, i.e. 0x4C112233; the cast happens before the shift.
     */
    private int getDisableColor(int color, float alpha) {
        return (int) (Color.alpha(color) * alpha) << 24 | 0xffffff & color;
    }

    public boolean getEnableAnim() {
        return this.mEnableAnim;
    }

    public float getMaxWidth() {
        return mMaxWidth;
    }

    public ImageView getButtonIconView() {
        return this.mVButtonIconView;
    }

    public TextView getButtonTextView() {
        return this.mVButtonTitleView;
    }

    /**
     * -1 hides the icon but keeps the last stored id. Any other id is stored so
     * refreshNightModeColor can reload it. Has no effect on Button hosts.
     */
    public void setIcon(int resId) {
        if (mVButtonIconView != null) {
            if (resId == -1) {
                mVButtonIconView.setVisibility(View.GONE);
            } else {
                mIconResourceId = resId;
                mVButtonIconView.setVisibility(View.VISIBLE);
                mVButtonIconView.setImageResource(resId);
            }
            updatePosition();
        }
    }

    /**
     * Does not update mIconResourceId; initButtonAttr stores that id before calling this.
     */
    public void setIcon(Drawable drawable) {
        if (mVButtonIconView != null) {
            if (drawable == null) {
                mVButtonIconView.setVisibility(View.GONE);
            } else {
                mVButtonIconView.setVisibility(View.VISIBLE);
                mVButtonIconView.setImageDrawable(drawable);
            }
            updatePosition();
        }
    }

    /**
     * In a LinearLayout, null hides the title while an empty string leaves it visible. The title
     * view must already exist.
     */
    public void setText(CharSequence text) {
        if (mView instanceof LinearLayout) {
            mVButtonTitleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        mVButtonTitleView.setText(text);
        updatePosition();
    }

    public void setButtonIconMargin(int margin) {
        this.mButtonIconMargin = margin;
        updatePosition();
    }

    public void setDefaultAlpha(float defaultAlpha) {
        this.mDefaultAlpha = defaultAlpha;
    }

    /**
     * Takes an alpha, not a color, and marks it custom so draws no longer overwrite it.
     */
    public void setEnableColor(float mEnableAlpha) {
        this.mEnableAlpha = mEnableAlpha;
        mHasCustomEnableAlpha = true;
    }

    /**
     * Only the alpha changes; the caller sets the view's enabled state itself. Before the first
     * draw, the disabled alpha is the field's initial 0.3.
     */
    public void setEnabled(boolean enabled) {
        mView.setAlpha(enabled ? mDefaultAlpha : mEnableAlpha);
    }

    /**
     * Only acts on LinearLayout hosts, where both children exist. An icon with text gets the
     * margin after it; an icon alone gets 0; with no visible icon, the params are written back
     * unchanged.
     */
    private void updatePosition() {
        boolean hasIcon = false;
        boolean hasText = false;
        if (mView instanceof LinearLayout) {
            hasIcon = mVButtonIconView.getVisibility() == View.VISIBLE;
            hasText = mVButtonTitleView.getVisibility() == View.VISIBLE;
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mVButtonIconView.getLayoutParams();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mVButtonTitleView.getLayoutParams();
            if (hasIcon && hasText) {
                lp1.setMarginEnd(mButtonIconMargin);
            } else if (hasIcon) {
                lp1.setMarginEnd(0);
            }
            mVButtonIconView.setLayoutParams(lp1);
        }
    }

    /**
     * Only paints the selected pair, and only when the button is marked default selected and in
     * state mode; it never applies the unselected colors. It logs the title text, so the title
     * view must exist.
     */
    private void initStateButton() {
        VLogUtils.d(TAG, "initStateButton mIsDefaultSelected=" + mIsDefaultSelected + ",text=" + getButtonTextView().getText());
        if (mIsDefaultSelected && mAnimType == ANIM_STATE) {
            //config color
            mFillColor = mStateButtonSelectedColor;
            mTextColor = mStateButtonSelectedTextColor;
            adapterButtonColor(mVButtonTitleView, mTextColor);
        }
    }

    /**
     * The first call passes because lastClickTime starts at 0. Accepted clicks update the time and
     * rejected ones do not, so clicks at 1000, 1200 and 1300 ms give false, true, false. Math.abs
     * lets a click through after the clock moves backwards by more than the window.
     */
    public boolean isFastClick() {
        //某些逻辑可能出现短时间内多次点击同一视图的需求，这里可通过开启isInterceptFastClick禁用此函数
        if (mIsInterceptFastClick) {
            return false;
        }
        long current = System.currentTimeMillis();
        long timeD = Math.abs(current - lastClickTime);
        if (timeD > MIN_CLICK_DELAY) {
            lastClickTime = current;
            return false;
        } else {
            return true;
        }
    }

    public void setIsInterceptStateColorComp(boolean isInterceptStateColorComp) {
        this.mIsInterceptStateColorComp = isInterceptStateColorComp;
    }

    /**
     * Animates from unselected to selected, subject to isFastClick.
     */
    public void stateButtonClickAnim() {
        VLogUtils.d(TAG, "stateButtonClickAnim");
        stateButtonClickAnim(mStateButtonUnSelectedColor, mStateButtonSelectedColor, mStateButtonUnSelectedTextColor, mStateButtonSelectedTextColor);
    }

    /**
     * Animates in the reverse direction. maxLines and the ellipsize mode are reset even when
     * isFastClick drops the animation.
     */
    public void stateButtonResetAnim() {
        VLogUtils.d(TAG, "stateButtonResetAnim");
        stateButtonClickAnim(mStateButtonSelectedColor, mStateButtonUnSelectedColor, mStateButtonSelectedTextColor, mStateButtonUnSelectedTextColor);
        mVButtonTitleView.setMaxLines(1);
        mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Fill and text each animate only if the current value equals the start color, or
     * color-comparison interception is on, so a second click in the same direction is ignored.
     * ObjectAnimator resolves "FillColor" and "TextColor" to setFillColor(int) and
     * setTextColor(int) on this helper, so every frame also updates the default colors and
     * repaints.
     */
    public void stateButtonClickAnim(int unselectedColor, int selectedColor, int unselectedTextColor, int selectedTextColor) {

        if (isFastClick()) {
            VLogUtils.d(TAG, "stateButtonClickAnim isFastClick");
            return;
        }

        if (mFillColor == unselectedColor || mIsInterceptStateColorComp) {
            mStateFillAnimator = ObjectAnimator.ofInt(this, "FillColor", new int[]{unselectedColor, selectedColor});
            mStateFillAnimator.setDuration(250);
            mStateFillAnimator.setInterpolator(mDownInterpolator);
            mStateFillAnimator.setEvaluator(new ArgbEvaluator());
            mStateFillAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pins the exact target color once the animation finishes.
                    mFillColor = selectedColor;
                    isAniming = false;
                }
            });
            mStateFillAnimator.start();
            isAniming = true;
        }

        if (mTextColor == unselectedTextColor || mIsInterceptStateColorComp) {
            mStateTextAnimator = ObjectAnimator.ofInt(this, "TextColor", new int[]{unselectedTextColor, selectedTextColor});
            mStateTextAnimator.setDuration(250);
            mStateTextAnimator.setInterpolator(mDownInterpolator);
            mStateTextAnimator.setEvaluator(new ArgbEvaluator());
            mStateTextAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTextColor = selectedTextColor;
                    adapterButtonColor(mVButtonTitleView, mTextColor);
                    isAniming = false;
                }
            });
            mStateTextAnimator.start();
            isAniming = true;
        }
    }

    /**
     * Receives every frame of the release (Up) and press (Down) animators, so hosts can read
     * values such as "shadow".
     */
    public interface VButtonAnimationListener {
        void setAnimationUpListener(ValueAnimator valueAnimator);

        void setAnimationDownListener(ValueAnimator valueAnimator);
    }

    /**
     * When true, isFastClick returns false without recording the click time.
     */
    public void interceptFastClick(boolean isInterceptFastClick) {
        this.mIsInterceptFastClick = isInterceptFastClick;
    }

    private void initButtonEnableAlpha() {
        if (!mHasCustomEnableAlpha) {
            mEnableAlpha = VThemeIconUtils.isNightMode(mContext) ? 0.4f : 0.3f;
        }
    }

    /**
     * Reloads colors for the current configuration. Resource-backed colors are re-resolved. A
     * color without a resource is only replaced when it still equals the old main color captured
     * in tempColor, meaning it came from the theme; in that case the main color is re-read first.
     */
    public void refreshNightModeColor() {
        int tempColor = mButtonMainColor;
        if (mDefaultTextColorResourceId != 0) {
            mDefaultTextColor = mTextColor = mContext.getResources().getColor(mDefaultTextColorResourceId);
            setTextColor(mDefaultTextColor);
        } else if (tempColor == mTextColor) {/*torviria.button.main_color需要reload,所以需要此处特殊处理UI*/
            mButtonMainColor = VThemeIconUtils.getThemeColor(mContext, "torviria.button.main_color", VThemeIconUtils.getThemeMainColor(mContext));
            mDefaultTextColor = mTextColor = VThemeIconUtils.getThemeColor(mContext, "torviria.button.text_color",
                    !isDialogButton ? mContext.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0) : mButtonMainColor);
            setTextColor(mDefaultTextColor);
        }

        if (mDefaultStrokeColorResourceId != 0) {
            mDefaultStrokeColor = mStrokeColor = mContext.getResources().getColor(mDefaultStrokeColorResourceId);
            setStrokeColor(mDefaultStrokeColor);
        } else if (tempColor == mDefaultStrokeColor) {
            mButtonMainColor = VThemeIconUtils.getThemeColor(mContext, "torviria.button.main_color", VThemeIconUtils.getThemeMainColor(mContext));
            mDefaultStrokeColor = mStrokeColor = mButtonMainColor;
            setStrokeColor(mDefaultStrokeColor);
        }

        if (mIconResourceId != 0) {
            setIcon(mIconResourceId);
        }

        if (mDefaultFillColorResourceId != 0) {
            setFillColor(mContext.getResources().getColor(mDefaultFillColorResourceId));
        } else if (tempColor == mDefaultFillColor) {
            mButtonMainColor = VThemeIconUtils.getThemeColor(mContext, "torviria.button.main_color", VThemeIconUtils.getThemeMainColor(mContext));
            setFillColor(mButtonMainColor);
        }
        initStateButton();
    }

    /**
     * The percentage is scaled to 0–255 and multiplied into the existing alpha. 10% gives
     * round(25.5) = 26, so an opaque color becomes alpha 26; 20% gives 51; 12% gives round(30.6) =
     * 31. A half-transparent alpha of 128 at 10% becomes 13.
     */
    public int changeOpacity(int rgb, int opacityPercent) {
        int opacity = (int) Math.round(opacityPercent * 2.55);
        int alpha = Color.alpha(rgb);
        alpha = (int) Math.round(alpha * (opacity / 255.0));
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);
        int finalOpacityColor = Color.argb(alpha, red, green, blue);
        return finalOpacityColor;
    }

    public int getAnimType() {
        return this.mAnimType;
    }

    /**
     * Needs the title view, so calls must come after initButtonView.
     */
    public void setFontWeight(int fontWeight) {
        VTextWeightUtils.setTextWeightCustom(mVButtonTitleView, fontWeight);
    }
}
