/*
 * Declares a wake-up engine: starting and stopping wake-up with a resource and callback, pausing,
 * resuming, resetting and releasing it, feeding audio, opening and closing a verify phase,
 * enrolling keywords, loading a model from a path with offset and length, and tuning gain, mode,
 * sensitivity, threshold and VAD level. getState, isInitialized, isRunning and getErrorMessage
 * report its status.
 */
package com.solnetor.hpr.speechsdk.recognition;

public abstract interface WakeupEngine
{
  public abstract boolean enrollKeyword(String[] keywords, String resPath, int mode, ParamMap params, EngineCallback callback);
  
  public abstract void endVerify();

  public abstract String getErrorMessage();

  public abstract int getState();

  public abstract String getVersion();

  public abstract boolean isInitialized();

  public abstract boolean isRunning();

  public abstract void loadModel(String path, int offset, int length, ParamMap params);

  public abstract void pause();

  public abstract void release();

  public abstract void reset();

  public abstract void resume();

  public abstract void setCallback(EngineCallback callback);

  public abstract void setGain(int gain);

  public abstract void setMode(int mode);

  public abstract void setSensitivity(int sensitivity);

  public abstract void setThreshold(int threshold);

  public abstract void setVadLevel(int level);

  public abstract void startVerify();

  public abstract void startWakeup(String resPath, String resInfo, ParamMap params, EngineCallback callback);

  public abstract void stopWakeup();

  public abstract void writeAudio(byte[] data, int length);
}
