/*
 * Stand-in for the maker's widget-library collection helper: the element at index, or def.
 */
package com.torviria.core.utils;

import java.util.Collection;

public class VCollectionUtils {
    public static int getItem(int[] array, int index, int def) {
        return array != null && index >= 0 && index < array.length ? array[index] : def;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
