/*
 * Converts between byte and sample counts at four bytes per sample, rounding down to whole
 * 256-byte blocks.
 */
package com.solnetor.speechsdk.core;

public final class ConvertUtils {

    public static long toSamples(long byteCount) {
        return (byteCount / 256) * 64;
    }

    public static long toBytes(long byteCount) {
        return (byteCount / 64) * 256;
    }

}
