package com.vivo.tormevan.services;

import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.agentStarted;
import static com.vivo.tormevan.services.WakeupTestSupport.awaitAgent;
import static com.vivo.tormevan.services.WakeupTestSupport.command;
import static com.vivo.tormevan.services.WakeupTestSupport.enrollVoiceprint;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static com.vivo.tormevan.services.WakeupTestSupport.trainModel;
import static com.vivo.tormevan.services.WakeupTestSupport.useChip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.UUID;

import app.util.UuidUtils;
import app.voice.WakeupChecker;

/**
 * The chip wakeups of SoundTriggerWrapperService on a low-power chip device, with the
 * sound-trigger hardware played by the stand-in shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.app", shadows = {ShadowDeviceAudioManager.class,
        ShadowSoundTriggerManager.class, ShadowSoundTriggerDetector.class, ShadowSoundTrigger.class,
        ShadowSoundTriggerModule.class})
public class SoundTriggerWrapperServiceTest {
    @BeforeClass
    public static void chipDevice() {
        WakeupTestSupport.chipSolution();
    }

    @After
    public void restoreDevice() {
        useChip("none");
    }

    @Test
    public void commandsStartStopAndRestartTheChipAndTheReceiverFollowsTheScreen() throws Exception {
        Application app = startApp();
        useChip("kownles");
        trainModel(app, new byte[64]);
        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();
        UUID model = UuidUtils.getUuid(0, false);

        command(service, 1);
        assertNotNull(ShadowSoundTriggerManager.loadedModel(model));
        assertTrue(ShadowSoundTriggerManager.detectorOf(model).isStarted());

        command(service, 4);
        assertFalse(ShadowSoundTriggerManager.detectorOf(model) != null
                && ShadowSoundTriggerManager.detectorOf(model).isStarted());
        assertNull(ShadowSoundTriggerManager.loadedModel(model));

        command(service, 2);
        assertTrue(ShadowSoundTriggerManager.detectorOf(model).isStarted());

        command(service, 3);
        assertNull(ShadowSoundTriggerManager.loadedModel(model));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleAll();
        assertFalse(WakeupChecker.screenOn);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleAll();
        assertTrue(WakeupChecker.screenOn);
        service.destroy();
    }

    @Test
    public void genericChipDetectionWithTriggerAudioWakesTheAgent() throws Exception {
        Application app = startApp();
        useChip("kownles");
        trainModel(app, new byte[64]);
        enrollVoiceprint(tone(1200, 8000));
        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();
        command(service, 1);

        assertEquals(0, ShadowSoundTriggerManager.hear(tone(1000, 0)));
        assertEquals(1, ShadowSoundTriggerManager.hear(tone(800, 8000)));

        Intent agent = awaitAgent(app, WAKEUP);
        assertNotNull(agent);
        assertEquals(new ComponentName("com.vivo.base.agent", WakeupTestSupport.AGENT_SERVICE), agent.getComponent());
        assertEquals(3, agent.getIntExtra("algorithmtype", -1));
        assertEquals(1, agent.getIntExtra("sessionid", -1));
        assertTrue(agent.getLongExtra("key_wakeup_time", 0) > 0);
        service.destroy();
    }

    @Test
    public void svaRecognitionWakesTheAgentOnlyWhenItsScoresPass() throws Exception {
        Application app = startApp();
        useChip("qcom");
        // a Qualcomm keyphrase model as the trainer writes it
        trainModel(app, WakeupTestSupport.soundModel(0x300, 1, "小V小V"));
        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();
        command(service, 1);

        // 0.22 s of speech: keyword score 44, under the keyword threshold of 50
        assertEquals(1, ShadowSoundTriggerModule.hear(tone(220, 8000)));
        assertNull(agentStarted(app, WAKEUP));

        command(service, 1);
        assertEquals(1, ShadowSoundTriggerModule.hear(tone(1000, 8000)));
        Intent agent = agentStarted(app, WAKEUP);
        assertNotNull(agent);
        assertEquals(1, agent.getIntExtra("algorithmtype", -1));
        service.destroy();
    }
}
