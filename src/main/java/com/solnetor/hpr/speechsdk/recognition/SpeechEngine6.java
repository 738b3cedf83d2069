/*
 * Declares an engine that starts sessions from a TtsConfig, reports its state and accepts
 * parameters.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface SpeechEngine6 {
    int startSession(String param, TtsConfig data, SessionCallback reply);

    int release();

    boolean isRunning();

    boolean isReady();

    int setParam(String key, String value);
}
