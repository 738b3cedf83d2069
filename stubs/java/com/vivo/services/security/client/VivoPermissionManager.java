/*
 * Stand-in for the maker's permission service client
 * com.vivo.services.security.client.VivoPermissionManager (part of the maker's framework). Its
 * stealth-mode sensor privacy is the system's privacy toggle of that sensor (SensorPrivacyManager;
 * the sensor numbers are the framework's, 1 is the microphone). The toggle is device-wide, so the
 * package name does not change the answer.
 */
package com.vivo.services.security.client;

import android.app.ActivityThread;
import android.hardware.SensorPrivacyManager;

public class VivoPermissionManager {
    public boolean isStealthModeSensorPrivacyEnabled(int sensor, String packageName) {
        return SensorPrivacyManager.getInstance(ActivityThread.currentApplication()).isSensorPrivacyEnabled(sensor);
    }
}
