/*
 * Stand-in for the maker's widget-library ROM helper: the ROM version is the number that
 * follows "_" in the ro.vivo.os.version property ("rom_13.5" -> 13.5); -1 when the property is absent.
 */
package com.torviria.core.utils;

import android.view.View;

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

    /** Calls the maker's View.setNightMode(int) where the ROM has it; elsewhere the view is left as is. */
    public static void setNightMode(View view, int mode) {
        try {
            View.class.getMethod("setNightMode", int.class).invoke(view, mode);
        } catch (ReflectiveOperationException e) {
            // Not the maker's ROM: no per-view night mode.
        }
    }
}
