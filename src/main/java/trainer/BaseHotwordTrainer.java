/*
 * Provides the template for one background retraining pass. train first sets the fields that
 * subclasses read: the target word, the slot, the source folder, the sorted take files and the
 * trained model name. It then calls the subclass's trainKeyword and copyModelToCache and always
 * ends with onTrainingFinished and release. failReason is included in the log of each pass.
 */
package trainer;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import app.util.PathUtils;
import app.util.TormeVanLog;
import app.util.TrainUtil;
import app.wakeup.WakeupConfigManager;
import voice.files.TrainingUttFilter;

/**
 * Base of the background retrainers (software, Qualcomm SVA, MediaTek): they rebuild the model
 * of a word from the takes stored in its training folder, without the user. train() runs one
 * pass; abortTraining() stops it.
 */
public abstract class BaseHotwordTrainer {
    private static final String TAG = "BaseBGHotwordTrainer";

    protected Context context;
    protected volatile boolean aborted = false;
    protected int keywordIndex = 0;
    protected String[] keywordFiles;
    protected String failReason = "";
    protected int modelSource = 0;
    protected boolean secondTrain = false;
    protected boolean autoTest = false;
    protected boolean updateModel = false;
    protected String trainedFileName;

    public BaseHotwordTrainer(Context context) {
        this.context = context;
    }

    public abstract void abortTraining();

    public abstract boolean trainKeyword(String keyword);

    public abstract void onTrainingFinished(boolean success);

    public abstract void release();

    /**
     * These default hooks accept every keyword and report the cache copy as done; subclasses
     * override them where checks are needed.
     */
    public boolean isKeywordValid(String keyword, int lang) {
        return true;
    }

    public boolean copyModelToCache(String modelName, int wakeupType) {
        return true;
    }

    /**
     * One retraining pass over the stored takes of keywordIndex (the autotest folder when
     * autoTest). updateModel marks a second training (VoiceTrainUtil.startSecondTraining), which
     * trains the model of the second slot (secondTrain) from that slot's takes once the user has
     * trained the word (trainedFileName, the model of slot 1).
     */
    public boolean train(int keywordIndex, boolean updateModel, boolean autoTest) {
        this.keywordIndex = keywordIndex;
        this.updateModel = updateModel;
        this.autoTest = autoTest;
        this.secondTrain = updateModel;
        int wakeupType = secondTrain ? 2 : 1;
        this.trainedFileName = WakeupConfigManager.getModelFileName(context, 1);
        String dir = autoTest ? PathUtils.getAutoTestPath(keywordIndex) : WakeupConfigManager.getTrainingDir(context, wakeupType);
        // list returns null when the folder is missing or unreadable, and keywordFiles is then
        // null.
        String[] files = new File(dir).list(new TrainingUttFilter());
        if (files != null) {
            // Sorting is by string, so a take numbered 10 sorts before one numbered 2 when the
            // names differ only in that number.
            Arrays.sort(files);
        }
        this.keywordFiles = files;
        String keyword = TrainUtil.getModelTypeName(context, keywordIndex);
        // The cache copy runs only when training succeeded; both outcomes still reach
        // onTrainingFinished and release.
        boolean success = trainKeyword(keyword) && copyModelToCache(keyword, wakeupType);
        TormeVanLog.logInfo(TAG, "train " + keyword + " from " + dir + ": " + success + " " + failReason);
        onTrainingFinished(success);
        release();
        return success;
    }
}
