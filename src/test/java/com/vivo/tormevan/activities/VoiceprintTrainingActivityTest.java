/*
 * Drives VoiceprintTrainingActivity end to end on the software trainer. Each test first sets what
 * the simulated microphone will hear, opens the screen through an ActivityController and taps
 * start. It then either waits for training to finish with trainsOk, or injects engine events and
 * errors through onEvent and onError and drains the loopers with idleAll. Results are checked on
 * the activity's views, on the dialogs Robolectric records, and on the voiceprint state and model
 * file that WakeupConfigManager and TrainUtil expose.
 */
package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.close;
import static com.vivo.tormevan.activities.TrainingTestSupport.inAMinute;
import static com.vivo.tormevan.activities.TrainingTestSupport.microphoneHearsNothing;
import static com.vivo.tormevan.activities.TrainingTestSupport.open;
import static com.vivo.tormevan.activities.TrainingTestSupport.tapStart;
import static com.vivo.tormevan.activities.TrainingTestSupport.trainsOk;
import static com.vivo.tormevan.activities.TrainingTestSupport.userSaysTheWord;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.util.TrainUtil;
import app.wakeup.WakeupConfigManager;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.tormevan.activities.custom.TrainingStatusView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The voiceprint training screen with the software trainer (the default solution): the whole
 * enrolment, and its failure paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemConfiguration.class)
public class VoiceprintTrainingActivityTest {
    /**
     * These raw ids are passed to findViewById and getString, so they must match the resources of
     * the build under test. If a layout or string changes, the test fails with a null view or the
     * wrong text rather than a compile error.
     */
    private static final int FIRST_PAGE = 2131296922;
    private static final int CONFIRM_CARD = 2131296918;
    private static final int TOOLBAR = 2131296850;
    private static final int TIP = 2131296927;
    private static final int STATUS = 2131296929;
    private static final int NOT_RECOGNIZED = 2131755478;
    private static final int TOO_QUIET = 2131755424;

    /**
     * Runs after every test, pass or fail, so a screen left training cannot carry its state into
     * the next test.
     */
    @After
    public void closeScreen() {
        close();
    }

    @Test
    public void threeAcceptedTakesSaveTheVoiceprint() throws Exception {
        // The microphone is set before the screen opens, so the very first take already hears the
        // word.
        userSaysTheWord(true);
        Application app = RuntimeEnvironment.getApplication();
        VoiceprintTrainingActivity activity = open(0, 0, false).get();

        tapStart(activity);
        VToolbar toolbar = activity.findViewById(TOOLBAR);
        // The title is checked after tapStart because tapping start is what leaves the first page
        // for the recording page.
        assertEquals("Record your voiceprint", toolbar.getTitle().toString());

        // trainsOk returning true is the precondition for the saved state checked next: the
        // voiceprint flag, display word entry 0 of the word array (matching the 0 passed to open),
        // and the vts.bin model in the model directory.
        assertTrue(trainsOk(activity));
        assertTrue(WakeupConfigManager.hasVoiceprint());
        assertEquals(WakeupConfigManager.getWakeupWordFromArray(app, 0), WakeupConfigManager.getDisplayWakeupWord(app));
        assertTrue(new File(TrainUtil.getModelDir(app), "vts.bin").exists());
    }

    @Test
    public void leavingThePageDuringTrainingHoldsItUntilTheUserComesBack() throws Exception {
        userSaysTheWord(true);
        microphoneHearsNothing();
        ActivityController<VoiceprintTrainingActivity> screen = open(0, 0, false);
        VoiceprintTrainingActivity activity = screen.get();
        TrainingStatusView status = activity.findViewById(STATUS);
        tapStart(activity);
        // inAMinute polls the condition, so the test leaves the page only once the status view
        // reports listening, which makes the pause land in the middle of training.
        assertTrue(inAMinute(() -> status.getStatus() == 1)); // listening

        // Pause comes before stop, following the lifecycle order. While the screen is stopped,
        // training must not complete even though the word is said again; resuming lets the same
        // activity finish.
        screen.pause().stop();
        userSaysTheWord(true);
        assertFalse(trainsOk(activity));
        screen.start().resume();
        assertTrue(trainsOk(activity));
    }

