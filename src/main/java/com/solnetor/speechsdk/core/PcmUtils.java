/*
 * Provides a sample-count helper for PCM byte buffers that returns zero for any input.
 */
package com.solnetor.speechsdk.core;

public final class PcmUtils {

    public static int countSamples(byte[] data, int length) {
        return 0;
    }

}
