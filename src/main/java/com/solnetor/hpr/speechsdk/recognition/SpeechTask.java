/*
 * Abstract task run with a ParamMap that keeps an AudioCallback and an active flag; subclasses
 * decide how setActive changes that flag.
 */
package com.solnetor.hpr.speechsdk.recognition;

public abstract class SpeechTask {
    public AudioCallback audioCallback;
    public boolean active;

    public abstract int run(ParamMap paramMap);

    public abstract void setActive(boolean active);

    public SpeechTask(AudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    public boolean isActive() {
        return this.active;
    }
}
