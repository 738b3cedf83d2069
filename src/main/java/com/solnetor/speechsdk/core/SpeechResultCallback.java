/*
 * Callback interface that delivers a ScoreHolder through onSpeechResult.
 */
package com.solnetor.speechsdk.core;

public interface SpeechResultCallback {
   void onSpeechResult(ScoreHolder scoreHolder);
}
