/*
 * Single-method callback through which a SpeechException2 is handed to the implementer.
 */
package com.solnetor.speechsdk.core;

public interface ResultCallback2 {

	void onResult(SpeechException2 error);
}
