/*
 * Lets the caller of TrainerBuilder build parameters suited to the trainer type it chose.
 */
package trainer;

import app.voice.TrainerParams;

/**
 * Asked by TrainerBuilder for the parameters of the trainer it picked: type 2 is the Qualcomm
 * SVA trainer, 3 the MediaTek trainer, any other the software voiceprint trainer.
 */
public interface TrainerCallback {
    TrainerParams createParams(int trainerType);
}
