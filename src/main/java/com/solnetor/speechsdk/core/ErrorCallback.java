/*
 * Callback through which a SpeechException2 error is reported.
 */
package com.solnetor.speechsdk.core;

public interface ErrorCallback {
    void onError(SpeechException2 e);
}
