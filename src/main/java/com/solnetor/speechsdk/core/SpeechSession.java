/*
 * Starts audio for a session id with an AudioDataListener, reports whether it is running, and
 * stops it.
 */
package com.solnetor.speechsdk.core;

public interface SpeechSession {
    boolean isRunning();

    int startAudio(String sessionId, AudioDataListener listener, int mode, ParamMap params);

    void stopAudio();
}
