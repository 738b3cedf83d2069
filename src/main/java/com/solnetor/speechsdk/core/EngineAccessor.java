/*
 * Declares the calls a speech engine offers: starting a session from a ParamMap, reading and
 * setting parameters, registering a result listener and writing audio.
 */
package com.solnetor.speechsdk.core;

/**
 * 引擎调用接口。
 */
public interface EngineAccessor {
	
	public int startSession(ParamMap params);
	
	public int getVoiceName();
	
	public int getSpeed();
	
	public int getRdn();
	
	public int setParam(String key, String value);
	
	public void setListener(SpeechResultCallback listener);
	
	public int writeAudio(byte[] data, int size);
	
	public boolean isEnabled();
	
	public String getVersion();
	
	public String getParam(String key);
}
