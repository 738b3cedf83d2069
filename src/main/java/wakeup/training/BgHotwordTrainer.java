/*
 * Trains a personal wake-word model in the background from recorded samples and installs it.
 * trainKeyword picks a vendor base model and checks every sample against it, failing on the first
 * unreadable or low-scoring one. It then extends the base model, or builds a .udm model when the
 * base name ends in .lm, and saves the result. The isLmModel flag set there fixes the file name
 * that copyModelToCache and onTrainingFinished use later, so trainKeyword must run first.
 * onTrainingFinished stores or rolls back the model, updates retraining values and reports the
 * result, while abortTraining sets the aborted flag the loops poll.
 */
package wakeup.training;

import android.content.Context;
import android.text.TextUtils;

import com.qualcomm.listen.ListenSoundModel;
import com.qualcomm.listen.ListenTypes;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import trainer.BaseHotwordTrainer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import app.wakeup.WakeupConfigManager;

import app.util.TrainUtil;
import app.util.VivoDataReportUtil;
import app.util.VoiceTrainUtil;
import app.util.TormeVanUtils;
import app.util.FileUtil;
import app.util.TormeVanLog;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.SvaPrefUtil;
import app.util.SpecialStateUtil;
import app.voice.TrainingSample;
import voice.recognizer.RecognizerWrapper;

public class BgHotwordTrainer extends BaseHotwordTrainer {
    /**
     * Vendor base model chosen in trainKeyword from the vendor name list; its suffix sets
     * isLmModel and its file is queried for the keyword phrase.
     */
    private String baseModelFileName;
    /**
     * Set at the end of every trainKeyword run that passes the early checks, so onTrainingFinished
     * can pick need-retraining value 2 on failure.
     */
    private boolean needRetraining;
    /**
     * Stays false until trainKeyword finds a base model ending in .lm; it selects the .udm or .uim
     * name and the createUdkSm or extend path.
     */
    private boolean isLmModel = false;

    public BgHotwordTrainer(Context context) {
        super(context);
        // Sent as "model_source" in the training-result report built by onTrainingFinished.
        modelSource = 1;
        needRetraining = false;
    }

    /**
     * 构建模型文件名: lm 模型使用 .udm 后缀,否则使用 .uim 后缀。
     */
    private String buildModelFileName(boolean isLm, String baseName) {
        // Example: a keyword name of "abc" gives "abc.uim" for a non-lm model, while an lm model,
        // whose keyword name is empty unless it is the second word, gives just ".udm".
        StringBuilder modelName = new StringBuilder(baseName);
        if (isLm) {
            return modelName.append(".udm").toString();
        }
        return modelName.append(".uim").toString();
    }

