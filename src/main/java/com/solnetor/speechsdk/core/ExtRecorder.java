/*
 * Recorder whose start and stop only flip the inherited recording flag; start also clears
 * lastReadTime and stamps baseTime from the monotonic elapsedRealtime clock.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;

public class ExtRecorder extends AudioRecorder {
	
	public ExtRecorder(int sampleRate) throws SpeechException2 {
		super(sampleRate);
	}
	
	@Override
	public void stopRecording() {
		halt();
	}

	@Override
	public void startRecording() {
		lastReadTime = 0; 
		recording = true;
		baseTime = SystemClock.elapsedRealtime();
	}
	
	public void halt() {
		recording = false;
	}
}
