/*
 * Contract for receiving audio chunks with a timestamp, plus integer status updates.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface AudioSink3 {
    void onAudio(byte[] data, int offset, int length, long timestamp);

    void onStatus(int status);
}
