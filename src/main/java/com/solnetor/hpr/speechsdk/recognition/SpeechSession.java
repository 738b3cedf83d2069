/*
 * Holds a session's start time, which the full constructor stores and getStartTime returns; the
 * no-argument constructor leaves it at zero.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

public class SpeechSession {
    public long startTime;
    public long getStartTime() {
        return startTime;
    }

    public SpeechSession(String sessionId, String engineType, String sceneType,
                         String resultType, Bundle opts, long startTime, boolean isEnrollment) {
        this.startTime = startTime;
    }

    public void setActive(boolean active) {
    }

    public SpeechSession() {
    }
}
