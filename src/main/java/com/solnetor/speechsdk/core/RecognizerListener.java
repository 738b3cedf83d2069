package com.solnetor.speechsdk.core;

import android.os.Bundle;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

/**
 * Receives what a recognition session produces: raw responses, partial, intermediate and final
 * results, errors, and the recording and speech events.
 */
public interface RecognizerListener {
    void onResponse(String response, SpeechException2 error, int finalFlag);

    void onFinalResult(List<ViaAsrResult> results, SpeechException2 error);

    void onResult(List<ViaAsrResult> results, boolean isLast);

    void onPartialResult(List<ViaAsrResult> results, SpeechException2 error);

    void onError(SpeechException2 error);

    void onEnd();

    void onVolume(int volume);

    void onRecordStart();

    void onRecordEnd();

    void onSpeechStart();

    void onSpeechEnd();

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);
}
