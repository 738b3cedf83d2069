/*
 * Sets the switch and enhance settings in Settings.System and wakeup type 7 in Settings.Global,
 * then starts one SoundTriggerWrapperService controller twice with command 1. The first run loops
 * a microphone of tone(1000, 0) alone and must not wake the agent within awaitAgent's 5 s. The
 * engine is then stopped and the microphone swapped for a loop with a 600 ms tone at amplitude
 * 8000 between two quiet seconds, and this time a wakeup must come. @After stops the engine and
 * clears the audio source so nothing carries over.
 */
package tormevan;

import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.awaitAgent;
import static com.vivo.tormevan.services.WakeupTestSupport.command;
import static com.vivo.tormevan.services.WakeupTestSupport.concat;
import static com.vivo.tormevan.services.WakeupTestSupport.microphone;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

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
 * Software wakeup type 7: the service runs TormeVan (KeyWordSpot) on the microphone; only speech
 * wakes the agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.software")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TormeVanTest {

    @After
    public void stopSpotting() {
        // The engine is a singleton, so it is stopped here even when an assertion failed midway.
        TormeVan.getInstance().stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void keywordSpotterWakesTheAgentOnSpeechOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, "tormevan_switch", 1);
        Settings.System.putInt(resolver, "wakeup_enhance_enabled", 1);
        // The type is read from Settings.Global, unlike the two switches above.
        Settings.Global.putInt(resolver, "tormevan_wakeup_type", 7);
        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();

        // again is true, so the spotter reads the quiet second over and over and never runs out of
        // audio.
        microphone(tone(1000, 0), true);
        command(service, 1);
        // 5 s of wall-clock time with idleAll, so up to about 50 s of app time pass with no
        // wakeup.
        assertNull(awaitAgent(app, WAKEUP));

        TormeVan.getInstance().stop();
        // Gives the stopped engine's threads 100 ms of real time before the audio source changes
        // under them.
        Thread.sleep(100);
        // Looped, so the 600 ms tone comes back every 2.6 s of audio until the agent is started.
        microphone(concat(tone(1000, 0), tone(600, 8000), tone(1000, 0)), true);
        // The same controller is started again, and command() again uses start id 1.
        command(service, 1);
        assertNotNull(awaitAgent(app, WAKEUP));
        service.destroy();
    }
}
