/*
 * Draws a radio button whose mark is built from vector drawables recoloured at runtime, or falls
 * back to a platform radio drawable. At construction initView uses showSysCheckBoxDrawable to
 * choose between the two modes. In the custom mode it resolves default background and frame
 * colours from style attributes or theme extension colours, then loads and fills the state and
 * transition drawables and wraps them in an AnimatedStateListDrawable. Colour setters change only
 * the default colours and then pass this view to VThemeIconUtils.setSystemColorOS4 as its
 * ISystemColorRom14 callback; the callback methods set the current colours and rebuild through
 * updateColor only when a colour actually differs.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import androidx.core.view.ViewCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import util.DeviceIdUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {

    /**
     * Theme extension colour keys passed to VThemeIconUtils.getThemeColor when the style gives no
     * explicit background or frame colour; they are also read again by resetDefaultColor.
     */
    public static final String TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR = "torviria.radiobutton.background_color";
    public static final String TORVIRIA_RADIOBUTTON_FRAME_COLOR = "torviria.radiobutton.frame_color";
    /**
     * Path or target names inside the vector drawables that VSvgColorUtils recolours;
     * checked-state images fill the background path and unchecked-state images fill the frame
     * path.
     */
    private static final String BACKGROUND_PATH_TARGET_NAME = "RADIO_BOX_BACKGROUND";
    private static final String FRAME_PATH_TARGET_NAME = "RADIO_BOX_FRAME";
    private static final String TAG = "VRadioButton";
    private static final boolean RADIO_DEBUG = false;
    public static final int DRAWABLE_DISABLE_ALPHA = 77;
    /**
     * Values for mCompatToRom; showSysCheckBoxDrawable also casts COMPAT_LATEST and
     * COMPAT_TO_ROM11 to floats and compares them with a ROM version of 13, giving 10.0 and 20.0.
     */
    public static int COMPAT_UNKNOWN = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    /**
     * The six images behind the selector. They stay null until the first
     * initOrFillRadioBtnDrawable call loads them, and later calls recolour them in place of
     * reloading.
     */
    Drawable mOnNormalDrawable = null;
    Drawable mOffNormalDrawable = null;
    Drawable mOnDisableDrawable = null;
    Drawable mOffDisableDrawable = null;
    Drawable mOnAnimDrawable = null;
    Drawable mOffAnimDrawable = null;
    /**
     * The default colours come from styles, theme extension colours or setters, while the current
     * colours are what the drawables are actually filled with; only the ISystemColorRom14
     * callbacks copy values into the current pair.
     */
    private boolean mColorChanged;
    private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    private int mDefaultRadioFrameColor;
    private int mCurrentRadioBackgroundColor;
    private int mCurrentRadioFrameColor;
    private int mDefaultRadioBackgroundColor;
    /**
     * Non-zero only when initView found a style colour that differs from the resource default;
     * resetDefaultColor then reloads the colour from this id.
     */
    private int mDefaultRadioFrameColorResId;
    private int mDefaultRadioBackgroundColorResId;
    private Context mContext;
    private int mCurrentStyleId = 0;
    private Drawable mCurrentDrawable;
    /**
     * Fixed in initView; when true every colour path is skipped and the button shows the platform
     * drawable.
     */
    private boolean mShowSysRadioBtn = false;
    private boolean mDisableAccessibility = false;
    private int mDefaultRadioTickColorResId;

    /**
     * Set before initView by the compat constructor, but a radio_compat_type attribute in the
     * style still overrides it inside initView.
     */
    private int mCompatToRom = COMPAT_UNKNOWN;
    /**
     * mHasCustomBackground stops setRadioBtnDrawable from clearing a caller's background;
     * mHasCustomBtnDrawable is checked only in onVisibilityChanged.
     */
    private boolean mHasCustomBackground;
    private boolean mHasCustomBtnDrawable;

    public VRadioButton(Context context) {
        this(context, null);
    }

    public VRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VRadioButton_Default);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VRadioButton_Style,
                defStyleAttr,
                defStyleRes);
        initView(context, typedArray);
    }

    /**
     * Lets code pick the compat mode without XML. The field is assigned before initView because
     * showSysCheckBoxDrawable reads it there.
     */
    public VRadioButton(Context context, int compat_all_version) {
        super(context, null, 0, R.style.VRadioButton_Default);
        this.mCompatToRom = compat_all_version;
        TypedArray typedArray = context.obtainStyledAttributes(null,
                R.styleable.VRadioButton_Style,
                0,
                R.style.VRadioButton_Default);
        initView(context, typedArray);
    }

    /**
     * Builds a selector from index 0 (checked), 1 (unchecked), 2 (checked disabled) and 3
     * (unchecked disabled). A non-empty list needs all four entries, and any anim entries must be
     * AnimatedVectorDrawable or the cast throws. An empty state list adds no states.
     */
    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> statesDrawables, ArrayList<Drawable> animDrawables) {
        AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();
        if (statesDrawables != null && !statesDrawables.isEmpty()) {
            // The enabled checked and unchecked entries get keyframe ids 1 and 2 so that the
            // transitions below can animate between them; the disabled entries have no ids and
            // switch without animation.
            animatedStateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, statesDrawables.get(0), 1); // 选中态
            animatedStateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, statesDrawables.get(1), 2); // 非选中
            // A state list uses the first entry that matches, so the window-focus and focus
            // variants are tried before the two catch-all disabled entries at the end, which cover
            // any remaining disabled state.
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused}, statesDrawables.get(2)); // 选中态失效
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused}, statesDrawables.get(3)); // 非选中失效
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused}, statesDrawables.get(2)); // 选中态失效
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused}, statesDrawables.get(3)); // 非选中失效
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, statesDrawables.get(3)); // 非选中失效
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, statesDrawables.get(2)); // 选中态失效
        }

        if (animDrawables != null && !animDrawables.isEmpty()) {
            // 关键： 添加两个切换的 Drawable
            animatedStateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animDrawables.get(0), false); // 选中到非选中动画
            animatedStateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animDrawables.get(1), false); // 非选中到选中动画
        }
        return animatedStateListDrawable;
    }

    /**
     * Looks up a radio drawable by name in the package given to getIdentifier and tries a second
     * name when the first returns 0, which means not found. Returns null if neither exists.
     */
    private Drawable getSysRadioDrawable() {
        Drawable drawable = null;
        Resources res = mContext.getResources();
        int resId = res.getIdentifier("vigour_btn_radio_light", "drawable", "vivo");
        if (0 == resId) {
            resId = res.getIdentifier("btn_radio", "drawable", "vivo");
        }
        if (resId > 0) {
            drawable = mContext.getDrawable(resId);
        }
        return drawable;
    }

    /**
     * On the first call every drawable is null and is loaded from styleId with the colours built
     * into the resource. A later call recolours the existing drawables with the current colours.
     * initView relies on this: its first call loads, and the call inside updateColor then fills
     * the images.
     */
    @SuppressLint("RestrictedApi")
    private void initOrFillRadioBtnDrawable(Context context, int styleId) {
        HashMap<String, Integer> colorMap = new HashMap<>();
        colorMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentRadioBackgroundColor);
        // 选中-可用态
        if (mOnNormalDrawable != null) {
            mOnNormalDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(mOnNormalDrawable, colorMap);
        } else {
            mOnNormalDrawable = VSvgColorUtils.getVectorDrawableByStyle(context, styleId, R.drawable.torviria_vradiobutton_on_normal_light_rom13_5);
        }
        // 选中-不可用态
        mOnDisableDrawable = (mOnDisableDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mOnDisableDrawable, colorMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mOnNormalDrawable, 77);
        // Cleared so that the unchecked images and the checked-going animation below get only the
        // frame entry, not the background colour.
        colorMap.clear();

        colorMap.put(FRAME_PATH_TARGET_NAME, mCurrentRadioFrameColor);
        // 未选中-可用态
        if (mOffNormalDrawable != null) {
            mOffNormalDrawable = VSvgColorUtils.getVectorDrawableAfterFillColor(mOffNormalDrawable, colorMap);
        } else {
            mOffNormalDrawable = VSvgColorUtils.getVectorDrawableByStyle(context, styleId, R.drawable.torviria_vradiobutton_off_normal_light_rom13_5);
        }
        // 未选中-不可用态
        mOffDisableDrawable = (mOffDisableDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mOffDisableDrawable, colorMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mOffNormalDrawable, 77);

        // 选中过程动画
        if (mOnAnimDrawable == null) {
            mOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleId, R.drawable.torviria_vradiobutton_light_anim_on_rom13_5);
        } else {
            // colorMap holds only the frame entry here. The target map then recolours the frame
            // target with the pair (frame, background), i.e. the colours the animation runs
            // between while checking.
            mOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mOnAnimDrawable, colorMap);
            HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
            targetColorMap.put(FRAME_PATH_TARGET_NAME, new Pair<>(mCurrentRadioFrameColor, mCurrentRadioBackgroundColor));
            mOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mOnAnimDrawable, targetColorMap);
        }
        // 取消选中过程动画
        if (mOffAnimDrawable == null) {
            mOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleId, R.drawable.torviria_vradiobutton_light_anim_off_rom13_5);
        } else {
            // The map is refilled with the background entry because the unchecked-going animation
            // recolours the background path, and its target pair runs from background to frame,
            // the reverse of the checked-going one.
            colorMap.clear();
            colorMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentRadioBackgroundColor);
            mOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mOffAnimDrawable, colorMap);
            HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
            targetColorMap.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(mCurrentRadioBackgroundColor, mCurrentRadioFrameColor));
            mOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mOffAnimDrawable, targetColorMap);
        }
    }

    /**
     * mContext must be set before showSysCheckBoxDrawable, which reads it. Both branches recycle
     * the TypedArray before doing any work that does not need it.
     */
    private void initView(Context context, TypedArray typedArray) {
        this.mContext = context;
        mCurrentStyleId = R.style.VRadioButton_Default;
        if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            mCompatToRom = typedArray.getInt(R.styleable.VRadioButton_Style_radio_compat_type, COMPAT_UNKNOWN);
        }
        mShowSysRadioBtn = showSysCheckBoxDrawable();
        if (!mShowSysRadioBtn) {
            VLogUtils.d(TAG, "show VRadioButton");
            //是否跟随系统主题
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                // Without the attribute, the value from VThemeIconUtils.getFollowSystemColor set
                // at field initialisation is kept.
                mFollowSystemColor = typedArray.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color, mFollowSystemColor);
            }
            //背景
            int defaultBackgroundColor = VResUtils.getColor(mContext, R.color.torviria_selection_radio_background_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                mDefaultRadioBackgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, defaultBackgroundColor);
            }
            // A colour equal to the resource default is treated as not customised and is replaced
            // by the theme extension colour, which itself falls back to the theme main colour. Any
            // other value keeps its resource id for resetDefaultColor.
            if (mDefaultRadioBackgroundColor == defaultBackgroundColor) {
                //设置拓展色
                mDefaultRadioBackgroundColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(mContext));
            } else {
                mDefaultRadioBackgroundColorResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Background, 0);
            }
            mCurrentRadioBackgroundColor = mDefaultRadioBackgroundColor;

            //边框
            int defaultFrameColor = VResUtils.getColor(mContext, R.color.torviria_selection_radio_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                mDefaultRadioFrameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, defaultFrameColor);
            }
            // Same rule as the background, except that the fallback for a missing theme extension
            // colour is the frame resource default.
            if (mDefaultRadioFrameColor == defaultFrameColor) {
                mDefaultRadioFrameColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_RADIOBUTTON_FRAME_COLOR, defaultFrameColor);
            } else {
                mDefaultRadioFrameColorResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            mCurrentRadioFrameColor = mDefaultRadioFrameColor;
            typedArray.recycle();
            initOrFillRadioBtnDrawable(mContext, mCurrentStyleId);
            // Comes after initOrFillRadioBtnDrawable so the freshly loaded drawables are refilled
            // with the current colours and installed. setSystemColorOS4 may then apply system
            // colours through the callbacks below.
            updateColor();
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        } else {
            VLogUtils.d(TAG, "show SysRadioButton");
            typedArray.recycle();
            Drawable sysDrawable = getSysRadioDrawable();
            if (sysDrawable != null) {
                setButtonDrawable(sysDrawable);
            }
            // The platform drawable is shown with no tint and no background so that inherited
            // styling does not alter it. mCurrentDrawable may be null if no platform drawable was
            // found.
            setButtonTintList(null);
            setBackground(null);
            mCurrentDrawable = sysDrawable;
        }
    }

    /**
     * Installs the selector only when all four state images exist. The animations are optional and
     * are used only as a pair. Otherwise the button drawable stays unchanged.
     */
    private void setRadioBtnDrawable() {
        ArrayList<Drawable> normalDrawableList = new ArrayList<>();
        ArrayList<Drawable> animDrawableList = new ArrayList<>();
        AnimatedStateListDrawable stateListDrawable = null;
        if (mOffAnimDrawable != null && mOnAnimDrawable != null) {
            animDrawableList.add(mOffAnimDrawable);
            animDrawableList.add(mOnAnimDrawable);
        }
        if (mOnNormalDrawable != null && mOffNormalDrawable != null && mOnDisableDrawable != null && mOffDisableDrawable != null) {
            normalDrawableList.add(mOnNormalDrawable);
            normalDrawableList.add(mOffNormalDrawable);
            normalDrawableList.add(mOnDisableDrawable);
            normalDrawableList.add(mOffDisableDrawable);
            if (animDrawableList.isEmpty()) {
                stateListDrawable = CreateAnimatedSelector(normalDrawableList, null);
            } else {
                stateListDrawable = CreateAnimatedSelector(normalDrawableList, animDrawableList);
            }
        }
        if (stateListDrawable != null) {
            setButtonDrawable(stateListDrawable);
            // The tint is cleared because the colours are already filled into the vectors; the
            // view background is cleared unless the caller marked it as custom.
            setButtonTintList(null);
            if (!mHasCustomBackground) {
                setBackground(null);
            }
            mCurrentDrawable = stateListDrawable;
        }
        normalDrawableList.clear();
        animDrawableList.clear();
    }

    /**
     * Checks run in order and the first match wins: a global theme returns true; COMPAT_TO_ROM11
     * on a current ROM below 13 returns true; COMPAT_LATEST returns false; otherwise a version
     * below 13 returns true. Example: with COMPAT_TO_ROM11 on ROM 14, rom_version is 20.0, so the
     * result is false; with COMPAT_UNKNOWN and a merged version of 12.0, the result is true.
     */
    private boolean showSysCheckBoxDrawable() {
        // 1. 是否应用全局换肤
        boolean isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        if (isApplyGlobalTheme) {
            VLogUtils.d(TAG, "user has set GlobalTheme flag");
            return true;
        }
        // 2. 当前Rom版本小于13
        float rom_version = (mCompatToRom == COMPAT_TO_ROM11 || mCompatToRom == COMPAT_LATEST) ? (float) mCompatToRom : VRomVersionUtils.getMergedRomVersion(mContext);
        // 只有兼容11,且当前版本小于13的时候显示系统的
        if (mCompatToRom == COMPAT_TO_ROM11 && VRomVersionUtils.getCurrentRomVersion() < 13.0F) {
            VLogUtils.d(TAG, "user set COMPAT_TO_ROM11");
            return true;
        }
        // 如果是使用最新的则不显示系统控件
        if (mCompatToRom == COMPAT_LATEST) {
            VLogUtils.d(TAG, "user set COMPAT_LATEST");
            return false;
        }
        if (rom_version < 13.0F) {
            VLogUtils.d(TAG, "user set torviria.version.limit");
            return true;
        }
        return false;
    }

    /**
     * Recolours and reinstalls the drawables; in system mode it does nothing.
     */
    private void updateColor() {
        if (!mShowSysRadioBtn) {
            initOrFillRadioBtnDrawable(mContext, mCurrentStyleId);
            setRadioBtnDrawable();
        }
    }

    /**
     * @param styleId style id
     * @deprecated
     */
    @Deprecated
    public void changeRadioButtonColor(Context context, int styleId) {
        // Reads background and frame colours from the given style into the defaults, keeping the
        // present defaults for any attribute the style lacks. It then asks for colours to be
        // reapplied.
        if (!mShowSysRadioBtn) {
            TypedArray typedArray = context.obtainStyledAttributes(null,
                    R.styleable.VRadioButton_Style,
                    0,
                    styleId);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                mDefaultRadioBackgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, mDefaultRadioBackgroundColor);
            }
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                mDefaultRadioFrameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, mDefaultRadioFrameColor);
            }
            typedArray.recycle();
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 无障碍播报是否设置
     *
     * @param disableAccessibility 开关
     */
    public void disableAccessibilityNodeInfo(boolean disableAccessibility) {
        // Only stored; onInitializeAccessibilityNodeInfo reads it the next time node info is
        // built.
        mDisableAccessibility = disableAccessibility;
    }

    /**
     * Passes the flag on to setFollowSystemColor in custom mode, then returns the selector, the
     * platform drawable or null.
     */
    public Drawable getDrawable(boolean disableAlpha) {
        if (!mShowSysRadioBtn) {
            setFollowSystemColor(disableAlpha);
        }
        return mCurrentDrawable;
    }

    /**
     * @return true 代表系统控件有效
     */
    public boolean isShowSysRadioBtn() {
        return mShowSysRadioBtn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a button with empty text is drawn here: the button image alone, placed by gravity.
        // Any text goes through the normal RadioButton drawing.
        if (TextUtils.isEmpty(getText())) {
            Drawable buttonDrawable = getButtonDrawable();
            if (buttonDrawable != null) {
                final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                final int height = buttonDrawable.getIntrinsicHeight();
                final int buttonWidth = buttonDrawable.getIntrinsicWidth();
                int y = 0;
                // TOP and any other vertical gravity keep y at 0. Example: view height 48 and
                // image height 24 give y = 12 for CENTER_VERTICAL and y = 24 for BOTTOM.
                switch (verticalGravity) {
                    case Gravity.BOTTOM:
                        y = getHeight() - height;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        y = (getHeight() - height) / 2;
                        break;
                }
                int buttonLeft = 0;
                int buttonRight = buttonWidth;
                // Only the exact CENTER value centres horizontally. The text is empty here, so its
                // measured width is 0; a 100 px view and a 24 px image give left 38 and right 62.
                if (getGravity() == Gravity.CENTER) {
                    buttonLeft = (int) (getWidth() - buttonDrawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
                    buttonRight = buttonDrawable.getIntrinsicWidth() + buttonLeft;
                } else {
                    final int layoutDirection = getLayoutDirection();
                    // In RTL the image is placed against the right edge; otherwise it stays at x
                    // 0.
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        buttonLeft = getWidth() - buttonWidth;
                    }
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        buttonRight = getWidth();
                    }
                }
                buttonDrawable.setBounds(buttonLeft, y,
                        buttonRight, y + height);
                Drawable background = getBackground();
                // The background gets the same bounds as the button image so that the two line up.
                if (background != null) {
                    background.setBounds(buttonLeft, y,
                            buttonRight, y + height);
                }
                buttonDrawable.draw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Clearing the collection item info keeps the node from being reported as an item in a
        // list. A state description for checked or unchecked is added on API 30 and above.
        if (!mDisableAccessibility) {
            info.setCollectionItemInfo(null);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                info.setStateDescription(info.isChecked() ?
                        VResUtils.getString(mContext, R.string.torviria_selection_select_state) : VResUtils.getString(mContext, R.string.torviria_selection_unselect_state));
            }
            if (info.isEnabled()) {
                // A checked, enabled button is reported as neither clickable nor checkable and
                // loses its select and click actions, because selecting it again changes nothing.
                // An unchecked one gets the select action with a custom label.
                if (info.isChecked()) {
                    info.setClickable(false);
                    info.setCheckable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else {
                    ViewCompat.replaceAccessibilityAction(this, DeviceIdUtil.Action.SELECT, VResUtils.getString(mContext, R.string.torviria_selection_select_action), null);
                }
            }
        }
    }

    /**
     * 重新可见时按系统颜色重新着色
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Colours are reapplied only in custom mode when following the system colour and without a
        // caller-supplied button drawable. true is passed rather than mFollowSystemColor, which
        // the condition has already found true.
        if (!mShowSysRadioBtn && visibility == View.VISIBLE && mFollowSystemColor && !mHasCustomBtnDrawable) {
            VThemeIconUtils.setSystemColorOS4(mContext, true, VRadioButton.this);
        }
    }

    /**
     * Rebuilds each chosen default from its stored resource id, or from the theme extension colour
     * when no id was stored, then asks for colours to be reapplied. Unlike the setters it does not
     * check the system mode flag, and text resets the text colour to the resource value.
     */
    public void resetDefaultColor(Context context, boolean background, boolean frame, boolean text) {
        if (background) {
            if (mDefaultRadioBackgroundColorResId != 0) {
                mDefaultRadioBackgroundColor = VResUtils.getColor(context, mDefaultRadioBackgroundColorResId);
            } else {
                mDefaultRadioBackgroundColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            }
        }
        if (frame) {
            if (mDefaultRadioFrameColorResId != 0) {
                mDefaultRadioFrameColor = VResUtils.getColor(context, mDefaultRadioFrameColorResId);
            } else {
                mDefaultRadioFrameColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_RADIOBUTTON_FRAME_COLOR, VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5));
            }
        }
        if (text) {
            setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * The setters below change only the default colours; the drawn colours change once a colour
     * callback applies them.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!mShowSysRadioBtn) {
            mFollowSystemColor = followSystemColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 更改背景和边框颜色
     *
     * @param defaultRadioBackgroundColor 背景的颜色
     * @param defaultRadioFrameColor      边框的颜色
     */
    public void setRadioBackgroundAndFrameColor(int defaultRadioBackgroundColor, int defaultRadioFrameColor) {
        if (!mShowSysRadioBtn) {
            mDefaultRadioBackgroundColor = defaultRadioBackgroundColor;
            mDefaultRadioFrameColor = defaultRadioFrameColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    public void setRadioBackgroundColor(int defaultRadioBackgroundColor) {
        if (!mShowSysRadioBtn) {
            mDefaultRadioBackgroundColor = defaultRadioBackgroundColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    public void setRadioFrameColor(int defaultRadioFrameColor) {
        if (!mShowSysRadioBtn) {
            mDefaultRadioFrameColor = defaultRadioFrameColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColor) {
        // Fixed positions in the supplied system colour array give the background and frame
        // colours. The drawables are rebuilt only when one of the two differs from what is
        // current, which avoids reloading vectors for repeated calls.
        int newRadioBackgroundColor = systemColor[2];
        int newRadioFrameColor = systemColor[11];
        if (mCurrentRadioBackgroundColor != newRadioBackgroundColor || mCurrentRadioFrameColor != newRadioFrameColor) {
            mCurrentRadioBackgroundColor = newRadioBackgroundColor;
            mCurrentRadioFrameColor = newRadioFrameColor;
            updateColor();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColor) {
        // Night mode reads other positions in the same kind of array; the rebuild rule is the same
        // as in day mode.
        int newRadioBackgroundColor = systemColor[1];
        int newRadioFrameColor = systemColor[7];
        if (mCurrentRadioBackgroundColor != newRadioBackgroundColor || mCurrentRadioFrameColor != newRadioFrameColor) {
            mCurrentRadioBackgroundColor = newRadioBackgroundColor;
            mCurrentRadioFrameColor = newRadioFrameColor;
            updateColor();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float rom_version) {
        // On older ROMs only the background follows the system primary colour, while the frame
        // keeps its default.
        int newRadioBackgroundColor = VThemeIconUtils.getSystemPrimaryColor();
        int newRadioFrameColor = mDefaultRadioFrameColor;
        if (mCurrentRadioBackgroundColor != newRadioBackgroundColor || mCurrentRadioFrameColor != newRadioFrameColor) {
            mCurrentRadioBackgroundColor = newRadioBackgroundColor;
            mCurrentRadioFrameColor = newRadioFrameColor;
            updateColor();
        }
    }

    /**
     * super.setBackgroundDrawable is the deprecated View method; a non-null background is marked
     * custom so that setRadioBtnDrawable will not clear it.
     */
    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        mHasCustomBackground = background != null;
    }

    /**
     * The flag is taken from the argument instead of from a null check, so callers can set it
     * independently of the drawable they pass.
     */
    public void setVBackgroundDrawable(Drawable background, boolean vBackground) {
        super.setBackgroundDrawable(background);
        mHasCustomBackground = vBackground;
    }

    /**
     * 该方法是作为不跟随系统变色的方法，如果想不跟随系统变色又想要在变换系统颜色之后控件依旧不变则需要使用此方法
     */
    public void setVButtonDrawable(Drawable buttonDrawable) {
        // The flag only stops onVisibilityChanged from reapplying colours; a colour callback that
        // changes a colour still calls updateColor, which installs the state-list drawable again.
        super.setButtonDrawable(buttonDrawable);
        mHasCustomBtnDrawable = buttonDrawable != null;
    }

    public void setVButtonDrawable(Drawable buttonDrawable, boolean vButtonDrawable) {
        super.setButtonDrawable(buttonDrawable);
        mHasCustomBtnDrawable = vButtonDrawable;
    }

    @Deprecated
    public void showDrawableSize() {

    }

    @Override
    public void setViewDefaultColor() {
        if (mCurrentRadioBackgroundColor != mDefaultRadioBackgroundColor || mCurrentRadioFrameColor != mDefaultRadioFrameColor) {
            mCurrentRadioBackgroundColor = mDefaultRadioBackgroundColor;
            mCurrentRadioFrameColor = mDefaultRadioFrameColor;
            updateColor();
        }
    }
}
