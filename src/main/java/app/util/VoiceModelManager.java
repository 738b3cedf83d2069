/*
 * Finds wakeup voice model files on disk and describes them as VoiceModelInfo objects, through a
 * lazily created singleton that holds the application context. loadModel builds the path from the
 * configured file name and the model directory, and returns null when the file is missing.
 * getAvailableModels offers at most the model for word ID 1, and only while the feature is on and
 * a voiceprint exists.
 */
package app.util;

import android.content.Context;

import com.vivo.tormevan.app.TormeVanApp;

import app.voice.VoiceModelInfo;
import app.wakeup.WakeupConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceModelManager {
    private static VoiceModelManager instance;
    private Context context = TormeVanApp.getAppContext();

    private VoiceModelManager() {
    }

    /**
     * Creates the instance under the class lock, and only if it is still null after taking the
     * lock.
     */
    public static VoiceModelManager getInstance() {
        if (instance == null) {
            synchronized (VoiceModelManager.class) {
                if (instance == null) {
                    instance = new VoiceModelManager();
                }
            }
        }
        return instance;
    }


    public VoiceModelInfo loadModel(int wakeupWordId) {
        VoiceModelInfo info = new VoiceModelInfo();
        info.setFileName(WakeupConfigManager.getModelFileName(this.context, wakeupWordId));
        info.setModelName(TrainUtil.getModelDir(this.context) + File.separator + info.getFileName());
        if (new File(info.getModelName()).exists()) {
            info.setId(wakeupWordId);
            if (TormeVanUtils.isSolutionType1()) {
                // For the first solution type, the type byte is the configured wakeup word type
                // plus one, so 0 becomes 1. Otherwise it is always 1.
                info.setType((byte) (WakeupConfigManager.getWakeupWordType() + 1));
            } else {
                info.setType((byte) 1);
            }
            return info;
        }
        TormeVanLog.logWarn("VoiceModelUtil", info.getModelName() + " not exist!");
        return null;
    }

    /**
     * Returns an empty list, never null, when the feature is off, there is no voiceprint or the
     * model file is missing.
     */
    public List<VoiceModelInfo> getAvailableModels() {
        List<VoiceModelInfo> infos = new ArrayList<>();
        if (WakeupConfigManager.isTormeVanOn() && WakeupConfigManager.hasVoiceprint()) {
            VoiceModelInfo self = loadModel(1);
            if (self != null) {
                infos.add(self);
            }
        }
        return infos;
    }
}
