package com.vivo.tormevan.services;

import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.wakeup.WakeupConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Background retraining as VoiceTrainUtil starts it: the software trainer replays the three
 * stored takes of the word and renews the voiceprint model.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceModelUpdataServiceTest {

    @Test
    public void backgroundTrainingRenewsTheModelFromStoredTakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File takes = new File(WakeupConfigManager.getTrainingDir(app, 1));
        takes.mkdirs();
        // A take as the enrolment keeps it: the word with short margins. Its tail is shorter than the
        // quiet that ends a word for the wake stand-in, so the word is found when the end of the take
        // flushes the engine, not while the take is still being written.
        byte[] take = stereo(concat(tone(300, 0), tone(1000, 8000), tone(100, 0)));
        for (int i = 1; i <= 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(takes, "Training_Kw_Utt" + i + "_success.raw"))) {
                out.write(take);
            }
        }
        WakeupConfigManager.saveNeedUserRetraining(app, 2);

        Intent intent = new Intent(app, VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 0);
        ServiceController<VoiceModelUpdataService> service =
                Robolectric.buildService(VoiceModelUpdataService.class, intent).create();
        service.startCommand(0, 1);

        long end = System.currentTimeMillis() + 20000;
        // Only the main thread is run here: the service's worker is busy training and hands the
        // engine's results back through the main thread.
        while (WakeupConfigManager.getNeedUserRetraining(app) != 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, WakeupConfigManager.getNeedUserRetraining(app));
        service.destroy();
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }
}
