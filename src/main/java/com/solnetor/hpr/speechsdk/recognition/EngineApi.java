/*
 * Declares the contract for a recognition engine: attach an engine, start recognition or wakeup
 * with a callback and Bundle parameters, push audio, get and set string parameters, stop, release
 * and query its state.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

public interface EngineApi {
    void setEngine(AsrEngineImpl engine);

    void startAsr(AsrCallback callback, Bundle params);

    void startRecognize(Bundle params, AsrCallback callback);

    void startRecognizeWith(RecognizeCallback callback, Bundle params);

    void startWakeup(Bundle params, AsrCallback callback);

    int stop();

    int writeAudio(byte[] data, int size);

    int setParameter(String key, String value);

    String getParameter(String key);

    void setRecognizeCallback(RecognizeCallback callback);

    void release();

    boolean isInitialized();

    boolean isStarted();

    boolean isAvailable();
}
