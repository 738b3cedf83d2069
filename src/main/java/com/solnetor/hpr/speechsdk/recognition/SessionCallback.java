/*
 * Callback pair for one synthesis session; onAudio passes a buffer and its valid length.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Receives what one synthesis session produces: engine messages and the synthesized audio.
 */
public interface SessionCallback {
    void onMessage(int msgType, String msg);

    void onAudio(byte[] data, int len);
}
