/*
 * Plays an audio file back as if it were being recorded live. The constructor opens the file
 * read-only and sizes the read buffer. startRecording sets the shared recording flag and starts a
 * maximum-priority thread. That thread skips any WAV header, then repeatedly reads one buffer,
 * passes it to deliverData and sleeps readInterval milliseconds. It stops when stopReading clears
 * the flag or the file runs out. Reaching the end is raised as a SpeechException2 with code 0,
 * which reaches the listener as status 0. stopRecording clears the flag and closes the file under
 * the shared lock.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;

public class FileRecorder extends AudioRecorder {
	/**
	 * Null before construction and after stopRecording; readPcm and skipWavHead do nothing with
	 * the file while it is null.
	 */
	public RandomAccessFile wavFile = null;
	/**
	 * Sleep between reads in milliseconds; every constructor overwrites this default with its
	 * timeInterval argument.
	 */
	public int readInterval = 40;
	public final void startReadThread() {
		recordThread = new Thread("PcmRecorderNew") {
            @Override
            public void run() {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("SPEECH_FileRecorder", "startReadThread OK=" + getId());
                }

                try {
                	skipWavHead();
                    // Each pass delivers one buffer and then sleeps, so the sleep sets the
                    // delivery pace rather than the audio's sample rate.
                    while(recording) {
                    	readPcm();
                        SystemClock.sleep(readInterval);
                    }
                } catch (SpeechException2 e) { // 用于外层识别出错并停止
                	if (e.getErrorCode() != 0) {
                    	Logger2.error("SPEECH_FileRecorder","",e);
                	}
                	// The listener is read once into a local, so the null check and the call use
                	// the same reference.
                	RecorderCallback listener = recordListener;
                	if (null != listener) {
	                	listener.onStatus(e.getErrorCode());
                	}
                } catch (Throwable e) {
                	// Any other failure, such as an IOException from the file, is reported to the
                	// listener as code 20006.
                	Logger2.error("SPEECH_FileRecorder","",e);
                	SpeechException2 se = new SpeechException2(20006, e.toString());
                	RecorderCallback listener = recordListener;
                	if (null != listener) {
	                	listener.onStatus(se.getErrorCode());
                	}
                }
                
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("SPEECH_FileRecorder", "startReadThread finish=" + getId());
                }
            }
         };
         recordThread.setPriority(Thread.MAX_PRIORITY);
         recordThread.start();
	}

    
	/**
	 * 从文件读取一块数据并交给回调
	 */
	public final int readPcm() throws SpeechException2, IOException  {
		int len = 0;
		if (null != wavFile) {
			// A short read is allowed: only the first len bytes are passed on, and a negative
			// result means end of file.
			len = wavFile.read(buffer, 0, buffer.length);
			if(len < 0) {
				if (3 >= Logger2.getLogLevel()) {
					Logger2.debug("SPEECH_FileRecorder", "read end");
				}
				throw new SpeechException2(0,"read end"); // 为了正常停止识别，制造0异常
			}
			len = deliverData(buffer, 0, len);
		} else {
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("SPEECH_FileRecorder", "mSrcFile null");
			}
		}

		return len;
	}

	/**
	 * Positions the file at the audio data. If the first four bytes spell "RIFF", it jumps to
	 * offset 44, assuming the standard 44-byte header; otherwise it rewinds to 0 so raw PCM is
	 * read from the start. It always returns 0.
	 */
	public final int skipWavHead() throws IOException {
		if (null != wavFile) {
			byte[] bytes = new byte[4];
			wavFile.read(bytes,0,4);
			String head = new String(bytes);
			if("RIFF".equals(head)) {
				Logger2.info("SPEECH_FileRecorder","find wav head, skip");
				wavFile.seek(44L); // 跳过44字节的WAV文件头
			} else {
				Logger2.info("SPEECH_FileRecorder","can't find wav head, head = " + head);
				wavFile.seek(0);
			}
 		}
		return 0;
	}

	@Override
	public void stopRecording() {
		stopReading();
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("SPEECH_FileRecorder","release begin");
		}
    	// Closing and clearing the file under the lock; a failed close is only logged, and the
    	// field is still set to null.
    	synchronized (lock) {
			if (null != wavFile) {
				try {
					wavFile.close();
				} catch (Exception e) {
					Logger2.warn("SPEECH_FileRecorder",e);
				}
				wavFile = null;
			}
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("SPEECH_FileRecorder","release ok");
			}
		}
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("SPEECH_FileRecorder","release end");
		}
	}

	@Override
	@SneakyThrows
	public void startRecording() {
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("SPEECH_FileRecorder","startRecording begin");
		}
		// The file must still be open, so calling this after stopRecording fails with 20006.
		if (null == wavFile) {
			Logger2.error("SPEECH_FileRecorder","startRecording STATE_UNINITIALIZED"); 
			throw new SpeechException2(20006,"startRecording STATE_UNINITIALIZED");
        }
		lastReadTime = 0;
		try {
			// The flag must be true before the thread starts, or its loop would exit at once.
			recording = true;
			baseTime = SystemClock.elapsedRealtime();
			startReadThread();
		} catch (Throwable e) {
			Logger2.error("SPEECH_FileRecorder","",e);
			throw new SpeechException2(20006,e.toString());
		}
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("SPEECH_FileRecorder","startRecording end");
		}		
	}

	public void stopReading() {
		recording = false;
	}
	
	/**
	 * 
	 * @param sampleRateInHz 采用频率
	 * @param timeInterval 多久回调一次 ms
	 * @param path pcm文件的路径
	 */
	
	public FileRecorder(int sampleRateInHz, int timeInterval, String path) throws SpeechException2 {
		// Defaults to mono 16-bit audio with a 40 ms read buffer.
		this((short)1, (short)16, sampleRateInHz, 40, timeInterval,path);
	}
	
	public FileRecorder(short channelCount, short EncodingBits, int sampleRateInHz, int readInterval, int timeInterval, String path) throws SpeechException2 {
		super(channelCount, EncodingBits, sampleRateInHz, readInterval);
		// Integer arithmetic, e.g. 16000 Hz × 40 / 1000 = 640 samples, giving 640 × 1 channel × 16
		// / 8 = 1280 bytes; with 44100 Hz it is 1764 samples.
		int sampleSize = sampleRateInHz * readInterval/1000;
		try {
			wavFile = new RandomAccessFile(path,"r");
		} catch (Throwable e) {
			Logger2.error("SPEECH_FileRecorder","",e);
			throw new SpeechException2(20006,e.toString());
		}
		buffer = new byte[sampleSize * channelCount * EncodingBits/8];
		// The buffer size comes from readInterval, while the sleep between reads comes from
		// timeInterval; the two are set independently.
		this.readInterval = timeInterval;
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("SPEECH_FileRecorder","create FileRecorder ok buffer size = " + buffer.length + 
					", sampleRate = " + sampleRateInHz + ", timeInterval = " + readInterval + 
					", readInterval = " + timeInterval);
		}
	}
}
