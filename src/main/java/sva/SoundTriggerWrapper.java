/*
 * Wraps one Android sound trigger module so keyphrase models stored as files can be loaded,
 * configured and unloaded. The module handle is attached lazily through reflection chosen by SDK
 * level, and it is attached again whenever it is null after reset. getModelInfos is the main
 * entry: it reads each available model file's header, loads each model not yet tracked, and
 * returns mLoadedModels keyed by model UUID. isModelActive unloads models by type, and module
 * status callbacks are forwarded to one listener. Failures are reported as trace events whose
 * "awke_error" value marks the stage: 2 for attach, 3 for load and 4 for unload.
 */
package sva;

import android.content.Context;
import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTrigger.ConfidenceLevel;
import android.hardware.soundtrigger.SoundTrigger.Keyphrase;
import android.hardware.soundtrigger.SoundTrigger.KeyphraseRecognitionExtra;
import android.hardware.soundtrigger.SoundTrigger.KeyphraseSoundModel;
import android.hardware.soundtrigger.SoundTrigger.ModuleProperties;
import android.hardware.soundtrigger.SoundTrigger.RecognitionConfig;
import android.hardware.soundtrigger.SoundTrigger.RecognitionEvent;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.media.permission.Identity;
import android.os.Build;
import android.os.Handler;

import com.qualcomm.listen.ListenSoundModel;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.model.ModelInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.util.AudioUtils;
import app.util.BuildVersionUtils;
import app.util.FileUtil;
import app.util.ReflectUtils;
import app.util.SvaPrefUtil;
import app.util.UuidUtils;
import app.util.VivoDataReportUtil;
import app.util.VoiceModelManager;
import app.util.TormeVanLog;
import app.voice.VoiceModelInfo;
import app.wakeup.WakeupConfigManager;

import app.wakeup2.SoundTriggerController;

public class SoundTriggerWrapper implements SoundTrigger.StatusListener, SoundTriggerController {

    private final String tag = "SvaSoundtriggerWrapper";

    private Context mContext;

    /**
     * Module handle; null until attachModule succeeds and again after reset. loadModel,
     * unloadModel and the negative-type branch of isModelActive attach again when they find it
     * null.
     */
    private SoundTriggerModule mSTModule = null;

    /**
     * Set during each attach from the first listed module; only logged here.
     */
    private UUID mVendorUuidFromHal;

    /**
     * Models loaded on the module, keyed by model UUID. Entries are added only after
     * loadSoundModel returns 0, are removed by unloadModel, and are cleared by getModelInfos when
     * the feature is off.
     */
    private HashMap<UUID, ModelInfo> mLoadedModels;

    /**
     * isModelActive(0) walks the values of this map and unloads each UUID.
     */
    private Map<Integer, UUID> mUuidMaps = UuidUtils.getUuidMap();

    /**
     * Only one listener is kept; a later addStatusListener call replaces the earlier one.
     */
    private SoundTrigger.StatusListener mListener;

    public SoundTriggerWrapper(Context context) {
        mContext = context;
        mLoadedModels = new HashMap<UUID, ModelInfo>();
    }

    @Override
    public void addStatusListener(SoundTrigger.StatusListener listener) {
        mListener = listener;
    }

