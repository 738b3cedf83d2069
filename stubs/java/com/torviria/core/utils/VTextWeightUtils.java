/*
 * Stand-in for the maker's widget-library font-weight helper: a weight of 60 and above is set
 * as bold type, below as normal type (the platform fonts have no finer weights here).
 */
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class VTextWeightUtils {
    public static Typeface getHanYiTypeface(int weight) {
        return Typeface.create(Typeface.DEFAULT, weight >= 60 ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static void setTextWeightCustom(TextView view, int weight) {
        if (view != null) {
            view.setTypeface(getHanYiTypeface(weight));
        }
    }

    public static void setTextWeight55(TextView view) { setTextWeightCustom(view, 55); }
    public static void setTextWeight60(TextView view) { setTextWeightCustom(view, 60); }
    public static void setTextWeight65(TextView view) { setTextWeightCustom(view, 65); }
    public static void setTextWeight70(TextView view) { setTextWeightCustom(view, 70); }
    public static void setTextWeight75(TextView view) { setTextWeightCustom(view, 75); }
}
