package com.vivo.tormevan.software;

import static com.vivo.tormevan.services.WakeupTestSupport.WAKEUP;
import static com.vivo.tormevan.services.WakeupTestSupport.awaitAgent;
import static com.vivo.tormevan.services.WakeupTestSupport.command;
import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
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

import java.nio.ByteBuffer;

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
    public void clearMicrophone() {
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
        command(service, 1);

        Intent agent = awaitAgent(app, WAKEUP);
        assertNotNull(agent);
        assertEquals(0, agent.getIntExtra("sessionid", -1));
        service.destroy();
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
