/*
 * Builds sound trigger models from the voice model files that VoiceModelManager lists and
 * registers them with SoundTriggerManager. getModelInfos clears the cache and calls loadModel for
 * each listed model. loadModel puts a 16-byte parameter header in front of the file bytes, creates
 * the model and calls updateModel. isModelActive and unloadModel delete models from the service
 * and from the cache. Load failures are counted separately for keyword ids 1 and 2; when a count
 * passes 4, the stored model is deleted through WakeupConfigManager.
 */
package tormevan.soundtrigger;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.wakeup2.SoundTriggerController;

import app.util.UuidUtils;
import app.util.VivoDataReportUtil;
import app.util.VoiceModelManager;
import app.util.TormeVanUtils;
import app.util.TormeVanLog;

import app.wakeup.WakeupConfigManager;

import app.voice.VoiceModelInfo;

public class SoundTriggerWrapper implements SoundTriggerController {
    private Context context;
    /**
     * Keyed by the UUID from VoiceModelInfo and rebuilt on every getModelInfos call; a failed load
     * stores a null value under that UUID.
     */
    private HashMap<UUID, ModelInfo> loadedModels;
    /**
     * Consecutive load failures for keyword id 1 (fpErrorCount below does the same for id 2); a
     * successful load resets it, and so does passing 4.
     */
    private int vwErrorCount = 0;
    private int fpErrorCount = 0;
    /**
     * This fixed UUID is the second argument to Model.create for every model this class builds.
     */
    private UUID soundModelUuid;
    private SoundTriggerManager soundTriggerManager;
    /**
     * isModelActive(0) walks every UUID in this map.
     */
    private Map<Integer, UUID> modelUuidMap;
    final String tag = "AcmeSoundtriggerWrapper";

    public SoundTriggerWrapper(Context context) {
        this(context, (SoundTriggerManager) context.getSystemService(Context.SOUND_TRIGGER_SERVICE));
    }

    public SoundTriggerWrapper(Context context, SoundTriggerManager soundTriggerManager) {
        this.modelUuidMap = UuidUtils.getUuidMap();
        this.soundModelUuid = UUID.fromString("1817de20-fa3b-11e5-bef2-0003a6d6c61c");
        this.context = context;
        this.soundTriggerManager = soundTriggerManager;
        this.loadedModels = new HashMap();
    }

    @Override
    public Map<UUID, ModelInfo> getModelInfos() {
        // Clearing first drops models that are no longer listed; the same map instance is
        // returned, so callers see later changes to it.
        this.loadedModels.clear();
        List<VoiceModelInfo> list = VoiceModelManager.getInstance().getAvailableModels();
        if (list != null && !list.isEmpty()) {
            // The count is narrowed to a byte for the header, so 3 models give 3, while 200 would
            // wrap to -56.
            byte count = (byte) list.size();
            for (VoiceModelInfo modelInfo : list) {
                cacheModel(modelInfo, count);
            }

            return this.loadedModels;
        } else {
            return this.loadedModels;
        }
    }

    /**
     * Null entries are skipped; the map is only written while holding the object lock.
     */
    private synchronized void cacheModel(VoiceModelInfo model, byte modelCount) {
        if (model != null) {
            //load model
            this.loadedModels.put(model.getUuid(), loadModel(model.getModelName(), modelCount, model.getType(), model.getId()));
        }
    }

    @Override
    public void addStatusListener(SoundTrigger.StatusListener callback) {
    }

