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

    public TrainingSample(ByteBuffer buffer) {
        if (buffer == null) {
            this.data = null;
        } else {
            ByteBuffer copy = buffer.duplicate();
            copy.rewind();
            this.data = new byte[copy.remaining()];
            copy.get(this.data);
        }
    }

    public byte[] getData() {
        return data;
    }

    public ShortBuffer getSamples() {
        if (data == null) {
            return ShortBuffer.allocate(0);
        }
        return ByteBuffer.wrap(data, 0, data.length & ~1).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    public ShortBuffer getBuffer() {
        return getSamples();
    }

    /**
     * A take with no whole sample is unusable.
     */
    public boolean isInvalid() {
        return data == null || data.length < 2;
    }
}
