/*
 * Measures 16-bit little-endian PCM byte data: either the peak, minimum and mean of the absolute
 * sample values, or the peak over a byte range.
 */
package com.solnetor.speechsdk.core;

public class AudioAmplitude {
    public static int[] computeAmplitudeStats(byte[] pcmBytes) {
        // Slots are [0] peak, [1] minimum and [2] mean; all three are 0 for null or empty input.
        // The minimum starts at 32767. Example: samples 100 and -300 give {300, 100, 200}.
        int[] intstat = new int[]{0, 0, 0};
        if(pcmBytes == null || pcmBytes.length == 0) {
            return intstat;
        } else {
            intstat[1] = '\u7fff';
            long sum = 0L;

            int pcmAmp;
            for(int i = 0; i < pcmBytes.length; i += 2) {
                int sample = ((pcmBytes[i + 1] & 255) << 8 | pcmBytes[i] & 255);
                pcmAmp = Math.abs((short)sample);
                intstat[0] = Math.max(pcmAmp, intstat[0]);
                intstat[1] = Math.min(pcmAmp, intstat[1]);
                sum += (long)pcmAmp;
            }

            intstat[2] = (int)(sum / (long)(pcmBytes.length / 2));
            return intstat;
        }
    }

     public static int maxAmplitude(byte[] pcmBytes, int end, int start) {
        int max = 0;

        for(int i = start; end > i; i += 2) {
            // The low byte is unsigned and the high byte keeps its sign, giving the signed sample.
            // The scan covers bytes from start up to end, excluding end.
            int amplitude = Math.abs(pcmBytes[i] & 255 | pcmBytes[i + 1] << 8);
            if(max < amplitude) {
                max = amplitude;
            }
        }

        return max;
    }
}
