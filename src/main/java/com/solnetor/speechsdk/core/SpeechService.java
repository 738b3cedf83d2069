/*
 * Contract for an audio service bound to an AitalkEngine and a SpeechListener2 through init. It
 * covers parameters set by string or integer key, start and stop with a ParamMap, buffered reads
 * and writes, and queries for format, channel, sample rate, status and mode.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;

public interface SpeechService {
	void init(AitalkEngine engine, SpeechListener2 listener, Bundle extras);

	boolean checkPermission(Context ctx);

	int setParam(String key, String value);

	int setParamByKey(int key, String value);

	void setCallback(VolumeHelper callback);

	int start(ParamMap params);

	int stop(ParamMap params);

	int getBufferSize();

	byte[] getBuffer();

	int getCount();

	int getStatus();

	int getChannel();

	int getFormat();

	int getSampleRate();

	int getMode();

	int readData(byte[] buffer, int length);

	int writeData(byte[] buffer, int length);

	void setListener(SpeechSessionListener mListener);

	int setVolume(int vol);

	String getStringParam(String key);

	int getIntParam(String key, String defaultValue);

	String getVersion();
}
