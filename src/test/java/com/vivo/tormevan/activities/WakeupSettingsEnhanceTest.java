package com.vivo.tormevan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;

import com.vivo.tormevan.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    @BeforeClass
    public static void enhanceModel() {
        ShadowSystemProperties.override("persist.vivo.tormevan.solution.type", "chip");
        ShadowSystemProperties.override("ro.product.model.bbk", "PD2046");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enhanceWithoutVoiceprintOffersTrainingAndTheTrainingResultTurnsItOn() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 1);
        WakeupSettingsActivity activity = Robolectric.buildActivity(WakeupSettingsActivity.class).setup().get();
        idle();
        WakeupSettingsFragment fragment = (WakeupSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        CheckBoxPreference enhance = fragment.findPreference("carmode_wakeup_enhance");
        assertEquals(app.getString(R.string.cycle_carmode_tormevan_enhance), enhance.getTitle().toString());

        enhance.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.IntentForResult training = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VoiceprintTrainingActivity.class.getName(), training.intent.getComponent().getClassName());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "wakeup_enhance_enabled", 0));
        shadowOf(activity).receiveResult(training.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "wakeup_enhance_enabled", -1));
        assertTrue(enhance.isChecked());
    }
}
