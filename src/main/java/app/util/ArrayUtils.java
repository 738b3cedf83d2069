/*
 * Static helpers for String arrays. combine concatenates several arrays into one and skips null
 * ones. isEmpty treats null and zero length alike. removeItem filters out every element equal to a
 * target.
 */
package app.util;

import java.util.ArrayList;

public class ArrayUtils {
    /**
     * Works in two passes: it first sums the lengths of the non-null arrays, then copies their
     * items in order. For example, {"a","b"}, null, {"c"} gives a length of 3 and the result
     * {"a","b","c"}. It returns null, not an empty array, when arrays is null or the lengths sum
     * to zero.
     */
    public static String[] combine(String[]... arrays) {
        if (arrays != null) {
            int totalLength = 0;
            for (String[] array : arrays) {
                if (array != null) {
                    totalLength += array.length;
                }
            }
            if (totalLength > 0) {
                String[] result = new String[totalLength];
                int i = 0;
                for (String[] array : arrays) {
                    if (array != null) {
                        for (String item : array) {
                            if (totalLength <= i) {
                                TormeVanLog.logWarn("ArrayUtils", "out of range. len = " + totalLength + ", i =" + i);
                                break;
                            } else {
                                result[i] = item;
                                i++;
                            }
                        }
                    }
                }
                TormeVanLog.logDebug("ArrayUtils", "combineHotWord # len = " + totalLength + ", upload item num " + i);
                return result;
            }
        }
        return null;
    }

    public static boolean isEmpty(Object[] items) {
        return items == null || items.length == 0;
    }

    /**
     * Returns the input array itself when it is null or empty, or when target is null; otherwise
     * it returns a new array. Null elements are kept, because target.equals(null) is false.
     */
    public static String[] removeItem(String[] items, String target) {
        if (items != null && items.length != 0 && target != null) {
            ArrayList list = new ArrayList();
            for (String item : items) {
                if (!target.equals(item)) {
                    list.add(item);
                }
            }
            return (String[]) list.toArray(new String[0]);
        }
        return items;
    }
}
