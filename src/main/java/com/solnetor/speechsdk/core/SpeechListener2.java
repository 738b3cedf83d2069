/*
 * Callbacks for a speech session: volume, events, recognition result lists with a last-result
 * flag, errors, end, and recording start and end.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public interface SpeechListener2 {
	void onVolume(int arg);
	void onEvent(int eventType, int arg0, int arg1, Bundle bundle);
	void onResult(List<ViaAsrResult> resultList, boolean isLast, Bundle bundle);
	void onError(SpeechException2 error);
	void onEnd();
	void onRecordStart();
	void onRecordEnd();
}
