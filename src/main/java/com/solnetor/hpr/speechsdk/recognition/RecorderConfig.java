/*
 * Optional singleton describing the app recorder's format, with defaults of 16000 Hz mono.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * The recording setting of the app's recorder, when the app registers one; this app records
 * itself and hands audio in, so getInstance gives null.
 */
public final class RecorderConfig {
    /**
     * Never assigned in this class, and the fields have no setters, so callers must expect null.
     */
    private static volatile RecorderConfig instance = null;
    private int sampleRate = 16000;
    private int channelCount = 1;

    public static RecorderConfig getInstance() {
        return instance;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
