/*
 * Measures the level of 16-bit little-endian PCM bytes, either as the largest absolute sample or
 * as the maximum, minimum and mean absolute values.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class PcmLevels {

    public static int peakAmplitude(byte[] data, int length, int offset) {
        int peak = 0;
        // length is an end index, not a count. An offset of 2 and a length of 10 read bytes 2 to 9
        // as four samples.
        for (int i = 0; i < length - offset; i += 2) {
            int temp = Math.abs((short) (data[i + offset] & 0xff | data[i + 1
                    + offset] << 8));
            if (peak < temp)
                peak = temp;
        }

        return peak;
    }

    /**
     * Returns {max, min, mean} of the absolute sample values, or all zeros for null input.
     */
    public static int[] computeStats(byte audio[]) {
        int result[] = new int[3];
        if (audio == null) {
            return result;
        }
        // The minimum starts at the largest short so the first sample replaces it.
        result[1] = Short.MAX_VALUE; // aMin
        long aAve = 0;
        for (int i = 0; i < audio.length;) {
            // 转成16位小端
            int cur = Math.abs((short) ((audio[i++] & 0xFF) | ((audio[i++] & 0xFF) << 8)));
            if (cur > result[0]) {
                result[0] = cur;// aMax
            }
            if (cur < result[1]) {
                result[1] = cur;// aMin
            }

            aAve += cur;
        }
        aAve /= (audio.length / 2);
        result[2] = (int) aAve;

        return result;
    }
}
