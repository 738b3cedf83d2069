/*
 * Retrains a keyword's wakeup model in the background by sending commands to a voice-command
 * service. trainKeyword checks that a config asset exists and connects the service if needed. It
 * then sends command (3, 21) and blocks on lock for up to 90 s until trainerCallback reports
 * success or status. While it waits, results with subType 20 deliver the model data in chunks.
 * saveTrainData assembles them into trainData and writes the file once the data is complete.
 * onTrainingFinished sets the retraining flags, clears the chunk state, sends command (3, 20) and
 * reports a trace event.
 */
package voice.hotword.trainer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import trainer.BaseHotwordTrainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.wakeup.WakeupConfigManager;

import app.listener.ResultCallback2;

import app.util.TrainUtil;
import app.util.VivoDataReportUtil;
import app.util.FileUtil;
import app.util.TormeVanLog;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.VoiceCommandManager;

/**
 * 后台热词训练器
 */
public class BackgroundHotwordTrainer extends BaseHotwordTrainer{

    /**
     * Count of chunk slots not yet filled. It is set to the slot count when the first chunk
     * arrives and drops by one for each new slot filled.
     */
    private int remainder;
    /**
     * Monitor shared by both waits in trainKeyword and by the notifyAll calls in trainerCallback.
     */
    private Object lock = new Object();
    /**
     * The outcome trainKeyword returns. The subType-21 result sets it to true and onStatus sets it
     * to false.
     */
    private boolean trainingDone = false;
    /**
     * Buffer sized to the announced total. It is allocated on the first valid chunk and dropped by
     * resetTrainData.
     */
    private byte[] trainData;
    /**
     * One flag per chunk slot, so a repeated chunk is neither copied nor counted twice.
     */
    private boolean[] chunkReceived;

    public BackgroundHotwordTrainer(Context context) {
        super(context);
        trainData = null;
        chunkReceived = null;
        // Reported as model_source in the trace event from onTrainingFinished.
        modelSource = 5;
    }

    /**
     * Without this reset, a later transfer announcing a different total size would be rejected by
     * the buffer-length check in saveTrainData.
     */
    private void resetTrainData()
    {
        if(trainData != null)
            trainData = null;
        if(chunkReceived != null)
            chunkReceived = null;
        remainder = 0;
    }

    /**
     * Bundle keys hold the path type (logged only), the total size, the chunk size, the start
     * offset and the chunk bytes, in that order. A missing or empty byte array is ignored
     * completely.
     */
    private void saveTrainData(Bundle bundle) {
        int resultInfo = bundle.getInt("Result_Info");
        int resultInfo2 = bundle.getInt("Result_Info2");
        int resultInfo3 = bundle.getInt("Result_Info3");
        int resultInfo4 = bundle.getInt("Result_Info4");
        byte[] resultInfo5 = bundle.getByteArray("Result_Info5");
        if(resultInfo5 != null && resultInfo5.length != 0){
            // Rejects a non-positive total or chunk size and a start outside the total. For
            // example, total 10 with start 10 fails. It also rejects a total that differs from a
            // buffer already allocated.
            if (resultInfo2 <= 0 || resultInfo3 <= 0 || resultInfo4 < 0 || resultInfo4 >= resultInfo2
                    || (trainData != null && trainData.length != resultInfo2)) {
                TormeVanLog.logError("BaseBGHotwordTrainer", "saveTrainData invalid chunk dataTotalSize=" + resultInfo2 +
                        ", dataChunkSize=" + resultInfo3 + ", dataStart=" + resultInfo4);
                return;
            }
            try {
                if (trainData == null) {
                    trainData = new byte[resultInfo2];
                    // One slot a chunk, a trailing partial chunk included. For example, a total
                    // of 10 with chunks of 4 gives 3 slots, and 8 with chunks of 4 gives 2.
                    remainder = (resultInfo2 + resultInfo3 - 1) / resultInfo3;
                    chunkReceived = new boolean[remainder];
                    Arrays.fill(chunkReceived, false);
                }
                // Slot index comes from the offset. With start 8 and chunk size 4 the index is 2.
                int index = resultInfo4 / resultInfo3;
                // A repeated slot is skipped: nothing is copied and remainder is unchanged.
                if (index < chunkReceived.length && !chunkReceived[index]) {
                    chunkReceived[index] = true;
                    remainder--;
                    // The copy is limited by the chunk size, the bytes received and the room left.
                    // With total 10, chunk 4 and start 8, at most 2 bytes are copied.
                    int copyLength = Math.min(Math.min(resultInfo3, resultInfo5.length), trainData.length - resultInfo4);
                    System.arraycopy(resultInfo5, 0, trainData, resultInfo4, copyLength);
                }
                // Runs for every chunk that passes validation, repeats included, so the keyword is
                // marked trained before the file exists.
                WakeupConfigManager.setVoiceprintTrainedByType(true, keywordIndex);
                TormeVanLog.logDebug("BaseBGHotwordTrainer", "saveTrainData dataTotalSize=" + resultInfo2 +
                        ", dataChunkSize=" + resultInfo3 + ", dataStart=" + resultInfo4 + ", mDataChunkRemainder=" +
                        remainder + ", mDumpChunkAvailable=" + Arrays.toString(chunkReceived) + " ,pathType is :" + resultInfo +
                        " , dataChunk: " + resultInfo5.length);
                // Saves when one chunk carried the whole payload or every slot is filled. With
                // total 10 and chunk 4, the third new chunk takes remainder from 1 to 0.
                if (resultInfo2 == resultInfo5.length || remainder == 0) {
                    FileUtil.saveBytesToFile(trainData, PathUtils.getModelPath() + "/" + keywordIndex + ".dat");
                    WakeupConfigManager.prepareTrainingFiles();
                }
            } catch (Exception e) {
                // The error is only logged, and the partial buffer and flags stay as they are.
                TormeVanLog.logError("BaseBGHotwordTrainer", "saveTrainData Exception e: " + e);
            }
        }
    }

