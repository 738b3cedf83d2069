/*
 * Splits the PCM into 320-byte frames and averages each frame's absolute samples. In one pass it
 * then derives the mean of those frame values, their minimum and the dB ratio between the two.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Level statistics of 16-bit mono PCM, over 10 ms frames: the mean frame energy, the lowest frame
 * energy (the noise floor) and their ratio in dB (the snr). Energy is the mean absolute sample.
 */
public final class AudioStats {

    /**
     * Returns {average energy, minimum energy, snr}; all 0 for no audio.
     */
    public static int[] analyze(byte[] pcm) {
        int[] stats = new int[3];
        if (pcm == null || pcm.length < 2) {
            return stats;
        }
        int frameBytes = 320;
        long sum = 0;
        int frames = 0;
        int min = Integer.MAX_VALUE;
        for (int pos = 0; pos + 1 < pcm.length; pos += frameBytes) {
            // end stops one byte short of the buffer so i + 1 stays in range; with 641 bytes,
            // frames start at 0 and 320, and byte 640 is never read.
            int end = Math.min(pcm.length - 1, pos + frameBytes);
            long frameSum = 0;
            int samples = 0;
            for (int i = pos; i < end; i += 2) {
                frameSum += Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
                samples++;
            }
            int energy = samples == 0 ? 0 : (int) (frameSum / samples);
            sum += energy;
            min = Math.min(min, energy);
            frames++;
        }
        // frames is at least 1 here, because any buffer of 2 or more bytes enters the loop once.
        stats[0] = (int) (sum / frames);
        stats[1] = min;
        // The +1 keeps log10 away from zero: a mean of 999 over a floor of 9 gives
        // 20*log10(1000/10) = 40.
        stats[2] = (int) Math.round(20 * Math.log10((stats[0] + 1.0) / (min + 1.0)));
        return stats;
    }
}
