/*
 * Captures microphone audio on a worker thread and pushes fixed-size PCM blocks into the inherited
 * AudioRecorder pipeline. Each start creates a fresh thread under syncLock. stop only clears the
 * flag, and the loop sees this after its current read returns. Because every thread checks that it
 * is still readThread, a stale thread from an earlier session exits without clearing a newer
 * session's flag.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.SystemClock;

/**
 * Microphone recorder: reads 16-bit mono PCM from the given audio source on its own thread and
 * hands each 40 ms block to the sink; a failed read ends with status 20006, a stop with 0.
 */
public class MicRecorder extends AudioRecorder {
    private static final String TAG = "SPEECH_MicRecorder";
    private final int sampleRate;
    private final int audioSource;

    public MicRecorder(int sampleRate, int audioSource) {
        super((short) 1, (short) 16, sampleRate, 40);
        this.sampleRate = sampleRate;
        this.audioSource = audioSource;
    }

    @Override
    public void start() {
        synchronized (syncLock) {
            if (isRecording) {
                return;
            }
            isRecording = true;
            dataLength = 0;
            startTime = SystemClock.elapsedRealtime();
            // Sizes the buffer for one 40 ms block: sampleRate / 25 samples at 2 bytes each, so
            // 16000 Hz gives 640 samples, or 1280 bytes.
            byteBuffer = new byte[sampleRate / 25 * 2];
            readThread = new Thread("MicRecorder") {
                @Override
                public void run() {
                    readLoop();
                }
            };
            readThread.start();
        }
    }

    @Override
    public void stop() {
        isRecording = false;
    }

    private boolean isCurrentSession() {
        synchronized (syncLock) {
            return isRecording && readThread == Thread.currentThread();
        }
    }

    private void readLoop() {
        AudioRecord record = null;
        int status = 0;
        try {
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, byteBuffer.length * 4));
            record.startRecording();
            // Ends when stop clears isRecording or when a later start replaces readThread.
            while (isCurrentSession()) {
                int len = record.read(byteBuffer, 0, byteBuffer.length);
                // A negative count is an AudioRecord error code, and it ends the session.
                if (len < 0) {
                    status = 20006;
                    break;
                }
                processData(byteBuffer, 0, len);
            }
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            status = 20006;
        } finally {
            if (record != null) {
                record.release();
            }
            synchronized (syncLock) {
                // Only the owning thread resets the flag, so a newer session keeps running.
                if (readThread == Thread.currentThread()) {
                    isRecording = false;
                }
            }
        }
        // Reads the field once, so the null check and the call use the same sink.
        AudioSink3 sink = audioSink;
        if (sink != null) {
            sink.onStatus(status);
        }
    }
}