    @Override
    public synchronized void abortTraining() {
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "+abortBGTraining abort " + aborted + " +");
        aborted = true;
    }

    @Override
    public boolean trainKeyword(String keywordFilePath) {
        if(aborted) {
            TormeVanLog.logWarn("BaseBGHotwordTrainer", "isBGTrainingAborted = " + aborted);
            failReason = "Training is interrupted!";
            return false;
        }
        // Records retraining state 3 at the start. onTrainingFinished later writes 0 on success,
        // and 1 on failure when update-fail notification is on.
        WakeupConfigManager.saveNeedUserRetraining(context, 3);
        AssetManager assetManager = TormeVanApp.getAppContext().getAssets();
        boolean isCfgExist = false;
        try {
            // Lists the asset root. If listing throws, isCfgExist stays false and training fails.
            String[] files = assetManager.list("");
            if (files != null) {
                for (String file : files) {
                    if (file.equals("model_cfg.xml")) {
                        isCfgExist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TormeVanLog.logDebug("BaseBGHotwordTrainer", "upgradeModelData Exception in get asset list");
        }
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "upgradeModelData isCfgExist = " + isCfgExist + ", mKwId = " +
                keywordIndex + ", mode = 1");
        if(!isCfgExist) {
            failReason = "audiodata is invaild!";
            return false;
        }
        // Waits up to 2 s for the connection and then goes on whether or not it came up. Any
        // notifyAll on lock also ends this wait.
        if(!VoiceCommandManager.getInstance().isRegistered()) {
            TormeVanLog.logDebug("BaseBGHotwordTrainer", "trainThisKw isRegistered false!!");
            VoiceCommandManager.getInstance().connect();
            synchronized (lock) {
                try {
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    TormeVanLog.logError("BaseBGHotwordTrainer", "trainThisKw Exception:" + e);
                }
            }
        }
        // The listener is set before the command is sent, so every reply reaches trainerCallback.
        VoiceCommandManager.getInstance().setListener(trainerCallback);
        Bundle data = new Bundle();
        data.putInt("Send_Info", keywordIndex);
        data.putInt("Send_Info1", 1);
        data.putString("Send_Info2", null);
        // Waits up to 90 s for the callback. trainingDone is cleared before sending, so a timeout
        // returns false. The command is sent under the lock, so a reply
        // that comes at once is not notified before the wait begins.
        synchronized (lock) {
            trainingDone = false;
            VoiceCommandManager.getInstance().sendVoiceCommand(3, 21, data);
            TormeVanLog.logDebug("BaseBGHotwordTrainer", "ACTION_VOICE_TRAINING_SOUND_MODEL_UPDATE start!!!");
            try {
                // Chunk results (subType 20) do not notify, so the wait continues while data
                // arrives. An interrupt only logs, and the current trainingDone is returned.
                lock.wait(90000);
            } catch (InterruptedException e) {
                TormeVanLog.logError("BaseBGHotwordTrainer", "trainThisKw Exception:" + e);
            }
        }
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "trainThisKw ret = " + trainingDone + ", mKwId = " + keywordIndex);
        return trainingDone;
    }

    @Override
    public boolean copyModelToCache(String keywordFilePath, int mode) {
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "copyFinalKWFile " + keywordFilePath + " " + mode);
        return true;
    }

    @Override
    public void onTrainingFinished(boolean trainSuccess) {
        boolean retrainFlag;
        if(trainSuccess) {
            TrainUtil.updateTrainedModelVersion(context);
            WakeupConfigManager.startWakeupService();
            WakeupConfigManager.saveNeedUserRetraining(context, 0);
            PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
        } else {
            WakeupConfigManager.startWakeupService();
            if(WakeupConfigManager.isUpdateFailNotify()) {
                WakeupConfigManager.saveNeedUserRetraining(context, 1);
                PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 1);
            }
        }
        // Clears the chunk state so the next run allocates a fresh buffer.
        resetTrainData();
        Bundle data2 = new Bundle();
        data2.putInt("Send_Info", keywordIndex);
        data2.putInt("Send_Info1", 1);
        data2.putInt("Send_Info2", 0);
        VoiceCommandManager.getInstance().sendVoiceCommand(3, 20, data2);
        Map map = new HashMap();
        int isSucc;
        // Event fields: is_succ is 1 for success and 2 for failure, and is_update_model is 2 when
        // updateModel is set and 1 otherwise.
        if(trainSuccess) {
            isSucc = 1;
        } else {
            isSucc = 2;
        }
        map.put("is_succ", isSucc);
        map.put("fail_reason", failReason);
        if(updateModel) {
            retrainFlag = true;
        } else {
            retrainFlag = false;
        }
        map.put("is_update_model", retrainFlag?2:1);
        map.put("ue_model_version", TormeVanApp.getAppContext().getResources().getString(R.string.app_version));
        map.put("model_source", modelSource);
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.prev_update_model), map);
    }

    @Override
    public void release() {
        abortTraining();
    }

    /**
     * Receives the service's replies. SubType 20 carries data chunks and subType 21 ends training
     * successfully. Other subtypes are only logged, and the Result value appears only in the log.
     */
    private ResultCallback2 trainerCallback = new ResultCallback2() {
        @Override
        public void onResult(int mainType, int subType, Bundle args) {
            TormeVanLog.logDebug("BaseBGHotwordTrainer", "onDetected: mainAction = " + mainType + ", subAction = " + subType + ", extraData = " + args);
            int result = args.getInt("Result");
            if (subType == 20) {
                saveTrainData(args);
            } else if (subType == 21) {
                 // Set before notifying, so the woken trainKeyword reads true and returns it.
                 trainingDone = true;
                synchronized (lock) {
                    lock.notifyAll();
                    TormeVanLog.logDebug("BaseBGHotwordTrainer", "just released lock begin Training result:" + result);
                }
            }
        }

        @Override
        public void onStatus(int mainType, int subType, Bundle args) {
            int resultInfo = args.getInt("Result");
            int resultInfo2 = args.getInt("Result_Info");
            TormeVanLog.logError("BaseBGHotwordTrainer", "onError subAction: " + subType + " , result: " + resultInfo + " , errorid: " + resultInfo2);
            trainingDone = false;
            synchronized (lock) {
                lock.notifyAll();
                TormeVanLog.logDebug("BaseBGHotwordTrainer", "just released lock begin Training");
            }
        }

    };

}