    @Test
    public void fourFailedTakesPauseAndRetryRestarts() {
        microphoneHearsNothing();
        VoiceprintTrainingActivity activity = open(0, 0, false).get();
        tapStart(activity);

        // Each failed take is fed straight to onEvent with the same code, and idleAll runs after
        // each one so the UI updates posted to the looper land before the check. Three failures
        // keep the confirm card hidden; the fourth shows it.
        for (int take = 0; take < 3; take++) {
            activity.onEvent(1, 106, "");
            idleAll();
        }
        assertEquals(View.GONE, activity.findViewById(CONFIRM_CARD).getVisibility());
        activity.onEvent(1, 106, "");
        idleAll();
        View confirm = activity.findViewById(CONFIRM_CARD);
        assertEquals(View.VISIBLE, confirm.getVisibility());

        // The first id is tried, and the second is used only when the first view has no click
        // listener.
        View retry = confirm.findViewById(2131296378);
        if (!retry.hasOnClickListeners()) {
            retry = confirm.findViewById(2131296379);
        }
        retry.performClick();
        idleAll();
        // Retry hides the card again, and none of the failed takes left a voiceprint behind.
        assertEquals(View.GONE, confirm.getVisibility());
        assertFalse(WakeupConfigManager.hasVoiceprint());
    }

    @Test
    public void silentTakeGetsTheFailurePrompt() throws Exception {
        userSaysTheWord(true, 0); // says nothing: the microphone hears silence
        VoiceprintTrainingActivity activity = open(0, 0, false).get();
        List<String> tips = new ArrayList<>();
        TextView tip = activity.findViewById(TIP);
        // The watcher records every text the tip view takes, so a prompt that is overwritten a
        // moment later still shows up in the list the asserts read.
        tip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tips.add(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tapStart(activity);

        // the take ends as "no speech" at the begin-of-speech time, before any "too quiet" verdict
        String notRecognized = activity.getString(NOT_RECOGNIZED);
        String tooQuiet = activity.getString(TOO_QUIET);
        // The list is the failure message, so a timeout shows which prompts did appear.
        assertTrue(tips.toString(), inAMinute(() -> tips.contains(notRecognized) || tips.contains(tooQuiet)));
        assertFalse(tips.toString(), tips.contains(tooQuiet));
        assertFalse(WakeupConfigManager.hasVoiceprint());
    }

    @Test
    public void engineErrorShowsTheFailureDialog() {
        microphoneHearsNothing();
        VoiceprintTrainingActivity activity = open(0, 0, false).get();
        tapStart(activity);

        // idleAll runs before getLatestDialog because the dialog is shown through work posted to
        // the main looper.
        activity.onError(1, 201, "init fail");
        idleAll();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(WakeupConfigManager.hasVoiceprint());
    }

    @Test
    public void backDuringTrainingAsksThenExitsUntrained() {
        microphoneHearsNothing();
        VoiceprintTrainingActivity activity = open(0, 0, false).get();
        tapStart(activity);

        // Back pressed while training does not leave the screen at once; it shows a confirmation
        // dialog first.
        activity.onBackPressed();
        idleAll();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // android.R.id.button1 is the positive button of the platform alert dialog. Confirming
        // dismisses it and returns the screen to its first page.
        dialog.findViewById(android.R.id.button1).performClick();
        idleAll();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(FIRST_PAGE).getVisibility());
        assertFalse(WakeupConfigManager.hasVoiceprint());
        // Comparing with != RESULT_OK passes for both a cancelled result and a result that was
        // never set.
        assertTrue(shadowOf(activity).getResultCode() != Activity.RESULT_OK);
    }

    @Test
    public void appendTrainingKeepsTheTrainedWord() throws Exception {
        userSaysTheWord(true, 20000);
        Application app = RuntimeEnvironment.getApplication();
        // The stored word type is set to 1 before opening, and open gets word 1 and append true.
        // The asserts then check that the type and the displayed word both stay on entry 1 after
        // training.
        WakeupConfigManager.setWakeupWordType(1);
        VoiceprintTrainingActivity activity = open(0, 1, true).get();

        tapStart(activity);

        assertTrue(trainsOk(activity));
        assertEquals(1, WakeupConfigManager.getWakeupWordType());
        assertEquals(WakeupConfigManager.getWakeupWordFromArray(app, 1), WakeupConfigManager.getDisplayWakeupWord(app));
    }
}
