/*
 * Callback contract for a recognition session: record start and end, speech start and end, volume,
 * text results with a flag, generic events, errors and the final end.
 */
package com.solnetor.hpr.speechsdk;

import android.os.Bundle;

public abstract interface IAsrListener
{
  public abstract void onEnd();

  public abstract void onError(SpeechException paramSpeechException);

  public abstract void onEvent(int paramInt1, int paramInt2, int paramInt3, Bundle paramBundle);

  public abstract void onRecordEnd();

  public abstract void onRecordStart();

  public abstract void onResult(String paramString, boolean paramBoolean);

  public abstract void onSpeechEnd();

  public abstract void onSpeechStart();

  public abstract void onVolume(int paramInt);
}
