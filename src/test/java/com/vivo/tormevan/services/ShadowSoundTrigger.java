/*
 * Shadows the static SoundTrigger entry points so that listing and attaching modules work without
 * a middleware service. Listing always adds exactly one module, with id 1. Attaching builds a
 * SoundTriggerModule by reflection, with a null service and a null Looper. The constructor shadow
 * in ShadowSoundTriggerModule takes that construction over and keeps only the listener.
 */
package com.vivo.tormevan.services;

import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.media.permission.Identity;
import android.media.soundtrigger_middleware.ISoundTriggerMiddlewareService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

/**
 * Stand-in for the sound-trigger middleware that SoundTrigger lists and attaches modules through:
 * one keyphrase module (id 1), attached as a ShadowSoundTriggerModule.
 */
@Implements(value = SoundTrigger.class, isInAndroidSdk = false)
public class ShadowSoundTrigger {
    /**
     * Reported as the UUID of the one listed module.
     */
    static final String MODULE_UUID = "68ab2d40-e860-11e3-95ef-0002a5d5c51b";

    @Implementation
    protected static int listModulesAsOriginator(ArrayList<SoundTrigger.ModuleProperties> modules, Identity identity) {
        // The module is appended rather than replacing the list's contents, so entries already in
        // the list stay. Calling this twice on the same list adds a second module with the same
        // id.
        modules.add(new SoundTrigger.ModuleProperties(1, "stand-in", "sound trigger stand-in", MODULE_UUID, 1,
                "", 4, 1, 1, SoundTrigger.RECOGNITION_MODE_VOICE_TRIGGER | SoundTrigger.RECOGNITION_MODE_USER_IDENTIFICATION,
                true, 2000, false, 0, true, 0));
        // Status 0 is returned on every call, whatever the identity; nothing here reports a
        // failure.
        return 0;
    }

    @Implementation
    protected static SoundTriggerModule attachModuleAsOriginator(int moduleId, SoundTrigger.StatusListener listener,
            Handler handler, Identity identity) {
        // moduleId is passed through unchanged, so attaching any id succeeds, not only the listed
        // id 1. The handler argument is dropped.
        return ReflectionHelpers.callConstructor(SoundTriggerModule.class,
                ClassParameter.from(ISoundTriggerMiddlewareService.class, null),
                ClassParameter.from(int.class, moduleId),
                ClassParameter.from(SoundTrigger.StatusListener.class, listener),
                ClassParameter.from(Looper.class, null),
                ClassParameter.from(Identity.class, identity));
    }
}
