/*
 * Turns an incoming PCM byte stream into a list of volume values, one for every 1024 bytes of
 * downsampled data. feed keeps one two-byte sample out of every eight bytes and collects the
 * samples in buffer until a full 1024-byte frame exists. It then appends each frame's variance to
 * volumes. averageVolume maps two time values onto indexes of that list, offset by frameBase.
 * flushFrames advances frameBase by the count gathered through countFrame.
 */
package com.solnetor.speechsdk.core;

import java.util.ArrayList;

public class VolumeHelper {

    public final byte[] buffer = new byte[1024];
    public int bufferLength = 0;
    public int frameCount;

    public int frameBase;

    public ArrayList<Integer> volumes = new ArrayList<Integer>(2000);

    public VolumeHelper() {}

    /**
     * Reads each byte pair as low + high*256 with both bytes sign-extended, so 0x10,0x01 gives
     * 272. Each squared deviation from the integer mean is shifted right by 9 before summing, and
     * the sum is divided by the sample count. Null data or a length of 2 or less returns 0, and an
     * odd trailing byte is ignored.
     */
    public static int computeVariance(byte[] data, int length) {
        if ((data == null) || (length <= 2)) {
            return 0;
        }
        int[] samples = new int[length / 2];
        long variance = 0L;
        long mean = 0L;
        for (int i = 0; i < length / 2 * 2 - 1; i += 2) {
            int low = data[i];
            int high = data[(i + 1)];
            if ((low & 0x80) != 0) {
                low |= 65280;
            }
            if ((high & 0x80) != 0) {
                high |= 65280;
            }
            int sample = low + high * 256;
            mean += sample;
            samples[(i / 2)] = sample;
        }
        int count = length / 2;
        mean /= count;
        for (int i = 0; i < count; i++) {
            variance += (samples[i] - mean) * (samples[i] - mean) >> 9;
        }
        return (int) (variance / count);
    }

    /**
     * Copies the first min(srcStep, dstStep)*2 bytes of each srcStep*2-byte group into a
     * dstStep*2-byte slot and leaves all other bytes zero. With (4,1), a 16-byte input becomes 4
     * bytes holding bytes 0-1 and 8-9. Equal steps return a copy, and null input, input shorter
     * than 2 bytes or a step below 1 returns null.
     */
    public static byte[] resample(byte[] data, int srcStep, int dstStep) {
        if ((data == null) || (data.length < 2) || (srcStep < 1) || (dstStep < 1)) {
            return null;
        }
        if (srcStep == dstStep) {
            byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, copy.length);
            return copy;
        }
        byte[] result = new byte[data.length * dstStep / srcStep];
        int srcFrame = srcStep * 2;
        int dstFrame = dstStep * 2;
        int frames = data.length / srcFrame;
        int copyLength = Math.min(srcFrame, dstFrame);
        for (int i = 0; i < frames; i++) {
            System.arraycopy(data, i * srcFrame, result, i * dstFrame, copyLength);
        }
        return result;
    }

    /**
     * Each time value is divided by 32 to get a volume index, which is then shifted by frameBase.
     * With time1 64, time2 160 and frameBase 10, it averages entries 13 to 15. Any failure in the
     * lookup, such as an index past the end of the list, returns -1.
     */
    public float averageVolume(long time1, long time2) {
        int firstFrame = (int)(time1 /32 + frameBase + 1);
        int lastFrame = (int)(time2 /32 + frameBase);

        int totalVolume = 0;
        for (int i = firstFrame; i <= lastFrame; i++) {
            try {
                totalVolume += volumes.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        int frameCount = lastFrame - firstFrame + 1;
        return totalVolume * 1.0f / frameCount;
    }

    public final void appendVolume(byte[] data, int length) {
        int volume = computeVariance(data, length);
        this.volumes.add(volume);
    }

    // Buffers the downsampled input and records a volume for every complete 1024-byte frame.
    public int feed(byte[] data, int length) {
        synchronized (this) {
            byte[] samples = resample(data, 4, 1);
            // data may hold more than length valid bytes, so the resampled output is cut to
            // length/4 bytes, which is the share of the first length input bytes.
            int maxLength = length / 4;
            if (samples.length > maxLength) {
                byte[] trimmed = new byte[maxLength];
                System.arraycopy(samples, 0, trimmed, 0, trimmed.length);
                samples = trimmed;
            }
            int total = this.bufferLength + samples.length;
            if (total < 1024) {
                System.arraycopy(samples, 0, this.buffer, this.bufferLength, samples.length);
                this.bufferLength = total;
            } else {
                // With 300 bytes buffered and 1000 new ones, total is 1300. One frame is built
                // from the 300 buffered bytes and the first 724 new bytes, and the last 276 new
                // bytes become the new buffer.
                int frames = total / 1024;
                int remainder = total % 1024;
                byte[] combined = samples;
                // When nothing is buffered, the resampled array is used as it is and frames are
                // read from its start.
                if (this.bufferLength > 0) {
                    combined = new byte[total - remainder];
                    System.arraycopy(this.buffer, 0, combined, 0, this.bufferLength);
                    System.arraycopy(samples, 0, combined, this.bufferLength, combined.length - this.bufferLength);
                }
                byte[] frame = new byte[1024];
                for (int i = 0; i < frames; i++) {
                    System.arraycopy(combined, i * 1024, frame, 0, frame.length);
                    appendVolume(frame, frame.length);
                }
                if (remainder > 0) {
                    // The buffered bytes always number fewer than 1024, so the leftover bytes lie
                    // within the new samples and are copied from their tail.
                    System.arraycopy(samples, samples.length - remainder, this.buffer, 0, remainder);
                }
                this.bufferLength = remainder;
            }
        }
        return 0;
    }

    public void countFrame() {
        synchronized (this) {
            this.frameCount += 1;
        }
    }

    /**
     * Adds the frames counted since the last flush to frameBase, which shifts later averageVolume
     * lookups by that many entries. The volumes list itself is left unchanged.
     */
    public void flushFrames() {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("IvwVolumeHelp", "reset");
            }
            frameBase += this.frameCount;
            frameCount = 0;
        }
    }
}
