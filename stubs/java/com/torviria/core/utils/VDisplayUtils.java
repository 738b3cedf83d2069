/*
 * Stand-in for the maker's widget-library display helper: layout direction of the default locale.
 */
package com.torviria.core.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class VDisplayUtils {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
