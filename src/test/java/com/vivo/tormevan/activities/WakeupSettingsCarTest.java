/*
 * Exercises WakeupSettingsActivity as a car unit with software wakeup and the enhance switch.
 * resolver() starts the app and writes the car flag once, before any screen opens, and open()
 * always goes through it. The tests cover the auto wakeup and auto open switches, the brighten
 * permission dialog shown when the screen is off, and picking a soft wake word in
 * WakeupWordSelectActivity, whose saved choice the settings row then shows.
 */
package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.click;
import static com.vivo.tormevan.activities.TrainingTestSupport.openSettings;
import static com.vivo.tormevan.activities.TrainingTestSupport.pref;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.setting;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.vivo.tormevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.wakeup.WakeupConfigManager;

/**
 * The wakeup settings screen on a car unit: software wakeup with the enhance switch
 * (soft_wakeup_enhance_enabled), no low-power chip. Its own sandbox keeps the switch state that
 * WakeupConfigManager caches apart from the other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "audio", shadows = ShadowSystemConfiguration.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WakeupSettingsCarTest {
    /**
     * Null until resolver() starts the app, so screenOff and every read of app depend on
     * resolver() running first.
     */
    private Application app;

    private ContentResolver resolver() {
        if (app == null) {
            app = startApp();
            // Written only on the first call, right after start and before any screen is built, so
            // every opened screen is built as a car unit.
            Settings.System.putInt(app.getContentResolver(), "soft_wakeup_enhance_enabled", 1);
        }
        return app.getContentResolver();
    }

    private WakeupSettingsActivity open(Intent intent) {
        resolver();
        return openSettings(intent);
    }

    /**
     * Makes PowerManager report the screen as off. It uses app, so resolver() must already have
     * run.
     */
    private void screenOff() {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    @Test
    public void autoWakeupAndAutoOpenSwitchesStoreTheirSettingsWithTheScreenOn() {
        WakeupSettingsActivity activity = open(new Intent());
        assertNull(pref(activity, "voice_wakeup"));
        assertNull(pref(activity, "carmode_tormevan"));
        CheckBoxPreference enhance = pref(activity, "carmode_wakeup_enhance");
        assertEquals(app.getString(R.string.car_auto_wakeup), enhance.getTitle().toString());
        CheckBoxPreference autoOpen = pref(activity, "auto_open");
        // Auto open stays disabled until auto wakeup is on.
        assertFalse(autoOpen.isEnabled());

        // With the screen on, the click stores the setting at once and enables auto open without
        // asking anything.
        click(enhance);
        assertEquals(1, setting("wakeup_enhance_enabled"));
        assertTrue(autoOpen.isEnabled());

        click(autoOpen);
        assertEquals(1, setting("wakeup_auto_enabled"));
        click(autoOpen);
        assertEquals(0, setting("wakeup_auto_enabled"));
    }

    @Test
    public void autoWakeupWithTheScreenOffAsksForTheBrightenPermissionFirst() {
        WakeupSettingsActivity activity = open(new Intent());
        screenOff();
        // With the screen off, the click asks first and does not turn auto wakeup on yet.
        click(pref(activity, "carmode_wakeup_enhance"));
        assertFalse(WakeupConfigManager.isWakeupEnhanceEnabled());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming stores the setting and records that the brighten dialog was shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();
        assertEquals(1, setting("wakeup_enhance_enabled"));
        assertTrue(WakeupConfigManager.isBrightenWakeupDialogShown());
    }

    @Test
    public void softWakeupActionExtraWithTheScreenOffOpensTheBrightenDialogAndCancelKeepsItOff() {
        // The app is started before screenOff because screenOff reads app; open calls resolver()
        // again, which by then does nothing.
        resolver();
        screenOff();
        WakeupSettingsActivity activity = open(new Intent().putExtra("enable_soft_wakeup_action", 1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel leaves both the stored setting and the checkbox off.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleAll();
        assertFalse(WakeupConfigManager.isWakeupEnhanceEnabled());
        assertFalse(((CheckBoxPreference) pref(activity, "carmode_wakeup_enhance")).isChecked());
    }

    @Test
    public void softWakeWordPicksAWordWithItsPreviewAndKeepsItOnBack() {
        // Auto wakeup is already on, so the soft word row exists when the screen opens.
        Settings.System.putInt(resolver(), "wakeup_enhance_enabled", 1);
        WakeupSettingsActivity settings = open(new Intent());
        Preference softWord = pref(settings, "soft_wakeup_word");
        click(softWord);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(WakeupWordSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("word_type", 0));

        // Registers the preview resource with ShadowMediaPlayer, with a 400 ms duration and no
        // preparation delay, so playing it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.wakeup_word_preview_1)),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        // The select screen is built from the very intent the settings screen sent, so it sees
        // word_type 1.
        WakeupWordSelectActivity select = Robolectric.buildActivity(WakeupWordSelectActivity.class, started.intent).setup().get();
        idleAll();
        ListView list = select.findViewById(R.id.word_list);
        assertEquals(2, list.getAdapter().getCount());

        // Child 1 is the second of the two words.
        ImageView play = list.getChildAt(1).findViewById(R.id.choose_item_play);
        play.performClick();
        // While the preview plays, the play icon shows an AnimationDrawable.
        assertTrue(play.getDrawable() instanceof AnimationDrawable);

        // Tapping the row selects the word, and back saves it: type 1 and the default word as the
        // display word.
        list.getChildAt(1).findViewById(R.id.choose_item_bg).performClick();
        select.onBackPressed();
        idleAll();
        assertEquals(1, setting("wakeup_word_type"));
        String word = WakeupConfigManager.getDefaultWakeupWord(app);
        assertEquals(word, Settings.System.getString(resolver(), "display_wakeup_word"));

        // The result is RESULT_CANCELED, yet the summary shows the new word, so the row reads the
        // stored word rather than the returned result.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idleAll();
        assertEquals(word, softWord.getSummary().toString());
    }
}
