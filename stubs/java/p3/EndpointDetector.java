/*
 * Stand-in for the vendor end-of-speech detector (p3.EndpointDetector) that the Qualcomm SVA
 * trainer runs over the microphone audio of a take. It ships with the vendor's sound-trigger
 * library only. Plain work: 10 ms frames of 16 kHz audio with an RMS over 500 are speech; after
 * some speech, 0.5 s of frames under it is the end of the take.
 */
package p3;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class EndpointDetector {
    private static final int FRAME = 160;
    private static final int MIN_SPEECH_FRAMES = 10;
    private static final int END_SILENCE_FRAMES = 50;

    /** Result of one call to process. */
    public static class Result {
        private final boolean success;
        private final boolean detected;

        public Result(boolean success, boolean detected) {
            this.success = success;
            this.detected = detected;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isDetected() {
            return detected;
        }
    }

    public static final Result NO_EPD_RESULT = new Result(false, false);

    private boolean started;
    private int speechFrames;
    private int silenceFrames;
    private int pending;
    private long pendingSum;

    public EndpointDetector(ByteBuffer model, Bundle params, int type) {
    }

    public void start() {
        started = true;
        reset();
    }

    public void reset() {
        speechFrames = 0;
        silenceFrames = 0;
        pending = 0;
        pendingSum = 0;
    }

    public void release() {
        started = false;
    }

    public Result process(ShortBuffer samples) {
        if (!started) {
            return NO_EPD_RESULT;
        }
        ShortBuffer buffer = samples.duplicate();
        boolean detected = false;
        while (buffer.hasRemaining()) {
            int v = buffer.get();
            pendingSum += (long) v * v;
            if (++pending == FRAME) {
                boolean speech = Math.sqrt(pendingSum / (double) FRAME) > 500;
                pending = 0;
                pendingSum = 0;
                if (speech) {
                    speechFrames++;
                    silenceFrames = 0;
                } else if (speechFrames >= MIN_SPEECH_FRAMES && ++silenceFrames >= END_SILENCE_FRAMES) {
                    detected = true;
                }
            }
        }
        return new Result(true, detected);
    }
}
