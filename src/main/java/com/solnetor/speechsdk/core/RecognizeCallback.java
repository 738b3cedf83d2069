/*
 * Listener contract for a recognition session: record and speech start and end marks, volume
 * levels, raw engine events with a Bundle, plain, partial and final ViaAsrResult lists, text
 * responses with an int, errors as SpeechException2, and a closing onEnd.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public interface RecognizeCallback {
    void onError(SpeechException2 paramSpeechException2);

    void onEvent(int paramInt1, int paramInt2, int paramInt3, Bundle paramBundle);

    void onRecordEnd();

    void onRecordStart();

    void onSpeechEnd();

    void onSpeechStart();

    void onVolume(int paramInt);

    void onResult(List<ViaAsrResult> paramList, boolean paramBoolean);

    void onFinalResult(List<ViaAsrResult> paramList, SpeechException2 paramSpeechException2);

    void onPartialResult(List<ViaAsrResult> paramList, SpeechException2 paramSpeechException2);

    void onResponse(String paramString, SpeechException2 paramSpeechException2, int paramInt);

    void onEnd();
}
