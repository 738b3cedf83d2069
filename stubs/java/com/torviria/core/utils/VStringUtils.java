/*
 * Stand-in for the maker's widget-library string helper.
 */
package com.torviria.core.utils;

public class VStringUtils {
    public static String getObjectSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    public static float safeUnboxFloat(Object value, float def) {
        return value instanceof Number ? ((Number) value).floatValue() : def;
    }

    public static int safeUnboxInteger(Object value, int def) {
        return value instanceof Number ? ((Number) value).intValue() : def;
    }
}
