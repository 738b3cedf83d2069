/*
 * Shadows SoundTriggerDetector as a started flag plus the callback given at construction.
 * ShadowSoundTriggerManager.hear reads isStarted to choose which detectors to fire, then calls
 * detect on each. detect clears the flag before it invokes the callback, so the app must call
 * startRecognition again before it can get another detection.
 */
package com.vivo.tormevan.services;

import android.hardware.soundtrigger.SoundTrigger;
import android.media.soundtrigger.SoundTriggerDetector;
import android.os.Handler;

import com.android.internal.app.ISoundTriggerSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a detector of the sound-trigger hardware: it records whether recognition runs
 * and hands the chip's detections to the app's callback (see ShadowSoundTriggerManager.hear).
 */
@Implements(value = SoundTriggerDetector.class, isInAndroidSdk = false)
public class ShadowSoundTriggerDetector {
    private SoundTriggerDetector.Callback callback;
    /**
     * The flag is volatile so that a write made on one thread is seen by reads on other threads.
     */
    private volatile boolean started;

    @Implementation
    protected void __constructor__(ISoundTriggerSession session, SoundTrigger.GenericSoundModel model,
            SoundTriggerDetector.Callback callback, Handler handler) {
        // The session, model and handler are ignored. onDetected is later called directly on the
        // caller's thread, not posted to the handler.
        this.callback = callback;
    }

    @Implementation
    protected boolean startRecognition(int recognitionFlags) {
        // recognitionFlags is not checked, and starting twice has the same effect as starting
        // once.
        started = true;
        return true;
    }

    @Implementation
    protected boolean stopRecognition() {
        started = false;
        return true;
    }

    boolean isStarted() {
        return started;
    }

    /** One detection: the chip stops recognition until the app starts it again. */
    void detect(SoundTriggerDetector.EventPayload payload) {
        // The flag is cleared before the callback runs, so a callback that restarts recognition
        // leaves the detector started.
        started = false;
        callback.onDetected(payload);
    }
}
