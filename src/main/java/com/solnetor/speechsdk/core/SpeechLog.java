/*
 * Builds a new IvprEngine from the strategy and command angles, typed as WakeupEngine.
 */
package com.solnetor.speechsdk.core;

import android.util.SparseArray;

public class SpeechLog {
    public static WakeupEngine create(IvwStrategy strategy, SparseArray<Float> cmdAngles) {
        return new IvprEngine(strategy, cmdAngles);
    }

}
