/*
 * Feeds audio from a file as if it came from a recorder. The constructor opens the file read-only
 * and sizes byteBuffer for one frame. start launches a max-priority thread that skips any WAV
 * header and then reads one buffer per loop, passes it to processData and sleeps readInterval ms.
 * stop clears isRecording, then closes and nulls the file under syncLock; start throws when the
 * file is null, so a stopped instance can't be started again. End of file ends the thread with
 * code 0, which goes to audioSink's onStatus without an error log; other failures are reported as
 * 20006.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;

public class FileRecorder extends AudioRecorder {

	public RandomAccessFile file = null;
	public int readInterval = 40;
	
	public FileRecorder(int sampleRate, int timeInterval, String path) {
		// Defaults to mono, 16-bit and a 40 ms frame; here timeInterval becomes the pause between
		// reads, not the frame length.
		this((short) 1, (short) 16, sampleRate, 40, timeInterval, path);
	}
	
	@SneakyThrows
	public FileRecorder(short channelNum, short bitNum, 
			int sampleRate, int frameTimeInterval, 
			int readInterval, String path) {
		
		super(channelNum, bitNum, sampleRate, frameTimeInterval);
		
		int size = sampleRate * frameTimeInterval / 1000;
		try {
			this.file = new RandomAccessFile(path, "r");
		} catch (Throwable e) {
			SpeechLog.errorThrowable("SPEECH_FileRecorder", "", e);
			// Any failure to open the file becomes code 20006; SneakyThrows lets this checked
			// exception leave without a throws clause.
			throw new SpeechException2(20006, e.toString());
		}
		
		// Frame bytes are samples times channels times bits divided by 8: 16000 Hz with a 40 ms
		// frame gives 640 samples, so mono 16-bit needs 1280 bytes.
		byteBuffer = new byte[size * channelNum * bitNum / 8];
		this.readInterval = readInterval;
		
		if (3 >= SpeechLog.getLogLevel())
			SpeechLog.debug("SPEECH_FileRecorder", "create FileRecorder ok buffer size = " + byteBuffer.length
					+ ", sampleRate = " + sampleRate + ", timeInterval = " + frameTimeInterval 
					+ ", readInterval = "+readInterval);
	}

	@Override
	public void stop() {
		// Clearing isRecording first lets the read loop end after its current pass.
		stopReading();
		if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("SPEECH_FileRecorder", "release begin");
		synchronized (syncLock) {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
					SpeechLog.warnException("SPEECH_FileRecorder", e);
				}
				file = null;
			}
			if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("SPEECH_FileRecorder", "release ok");
		}
		if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("SPEECH_FileRecorder", "release end");
	}
	
	@Override
	@SneakyThrows
	public void start() {
		if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("SPEECH_FileRecorder", "startRecording begin");
		if (file == null) {
			SpeechLog.error("SPEECH_FileRecorder", "startRecording STATE_UNINITIALIZED");
			throw new SpeechException2(20006, "startRecording STATE_UNINITIALIZED");
		}

		// dataLength is reset so every run counts from zero.
		dataLength = 0;
		try {
			this.isRecording = true;
			this.startTime = SystemClock.elapsedRealtime();
			startReadThread();
		} catch (Throwable e) {
			SpeechLog.errorThrowable("SPEECH_FileRecorder", "", e);
			throw new SpeechException2(20006, e.toString());
		}
		if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("SPEECH_FileRecorder", "startRecording end");
	}

	/**
	 * Reads the first four bytes. If they spell RIFF, it jumps to byte 44, past a 44-byte WAV
	 * header; otherwise it rewinds to 0 so raw PCM is read from the start. It always returns 0.
	 */
	public final int skipWavHeader() throws IOException {
        if (file != null) {
            byte[] headerBuffer = new byte[4];
            file.read(headerBuffer, 0, 4);
            String tag = new String(headerBuffer);
            if ("RIFF".equals(tag)) {
            	SpeechLog.info("SPEECH_FileRecorder", "find wav head, skip");
            	file.seek(44);
            } else {
            	SpeechLog.info("SPEECH_FileRecorder", "can't find wav head, head = " + tag);
            	file.seek(0);
            }
        }
        return 0;
    }

    /**
     * Returns what processData yields for the bytes read, or 0 when the file is null. A negative
     * read means end of file and throws code 0, which ends the read loop.
     */
    public final int readBuffer() throws SpeechException2, IOException {
    	int readLen = 0;
        if (file != null) {
            readLen = file.read(byteBuffer, 0, byteBuffer.length);
            if(readLen < 0) {
            	if (3 >= SpeechLog.getLogLevel()) 
            		SpeechLog.debug("SPEECH_FileRecorder", "read end");
            	throw new SpeechException2(0, "read end");
            } else {
            	readLen = processData(byteBuffer, 0, readLen);
            }
        } else {
        	if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug("SPEECH_FileRecorder", "mSrcFile null");
        }
        return readLen;
    }
    
    public final void startReadThread() {
    	readThread = new Thread("PcmRecorderNew") {
			@Override
			public void run() {
				if (3 >= SpeechLog.getLogLevel())
					SpeechLog.debug("SPEECH_FileRecorder", "startReadThread OK=" + this.getId());
				try {
					skipWavHeader();
					while (isRecording) {
						readBuffer();
						SystemClock.sleep(readInterval);

					}
				} catch (SpeechException2 e) {
					if (e.getErrorCode() != 0) {
						SpeechLog.errorThrowable("SPEECH_FileRecorder", "", e);
					}
					// audioSink is read once into a local, so the null check and the call see the
					// same sink.
					AudioSink3 sink = audioSink;
					if (sink != null) {
						sink.onStatus(e.getErrorCode());
					}
				} catch (Throwable e) {
					SpeechLog.errorThrowable("SPEECH_FileRecorder", "", e);
					SpeechException2 e2 = new SpeechException2(20006, e.toString());
					AudioSink3 sink = audioSink;
					if (sink != null) {
						sink.onStatus(e2.getErrorCode());
					}
				}
				if (3 >= SpeechLog.getLogLevel())
					SpeechLog.debug("SPEECH_FileRecorder", "startReadThread finish=" + this.getId());
			}
		};
		readThread.setPriority(Thread.MAX_PRIORITY);
    	readThread.start();
    }
    
    public void stopReading() {
        this.isRecording = false;
    }
    
}
