/*
 * Declares an audio input source that is configured by key and value, started with TTS parameters,
 * stopped, queried for volume and status, and fed audio.
 */
package com.solnetor.speechsdk.core;

public abstract interface AudioSource {
	public abstract int setParam(String key, String value);
	public abstract String  getSessionId();
	public abstract int start(TtsParams config);
	public abstract int stop();
	public abstract int getVolume();
	public abstract int getStatus();
	public abstract boolean isReady();
	public abstract boolean isRecording();
	public abstract void setListener(AudioListener listener);
	void writeAudio(long time, byte[] data, int length);

	public int setOption(String vad);
}
