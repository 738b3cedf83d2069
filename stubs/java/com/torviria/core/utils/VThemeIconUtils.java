/*
 * Stand-in for the maker's widget-library theme helper. Without the maker's theme service there
 * is no system colour or fillet: the main colour is the theme's colorAccent, the fillet level 0.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;

public class VThemeIconUtils {
    public static boolean themeMainColorSet = false;

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean getFollowSystemColor() { return false; }

    public static boolean getFollowSystemFillet() { return false; }

    public static boolean isSystemColorModeEnable() { return false; }

    public static int getSystemFilletLevel() { return 0; }

    public static int getSystemFillet() { return 0; }

    public static int getThemeMainColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = a.getColor(0, 0xFF456FFF);
        a.recycle();
        return color;
    }

    /** Receives the system palette on ROM 14 or later, the fillet radius before it, or the view's own colour. */
    public interface ISystemColorRom14 {
        void setSystemColorByDayModeRom14(int[] systemColors);

        void setSystemColorNightModeRom14(int[] systemColorsNight);

        void setSystemColorRom13AndLess(float radius);

        void setViewDefaultColor();
    }

    /** There is no system palette here (isSystemColorModeEnable is false), so the view keeps its default colour. */
    public static void setSystemColorOS4(Context context, boolean followSystemColor, ISystemColorRom14 listener) {
        if (listener != null) {
            listener.setViewDefaultColor();
        }
    }

    /** The system colour mode: 0, as there is no system palette here. */
    public static int getSystemColorMode() { return 0; }

    /** The system primary colour, -1 when there is none (always here). */
    public static int getSystemPrimaryColor() { return -1; }

    /** The colour the app set for key in its theme colour list; it sets none, so the default. */
    public static int getThemeColor(Context context, String key, int defaultColor) {
        return defaultColor;
    }
}
