/*
 * Chooses the trainer class from getTrainerType, asks the callback for matching parameters and
 * wraps the result in a Trainer.
 */
package trainer;

import app.hotword.HotwordTrainer;
import app.util.SystemPropertiesUtils;
import app.wakeup2.DeviceInfo;
import sva.trainer.SvaHotwordTrainer;

/**
 * Picks the trainer for this device: a configured Qualcomm chip (type 2) trains on the chip
 * through SVA, a MediaTek chip (type 3) through its voice-command service, anything else with
 * the software voiceprint trainer.
 */
public class TrainerBuilder {

    public Trainer build(TrainerCallback callback) {
        int type = getTrainerType();
        // Without a callback, every trainer gets null parameters.
        app.voice.TrainerParams params = callback != null ? callback.createParams(type) : null;
        AbstractTrainer selected;
        if (type == 2) {
            selected = new SvaHotwordTrainer(params);
        } else if (type == 3) {
            // Fully qualified because the simple name HotwordTrainer refers to the imported
            // app.hotword class.
            selected = new trainer.HotwordTrainer(params);
        } else {
            selected = new HotwordTrainer(params);
        }
        return new Trainer(selected);
    }

    /**
     * The device's wakeup solution: Qualcomm SVA (2), MediaTek (3), else the software voiceprint (4).
     */
    public static int getTrainerType() {
        // An unset property also reads as "none", so only a set value other than that defers to
        // DeviceInfo.
        if ("none".equals(SystemPropertiesUtils.getString("persist.vivo.tormevan.chip.type", "none"))) {
            return 4;
        }
        return DeviceInfo.getSysType();
    }
}
