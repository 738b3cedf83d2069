/*
 * Callbacks for a recognition session. They report input volume, recording start and end, errors,
 * batches of results with a last-batch flag, the end of the session and generic coded events.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public interface AsrListener {
    void onVolume(int volume);

    void onRecordStart();

    void onRecordEnd();

    void onError(SpeechException2 error);

    void onResult(List<ViaAsrResult> results, boolean isLast, Bundle info);

    void onEnd();

    void onEvent(int resultType, int arg1, int arg2, Bundle info);
}
