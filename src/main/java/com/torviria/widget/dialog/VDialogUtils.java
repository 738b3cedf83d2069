/*
 * Static helpers for the dialog widgets. They pick a corner radius from the system fillet settings
 * and the ROM version. They hold process-wide dialog flags (night mode, selection type,
 * force-dark) that setters write and getters read back. They probe window state through Settings,
 * DisplayManager and AccessibilityManager, scan a view tree for text editors, and toggle edge and
 * spring effects by reflection. All state sits in static fields shared by every caller in the
 * process, the global-theme and model checks compute once and then cache, and the probes swallow
 * exceptions and fall back to a fixed default.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSystemPropertiesUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Field;

public class VDialogUtils {

    /**
     * Only stored and read back by setAutoUpdateNightMode and isAutoUpdateNightMode; nothing else
     * in this class acts on it.
     */
    private static boolean autoUpdateNightMode;
    /**
     * Stays -1 until setDialogNightMode runs; the javadoc points callers at the UiModeManager
     * night-mode constants as the values to pass.
     */
    private static int sNightMode = -1;
    /**
     * Stays -1 until setSelectionType stores a value.
     */
    private static int sSelectionType = -1;

    /**
     * Holds the first lookup's answer; isApplyGlobalThemeInit keeps VGlobalThemeUtils from being
     * queried again.
     */
    private static boolean isApplyGlobalTheme;
    private static boolean isApplyGlobalThemeInit;
    /**
     * isModelInit becomes true only after a property read succeeds, so a read that throws is
     * retried on the next call.
     */
    private static boolean isModelInit;
    private static boolean isSpecialModel;
    // 是否允许黑色背景强制变黑(重设)
    private static boolean isForceDarkAllowed = true;
    /**
     * Set on the first setForceDarkAllowed call and never cleared, so callers can tell the default
     * true from an explicit true.
     */
    private static boolean isForceDarkAllowedSet;

    /**
     * OS4以上版本，画板圆角
     */
    private static int getCornerRadiusOS4(Context context, int level, int selectGearZise) {
        // Level 2 dimension is the fallback for any level outside 0..3.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        switch (level) {
            case 0:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_1_rom14_0);
                break;
            case 3:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_4_rom14_0);
                // Levels above selectGearZise step down one at a time. For example, level 3 with
                // selectGearZise 1 recurses to 2, then to 1, where 1 > 1 fails and the level 2
                // dimension is returned, so the level is capped at selectGearZise.
                if (level > selectGearZise) {
                    radius = getCornerRadiusOS4(context, level - 1, selectGearZise);
                }
                break;
            case 2:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_3_rom14_0);
                if (level > selectGearZise) {
                    radius = getCornerRadiusOS4(context, level - 1, selectGearZise);
                }
                break;
            case 1:
                radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                if (level > selectGearZise) {
                    radius = getCornerRadiusOS4(context, level - 1, selectGearZise);
                }
                break;
        }
        return radius;
    }

    /**
     * 对话框背景圆角
     */
    public static int getDialogCornerRadius(Context context, int selectGearZise) {
        int defaultRadius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
        int radius = defaultRadius;
        // With system fillet following off, every ROM version gets the rom13_5 default.
        boolean isFollowVivoFillet = VThemeIconUtils.getFollowSystemFillet();
        if (isFollowVivoFillet) {
            if (VRomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
                int level = VThemeIconUtils.getSystemFilletLevel();
                // A level of -1 skips the mapping and uses the level 2 dimension directly.
                if (level != -1) {
                    radius = getCornerRadiusOS4(context, level, selectGearZise);
                } else {
                    radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                }
            } else if (VRomVersionUtils.getMergedRomVersion(context) >= 13.0f) {
                // A non-zero level on 13.x yields the same rom13_5 dimension as the default; only
                // level 0 takes the raw system fillet value.
                if (VThemeIconUtils.getSystemFilletLevel() != 0) {
                    radius = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
                } else {
                    int cornerRadius = VThemeIconUtils.getSystemFillet();
                    radius = cornerRadius != -1 ? cornerRadius : defaultRadius;// 低容错机制：固定值兜底
                }
            }
        }
        return radius;
    }

    /**
     *@description: 对话框夜间模式
     * @see android.app.UiModeManager#isNightModeActive()
     * @see android.app.UiModeManager#MODE_NIGHT_AUTO
     * @see android.app.UiModeManager#MODE_NIGHT_YES
     * @see android.app.UiModeManager#MODE_NIGHT_NO
     */
    public static int getDialogNightMode() {
        return sNightMode;
    }

    /**
     *@description: 是否跟随（轻量化）全局主题
     */
    public static boolean isApplyGlobalTheme(Context context) {
        // Whichever context reaches here first decides the cached answer; contexts passed to later
        // calls are ignored.
        if (!isApplyGlobalThemeInit) {
            isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
            isApplyGlobalThemeInit = true;
        }
        return isApplyGlobalTheme;
    }

    /**
     *@description: 是否设置过强制变黑的开关
     */
    public static boolean isForceDarkAllowedSet() {
        return isForceDarkAllowedSet;
    }

    /**
     *@description: 是否自动更新夜间模式
     */
    public static boolean isAutoUpdateNightMode() {
        return autoUpdateNightMode;
    }

    /**
     *@description:是否处于分屏模式
     */
    public static int getDockSide(Context context) {
        int width = -1;
        try {
            // Yields -1 both when the setting is absent and when the read throws.
            width = Settings.Global.getInt(context.getContentResolver(), "multiwindow_dock_side", -1);
        } catch (Exception e) {
        }
        return width;
    }

    /**
     *@description:是否处于自由窗模式
     */
    public static boolean isInFreeFormMode(Context context) {
        boolean ret = false;
        try {
            // True only when the stored value is exactly 1; an absent setting reads as 0.
            ret = Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0) == 1;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     *@description: 是否开启了强制深色模式
     */
    public static boolean getForceDarkAllowed() {
        return isForceDarkAllowed;
    }
    /**
     * @description: 获取窗口覆盖的选择类型标记
     */
    public static int getSelectionType() {
        return sSelectionType;
    }
    /*
     *@description: 是否有输入框存在
     */
    public static boolean hasInputView(View view) {
        // Null children and null roots both count as no editor, so recursion can pass any child
        // straight in.
        if (view == null) {
            return false;
        }
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Children are walked from last to first, depth first, and the first editor found
            // anywhere ends the whole search with true.
            for (int i = viewGroup.getChildCount(); i > 0; i--) {
                if (hasInputView(viewGroup.getChildAt(i - 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *@description: 是否处于翻盖外屏
     */
    public static boolean isFlipOutsideScreen(Context context) {
        boolean isFlipExternalDisplay = false;
        // Below API 30 the check is skipped and the answer is always false.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                boolean isFlip = VDeviceUtils.isFlip();
                if (isFlip) {
                    // Only the first display returned is inspected; an empty array throws and the
                    // catch leaves the result false.
                    int id = displayManager.getDisplays(null)[0].getDisplayId();
                    isFlipExternalDisplay = id == 1;
                }
            } catch (Exception e) {
            }
        }
        return isFlipExternalDisplay;
    }

    /**
     *@description: 是否在折叠屏的第二屏
     */
    public static boolean isFoldSecondaryScreen(Context context) {
        boolean isSecondary; //是否在副屏
        try {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
            // Hidden framework fields are read by reflection; a missing field, an access failure
            // or an absent DisplayInfo class all end in the catch and return false.
            Field myDisplayInfoField = display.getClass().getDeclaredField("mDisplayInfo");
            myDisplayInfoField.setAccessible(true);
            Object myDisplayInfo = myDisplayInfoField.get(display);
            Class displayInfoClass = Class.forName("android.view.DisplayInfo");
            Field uniqueIdField = displayInfoClass.getDeclaredField("uniqueId");
            uniqueIdField.setAccessible(true);
            String uniqueId = (String) uniqueIdField.get(myDisplayInfo);
            isSecondary = "local:secondary".equals(uniqueId);
        } catch (Exception e) {
            return false;
        }
        //isSecondary  true表示是第一屏,false表示第二屏
        boolean isSecondScreen = !isSecondary;
        return isSecondScreen;
    }

    /**
     *@description: 是否处于系统级别无障碍模式
     */
    public static boolean isTalkBackOpen(Context context) {
        AccessibilityManager accessibilityManager =
            (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // All three must hold: a manager exists, accessibility is enabled, and touch exploration
        // is on.
        if (accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager
            .isTouchExplorationEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *@description: 设置自动更新夜间模式
     */
    public static void setAutoUpdateNightMode(boolean autoUpdateNightMode) {
        VDialogUtils.autoUpdateNightMode = autoUpdateNightMode;
    }

    /**
     *@description: 设置对话框夜间模式（重要）
     * @see android.app.UiModeManager#isNightModeActive()
     * @see android.app.UiModeManager#MODE_NIGHT_AUTO
     * @see android.app.UiModeManager#MODE_NIGHT_YES
     * @see android.app.UiModeManager#MODE_NIGHT_NO
     */
    public static void setDialogNightMode(int nightMode) {
        VDialogUtils.sNightMode = nightMode;
    }
    /**
     *@description: 设置不允许强制变黑的开关
     */
    public static void setForceDarkAllowed(boolean isForceDarkAllowed) {
        // The flag is marked before the value is stored, and both are plain static writes.
        isForceDarkAllowedSet = true;
        VDialogUtils.isForceDarkAllowed = isForceDarkAllowed;
    }
    /**
     *@description: 设置边缘效果
     */
    public static void setViewEdgeEffect(View view, boolean isShow) {
        try {
            // getMethod finds public methods, inherited ones included, on the runtime class; a
            // view without a matching setEdgeEffect(boolean) only logs at debug level and is left
            // unchanged.
            java.lang.reflect.Method method = view.getClass().getMethod("setEdgeEffect", boolean.class);
            method.invoke(view, isShow);
        } catch (Exception e) {
            VLogUtils.d("VDialogUtils reflect error: " + e.getMessage());
        }
    }

    /**
     *@description: 设置越界效果
     */
    public static void setViewSpringEffect(View view, boolean isShow) {
        try {
            // Same reflective pattern as setViewEdgeEffect, here for setSpringEffect(boolean).
            java.lang.reflect.Method method = view.getClass().getMethod("setSpringEffect", boolean.class);
            method.invoke(view, isShow);
        } catch (Exception e) {
            VLogUtils.d("VDialogUtils reflect error: " + e.getMessage());
        }
    }

    /**
     *@description: 设置窗口覆盖的选择类型标记
     */
    public static void setSelectionType(int type) {
        VDialogUtils.sSelectionType = type;
    }

    /**
     *@description: 特殊机型判断
     */
    public static boolean isSpecialModel() {
        if (isModelInit) {
            return isSpecialModel;
        }
        try {
            // Only the text before the first underscore is checked, and the model counts as
            // special when that segment contains the literal.
            String versionNumber = VSystemPropertiesUtils.get("ro.vivo.product.version", "").split("_")[0];
            boolean special = versionNumber.contains("2236");
            isSpecialModel = special;
            isModelInit = true;
            return special;
        } catch (Exception ignored) {
            return false;
        }
    }
}
