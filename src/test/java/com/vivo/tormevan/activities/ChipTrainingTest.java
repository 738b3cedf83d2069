package com.vivo.tormevan.activities;

import static com.vivo.tormevan.activities.TrainingTestSupport.close;
import static com.vivo.tormevan.activities.TrainingTestSupport.open;
import static com.vivo.tormevan.activities.TrainingTestSupport.tapStart;
import static com.vivo.tormevan.activities.TrainingTestSupport.userSaysTheWord;
import static com.vivo.tormevan.activities.TrainingTestSupport.waitFor;
import static com.vivo.tormevan.services.WakeupTestSupport.useChip;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import app.util.PathUtils;
import app.util.TrainUtil;
import app.util.VoiceCommandManager;
import app.voicecommand.VoiceCommandService;
import app.wakeup.WakeupConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Training on a Qualcomm chip: the SVA trainer checks each take against the vendor's base model
 * through the Listen library and writes the user's .uim model. On a MediaTek chip the voice-command
 * service records and checks the takes, and the trainer saves the model it hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class ChipTrainingTest {
    @Rule
    public TemporaryFolder vendor = new TemporaryFolder();

    @Before
    public void qualcommDevice() throws Exception {
        File etc = vendor.newFolder("etc");
        ShadowVendorEnvironment.vendorDirectory = vendor.getRoot();
        byte[] phrase = "xvxv".getBytes(StandardCharsets.UTF_8);
        ByteBuffer model = ByteBuffer.allocate(18 + phrase.length + 64).order(ByteOrder.LITTLE_ENDIAN);
        model.putInt(0x4d534c51).putInt(6).putInt(0).putInt(1).putShort((short) phrase.length).put(phrase);
        try (FileOutputStream out = new FileOutputStream(new File(etc, "xvxv_base.uim"))) {
            out.write(model.array());
        }
        ShadowSystemProperties.override("persist.vivo.tormevan.chip.type", "qcom");
        useChip("qcom");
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

        assertTrue(waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK, 60000));
        String modelFile = WakeupConfigManager.getModelFileName(app, 1);
        assertTrue(modelFile, modelFile.endsWith(".uim"));
        assertTrue(new File(TrainUtil.getModelDir(app), modelFile).exists());
        assertTrue(WakeupConfigManager.hasVoiceprint());
    }

    @Test
    public void mtkTrainerSavesTheVoiceCommandServiceModel() throws Exception {
        ShadowSystemProperties.override("persist.vivo.tormevan.chip.type", "mtk");
        useChip("mtk");
        ReflectionHelpers.setStaticField(VoiceCommandManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.mediatek.voicecommand").addCategory("com.mediatek.nativeservice")
                .setPackage("com.mediatek.voicecommand");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.mediatek.voicecommand", "com.mediatek.voicecommand.service.VoiceCommandService"),
                new VoiceCommandService());
        userSaysTheWord(false);
        VoiceprintTrainingActivity activity = open(0, 0, false).get();

        tapStart(activity);

        assertTrue(waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK, 60000));
        assertTrue(new File(PathUtils.getModelPath(), "0.pcm").length() > 0);
        assertTrue(new File(PathUtils.getModelPath(), "0.dat").length() > 0);
        assertTrue(WakeupConfigManager.hasVoiceprint());
    }
}
