/*
 * Keeps sensor privacy state in process memory for SensorPrivacyManager calls. Toggles go into a
 * static set keyed only by sensor, the queries read that set, and dialog requests are appended to
 * a list that tests can inspect. Both collections are static and outlive one test until reset() is
 * called.
 */
package com.vivo.tormevan.activities;

import android.hardware.SensorPrivacyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The system's sensor privacy service, which the host answers with nothing: it keeps the privacy
 * toggle of each sensor as the user sets it, and the sensors whose use dialog the system was asked
 * to show.
 */
@Implements(SensorPrivacyManager.class)
public class ShadowSensorPrivacy {
    /**
     * Static, so a toggle set in one test stays set until reset().
     */
    private static final Set<Integer> blocked = new HashSet<>();
    static final List<Integer> dialogs = new ArrayList<>();

    @Implementation
    protected void setSensorPrivacy(int source, int sensor, boolean enable, int userId) {
        if (enable) {
            blocked.add(sensor);
        } else {
            blocked.remove(sensor);
        }
    }

    @Implementation
    protected boolean isSensorPrivacyEnabled(int toggleType, int sensor) {
        return blocked.contains(sensor);
    }

    @Implementation
    protected void showSensorUseDialog(int sensor) {
        // Requests keep their order, and duplicates are recorded.
        dialogs.add(sensor);
    }

    /** The host does not reset a test's own shadow: the test class does after each test. */
    static void reset() {
        blocked.clear();
        dialogs.clear();
    }
}
