/*
 * Carries the wakeup word type handed to HotwordTrainer; the constructor ignores its context
 * argument and keeps only the type.
 */
package app.hotword;

import android.content.Context;

import app.voice.TrainerParams;

public class WakeupWordConfig extends TrainerParams {

    private int wakeupType;

    public WakeupWordConfig(Context context, int wakeupType) {
        this.wakeupType = wakeupType;
    }

    public int getWakeupType() {
        return wakeupType;
    }

}
