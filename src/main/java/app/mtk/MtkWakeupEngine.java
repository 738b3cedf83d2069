/*
 * Fits the voice-command service behind the SoundTriggerController interface that the wakeup
 * service drives. The engine keeps no state of its own. Registration and reconnection go through
 * the VoiceCommandManager singleton. The reported model comes from WakeupConfigManager settings
 * and a trained file in the model folder, so every answer is read fresh on each call.
 */
package app.mtk;

import android.content.Context;
import android.hardware.soundtrigger.SoundTrigger;

import com.vivo.tormevan.model.ModelInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.util.PathUtils;
import app.util.TormeVanLog;
import app.util.UuidUtils;
import app.util.VoiceCommandManager;
import app.wakeup.WakeupConfigManager;
import app.wakeup2.SoundTriggerController;

/**
 * Engine for MediaTek chips (sysType 3). The MediaTek voice-command service holds and runs the
 * wakeup model itself, so this engine loads no sound-trigger model: it reports the model that the
 * MediaTek training saved and the service's registration, and reconnects to it on reset.
 */
public class MtkWakeupEngine implements SoundTriggerController {
    private static final String TAG = "MtkWakeupEngine";

    public MtkWakeupEngine(Context context) {
    }

    /**
     * The service's stop path passes -1 once it has sent the stop commands: the stored command
     * status leaves 2, so that the next start sends the start command again.
     */
    @Override
    public boolean isModelActive(int id) {
        // Only a negative id stops the service commands; any other id just asks about
        // registration.
        if (id < 0) {
            VoiceCommandManager.getInstance().stopTormeVan();
        }
        // The result shows whether the service is registered, not whether the given model id is
        // loaded.
        return VoiceCommandManager.getInstance().isRegistered();
    }

    /** The voice-command service reports recognitions itself; there are no sound-trigger events. */
    @Override
    public void addStatusListener(SoundTrigger.StatusListener listener) {
    }

    /**
     * The trained model the service runs, by UUID; the service starts MediaTek recognition only
     * when there is one. It is the word's model that the MediaTek training saved
     * (&lt;word type&gt;.dat in the model folder), offered when wakeup is on and the voiceprint is
     * trained.
     */
    @Override
    public Map<UUID, ModelInfo> getModelInfos() {
        Map<UUID, ModelInfo> models = new HashMap<>();
        int wordType = WakeupConfigManager.getWakeupWordType();
        // The file name is the word type number, e.g. word type 2 looks for 2.dat in the model
        // folder.
        File file = new File(PathUtils.getModelPath(), wordType + ".dat");
        // All three conditions must hold; otherwise the map stays empty, a warning is logged, and
        // the caller sees no model.
        if (WakeupConfigManager.isTormeVanOn() && WakeupConfigManager.hasVoiceprint() && file.exists()) {
            ModelInfo model = new ModelInfo();
            // Slot 1 is fixed because this method reports at most one model.
            model.slotId = 1;
            model.modelUuid = UuidUtils.getUuid(wordType, false);
            // modelName carries the absolute path of the trained file rather than a display name.
            model.modelName = file.getAbsolutePath();
            models.put(model.modelUuid, model);
        } else {
            TormeVanLog.logWarn(TAG, "no trained model " + file);
        }
        return models;
    }

    @Override
    public void reset() {
        TormeVanLog.logDebug(TAG, "reset: reconnect the voice command service");
        // Reset only reconnects to the service; no model is reloaded here, because the service
        // holds it.
        VoiceCommandManager.getInstance().connect();
    }
}
