/*
 * Listener for CryWakeuperExt.startListening. IcwCallbackAdapter calls the result, error, record
 * and end methods; onEvent is not called from the adapter.
 */
package com.solnetor.hpr.speechsdk;

import android.os.Bundle;

public abstract interface IIcwListener
{
  public abstract void onEnd();

  public abstract void onError(SpeechException paramSpeechException);

  public abstract void onEvent(int paramInt1, int paramInt2, int paramInt3, Bundle paramBundle);

  public abstract void onRecordEnd();

  public abstract void onRecordStart();

  public abstract void onResult(String paramString, boolean paramBoolean);
}
