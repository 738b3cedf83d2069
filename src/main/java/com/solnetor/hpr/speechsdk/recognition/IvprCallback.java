/*
 * Single-method callback that the native engine invokes once per voiceprint result.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Voiceprint result from the native engine: the instance it came from and the result JSON. The
 * returned status goes back to the native side.
 */
public interface IvprCallback {
    int onVpr(Object userParam, String ivwParam);
}
