/*
 * Overrides start and stop without calling the superclass: start zeroes dataLength, sets
 * isRecording and records the elapsed-realtime start; stop clears isRecording.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;

public class ExtRecorder extends AudioRecorder {

	public ExtRecorder(int mode) throws SpeechException2 {
		super(mode);
	}
	
	@Override
	public void stop() {
		halt();
	}
	
	@Override
	public void start() {
		dataLength = 0;
		isRecording = true;
		startTime = SystemClock.elapsedRealtime();
	}
	
	public void halt() {
		isRecording = false;
	}
}
