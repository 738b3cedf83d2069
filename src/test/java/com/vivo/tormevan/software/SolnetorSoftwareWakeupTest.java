/*
 * Runs SoundTriggerWrapperService with the wakeup switch and enhance settings on, after checking
 * that the app sees no low-power chip. The microphone plays one second of tone(…, 0) and then one
 * second of tone(…, 8000), duplicated to stereo and played once. The test expects exactly one
 * agent start with the wakeup action and session id 0, and then none in the next two seconds. The
 * wait advances the app's clock but idles only the main looper, because the recording thread never
 * goes idle.
 */
package com.vivo.tormevan.software;

import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.awaitAgent;
import static com.vivo.tormevan.services.WakeupTestSupport.concat;
import static com.vivo.tormevan.services.WakeupTestSupport.microphone;
import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.services.ShadowSoundTriggerManager;
import com.vivo.tormevan.services.SoundTriggerWrapperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Software wakeup on a device without a wakeup chip: with enhance on and the screen on, the
 * service runs SolnetorSoftwareWakeup on the microphone, here a user who says the word once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.software", shadows = ShadowSoundTriggerManager.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SolnetorSoftwareWakeupTest {

    @After
    public void stopMicrophone() {
        // The engine is reached as a singleton, so its recording is stopped here whether or not
        // the test passed.
        SolnetorSoftwareWakeup.getInstance().stopRecord();
        // Clearing the source keeps later AudioRecord reads from getting this test's PCM.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void oneWordOnTheMicrophoneWakesTheAgentOnce() throws Exception {
        // again is false, so after the two seconds of audio the microphone gives only zeros and
        // the word is heard once.
        microphone(stereo(concat(tone(1000, 0), tone(1000, 8000))), false);
        Application app = RuntimeEnvironment.getApplication();
        // Checked before the service starts, so the service cannot be taking the chip route.
        assertFalse(TormeVanApp.isLowPowerWakeupSupported());
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, "tormevan_switch", 1);
        Settings.System.putInt(resolver, "wakeup_enhance_enabled", 1);

        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();
        // Command 1 is the value that TormeVanManagerTest sees when the switch is turned on. Start
        // id 1 is the service's first start.
        service.withIntent(new Intent(app, SoundTriggerWrapperService.class).putExtra("wakeup_cmd", 1))
                .startCommand(0, 1);

        // Only the main looper is idled: the recording thread stays in its read loop until recording
        // stops (before that, until the engine's init result comes through the main looper), so
        // waiting for it to go idle would wait for ever.
        Runnable idleMain = () -> shadowOf(Looper.getMainLooper()).idle();
        // Up to 10 s of wall-clock time, with the app's clock moving 100 ms per round.
        Intent agent = awaitAgent(app, WAKEUP, 10000, idleMain);
        assertNotNull(agent);
        // The default of -1 makes a missing sessionid fail the check instead of passing as 0.
        assertEquals(0, agent.getIntExtra("sessionid", -1));
        // The audio plays once, so any second wakeup within 2 s would mean that one utterance woke
        // the agent twice.
        assertNull(awaitAgent(app, WAKEUP, 2000, idleMain));
        service.destroy();
    }
}
