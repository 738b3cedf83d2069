/*
 * Drives the wake-up service end to end in a Robolectric sandbox. Each test starts the app, picks
 * a chip set-up, trains a voiceprint through the settings screen and starts the service through
 * startedWakeupService. It then feeds command intents and audio to the shadow sound-trigger
 * classes. Results are read back from the shadows (loaded model, detector state) and from the
 * agent service intents the app starts. Static device state set by chipSolution and by each test
 * is reset in restoreDevice, so a later test inherits no chip name, product solution or manager
 * singleton.
 */
package com.vivo.tormevan.services;

import static com.vivo.tormevan.activities.TrainingTestSupport.trainFromTheSettingsScreen;
import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.agentStarted;
import static com.vivo.tormevan.services.WakeupTestSupport.awaitAgent;
import static com.vivo.tormevan.services.WakeupTestSupport.command;
import static com.vivo.tormevan.services.WakeupTestSupport.concat;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.idleFor;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static com.vivo.tormevan.services.WakeupTestSupport.startedWakeupService;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static com.vivo.tormevan.services.WakeupTestSupport.useChip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.tormevan.activities.ShadowSystemConfiguration;
import com.vivo.tormevan.activities.ShadowVendorEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;
import java.util.UUID;

import app.util.TormeVanUtils;
import app.util.VoiceCommandManager;
import app.util.UuidUtils;
import app.voice.WakeupChecker;
import app.voicecommand.VoiceCommandService;

