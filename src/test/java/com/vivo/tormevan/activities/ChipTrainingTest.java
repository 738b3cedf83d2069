package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.click;
import static com.vivo.tormevan.activities.TrainingTestSupport.close;
import static com.vivo.tormevan.activities.TrainingTestSupport.open;
import static com.vivo.tormevan.activities.TrainingTestSupport.pref;
import static com.vivo.tormevan.activities.TrainingTestSupport.tapStart;
import static com.vivo.tormevan.activities.TrainingTestSupport.trainsOk;
import static com.vivo.tormevan.activities.TrainingTestSupport.userSaysTheWord;
import static com.vivo.tormevan.services.WakeupTestSupport.command;
import static com.vivo.tormevan.services.WakeupTestSupport.concat;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.idleFor;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import app.util.PathUtils;
import app.util.TrainUtil;
import app.voicecommand.VoiceCommandService;
import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.services.SoundTriggerWrapperService;
import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/**
 * Training on a Qualcomm chip: the SVA trainer checks each take against the vendor's base model
 * through the Listen library and writes the user's .uim model. On a MediaTek chip the voice-command
 * service records and checks the takes, the trainer saves the model it hands back, and the wakeup
 * service runs on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class ChipTrainingTest {
    @Rule
    public TemporaryFolder vendor = new TemporaryFolder();
    private int served;

    /** Runs in the sandbox before TormeVanApp's class is loaded there. */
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
    public void svaTrainerWritesTheUserModel() throws Exception {
        userSaysTheWord(false);
        Application app = RuntimeEnvironment.getApplication();
        VoiceprintTrainingActivity activity = open(0, 0, false).get();

        tapStart(activity);

        assertTrue(trainsOk(activity));
        String modelFile = WakeupConfigManager.getModelFileName(app, 1);
        assertTrue(modelFile, modelFile.endsWith(".uim"));
        assertTrue(new File(TrainUtil.getModelDir(app), modelFile).exists());
        assertTrue(WakeupConfigManager.hasVoiceprint());
    }

    /**
     * The MediaTek run as the app makes it: the training screen that the settings screen opens, then
     * the app's own starts of the wakeup service, which listens on the model that training made.
     */
    @Test
    public void mtkTrainingMakesTheModelThatWakesTheAgentAgainAndAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceCommandService mediatek = new VoiceCommandService();
        WakeupTestSupport.mediatekDevice(app, mediatek);
        Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 1);
        userSaysTheWord(false);
        ActivityController<WakeupSettingsActivity> settingsScreen =
                Robolectric.buildActivity(WakeupSettingsActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        WakeupSettingsActivity settings = settingsScreen.get();
        idleAll();
        click(pref(settings, "voice_wakeup"));
        ShadowActivity.IntentForResult training = shadowOf(settings).getNextStartedActivityForResult();
        VoiceprintTrainingActivity activity = open(training.intent).get();

        tapStart(activity);

        assertTrue(trainsOk(activity));
        assertTrue(new File(PathUtils.getModelPath(), "0.pcm").length() > 0);
        assertTrue(new File(PathUtils.getModelPath(), "0.dat").length() > 0);
        shadowOf(settings).receiveResult(training.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        close();
        settingsScreen.pause().stop().destroy();
        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();
        assertEquals(0, runAppStarts(app, service));
        assertTrue(mediatek.isWakeupRunning());

        byte[] word = concat(tone(1000, 8000), tone(300, 0));
        assertFalse(mediatek.hear(tone(1000, 0)));
        // another, much softer voice: the chip's voiceprint check refuses it
        assertFalse(mediatek.hear(concat(tone(1000, 1500), tone(300, 0))));
        assertTrue(mediatek.hear(word));
        assertEquals(1, runAppStarts(app, service));

        // the service's own restart 10 s after a wakeup
        idleFor(10000);
        runAppStarts(app, service);
        assertTrue(mediatek.hear(word));
        assertEquals(2, runAppStarts(app, service));

        command(service, 4);
        assertFalse(mediatek.isWakeupRunning());
        command(service, 1);
        runAppStarts(app, service);
        assertTrue(mediatek.hear(word));
        assertEquals(3, runAppStarts(app, service));
        service.destroy();
    }

    /**
     * Hands the wakeup service each start of it that the app has made since the last call (the
     * host only records them) and returns how often the app has woken the agent so far.
     */
    private int runAppStarts(Application app, ServiceController<SoundTriggerWrapperService> service) {
        idleAll();
        int wakeups = 0;
        List<Intent> started = shadowOf(app).getAllStartedServices();
        for (int i = 0; i < started.size(); i++) {
            Intent intent = started.get(i);
            String component = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
            if (i >= served && SoundTriggerWrapperService.class.getName().equals(component)) {
                served = i + 1;
                service.withIntent(intent).startCommand(0, served);
                idleAll();
                started = shadowOf(app).getAllStartedServices();
            } else if ("com.vivo.agent.AgentService".equals(component) && WakeupTestSupport.WAKEUP.equals(intent.getAction())) {
                wakeups++;
            }
        }
        return wakeups;
    }
}