    /**
     * Returns null when the file can't be opened or read, and also when Model.create returns null;
     * only the read failures are counted through handleLoadError.
     */
    private synchronized ModelInfo loadModel(String filePath, byte mCount, byte mType, int kwId) {

        TormeVanLog.logDebug(tag, "*filePath = " + filePath + "* kwCount = " + mCount + "* kwType = " + mType + " kwId = " + kwId);
        FileInputStream stream = null;
        byte[] buffer = null;
        try {
            stream = TormeVanUtils.openModelInputStream(filePath);

            if (stream == null) {
                //load fail
                handleLoadError(kwId);
                return null;
            }
            // available() is taken as the file length, so a 1000-byte file gives a 1016-byte
            // buffer, with the header at 0–15 and the file from index 16.
            int size = stream.available();
            buffer = new byte[16 + size];

            // 16-byte model parameter header, followed by the model file contents
            byte keyphraseId = (byte) kwId;
            byte[] modelparam = TormeVanUtils.buildModelParams(mCount, mType, keyphraseId);
            System.arraycopy(modelparam, 0, buffer, 0, 16);
            stream.read(buffer, 16, size);
            // Success clears only the failure count for this keyword id.
            resetModelError(kwId);
        } catch (FileNotFoundException e) {
            TormeVanLog.logErrorWithThrowable(tag, "", e);
            TormeVanLog.logWarn(tag, "FileNotFoundException #Failed to load model - " + filePath);
            handleLoadError(kwId);
            return null;
        } catch (IOException e) {
            TormeVanLog.logErrorWithThrowable(tag, "", e);
            TormeVanLog.logWarn(tag, "IOException #Failed to load model - " + filePath);
            handleLoadError(kwId);
            return null;
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(tag, "", e);
            TormeVanLog.logWarn(tag, "Exception#Failed to load model - " + filePath);
            handleLoadError(kwId);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }

        // Keyword id 2 asks UuidUtils for the variant flagged true; every other id uses false with
        // the current wakeup word type.
        boolean isTormeVan = kwId == 2;
        UUID modelUuid = UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), isTormeVan);
        TormeVanLog.logDebug(tag, "create Model uuid " + modelUuid);
        SoundTriggerManager.Model model = SoundTriggerManager.Model.create(modelUuid, soundModelUuid, buffer);
        ModelInfo modelInfo = null;
        if (model != null) {
            modelInfo = new ModelInfo();
            modelInfo.slotId = kwId;
            modelInfo.modelUuid = modelUuid;
            modelInfo.model = model;
            modelInfo.modelName = filePath;
            // Registers the model with the service; when creation fails, nothing is registered and
            // null is returned.
            soundTriggerManager.updateModel(model);
        }
        return modelInfo;
    }

    private void resetModelError(int kwId) {
        TormeVanLog.logWarn(tag, "reset model error vw " + this.vwErrorCount + " fp " + this.fpErrorCount);
        if (kwId == 1) {
            this.vwErrorCount = 0;
        } else if (kwId == 2) {
            this.fpErrorCount = 0;
        }
    }

    @Override
    public boolean isModelActive(int type) {
        boolean result = true;
        if (type == 0) {
            Iterator iterator = this.modelUuidMap.values().iterator();
            while (iterator.hasNext()) {
                UUID uuid = (UUID) iterator.next();
                result = unloadModel(uuid);
            }
        } else if (type > 0) {
            UUID uuid = null;
            if (type == 2) {
                uuid = UuidUtils.getUuid(type, true);
            } else {
                uuid = UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), false);
            }
            result = unloadModel(uuid);
        }
        return result;
    }

    /**
     * A null UUID returns true without calling the service; an exception from deleteModel reports
     * event code 4 and returns false, leaving the cache entry in place.
     */
    public synchronized boolean unloadModel(UUID modelUuid) {
        boolean result = true;
        if (modelUuid == null) {
            return result;
        }
        TormeVanLog.logDebug(tag, "unloadModel begin uuid " + modelUuid);
        try {
            //unload model
            this.soundTriggerManager.deleteModel(modelUuid);
            if (loadedModels != null) {
                this.loadedModels.remove(modelUuid);
            }
            TormeVanLog.logDebug(tag, "Success unload the model " + modelUuid.toString());
        } catch (Exception e) {
            TormeVanLog.logWarn(tag, "Couldn't find the model " + modelUuid.toString() + " to unload it");
            Map event = new HashMap();
            event.put("awke_error", 4);
            VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.awke_error), event);
            result = false;
        }
        return result;
    }

    /**
     * Reports event code 3 and then counts the failure; for example, the fifth consecutive failure
     * for id 1 makes the count 5, which resets it to 0, deletes that model and switches TormeVan
     * off, while id 2 only deletes its model.
     */
    public void handleLoadError(int kwId) {
        TormeVanLog.logWarn(tag, "load model error vw " + this.vwErrorCount + " fp " + this.fpErrorCount);

        //上报数据
        Map event = new HashMap();
        //load error:3
        event.put("awke_error", 3);
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.awke_error), event);


        if(kwId == 1) {
            this.vwErrorCount++;
        } else if(kwId == 2) {
            this.fpErrorCount++;
        }

        if(vwErrorCount > 4) {
            vwErrorCount = 0;
            WakeupConfigManager.deleteModel(context,kwId);
            WakeupConfigManager.switchTormeVan(false);
        }
        if(fpErrorCount > 4) {
            fpErrorCount = 0;
            WakeupConfigManager.deleteModel(context,kwId);
        }
    }

    @Override
    public void reset() {
        TormeVanLog.logDebug(tag, "reset");
    }
}
