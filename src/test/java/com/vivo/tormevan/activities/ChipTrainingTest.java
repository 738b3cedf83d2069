package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.close;
import static com.vivo.tormevan.activities.TrainingTestSupport.open;
import static com.vivo.tormevan.activities.TrainingTestSupport.tapStart;
import static com.vivo.tormevan.activities.TrainingTestSupport.trainsOk;
import static com.vivo.tormevan.activities.TrainingTestSupport.userSaysTheWord;
import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.util.PathUtils;
import app.util.TrainUtil;
import app.voicecommand.VoiceCommandService;
import app.wakeup.WakeupConfigManager;

import com.torviria.widget.button.VButton;
import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Training on a Qualcomm chip: the SVA trainer checks each take against the vendor's base model
 * through the Listen library and writes the user's .uim model. On a MediaTek chip the voice-command
 * service records and checks the takes, and the trainer saves the model it hands back. The care
 * card's Start trains the command there too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class ChipTrainingTest {
    @Rule
    public TemporaryFolder vendor = new TemporaryFolder();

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

    @Test
    public void careModeStartTrainsTheCommandOnTheChip() throws Exception {
        userSaysTheWord(false);
        Application app = RuntimeEnvironment.getApplication();
        VoiceprintTrainingActivity activity = open(3, 0, false).get();
        VButton start = activity.findViewById(2131296389).findViewById(2131296371);
        assertEquals("Start", start.getButtonTextView().getText().toString());

        start.performClick();
        idleAll();

        assertTrue(trainsOk(activity));
        assertTrue(WakeupConfigManager.isCareModeOpen());
        assertTrue(WakeupConfigManager.hasVoiceprint());
        assertTrue(new File(TrainUtil.getModelDir(app), WakeupConfigManager.getModelFileName(app, 1)).exists());
    }
}
