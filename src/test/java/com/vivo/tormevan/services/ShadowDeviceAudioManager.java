/*
 * Robolectric shadow of AudioManager that makes every parameter string passed to the inherited
 * setParameters end in ';', and leaves all other AudioManager behaviour to ShadowAudioManager.
 */
package com.vivo.tormevan.services;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The device's audio HAL takes "key=value" parameters with or without a closing ';' (the app
 * sends them without); Robolectric's AudioManager refuses the latter. This one keeps the rest of
 * Robolectric's AudioManager and accepts both.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        // A string that already ends in ';' passes through unchanged, so ';;' is never produced.
        // An empty string becomes ";".
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
