/*
 * Callbacks for a speech session: recording and speech start and end, events, volume, partial,
 * final and listed ViaAsrResult results, single sentences with an id, and an end signal. The
 * result methods also carry a SpeechException2.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

/**
 * 语音结果回调
 *
 */
public interface SpeechResultListener {
    void onRecordStart();

    void onSpeechStart();

    void onResult(SpeechException2 speechError);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onRecordEnd();

    void onPartialResult(List<ViaAsrResult> resultList, final boolean isLast);

    void onFinalResult(List<ViaAsrResult> resultList, SpeechException2 errorCode);

    void onResultList(List<ViaAsrResult> resultList, SpeechException2 errorCode);

    void onSentence(String sentence, SpeechException2 errorCode, int sentenceId);

    void onEnd();

    void onVolume(int volume);

    void onSpeechEnd();
}
