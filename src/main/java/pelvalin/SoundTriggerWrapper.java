/*
 * Builds sound-trigger models from model files, registers them with the system
 * SoundTriggerManager, and deletes them again. getModelInfos clears the shared models map and
 * calls putModel for each available voice model. putModel calls loadModel, which reads the file
 * behind a 16-byte header, creates a Model and pushes it to the manager. Failed loads go through
 * handleLoadError, which counts failures for keyphrase ids 1 and 2 and deletes the configured
 * model after five in a row, while a successful read resets that id's count. loadModel, putModel
 * and deleteModel are synchronized on the instance; getModelInfos and handleLoadError are not.
 */
package pelvalin;

import android.content.Context;
import android.hardware.soundtrigger.SoundTrigger;
import android.media.soundtrigger.SoundTriggerManager;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.model.ModelInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.wakeup2.SoundTriggerController;

import app.util.UuidUtils;
import app.util.VivoDataReportUtil;
import app.util.VoiceModelManager;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;
import app.voice.VoiceModelInfo;
import app.wakeup.WakeupConfigManager;

public class SoundTriggerWrapper implements SoundTriggerController {
    final String tag = "KownlesSoundTriggerWrapper";
    private Context context;
    private int vwErrorCount = 0;
    private int fpErrorCount = 0;
    /**
     * Its values are the uuids that isModelActive(0) deletes.
     */
    private Map<Integer, UUID> modelUuids = UuidUtils.getUuidMap();
    /**
     * Passed as the vendor uuid of every Model.create call.
     */
    private UUID defaultUuid = UUID.fromString("8a75c961-01d0-4002-a176-fcbff1387983");
    private SoundTrigger.StatusListener statusListener;
    private SoundTriggerManager soundTriggerManager;
    private HashMap<UUID, ModelInfo> models;

    public SoundTriggerWrapper(Context mContext) {
        // Delegates using the sound-trigger service looked up from the context.
        this(mContext, (SoundTriggerManager) mContext.getSystemService(Context.SOUND_TRIGGER_SERVICE));
    }

    public SoundTriggerWrapper(Context mContext, SoundTriggerManager soundTriggerManager) {
        context = mContext;
        this.soundTriggerManager = soundTriggerManager;
        models = new HashMap<>();
    }

    @Override
    public void reset() {
        // Only logs; the error counters and the models map keep their values.
        TormeVanLog.logDebug(tag, "reset");
    }

    @Override
    public void addStatusListener(SoundTrigger.StatusListener listener) {
        // Only one listener is kept, so a later call replaces an earlier one.
        statusListener = listener;
    }

