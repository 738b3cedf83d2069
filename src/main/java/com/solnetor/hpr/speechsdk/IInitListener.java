/*
 * Receives CryWakeuperExt's engine init outcome on the main thread, with null meaning success.
 */
package com.solnetor.hpr.speechsdk;

public abstract interface IInitListener
{
  public abstract void onInit(SpeechException paramSpeechException);
}
