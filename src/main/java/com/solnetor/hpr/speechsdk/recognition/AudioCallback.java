/*
 * Receives an audio source's errors, active-state changes, audio chunks with length and
 * parameters, and end of stream.
 */
package com.solnetor.hpr.speechsdk.recognition;

public abstract interface AudioCallback
{
  public abstract void onError(int errorCode, String errorMessage);

  public abstract void onStateChanged(boolean active);

  public abstract void onAudio(byte[] data, int length, ParamMap params);

  public abstract void onEnd();
}
