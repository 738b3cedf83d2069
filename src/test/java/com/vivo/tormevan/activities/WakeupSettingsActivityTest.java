/*
 * Opens WakeupSettingsActivity as a chip-solution device and exercises its rows. The class-level
 * setup fixes the solution before the app class loads, and the lazily started application is
 * created only on the first resolver() call. Each test then seeds Settings.System or
 * Settings.Secure, opens the screen, clicks preferences through the support helpers, and checks
 * which rows exist, the stored settings read through setting(), the intents ShadowActivity
 * records, toasts, dialogs, and the search index provider. ShadowSensorPrivacy keeps static state,
 * so it is reset after every test.
 */
package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.click;
import static com.vivo.tormevan.activities.TrainingTestSupport.openSettings;
import static com.vivo.tormevan.activities.TrainingTestSupport.pref;
import static com.vivo.tormevan.activities.TrainingTestSupport.settingsFragment;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.setting;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.SensorPrivacyManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.tormevan.R;
import com.vivo.tormevan.services.WakeupTestSupport;
import com.vivo.voicewakeup.search.search.IndexRawData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.util.AudioUtils;

/**
 * The wakeup settings screen on a device with the low-power chip solution, opened as the app
 * opens it. TormeVanApp reads the solution when its class loads: the property is set before the
 * class is loaded in these tests' own sandbox (a config of their own: the instrumented package).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "navigation", shadows = {ShadowSystemConfiguration.class, ShadowSensorPrivacy.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WakeupSettingsActivityTest {
    // Stays null until resolver() starts the app. A test that reads app must reach resolver()
    // first, directly or through trainedAndOn.
    private Application app;

    /** Runs in the sandbox before TormeVanApp's class is loaded there. */
    @BeforeClass
    public static void chipSolution() {
        WakeupTestSupport.chipSolution();
        // Both values are set in the same class-level step, before any test starts the application
        // that reads them.
        ShadowSystemProperties.override("persist.vivo.tormevan.training.chip.type", "1");
    }

    @After
    public void microphonePrivacyOff() {
        // The reset is static, so microphone privacy turned on by one test would otherwise still
        // be on in the next.
        ShadowSensorPrivacy.reset();
    }

    private ContentResolver resolver() {
        if (app == null) {
            app = startApp();
        }
        return app.getContentResolver();
    }

    // Marks a voiceprint as trained and writes the switch. This is the state in which the word
    // rows can appear.
    private void trainedAndOn(boolean on) {
        Settings.System.putInt(resolver(), "com_vivo_agent_wakeup_voiceprint_trained", 1);
        Settings.System.putInt(resolver(), "tormevan_switch", on ? 1 : 0);
    }

    // A plain ACTION_MAIN intent with no extras, so none of the extra-driven start paths run.
    private static WakeupSettingsActivity open() {
        return openSettings(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void searchActionOpensTheScreenWithToolbarAndTheRowsOfTheDevice() {
        // Care mode support is written before opening so the care_mode row is built. This call
        // also starts the app, which the next line needs because it reads app.
        Settings.System.putInt(resolver(), "com_vivo_vociewakeup_care_mode_support", 1);
        Intent intent = new Intent("vivo.intent.action.wakeup.WAKEUP_SETTINGS").setPackage(app.getPackageName())
                .putExtra("tormevan_pull_source", 1).putExtra("needShowback", true);
        // Resolving through the package manager checks that the manifest routes the action to this
        // activity, not just that the activity can be built.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WakeupSettingsActivity.class.getName(), info.activityInfo.name);

        WakeupSettingsActivity activity = openSettings(intent);
        VToolbar toolbar = activity.findViewById(R.id.settings_toolbar);
        assertEquals(app.getString(R.string.wakeup_settings_title), toolbar.getTitle().toString());
        assertTrue(settingsFragment(activity).getListView() instanceof VRecyclerView);

        PreferenceScreen screen = settingsFragment(activity).getPreferenceScreen();
        // No switch value has been written yet, so the row starts unchecked.
        assertFalse(((CheckBoxPreference) screen.findPreference("voice_wakeup")).isChecked());
        assertTrue(screen.findPreference("care_mode") instanceof CheckBoxPreference);
        assertTrue(screen.findPreference("keywakeup_divide") instanceof PreferenceCategory);
        // Untrained and off: no word rows; the chip device has no soft word and no car rows.
        for (String removed : new String[]{"wakeup_word", "care_mode_wakeup_word", "train_again", "train_append",
                "wakeup_settings", "soft_wakeup_word", "soft_care_mode_wakeup_word", "carmode_tormevan",
                "carmode_wakeup_enhance", "auto_open", "disable_status_tip", "enable_jovi_tip"}) {
            // The row key is the failure message, so a leftover row is named in the report.
            assertNull(removed, screen.findPreference(removed));
        }
    }

    @Test
    public void voiceWakeupSwitchTurnsOnWithVoiceprintAndOffHidesTheWordRow() {
        trainedAndOn(false);
        WakeupSettingsActivity activity = open();
        CheckBoxPreference wakeup = pref(activity, "voice_wakeup");
        assertNull(pref(activity, "wakeup_word"));

        // A voiceprint already exists, so turning on stores 1 at once, adds the word row and
        // starts no training. Turning off reverses both.
        click(wakeup);
        assertEquals(1, setting("tormevan_switch"));
        assertTrue(wakeup.isChecked());
        assertNotNull(pref(activity, "wakeup_word"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(wakeup);
        assertEquals(0, setting("tormevan_switch"));
        assertFalse(wakeup.isChecked());
        assertNull(pref(activity, "wakeup_word"));
    }

    @Test
    public void voiceWakeupWithoutVoiceprintTrainsFirstAndTheTrainingResultTurnsItOn() {
        WakeupSettingsActivity activity = open();
        // Without the trained flag, the click starts training for a result instead of turning on.
        click(pref(activity, "voice_wakeup"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoiceprintTrainingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(-1, started.intent.getIntExtra("key_wakeupword_type", 0));
        assertFalse(started.intent.getBooleanExtra("key_wakeupword_append", true));
        // The switch is not written when training starts; it changes only once the result arrives.
        assertEquals(-1, setting("tormevan_switch"));

        // RESULT_OK from training, followed by idleAll for the posted work, is what finally stores
        // 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idleAll();
        assertEquals(1, setting("tormevan_switch"));
    }

    @Test
    public void blockedMicrophoneShowsTheToastAndKeepsWakeupOff() {
        // With this secure value at 0, the click shows the permission toast and starts nothing.
        Settings.Secure.putInt(resolver(), "ct_peripheral_microphone", 0);
        WakeupSettingsActivity activity = open();
        click(pref(activity, "voice_wakeup"));

        assertEquals(app.getString(R.string.microphone_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Idling 150 ms lets short delayed work run, so a late write of the switch would still be
        // caught by the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(0, setting("tormevan_switch"));
    }

    @Test
    public void wakeWordRowOpensTrainingOnceWithin500MsAndAppendRowOpensAppendTraining() {
        trainedAndOn(true);
        WakeupSettingsActivity activity = open();
        Preference word = pref(activity, "wakeup_word");

        click(word);
        Intent training = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceprintTrainingActivity.class.getName(), training.getComponent().getClassName());
        assertEquals(0, training.getIntExtra("launchType", -1));
        assertFalse(training.getBooleanExtra("key_wakeupword_append", true));
        // A second click right after the first starts nothing, because the clock has not moved
        // between the two clicks.
        click(word);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A different row is not held back by that block and starts append training.
        click(pref(activity, "train_append"));
        Intent append = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceprintTrainingActivity.class.getName(), append.getComponent().getClassName());
        assertTrue(append.getBooleanExtra("key_wakeupword_append", false));

        // Turning wakeup off takes the append row away with the word row.
        click(pref(activity, "voice_wakeup"));
        assertNull(pref(activity, "train_append"));
    }

    @Test
    public void careModeOnTrainsForCareModeAndOffAsksThenResetsTheWord() {
        trainedAndOn(true);
        Settings.System.putInt(resolver(), "com_vivo_vociewakeup_care_mode_support", 1);
        WakeupSettingsActivity activity = open();
        CheckBoxPreference careMode = pref(activity, "care_mode");

        // Turning care mode on starts training for a result with launchType 3. A RESULT_OK with
        // null data is enough to store status 1 and add the care word row.
        click(careMode);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.intent.getIntExtra("launchType", -1));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleAll();
        assertEquals(1, setting("com_vivo_vociewakeup_care_mode_status"));
        assertNotNull(pref(activity, "care_mode_wakeup_word"));

        // A distinct display word is written first so the reset to entry 0 of jovi_swt_array is
        // visible. Turning off goes through a dialog, and only its positive button clears status
        // and word.
        Settings.System.putString(resolver(), "display_wakeup_word", "care word");
        click(careMode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();
        assertEquals(0, setting("com_vivo_vociewakeup_care_mode_status"));
        assertEquals(app.getResources().getStringArray(R.array.jovi_swt_array)[0],
                Settings.System.getString(resolver(), "display_wakeup_word"));
        assertFalse(careMode.isChecked());
    }

    @Test
    public void careModeActionExtraStartsCareModeTrainingOnOpening() {
        trainedAndOn(true);
        Settings.System.putInt(resolver(), "com_vivo_vociewakeup_care_mode_support", 1);
        // The extra alone starts care mode training while the screen opens, with launchType 3 and
        // word index 0, and no click is needed.
        WakeupSettingsActivity activity = openSettings(new Intent().putExtra("care_mode_action", 1));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoiceprintTrainingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.intent.getIntExtra("launchType", -1));
        assertEquals(0, started.intent.getIntExtra("key_wakeupword_index", -1));
    }

    @Test
    public void anotherAppRecordingShowsTheUnavailableTip() {
        trainedAndOn(true);
        AudioManager audioManager = AudioUtils.getAudioManager();
        // One active microphone recording from another package is registered before opening, so
        // the screen sees it while it builds its rows.
        shadowOf(audioManager).setActiveRecordingConfigurations(Collections.singletonList(
                shadowOf(audioManager).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "org.example.recorder")), false);
        WakeupSettingsActivity activity = open();

        assertNotNull(pref(activity, "disable_status_tip"));
        TextView status = activity.findViewById(R.id.status_text);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.disable_status_text), status.getText().toString());
        // This case shows the plain status text and hides the link text, the opposite of the
        // privacy case below.
        assertEquals(View.GONE, activity.findViewById(R.id.check_agree_and_open_text).getVisibility());
    }

    @Test
    public void microphonePrivacyShowsTheOperableTipWhoseLinkAsksForTheSensorUseDialog() {
        trainedAndOn(true);
        // The first open shows that the tip row comes from privacy and not from the trained state.
        assertNull(pref(open(), "disable_status_tip"));

        app.getSystemService(SensorPrivacyManager.class).setSensorPrivacy(SensorPrivacyManager.Sensors.MICROPHONE, true);
        WakeupSettingsActivity activity = open();
        assertNotNull(pref(activity, "disable_status_tip"));
        assertEquals(View.GONE, activity.findViewById(R.id.status_text).getVisibility());
        TextView link = activity.findViewById(R.id.check_agree_and_open_text);
        assertEquals(View.VISIBLE, link.getVisibility());

        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(Collections.singletonList(SensorPrivacyManager.Sensors.MICROPHONE), ShadowSensorPrivacy.dialogs);
    }

    @Test
    public void assistantTipLinksToTheAssistantSettingsWhenTheAssistantIsOff() {
        trainedAndOn(true);
        // With this secure value at 1, the assistant tip replaces the status tip.
        Settings.Secure.putInt(resolver(), "jovi_voice_uninstall_switch", 1);
        WakeupSettingsActivity activity = open();
        assertNotNull(pref(activity, "enable_jovi_tip"));
        assertNull(pref(activity, "disable_status_tip"));

        activity.findViewById(R.id.check_open_text).performClick();
        // The intent is read from the application shadow because the screen starts it through the
        // application context, not the activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("vivo.intent.action.JOVI_SETTINGS", intent.getAction());
        assertEquals("jovi_uninstall_switch", intent.getStringExtra(":settings:fragment_args_key"));
    }

    @Test
    public void searchProviderIndexesTheRowsAndHidesTheOnesTheDeviceLacks() {
        // Called only to start the app, so app is set for the provider calls.
        resolver();
        List<? extends IndexRawData> raw = WakeupSettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getRawDataToIndex(app, true);
        // Nine raw entries come back; the first is the voice_wakeup row with its title and the
        // action that opens this screen.
        assertEquals(9, raw.size());
        assertEquals("voice_wakeup", raw.get(0).key);
        assertEquals(app.getString(R.string.voice_wakeup_title), raw.get(0).title);
        assertEquals("vivo.intent.action.wakeup.WAKEUP_SETTINGS", raw.get(0).intentAction);

        // Untrained, without care mode support, on a chip device: the word, append, soft word,
        // care mode and auto open rows are all non-indexable while the switch row stays indexable.
        List<String> hidden = WakeupSettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(app);
        assertFalse(hidden.contains("voice_wakeup"));
        for (String key : new String[]{"wakeup_word", "train_append", "soft_wakeup_word", "care_mode", "auto_open"}) {
            assertTrue(key, hidden.contains(key));
        }
        trainedAndOn(true);
        // The provider reads the current settings on each call, so training and turning on makes
        // the word row indexable without reopening anything.
        assertFalse(WakeupSettingsActivity.SEARCH_INDEX_DATA_PROVIDER.getNonIndexableKeys(app).contains("wakeup_word"));
    }
}
