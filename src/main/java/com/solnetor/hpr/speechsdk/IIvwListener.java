/*
 * Callback set like IIcwListener, except that onResult also carries a Bundle, and it adds volume
 * reports.
 */
package com.solnetor.hpr.speechsdk;

import android.os.Bundle;

public abstract interface IIvwListener
{
  public abstract void onEnd();

  public abstract void onError(SpeechException paramSpeechException);

  public abstract void onEvent(int paramInt1, int paramInt2, int paramInt3, Bundle paramBundle);

  public abstract void onRecordEnd();

  public abstract void onRecordStart();

  public abstract void onResult(String paramString, boolean paramBoolean, Bundle paramBundle);

  public abstract void onVolume(int paramInt);
}
