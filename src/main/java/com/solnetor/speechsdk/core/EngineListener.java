/*
 * Listener for an engine's text events tagged by an int isCmd, readiness, audio chunks with format
 * and parameters, and the finish.
 */
package com.solnetor.speechsdk.core;

public interface EngineListener {
	public void onEvent(int isCmd, String text);

	public void onReady(boolean isSuccessful);

	public void onAudio(byte[] data, int format, ParamMap params);

	public void onFinish();

}
