/*
 * Listener for synthesis: generic events, buffering and speaking progress with begin and end
 * positions and a percentage, begin, pause, resume and end notices, and a final SpeechException2
 * result.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

public interface SynthesizerCallback {
    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);
    void onBufferProgress(int currentBeginPos, int currentEndPos, int percentage, String utteranceId);
    void onSpeakBegin();
    void onSpeakProgress(int currentBeginPos, int currentEndPos, int percentage);
    void onSpeakPaused();
    void onSpeakResumed();
    void onEnd();
    void onResult(SpeechException2 result);
}
