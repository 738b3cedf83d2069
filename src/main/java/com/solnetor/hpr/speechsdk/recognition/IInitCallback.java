/*
 * Callback that receives the outcome of an initialization as a SpeechException2.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface IInitCallback {
    void onResult(SpeechException2 result);
}
