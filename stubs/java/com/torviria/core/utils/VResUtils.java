/*
 * Stand-in for the maker's widget-library resource helper.
 */
package com.torviria.core.utils;

import android.content.Context;

public class VResUtils {
    public static int getIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public static boolean isAvailableResId(int id) {
        return id != 0 && id != -1;
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    public static int setAlphaComponent(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
