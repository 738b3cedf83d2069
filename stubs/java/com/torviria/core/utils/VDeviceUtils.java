/*
 * Stand-in for the maker's widget-library device helper: a flip phone declares
 * ro.vivo.device.type=flip.
 */
package com.torviria.core.utils;

public class VDeviceUtils {
    public static boolean isFlip() {
        return "flip".equals(VSystemPropertiesUtils.get("ro.vivo.device.type", ""));
    }
}
