/*
 * Resolves resource ids and colours from a fixed system package and decides whether the app takes
 * part in the global theme. getGlobalIdentifier looks names up through Resources.getIdentifier and
 * caches positive results in a static map. Its overloads return a caller-supplied id or colour
 * when adaptation is off or the lookup finds nothing. isAdaptedGlobalTheme reads a manifest
 * meta-data flag once, unless setAdaptedGlobalTheme has already fixed the answer.
 * isApplyGlobalTheme also requires the system theme_style setting to equal whole.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;

public class VGlobalThemeUtils {
    private static final String TAG = "VGlobalThemeUtils";
    /**
     * Cache of resolved ids, keyed by name, type and package joined together. Only ids above 0 are
     * stored, so a failed lookup is tried again on each call.
     */
    private final static HashMap<String, Integer> vivoIdMaps = new HashMap<>();

    public static final String THEME_STYLE_WHOLE = "whole";
    public static final String THEME_STYLE = "theme_style";

    public static final String GLOBAL_THEME_SECONDARY_1 = "text_menu_color";
    public static final String GLOBAL_THEME_PRIMARY_3 = "vigour_tmbtoast_bground_color_light";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_2 = "vigour_fast_scroll_thumb_light";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_3 = "vigour_alert_dialog_btn_del";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_4 = "vigour_tmbsel_text_color_dark";
    public static final String GLOBAL_THEME_SECONDARY_5 = "vigour_title_horizontal_line_color_light";
    public static final String GLOBAL_THEME_SECONDARY_6 = "vigour_tmbsel_text_color_light";
    public static final String GLOBAL_THEME_SECONDARY_7 = "vigour_searchview_search_line";

    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_8 = "vigour_divider_horizontal_light";
    public static final String GLOBAL_THEME_SECONDARY_9 = "vivo_window_statusbar_bg_color";

    public static int getGlobalIdentifier(Context context, String name, String defType, String defPackage) {
        //失败为0，和资源id 一样
        int result = 0;
        // 0 matches the not-found value of getIdentifier, so callers test results with > 0.
        if (null == context || TextUtils.isEmpty(name)) {
            return result;
        }

        StringBuilder keySb = new StringBuilder(name);
        keySb.append(defType);
        keySb.append(defPackage);
        if (vivoIdMaps.containsKey(keySb.toString())) {
            result = vivoIdMaps.get(keySb.toString());
        } else {
            result = context.getResources().getIdentifier(name, defType, defPackage);
            if (result > 0) {
                vivoIdMaps.put(keySb.toString(), result);
            }
        }
        keySb.setLength(0);
        return result;
    }

    public static int getGlobalIdentifier(Context context, int iden, boolean adaptedGlobalTheme, String name, String defType, String defPackage) {
        // With adaptation off, the fallback id is returned without any lookup; otherwise only a
        // positive result replaces it.
        if (adaptedGlobalTheme) {
            int identifier = getGlobalIdentifier(context, name, defType, defPackage);
            if (identifier > 0) {
                iden = identifier;
            }
        }
        return iden;
    }

    public static int getGlobalIdentifier(Context context, int iden, boolean adaptedGlobalTheme, String name) {
        if (adaptedGlobalTheme) {
            int identifier = getGlobalIdentifier(context, name, "color", "vivo");
            if (identifier > 0) {
                iden = identifier;
            }
        }
        return iden;
    }

    public static int getGlobalIdentifierColorValue(Context context, int defaultColor, boolean adaptedGlobalTheme, String name, float alpha) {
        if (!adaptedGlobalTheme) {
            return defaultColor;
        }
        int identifier = getGlobalIdentifier(context, name, "color", "vivo");
        if (identifier > 0) {
            // Alpha is a fraction from 0 to 1 rounded to 0..255: 0.5 gives (int)(127.5 + 0.5) =
            // 128, and 1.0 gives 255.
            return VResUtils.setAlphaComponent(VResUtils.getColor(context,identifier),(int) (alpha * 255 + 0.5));
        }
        return defaultColor;
    }


    /**
     * Cached answer and a flag for whether it has been decided. Once isGlobalThemeInit is true,
     * the manifest is not read again.
     */
    private static boolean isAdaptedGlobalTheme = false;
    private static boolean isGlobalThemeInit = false;

    public static boolean isAdaptedGlobalTheme(Context context) {
        if (isGlobalThemeInit) {
            return isAdaptedGlobalTheme;
        }
        // Marked before the read, so a failed read is not retried and the answer stays false.
        isGlobalThemeInit = true;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // A non-Boolean meta-data value throws ClassCastException, which is caught below.
                // Only a true value changes the result.
                Boolean aBoolean = (Boolean) metaData.get("torviria.version.globaltheme");
                if (aBoolean != null && aBoolean) {
                    isAdaptedGlobalTheme = aBoolean;
                }
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "isAdaptedGlobalTheme error = ", e);
        }
        VLogUtils.i("init isAdaptedGlobalTheme : " + isAdaptedGlobalTheme);
        return isAdaptedGlobalTheme;
    }

    /**
     * 是否已适配且当前应用了整体主题
     *
     * @param context
     * @return
     */
    public static boolean isApplyGlobalTheme(Context context) {
        if (!isAdaptedGlobalTheme(context)) {
            return false;
        }

        // Read from system settings on every call and not cached, so a change to theme_style is
        // seen on the next call.
        String str = Settings.System.getString(context.getContentResolver(), THEME_STYLE);
        if (THEME_STYLE_WHOLE.equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 设置是否适配中国松鼠
     * @param adaptedGlobalTheme
     */
    public static void setAdaptedGlobalTheme(boolean adaptedGlobalTheme) {
        // Marks the answer as decided. Any later isAdaptedGlobalTheme returns this value without
        // reading the manifest, even if the manifest was already read.
        isAdaptedGlobalTheme = adaptedGlobalTheme;
        isGlobalThemeInit = true;
    }

}
