package com.vivo.tormevan.services;

import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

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
        byte[] take = stereo(concat(tone(300, 0), tone(1000, 8000), tone(500, 0)));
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
        while (WakeupConfigManager.getNeedUserRetraining(app) != 0 && System.currentTimeMillis() < end) {
            idleAll();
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
