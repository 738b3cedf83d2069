/*
 * Callback that receives a single SpeechException2 as the outcome of an operation.
 */
package com.solnetor.speechsdk.core;

public interface ResultListener2 {
    void onResult(SpeechException2 error);
}