/**
 * The chip wakeups of SoundTriggerWrapperService on a low-power chip device, with the
 * sound-trigger hardware played by the stand-in shadows: the user trains from the settings
 * screen, and the app starts the service on the model training made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.app", shadows = {ShadowDeviceAudioManager.class,
        ShadowSoundTriggerManager.class, ShadowSoundTriggerDetector.class, ShadowSoundTrigger.class,
        ShadowSoundTriggerModule.class, ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class SoundTriggerWrapperServiceTest {
    // Gives the score-threshold test a fresh root directory for the vendor-device set-up; JUnit
    // deletes it after each test.
    @Rule
    public TemporaryFolder vendor = new TemporaryFolder();

    @BeforeClass
    public static void chipDevice() {
        WakeupTestSupport.chipSolution();
    }

    @Before
    public void setupWizardDone() {
        // Set before every test because Robolectric gives each test an empty settings store.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "setup_wizard_has_run", 1);
    }

    @After
    public void restoreDevice() {
        useChip("none");
        // Clears the product solution the device set-up wrote; the test that sets it by hand
        // relies on this reset for the tests after it.
        ReflectionHelpers.setStaticField(TormeVanUtils.class, "sProductSolution", "");
        // Drops the manager singleton so the next test builds one against its own application, not
        // the previous sandbox's.
        ReflectionHelpers.setStaticField(VoiceCommandManager.class, "instance", null);
    }

    @Test
    public void commandsStartStopAndRestartTheChipAndTheReceiverFollowsTheScreen() throws Exception {
        Application app = startApp();
        useChip("kownles");
        assertTrue(trainFromTheSettingsScreen(true));
        ServiceController<SoundTriggerWrapperService> service = startedWakeupService(app);
        // The model the training produced is identified by this UUID; every check below looks it
        // up in the shadow manager.
        UUID model = UuidUtils.getUuid(0, false);

        assertNotNull(ShadowSoundTriggerManager.loadedModel(model));
        assertTrue(ShadowSoundTriggerManager.detectorOf(model).isStarted());

        // Command 4 stops recognition and unloads the model; the check passes whether the detector
        // is gone or only stopped.
        command(service, 4);
        assertFalse(ShadowSoundTriggerManager.detectorOf(model) != null
                && ShadowSoundTriggerManager.detectorOf(model).isStarted());
        assertNull(ShadowSoundTriggerManager.loadedModel(model));

        // Command 2 brings detection back, which needs the model loaded again.
        command(service, 2);
        assertTrue(ShadowSoundTriggerManager.detectorOf(model).isStarted());

        // Command 3 only unloads the model, as the null lookup shows.
        command(service, 3);
        assertNull(ShadowSoundTriggerManager.loadedModel(model));

        // Screen broadcasts are delivered on the main looper, so idleAll must run before
        // WakeupChecker.screenOn changes.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleAll();
        assertFalse(WakeupChecker.screenOn);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleAll();
        assertTrue(WakeupChecker.screenOn);
        // the same receiver takes the auto-test and power-save actions, only from holders of the app's permission
        ShadowApplication.Wrapper screenReceiver = null;
        // Keeps the last registered receiver whose filter has the auto-test action; if none
        // matches, screenReceiver stays null and the assertion below fails with a
        // NullPointerException.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("action_wakeup_start_auto_test")) {
                screenReceiver = receiver;
            }
        }
        assertEquals("com.vivo.tormevan.permission.BROADCAST", screenReceiver.broadcastPermission);
        service.destroy();
    }

    @Test
    public void genericChipWakesTheAgentOnTheTrainedVoiceAndAgainOnTheNextWord() throws Exception {
        Application app = startApp();
        useChip("kownles");
        // a device whose chip wakeups get the second-stage voiceprint check
        Settings.Global.putInt(app.getContentResolver(), "wakeup_second_check_support", 1);
        assertTrue(trainFromTheSettingsScreen(true));
        ServiceController<SoundTriggerWrapperService> service = startedWakeupService(app);

        // A second of tone at level 0 makes the chip report no detection at all.
        assertEquals(0, ShadowSoundTriggerManager.hear(tone(1000, 0)));
        // another voice: the chip hears a word, the second-stage voiceprint check turns it down
        assertEquals(1, ShadowSoundTriggerManager.hear(otherVoice(800)));
        // Waits up to 3000 ms, idling every looper between checks, and expects no agent start.
        assertNull(awaitAgent(app, WAKEUP, 3000, WakeupTestSupport::idleAll));
        // the trained voice
        assertEquals(1, ShadowSoundTriggerManager.hear(tone(800, 8000)));
        Intent agent = awaitAgent(app, WAKEUP);
        assertNotNull(agent);
        assertEquals(new ComponentName("com.vivo.base.agent", WakeupTestSupport.AGENT_SERVICE), agent.getComponent());
        // The low-power chip path reports algorithm type 4, against 1 in the score-threshold test.
        assertEquals(4, agent.getIntExtra("algorithmtype", -1));
        // Session id 1 comes from the detection's capture session; the test without a capture
        // session gets 0.
        assertEquals(1, agent.getIntExtra("sessionid", -1));
        assertTrue(agent.getLongExtra("key_wakeup_time", 0) > 0);

        // the service restarts the chip 10 s after a wakeup
        idleFor(10000);
        // No agent start is left over from the first wakeup before the next word is played.
        assertNull(agentStarted(app, WAKEUP));
        assertEquals(1, ShadowSoundTriggerManager.hear(tone(800, 8000)));
        assertNotNull(awaitAgent(app, WAKEUP));
        service.destroy();
    }

    @Test
    public void genericChipWakesTheAgentOnADetectionWithoutCaptureSession() throws Exception {
        Application app = startApp();
        useChip("kownles");
        assertTrue(trainFromTheSettingsScreen(true));
        ServiceController<SoundTriggerWrapperService> service = startedWakeupService(app);

        // The false argument makes the detection arrive without a capture session.
        assertEquals(1, ShadowSoundTriggerManager.hear(tone(800, 8000), false));
        Intent agent = awaitAgent(app, WAKEUP);
        assertNotNull(agent);
        assertEquals(0, agent.getIntExtra("sessionid", -1));
        service.destroy();
    }

    /** Someone else saying a word: noise as loud as the user's voice. */
    private static byte[] otherVoice(int millis) {
        byte[] pcm = new byte[32 * millis];
        // Seed 7 makes the noise identical on every run, so the voiceprint rejection is
        // repeatable.
        new Random(7).nextBytes(pcm);
        return pcm;
    }

    @Test
    public void svaTrainedModelWakesTheAgentOnlyWhenItsScoresPass() throws Exception {
        WakeupTestSupport.qualcommDevice(vendor.getRoot());
        Application app = startApp();
        assertTrue(trainFromTheSettingsScreen(false));
        ServiceController<SoundTriggerWrapperService> service = startedWakeupService(app);

        assertEquals(0, ShadowSoundTriggerModule.hear(tone(1000, 0)));
        // 0.22 s of speech: keyword score 44, under the keyword threshold of 50; the app restarts recognition
        assertEquals(1, ShadowSoundTriggerModule.hear(tone(220, 8000)));
        assertNull(agentStarted(app, WAKEUP));

        // A full second at level 8000 clears the keyword threshold and starts the agent with
        // algorithm type 1.
        assertEquals(1, ShadowSoundTriggerModule.hear(tone(1000, 8000)));
        Intent agent = agentStarted(app, WAKEUP);
        assertNotNull(agent);
        assertEquals(1, agent.getIntExtra("algorithmtype", -1));
        service.destroy();
    }

    @Test
    public void mediatekTrainedModelWakesTheAgentAgainAfterTheRestartAndAfterStopAndStart() throws Exception {
        Application app = startApp();
        // Set by hand after startApp; restoreDevice clears it again.
        ReflectionHelpers.setStaticField(TormeVanUtils.class, "sProductSolution", "MTK");
        // The device set-up takes this service object; its hear returns whether the input woke the
        // chip.
        VoiceCommandService mediatek = new VoiceCommandService();
        WakeupTestSupport.mediatekDevice(app, mediatek);
        assertTrue(trainFromTheSettingsScreen(false));
        ServiceController<SoundTriggerWrapperService> service = startedWakeupService(app);
        assertTrue(mediatek.isWakeupRunning());

        // A loud second followed by 0.3 s of silence; the same word is replayed after each
        // restart.
        byte[] word = concat(tone(1000, 8000), tone(300, 0));
        assertFalse(mediatek.hear(tone(1000, 0)));
        // a much softer voice than the trained one: the chip's voiceprint check refuses it
        assertFalse(mediatek.hear(concat(tone(1000, 1500), tone(300, 0))));
        assertNull(agentStarted(app, WAKEUP));
        assertTrue(mediatek.hear(word));
        assertNotNull(agentStarted(app, WAKEUP));

        // the service restarts wakeup 10 s after a wakeup
        idleFor(10000);
        assertNull(agentStarted(app, WAKEUP));
        assertTrue(mediatek.hear(word));
        assertNotNull(agentStarted(app, WAKEUP));

        // Command 4 stops chip wakeup, and command 1 starts it again, after which the same word
        // wakes the agent.
        command(service, 4);
        assertFalse(mediatek.isWakeupRunning());
        command(service, 1);
        assertNull(agentStarted(app, WAKEUP));
        assertTrue(mediatek.hear(word));
        assertNotNull(agentStarted(app, WAKEUP));
        service.destroy();
    }
}
