/*
 * Stand-in for the maker's widget-library system-property helper: reads android.os.SystemProperties.
 */
package com.torviria.core.utils;

import android.os.SystemProperties;

public class VSystemPropertiesUtils {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int get(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
