/*
 * Holds the state a training session shares between its subclass and the screen: the current take
 * number, the failure count, scores, error codes and accepted audio. Subclasses supply the engine
 * steps. This class adds the pause flag, restart through next, the saving of accepted takes to
 * disk, and the move of those files into the word's folders. release clears the in-memory takes
 * when a session ends.
 */
package trainer;

import com.vivo.tormevan.app.TormeVanApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listener.SoundCallback;
import app.util.FileUtil;
import app.util.PathUtils;
import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;

/**
 * Base of the foreground trainers (software, Qualcomm SVA, MediaTek). A trainer records takes
 * numbered from 1 (currentStep) and reports them to its SoundCallback. Accepted takes are saved
 * as Training_Kw_Utt<n>_success.raw in the model path; updateTrainState moves them into the
 * training folder of the word, where background retraining reads them back.
 */
public abstract class AbstractTrainer {
    private static final String TAG = "AbstractTrainer";

    /**
     * Take numbers start at 1 and supply the n in the saved file names.
     */
    protected int currentStep = 1;
    protected int failureCount = 0;
    protected List<Integer> scoreList = new ArrayList<>();
    protected List<Integer> errorCodes = new ArrayList<>();
    protected List<byte[]> samples = new ArrayList<>();
    protected long trainedTime = System.currentTimeMillis();
    /**
     * Volatile because pause and resume may come from a different thread than the one taking
     * audio.
     */
    protected volatile boolean paused = false;
    protected int wakeupWordType = 0;
    protected int trainerType = 0;
    protected int trainTimes = 3;

    public abstract void initEngine();

    public abstract void startTrain();

    public abstract int getTrainCount();

    public abstract void requestStop();

    public abstract void setTrainCallback(SoundCallback callback);

    public abstract void next();

    public abstract void stop();

    /**
     * The user is ready to speak: trainers that wait for it start taking audio.
     */
    public void setReadyTrain() {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Starts the current take again after a pause.
     */
    public void restart() {
        // paused is cleared before next so the new take does not start in the paused state.
        paused = false;
        next();
    }

    /**
     * Saves one take: an accepted take numbered no goes to the model path and the record path,
     * where updateTrainState picks them up.
     */
    public void reportSample(int no, byte[] data, boolean passed, int code) {
        TormeVanLog.logDebug(TAG, "reportSample no " + no + ", passed " + passed + ", code " + code);
        // Rejected or empty takes leave no file, so a number appears on disk only for accepted
        // takes.
        if (!passed || data == null) {
            return;
        }
        // Both copies use the same name, so a retake with the same number overwrites the earlier
        // file in each path.
        FileUtil.saveBytesToFile(data, PathUtils.getModelPath() + File.separator + "Training_Kw_Utt" + no + "_success.raw");
        FileUtil.saveBytesToFile(data, PathUtils.getRecordPath() + File.separator + "Training_Kw_Utt" + no + "_success.raw");
    }

    /**
     * Keeps the accepted takes of this session in memory.
     */
    public void storeSample(byte[] data, boolean passed, int code) {
        if (passed && data != null) {
            samples.add(data);
        }
    }

    /**
     * Moves the accepted takes into the training folder of the word (from the backup record
     * path when backup is set; checkPcm replaces the default takes only), and their copies in the
     * record path into the folder of the second model slot, which background second training
     * (VoiceTrainUtil.startSecondTraining) trains from.
     */
    public void updateTrainState(boolean backup, boolean checkPcm) {
        int result = WakeupConfigManager.moveAudioFiles(TormeVanApp.getAppContext(), backup, wakeupWordType, getTrainCount(), checkPcm);
        // This second move always reads from the backup path, and its result is neither checked
        // nor logged.
        WakeupConfigManager.moveAudioFiles(TormeVanApp.getAppContext(), true, 2, getTrainCount(), checkPcm);
        TormeVanLog.logDebug(TAG, "updateTrainState moveAudioFiles " + result);
    }

    /**
     * Ends the session: finished tells whether all takes were accepted.
     */
    public void release(boolean finished, boolean careMode) {
        TormeVanLog.logInfo(TAG, "release finished " + finished + ", careMode " + careMode + ", failures " + failureCount
                + ", scores " + scoreList + ", errors " + errorCodes);
        // Only the kept takes are dropped; the counters, scores and error codes stay as they are.
        samples.clear();
    }
}
