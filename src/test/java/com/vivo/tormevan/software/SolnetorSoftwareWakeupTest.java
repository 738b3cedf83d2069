package com.vivo.tormevan.software;

import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.tormevan.app.TormeVanApp;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;

/**
 * Software wakeup on a device without a wakeup chip: with enhance on and the screen on, the
 * service runs SolnetorSoftwareWakeup on the microphone, here fed from a recording of silence and
 * then speech.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.software")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SolnetorSoftwareWakeupTest {

    @After
    public void stopMicrophone() {
        SolnetorSoftwareWakeup.getInstance().stopRecord();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void speechOnTheMicrophoneWakesTheAgent() throws Exception {
        byte[] speech = tone(1000, 8000);
        byte[] recording = stereo(concat(tone(1000, 0), speech, tone(1000, 0)));
        ByteBuffer microphone = ByteBuffer.wrap(recording);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                synchronized (microphone) {
                    if (!microphone.hasRemaining()) {
                        microphone.rewind();
                    }
                    int size = Math.min(sizeInBytes, microphone.remaining());
                    microphone.get(audioData, offsetInBytes, size);
                    return size;
                }
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(TormeVanApp.isLowPowerWakeupSupported());
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, "tormevan_switch", 1);
        Settings.System.putInt(resolver, "wakeup_enhance_enabled", 1);

        ServiceController<SoundTriggerWrapperService> service =
                Robolectric.buildService(SoundTriggerWrapperService.class).create();
        service.withIntent(new Intent(app, SoundTriggerWrapperService.class).putExtra("wakeup_cmd", 1))
                .startCommand(0, 1);

        Intent agent = awaitAgent(app);
        assertNotNull(agent);
        assertEquals(0, agent.getIntExtra("sessionid", -1));
        service.destroy();
    }

    /**
     * The agent's wakeup start, waiting up to 10 s while the app's clock runs. Only the main
     * looper is idled: the recording thread stays in its read loop until recording stops (before
     * that, until the engine's init result comes through the main looper), so waiting for it to
     * go idle would wait for ever.
     */
    private static Intent awaitAgent(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() != null && WAKEUP.equals(intent.getAction())
                        && "com.vivo.agent.AgentService".equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer all = ByteBuffer.allocate(length);
        for (byte[] part : parts) {
            all.put(part);
        }
        return all.array();
    }
}
