/*
 * Robolectric tests that train on the screen first, then run VoiceModelUpdataService as
 * VoiceTrainUtil requests it: they take the start intent the app asked for and feed it to a
 * service built by hand. Progress is read from the vivo_jovi_smart_voice_need_user_retraining
 * system setting. retrain collects every value the setting takes until the service stops itself,
 * and awaitRetraining polls it until a given state appears. Each device setup is applied before
 * training, so the takes are stored for that device's trainer.
 */
package com.vivo.tormevan.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntPredicate;

/**
 * Background retraining as the app starts it (VoiceTrainUtil) after the user has trained the
 * word on the training screen: the trainer of the device's wakeup solution rebuilds the model
 * from the takes that training stored. The software trainer replays them into the voiceprint
 * engine, the Qualcomm one extends the vendor's base model through the Listen library, the
 * MediaTek one has the voice-command service retrain from the takes it kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVendorEnvironment.class, ShadowSystemConfiguration.class})
public class VoiceModelUpdataServiceTest {
    // The vendor root for qualcommDevice, and the folder given to VoiceCommandService in the
    // mediatek test.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backgroundTrainingRenewsTheModelFromStoredTakes() throws Exception {
        trainOnTheScreen(true);

        // Exactly two changes are seen: 3 while training, then 0.
        assertEquals(Arrays.asList(3, 0), retrain(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void qualcommTrainerExtendsTheBaseModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WakeupTestSupport.qualcommDevice(folder.getRoot());
        trainOnTheScreen(false);

        assertEquals(Arrays.asList(3, 0), retrain(app));
        String model = WakeupConfigManager.getModelFileName(app, 1);
        // The name is the assertion message, so a failure shows which file was expected.
        assertTrue(model, model.endsWith(".uim") && new File(TrainUtil.getModelDir(app), model).exists());
    }

    /**
     * Trained on the screen of a Qualcomm device, then second training (command 1): the second
     * slot's model is made from the screen's takes and recorded where the wrapper loads it.
     */
    @Test
    public void secondTrainingMakesTheSecondSlotModelFromTheScreenTakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WakeupTestSupport.qualcommDevice(folder.getRoot());
        trainOnTheScreen(false);
        // The first slot's name and bytes are captured so the end of the test can show that second
        // training left them unchanged.
        String first = WakeupConfigManager.getModelFileName(app, 1);
        byte[] firstModel = Files.readAllBytes(new File(PathUtils.getFullPath(1)).toPath());

        // Queues the service start that started() picks up next.
        VoiceTrainUtil.startSecondTraining(1);
        ServiceController<VoiceModelUpdataService> service = started(app, null);
        // Training runs off the test thread, so this waits up to 60 s for a model to appear in
        // slot 2.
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
        // The service is given the temporary folder, where its retraining writes 0.dat.
        WakeupTestSupport.mediatekDevice(app, new VoiceCommandService(folder.getRoot()));
        trainOnTheScreen(false);

        assertEquals(Arrays.asList(3, 0), retrain(app));
        // The model file the service wrote must be copied byte for byte into the app's model path.
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "0.dat").toPath()),
                Files.readAllBytes(new File(PathUtils.getModelPath(), "0.dat").toPath()));
    }

    @Test
    public void stopCommandEndsTheRunningTrainingWithoutANewModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        trainOnTheScreen(true);
        // This only queues the start; started() below delivers it.
        VoiceTrainUtil.startBackgroundTraining();
        ServiceController<VoiceModelUpdataService> service = started(app, null);
        // 3: the trainer has taken the takes up and is training.
        awaitRetraining(app, state -> state == 3);

        // Queues a stop, which started(app, service) delivers to the running service as start id
        // 2.
        VoiceTrainUtil.stopBgTrainingService();
        started(app, service);
        // 1: the training failed and the user is to train again.
        assertEquals(1, awaitRetraining(app, state -> state != 3));
        service.destroy();
    }

    /** The user trains the word on the training screen as the settings screen opens it. */
    private static void trainOnTheScreen(boolean stereo) throws InterruptedException {
        // Prepares the audio that the training screen records.
        TrainingTestSupport.userSaysTheWord(stereo);
        VoiceprintTrainingActivity activity = TrainingTestSupport.open(0, 0, false).get();
        TrainingTestSupport.tapStart(activity);
        assertTrue(TrainingTestSupport.trainsOk(activity));
        TrainingTestSupport.close();
    }

    /**
     * Starts the background training of the current word as the app does (command 0) and lets
     * it run until the service stops itself; the retraining states it went through.
     */
    private static List<Integer> retrain(Application app) throws InterruptedException {
        List<Integer> states = new CopyOnWriteArrayList<>();
        // The observer is registered before the start so no change is missed. A
        // CopyOnWriteArrayList is used because onChange may run on a thread other than the one
        // reading the list.
        Uri state = Settings.System.getUriFor("vivo_jovi_smart_voice_need_user_retraining");
        // With a null Handler, onChange runs on the thread that made the change instead of being
        // posted.
        app.getContentResolver().registerContentObserver(state, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                states.add(WakeupConfigManager.getNeedUserRetraining(app));
            }
        });
        VoiceTrainUtil.startBackgroundTraining();
        ServiceController<VoiceModelUpdataService> service = started(app, null);
        // Waits up to 60 s for the service to stop itself.
        assertTrue(WakeupTestSupport.awaitTrue(() -> shadowOf(service.get()).isStoppedBySelf(), 60000));
        service.destroy();
        return states;
    }

    /** The app's latest start of the retraining service, given to the running one or a new one. */
    private static ServiceController<VoiceModelUpdataService> started(Application app,
            ServiceController<VoiceModelUpdataService> running) {
        // Takes the next service start the app asked for, so the test decides when the service
        // runs.
        Intent command = WakeupTestSupport.nextStartOf(app, VoiceModelUpdataService.class);
        if (running == null) {
            // A fresh service is created and given start id 1.
            return Robolectric.buildService(VoiceModelUpdataService.class, command).create().startCommand(0, 1);
        }
        // A running service receives the new intent as start id 2.
        return running.withIntent(command).startCommand(0, 2);
    }

    /** The retraining state once it meets done, or at the end of a minute. */
    private static int awaitRetraining(Application app, IntPredicate done) throws InterruptedException {
        // Only the main thread is run here: the service's worker is busy training and hands the
        // engine's results back through the main thread.
        WakeupTestSupport.awaitTrue(() -> done.test(WakeupConfigManager.getNeedUserRetraining(app)), 60000);
        // The state is read again after the wait, so on a timeout the current state is returned
        // and the caller's assertion reports it.
        return WakeupConfigManager.getNeedUserRetraining(app);
    }
}
