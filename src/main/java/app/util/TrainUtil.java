/*
 * Decides whether the wake-up voice model must be trained again by comparing three integer
 * versions. The trainer version is picked from resources by chip solution, the system trainer
 * version is kept in preferences, and the trained-model version is kept in system settings. Each
 * is cached in a static field where -1 means not loaded, so a stored -1 is read again on every
 * call. Updating the trained-model version first syncs the system trainer version to the trainer
 * version, so after training all three agree. The class also finds model files, maps model types
 * to names, counts down failure notices and reports a bounded model compatibility check.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

import com.qualcomm.listen.ListenSoundModel;
import com.qualcomm.listen.ListenTypes;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;
import voice.files.KeywordModelFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class TrainUtil {
    private static final String TAG = "TrainUtil";
    private static int trainerVersion = -1;  // trainer 版本
    private static int sysTrainerVersion = -1;  // sys trainer 版本
    private static int trainedModelVersion = -1;  // 最近一次训练模型版本

    public static boolean hasTrainedModels(Context context) {
        File modelDir = getModelDir(context);
        if (modelDir.exists()) {
            // getModelDir creates the directory, so exists() is false only if creation failed; a
            // true result needs at least one file accepted by KeywordModelFilter.
            String[] modelFiles = modelDir.list(new KeywordModelFilter());
            if (modelFiles != null && modelFiles.length > 0) {
                return true;
            }
        }
        return false;
    }

    // 检查模型兼容性
    private static void checkModelCompatible() {
        int compatible_check_count = (int) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "sva_compatible_check_count", 0);

        // 检查不超过三次
        if (compatible_check_count >= 3) {
            TormeVanLog.logDebug(TAG, "checkSvaModelCompatible return");
            return;
        }

        // The counter is saved before the check runs. A check that throws still uses one of the
        // three attempts, and so does a missing model file.
        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "sva_compatible_check_count", (compatible_check_count + 1));

        File modelFile = new File(PathUtils.getFullPath(1));
        if (modelFile.exists()) {
            try {
                byte[] readoutBuffer = FileUtil.readFileBytes(modelFile.getAbsolutePath());
                if (readoutBuffer != null) {
                    ByteBuffer smBuffer = ByteBuffer.wrap(readoutBuffer);
                    if (smBuffer != null) {
                        ListenTypes.SMLMatchResult matchResult = new ListenTypes.SMLMatchResult();
                        // A result of 0 is reported as is_succ 1 and any other value as 2; the
                        // match details go into fail_reason.
                        int result = ListenSoundModel.modelComptibleCheck(smBuffer, matchResult);
                        TormeVanLog.logDebug(TAG, "checkSvaModelCompatible result:" + result + ", matchResult:" + matchResult);

                        Map<String, Object> map = new HashMap<>();
                        map.put("is_succ", (result == 0 ? 1 : 2)); // 0是兼容，1是成功，2是失败
                        map.put("fail_reason", matchResult.toString());
                        map.put("is_update_model", 3);
                        map.put("ue_model_version", TormeVanApp.getAppContext().getResources().getString(R.string.ue_model_version));
                        map.put("model_source", 1);
                        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.event_id_sva_model_compatible), map);
                    }
                }
            } catch (Throwable e) {
                // Any failure while reading or checking the model is reported as is_succ 2, with
                // the exception message as the reason.
                TormeVanLog.logDebug(TAG, "checkSvaModelCompatible exception:" + e.getMessage());

                Map<String, Object> map = new HashMap<>();
                map.put("is_succ", 2); // 0是兼容，1是成功，2是失败
                map.put("fail_reason", e.getMessage());
                map.put("is_update_model", 3);
                map.put("ue_model_version", TormeVanApp.getAppContext().getResources().getString(R.string.ue_model_version));
                map.put("model_source", 1);
                VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.event_id_sva_model_compatible), map);
            }
        }
    }

    public static File getModelDir(Context context) {
        File targetDir = new File(PathUtils.getBasePath());
        if (!targetDir.exists()) {
            // The mkdirs result is not checked and the File is returned either way; the context
            // argument is not used.
            targetDir.mkdirs();
        }
        return targetDir;
    }

    public static int getTrainedModelVersion(Context context) {
        if (trainedModelVersion == -1) {
            // Read from system settings rather than preferences; a missing setting gives -1, so it
            // is read again on the next call.
            trainedModelVersion = Settings.System.getInt(context.getContentResolver(), "vivo_jovi_smart_voice_trained_model_version", -1);
        }
        TormeVanLog.logDebug(TAG, "model trainer version is " + trainedModelVersion);
        return trainedModelVersion;
    }

    public static String getModelTypeName(Context context, int type) {
        if (context == null) {
            return "";
        }
        String[] modelTypeNames = context.getResources().getStringArray(R.array.model_type_names);
        // Returns an empty string for a null context or a type outside the array, for example type
        // 3 when there are three names.
        if (modelTypeNames != null && type >= 0 && type < modelTypeNames.length) {
            return modelTypeNames[type];
        } else {
            return "";
        }

    }

    public static int getSysTrainerVersion() {
        if (sysTrainerVersion == -1) {
            sysTrainerVersion = (int) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "sys_trainer_version", -1);
        }

        TormeVanLog.logDebug(TAG, "sys trainer version is " + sysTrainerVersion);
        return sysTrainerVersion;
    }

    public static int getTrainerVersion() {
        if (trainerVersion == -1) {
            // Checked in this order, so a device matching several solution checks gets the first
            // matching resource, cached for the process.
            if (TormeVanUtils.isQcomSolution()) {
                trainerVersion = TormeVanApp.getAppContext().getResources().getInteger(R.integer.model_trainer_version_high);
            } else if (TormeVanUtils.isMtkChipSolution()) {
                trainerVersion = TormeVanApp.getAppContext().getResources().getInteger(R.integer.model_trainer_version_fp);
            } else if (TormeVanUtils.isSolutionType1()) {
                trainerVersion = TormeVanApp.getAppContext().getResources().getInteger(R.integer.model_trainer_version_high_bluejay);
            } else {
                trainerVersion = TormeVanApp.getAppContext().getResources().getInteger(R.integer.model_trainer_version);
            }
        }
        TormeVanLog.logDebug(TAG, "trainer version is " + trainerVersion);
        return trainerVersion;
    }

    public static boolean needModelTrainAgain(Context context) {
        boolean train = true;
        if (TormeVanUtils.isQcomSolution()) {
            //高通兼容性检查
            checkModelCompatible();
            // Retraining is skipped if the versions match or if the secure setting
            // need_update_model_test is anything but 1, and a missing setting gives -1. So
            // retraining needs both a version mismatch and that setting equal to 1.
            // sysTrainerVersion is read directly because getSysTrainerVersion has just loaded it.
            if ((getSysTrainerVersion() != -1 && getTrainedModelVersion(context) != -1
                    && getTrainerVersion() == sysTrainerVersion)
                    || (Settings.Secure.getInt(context.getContentResolver(),
                    "need_update_model_test", -1) != 1)) {
                train = false;
            }
        } else {
            // Versions match when the system and trained-model versions are both known and the
            // trainer version equals the system one; otherwise train stays true.
            if (getSysTrainerVersion() != -1 && getTrainedModelVersion(context) != -1
                    && getTrainerVersion() == sysTrainerVersion) {
                // Solution type 0 needs only that match, while others also need the trained model
                // to equal the system version. For example, trainer 5, system 5 and trained 4
                // falls through to the retraining preference.
                if (TormeVanUtils.isSolutionType0() || (sysTrainerVersion ==
                        getTrainedModelVersion(context))) {
                    train = false;
                } else {
                    int version = (int) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
                    TormeVanLog.logDebug(TAG, "needModleTrainAgain version = " + version);
                    // A stored 1 or 2 suppresses retraining; the default 0, as in the example
                    // above, leaves train true.
                    if (version == 1 || version == 2) {
                        train = false;
                    }
                }
            }
        }
        TormeVanLog.logDebug(TAG, "needModleTrainAgain " + train);
        return train;
    }

    public static void decrementTrainCount() {
        int count = WakeupConfigManager.getBgTrainFailNotifyCount();
        // At zero nothing changes. Otherwise the count drops by one and the failure notice alarm
        // is scheduled again.
        if (count > 0) {
            WakeupConfigManager.setBgTrainFailNotifyCount(--count);
            VoiceTrainUtil.getInstance().scheduleFailNotifyAlarm();
        }
    }

    public static boolean syncSysTrainerVersion() {
        boolean changed = false;
        // getTrainerVersion fills trainerVersion during this comparison, so the field passed below
        // is already loaded.
        if (getTrainerVersion() != getSysTrainerVersion()) {
            updateSysTrainerVersion(trainerVersion);
            changed = true;
        }
        return changed;
    }

    public static void updateTrainedModelVersion(Context context) {
        // The sync runs first so the saved trained-model version equals the current trainer
        // version; for example, trainer 6 with system 5 stores 6 in both places.
        syncSysTrainerVersion();
        Settings.System.putInt(context.getContentResolver(),
                "vivo_jovi_smart_voice_trained_model_version", getSysTrainerVersion());
        trainedModelVersion = getSysTrainerVersion();
    }

    public static void updateSysTrainerVersion(int version) {
        TormeVanLog.logDebug(TAG, "updateSysTrainerVersion version is " + version);
        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "sys_trainer_version", version);
        // The cache takes the new value directly. When it already matched, getSysTrainerVersion
        // only logs, unless the value is -1, which makes it read preferences again.
        if (sysTrainerVersion != version) {
            sysTrainerVersion = version;
        } else {
            getSysTrainerVersion();
        }
        TormeVanLog.logDebug(TAG, "sys trainer version is " + sysTrainerVersion);
    }

}
