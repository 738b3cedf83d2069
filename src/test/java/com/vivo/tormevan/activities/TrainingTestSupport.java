/*
 * Static helpers that drive the training and settings screens under Robolectric. open and
 * trainFromTheSettingsScreen keep the one training screen they build in opened, so that close()
 * can take it through pause, stop and destroy and clear the microphone source. Almost every step
 * calls idleAll so that queued work runs before the next check. trainsOk and inAMinute move the
 * system clock forward 100 ms at a time, giving the screen's timers and threads up to a minute of
 * app time.
 */
package com.vivo.tormevan.activities;

import static com.vivo.tormevan.services.WakeupTestSupport.concat;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.microphone;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.preference.Preference;

import com.vivo.tormevan.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The training screen as the settings screen opens it, a microphone that hears the user say the
 * word (1 s of speech, then 1 s of silence, over and over) and prompts that play for 300 ms; and
 * the settings screen with its rows.
 */
public final class TrainingTestSupport {
    /**
     * The two IDs a Start button can have; tapStart uses whichever one has a click listener.
     */
    static final int START = 2131296920;
    static final int START_ROM13 = 2131296921;

    /**
     * At most one screen at a time; a second open replaces the reference without closing the
     * first.
     */
    private static ActivityController<VoiceprintTrainingActivity> opened;

    private TrainingTestSupport() {
    }

    /**
     * A microphone that has nothing to give yet (each read waits 20 ms and returns no bytes), so
     * that only the events the test sends drive the screen.
     */
    static void microphoneHearsNothing() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The short sleep keeps the recording thread from spinning on reads that
                    // return nothing.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see that it
                    // was asked to stop.
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
        });
    }

    /** Closes the screen the test opened, which stops its trainer and recording thread. */
    public static void close() {
        if (opened != null) {
            // Runs the lifecycle in order so the screen can stop its trainer and recording thread;
            // idleAll then runs whatever that queued.
            opened.pause().stop().destroy();
            opened = null;
            idleAll();
        }
        // Runs even when nothing was opened, so the next test never inherits a microphone source.
        ShadowAudioRecord.clearSource();
    }

    public static void userSaysTheWord(boolean stereo) {
        userSaysTheWord(stereo, 8000);
    }

    /** The same at a given loudness (the second word's keyword thresholds want a louder voice). */
    static void userSaysTheWord(boolean stereo, int amplitude) {
        // One cycle of 1 s tone at the given amplitude and 1 s of silence.
        byte[] mono = concat(tone(1000, amplitude), tone(1000, 0));
        microphone(stereo ? stereo(mono) : mono, true);
        // Every media source reports a 300 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    public static ActivityController<VoiceprintTrainingActivity> open(int launchType, int word, boolean append) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceprintTrainingActivity.class);
        // The same value is passed as both the word type and the word index.
        intent.putExtra("key_wakeupword_type", word);
        intent.putExtra("launchType", launchType);
        intent.putExtra("key_wakeupword_index", word);
        intent.putExtra("path", "01");
        intent.putExtra("key_wakeupword_append", append);
        // setup() runs create, start and resume, so the screen is live when it is returned.
        ActivityController<VoiceprintTrainingActivity> controller =
                Robolectric.buildActivity(VoiceprintTrainingActivity.class, intent).setup();
        opened = controller;
        idleAll();
        return controller;
    }

    /** Taps Start (the button of this ROM version, the one with a click listener). */
    public static void tapStart(VoiceprintTrainingActivity activity) {
        View start = activity.findViewById(START);
        // Falls back to the other Start ID when this one has no click listener.
        if (!start.hasOnClickListeners()) {
            start = activity.findViewById(START_ROM13);
        }
        start.performClick();
        idleAll();
    }

    /** The settings screen opened with this intent once the app has started. */
    static WakeupSettingsActivity openSettings(Intent intent) {
        // The app is started first, then the settings screen is built on it.
        startApp();
        WakeupSettingsActivity activity = Robolectric.buildActivity(WakeupSettingsActivity.class, intent).setup().get();
        idleAll();
        return activity;
    }

    static WakeupSettingsFragment settingsFragment(WakeupSettingsActivity activity) {
        return (WakeupSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The settings row with this key, or null where the screen has removed it. */
    static <T extends Preference> T pref(WakeupSettingsActivity activity, String key) {
        return settingsFragment(activity).findPreference(key);
    }

    static void click(Preference preference) {
        preference.performClick();
        idleAll();
    }

    /**
     * The user turns voice wakeup on in the settings screen and says the word (on one or two
     * microphones) on the training screen it opens, whose result goes back to the settings
     * screen, then leaves the settings; true if training ended OK.
     */
    public static boolean trainFromTheSettingsScreen(boolean stereo) throws InterruptedException {
        userSaysTheWord(stereo);
        ActivityController<WakeupSettingsActivity> screen = Robolectric.buildActivity(WakeupSettingsActivity.class).setup();
        idleAll();
        WakeupSettingsActivity settings = screen.get();
        click(pref(settings, "voice_wakeup"));
        // The intent the settings screen started for a result; building the training screen from
        // it reproduces the real hand-off.
        Intent training = shadowOf(settings).getNextStartedActivityForResult().intent;
        opened = Robolectric.buildActivity(VoiceprintTrainingActivity.class, training).setup();
        idleAll();
        VoiceprintTrainingActivity activity = opened.get();
        tapStart(activity);
        boolean ok = trainsOk(activity);
        // The training screen is closed before its result code and intent are delivered back to
        // the settings screen.
        close();
        shadowOf(settings).receiveResult(training, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idleAll();
        screen.pause().stop().destroy();
        idleAll();
        return ok;
    }

    /** Lets up to a minute of app time pass until the screen finishes with RESULT_OK; true if it did. */
    public static boolean trainsOk(VoiceprintTrainingActivity activity) throws InterruptedException {
        return inAMinute(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }

    /** Lets up to a minute of app time pass until the condition holds; true if it did. */
    static boolean inAMinute(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 steps of 100 ms each; the 5 ms real sleep gives background threads time to run
        // between steps.
        for (long t = 0; t < 60000 && !condition.getAsBoolean(); t += 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idleAll();
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition that first holds after the last step
        // still counts.
        return condition.getAsBoolean();
    }
}
