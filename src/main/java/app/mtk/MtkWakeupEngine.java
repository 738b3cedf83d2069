package app.mtk;

import android.content.Context;
import android.hardware.soundtrigger.SoundTrigger;

import com.vivo.tormevan.model.ModelInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.util.TormeVanLog;
import app.util.VoiceCommandManager;
import app.util.VoiceModelManager;
import app.voice.VoiceModelInfo;
import app.wakeup2.SoundTriggerController;

/**
 * Engine for MediaTek chips (sysType 3). The MediaTek voice-command service holds and runs the
 * wakeup model itself, so this engine loads no sound-trigger model: it reports the service's
 * registration and reconnects to it on reset.
 */
public class MtkWakeupEngine implements SoundTriggerController {
    private static final String TAG = "MtkWakeupEngine";

    public MtkWakeupEngine(Context context) {
    }

    @Override
    public boolean isModelActive(int id) {
        return VoiceCommandManager.getInstance().isRegistered();
    }

    /** The voice-command service reports recognitions itself; there are no sound-trigger events. */
    @Override
    public void addStatusListener(SoundTrigger.StatusListener listener) {
    }

    /**
     * The trained models the service runs, by UUID; the service starts MediaTek recognition only
     * when there is one.
     */
    @Override
    public Map<UUID, ModelInfo> getModelInfos() {
        Map<UUID, ModelInfo> models = new HashMap<>();
        for (VoiceModelInfo info : VoiceModelManager.getInstance().getAvailableModels()) {
            ModelInfo model = new ModelInfo();
            model.slotId = info.getId();
            model.modelUuid = info.getUuid();
            model.modelName = info.getModelName();
            models.put(model.modelUuid, model);
        }
        return models;
    }

    @Override
    public void reset() {
        TormeVanLog.logDebug(TAG, "reset: reconnect the voice command service");
        VoiceCommandManager.getInstance().connect();
    }
}
