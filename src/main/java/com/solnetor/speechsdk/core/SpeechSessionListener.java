/*
 * Lifecycle hooks for a session keyed by ParamConfig: an int-returning request, start, VoiceConfig
 * events and end.
 */
package com.solnetor.speechsdk.core;

public abstract interface SpeechSessionListener {
    public abstract int onRequest(ParamConfig paramWakeupConfig);

    public abstract void onStart(ParamConfig paramWakeupConfig);

    public abstract void onEvent(VoiceConfig stringContent);

    public abstract void onEnd(ParamConfig paramWakeupConfig);
}
