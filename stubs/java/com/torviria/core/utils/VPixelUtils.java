/*
 * Stand-in for the maker's widget-library pixel helper: dp to px with the system display density.
 */
package com.torviria.core.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class VPixelUtils {
    public static int dp2Px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
