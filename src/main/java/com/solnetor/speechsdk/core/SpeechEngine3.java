/*
 * Declares an engine that is initialised with parameters and a result callback, then verification
 * is started, fed audio, flushed, stopped and released.
 */
package com.solnetor.speechsdk.core;

public interface SpeechEngine3 {
	int setParam(String key, String val);
	String getParam(String key);
	int verifyStart(ParamMap map);
	int writeAudio(byte[] data, int len);
	void setListener(StatusCallback listener);
	void init(ParamMap paramMap, ResultCallback2 resultCallback);
	int verifyFlush();
	int verifyStop();
	void release();
}
