/*
 * Callback interface holding no state; implementers choose what onData and onEnd do with the
 * audio.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Receives audio produced piece by piece and then a single end signal.
 */
public interface AudioSink {
    /**
     * Only the first length bytes of the buffer are valid.
     */
    void onData(final byte[] buffer, final int length);

    void onEnd();
}
