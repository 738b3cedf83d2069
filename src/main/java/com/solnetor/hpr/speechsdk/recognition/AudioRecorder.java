/*
 * Holds the state that every recorder shares: the sink, the recording flag, the start time, the
 * read thread and a running byte count. Subclasses implement start and stop. processData forwards
 * audio only while isRecording is true and stamps each piece relative to startTime. write sends
 * outside audio down the same path.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;

import lombok.SneakyThrows;

/**
 * Base of the recorders that feed a session. The session sets its AudioSink3, then starts and
 * stops the recorder; each piece of audio goes to the sink through processData with its time
 * since start.
 */
public abstract class AudioRecorder {
    public final Object syncLock = new Object();
    public AudioSink3 audioSink = null;
    public byte[] byteBuffer = null;
    /**
     * volatile so that a change made on one thread is seen by processData running on another.
     */
    public volatile boolean isRecording = false;
    public long startTime = 0L;
    /**
     * Counts the bytes passed to the sink; in this class only processData adds to it.
     */
    public long dataLength = 0L;
    public Thread readThread = null;

    public AudioRecorder(int sampleRate) throws SpeechException2 {
        // The defaults are mono, 16-bit samples and 40 ms frames.
        this((short) 1, (short) 16, sampleRate, 40);
    }

    /**
     * The frame interval must be a multiple of 40 ms, for example 40 or 80; 60 throws 20006.
     */
    @SneakyThrows
    public AudioRecorder(short channelNum, short bitNum, int sampleRate, int frameTimeInterval) {
        // SneakyThrows lets this constructor throw the checked SpeechException2 without a throws
        // clause.
        if (frameTimeInterval % 40 != 0) {
            SpeechLog.error("SPEECH_Recorder", "parameter error, timeInterval must be multiple of 40");
            throw new SpeechException2(20006, "parameter error, timeInterval must be multiple of 40");
        }
    }

    public void setListener(AudioSink3 listener) {
        this.audioSink = listener;
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Audio written from outside (audio source -1) goes the same way as recorded audio.
     */
    public int write(byte[] data, int offset, int length) throws SpeechException2 {
        // write adds nothing of its own, so the recording and bounds rules of processData apply.
        return processData(data, offset, length);
    }

    /**
     * Hands length bytes from offset to the sink while recording; returns the bytes passed on.
     */
    public int processData(byte[] data, int offset, int length) throws SpeechException2 {
        // While not recording, data is dropped and 0 is returned before any check, so even a null
        // buffer passes silently.
        if (!isRecording) {
            return 0;
        }
        // Example: a 100-byte array with offset 60 and length 50 throws 20012, because 110 exceeds
        // 100.
        if (data == null || length < 0 || offset < 0 || data.length < offset + length) {
            throw new SpeechException2(20012, "invalid audio, length = " + length);
        }
        // A local copy, so a setListener(null) made between the check and the call cannot leave a
        // null sink.
        AudioSink3 sink = audioSink;
        if (sink == null || length == 0) {
            return 0;
        }
        dataLength += length;
        // The timestamp is milliseconds since startTime on the elapsedRealtime clock, which keeps
        // counting in deep sleep and ignores wall-clock changes.
        sink.onAudio(data, offset, length, SystemClock.elapsedRealtime() - startTime);
        return length;
    }
}
