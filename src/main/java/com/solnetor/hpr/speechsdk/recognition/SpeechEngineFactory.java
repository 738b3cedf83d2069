package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

public final class SpeechEngineFactory {
    /**
     * Creates a new PrefStore backed by PreferenceSettings.
     * @return new instance
     */
    public static PrefStore create(Context context, String type) {
    	return  new PreferenceSettings(context,type);
    }
}
