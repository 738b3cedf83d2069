/*
 * Optional singleton for scoring enrollment audio; callers must handle a null instance.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Scores the quality of enrollment audio for a recorder setting. None is installed in this app,
 * so getInstance gives null and enrollment skips the quality check.
 */
public final class QualityChecker {
    /**
     * Never assigned here, so it stays null.
     */
    private static volatile QualityChecker instance = null;
    private boolean enabled = false;

    public static QualityChecker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 1 for the 16 kHz mono or multi-channel audio the engines take, 0 otherwise.
     */
    public float score(int sampleRate, int channelCount) {
        // 16000 Hz with 2 channels scores 1, while 8000 Hz or 0 channels scores 0.
        return sampleRate == 16000 && channelCount >= 1 ? 1.0f : 0.0f;
    }
}
