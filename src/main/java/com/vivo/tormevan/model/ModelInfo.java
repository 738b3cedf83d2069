/*
 * Mutable holder for one sound-trigger model: its name, UUID, slot and wake-up word, the platform
 * model, detector, module and recognition objects tied to it, and its recognition status and
 * session state. toString prints only the name, slot and session status.
 */
package com.vivo.tormevan.model;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.media.soundtrigger.SoundTriggerDetector;
import android.media.soundtrigger.SoundTriggerManager;

import java.util.UUID;

public class ModelInfo {
    public String modelName;
    public UUID modelUuid;
    public int slotId;
    public String wakeupWord;
    public SoundTriggerManager.Model model;
    public SoundTriggerDetector detector;
    public SoundTrigger.KeyphraseSoundModel keyphraseSoundModel;
    public SoundTriggerModule triggerModule;
    public SoundTrigger.RecognitionConfig recognitionConfig;
    public SoundTrigger.KeyphraseRecognitionExtra[] keyphraseExtras;
    public int recognitionStatus;
    public String keyphraseName;
    public SessionStatus sessionStatus;
    public byte[] extraData;

    @Override
    public String toString() {
        return "modelName = " + modelName + ", slotid = " + slotId + ",SessionStatus  " + sessionStatus;
    }

    /**
     * Lifecycle states held in sessionStatus.
     */
    public enum SessionStatus {
        UNLOADED,
        LOADED,
        STARTED,
        STOPPED
    }
}
