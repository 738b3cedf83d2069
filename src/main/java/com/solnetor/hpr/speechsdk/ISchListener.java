/*
 * Receives either one text result or an error.
 */
package com.solnetor.hpr.speechsdk;

public abstract interface ISchListener
{
  public abstract void onError(SpeechException paramSpeechException);

  public abstract void onResult(String paramString);
}
