/*
 * Reads display metrics and configuration from the given context's resources. Nothing is cached,
 * so each call reflects the current size, density and orientation.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts the training screen lays itself out by.
 */
public class DisplayUtils {

    /**
     * True when the user chose a display size larger than the device's default density.
     */
    public static boolean isBigDensity(Context context) {
        // Equal density counts as not big; only a strictly larger densityDpi returns true.
        return context.getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    public static int getScreenWidth(Context context) {
        // This is in physical pixels for the current orientation, not in dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Tablets: the smallest width is 600 dp or more.
     */
    public static boolean isPadMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so a tablet stays in pad mode in
        // both orientations.
        return configuration.smallestScreenWidthDp >= 600;
    }
}
