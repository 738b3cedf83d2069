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
}
