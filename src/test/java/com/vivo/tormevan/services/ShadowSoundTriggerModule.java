/*
 * Shadows SoundTriggerModule with a loaded-model map per instance and a static map of started
 * handles. loadSoundModel hands out increasing handles from a static counter, and startRecognition
 * registers a handle that is loaded. When SpeechDetector finds speech, hear() reports one
 * recognition per started handle, then forgets that handle so the app has to start it again. The
 * event's opaque data is a little-endian int header that ends with the score twice and the pcm
 * length, followed by the mono pcm itself. reset() clears the started handles and restarts handle
 * numbering.
 */
package com.vivo.tormevan.services;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.media.AudioFormat;
import android.media.permission.Identity;
import android.media.soundtrigger_middleware.ISoundTriggerMiddlewareService;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a keyphrase module of the sound-trigger hardware (Qualcomm SVA style): it loads
 * keyphrase models, runs recognition per model handle, and hear() plays the chip's part: audio
 * holding speech gives a recognition event for each started model, whose opaque data carries
 * the keyword and voiceprint scores (SpeechDetector.score of the audio) and the keyword audio.
 */
@Implements(value = SoundTriggerModule.class, isInAndroidSdk = false)
public class ShadowSoundTriggerModule {
    /**
     * The map is static so hear() can reach every started model across module instances. It maps
     * each handle to its module, and the module's shadow holds the listener.
     */
    private static final Map<Integer, SoundTriggerModule> startedModels = new ConcurrentHashMap<>();
    /**
     * The counter is shared by all module instances, so handles stay unique across modules until
     * reset.
     */
    private static int nextHandle = 1;

    /**
     * Robolectric injects the real module this shadow belongs to. It is stored in startedModels so
     * hear can extract this shadow again.
     */
    @RealObject
    private SoundTriggerModule realModule;
    private SoundTrigger.StatusListener listener;
    private final Map<Integer, SoundTrigger.SoundModel> loaded = new ConcurrentHashMap<>();

    @Implementation
    protected void __constructor__(ISoundTriggerMiddlewareService service, int moduleId,
            SoundTrigger.StatusListener listener, Looper looper, Identity identity) {
        // Only the listener is kept, and hear delivers recognitions to it directly.
        this.listener = listener;
    }

    @Implementation
    protected int loadSoundModel(SoundTrigger.SoundModel model, int[] handle) {
        // After reset, handles start at 1 and are never reused; for example, two loads give 1 and
        // then 2.
        int h = nextHandle++;
        loaded.put(h, model);
        // handle[0] receives the new handle, so the caller must pass an array of at least length
        // 1. A status of 0 means the load succeeded.
        handle[0] = h;
        return 0;
    }

    @Implementation
    protected int unloadSoundModel(int handle) {
        // Unloading also stops a started model, so hear no longer reports it.
        startedModels.remove(handle);
        // A handle that is unknown or already unloaded gives -22.
        return loaded.remove(handle) != null ? 0 : -22;
    }

    @Implementation
    protected int startRecognition(int handle, SoundTrigger.RecognitionConfig config) {
        // Only a handle loaded on this same module can start; any other handle gives -22.
        if (!loaded.containsKey(handle)) {
            return -22;
        }
        // Starting a handle that is already started just overwrites its entry.
        startedModels.put(handle, realModule);
        return 0;
    }

    @Implementation
    protected int stopRecognition(int handle) {
        // A handle that is not started gives -38. This includes a handle whose start a hear() has
        // already used up.
        return startedModels.remove(handle) != null ? 0 : -38;
    }

    /** The chip hears pcm (16 kHz 16-bit mono); returns how many recognitions it reported. */
    public static int hear(byte[] pcm) {
        if (!SpeechDetector.holdsSpeech(pcm)) {
            return 0;
        }
        // The keyword and voiceprint fields both carry this same score. For example, 22 voiced
        // frames give 44, and 50 or more frames give 100.
        int score = SpeechDetector.score(pcm);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Each field is a 4-byte little-endian int. The score pair sits at bytes 8 and 12, the pcm
        // length at byte 20, and the pcm starts at byte 24.
        writeInt(data, 0x2);
        writeInt(data, 8);
        writeInt(data, score);
        writeInt(data, score);
        writeInt(data, 0x8);
        writeInt(data, pcm.length);
        data.write(pcm, 0, pcm.length);
        AudioFormat format = new AudioFormat.Builder().setSampleRate(16000)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
        int count = 0;
        // Each started handle is removed before its listener runs, so one hear reports each
        // started model once. A model that the listener restarts waits for the next hear.
        for (Map.Entry<Integer, SoundTriggerModule> entry : startedModels.entrySet()) {
            ShadowSoundTriggerModule shadow = Shadow.extract(entry.getValue());
            startedModels.remove(entry.getKey());
            // The event names the handle and carries a fresh copy of the opaque data from
            // toByteArray, together with the current time.
            SoundTrigger.RecognitionEvent event = new SoundTrigger.RecognitionEvent(0, entry.getKey(), true, 1,
                    0, 0, false, format, data.toByteArray(), System.currentTimeMillis());
            shadow.listener.onRecognition(event);
            count++;
        }
        return count;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so these four writes store the
        // value least significant byte first. For example, 8000 is written as 0x40, 0x1F, 0, 0.
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    @Resetter
    public static void reset() {
        // Only the shared static state is reset here; the loaded maps of existing module instances
        // are left as they are.
        startedModels.clear();
        nextHandle = 1;
    }
}