    /**
     * Returns the first keyword phrase stored in the vendor model file when the query gives one,
     * and otherwise returns the passed name unchanged; an empty model file name skips the query
     * entirely.
     */
    private String resolvePrettyName(String prettyName, String modelFileName) {
        if (!TextUtils.isEmpty(modelFileName)) {
            // The vendor etc copy of the base model is read and queried, and the result is cast to
            // SVA model info.
            ListenTypes.SVASoundModelInfo svaSoundModelInfo = (ListenTypes.SVASoundModelInfo) ListenSoundModel.query(FileUtil.readFileToByteBuffer(PathUtils.getVendorEtcPath() + File.separator + modelFileName));
            // Only the first keyword entry is read; a null info or a null first entry keeps the
            // fallback name.
            if (svaSoundModelInfo != null && svaSoundModelInfo.keywordInfo[0] != null) {
                prettyName = svaSoundModelInfo.keywordInfo[0].keywordPhrase;
            }
            if (svaSoundModelInfo != null) {
                TormeVanLog.logDebug("BaseBGHotwordTrainer", "ModelInfo : type " + svaSoundModelInfo.type + ", size " + svaSoundModelInfo.size + ", version : " + svaSoundModelInfo.version + ", prettyName " + prettyName);
            }
        }
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "PrettyKeyphraseName " + prettyName);
        return prettyName;
    }

    /**
     * 获取关键词名称。
     * 第二唤醒词返回固定字符串;非 lm 模型按唤醒词类型从数组中取,越界时取第一个;lm 模型返回空字符串。
     */
    private String getKeywordName(boolean isLm, boolean isSecond) {
        if (isSecond) {
            return context.getString(R.string.wakeup_solution_second_word);
        }
        if (!isLm) {
            String[] strArray = context.getResources().getStringArray(R.array.wakeup_word_array);
            int wakeupWordType = WakeupConfigManager.getWakeupWordType();
            // In auto test the trainer's keyword index takes the place of the stored wake word
            // type.
            if (autoTest) {
                wakeupWordType = keywordIndex;
            }
            // Example: with three names in the array, a type of 3 or -1 falls back to index 0.
            return (wakeupWordType < 0 || wakeupWordType >= strArray.length) ? strArray[0] : strArray[wakeupWordType];
        }
        return "";
    }

    /**
     * 训练成功操作:
     * 保存模型文件名、更新唤醒词类型、标记声纹已训练、保存唤醒词名称、记录训练时间、
     * 更新模型版本、开启语音唤醒,并将录音目录复制到日志目录。
     */
    private void applyTrainedModel() {
        // Reached only from the auto-test success path of onTrainingFinished, and it relies on
        // isLmModel from the preceding trainKeyword call.
        SpecialStateUtil.markInstructionDialogShown();
        boolean isLm = isLmModel;
        String keywordName = getKeywordName(isLm, secondTrain);
        boolean isUM = isLmModel;
        String modelFileName = buildModelFileName(isUM, keywordName);
        // Slot 2 is used for the second wake word and slot 1 otherwise, the same mapping used
        // throughout this class.
        WakeupConfigManager.saveModelFileName(modelFileName, secondTrain ? 2 : 1);
        TormeVanLog.logInfo("BaseBGHotwordTrainer", "begin to updateWakeupWordType : " + keywordIndex);
        WakeupConfigManager.setWakeupWordType(keywordIndex);
        WakeupConfigManager.setVoiceprintTrained(true);
        WakeupConfigManager.saveDisplayWakeupWord(TormeVanApp.getAppContext(), WakeupConfigManager.getWakeupWordFromArray(TormeVanApp.getAppContext(), keywordIndex));
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", System.currentTimeMillis());
        TrainUtil.updateTrainedModelVersion(TormeVanApp.getAppContext());
        WakeupConfigManager.switchTormeVan(true);
        // The log directory is created when missing so that the auto-test recordings for this
        // keyword index have a place to be copied to.
        File file = new File(PathUtils.getLogPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtil.copyRecursively(new File(PathUtils.getAutoTestPath(keywordIndex)), file);
    }

    /**
     * 中止后台训练
     */
    @Override
    public void abortTraining() {
        // Only the flag is set; trainKeyword checks it at entry, between samples and between
        // buffers, and turns it into the "Training is interrupted!" reason.
        aborted = true;
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "abortBGTraining abort " + aborted);
    }

    /**
     * 读取录音,逐条校验置信度,生成模型
     */
    @Override
    public boolean trainKeyword(String kw) {
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "trainThisKw(" + kw + ")");
        // Returns at once when already aborted or when no sample file names are set, leaving
        // failReason and needRetraining untouched.
        if (aborted || keywordFiles == null) {
            TormeVanLog.logWarn("BaseBGHotwordTrainer", "isBGTrainingAborted = " + aborted + ", or success audio invalid!");
            return false;
        }
        // Samples come from the stored training folder for the first or second word, or in auto
        // test from the folder for the keyword index.
        String trainingDir = WakeupConfigManager.getTrainingDir(context, secondTrain ? 2 : 1);
        if (autoTest) {
            trainingDir = PathUtils.getAutoTestPath(keywordIndex);
        }
        if (!new File(trainingDir).exists()) {
            TormeVanLog.logError("BaseBGHotwordTrainer", "Folder " + trainingDir + " does not exist");
            failReason = "audiodata is invaild!";
            return false;
        }
        String[] modelFileNames = PathUtils.getVendorModelFileNames();
        int wakeupWordType = WakeupConfigManager.getWakeupWordType();
        // The vendor name list is indexed by the stored wake word type, or by keywordIndex in auto
        // test.
        baseModelFileName = modelFileNames[autoTest ? keywordIndex : wakeupWordType];
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "trainThisKw baseModelFileName " + baseModelFileName);
        // Before any sample is checked, training is marked active, need-retraining value 3 is
        // written both through the config manager and directly to preferences, and the recognizer
        // and recognition services are stopped; onTrainingFinished clears the active flag.
        TormeVanUtils.setTrainingActive(true);
        WakeupConfigManager.saveNeedUserRetraining(context, 3);
        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 3);
        RecognizerWrapper.getInstance().destroy();
        RecognizerWrapper.getInstance().setSolution(TormeVanUtils.getDefaultSolution());
        WakeupConfigManager.stopAllRecognitionService();
        // This must come before getKeywordName below, because an lm base model gives an empty
        // keyword name for the first word.
        isLmModel = baseModelFileName.endsWith(".lm");
        boolean success = false;
        TrainingSample[] trainingSampleArr = new TrainingSample[getTrainingSampleCount()];
        String keywordName = getKeywordName(isLmModel, secondTrain);
        String resolvePrettyName = resolvePrettyName(keywordName, baseModelFileName);
        // The base model bytes are read once and reused for every verification and for model
        // creation.
        ByteBuffer readFileToByteBuffer = FileUtil.readFileToByteBuffer(PathUtils.getVendorEtcPath() + File.separator + baseModelFileName);
        boolean allVerified;
        int sampleIndex = 0;
        // Every sample must load and reach the threshold, and the first failure exits with
        // allVerified false. Reaching the sample count, or an abort, exits with allVerified true,
        // so an abort is detected afterwards by checking aborted again.
        while (true) {
            if (sampleIndex >= getTrainingSampleCount() || aborted) {
                allVerified = true;
                break;
            }
            TrainingSample trainingSample = new TrainingSample(FileUtil.readFileBytes(trainingDir + File.separator + keywordFiles[sampleIndex]));
            if (!trainingSample.isInvalid()) {
                trainingSampleArr[sampleIndex] = trainingSample;
                // The check below is >=, so a confidence equal to the threshold passes; the
                // threshold is looked up from the stored wake word type and secondTrain, even in
                // auto test.
                int verifyUserRecording = ListenSoundModel.verifyUserRecording(readFileToByteBuffer, resolvePrettyName(keywordName, baseModelFileName), trainingSample.getBuffer());
                int trainingGmmThreshold = SvaPrefUtil.getTrainingGmmThreshold(WakeupConfigManager.getWakeupWordType(), secondTrain);
                TormeVanLog.logDebug("BaseBGHotwordTrainer", "bgTraining: confidenceLevel = " + verifyUserRecording + ", threshold = " + trainingGmmThreshold);
                if (verifyUserRecording >= trainingGmmThreshold) {
                    sampleIndex++;
                    continue;
                }
            } else {
                TormeVanLog.logWarn("BaseBGHotwordTrainer", "Read exception " + keywordFiles[sampleIndex]);
                failReason = "audiodata is invaild!";
            }
            allVerified = false;
            break;
        }
        // An abort takes precedence over a failed check when failReason is chosen.
        if (!allVerified || aborted) {
            if (aborted) {
                failReason = "Training is interrupted!";
            } else {
                failReason = "audiodata is invaild!";
            }
        } else {
            // The buffers of the verified samples are collected; an abort partway leaves later
            // entries null, but the abort check after the loop then stops model creation.
            ShortBuffer[] shortBufferArr = new ShortBuffer[getTrainingSampleCount()];
            for (int bufferIndex = 0; bufferIndex < getTrainingSampleCount() && !aborted; bufferIndex++) {
                shortBufferArr[bufferIndex] = trainingSampleArr[bufferIndex].getBuffer();
            }
            if (!aborted) {
                boolean isLm = isLmModel;
                // The output size comes from getUdkSmSize for lm models and from
                // getSizeWhenExtended otherwise; zero or a negative size means no model is built.
                int udkSmSize = isLm ? ListenSoundModel.getUdkSmSize(keywordName, "defaultUser", shortBufferArr, readFileToByteBuffer) : ListenSoundModel.getSizeWhenExtended(readFileToByteBuffer, resolvePrettyName, "defaultUser");
                if (udkSmSize > 0) {
                    ByteBuffer allocate = ByteBuffer.allocate(udkSmSize);
                    ListenTypes.ConfidenceData confidenceData = new ListenTypes.ConfidenceData();
                    // Both builders fill the allocated buffer and the confidence data; a result of
                    // 0 means success, and only then is the model written under the model path
                    // with its .udm or .uim name.
                    int createUdkSm = isLm ? ListenSoundModel.createUdkSm(keywordName, "defaultUser", getTrainingSampleCount(), shortBufferArr, readFileToByteBuffer, allocate, confidenceData) : ListenSoundModel.extend(readFileToByteBuffer, resolvePrettyName, "defaultUser", getTrainingSampleCount(), shortBufferArr, allocate, confidenceData);
                    TormeVanLog.logDebug("BaseBGHotwordTrainer", "result " + createUdkSm + " , userMatch " + confidenceData.userMatch);
                    if (createUdkSm == 0) {
                        success = FileUtil.saveByteBufferToFile(allocate, PathUtils.getModelPath() + File.separator + buildModelFileName(isLm, keywordName));
                    } else {
                        failReason = "create model fail";
                        TormeVanLog.logWarn("BaseBGHotwordTrainer", "createModel error " + createUdkSm);
                    }
                } else {
                    failReason = "create model fail";
                }
            } else {
                failReason = "Training is interrupted!";
            }
        }
        // Recorded whatever the outcome, so a later failure can tell whether the wake feature was
        // on.
        needRetraining = WakeupConfigManager.isTormeVanOn();
        // On failure outside auto test, all settings are reset unless the run was aborted or the
        // trained model version is already 1000003 or more; the system trainer version is then set
        // to the trained version.
        if (!success && !autoTest) {
            if (!aborted && TrainUtil.getTrainedModelVersion(TormeVanApp.getAppContext()) < 1000003) {
                WakeupConfigManager.resetAllSettings(true);
            }
            TrainUtil.updateSysTrainerVersion(TrainUtil.getTrainedModelVersion(TormeVanApp.getAppContext()));
        }
        TormeVanLog.logDebug("BaseBGHotwordTrainer", "trainThisKw(" + kw + ") " + success + " , failReason is : " + failReason);
        return success;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean copyModelToCache(String modelName, int i) {
        // Copies the model saved by trainKeyword from the model path into the app model directory
        // under the same name, returning false when the source is missing or the copy fails.
        boolean isLm = isLmModel;
        String file = buildModelFileName(isLm, getKeywordName(isLm, secondTrain));
        File trainedModelFile = new File(PathUtils.getModelPath() + File.separator + file);
        return trainedModelFile.exists() && FileUtil.copyFile(trainedModelFile, new File(TrainUtil.getModelDir(context).getAbsolutePath() + File.separator + file));
    }

    /**
     * 对应关键词模型训练完成,更新对应关键词训练模型信息
     * <p>
     * 1、若模型训练失败,删除创建的模型文件;
     * 2、模型训练成功,更新对应关键词训练状态信息;
     * 3、非固定关键词时上报训练结果
     */
    @Override
    public void onTrainingFinished(boolean success) {
        // The name depends on isLmModel from the last trainKeyword call.
        boolean isLm = isLmModel;
        String modelFileName = buildModelFileName(isLm, getKeywordName(isLm, secondTrain));
        TormeVanUtils.setTrainingActive(false);
        int updateModelValue = 2;
        if (success) {
            // When trainedFileName is empty, success stores nothing, but the active flag above is
            // already cleared and the report below still runs.
            if (!TextUtils.isEmpty(trainedFileName)) {
                if (autoTest) {
                    applyTrainedModel();
                } else {
                    // Outside auto test, the model's name is saved only when the file exists in
                    // the model directory; after that, a file named by trainedFileName that ends
                    // in .intr is deleted.
                    File trainedModelFile = new File(TrainUtil.getModelDir(context) + File.separator + modelFileName);
                    if (trainedModelFile.exists()) {
                        WakeupConfigManager.saveModelFileName(modelFileName, secondTrain ? 2 : 1);
                        if (trainedFileName.endsWith(".intr")) {
                            File file = new File(TrainUtil.getModelDir(context) + File.separator + trainedFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    TrainUtil.updateTrainedModelVersion(context);
                }
                WakeupConfigManager.startWakeupService();
                // Need-retraining is cleared to 0 only for the first wake word.
                if (!secondTrain) {
                    WakeupConfigManager.saveNeedUserRetraining(context, 0);
                    PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
                }
                WakeupConfigManager.prepareTrainingFiles();
            }
        } else if (!TextUtils.isEmpty(trainedFileName)) {
            File trainedModelFile2 = new File(TrainUtil.getModelDir(context) + File.separator + modelFileName);
            String modelFileName2 = WakeupConfigManager.getModelFileName(context, secondTrain ? 2 : 1);
            // The new file is deleted unless its name is the one already stored for this slot, so
            // a failed run does not remove the model in use.
            if ((TextUtils.isEmpty(modelFileName2) || !modelFileName2.equals(modelFileName)) && trainedModelFile2.exists()) {
                trainedModelFile2.delete();
            }
            TormeVanLog.logDebug("BaseBGHotwordTrainer", "updateModel " + updateModel);
            if (!updateModel) {
                // If the trained file name ends in ".intr", that model is renamed back to the
                // trained name and the name is stored again.
                if (trainedFileName.endsWith(".intr")) {
                    File file2 = new File(TrainUtil.getModelDir(context) + File.separator + trainedFileName);
                    if (file2.exists() && file2.renameTo(trainedModelFile2)) {
                        WakeupConfigManager.saveModelFileName(trainedModelFile2.getName(), secondTrain ? 2 : 1);
                    }
                }
                // When outside auto test and failure notification is enabled, value 2 is written
                // if the feature was on and the version is below 1000003, value 1 if the version
                // is 1000003 or more, and nothing otherwise.
                if (!autoTest && WakeupConfigManager.isUpdateFailNotify()) {
                    if (needRetraining && TrainUtil.getTrainedModelVersion(TormeVanApp.getAppContext()) < 1000003) {
                        WakeupConfigManager.saveNeedUserRetraining(context, 2);
                        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 2);
                    } else if (TrainUtil.getTrainedModelVersion(TormeVanApp.getAppContext()) >= 1000003) {
                        WakeupConfigManager.saveNeedUserRetraining(context, 1);
                        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 1);
                    }
                }
            }
        }
        if (!autoTest) {
            Map<String, Object> hashMap = new HashMap<>();
            // The report sends "is_succ" as 1 for success or 2 for failure, adds "fail_reason"
            // only on failure, and sends "is_update_model" as 1 when updateModel is false and 2
            // when it is true.
            hashMap.put("is_succ", Integer.valueOf(success ? 1 : 2));
            if (!success) {
                hashMap.put("fail_reason", failReason);
            }
            hashMap.put("is_update_model", Integer.valueOf(!updateModel ? 1 : updateModelValue));
            hashMap.put("ue_model_version", TormeVanApp.getAppContext().getResources().getString(R.string.ue_lan_wakeup_model_version_value));
            hashMap.put("model_source", Integer.valueOf(modelSource));
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.ue_train_result), hashMap);
        } else {
            // In auto test no report is sent; the background training service is stopped instead.
            VoiceTrainUtil.stopBgTrainingService();
        }
    }

    /**
     * Fixed at three; it sizes the sample and buffer arrays and bounds the verification loop, so
     * keywordFiles needs at least this many names.
     */
    public int getTrainingSampleCount() {
        return 3;
    }
}
