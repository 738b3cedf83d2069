/*
 * Contract for a speech engine: configuration setters, raw audio input through writeAudio,
 * lifecycle calls from start to release, and state queries. startSession and startRecognition take
 * their own EngineEventListener, while setListener sets one for the engine as a whole.
 */
package com.solnetor.speechsdk.core;

public interface SpeechEngine2 {
    void setDebugLevel(int level);

    void setVadTimeout(int timeout);

    void setVolume(int volume);

    void setSampleRate(int sampleRate);

    void writeAudio(byte[] data, int length);

    void cancel();

    void release();

    void resume();

    void pause();

    boolean isInitialized();

    void start();

    void stop();

    String getSessionId();

    void setListener(EngineEventListener listener);

    int getState();

    boolean isRecording();

    void startEvaluation(String text, int category, int mode, ParamMap params);

    void startSession(String sessionId, String text, ParamMap params, EngineEventListener listener);

    void stopSession();

    boolean startRecognition(String[] words, String grammar, int mode, ParamMap params, EngineEventListener listener);

    String getVersion();

    void setMode(int mode);
}
