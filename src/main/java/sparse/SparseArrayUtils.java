/*
 * Static helpers for sparse maps keyed by int or long: shared zero-length arrays to start empty
 * maps, growth sizes rounded to whole allocation blocks, and binary searches limited to the used
 * prefix of a key array.
 */
package sparse;

import java.util.Arrays;

/**
 * Shared pieces of IntSparseMap and LongSparseMap: empty arrays, capacity rounding and the binary
 * search over the first size keys (a miss gives ~insertionPoint).
 */
final class SparseArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private SparseArrayUtils() {
    }

    /** Rounds a byte count up to a power of two less 12 bytes of array header, from 4 to 2^31. */
    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }

    static int idealIntArraySize(int need) {
        // Example: 10 ints need 40 bytes; 16-12=4 and 32-12=20 are too small, 64-12=52 fits, so
        // the result is 52/4=13 ints.
        return idealByteArraySize(need * 4) / 4;
    }

    static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }

    static int binarySearchInts(int[] array, int size, int value) {
        // Only the first size keys must be sorted ascending; searching 6 in 2, 5, 9 returns -3,
        // which is ~2.
        return Arrays.binarySearch(array, 0, size, value);
    }

    static int binarySearchLongs(long[] array, int size, long value) {
        return Arrays.binarySearch(array, 0, size, value);
    }
}
