package com.solnetor.speechsdk.core;

import android.os.SystemClock;

/**
 * Recorder for audio pushed in from outside: nothing is captured here, only the recording flag is
 * set.
 */
public class ExtRecorder extends AudioRecorder {
	
	public ExtRecorder(int sampleRate) throws SpeechException2 {
		super(sampleRate);
	}
	
	@Override
	public void startRecording() {
		// startRecording clears the flag, and stopRecording sets it and resets the timing.
		halt();
	}

	@Override
	public void stopRecording() {
		lastReadTime = 0; 
		recording = true;
		baseTime = SystemClock.elapsedRealtime();
	}
	
	public void halt() {
		recording = false;
	}
}
