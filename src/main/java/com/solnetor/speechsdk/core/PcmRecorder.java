/*
 * startRecording spawns a reader thread per session, and stopRecording only clears the recording
 * flag. The thread notices on its next loop check, releases the AudioRecord and then reports a
 * status to recordListener. The flag and recordThread together identify the live session, so a
 * stopped thread never keeps a newer session running or ends it.
 */
package com.solnetor.speechsdk.core;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Microphone recorder: reads 16-bit mono PCM from the given audio source on its own thread and
 * hands each 40 ms block to deliverData.
 */
public class PcmRecorder extends AudioRecorder {
    private static final String TAG = "SPEECH_PcmRecorder";
    private final int sampleRate;
    private final int audioSource;

    public PcmRecorder(int sampleRate, int audioSource) throws SpeechException2 {
        super(sampleRate);
        this.sampleRate = sampleRate;
        this.audioSource = audioSource;
    }

    @Override
    public void startRecording() {
        synchronized (lock) {
            if (recording) {
                return;
            }
            recording = true;
            // 40 ms of 16-bit samples: at 16000 Hz, 16000 / 25 = 640 samples, or 1280 bytes.
            buffer = new byte[sampleRate / 25 * 2];
            recordThread = new Thread("PcmRecorder") {
                @Override
                public void run() {
                    readLoop();
                }
            };
            recordThread.start();
        }
    }

    @Override
    public void stopRecording() {
        recording = false;
    }

    private boolean isCurrentSession() {
        synchronized (lock) {
            // Also false for a thread of an earlier session once a new start has replaced
            // recordThread, so that thread exits.
            return recording && recordThread == Thread.currentThread();
        }
    }

    private void readLoop() {
        AudioRecord record = null;
        int status = 0;
        try {
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, buffer.length * 4));
            record.startRecording();
            while (isCurrentSession()) {
                int len = record.read(buffer, 0, buffer.length);
                if (len < 0) {
                    // A negative read is an AudioRecord error and ends the session with 20006.
                    status = 20006;
                    break;
                }
                deliverData(buffer, 0, len);
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "", t);
            status = 20006;
        } finally {
            if (record != null) {
                record.release();
            }
            synchronized (lock) {
                // Only the live session's thread clears the flag, so an old thread that finishes
                // cannot stop a newer session.
                if (recordThread == Thread.currentThread()) {
                    recording = false;
                }
            }
        }
        RecorderCallback listener = recordListener;
        if (listener != null) {
            // Status 0 after a normal stop, 20006 after a read error or exception.
            listener.onStatus(status);
        }
    }
}
