package com.vivo.tormevan.services;

import static com.vivo.tormevan.services.WakeupTestSupport.concat;
import static com.vivo.tormevan.services.WakeupTestSupport.stereo;
import static com.vivo.tormevan.services.WakeupTestSupport.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.util.PathUtils;
import app.util.TrainUtil;
import app.util.VoiceModelManager;
import app.util.VoiceTrainUtil;
import app.voice.VoiceModelInfo;
import app.voicecommand.VoiceCommandService;
import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.activities.ShadowSystemConfiguration;
import com.vivo.tormevan.activities.ShadowVendorEnvironment;
import com.vivo.tormevan.activities.TrainingTestSupport;
import com.vivo.tormevan.activities.VoiceprintTrainingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.IntPredicate;

/**
 * Background retraining as VoiceTrainUtil starts it: the trainer of the device's wakeup solution
 * rebuilds the model from the stored takes of the word. The software trainer replays them into
 * the voiceprint engine, the Qualcomm one extends the vendor's base model through the Listen
 * library, the MediaTek one has the voice-command service retrain from the takes it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceModelUpdataServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backgroundTrainingRenewsTheModelFromStoredTakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A take as the enrolment keeps it: the word with short margins. Its tail is shorter than the
        // quiet that ends a word for the wake stand-in, so the word is found when the end of the take
        // flushes the engine, not while the take is still being written.
        storeTakes(app, stereo(concat(tone(300, 0), tone(1000, 8000), tone(100, 0))));

        retrain(app);
    }

    @Test
    @Config(shadows = ShadowVendorEnvironment.class)
    public void qualcommTrainerExtendsTheBaseModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WakeupTestSupport.qualcommDevice(folder.getRoot());
        storeTakes(app, concat(tone(300, 0), tone(1000, 8000), tone(300, 0)));
        WakeupConfigManager.saveModelFileName("previous.uim", 1);

        retrain(app);
        String model = WakeupConfigManager.getModelFileName(app, 1);
        assertTrue(model, model.endsWith(".uim") && new File(TrainUtil.getModelDir(app), model).exists());
    }

    /**
     * Trained on the screen of a Qualcomm device, then second training (command 1): the second
     * slot's model is made from the screen's takes and recorded where the wrapper loads it.
     */
    @Test
    @Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
    public void secondTrainingMakesTheSecondSlotModelFromTheScreenTakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WakeupTestSupport.qualcommDevice(folder.getRoot());
        TrainingTestSupport.userSaysTheWord(false);
        VoiceprintTrainingActivity activity = TrainingTestSupport.open(0, 0, false).get();
        TrainingTestSupport.tapStart(activity);
        assertTrue(TrainingTestSupport.trainsOk(activity));
        TrainingTestSupport.close();
        String first = WakeupConfigManager.getModelFileName(app, 1);
        byte[] firstModel = Files.readAllBytes(new File(PathUtils.getFullPath(1)).toPath());

        VoiceTrainUtil.startSecondTraining(1);
        Intent command;
        do {
            command = shadowOf(app).getNextStartedService();
        } while (!VoiceModelUpdataService.class.getName().equals(command.getComponent().getClassName()));
        ServiceController<VoiceModelUpdataService> service =
                Robolectric.buildService(VoiceModelUpdataService.class, command).create().startCommand(0, 1);
        assertTrue(WakeupTestSupport.awaitTrue(() -> VoiceModelManager.getInstance().loadModel(2) != null, 60000));
        service.destroy();

        VoiceModelInfo second = VoiceModelManager.getInstance().loadModel(2);
        assertEquals("second_word.uim", second.getFileName());
        assertTrue(new File(second.getModelName()).length() > 0);
        assertEquals(first, WakeupConfigManager.getModelFileName(app, 1));
        assertArrayEquals(firstModel, Files.readAllBytes(new File(PathUtils.getFullPath(1)).toPath()));
    }

    @Test
    public void mediaTekTrainerSavesTheModelTheServiceRetrains() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WakeupTestSupport.mediatekDevice(app, new VoiceCommandService(folder.getRoot()));
        // A trained word: the app asks the service to drop its models on connecting only without one.
        WakeupConfigManager.setVoiceprintTrainedByType(true, 0);
        // The five takes the service kept from the enrolment, each with the silence that ended it.
        byte[] take = concat(tone(1000, 8000), tone(300, 0));
        Files.write(new File(folder.getRoot(), "0.pcm").toPath(), concat(take, take, take, take, take));

        retrain(app);
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "0.dat").toPath()),
                Files.readAllBytes(new File(PathUtils.getModelPath(), "0.dat").toPath()));
    }

    private static void storeTakes(Application app, byte[] take) throws IOException {
        File takes = new File(WakeupConfigManager.getTrainingDir(app, 1));
        takes.mkdirs();
        for (int i = 1; i <= 3; i++) {
            Files.write(new File(takes, "Training_Kw_Utt" + i + "_success.raw").toPath(), take);
        }
    }

    @Test
    public void stopCommandEndsTheRunningTrainingWithoutANewModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeTakes(app, stereo(concat(tone(300, 0), tone(1000, 8000), tone(100, 0))));
        ServiceController<VoiceModelUpdataService> service = start(app);
        // 3: the trainer has taken the takes up and is training.
        awaitRetraining(app, state -> state == 3);

        service.withIntent(new Intent(app, VoiceModelUpdataService.class).putExtra("model_update_cmd", 3))
                .startCommand(0, 2);
        // 1: the training failed and the user is to train again.
        assertEquals(1, awaitRetraining(app, state -> state != 3));
        service.destroy();
    }

    /** Starts the background training of the current word and waits until the model is renewed. */
    private static void retrain(Application app) throws InterruptedException {
        ServiceController<VoiceModelUpdataService> service = start(app);
        assertEquals(0, awaitRetraining(app, state -> state == 0));
        service.destroy();
    }

    private static ServiceController<VoiceModelUpdataService> start(Application app) {
        WakeupConfigManager.saveNeedUserRetraining(app, 2);
        Intent intent = new Intent(app, VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 0);
        return Robolectric.buildService(VoiceModelUpdataService.class, intent).create().startCommand(0, 1);
    }

    /** The retraining state once it meets done, or at the end of a minute. */
    private static int awaitRetraining(Application app, IntPredicate done) throws InterruptedException {
        // Only the main thread is run here: the service's worker is busy training and hands the
        // engine's results back through the main thread.
        WakeupTestSupport.awaitTrue(() -> done.test(WakeupConfigManager.getNeedUserRetraining(app)), 60000);
        return WakeupConfigManager.getNeedUserRetraining(app);
    }
}
