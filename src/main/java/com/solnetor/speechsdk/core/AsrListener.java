/*
 * Receives recording start and end, an error report, batches of results with a last flag, and the
 * session end.
 */
package com.solnetor.speechsdk.core;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public interface  AsrListener {

    void onRecordStart();
    void onRecordEnd();
    void onResult(SpeechException2 error);
    void onResults(List<ViaAsrResult> results, boolean isLast);
    void onEnd();
}