    /**
     * Lists the modules, uses index 0 only, and attaches with this object as its status listener.
     * Returns false, after reporting awke_error 2, either when the list is empty or when the
     * attach yields no module.
     */
    private boolean attachModule() {
        ArrayList<ModuleProperties> listModule = new ArrayList<ModuleProperties>();
        // Before S, the hidden listModules(ArrayList) is reached by reflection. From S,
        // listModulesAsOriginator is called with an Identity that carries the app's package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Method listMethod = ReflectUtils.getMethod(SoundTrigger.class, "listModules",
                    new Class[]{ArrayList.class});
            ReflectUtils.invokeMethodDirect(null, listMethod, listModule);
        } else {
            Identity identity = new Identity();
            identity.packageName = TormeVanApp.getAppContext().getPackageName();
            SoundTrigger.listModulesAsOriginator(listModule, identity);
        }
        if (listModule.size() < 1) {
            TormeVanLog.logError(tag, "attachModule: no available modules");
            Map<String, Integer> map = new HashMap<>();
            map.put("awke_error", 2);
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.sva_wakeup_error), map);
            return false;
        }

        // Before R, ModuleProperties exposes public uuid and id fields, which are read by
        // reflection; from R on, the getters are invoked instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mVendorUuidFromHal = (UUID) ReflectUtils.getFieldValue(listModule.get(0), "uuid");
        } else {
            mVendorUuidFromHal = (UUID) ReflectUtils.invokeMethod(listModule.get(0), "getUuid");
        }
        TormeVanLog.logDebug(tag, "mVendorUuidFromHal " + mVendorUuidFromHal);

        for (ModuleProperties moduleProperty : listModule) {
            TormeVanLog.logDebug(tag, "attachModule: modulePropertie = " + moduleProperty.toString());
        }

        int moduleId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            moduleId = (int) ReflectUtils.getFieldValue(listModule.get(0), "id");
        } else {
            moduleId = (int) ReflectUtils.invokeMethod(listModule.get(0), "getId");
        }
        // Before S, the attach takes (id, listener, handler), and a null handler is passed. From
        // S, the originator variant also needs an Identity, which is built by reflection with the
        // package name and the current pid.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Method method = ReflectUtils.getMethod(SoundTrigger.class, "attachModule",
                    new Class[]{int.class, SoundTrigger.StatusListener.class, Handler.class});
            mSTModule = (SoundTriggerModule) ReflectUtils.invokeMethodDirect(null, method, moduleId, this, null);
        } else {
            Class identityClazz = ReflectUtils.forName("android.media.permission.Identity");
            // If the Identity class lookup returns null, no attach is tried, so the null check
            // below fails whenever mSTModule was still null.
            if (identityClazz != null) {
                Object identityObj = ReflectUtils.newInstance2(identityClazz, null, (Object) null);
                ReflectUtils.setFieldValue(identityObj, "packageName", "com.vivo.tormevan");
                ReflectUtils.setFieldValue(identityObj, "pid", android.os.Process.myPid());
                Method method = ReflectUtils.getMethod(SoundTrigger.class, "attachModuleAsOriginator",
                        new Class[]{int.class, SoundTrigger.StatusListener.class, Handler.class, identityClazz});
                mSTModule = (SoundTriggerModule) ReflectUtils.invokeMethodDirect(null, method, moduleId, this, null, identityObj);
            }
        }
        if (mSTModule == null) {
            TormeVanLog.logError(tag, "attachModule: low layer error");
            Map<String, Integer> map = new HashMap<>();
            map.put("awke_error", 2);
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.sva_wakeup_error), map);
            return false;
        }
        return true;
    }

    /**
     * Returns null when the extras are null. Opaque data is built only when opaque mode is on or
     * the model version is at least 0x300; otherwise the config carries null data.
     */
    private RecognitionConfig createRecognitionConfig(VoiceModelInfo voiceModelInfo,
            KeyphraseRecognitionExtra[] stRecognitionExtra) {
        TormeVanLog.logDebug(tag, "createRecognitionConfig " + voiceModelInfo.toString());
        byte[] dataRc = null;

        if (stRecognitionExtra == null) {
            TormeVanLog.logDebug(tag, "createRecognitionConfig: invalid input param");
            return null;
        }
        boolean captureRequested = false;
        captureRequested = SvaPrefUtil.isCaptureRequest();

        boolean bPreserve = false;
        bPreserve = SvaPrefUtil.isOpaqueEnabled();

        int histDuration = SvaPrefUtil.getHistDuration(voiceModelInfo.getId());
        int preRollDuration = SvaPrefUtil.getPreRollDuration(WakeupConfigManager.getWakeupWordType(),
                voiceModelInfo.isIdTwo());
        // A model with no queried sound model info is treated as version 0x300, so it takes the
        // threshold path.
        int compatMaxVersion = voiceModelInfo.getSoundModelInfo() != null
                ? voiceModelInfo.getSoundModelInfo().version : 0x300;
        // Example: version 0x200 with opaque off gives dataRc null. Version 0x200 with opaque on
        // gives the legacy block. Version 0x300 or above uses buildWithThresholds whatever the
        // opaque setting.
        if (bPreserve || compatMaxVersion >= 0x300) {
            if (compatMaxVersion >= 0x300) {
                // Passes the keyphrase and user thresholds for both the GMM and CNN/VOP stages,
                // plus the history and pre-roll durations, all read from preferences for the
                // current wakeup word type and the isIdTwo flag.
                RecognitionConfigBuilder rcBuilder =
                        new RecognitionConfigBuilder(voiceModelInfo, bPreserve, false, false,
                                stRecognitionExtra);

                int fKwLevel = SvaPrefUtil.getKeyphraseCnnThreshold(WakeupConfigManager.getWakeupWordType(),
                        voiceModelInfo.isIdTwo());
                int fUserLevel = SvaPrefUtil.getUserVopThreshold(WakeupConfigManager.getWakeupWordType(),
                        voiceModelInfo.isIdTwo());
                int sKwLevel = SvaPrefUtil.getKeyphraseGmmThreshold(WakeupConfigManager.getWakeupWordType(),
                        voiceModelInfo.isIdTwo());
                int sUserLevel = SvaPrefUtil.getUserGmmThreshold(WakeupConfigManager.getWakeupWordType(),
                        voiceModelInfo.isIdTwo());
                dataRc = rcBuilder.buildWithThresholds(sKwLevel, sUserLevel, fKwLevel, fUserLevel,
                        histDuration, preRollDuration, 0, 0);
                TormeVanLog.logDebug(tag, "createRecognitionConfig" + ", sKeyphraseLevel = " + fKwLevel
                        + ", sUserLevel = " + fUserLevel + ", fKeyphraseLevel = " + sKwLevel + ", fUserLevel = "
                        + sUserLevel);
            } else {
                // Reached only when opaque mode is on and the version is below 0x300; even so, the
                // legacy builder gets false for its preserve flag.
                RecognitionConfigBuilder rcBuilder =
                        new RecognitionConfigBuilder(voiceModelInfo, false, false, false, stRecognitionExtra);
                dataRc = rcBuilder.buildLegacy(histDuration, preRollDuration);
            }
        }
        // Whether capture is requested comes from preferences; multiple triggers are not allowed.
        RecognitionConfig config =
                new RecognitionConfig(captureRequested, false, stRecognitionExtra, dataRc);
        return config;
    }

    /**
     * Builds an unloaded model description from the model file: one keyphrase with the single user
     * id 1, its recognition extra with confidence levels, and a KeyphraseSoundModel that uses the
     * model UUID as both the model and the vendor UUID. Returns null for null input or when the
     * file bytes can't be read.
     */
    private ModelInfo createKeyphraseSoundModel(VoiceModelInfo voiceModelInfo, int count) {
        if (voiceModelInfo == null) {
            TormeVanLog.logDebug(tag, "createSTKeyphraseSoundModel: invalid input param");
            return null;
        }
        ModelInfo modelInfo = new ModelInfo();

        byte[] data;
        byte[] readData;
        // Modes start at 0x1 (voice trigger). Example: with enhancement off, always-on supported
        // and user verification enabled, 0x2 (user identification) is OR'ed in, giving 3. The same
        // value goes into the Keyphrase and the recognition extra.
        boolean bIdentifySupport = !WakeupConfigManager.isWakeupEnhanceEnabled()
                && SvaPrefUtil.isAlwaysSupported() && SvaPrefUtil.isUserVerificationEnabled();
        int recognitionModes = 0x1;
        if (bIdentifySupport) {
            TormeVanLog.logDebug(tag, "createSTKeyphraseSoundModel: USER IDENTIFICATION");
            recognitionModes |= 0x2;
        }
        // Sends this audio parameter on every call, before the file read, so it is sent even when
        // the read fails.
        AudioUtils.setParameters2("SVA_NUM_SESSIONS=1");
        readData = FileUtil.readFileBytes(voiceModelInfo.getModelName());
        if (null == readData) {
            TormeVanLog.logDebug(tag, "createSTKeyphraseSoundModel: read model data fail");
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(readData);
        if (buffer == null) {
            TormeVanLog.logDebug(tag, "createSTKeyphraseSoundModel: read sm data fail");
            return null;
        }

        // Each array has exactly one element because each model file holds a single keyphrase with
        // a single user.
        KeyphraseRecognitionExtra[] stRecognitionExtraArray =
                new KeyphraseRecognitionExtra[] { null };
        Keyphrase[] keyphraseArray = new Keyphrase[] { null };
        int[] keyphraseUser = new int[] { 1 };

        // The Keyphrase locale parameter is a String before R and a Locale from R on, so the
        // constructor is picked by reflection; both forms give en_US.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            keyphraseArray[0] = (Keyphrase) ReflectUtils.newInstance2(Keyphrase.class,
                    new Class[]{int.class, int.class, String.class, String.class, int[].class},
                    voiceModelInfo.getId(), recognitionModes, "en_US", voiceModelInfo.getFileName(), keyphraseUser);
        } else {
            keyphraseArray[0] = (Keyphrase) ReflectUtils.newInstance2(Keyphrase.class,
                    new Class[]{int.class, int.class, Locale.class, String.class, int[].class},
                    voiceModelInfo.getId(), recognitionModes, new Locale("en", "US"), voiceModelInfo.getFileName(), keyphraseUser);
        }
        int compatMaxVersion = voiceModelInfo.getSoundModelInfo() != null
                ? voiceModelInfo.getSoundModelInfo().version : 0x300;
        // The users array is read back from the constructed Keyphrase (as a field before R,
        // through a getter from R), and its first entry becomes the user id of the only
        // ConfidenceLevel.
        int[] keyphraseUserIds = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                ? (int[]) ReflectUtils.getFieldValue(keyphraseArray[0], "users")
                : (int[]) ReflectUtils.invokeMethod(keyphraseArray[0], "getUsers");
        int stUserConfidenceLevel;
        // Version 0x300 or above uses the VOP user threshold and the CNN keyphrase threshold;
        // older models use the GMM thresholds for both. createRecognitionConfig follows the same
        // version test.
        if (compatMaxVersion >= 0x300) {
            stUserConfidenceLevel = SvaPrefUtil.getUserVopThreshold(WakeupConfigManager.getWakeupWordType(),
                    voiceModelInfo.isIdTwo());
        } else {
            stUserConfidenceLevel = SvaPrefUtil.getUserGmmThreshold(WakeupConfigManager.getWakeupWordType(),
                    voiceModelInfo.isIdTwo());
        }
        ConfidenceLevel[] stUserConfidenceLevelArray = new ConfidenceLevel[] {
                new ConfidenceLevel(keyphraseUserIds[0], stUserConfidenceLevel),
        };

        int keyphraseConfidenceLevel = 0;
        if (compatMaxVersion >= 0x300) {
            keyphraseConfidenceLevel = SvaPrefUtil.getKeyphraseCnnThreshold(WakeupConfigManager.getWakeupWordType(),
                    voiceModelInfo.isIdTwo());
        } else {
            keyphraseConfidenceLevel = SvaPrefUtil.getKeyphraseGmmThreshold(WakeupConfigManager.getWakeupWordType(),
                    voiceModelInfo.isIdTwo());
        }

        TormeVanLog.logDebug(tag, "createSTKeyphraseSoundModel" + ", keyphraseConfidenceLevel = "
                + keyphraseConfidenceLevel + ", stUserConfidenceLevelArray = "
                + Arrays.toString(stUserConfidenceLevelArray));

        stRecognitionExtraArray[0] = new KeyphraseRecognitionExtra(voiceModelInfo.getId(), recognitionModes,
                keyphraseConfidenceLevel, stUserConfidenceLevelArray);

        // The buffer wraps readData and nothing has been read from it, so after the rewind, data
        // is a full copy of the file bytes.
        buffer.rewind();
        data = new byte[buffer.remaining()];
        buffer.get(data);
        // The slot id and the model name come straight from voiceModelInfo. extraData is left
        // null, and the extras are kept so the recognition config can be built after loading.
        modelInfo.slotId = voiceModelInfo.getId();
        modelInfo.modelUuid = voiceModelInfo.getUuid();
        modelInfo.extraData = null;
        modelInfo.modelName = voiceModelInfo.getModelName();
        modelInfo.keyphraseSoundModel = new KeyphraseSoundModel(voiceModelInfo.getUuid(),
                voiceModelInfo.getUuid(), data, keyphraseArray);
        TormeVanLog.logDebug(tag, "createSTKeyphraseSoundModel uuid " + voiceModelInfo.getUuid());
        modelInfo.keyphraseExtras = stRecognitionExtraArray;
        return modelInfo;
    }

    /**
     * Attaches if needed, builds the model, and loads it. Only on success does it record the
     * handle and the recognition config and track the model. On failure the map is left unchanged,
     * and a nonzero load code is reported as awke_error 3 with that code.
     */
    private void loadModel(VoiceModelInfo voiceModelInfo, int count) {
        // attachModule first
        if (voiceModelInfo == null) {
            TormeVanLog.logWarn(tag, "loadSM: VoiceModel is null!");
            return;
        }
        if (mSTModule == null) {
            TormeVanLog
                    .logInfo(tag, "loadSM: mSTModule is null, need retry attachModule");
            if (!attachModule()) {
                TormeVanLog.logError(tag, "loadSM: retry attachModule fail");
                return;
            }
        }

        // Create KeyphraseSoundModel
        ModelInfo modelInfo = createKeyphraseSoundModel(voiceModelInfo, count);
        if (null == modelInfo || null == modelInfo.keyphraseSoundModel) {
            TormeVanLog.logWarn(tag, "loadSM: create KeyphraseSoundModel fail");
            return;
        }

        // load SoundModel
        int[] handleArray = new int[20];
        KeyphraseSoundModel ksm = modelInfo.keyphraseSoundModel;
        int returnCode = mSTModule.loadSoundModel(ksm, handleArray);
        // The model bytes are dropped from ModelInfo right after the load call, whatever its
        // result; the local ksm keeps them only for that call.
        modelInfo.keyphraseSoundModel = null;
        if (returnCode != 0) {
            Map<String, Integer> map = new HashMap<>();
            map.put("awke_error", 3);
            map.put("error_code", returnCode);
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.sva_wakeup_error), map);
            TormeVanLog.logWarn(tag, "loadSM: STM loadSoundModel fail code " + returnCode);
        } else {
            TormeVanLog.logInfo(tag, "loadSM: STM loadSoundModel success\uff01"
                    + " soundModelHandle " + handleArray[0]);
            // recognitionStatus holds the sound model handle; unloadModel passes it back both to
            // stopRecognition and to unloadSoundModel.
            modelInfo.recognitionStatus = handleArray[0];
            modelInfo.sessionStatus = ModelInfo.SessionStatus.LOADED;
            modelInfo.keyphraseName = voiceModelInfo.getBaseName();

            // Built after a successful load from the extras created above; the module is stored
            // too, so a later stop goes to the module this model was loaded on.
            RecognitionConfig rce = createRecognitionConfig(voiceModelInfo, modelInfo.keyphraseExtras);
            modelInfo.recognitionConfig = rce;
            modelInfo.triggerModule = mSTModule;
            // The key is the same UUID that getModelInfos checks, so a tracked model is not loaded
            // twice.
            mLoadedModels.put(voiceModelInfo.getUuid(), modelInfo);
        }
    }

    /**
     * Synchronized per instance. A null UUID counts as done and returns true. It returns false
     * only when attaching again fails; a missing entry or a failed unload still returns true.
     */
    private synchronized boolean unloadModel(UUID genericId) {
        if (genericId == null) {
            TormeVanLog.logWarn(tag, "unloadModel uuid is null!");
            return true;
        }

        TormeVanLog.logInfo(tag, "unloadModel begin uuid " + genericId);
        if (mSTModule == null) {
            TormeVanLog.logDebug(tag, "unloadModel: mSTModule is null, need retry attachModule");
            if (!attachModule()) {
                TormeVanLog.logError(tag, "unloadModel: retry attachModule fail");
                return false;
            }
        }

        if (mSTModule != null) {
            // The entry is removed before the module call, so even when the unload fails the model
            // is no longer tracked, and the next getModelInfos will try to load it again.
            ModelInfo modelInfo = mLoadedModels.remove(genericId);
            if (modelInfo != null) {

                // From R on, and only while the feature is off, recognition is stopped through the
                // module saved with the model before the unload.
                if (BuildVersionUtils.isAndroidROrLater()
                        && !WakeupConfigManager.isTormeVanOn()) {
                    SoundTriggerModule sTModule = modelInfo.triggerModule;
                    if (sTModule != null) {
                        int ret = sTModule.stopRecognition(modelInfo.recognitionStatus);
                        TormeVanLog.logDebug(tag,
                                "stopRecognition before unload, returnCode = " + ret);
                    }
                }

                // The unload goes through the current mSTModule, using the handle stored at load
                // time.
                int returnCode = mSTModule.unloadSoundModel(modelInfo.recognitionStatus);

                if (returnCode == 0) {
                    TormeVanLog.logInfo(tag, "unloadSM: STM unloadSoundModel success");
                } else {
                    // A return code of -22 is only logged; other nonzero codes are also reported
                    // as awke_error 4 with the code.
                    if (returnCode != -22) {
                        Map<String, Integer> map = new HashMap<>();
                        map.put("awke_error", 4);
                        map.put("error_code", returnCode);
                        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.sva_wakeup_error), map);
                    }
                    TormeVanLog.logWarn(tag, "unloadSM: STM unloadSoundModel fail:" + returnCode);
                }
            } else {
                TormeVanLog.logWarn(tag, "unloadSM: ModelInfo is null!");
            }
        } else {
            TormeVanLog.logWarn(tag, "unloadSM: STModule is null!");
        }

        return true;
    }

    /**
     * Type 0 unloads every UUID in mUuidMaps and stops at the first false. Type 2 unloads the UUID
     * for (2, true), and any other positive type unloads the UUID for the current wakeup word type
     * with false. A negative type only makes sure the module is attached. Example: type 1 unloads
     * UuidUtils.getUuid(getWakeupWordType(), false).
     */
    @Override
    public boolean isModelActive(int type) {
        boolean result = true;

        if (type == 0) {
            for (UUID genericId : mUuidMaps.values()) {
                result = unloadModel(genericId);
                if (!result) {
                    return false;
                }
            }
        } else if (type > 0) {
            boolean idTwo = false;
            if (type == 2) {
                idTwo = true;
                result = unloadModel(UuidUtils.getUuid(type, idTwo));
            } else {
                result = unloadModel(UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), idTwo));
            }
        } else {
            if (mSTModule == null) {
                TormeVanLog
                        .logDebug(tag, "unloadKws: mSTModule is null, need retry attachModule");
                if (!attachModule()) {
                    TormeVanLog.logError(tag, "unloadKws: retry attachModule fail");
                    return false;
                }
            }
        }
        return result;
    }

    @Override
    public void onResourcesAvailable() {
        TormeVanLog.logDebug(tag, "onResourcesAvailable");
        if (mListener != null) {
            mListener.onResourcesAvailable();
        }
    }

    @Override
    public void onRecognition(RecognitionEvent recognitionEvent) {
        TormeVanLog.logDebug(tag, "onRecognition: recognitionEvent = " + recognitionEvent);
        if (mListener != null) {
            mListener.onRecognition(recognitionEvent);
        }
    }

    @Override
    public void onServiceDied() {
        TormeVanLog.logWarn(tag, "onServiceDied: ST Service died");
        if (mListener != null) {
            mListener.onServiceDied();
        }
    }

    @Override
    public void onModelUnloaded(int model) {

    }

    @Override
    public Map<UUID, ModelInfo> getModelInfos() {
        if (!WakeupConfigManager.isTormeVanOn()) {
            mLoadedModels.clear();
        }
        byte count = 0;
        List<VoiceModelInfo> models = VoiceModelManager.getInstance().getAvailableModels();
        if (models == null || models.isEmpty()) {
            return mLoadedModels;
        }
        
        // The model count is cast to a byte and passed to loadModel. Example: 3 models give 3, and
        // 130 models would wrap to -126.
        count = (byte) models.size();
        boolean bInvalidEngineSm = false;
        for (VoiceModelInfo model : models) {
            String modelName = model.getModelName();
            File fileModel = new File(modelName);
            // A missing file skips the header query, but loading is still tried; without sound
            // model info the version is taken as 0x300.
            if (fileModel.exists()) {
                try {
                    byte[] SMData = FileUtil.readFileBytes(modelName);
                    ByteBuffer buffer = ByteBuffer.wrap(SMData);
                    // The queried info supplies the version that createKeyphraseSoundModel and
                    // createRecognitionConfig use to pick thresholds and the config format.
                    model.setSoundModelInfo(ListenSoundModel.query(buffer));
                } catch (Exception e) {
                    bInvalidEngineSm = true;
                    TormeVanLog.logDebug(tag, "query: file IO exception");
                    TormeVanLog.logErrorWithThrowable(tag, "", e);
                    // Stops the loop. Models earlier in the list stay loaded and tracked, later
                    // ones are not loaded, and the method returns null.
                    break;
                }
            }
            if (!mLoadedModels.containsKey(model.getUuid())) {
                loadModel(model, count);
            }
        }
        return bInvalidEngineSm ? null : mLoadedModels;
    }

    @Override
    public void reset() {
        TormeVanLog.logDebug(tag, "reset");
        mSTModule = null;
    }
}
