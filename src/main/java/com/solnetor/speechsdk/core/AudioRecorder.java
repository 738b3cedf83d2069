/*
 * Base for recorders: subclasses implement startRecording and stopRecording and pass each chunk
 * they read to deliverData. deliverData stamps the chunk with SystemClock.elapsedRealtime relative
 * to baseTime and forwards it to the registered RecorderCallback. The constructor rejects any
 * timeInterval that is not a multiple of 40 with error 20006.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;

public abstract class AudioRecorder {
    public RecorderCallback recordListener = null;
    public byte[] buffer = null;
    public Object lock;
    public long baseTime;
    public Thread recordThread;
    /**
     * deliverData reads this to decide whether a negative byte count is an error; volatile makes
     * writes from another thread visible to the thread calling deliverData.
     */
    public volatile boolean recording = false;
    /**
     * Updated on every deliverData call, including calls that deliver nothing.
     */
    public long lastReadTime = 0L;

    public AudioRecorder(int encodeFormat) throws SpeechException2 {
        // Defaults to one channel, 16-bit depth and a 40 interval; encodeFormat is passed in the
        // sampleRate position.
        this((short) 1, (short) 16, encodeFormat, 40);
    }

    public AudioRecorder(short channel, short depth, int sampleRate, int timeInterval) throws SpeechException2 {
        this.lock = new Object();
        this.baseTime = 0L;
        // For example 80 passes (80 % 40 = 0) while 100 fails (100 % 40 = 20).
        if (timeInterval % 40 != 0) {
            Logger2.error("SPEECH_Recorder", "parameter error, timeInterval must be multiple of 40");
            throw new SpeechException2(20006, "parameter error, timeInterval must be multiple of 40");
        }
    }

    public void setRecordListener(RecorderCallback listener) {
        this.recordListener = listener;
    }

    public abstract void startRecording();

    public abstract void stopRecording();

    /**
     * Returns 0 when no listener is set; otherwise it returns byteCount unchanged, even when the
     * chunk was rejected and not forwarded.
     */
    public int deliverData(byte[] buffer, int offset, int byteCount) throws SpeechException2 {
        long timestamp = SystemClock.elapsedRealtime();
        this.lastReadTime = timestamp;
        if (null == this.recordListener) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("SPEECH_Recorder", "mRecordListener is null");
            }
            byteCount = 0;
        } else if (buffer != null && byteCount > 0 && buffer.length >= byteCount + offset) {
            // With baseTime left at 0 the timestamp is milliseconds since boot.
            this.recordListener.onData(buffer, offset, byteCount, timestamp - this.baseTime);
        } else {
            Logger2.warn("SPEECH_Recorder", "invalid buffer, length = " + byteCount);
            // A negative count throws only while recording; zero, or a negative count when not
            // recording, is just logged.
            if (this.recording && byteCount < 0) {
                throw new SpeechException2(20006, "record valid length = " + byteCount);
            }
        }
        return byteCount;
    }
}
