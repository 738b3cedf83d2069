/*
 * Stand-in for the maker's widget-library resource helper.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.content.res.Resources;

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

    /** The entry name of a view's id ("title" for R.id.title), or its number when it has none. */
    public static String getIdResNameByValue(View view) {
        if (view == null) {
            return "null";
        }
        int id = view.getId();
        try {
            return id == View.NO_ID ? "no_id" : view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(id);
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getResources().getColorStateList(id, context.getTheme());
    }
}
