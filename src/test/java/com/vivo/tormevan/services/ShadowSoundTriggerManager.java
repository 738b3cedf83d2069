/*
 * Shadows SoundTriggerManager with two static maps keyed by model UUID. updateModel stores models,
 * createSoundTriggerDetector makes a detector only for a stored UUID, and deleteModel drops both.
 * Tests read that state back through loadedModel and detectorOf. When SpeechDetector finds speech,
 * hear() fires the started detectors of models that are still loaded. Each one gets a payload
 * holding the audio as 16 kHz stereo PCM after 8 zero bytes. The maps are static so they outlive
 * any one manager instance, and reset() clears them between tests.
 */
package com.vivo.tormevan.services;

import android.content.Context;
import android.hardware.soundtrigger.SoundTrigger;
import android.media.AudioFormat;
import android.media.soundtrigger.SoundTriggerDetector;
import android.media.soundtrigger.SoundTriggerManager;
import android.os.Handler;

import com.android.internal.app.ISoundTriggerService;
import com.android.internal.app.ISoundTriggerSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sound-trigger hardware behind SoundTriggerManager (generic models), which the
 * host lacks: it keeps the models the app loads and the detectors it starts, and hear() plays
 * the chip's part: audio holding speech (by frame energy) triggers every started detector of a
 * loaded model, with the audio of its two microphones as trigger audio behind an 8-byte header.
 */
@Implements(value = SoundTriggerManager.class, isInAndroidSdk = false)
public class ShadowSoundTriggerManager {
    /**
     * Concurrent maps let the app's threads and the test thread read and write without extra
     * locking.
     */
    private static final Map<UUID, SoundTriggerManager.Model> models = new ConcurrentHashMap<>();
    private static final Map<UUID, SoundTriggerDetector> detectors = new ConcurrentHashMap<>();

    /**
     * The body is empty so the real constructor never runs and no service is needed; all state
     * lives in the static maps.
     */
    @Implementation
    protected void __constructor__(Context context, ISoundTriggerService service) {
    }

    @Implementation
    protected void updateModel(SoundTriggerManager.Model model) {
        // A later model with the same UUID replaces the earlier one.
        models.put(model.getModelUuid(), model);
    }

    @Implementation
    protected void deleteModel(UUID uuid) {
        models.remove(uuid);
        // The detector is dropped together with its model, so detectorOf returns null afterwards
        // and hear can no longer reach it.
        detectors.remove(uuid);
    }

    @Implementation
    protected SoundTriggerDetector createSoundTriggerDetector(UUID uuid, SoundTriggerDetector.Callback callback,
            Handler handler) {
        if (!models.containsKey(uuid)) {
            // The caller gets null for a UUID that was never loaded with updateModel, or that was
            // deleted since.
            return null;
        }
        // The detector is built through ShadowSoundTriggerDetector's constructor shadow, which
        // keeps only the callback, so the session and model can be null.
        SoundTriggerDetector detector = ReflectionHelpers.callConstructor(SoundTriggerDetector.class,
                ClassParameter.from(ISoundTriggerSession.class, null),
                ClassParameter.from(SoundTrigger.GenericSoundModel.class, null),
                ClassParameter.from(SoundTriggerDetector.Callback.class, callback),
                ClassParameter.from(Handler.class, handler));
        // A second detector for the same UUID replaces the first one, and hear never fires the
        // replaced one again.
        detectors.put(uuid, detector);
        return detector;
    }

    public static SoundTriggerManager.Model loadedModel(UUID uuid) {
        return models.get(uuid);
    }

    /** The detector the app created for a model, or null. */
    public static ShadowSoundTriggerDetector detectorOf(UUID uuid) {
        SoundTriggerDetector detector = detectors.get(uuid);
        // Shadow.extract returns the shadow Robolectric attached to this detector; tests check
        // isStarted through it.
        return detector == null ? null : Shadow.extract(detector);
    }

    /** The chip hears pcm (16 kHz 16-bit mono); returns how many detectors it triggered. */
    public static int hear(byte[] pcm) {
        return hear(pcm, true);
    }

    /** As hear(pcm); without a capture session when captureAvailable is false. */
    public static int hear(byte[] pcm, boolean captureAvailable) {
        // Silence, or too little voiced audio, triggers nothing and returns 0 before any detector
        // is looked at.
        if (!SpeechDetector.holdsSpeech(pcm)) {
            return 0;
        }
        // The started detectors are collected first and fired afterwards. This way, callbacks that
        // stop, restart or delete detectors do not change which detectors this call triggers.
        List<ShadowSoundTriggerDetector> started = new ArrayList<>();
        for (Map.Entry<UUID, SoundTriggerDetector> entry : detectors.entrySet()) {
            ShadowSoundTriggerDetector shadow = Shadow.extract(entry.getValue());
            if (shadow.isStarted() && models.containsKey(entry.getKey())) {
                started.add(shadow);
            }
        }
        // The mono pcm is turned into the audio reported for the two microphones, which the format
        // below declares as CHANNEL_IN_STEREO.
        byte[] microphones = WakeupTestSupport.stereo(pcm);
        // The first 8 bytes stay zero as a header and the audio starts at offset 8. For example,
        // 8000 bytes of microphone audio give a 8008-byte trigger array.
        byte[] trigger = new byte[microphones.length + 8];
        System.arraycopy(microphones, 0, trigger, 8, microphones.length);
        AudioFormat format = new AudioFormat.Builder().setSampleRate(16000)
                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
        for (ShadowSoundTriggerDetector shadow : started) {
            // Each payload is built by reflection with true, the given captureAvailable, the
            // shared format, the int 1 and the same trigger array. SoundTriggerWrapperServiceTest
            // expects that 1 back as the agent's sessionid when capture is available.
            SoundTriggerDetector.EventPayload payload = ReflectionHelpers.callConstructor(
                    SoundTriggerDetector.EventPayload.class,
                    ClassParameter.from(boolean.class, true),
                    ClassParameter.from(boolean.class, captureAvailable),
                    ClassParameter.from(AudioFormat.class, format),
                    ClassParameter.from(int.class, 1),
                    ClassParameter.from(byte[].class, trigger));
            // detect stops the detector first, so a second hear with no restart in between returns
            // 0.
            shadow.detect(payload);
        }
        // The count is the number of detectors fired, not the number of models loaded.
        return started.size();
    }

    @Resetter
    public static void reset() {
        // Robolectric runs this between tests, so the models and detectors of one test do not leak
        // into the next.
        models.clear();
        detectors.clear();
    }
}
