/*
 * Callback for raw audio: data chunks and status per source id, timestamps with sample format, and
 * coded messages.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface RawDataCallback {
    void onData(int source, byte[] data, int length);
    void onStatus(int source, int status);
    boolean onTimestamp(long time, int sampleRate, int channels, int bits);
    void onMessage(int code, String message);
}
