/*
 * Checks stored hotword recordings against a freshly set up recognizer and reports whether they
 * pass. trainKeyword rebuilds the recognizer and then feeds up to three recording files, one at a
 * time. After each file it waits on mSignal, which the recognizer callbacks onPartial and onFinal
 * notify after they update the shared counters. onTrainingFinished then saves the outcome,
 * restarts the wakeup service and reports a result event. The counters mNo, mSucNo, mEnd and
 * mBGTraining are shared between the training thread and the callbacks, and only
 * onTrainingFinished resets them for the next run.
 */
package app.wakeup.trainer;

import android.content.Context;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import app.listener.TextCallback;

import app.wakeup.WakeupConfigManager;

import app.util.FileUtil;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.SpecialStateUtil;
import app.util.TrainUtil;
import app.util.VivoDataReportUtil;
import app.util.VoiceTrainUtil;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;

import voice.recognizer.RecognizeListener;
import voice.recognizer.RecognizerWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BaseHotwordTrainer extends trainer.BaseHotwordTrainer implements TextCallback {

    /**
     * Set by status 109 in onPartial; the loop in trainKeyword then stops and takes the pass
     * branch.
     */
    private boolean mEnd;
    /**
     * Cleared by onFinal, which ends the feed loop with ret still false.
     */
    private boolean mBGTraining = true;
    /**
     * Index of the next file in keywordFiles to feed; the loop stops once it reaches 3.
     */
    private int mNo = 0;
    /**
     * Count of accepted recordings; status 109 forces it to 3 so that the pass check holds.
     */
    private int mSucNo = 0;
    /**
     * Monitor the training thread waits on; the callbacks notify it so the thread wakes before its
     * timeout.
     */
    private Object mSignal = new Object();

    public BaseHotwordTrainer(Context context) {
        super(context);
        // Sent as model_source in the result event built by onTrainingFinished.
        modelSource = 3;
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "-SolnetorBGTrainer()-");
    }

    /**
     * Used only after a successful auto-test run. It copies the bundled model asset into the model
     * directory and records keywordIndex as the wakeup word type and display word. It marks the
     * voiceprint as trained, with a time and a per-keyword flag, and clears the retraining state.
     * It then copies the auto-test recordings into the log path.
     */
    private void saveTrainedModel() {
        SpecialStateUtil.markInstructionDialogShown();
        WakeupConfigManager.saveModelFileName("vts.bin", 1);
        ByteBuffer bf = FileUtil.readAssetToByteBuffer(PathUtils.getNameFirst() + File.separator + "vts.bin");
        File modelDir = TrainUtil.getModelDir(TormeVanApp.getAppContext());
        FileUtil.saveByteBufferToFile(bf, modelDir.getAbsolutePath() + File.separator + "vts.bin");
        TormeVanLog.logInfo("BaseBGHotwordTrainer", "begin to updateWakeupWordType : " + keywordIndex);
        WakeupConfigManager.setWakeupWordType(keywordIndex);
        WakeupConfigManager.setVoiceprintTrained(true);
        WakeupConfigManager.saveDisplayWakeupWord(TormeVanApp.getAppContext(), WakeupConfigManager.getWakeupWordFromArray(TormeVanApp.getAppContext(), keywordIndex));
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", System.currentTimeMillis());
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained" + keywordIndex, 1);
        TrainUtil.updateTrainedModelVersion(TormeVanApp.getAppContext());
        WakeupConfigManager.saveNeedUserRetraining(TormeVanApp.getAppContext(), 0);
        WakeupConfigManager.switchTormeVan(true);
        File logFile = new File(PathUtils.getLogPath());
        // Creates the log directory first so the recursive copy has a target.
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        FileUtil.copyRecursively(new File(PathUtils.getAutoTestPath(keywordIndex)), logFile);
        WakeupConfigManager.prepareTrainingFiles();
    }

    @Override
    public synchronized void abortTraining() {
        // Only sets the flag; trainKeyword checks it once per loop pass, so a running 3 s wait
        // finishes before the abort takes effect.
        aborted = true;
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "+abortBGTraining abort " + aborted);
    }

    @Override
    public boolean trainKeyword(String keyword) {
        TormeVanLog.logInfo("BaseBGHotwordTrainer", "trainThisKw(" + keyword + ")");
        // With no file names there is nothing to feed, so the run fails before the recognizer is
        // touched.
        if (aborted || keywordFiles == null) {
            TormeVanLog.logWarn("BaseBGHotwordTrainer", "isBGTrainingAborted = " + aborted + ", or success audio invalid!");
            return false;
        }
        boolean ret = false;
        int wakeupType;
        // secondTrain picks training directory 2 instead of 1; in auto-test mode the auto-test
        // path replaces both.
        String DIR = WakeupConfigManager.getTrainingDir(context, secondTrain ? 2: 1);
        if (autoTest) {
            DIR = PathUtils.getAutoTestPath(keywordIndex);
        }
        File dir = new File(DIR);
        if (!dir.exists()) {
            TormeVanLog.logError("BaseBGHotwordTrainer", "Folder " + DIR + " does not exist");
            failReason = "audiodata is invaild!";
            return false;
        }
        wakeupType = WakeupConfigManager.getWakeupWordType();
        // Auto-test uses the keyword under test as the wakeup type, not the saved one.
        if (autoTest) {
            wakeupType = keywordIndex;
        }
        // Training is marked active and retraining state 3 is saved before the recognizer is
        // rebuilt; onTrainingFinished clears the active flag.
        TormeVanUtils.setTrainingActive(true);
        WakeupConfigManager.saveNeedUserRetraining(context, 3);
        // The old instance is destroyed before the solution and params are set, so the new
        // configuration applies to a fresh recognizer.
        RecognizerWrapper.getInstance().destroy();
        RecognizerWrapper.getInstance().setSolution(TormeVanUtils.getDefaultSolution());
        RecognizerWrapper.getInstance().setParams(1, wakeupType);
        WakeupConfigManager.stopAllRecognitionService();
        try {
            // keywordFiles must hold at least three names, since mNo goes up to 2.
            byte[] audioByte = FileUtil.readFileBytes(DIR + File.separator + keywordFiles[mNo]);
            // A missing or empty first file skips the whole check; ret stays false and the reason
            // becomes invalid audio.
            if (audioByte != null && audioByte.length > 0) {
                synchronized (mSignal) {
                    try {
                        // Pauses up to 500 ms before the listener is attached; a notify from a
                        // callback ends it early.
                        mSignal.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
                RecognizerWrapper.getInstance().setListener(new RecognizeListener() {
                    @Override
                    public void onResult(String msg, int status) {
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
                // Passing this as the TextCallback makes onPartial and onFinal drive the loop
                // below.
                RecognizerWrapper.getInstance().recognizeWords(TormeVanApp.getAppContext().getResources().getStringArray(R.array.preset_test_words), this);
                RecognizerWrapper.getInstance().updateParams(1, wakeupType);
                // Example with three accepted files: pass 1 feeds file 0 and sets mNo to 1, and
                // status 108 raises mSucNo to 1. After the third feed mNo is 3, so the next pass
                // sets ret to true. If status 109 comes after the first file, the next pass passes
                // at once.
                while (mBGTraining && !aborted) {
                    TormeVanLog.logDebug("BaseBGHotwordTrainer", "start mNo is : " + mNo + " , mSucNo is : " + mSucNo + " , mEnd : " + mEnd);
                    if (mNo >= 3 || mEnd) {
                        // only a completed evaluation can pass; failure or abort leaves ret false
                        ret = mSucNo >= 3;
                        break;
                    }else {
                        // File 0 was already read before the loop, so only later indexes are read
                        // here.
                        if (mNo > 0) {
                            audioByte = FileUtil.readFileBytes(DIR + File.separator + keywordFiles[mNo]);
                        }
                        if (audioByte != null && audioByte.length > 0) {
                            RecognizerWrapper.getInstance().feedData(audioByte);
                        }
                    }
                    mNo++;
                    synchronized (mSignal) {
                        try {
                            // Waits up to 3 s per recording for a callback; on timeout the next
                            // file is fed anyway.
                            mSignal.wait(3000);
                        } catch (InterruptedException e) {
                        }
                    }
                    TormeVanLog.logDebug("BaseBGHotwordTrainer", "end mNo is : " + mNo + " , mSucNo is : " + mSucNo + " , mEnd : " + mEnd);
                }
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("BaseBGHotwordTrainer", "", e);
        }
        // An abort takes priority as the failure reason; any other failure, including an
        // exception, is reported as invalid audio.
        if (!ret) {
            if (aborted) {
                failReason = "Training is interrupted!";
            } else {
                failReason = "audiodata is invaild!";
            }
        }
        // Runs on every path after the try, including a caught exception, so the recognizer always
        // leaves mode 1.
        RecognizerWrapper.getInstance().setParams(2, wakeupType);
        TormeVanLog.logInfo("BaseBGHotwordTrainer", "ret = " + ret + " , isBGTrainingAborted = " + aborted + " ,mNo = " + mNo);
        return ret;
    }

    @Override
    public boolean isKeywordValid(String Kw, int lang) {
        // Every keyword is accepted, whatever its text or language.
        return true;
    }

    @Override
    public void onFinal(int status, String text) {
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "onFailure errorCode: " + status);
        // Ends the loop in trainKeyword; because ret is set only by the pass check, the run
        // reports failure.
        mBGTraining = false;
        synchronized (mSignal) {
            mSignal.notifyAll();
        }
    }

    @Override
    public void onTrainingFinished(boolean ret) {
        // Clears the active flag that trainKeyword set.
        TormeVanUtils.setTrainingActive(false);
        if (ret) {
            if (autoTest) {
                saveTrainedModel();
            } else {
                TrainUtil.updateTrainedModelVersion(context);
                // A second training run keeps the stored retraining state; only a first run clears
                // it in both stores.
                if (!secondTrain) {
                    WakeupConfigManager.saveNeedUserRetraining(context, 0);
                    PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
                }
            }
            WakeupConfigManager.prepareTrainingFiles();
            WakeupConfigManager.startWakeupService();
        } else if (WakeupConfigManager.isUpdateFailNotify() && !autoTest) {
            WakeupConfigManager.saveNeedUserRetraining(context,1);
            PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 1);
        }
        // These resets are what let the next trainKeyword start again at file 0 with a zero count.
        mEnd = false;
        mBGTraining = true;
        mNo = 0;
        mSucNo = 0;
        // The recognizer solution is switched only when the AOV config is nonzero and AOV is
        // enabled.
        if (WakeupConfigManager.getAovConfig() != 0 && WakeupConfigManager.isAovEnabled()) {
            RecognizerWrapper.getInstance().setSolution(6);
        }
        if (autoTest) {
            VoiceTrainUtil.stopBgTrainingService();
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            // is_succ is 1 on success and 2 on failure; is_update_model is 2 when updateModel is
            // set, else 1.
            map.put("is_succ", ret ? 1 : 2);
            map.put("fail_reason", failReason);
            map.put("is_update_model", updateModel ? 2 : 1);
            map.put("ue_model_version", TormeVanApp.getAppContext().getResources().getString(R.string.DE_MODEL_VERSION));
            map.put("model_source", modelSource);
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.vivo_data_event_id_voice_wakeup_de_train_result), map);
        }
    }

    @Override
    public void release() {
        // Releasing only raises the abort flag; it frees nothing itself.
        abortTraining();
    }

    @Override
    public void onPartial(int status, String text) {
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "onSuccess status: " + status);
        // 108 counts one accepted recording, 109 ends the evaluation as passed
        switch (status) {
            case 108: {
                synchronized (mSignal) {
                    // The count is raised under the lock so the waiting thread sees it when it
                    // wakes.
                    mSucNo++;
                    mSignal.notifyAll();
                }
                break;
            }
            case 109:{
                mEnd = true;
                synchronized (mSignal) {
                    // Set to 3 so that the check mSucNo >= 3 in trainKeyword passes on the next
                    // pass.
                    mSucNo = 3;
                    mSignal.notifyAll();
                }
                break;
            }
        }
    }
}
