/*
 * Callback interface whose single method receives a SpeechException2 error.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface InitListener {
    void onError(SpeechException2 speechException2);
}
