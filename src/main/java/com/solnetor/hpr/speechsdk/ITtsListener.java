/*
 * Callback contract for speech synthesis: buffer and speaking progress, begin, pause and resume,
 * completion with an optional error, generic events and the final end.
 */
package com.solnetor.hpr.speechsdk;

import android.os.Bundle;

public abstract interface ITtsListener
{
  public abstract void onBufferProgress(int paramInt1, int paramInt2, int paramInt3, String paramString);

  public abstract void onCompleted(SpeechException paramSpeechException);

  public abstract void onEnd();

  public abstract void onEvent(int paramInt1, int paramInt2, int paramInt3, Bundle paramBundle);

  public abstract void onSpeakBegin();

  public abstract void onSpeakPaused();

  public abstract void onSpeakProgress(int paramInt1, int paramInt2, int paramInt3);

  public abstract void onSpeakResumed();
}
