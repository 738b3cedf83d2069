/*
 * Stand-in for the maker's widget-library view helper.
 */
package com.torviria.core.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class VViewUtils {
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
