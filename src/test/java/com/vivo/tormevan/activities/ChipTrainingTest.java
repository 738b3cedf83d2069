/*
 * Tests care-mode training on a chip device. The chip solution is set before the app class loads,
 * each test gets its own vendor folder, and close() runs after each test. The test opens the
 * training screen, accepts the screen-off notice, checks the broadcast that leaves sleep mode,
 * taps the care card's Start, and then lets app time pass until the screen returns RESULT_OK with
 * care mode and a model file in place.
 */
package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.close;
import static com.vivo.tormevan.activities.TrainingTestSupport.open;
import static com.vivo.tormevan.activities.TrainingTestSupport.trainsOk;
import static com.vivo.tormevan.activities.TrainingTestSupport.userSaysTheWord;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import app.util.TrainUtil;
import app.wakeup.WakeupConfigManager;

import com.torviria.widget.button.VButton;
import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Care mode on a Qualcomm chip: after the screen-off listening notice, the care card's Start trains
 * the command through the SVA trainer, which writes the user's .uim model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class ChipTrainingTest {
    // A new folder per test, handed to qualcommDevice as the vendor root.
    @Rule
    public TemporaryFolder vendor = new TemporaryFolder();

    @BeforeClass
    public static void chipSolution() {
        WakeupTestSupport.chipSolution();
    }

    @Before
    public void qualcommDevice() throws Exception {
        WakeupTestSupport.qualcommDevice(vendor.getRoot());
    }

    @After
    public void closeScreen() {
        close();
    }

    @Test
    public void careModeStartTrainsTheCommandOnTheChip() throws Exception {
        // The mono microphone source and the 300 ms prompts must be in place before the screen
        // opens and starts recording.
        userSaysTheWord(false);
        Application app = RuntimeEnvironment.getApplication();
        // Launch type 3, word 0, not appending.
        VoiceprintTrainingActivity activity = open(3, 0, false).get();
        // the screen-off listening notice a chip device shows: Continue asks the power manager to leave sleep mode
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // idleAll afterwards lets the click's work, including the broadcast, run before the check.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.vivo.pem.action.EXIT_SLEEPMODE".equals(sent.getAction())));
        // The Start button sits inside the care card, so it is looked up within that card's view.
        VButton start = activity.findViewById(2131296389).findViewById(2131296371);
        assertEquals("Start", start.getButtonTextView().getText().toString());

        start.performClick();
        idleAll();

        assertTrue(trainsOk(activity));
        assertTrue(WakeupConfigManager.isCareModeOpen());
        assertTrue(WakeupConfigManager.hasVoiceprint());
        // The model file for index 1 must exist in the training model folder.
        assertTrue(new File(TrainUtil.getModelDir(app), WakeupConfigManager.getModelFileName(app, 1)).exists());
    }
}
