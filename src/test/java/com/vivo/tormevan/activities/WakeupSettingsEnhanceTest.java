/*
 * Drives the car-mode enhance checkbox of WakeupSettingsActivity under Robolectric, on a device
 * whose model and low-power solution are fixed before any class reads them. With voice wakeup on
 * and no voiceprint setting stored, clicking the row shows a dialog. Confirming it starts
 * VoiceprintTrainingActivity for a result. The enhance setting and the checkbox turn on only after
 * that activity answers with RESULT_OK.
 */
package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.click;
import static com.vivo.tormevan.activities.TrainingTestSupport.openSettings;
import static com.vivo.tormevan.activities.TrainingTestSupport.pref;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;

import com.vivo.tormevan.R;
import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The car-mode rows on a phone model with wakeup enhancement (PD2046) and the low-power chip.
 * The model and the solution are read when their classes load: they are set before that, in
 * these tests' own sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"navigation", "audio"}, shadows = ShadowSystemConfiguration.class)
public class WakeupSettingsEnhanceTest {
    // The overrides run in @BeforeClass, inside the sandbox made for the instrumented packages, so
    // they are in place before the application is created and before the static reads happen.
    @BeforeClass
    public static void enhanceModel() {
        WakeupTestSupport.chipSolution();
        ShadowSystemProperties.override("ro.product.model.bbk", "PD2046");
    }

    @Test
    public void enhanceWithoutVoiceprintOffersTrainingAndTheTrainingResultTurnsItOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The main voice wakeup switch is written before the activity opens, so the settings
        // screen is built with wakeup already on.
        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 1);
        WakeupSettingsActivity activity = openSettings(new Intent(app, WakeupSettingsActivity.class));
        CheckBoxPreference enhance = pref(activity, "carmode_wakeup_enhance");
        assertEquals(app.getString(R.string.cycle_carmode_tormevan_enhance), enhance.getTitle().toString());

        // The click does not toggle the box directly; the assertions below show it goes through
        // the dialog first.
        click(enhance);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleAll drains the pending work, so the positive button's handler has started the
        // training activity before the next started activity is read.
        idleAll();

        ShadowActivity.IntentForResult training = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoiceprintTrainingActivity.class.getName(), training.intent.getComponent().getClassName());
        // Confirming the dialog leaves the stored setting at 0 (absent also reads as 0), so the
        // later 1 can only come from the training result.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "wakeup_enhance_enabled", 0));
        // receiveResult replays RESULT_OK into the activity's result handling. The checks wait for
        // the following idleAll, so any work posted from that result has run.
        shadowOf(activity).receiveResult(training.intent, Activity.RESULT_OK, new Intent());
        idleAll();
        assertEquals(1, setting("wakeup_enhance_enabled"));
        assertTrue(enhance.isChecked());
    }
}
