/*
 * createVerifier wraps the wake strategy and speaker map in a VprUtil, returned as SpeechEngine7.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.util.SparseArray;

/**
 * Vpr Helper
 */
public class VerifyFactory
{

    public VerifyFactory() {
    }

    public static SpeechEngine7 createVerifier(IvwStrategy wakeupStrategy, SparseArray<Float> speakerMap) {
        return new VprUtil(wakeupStrategy, speakerMap);
    }
}
