/*
 * Abstract base for a TTS task that holds its EngineListener; subclasses supply execute and
 * onStateChange, and the ready flag read by isReady is never set here.
 */
package com.solnetor.speechsdk.core;

public abstract class TtsTask
{
  public EngineListener listener;
  public boolean ready;

  public TtsTask(EngineListener listener)
  {
    this.listener = listener;
  }

  public abstract int execute(ParamMap paramSpeechParams);

  public abstract void onStateChange(boolean paramBoolean);

  public boolean isReady()
  {
    return this.ready;
  }
}
