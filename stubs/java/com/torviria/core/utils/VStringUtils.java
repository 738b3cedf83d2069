/*
 * Stand-in for the maker's widget-library string helper.
 */
package com.torviria.core.utils;

public class VStringUtils {
    public static String getObjectSimpleName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}
