/*
 * Decodes each start command into a training request or an abort. Trainings run one at a time on a
 * private HandlerThread, in the order they were posted. The running trainer is published in
 * currentTrainer so an abort from the main thread can reach it. After each training the service
 * calls stopSelf with that command's startId, so it stops only once no later command has arrived.
 */
package com.vivo.tormevan.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;
import trainer.BaseHotwordTrainer;
import trainer.TrainerBuilder;
import voice.hotword.trainer.BackgroundHotwordTrainer;
import wakeup.training.BgHotwordTrainer;

/**
 * Retrains the wake-word model in the background from the stored takes. model_update_cmd (see
 * VoiceTrainUtil): 0 background training of the current word, 1 second training of
 * model_update_kwid, 2 stop the running training, 3 stop it and the service, 4 automatic
 * training of model_update_kwid from the autotest takes.
 */
public class VoiceModelUpdataService extends Service {
    private static final String TAG = "VoiceModelUpdataService";

    private HandlerThread workerThread;
    private Handler worker;
    /**
     * volatile because it is written on the worker thread and read by abortTraining on the main
     * thread.
     */
    private volatile BaseHotwordTrainer currentTrainer;

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("voice_model_update");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing extra gives -1, which falls to default and stops only this
        // start. A missing kwid reads as 0.
        int cmd = intent != null ? intent.getIntExtra("model_update_cmd", -1) : -1;
        final int kwid = intent != null ? intent.getIntExtra("model_update_kwid", 0) : 0;
        TormeVanLog.logInfo(TAG, "onStartCommand cmd " + cmd + ", kwid " + kwid);
        switch (cmd) {
            case 0:
                startTraining(WakeupConfigManager.getWakeupWordType(), false, false, startId);
                break;
            case 1:
                startTraining(kwid, true, false, startId);
                break;
            case 4:
                startTraining(kwid, false, true, startId);
                break;
            case 2:
                abortTraining();
                break;
            case 3:
                abortTraining();
                // stopSelf() without an id ends the service even when later starts are pending;
                // onDestroy then aborts again and quits the worker.
                stopSelf();
                break;
            default:
                stopSelf(startId);
                break;
        }
        return START_NOT_STICKY;
    }

    private void startTraining(final int keywordIndex, final boolean updateModel, final boolean autoTest, final int startId) {
        worker.post(() -> {
            // The trainer is built on the worker, and train blocks the worker until it finishes,
            // so a later request waits behind this one.
            BaseHotwordTrainer bgTrainer = createTrainer();
            currentTrainer = bgTrainer;
            bgTrainer.train(keywordIndex, updateModel, autoTest);
            currentTrainer = null;
            stopSelf(startId);
        });
    }

    /**
     * The trainer of the chip that holds the model: Qualcomm SVA (2), MediaTek (3), else the
     * software voiceprint.
     */
    private BaseHotwordTrainer createTrainer() {
        int type = TrainerBuilder.getTrainerType();
        if (type == 2) {
            return new BgHotwordTrainer(getApplicationContext());
        } else if (type == 3) {
            return new BackgroundHotwordTrainer(getApplicationContext());
        }
        // Fully qualified because trainer.BaseHotwordTrainer is imported under the same simple
        // name.
        return new app.wakeup.trainer.BaseHotwordTrainer(getApplicationContext());
    }

    private void abortTraining() {
        // Only the trainer that is running is aborted; requests still queued on the worker are not
        // removed.
        BaseHotwordTrainer running = currentTrainer;
        if (running != null) {
            running.abortTraining();
        }
    }

    @Override
    public void onDestroy() {
        abortTraining();
        workerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
