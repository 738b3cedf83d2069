/*
 * Wraps one recorded byte array and offers it as a view of 16-bit samples.
 */
package app.voice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * One recorded take: 16-bit PCM in native byte order.
 */
public class TrainingSample {
    private final byte[] data;

    public TrainingSample(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public ShortBuffer getBuffer() {
        if (data == null) {
            return ShortBuffer.allocate(0);
        }
        // Masking with ~1 drops a trailing odd byte, e.g. 5 bytes give 2 samples. The view shares
        // the array rather than copying it.
        return ByteBuffer.wrap(data, 0, data.length & ~1).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    /**
     * A take with no whole sample is unusable.
     */
    public boolean isInvalid() {
        // With fewer than 2 bytes, getBuffer would have no sample to give.
        return data == null || data.length < 2;
    }
}
