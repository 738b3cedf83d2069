/*
 * Stand-in for the maker's widget-library ROM helper: the ROM version is the number that
 * follows "_" in the ro.vivo.os.version property ("rom_13.5" -> 13.5); -1 when the property is absent.
 */
package com.torviria.core.utils;

public class VReflectionUtils {
    public static float getRomVersion() {
        String value = VSystemPropertiesUtils.get("ro.vivo.os.version", "");
        int index = value.indexOf('_');
        try {
            return Float.parseFloat(index >= 0 ? value.substring(index + 1) : value);
        } catch (NumberFormatException e) {
            return -1f;
        }
    }
}
