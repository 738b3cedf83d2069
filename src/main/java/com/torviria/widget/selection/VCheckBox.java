/*
 * Draws a checkbox whose button is a state-and-animation selector built from recolorable vector
 * icons, one icon set per checkbox type. When a global theme is applied, or the ROM version check
 * calls for it, it uses a platform checkbox drawable instead. Construction reads the style
 * attributes and decides once between these two modes in showSysCheckBoxDrawable, then resolves
 * the default background, frame and tick colors and builds the icons. Colors live in two layers:
 * default fields, written by attributes and the public setters, and current fields, which the
 * icons are actually filled with. The ISystemColorRom14 callbacks and setViewDefaultColor copy
 * colors into the current layer and call updateColor, which refills the current type's six
 * drawables and wraps them through CreateAnimatedSelector into the button.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>VCheckBox</p>
 * <p>按类型绘制勾选框，颜色可跟随系统色；应用全局主题或低版本ROM时使用系统CheckBox样式。</p>
 */
public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14 {

    /**
     * 77 of 255 leaves the disabled copies at about 30% opacity; copyDrawableAndSetAlpha applies
     * it when each type's disabled drawables are first created.
     */
    public static final int DRAWABLE_DISABLE_ALPHA = 77; /*Disable状态下设置的透明度*/

    private static final boolean CHECKBOX_DEBUG = false;

    /**
     * 全选无部分选中框
     */
    public static final int TYPE_ALL_NONE = 0;

    /**
     * 全选部分选中框
     */
    public static final int TYPE_ALL_PART = 1;

    /**
     * 部分无选中框
     */
    public static final int TYPE_PART_NONE = 2;

    /**
     * 全选无部分选中框 -- 图片样式
     */
    public static final int TYPE_ALL_NONE_PICTURE = 3;

    /**
     * 全选部分选中框 -- 图片样式
     */
    public static final int TYPE_ALL_PART_PICTURE = 4;

    /**
     * 部分无选中框 -- 图片样式
     */
    public static final int TYPE_PART_NONE_PICTURE = 5;

    /**
     * 全选无部分选中框 -- 弹窗
     */
    public static final int TYPE_ALL_NONE_DIALOG = 6;

    /**
     * Returned by getCurrentTypeId in system-checkbox mode, where the stored type no longer drives
     * what is drawn.
     */
    private static final int TYPE_UNKNOWN = -1; /*使用系统CheckBox时返回的类型值*/

    /**
     * Keys passed to VThemeIconUtils.getThemeColor in initView and resetDefaultColor; that lookup
     * is used only when no custom color resource was resolved for the part.
     */
    public static final String TORVIRIA_CHECKBOX_FRAME_COLOR = "torviria.checkbox.frame_color"; /*checkbox框线颜色*/
    public static final String TORVIRIA_CHECKBOX_BACKGROUND_COLOR = "torviria.checkbox.background_color"; /*checkbox默认的背景色*/
    public static final String TORVIRIA_CHECKBOX_TICK_COLOR = "torviria.checkbox.tick_color"; /*checkbox对号颜色*/

    /**
     * Names of paths or animation targets inside the vector icons; initOrFillCheckBoxDrawable maps
     * each name to a color, or to a start/end Pair for animations, and VSvgColorUtils fills the
     * matching elements. TICK_PATH_TARGET_NAME_1 is put only for the two all-part types.
     */
    private static final String FRAME_PATH_TARGET_NAME = "CHECK_BOX_FRAME"; /*勾选框外框*/
    private static final String BACKGROUND_PATH_TARGET_NAME = "CHECK_BOX_BACKGROUND"; /*勾选框背景色*/
    private static final String TICK_PATH_TARGET_NAME = "CHECK_BOX_TICK"; /*勾选框对号*/
    private static final String TICK_PATH_TARGET_NAME_1 = "CHECK_BOX_TICK_1"; /*勾选框对号*/
    private static final String TAG = "VCheckBox";

    /*是否跟随系统颜色，默认取全局设置*/
    private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * The int-typed constructors set this, and a checkbox_compat_type attribute replaces it in
     * initView before showSysCheckBoxDrawable reads it.
     */
    private int mCompatToRom = COMPAT_UNKNOWN; /*适配rom版本，COMPAT_UNKNOWN表示未知*/
    /**
     * showSysCheckBoxDrawable compares mCompatToRom against COMPAT_LATEST and COMPAT_TO_ROM11 by
     * value; any other value, COMPAT_UNKNOWN included, leads to the merged ROM version check.
     */
    public static int COMPAT_LATEST = 10; /*表示适配最新的rom*/
    public static int COMPAT_TO_ROM11 = 20; /*表示适配rom11*/
    public static int COMPAT_UNKNOWN = -1; /*表示适配rom未知*/
    /**
     * Selects which of the seven icon groups initOrFillCheckBoxDrawable and assembleCheckDrawable
     * work on; a value outside 0 to 6 matches no case in either.
     */
    private int mCurrentTypeId; /*记录checkbox的类型*/
    private Context mContext;
    /**
     * Style resource handed to VSvgColorUtils when icons are first loaded, so the vector drawables
     * resolve against this style.
     */
    private int mCurrentStyleId;
    private boolean mDisableAccessibility = false; /*无障碍开关，true时禁用无障碍*/
    /**
     * Decided once in initView and never reassigned afterwards; when true, updateColor and every
     * color setter return early and the button keeps the platform drawable.
     */
    private boolean mShowSysCheckBox = false;  /*如果需要使用系统CheckBox，则此值设置成true*/
    @SuppressLint("RestrictedApi")
    private boolean mIsApplyGlobalTheme = false; /*是否应用全局主题*/

    /**
     * Default layer: written by attributes, theme keys, resetDefaultColor and the public setters;
     * drawing reads only the current layer below, which the callbacks at the end of the class
     * update.
     */
    private int mDefaultCheckBackgroundColor; /*默认framedrawable颜色之背景*/
    private int mDefaultCheckFrameColor; /*默认framedrawable颜色之外框*/
    private int mDefaultCheckTickColor; /*默认framedrawable颜色之勾选状态对号*/

    /**
     * Colors the icons are filled with on the next updateColor; equal to the defaults right after
     * initView.
     */
    private int mCurrentCheckBackgroundColor; /*当前framedrawable颜色之背景*/
    private int mCurrentCheckFrameColor; /*当前framedrawable颜色之外框*/
    private int mCurrentCheckTickColor; /*当前framedrawable颜色之勾选状态对号*/

    /**
     * Resource ids kept only when initView resolved a value different from the library default;
     * resetDefaultColor reloads from them when nonzero and otherwise goes back to the theme
     * lookup.
     */
    private int mDefaultCheckBackgroundColorResId; /*默认framedrawable颜色之背景*/
    private int mDefaultCheckFrameColorResId; /*默认framedrawable颜色之外框*/
    private int mDefaultCheckTickColorResId; /*默认framedrawable颜色之勾选状态对号*/

    /**
     * Set through setVButtonDrawable; when true, onVisibilityChanged skips its system-color
     * refresh. setCheckDrawable does not read this flag.
     */
    private boolean mHasCustomBtnDrawable;
    /**
     * When true, setCheckDrawable keeps the view background instead of clearing it.
     */
    private boolean mHasCustomBackground;

    /**
     * The button drawable last installed: the assembled selector, or the platform drawable in
     * system mode, which may be null; getDrawable returns it.
     */
    private Drawable mCurrentDrawable; /*checkbox当前绘制的背景图*/


    /**
     * Each type owns six drawables: normal on/off, disabled on/off and the on/off transition
     * animations. A non-null normal-on field marks the group as built, which is how
     * initOrFillCheckBoxDrawable tells a first build from a refill.
     */
    Drawable mCheckOnNormalAllNone = null;
    Drawable mCheckOffNormalAllNone = null;
    Drawable mCheckOnDisableAllNone = null;
    Drawable mCheckOffDisableAllNone = null;
    Drawable mCheckOnAnimAllNone = null;
    Drawable mCheckOffAnimAllNone = null;

    Drawable mCheckOnNormalAllPart = null;
    Drawable mCheckOffNormalAllPart = null;
    Drawable mCheckOnDisableAllPart = null;
    Drawable mCheckOffDisableAllPart = null;
    Drawable mCheckOnAnimAllPart = null;
    Drawable mCheckOffAnimAllPart = null;

    Drawable mCheckOnNormalPartNone = null;
    Drawable mCheckOffNormalPartNone = null;
    Drawable mCheckOnDisablePartNone = null;
    Drawable mCheckOffDisablePartNone = null;
    Drawable mCheckOnAnimPartNone = null;
    Drawable mCheckOffAnimPartNone = null;

    Drawable mCheckOnNormalAllNonePic = null;
    Drawable mCheckOffNormalAllNonePic = null;
    Drawable mCheckOnDisableAllNonePic = null;
    Drawable mCheckOffDisableAllNonePic = null;
    Drawable mCheckOnAnimAllNonePic = null;
    Drawable mCheckOffAnimAllNonePic = null;

    Drawable mCheckOnNormalAllPartPic = null;
    Drawable mCheckOffNormalAllPartPic = null;
    Drawable mCheckOnDisableAllPartPic = null;
    Drawable mCheckOffDisableAllPartPic = null;
    Drawable mCheckOnAnimAllPartPic = null;
    Drawable mCheckOffAnimAllPartPic = null;

    Drawable mCheckOnNormalPartNonePic = null;
    Drawable mCheckOffNormalPartNonePic = null;
    Drawable mCheckOnDisablePartNonePic = null;
    Drawable mCheckOffDisablePartNonePic = null;
    Drawable mCheckOnAnimPartNonePic = null;
    Drawable mCheckOffAnimPartNonePic = null;

    Drawable mCheckOnNormalAllNoneDialog = null;
    Drawable mCheckOffNormalAllNoneDialog = null;
    Drawable mCheckOnDisableAllNoneDialog = null;
    Drawable mCheckOffDisableAllNoneDialog = null;
    Drawable mCheckOnAnimAllNoneDialog = null;
    Drawable mCheckOffAnimAllNoneDialog = null;

    /**
     * Builds a selector from four state drawables in fixed order: index 0 checked and enabled, 1
     * unchecked and enabled, 2 checked and disabled, 3 unchecked and disabled. Only the two
     * enabled states get keyframe ids, 1 and 2, so transitions exist only between them. A null or
     * empty state list yields an empty selector, and a null or empty animation list yields one
     * without transitions.
     */
    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> arrayList, ArrayList<Drawable> animatedVectorDrawableCompats) {

        AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();

        if (arrayList != null && !arrayList.isEmpty()) {

            // Indexes into arrayList; callers must supply at least four entries in this order or
            // get() throws.
            int stateOn = 0;
            int stateOff = 1;
            int stateOnDisabled = 2;
            int stateOffDisabled = 3;

            // 选中--可用
            int[] selectedChecked = new int[]{android.R.attr.state_enabled, android.R.attr.state_checked};
            // 未选中--可用
            int[] disabledChecked = new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked};
            // 选中--不可用--窗口无焦点
            int[] selected = new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused};
            // 未选中--不可用--窗口无焦点
            int[] disabled = new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused};
            // 选中--不可用--获焦
            int[] unfocused = new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused};
            // 未选中--不可用--获焦
            int[] unfocused1 = new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused};

            // Ids 1 and 2 are the keyframe ids the transitions below refer to; disabled states are
            // added without ids, so entering or leaving them switches without animation.
            animatedStateListDrawable.addState(selectedChecked, arrayList.get(stateOn), 1);
            animatedStateListDrawable.addState(disabledChecked, arrayList.get(stateOff), 2);
            animatedStateListDrawable.addState(selected, arrayList.get(stateOnDisabled));
            animatedStateListDrawable.addState(disabled, arrayList.get(stateOffDisabled));
            animatedStateListDrawable.addState(unfocused, arrayList.get(stateOnDisabled));
            animatedStateListDrawable.addState(unfocused1, arrayList.get(stateOffDisabled));
            // The selector takes the first matching spec, so these two broad disabled specs come
            // last and catch disabled states that have window focus but are not focused.
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, arrayList.get(stateOffDisabled));
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, arrayList.get(stateOnDisabled));
        }
        // Needs at least two entries, each an AnimatedVectorDrawable or the cast throws.
        // Transition 1 to 2 (checked to unchecked) plays entry 0, 2 to 1 plays entry 1;
        // setCheckDrawable passes the off animation first and the on animation second.
        if (animatedVectorDrawableCompats != null && !animatedVectorDrawableCompats.isEmpty()) {
            animatedStateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animatedVectorDrawableCompats.get(0), false);
            animatedStateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animatedVectorDrawableCompats.get(1), false);
        }

        return animatedStateListDrawable;
    }

    public VCheckBox(Context context) {
        this(context, null);
    }

    public VCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without an explicit style resource the library default style applies, so an inflated view
     * still gets the typed icon set.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VCheckBox_Default);
    }

    /**
     * The type comes from type_id, defaulting to 0 (TYPE_ALL_NONE) when absent; initView takes
     * ownership of the TypedArray and recycles it on both of its paths.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VCheckBox_Style, defStyleAttr, defStyleRes);
        int typeId = a.getInt(R.styleable.VCheckBox_Style_type_id, 0); //checkbox的类型
        initView(context, typeId, defStyleRes, a);
    }

    /**
     * Programmatic construction with no AttributeSet and the default style; compat mode stays
     * COMPAT_UNKNOWN.
     */
    public VCheckBox(Context context, int checkBoxType) {
        this(context, checkBoxType, COMPAT_UNKNOWN);
    }

    public VCheckBox(Context context, int checkBoxType, int compatToRom) {
        super(context, null, 0, R.style.VCheckBox_Default);
        int currentCheckBoxType = checkBoxType;  /*checkbox的类型*/
        // Stored before initView so showSysCheckBoxDrawable sees it, though a checkbox_compat_type
        // value in the default style would still replace it.
        mCompatToRom = compatToRom;
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, R.style.VCheckBox_Default);
        initView(context, currentCheckBoxType, R.style.VCheckBox_Default, a);
    }

    /**
     * Shared by every constructor, in a required order: compat and global-theme state first
     * because they choose the mode, then colors, then icons, then registration for system-color
     * callbacks.
     */
    private void initView(Context context, int typeId, int defStyleRes, TypedArray a) {
        mContext = context;
        mCurrentStyleId = defStyleRes;
        mCurrentTypeId = typeId;

        if (a.hasValue(R.styleable.VCheckBox_Style_checkbox_compat_type)) {
            mCompatToRom = a.getInt(R.styleable.VCheckBox_Style_checkbox_compat_type, COMPAT_UNKNOWN);
        }
        mIsApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        // Global theme forces system mode; the result is fixed for the life of the view.
        mShowSysCheckBox = showSysCheckBoxDrawable();
        if (!mShowSysCheckBox) {
            VLogUtils.d(TAG, "show VCheckBox");
            /*支持view颜色自适应，实现setSystemColor接口*/
            if (a.hasValue(R.styleable.VCheckBox_Style_checkbox_follow_sys_color)) {
                // Read only in custom mode; system mode ignores the attribute.
                mFollowSystemColor = a.getBoolean(R.styleable.VCheckBox_Style_checkbox_follow_sys_color, mFollowSystemColor);
            }
            // For each part the resolved color is compared with the library's resource default.
            // When equal, the theme key supplies the color (background falls back to the theme
            // main color, frame and tick to the resource default); any other value keeps its
            // resource id, which is 0 when the value is not a resource reference.
            int colorDefault = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_background_color_rom13_5);
            /*获取默认的check圈的值（如有自定义），如未自定义，先使用默认值，然后再查询系统是否支持主题色，如不支持使用默认值*/
            if (a.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                mDefaultCheckBackgroundColor = a.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, colorDefault);
            }

            if (mDefaultCheckBackgroundColor == colorDefault) {
                mDefaultCheckBackgroundColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            } else {
                mDefaultCheckBackgroundColorResId = a.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
            }
            mCurrentCheckBackgroundColor = mDefaultCheckBackgroundColor;

            /*获取默认的check圈的值（如有自定义），如未自定义，先使用默认值，然后再查询系统是否支持主题色，如不支持使用默认值*/
            colorDefault = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_frame_color_rom13_5);
            if (a.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                mDefaultCheckFrameColor = a.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, colorDefault);
            }
            // Same rule as the background, except the theme fallback is the frame resource color
            // rather than the theme main color.
            if (mDefaultCheckFrameColor == colorDefault) {
                mDefaultCheckFrameColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_CHECKBOX_FRAME_COLOR, colorDefault);
            } else {
                mDefaultCheckFrameColorResId = a.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Frame, 0);
            }

            mCurrentCheckFrameColor = mDefaultCheckFrameColor;

            /*获取默认的check圈的值（如有自定义），如未自定义，先使用默认值，然后再查询系统是否支持主题色，如不支持使用默认值*/
            colorDefault = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
            if (a.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                mDefaultCheckTickColor = a.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, colorDefault);
            }
            // Same rule again for the tick color.
            if (mDefaultCheckTickColor == colorDefault) {
                mDefaultCheckTickColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_CHECKBOX_TICK_COLOR, colorDefault);
            } else {
                mDefaultCheckTickColorResId = a.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Tick, 0);
            }

            mCurrentCheckTickColor = mDefaultCheckTickColor;
            // Recycled before the icons are built; the TypedArray must not be read after this
            // point.
            a.recycle();
            // This first call creates the current type's icons and returns true; updateColor then
            // runs it a second time to fill them with the current colors and installs the
            // selector.
            initOrFillCheckBoxDrawable();
            updateColor();
            // Registers this view as the ISystemColorRom14 receiver; the overrides at the end of
            // the class rewrite the current colors and call updateColor.
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        } else {
            VLogUtils.d(TAG, "ShowSysCheckBox");
            a.recycle();
            // May be null when neither a global-theme selector nor a platform resource is found;
            // tint and background are cleared either way, so the button can end up empty.
            Drawable sysDrawable = getSysCheckDrawable();
            if (sysDrawable != null) {
                setButtonDrawable(sysDrawable);
            }
            super.setButtonTintList(null);
            super.setBackground(null);
            mCurrentDrawable = sysDrawable;
        }
    }

    /**
     * 初始化或按当前颜色刷新当前类型的勾选框图标
     *
     * @return true 表示本次为首次创建图标，需要再调用一次以填充颜色
     */
    private boolean initOrFillCheckBoxDrawable() {
        // Static icons take a map of name to Integer color, and animations additionally take a map
        // of name to Pair(start, end); the shared map is cleared and refilled between groups
        // inside one case.
        HashMap hashMap = new HashMap();
        // Example: on the first call for TYPE_ALL_NONE, mCheckOnNormalAllNone is null, so every
        // field is loaded and true comes back; on the next call all fields are non-null, each is
        // refilled in place, and false comes back.
        boolean needUpdate = true; /*true，初始化绘制，第一次调用需要初始化；false，仅刷新颜色已经绘制好的图标*/
        switch (mCurrentTypeId) {
            case TYPE_ALL_NONE:
                if (mCheckOnNormalAllNone != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalAllNone = mCheckOnNormalAllNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllNone, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_on_normal_light_rom13_5);
                // On the first pass the disabled copy is made from the freshly loaded, still
                // unfilled normal icon; later passes fill it with the same map as the normal icon.
                mCheckOnDisableAllNone = mCheckOnDisableAllNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllNone, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllNone, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态只填充框线色*/
                hashMap.clear();
                // The off icons in this type receive only the frame color.
                hashMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor); /*框线色*/
                mCheckOffNormalAllNone = mCheckOffNormalAllNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllNone, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_off_normal_light_rom13_5);
                mCheckOffDisableAllNone = mCheckOffDisableAllNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllNone, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllNone, DRAWABLE_DISABLE_ALPHA);

                // First pass loads the animation as-is; later passes fill tick and frame paths by
                // name, then set animated target colors, with the frame running from frame color
                // to background color and the tick keeping one color.
                mCheckOnAnimAllNone = mCheckOnAnimAllNone == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllNone, new HashMap() {{
                    put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                    put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor); /*框线色*/
                }}), new HashMap() {{
                    put(FRAME_PATH_TARGET_NAME, new Pair(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor)); /*框线动画的两端颜色*/
                    put(TICK_PATH_TARGET_NAME, new Pair(mCurrentCheckTickColor, mCurrentCheckTickColor)); /*对号动画的两端颜色*/
                }});
                // The off animation runs the background target from background color back to frame
                // color, the reverse of the on animation's frame target.
                mCheckOffAnimAllNone = mCheckOffAnimAllNone == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllNone, new HashMap() {{
                    put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                }}), new HashMap() {{
                    put(BACKGROUND_PATH_TARGET_NAME, new Pair(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor)); /*背景动画的两端颜色*/
                }});
                hashMap.clear();
                break;
            case TYPE_ALL_PART:
                if (mCheckOnNormalAllPart != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                // Both tick paths get the tick color, and this single map also serves the off
                // icons and animations below.
                hashMap.put(TICK_PATH_TARGET_NAME_1, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalAllPart = mCheckOnNormalAllPart != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllPart, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_on_normal_light_rom13_5);
                mCheckOnDisableAllPart = mCheckOnDisableAllPart != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllPart, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllPart, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态沿用同一组颜色*/
                mCheckOffNormalAllPart = mCheckOffNormalAllPart != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllPart, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_off_normal_light_rom13_5);
                mCheckOffDisableAllPart = mCheckOffDisableAllPart != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllPart, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllPart, DRAWABLE_DISABLE_ALPHA);

                // On refill the all-part on animation receives path fills only, with no start/end
                // pairs.
                mCheckOnAnimAllPart = mCheckOnAnimAllPart == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllPart, hashMap);
                // The off animation also pins its tick target to one color at both ends.
                mCheckOffAnimAllPart = mCheckOffAnimAllPart == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllPart, hashMap), new HashMap() {{
                    put(TICK_PATH_TARGET_NAME, new Pair(mCurrentCheckTickColor, mCurrentCheckTickColor)); /*对号动画的两端颜色*/
                }});
                hashMap.clear();
                break;
            case TYPE_PART_NONE:
                if (mCheckOnNormalPartNone != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalPartNone = mCheckOnNormalPartNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalPartNone, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_on_normal_light_rom13_5);
                mCheckOnDisablePartNone = mCheckOnDisablePartNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisablePartNone, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalPartNone, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态只填充框线色*/
                hashMap.clear();
                // As in TYPE_ALL_NONE, the off icons take only the frame color.
                hashMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor); /*框线色*/
                mCheckOffNormalPartNone = mCheckOffNormalPartNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalPartNone, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_off_normal_light_rom13_5);
                mCheckOffDisablePartNone = mCheckOffDisablePartNone != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisablePartNone, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalPartNone, DRAWABLE_DISABLE_ALPHA);

                mCheckOnAnimPartNone = mCheckOnAnimPartNone == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimPartNone, new HashMap() {{
                    put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                    put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor); /*框线色*/
                }}), new HashMap() {{
                    put(FRAME_PATH_TARGET_NAME, new Pair(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor)); /*框线动画的两端颜色*/
                }});
                // Unlike TYPE_ALL_NONE, this off animation also fills the background path
                // statically before its background start/end pair is set.
                mCheckOffAnimPartNone = mCheckOffAnimPartNone == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimPartNone, new HashMap() {{
                    put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                    put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                }}), new HashMap() {{
                    put(BACKGROUND_PATH_TARGET_NAME, new Pair(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor)); /*背景动画的两端颜色*/
                }});
                hashMap.clear();
                break;
            case TYPE_ALL_NONE_PICTURE:
                if (mCheckOnNormalAllNonePic != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalAllNonePic = mCheckOnNormalAllNonePic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllNonePic, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5);
                mCheckOnDisableAllNonePic = mCheckOnDisableAllNonePic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllNonePic, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllNonePic, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态只填充背景色*/
                hashMap.clear();
                // Picture types color their off icons with the background color instead of the
                // frame color.
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                mCheckOffNormalAllNonePic = mCheckOffNormalAllNonePic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllNonePic, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5);
                // Recreated on every pass from the filled normal icon instead of being filled in
                // place, so it always mirrors the current background color at reduced alpha.
                mCheckOffDisableAllNonePic = VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllNonePic, DRAWABLE_DISABLE_ALPHA);

                hashMap.clear();
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                // Picture types fill both animations by path name only, with background and tick
                // colors and no start/end pairs.
                mCheckOnAnimAllNonePic = mCheckOnAnimAllNonePic == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllNonePic, hashMap);
                mCheckOffAnimAllNonePic = mCheckOffAnimAllNonePic == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllNonePic, hashMap);
                hashMap.clear();
                break;
            case TYPE_ALL_PART_PICTURE:
                if (mCheckOnNormalAllPartPic != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                // Both tick paths are colored, and this map serves the off icons and both
                // animations too.
                hashMap.put(TICK_PATH_TARGET_NAME_1, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalAllPartPic = mCheckOnNormalAllPartPic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllPartPic, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5);
                mCheckOnDisableAllPartPic = mCheckOnDisableAllPartPic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllPartPic, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllPartPic, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态及动画沿用同一组颜色*/
                mCheckOffNormalAllPartPic = mCheckOffNormalAllPartPic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllPartPic, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5);
                mCheckOffDisableAllPartPic = mCheckOffDisableAllPartPic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllPartPic, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllPartPic, DRAWABLE_DISABLE_ALPHA);

                mCheckOnAnimAllPartPic = mCheckOnAnimAllPartPic == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllPartPic, hashMap);
                mCheckOffAnimAllPartPic = mCheckOffAnimAllPartPic == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllPartPic, hashMap);
                hashMap.clear();
                break;
            case TYPE_PART_NONE_PICTURE:
                if (mCheckOnNormalPartNonePic != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalPartNonePic = mCheckOnNormalPartNonePic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalPartNonePic, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5);
                mCheckOnDisablePartNonePic = mCheckOnDisablePartNonePic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisablePartNonePic, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalPartNonePic, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态只填充背景色*/
                hashMap.clear();
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                mCheckOffNormalPartNonePic = mCheckOffNormalPartNonePic != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalPartNonePic, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5);
                // Rebuilt from the normal icon on every pass, as in the all-none picture type.
                mCheckOffDisablePartNonePic = VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalPartNonePic, DRAWABLE_DISABLE_ALPHA);

                hashMap.clear();
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                mCheckOnAnimPartNonePic = mCheckOnAnimPartNonePic == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimPartNonePic, hashMap);
                mCheckOffAnimPartNonePic = mCheckOffAnimPartNonePic == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimPartNonePic, hashMap);
                hashMap.clear();
                break;
            case TYPE_ALL_NONE_DIALOG:
                if (mCheckOnNormalAllNoneDialog != null) {
                    needUpdate = false;
                }
                hashMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                hashMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                mCheckOnNormalAllNoneDialog = mCheckOnNormalAllNoneDialog != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllNoneDialog, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5);
                mCheckOnDisableAllNoneDialog = mCheckOnDisableAllNoneDialog != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllNoneDialog, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllNoneDialog, DRAWABLE_DISABLE_ALPHA);

                /*未选中状态只填充框线色*/
                hashMap.clear();
                hashMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor); /*框线色*/
                // Same frame-only fill for off icons as TYPE_ALL_NONE, applied to the dialog icon
                // set.
                mCheckOffNormalAllNoneDialog = mCheckOffNormalAllNoneDialog != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllNoneDialog, hashMap) : VSvgColorUtils.getVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5);
                mCheckOffDisableAllNoneDialog = mCheckOffDisableAllNoneDialog != null ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllNoneDialog, hashMap) : VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllNoneDialog, DRAWABLE_DISABLE_ALPHA);

                // Same path fills and start/end pairs as the TYPE_ALL_NONE on animation.
                mCheckOnAnimAllNoneDialog = mCheckOnAnimAllNoneDialog == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllNoneDialog, new HashMap() {{
                    put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                    put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor); /*框线色*/
                }}), new HashMap() {{
                    put(FRAME_PATH_TARGET_NAME, new Pair(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor)); /*框线动画的两端颜色*/
                    put(TICK_PATH_TARGET_NAME, new Pair(mCurrentCheckTickColor, mCurrentCheckTickColor)); /*对号动画的两端颜色*/
                }});
                // The dialog off animation also fills background and tick paths before setting its
                // background start/end pair.
                mCheckOffAnimAllNoneDialog = mCheckOffAnimAllNoneDialog == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId, R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllNoneDialog, new HashMap() {{
                    put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor); /*背景色*/
                    put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor); /*对号色*/
                }}), new HashMap() {{
                    put(BACKGROUND_PATH_TARGET_NAME, new Pair(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor)); /*背景动画的两端颜色*/
                }});
                hashMap.clear();
                break;
            default:
                // Unknown types build nothing and ask for no second pass; assembleCheckDrawable
                // also ignores them, so the installed button stays as it was.
                return false;
        }

        return needUpdate;
    }

    /**
     * Picks the system-mode button: a global-theme selector only for the dialog type under a
     * global theme, otherwise a platform checkbox resource found by name. An exception while
     * building the themed selector is logged and the resource lookup runs instead.
     */
    private Drawable getSysCheckDrawable() {
        int btnSourceIdForCheckBox;
        Drawable resultDrawable = null;
        if (mIsApplyGlobalTheme && mCurrentTypeId == TYPE_ALL_NONE_DIALOG) {  /*弹窗类型使用全局主题图标*/
            try {
                resultDrawable = createGlobalThemeDrawable();
            } catch (Exception e) {
                VLogUtils.e(TAG, "getSysCheckDrawable error = " + e.toString());
            }
        }
        if (resultDrawable == null) {
            // getIdentifier returns 0 for a missing name, so the second name is tried next and a
            // drawable is loaded only for a positive id.
            btnSourceIdForCheckBox = mContext.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
            if (btnSourceIdForCheckBox == 0) {
                btnSourceIdForCheckBox = mContext.getResources().getIdentifier("btn_check", "drawable", "vivo");
            }
            if (btnSourceIdForCheckBox > 0) {
                resultDrawable = mContext.getDrawable(btnSourceIdForCheckBox);
            }
        }
        return resultDrawable;
    }

    /**
     * Looks up four themed bitmaps, one per checked/enabled combination, scales each to 24 dp and
     * returns a selector only when all four were produced; otherwise null, which sends
     * getSysCheckDrawable to its resource fallback.
     */
    private StateListDrawable createGlobalThemeDrawable() {
        int imgOn;
        int imgOff;
        int imgOnDisabled;
        int imgOffDisabled;
        StateListDrawable stateListDrawable = null;
        // 选中可以点
        String btnOnDisplayName = "vigour_btn_check_on_normal_light";
        imgOn = VGlobalThemeUtils.getGlobalIdentifier(mContext, btnOnDisplayName, "drawable", "vivo");
        Drawable onDrawable = getGlobalThemeScaleDrawable(imgOn);
        // 非选中可以点
        String btnOffDisplayName = "vigour_btn_check_off_normal_light";
        imgOff = VGlobalThemeUtils.getGlobalIdentifier(mContext, btnOffDisplayName, "drawable", "vivo");
        Drawable offDrawable = getGlobalThemeScaleDrawable(imgOff);
        // 选中不可点
        String btnOnDisabledDisplayName = "vigour_btn_check_on_disable_light";
        imgOnDisabled = VGlobalThemeUtils.getGlobalIdentifier(mContext, btnOnDisabledDisplayName, "drawable", "vivo");
        Drawable onDisabledDrawable = getGlobalThemeScaleDrawable(imgOnDisabled);
        // 不选中不可点
        String btnOffDisabledDisplayName = "vigour_btn_check_off_disable_light";
        imgOffDisabled = VGlobalThemeUtils.getGlobalIdentifier(mContext, btnOffDisabledDisplayName, "drawable", "vivo");
        Drawable offDisabledDrawable = getGlobalThemeScaleDrawable(imgOffDisabled);
        // List order must match CreateAnimatedSelector's indices; no animations are passed, so
        // state changes switch without transition.
        if (onDrawable != null && offDrawable != null && onDisabledDrawable != null && offDisabledDrawable != null) {
            ArrayList<Drawable> statusDrawables = new ArrayList<>();
            statusDrawables.add(onDrawable);
            statusDrawables.add(offDrawable);
            statusDrawables.add(onDisabledDrawable);
            statusDrawables.add(offDisabledDrawable);
            stateListDrawable = CreateAnimatedSelector(statusDrawables, null);
        }
        return stateListDrawable;
    }

    /**
     * Scales the decoded bitmap to a square of dp2Px(24) pixels whatever its aspect ratio: with a
     * 72 px target, a 96 by 48 bitmap gets factors 0.75 and 1.5 and ends up 72 by 72.
     */
    public Drawable getGlobalThemeScaleDrawable(int drawable) {
        int size = VPixelUtils.dp2Px(24.0f);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawable);
        Matrix matrix = new Matrix();
        matrix.postScale(size * 1.0f / bitmap.getWidth(), size * 1.0f / bitmap.getHeight());
        // createBitmap applies the matrix with filtering, so the result already has the target
        // size when wrapped.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Drawable scaledDrawable = new BitmapDrawable(mContext.getResources(), scaledBitmap);
        return scaledDrawable;
    }

    /**
     * Decision order: a global theme returns true; COMPAT_LATEST always returns false;
     * COMPAT_TO_ROM11 returns true only when the current ROM version is below 13; any other compat
     * value compares the merged ROM version with 13. Example: compat unknown with merged version
     * 12.5 returns true, 13.0 returns false.
     */
    private boolean showSysCheckBoxDrawable() {
        if (mIsApplyGlobalTheme) {
            VLogUtils.d("VCheckBox", "user has set GlobalTheme flag");
            return true;
        }
        if (mCompatToRom == COMPAT_TO_ROM11 || mCompatToRom == COMPAT_LATEST) {
            if (mCompatToRom == COMPAT_LATEST) {
                VLogUtils.d("VCheckBox", "user set COMPAT_LATEST");
                return false;
            }
            if (VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                VLogUtils.d("VCheckBox", "user set COMPAT_TO_ROM11");
                return true;
            } else {
                return false;
            }
        } else if (VRomVersionUtils.getMergedRomVersion(mContext) < 13.0f) {
            VLogUtils.d("VCheckBox", "compat to mergedRom");
            return true;
        }
        return false;
    }

    /**
     * 根据type id 选择对应组合的checkbox并赋值
     */
    private void assembleCheckDrawable(int checkBoxType) {
        // If the type's group was never built, updateColor builds, fills and assembles it first,
        // so setCheckDrawable here receives a built set; a type outside the cases changes nothing.
        switch (checkBoxType) {
            case TYPE_ALL_NONE:
                if (mCheckOnNormalAllNone == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalAllNone, mCheckOffNormalAllNone, mCheckOnDisableAllNone, mCheckOffDisableAllNone, mCheckOnAnimAllNone, mCheckOffAnimAllNone);
                break;
            case TYPE_ALL_PART:
                if (mCheckOnNormalAllPart == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalAllPart, mCheckOffNormalAllPart, mCheckOnDisableAllPart, mCheckOffDisableAllPart, mCheckOnAnimAllPart, mCheckOffAnimAllPart);
                break;
            case TYPE_PART_NONE:
                if (mCheckOnNormalPartNone == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalPartNone, mCheckOffNormalPartNone, mCheckOnDisablePartNone, mCheckOffDisablePartNone, mCheckOnAnimPartNone, mCheckOffAnimPartNone);
                break;
            case TYPE_ALL_NONE_PICTURE:  /*全选无部分-图片样式*/
                if (mCheckOnNormalAllNonePic == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalAllNonePic, mCheckOffNormalAllNonePic, mCheckOnDisableAllNonePic, mCheckOffDisableAllNonePic, mCheckOnAnimAllNonePic, mCheckOffAnimAllNonePic);
                break;
            case TYPE_ALL_PART_PICTURE:/*全选部分-图片样式*/
                if (mCheckOnNormalAllPartPic == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalAllPartPic, mCheckOffNormalAllPartPic, mCheckOnDisableAllPartPic, mCheckOffDisableAllPartPic, mCheckOnAnimAllPartPic, mCheckOffAnimAllPartPic);
                break;
            case TYPE_PART_NONE_PICTURE:
                if (mCheckOnNormalPartNonePic == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalPartNonePic, mCheckOffNormalPartNonePic, mCheckOnDisablePartNonePic, mCheckOffDisablePartNonePic, mCheckOnAnimPartNonePic, mCheckOffAnimPartNonePic);
                break;
            case TYPE_ALL_NONE_DIALOG:
                if (mCheckOnNormalAllNoneDialog == null) {
                    updateColor();
                }
                setCheckDrawable(mCheckOnNormalAllNoneDialog, mCheckOffNormalAllNoneDialog, mCheckOnDisableAllNoneDialog, mCheckOffDisableAllNoneDialog, mCheckOnAnimAllNoneDialog, mCheckOffAnimAllNoneDialog);
                break;
        }
    }

    /**
     * 根据状态赋值color to drawable
     */
    @SuppressLint("RestrictedApi")
    private void setCheckDrawable(Drawable checkOnNormal, Drawable checkOffNormal, Drawable checkOnDisable, Drawable checkOffDisable, Drawable checkOnAnim, Drawable checkOffAnim) {
        // Animations are attached only when both exist, and a selector is built only when all four
        // static drawables exist; otherwise nothing is installed and mCurrentDrawable keeps its
        // old value.
        ArrayList<Drawable> stateDrawables = new ArrayList<>();
        ArrayList<Drawable> animatedDrawables = new ArrayList<>();
        AnimatedStateListDrawable animatedStateListDrawable = null;
        if (checkOffAnim != null && checkOnAnim != null) {
            // Off first, on second: CreateAnimatedSelector plays entry 0 when unchecking and entry
            // 1 when checking.
            animatedDrawables.add(checkOffAnim);
            animatedDrawables.add(checkOnAnim);
        }
        if (checkOnNormal != null && checkOffNormal != null && checkOnDisable != null && checkOffDisable != null) {
            stateDrawables.add(checkOnNormal);
            stateDrawables.add(checkOffNormal);
            stateDrawables.add(checkOnDisable);
            stateDrawables.add(checkOffDisable);
            animatedStateListDrawable = animatedDrawables.isEmpty() ? CreateAnimatedSelector(stateDrawables, null) : CreateAnimatedSelector(stateDrawables, animatedDrawables);
        }

        if (animatedStateListDrawable != null) {
            super.setButtonDrawable(animatedStateListDrawable); /*设置按钮图标*/
            // Tint is cleared so the pre-colored icons show their own colors.
            super.setButtonTintList(null); /*清除着色*/
            // The background is cleared unless setVBackgroundDrawable marked it custom.
            if (!mHasCustomBackground) {
                super.setBackground(null); /*清除背景*/
            }
            mCurrentDrawable = animatedStateListDrawable;
        }

        stateDrawables.clear();
        animatedDrawables.clear();
    }

    /**
     * Does nothing in system mode. A fresh build reported by the first call triggers a second
     * call, so new icons get the current colors before the selector is rebuilt and installed;
     * every callback at the end of the class reaches the icons through here.
     */
    private void updateColor() {
        if (mShowSysCheckBox) {
            return;
        }
        boolean needUpdate = initOrFillCheckBoxDrawable();
        if (needUpdate) {
            initOrFillCheckBoxDrawable();
        }
        assembleCheckDrawable(mCurrentTypeId);
    }

    @SuppressLint("RestrictedApi")
    @Deprecated
    public void changeCheckBoxColor(Context context, int defStyleRes, int colorType) {
        /* 此接口已废弃 */
        if (mShowSysCheckBox) {
            return;
        }
        // Colors come only from the given style resource; each attribute present overwrites the
        // default layer, and the current colors change only when a callback copies the defaults.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, defStyleRes);
        /*样式中有背景色则覆盖默认背景色*/
        if (a.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
            mDefaultCheckBackgroundColor = a.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, mDefaultCheckBackgroundColor);
        }

        /*样式中有框线色则覆盖默认框线色*/
        if (a.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
            mDefaultCheckFrameColor = a.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, mDefaultCheckFrameColor);
        }

        /*样式中有对号色则覆盖默认对号色*/
        if (a.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
            mDefaultCheckTickColor = a.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, mDefaultCheckTickColor);
        }

        a.recycle();
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * Change the type of the checkbox
     *
     * @param typeId check button type
     */
    public void changeCheckBoxType(int typeId) {
        // The same type is a no-op; otherwise the new group is built if needed and installed. In
        // system mode the type is stored but updateColor returns early and getCurrentTypeId keeps
        // reporting TYPE_UNKNOWN; an unknown id leaves the current button in place.
        if (mCurrentTypeId == typeId) {
            return;
        }
        mCurrentTypeId = typeId;
        updateColor();
    }

    /**
     * 无障碍开关，true时禁用无障碍
     *
     * @param isDisable true时禁用无障碍
     */
    public void disableAccessibilityNodeInfo(boolean isDisable) {
        // Takes effect the next time accessibility node info is built; base CheckBox info is still
        // filled in.
        mDisableAccessibility = isDisable;
    }

    public int getCurrentTypeId() {
        if (mShowSysCheckBox) {
            return TYPE_UNKNOWN;
        }
        return mCurrentTypeId;
    }

    /**
     * Side effect: in custom mode the argument becomes the follow-system-color flag and colors are
     * requested again before the drawable is returned; in system mode the result may be null.
     */
    public Drawable getDrawable(boolean enabled) {
        if (!mShowSysCheckBox) {
            setFollowSystemColor(enabled);
        }
        return mCurrentDrawable;
    }

    public boolean isShowSysCheckBox() {
        return mShowSysCheckBox;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // With a label the base CheckBox lays out and draws everything; the manual placement below
        // runs only for an empty label.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable != null) {
            // Only vertical gravity sets the top: with height 48 and a 24 px drawable, top is 0 by
            // default, 12 for CENTER_VERTICAL and 24 for BOTTOM.
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = buttonDrawable.getIntrinsicHeight();
            final int drawableWidth = buttonDrawable.getIntrinsicWidth();

            int left = 0;
            int right;

            int top;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - drawableHeight) / 2;
                    break;
                default:
                    top = 0;
                    break;
            }
            int bottom = top + drawableHeight;

            // Exact equality, so only Gravity.CENTER centers horizontally; the label is empty on
            // this path, so measureText adds 0: width 100 and a 24 px drawable give left 38, right
            // 62.
            if (getGravity() == Gravity.CENTER) {
                left = (int) (getWidth() - buttonDrawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
                right = left + buttonDrawable.getIntrinsicWidth();
            } else {
                // Otherwise the icon sits at the start edge: LTR spans 0 to 24, RTL with width 100
                // spans 76 to 100.
                int g = getLayoutDirection();
                if (g == View.LAYOUT_DIRECTION_RTL) {
                    left = getWidth() - drawableWidth;
                }
                right = g == View.LAYOUT_DIRECTION_RTL ? getWidth() : drawableWidth;
            }

            buttonDrawable.setBounds(left, top, right, bottom);

            final Drawable background = getBackground();
            if (background != null) {
                // The background is given the same rectangle as the button.
                background.setBounds(left, top, right, bottom);
            }

            // super.onDraw is skipped here, so only the button drawable is drawn.
            buttonDrawable.draw(canvas);
        }

    }

    /**
     * Adds a localized selected or unselected state description on API 30 and above, where
     * setStateDescription exists, and relabels the action with what activating would do, so a
     * checked box gets the unselect text. Both are skipped when disableAccessibilityNodeInfo(true)
     * was called, and the action is relabeled only for enabled nodes.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (!mDisableAccessibility) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                info.setStateDescription(info.isChecked() ? VResUtils.getString(mContext, R.string.torviria_selection_select_state) : VResUtils.getString(mContext, R.string.torviria_selection_unselect_state));
            }
            if (info.isEnabled()) {
                ViewCompat.replaceAccessibilityAction(VCheckBox.this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.i, info.isChecked() ? VResUtils.getString(mContext, R.string.torviria_selection_unselect_action) : VResUtils.getString(mContext, R.string.torviria_selection_select_action), null);
            }
        }
    }


    @Deprecated
    public void showDrawableSize() {
    }

    /**
     * On becoming visible in custom mode, re-runs the system-color request with follow forced to
     * true, unless following is off or a custom button drawable was flagged.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        /*可见时刷新一下颜色*/
        if (!mShowSysCheckBox && visibility == View.VISIBLE) {
            if (mFollowSystemColor && !mHasCustomBtnDrawable) {
                VThemeIconUtils.setSystemColorOS4(mContext, true, this);
            }
        }
    }

    // 控制动态换肤改变颜色接口

    /**
     * checkbox恢复默认颜色
     *
     * @param context              context
     * @param resetCheckBackground 为 true 时背景色恢复默认值, 下同.
     * @param resetCheckFrame      为 true 时框线色恢复默认值.
     * @param resetCheckTick       为 true 时对号色恢复默认值.
     * @param resetText            为 true 时文字色恢复默认值.
     */
    public void resetDefaultColor(Context context, boolean resetCheckBackground, boolean resetCheckFrame, boolean resetCheckTick, boolean resetText) {
        // Each selected part reloads from its remembered resource id, or else from the theme key
        // with the library default; only the default layer changes. In system mode the color
        // fields still change, but updateColor draws nothing.
        if (resetCheckBackground) {
            if (mDefaultCheckBackgroundColorResId != 0) {
                mDefaultCheckBackgroundColor = VResUtils.getColor(context, mDefaultCheckBackgroundColorResId);
            } else {
                mDefaultCheckBackgroundColor = VThemeIconUtils.getThemeColor(context, VCheckBox.TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            }
        }
        if (resetCheckFrame) {
            if (mDefaultCheckFrameColorResId != 0) {
                mDefaultCheckFrameColor = VResUtils.getColor(context, mDefaultCheckFrameColorResId);
            } else {
                mDefaultCheckFrameColor = VThemeIconUtils.getThemeColor(context, VCheckBox.TORVIRIA_CHECKBOX_FRAME_COLOR, VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5));
            }
        }
        if (resetCheckTick) {
            if (mDefaultCheckTickColorResId != 0) {
                mDefaultCheckTickColor = VResUtils.getColor(context, mDefaultCheckTickColorResId);
            } else {
                mDefaultCheckTickColor = VThemeIconUtils.getThemeColor(context, VCheckBox.TORVIRIA_CHECKBOX_TICK_COLOR, VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5));
            }
        }
        // The text color is reset from the given context immediately, independent of the checkbox
        // mode.
        if (resetText) {
            this.setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));  /*文字色值*/
        }
        // The request uses the constructor context, not the context argument.
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 设置checkbox背景色、框线色
     */
    public void setCheckBackgroundAndFrameColor(int checkBackgroundColor, int checkFrameColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // Only the default layer changes; the icons follow once a callback copies defaults into
        // current colors: setViewDefaultColor copies all three, setSystemColorRom13AndLess copies
        // only the frame, and the Rom14 callbacks copy none.
        mDefaultCheckBackgroundColor = checkBackgroundColor;
        mDefaultCheckFrameColor = checkFrameColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 设置checkbox背景色、勾选框对号色
     */
    public void setCheckBackgroundAndTickColor(int checkBackgroundColor, int checkTickColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // The background default reaches the icons only through setViewDefaultColor; the tick
        // default is also compared in the Rom13 and Rom14 callbacks to decide whether to refresh.
        mDefaultCheckBackgroundColor = checkBackgroundColor;
        mDefaultCheckTickColor = checkTickColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 设置checkbox背景色
     */
    public void setCheckBackgroundColor(int checkBackgroundColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // The new background shows only after setViewDefaultColor, since the system-color
        // callbacks take the background from the system palette.
        mDefaultCheckBackgroundColor = checkBackgroundColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 设置checkbox背景色、框线色、勾选框对号色
     */
    public void setCheckBackgroundFrameTickColor(int checkBackgroundColor, int checkFrameColor, int checkTickColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // All three defaults reach the icons together when setViewDefaultColor runs.
        mDefaultCheckBackgroundColor = checkBackgroundColor;
        mDefaultCheckFrameColor = checkFrameColor;
        mDefaultCheckTickColor = checkTickColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 设置checkbox框线色
     */
    public void setCheckFrameColor(int checkFrameColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // The frame default shows through setViewDefaultColor or setSystemColorRom13AndLess.
        mDefaultCheckFrameColor = checkFrameColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 设置checkbox勾选框对号色
     */
    public void setCheckTickColor(int checkTickColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // The tick default is drawn only after setViewDefaultColor; the other callbacks only
        // compare against it.
        mDefaultCheckTickColor = checkTickColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    /**
     * 刷新当前 checkbox 是否开启颜色跟随
     */
    public void setFollowSystemColor(boolean isFollowColor) {
        if (mShowSysCheckBox) {
            return;
        }
        // Stored before the request so setSystemColorOS4 receives the new flag; in system mode
        // neither happens.
        mFollowSystemColor = isFollowColor;
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Any non-null background counts as custom, so setCheckDrawable stops clearing it; passing
        // null lets the next refresh clear the background again.
        mHasCustomBackground = background != null;
    }

    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        // Non-null counts as custom, which stops the refresh in onVisibilityChanged; a later
        // updateColor still installs the selector over it.
        mHasCustomBtnDrawable = drawable != null;
    }

    /**
     * 设置背景并指定是否视为自定义背景
     */
    public void setVBackgroundDrawable(Drawable background, boolean hasCustomBackground) {
        // The flag is set independently of the drawable, so a caller can set a background that the
        // next refresh may still clear.
        super.setBackgroundDrawable(background);
        mHasCustomBackground = hasCustomBackground;
    }

    public void setVButtonDrawable(Drawable drawable, boolean hasCustomBtnDrawable) {
        // The flag is set independently of the drawable, controlling only the onVisibilityChanged
        // refresh.
        super.setButtonDrawable(drawable);
        mHasCustomBtnDrawable = hasCustomBtnDrawable;
    }

    @Override
    public void setSystemColorRom13AndLess(float finalV) {
        // Background comes from the system primary color, frame from the default layer and tick
        // from the library resource.
        int checkBackground = VThemeIconUtils.getSystemPrimaryColor();
        int checkTick = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        mCurrentCheckTickColor = checkTick;
        // The tick is stored before this check; the refresh also runs whenever the resource tick
        // differs from the default tick, even if background and frame already match.
        if (mCurrentCheckBackgroundColor != checkBackground || mCurrentCheckFrameColor != mDefaultCheckFrameColor || checkTick != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = checkBackground;
            mCurrentCheckFrameColor = mDefaultCheckFrameColor;

            /*刷新*/
            updateColor();
        }
    }

    /**
     * 通过暗黑系统色设置颜色
     *
     * @param color 系统色数组
     */
    @Override
    public void setSystemColorNightModeRom14(int[] color) {
        // Entries 1 and 7 supply background and frame, so the array needs at least 8 entries.
        int backgroundColor = color[1];
        int frameColor = color[7];

        // The night tick resource is used when isBlackSystemColor reports true for this palette.
        int tickColor = VResUtils.getColor(mContext, VThemeIconUtils.isBlackSystemColor(color) ? R.color.torviria_selection_checkbox_tick_color_night_rom14_0 : R.color.torviria_selection_checkbox_tick_color_rom13_5);
        mCurrentCheckTickColor = tickColor;
        // Same refresh rule as setSystemColorRom13AndLess, with the tick compared against the
        // default tick.
        if (mCurrentCheckBackgroundColor != backgroundColor || mCurrentCheckFrameColor != frameColor || tickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = backgroundColor;
            mCurrentCheckFrameColor = frameColor;
            /*刷新*/
            updateColor();
        }
    }

    /**
     * 通过白天系统色设置颜色
     *
     * @param color 系统色数组
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] color) {
        // Entries 2 and 11 supply background and frame, so the array needs at least 12 entries;
        // the tick is always the day resource.
        int backgroundColor = color[2];
        int frameColor = color[11];
        int tickColor = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        mCurrentCheckTickColor = tickColor;
        if (mCurrentCheckBackgroundColor != backgroundColor || mCurrentCheckFrameColor != frameColor || tickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = backgroundColor;
            mCurrentCheckFrameColor = frameColor;
            /*刷新*/
            updateColor();
        }
    }

    /**
     * 设置View 默认颜色
     */
    @Override
    public void setViewDefaultColor() {
        // Copies all three defaults into the current layer and refreshes only when at least one
        // differs, so repeated calls do not rebuild the selector.
        if (mCurrentCheckBackgroundColor != mDefaultCheckBackgroundColor || mCurrentCheckFrameColor != mDefaultCheckFrameColor || mCurrentCheckTickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = mDefaultCheckBackgroundColor;
            mCurrentCheckFrameColor = mDefaultCheckFrameColor;
            mCurrentCheckTickColor = mDefaultCheckTickColor;
            /*刷新*/
            updateColor();
        }
    }
}
