/*
 * Stand-in for the maker's widget-library ROM helper: the merged ROM version is the ROM version
 * of VReflectionUtils (-1 on a device without one, which selects the framework dialogs).
 */
package com.torviria.core.utils;

import android.content.Context;

public class VRomVersionUtils {
    public static float getMergedRomVersion(Context context) {
        return VReflectionUtils.getRomVersion();
    }
}
