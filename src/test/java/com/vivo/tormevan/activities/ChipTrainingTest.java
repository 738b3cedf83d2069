package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.close;
import static com.vivo.tormevan.activities.TrainingTestSupport.open;
import static com.vivo.tormevan.activities.TrainingTestSupport.tapStart;
import static com.vivo.tormevan.activities.TrainingTestSupport.trainsOk;
import static com.vivo.tormevan.activities.TrainingTestSupport.userSaysTheWord;
import static org.junit.Assert.assertTrue;

import app.util.PathUtils;
import app.voicecommand.VoiceCommandService;
import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Training on a MediaTek chip: the voice-command service records and checks the takes, and the
 * trainer saves the model it hands back. (Qualcomm training is part of SoundTriggerWrapperServiceTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class ChipTrainingTest {
    @After
    public void closeScreen() {
        close();
    }

    @Test
    public void mtkTrainerSavesTheVoiceCommandServiceModel() throws Exception {
        WakeupTestSupport.mediatekDevice(RuntimeEnvironment.getApplication(), new VoiceCommandService());
        userSaysTheWord(false);
        VoiceprintTrainingActivity activity = open(0, 0, false).get();

        tapStart(activity);

        assertTrue(trainsOk(activity));
        assertTrue(new File(PathUtils.getModelPath(), "0.pcm").length() > 0);
        assertTrue(new File(PathUtils.getModelPath(), "0.dat").length() > 0);
        assertTrue(WakeupConfigManager.hasVoiceprint());
    }
}