    /**
     * Returns null on every read failure, or when Model.create gives null; only the read failures
     * are counted in handleLoadError.
     */
    private synchronized ModelInfo loadModel(String modelPath, byte modelCount, byte type, int keyphraseId) {
        TormeVanLog.logDebug(tag, "*filePath = " + modelPath + "* kwCount = " + modelCount + "* kwType = "
                + type + " kwId = " + keyphraseId);
        FileInputStream is = null;
        ModelInfo modelInfo = null;
        byte[] data = null;
        UUID soundModelId;
        try {
            is = TormeVanUtils.openModelInputStream(modelPath);
            if (is == null) {
                handleLoadError(keyphraseId);
                return null;
            }
            // available() is taken as the file length, so a 1000-byte file gives a 1016-byte
            // array: header in 0..15, contents in 16..1015.
            int len = is.available();
            data = new byte[len + 16];
            // 16-byte header followed by the model file contents
            byte[] modelParams = TormeVanUtils.buildModelParams(modelCount, type, (byte) keyphraseId);
            System.arraycopy(modelParams, 0, data, 0, 16);
            is.read(data, 16, len);
            // Reached only after the header and file bytes are copied, so only a complete read
            // clears this id's failure count.
            resetErrorCount(keyphraseId);
        } catch (FileNotFoundException e) {
            TormeVanLog.logErrorWithThrowable(tag, "", e);
            TormeVanLog.logWarn(tag, "FileNotFoundException #Failed to load model - " + modelPath);
            handleLoadError(keyphraseId);
            return null;
        } catch (IOException ex) {
            TormeVanLog.logErrorWithThrowable(tag, "", ex);
            TormeVanLog.logWarn(tag, "IOException #Failed to load model - " + modelPath);
            // IOException and other exceptions return null, so no model is created from a
            // partial or missing buffer.
            handleLoadError(keyphraseId);
            return null;
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(tag, "", e);
            TormeVanLog.logWarn(tag, "Exception#Failed to load model - " + modelPath);
            handleLoadError(keyphraseId);
            return null;
        } finally {
            // Runs on success and on every early return; errors from close are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        // Id 2 selects the uuid variant with the flag set; every other id uses the unflagged one
        // for the configured wake word type.
        boolean isFp = keyphraseId == 2 ? true : false;
        soundModelId = UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), isFp);
        TormeVanLog.logDebug(tag, "create Model uuid " + soundModelId);
        SoundTriggerManager.Model model = SoundTriggerManager.Model.create(soundModelId, defaultUuid, data);
        if (model != null) {
            modelInfo = new ModelInfo();
            modelInfo.slotId = keyphraseId;
            modelInfo.modelUuid = soundModelId;
            modelInfo.model = model;
            modelInfo.modelName = modelPath;
            // Registers the model with the system manager only when create returned a model.
            soundTriggerManager.updateModel(model);
        }
        return modelInfo;
    }

    private synchronized void putModel(VoiceModelInfo info, byte size) {
        if (info != null) {
            // The key comes from the VoiceModelInfo, not from the uuid loadModel creates, and a
            // null result is still stored under that key.
            models.put(info.getUuid(), loadModel(info.getModelName(), size, info.getType(), info.getId()));
        }
    }

    @Override
    public boolean isModelActive(int i) {
        // Starts true, so a negative i deletes nothing and returns true.
        boolean b = true;
        if (0 == i) {
            // Each deletion overwrites b, so the result reflects only the last uuid.
            for (UUID id : modelUuids.values()) {
                b = deleteModel(id);
            }
        } else if (i > 0) {
            // For example, i = 2 deletes getUuid(2, true), while i = 1 deletes the unflagged uuid
            // of the configured wake word type.
            if ((i == 2) ? true : false) {
                b = deleteModel(UuidUtils.getUuid(i, true));
            } else {
                b = deleteModel(UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), false));
            }
        }

        return b;
    }

    @Override
    public Map<UUID, ModelInfo> getModelInfos() {
        // Returns the internal map itself, so a later call empties and refills what an earlier
        // caller holds.
        models.clear();
        List<VoiceModelInfo> voiceFilePaths = VoiceModelManager.getInstance().getAvailableModels();
        if (voiceFilePaths == null || voiceFilePaths.isEmpty()) {
            return models;
        }
        // The count goes into the model header as a byte, so lists above 127 wrap, for example 200
        // becomes -56.
        byte size = (byte) voiceFilePaths.size();
        for (VoiceModelInfo info : voiceFilePaths) {
            putModel(info, size);
        }
        return models;
    }

    public void handleLoadError(int keyphraseId) {
        TormeVanLog.logWarn(tag, "load model error vw " + vwErrorCount + " fp " + fpErrorCount);
        Map<String, ? extends Object> hashMap = new HashMap<>();
        ((HashMap<String, Integer>) hashMap).put("awke_error", 3);
        // A trace event with code 3 is sent for every failure, before the counters change.
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.event_wake_error), hashMap);
        if (keyphraseId == 1) {
            vwErrorCount++;
        } else if (keyphraseId == 2) {
            fpErrorCount++;
        }
        // The count reaches 5 only on the fifth failure in a row for id 1, so keyphraseId is 1
        // here; that model is deleted and switchTormeVan(false) is called.
        if (vwErrorCount > 4) {
            vwErrorCount = 0;
            WakeupConfigManager.deleteModel(context, keyphraseId);
            WakeupConfigManager.switchTormeVan(false);
        }
        if (fpErrorCount > 4) {
            fpErrorCount = 0;
            // The id-2 limit deletes the model but leaves the switch unchanged.
            WakeupConfigManager.deleteModel(context, keyphraseId);
        }
    }

    private void resetErrorCount(int keyphraseId) {
        TormeVanLog.logWarn(tag, "reset model error vw " + vwErrorCount + " fp " + fpErrorCount);
        // Ids other than 1 and 2 leave both counters as they are.
        if (keyphraseId == 1) {
            vwErrorCount = 0;
        } else if (keyphraseId == 2) {
            fpErrorCount = 0;
        }
    }

    public synchronized boolean deleteModel(UUID modelUuid) {
        if (modelUuid == null) {
            // A null uuid counts as deleted without calling the manager.
            return true;
        }
        TormeVanLog.logDebug(tag, "unloadModel begin uuid " + modelUuid);
        try {
            soundTriggerManager.deleteModel(modelUuid);
            // Removal runs only after the manager call returns, so a thrown exception leaves the
            // map entry in place.
            if (models != null)
                models.remove(modelUuid);
            TormeVanLog.logDebug(tag, "Success unload the model " + modelUuid.toString());
            return true;
        } catch (Exception e) {
            TormeVanLog.logWarn(tag, "Couldn't find the model " + modelUuid
                    .toString() + " to unload it");
            Map hashMap = new HashMap<String, Object>();
            hashMap.put("awke_error", 4);
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string
                            .event_wake_error),
                    (HashMap<String, ? extends Object>) hashMap);
            return false;
        }
    }
}
