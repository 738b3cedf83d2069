/*
 * Records the user speaking the wake phrase several times, checks each take against a vendor base
 * sound model, and once enough takes pass it builds a personalised model file and installs it.
 * initEngine, startTrain, next and stop only post messages to a Handler on a dedicated
 * HandlerThread, so EPD setup, verification, model creation and teardown run one at a time there.
 * Audio capture runs on a single-thread executor, writing raw PCM to a temp file and feeding an
 * endpoint detector. An endpoint, or a 5-second timeout, posts MSG_VAD_TOGGLE, which loads the
 * temp file into the slot for currentStep and schedules MSG_VERIFY; passing takes advance
 * currentStep until MSG_CREATE_MODEL builds and saves the model. The volatile flags recording,
 * stopped and readyToTrain are read by the capture thread and written from the handler thread.
 */
package sva.trainer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.qualcomm.listen.ListenSoundModel;
import com.qualcomm.listen.ListenTypes;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import trainer.AbstractTrainer;

import app.wakeup.WakeupConfigManager;
import p3.EndpointDetector;

import app.listener.SoundCallback;

import app.util.AsyncHandlerUtils;
import app.util.FileUtil;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.SvaPrefUtil;
import app.util.TrainUtil;
import app.util.TormeVanLog;

import tormevan.manager.EpdParams;

import app.voice.TrainerParams;
import app.voice.TrainingSample;

/**
 * 基于SVA引擎的唤醒词训练：录制样本、逐条校验，全部通过后生成并保存用户模型。
 */
public class SvaHotwordTrainer extends AbstractTrainer {
    /**
     * Channel counts.
     */
    private final short channels = 1;

    /**
     * Supplies type, UDK mode, keyphrase name and context; the constructor casts any non-null
     * TrainerParams to this type, so callers must pass a TrainerConfig or null.
     */
    private TrainerConfig trainerConfig;

    /**
     * Number of bits of each sample
     */
    private final int bitsPerSample = 16;

    /**
     * Used with mono 16-bit PCM, so a 2560-byte read holds 1280 samples, which is 1280 / 16000 =
     * 80 ms of audio.
     */
    private final int sampleRate = 16000;

    private final int wavHeaderSize = 44;

    /**
     * Number of takes that must pass; it sizes userRecordings, bounds the loop in createModel and
     * is the step count after which MSG_VERIFY triggers model creation.
     */
    private static int RECORDING_COUNT = 3;

    /**
     * Picked in the constructor from the vendor model names and read from the vendor etc path by
     * verification, EPD setup, keyphrase lookup and model creation.
     */
    private String baseModelFileName;
    /**
     * Set only when createModel succeeds; saveTrainedModel does nothing while it is empty.
     */
    private String trainedModelFileName;

    /**
     * the training thread and its handler.
     */
    private HandlerThread trainingThread;
    /**
     * Set to null by stopTraining, which is why every post checks it first; after a stop the
     * posting methods silently do nothing.
     */
    private TrainerHandler handler;

    /**
     * Starts at 2560 bytes and is raised to AudioRecord's minimum if that is larger; it is both
     * the recorder buffer and the size of each read.
     */
    private int bufferSize = 0;

    /**
     * Keeps the capture loop running; set true by the capture task after startRecording and
     * cleared by stopRecording or a capture error.
     */
    private volatile boolean recording = false;
    /**
     * Once true the capture loop exits; nothing in this class sets it back to false.
     */
    private volatile boolean stopped = false;
    /**
     * Gates the capture loop and endpoint handling: cleared while a take is being stored and
     * verified, set again when the next take is prepared.
     */
    private volatile boolean readyToTrain = false;
    /**
     * Any capture, init or model failure sets this, after which MSG_VAD_TOGGLE no longer schedules
     * verification.
     */
    private boolean trainingFailed = false;

    /**
     * One slot per take, indexed by currentStep - 1; a failed take stays in its slot until the
     * retry overwrites it, and stopTraining drops the array.
     */
    private TrainingSample[] userRecordings;

    //judge snr, larger snr value means better audio.
    private final int snrThreshold = SvaPrefUtil.loadSnrTrainingThreshold();

    /**
     * Stays null when the EPD setting is off or after release; the capture loop then uses
     * NO_EPD_RESULT, so only the 5-second timeout ends a take.
     */
    private EndpointDetector epd = null;

    private final String tempFileName = "sva_training_temp.pcm";
    /**
     * Holds the raw little-endian PCM of the current take; MSG_VAD_TOGGLE reads the whole file as
     * the sample.
     */
    private final String tempFilePath = PathUtils.getModelPath() + File.separator + tempFileName;

    private SoundCallback listener;

    private AudioRecord audioRecord;
    private RecordingTask recordingTask;

    /**
     * Opened either by startNextRecording or lazily inside the capture loop, and closed and nulled
     * in the capture task's finally block.
     */
    private FileOutputStream tempFileStream;

    private final String logTag = "SvaHotwordTrainer";

    /**
     * One core thread that may time out after 10 idle seconds, so at most one RecordingTask runs
     * at a time.
     */
    private ThreadPoolExecutor executor;

    int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;

    private int pendingCount = 0;
    private final int maxPendingCount = 2;

    /**
     * A null argument falls back to a config of type 0 without UDK mode. In UDK mode the base
     * model is entry 3 of the vendor file names and wakeupWordType is 3; otherwise the config type
     * indexes that array, so it must be within its bounds.
     */
    public SvaHotwordTrainer(final TrainerParams trainerParams) {
        TrainerConfig tmp = null;
        if (trainerParams == null) {
            tmp = new TrainerConfig(TormeVanApp.getAppContext(), 0, false);
        } else {
            tmp = (TrainerConfig) trainerParams;
        }
        this.trainerConfig = tmp;
        this.userRecordings = new TrainingSample[RECORDING_COUNT];
        String[] modelInfos = PathUtils.getVendorModelFileNames();
        if (this.trainerConfig.isUdkMode()) {
            this.baseModelFileName = modelInfos[3];
            this.wakeupWordType = 3;
        } else {
            this.baseModelFileName = modelInfos[this.trainerConfig.getType()];
            this.wakeupWordType = this.trainerConfig.getType();
        }
        TormeVanLog.logDebug(logTag, "baseModelFileName " + this.baseModelFileName);
        // The handler thread is started here so its Looper exists before TrainerHandler is bound
        // to it.
        trainingThread = new HandlerThread("sva_trainer_th");
        trainingThread.start();
        handler = new TrainerHandler(trainingThread.getLooper());
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        this.trainerType = 1;
        // Only the minimum size is queried here; the AudioRecord itself is created later by
        // RecordingTask.
        int minbyte = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
        bufferSize = 2560;
        TormeVanLog.logDebug(logTag, "startTrainingRecording: minBufferSize = " + minbyte + " mTrainingBufferSize = " + bufferSize);
        if (bufferSize < minbyte) {
            bufferSize = minbyte;
        }
        recordingTask = new RecordingTask();
    }

    /**
     * Runs on MSG_RECORD. Any queued copy of the task is removed before submitting, and a 5-second
     * MSG_VAD_TOGGLE is armed so the first take ends even if the detector never reports an
     * endpoint.
     */
    private void beginRecording() {
        executor.remove(recordingTask);
        recording = false;
        readyToTrain = true;
        executor.execute(recordingTask);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(TrainerHandler.MSG_VAD_TOGGLE, 5000);
        }
    }

    /**
     * Clearing recording makes the capture loop exit after its current read, and its finally block
     * then stops and releases the recorder; remove only drops a queued, not running, task.
     */
    private void stopRecording() {
        TormeVanLog.logDebug(logTag, "stopRecord");
        recording = false;
        executor.remove(recordingTask);
    }

    /**
     * Runs on MSG_STOP. Flags are cleared first so the capture loop exits, then the executor is
     * shut down, the detector released and the samples dropped. The handler's pending messages are
     * removed and its looper quit before the field is nulled, so later public calls cannot post
     * anything.
     */
    private void stopTraining() {
        TormeVanLog.logDebug(logTag, "stopTrainerAndRecord");
        paused = false;
        stopped = true;
        readyToTrain = false;
        AsyncHandlerUtils.cancel(speakPrompt);
        stopRecording();
        if (null != executor) {
            executor.shutdown();
        }
        releaseEpd();
        if (userRecordings != null) {
            Arrays.fill(userRecordings, null);
            userRecordings = null;
        }

        WakeupConfigManager.prepareTrainingFiles();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            handler = null;
        }
    }

    /**
     * Runs on MSG_NEXT_TRAINING and returns at once while paused. It recreates the temp file so
     * the next take starts empty and resets the detector, but submits no new task: capture
     * continues in the task started by beginRecording. The prompt is cancelled before being
     * reposted, so repeated calls leave one pending prompt 883 ms later.
     */
    private void startNextRecording() {
        TormeVanLog.logDebug(logTag, "next isPaused : " + paused);
        if (paused) {
            return;
        }
        File tempFile = new File(tempFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            tempFileStream = new FileOutputStream(tempFile);
        } catch (Exception e) {
        }
        resetEpd();
        readyToTrain = true;
        AsyncHandlerUtils.cancel(speakPrompt);
        AsyncHandlerUtils.postDelayed(speakPrompt, 883);
    }

    /**
     * Tells the listener to prompt the user with event 102, then arms the same 5-second
     * MSG_VAD_TOGGLE timeout that beginRecording uses, which a detected endpoint replaces.
     */
    private Runnable speakPrompt = new Runnable() {

        @Override
        public void run() {
            if (SvaHotwordTrainer.this.listener != null) {
               listener.onEvent(currentStep, 102, "speak now!");
            }
            //5s后强制结束本次录音
            if (handler != null) {
                handler.sendEmptyMessageDelayed(TrainerHandler.MSG_VAD_TOGGLE, 5000);
            }
        }
    };

    // 返回值：108 通过，107 与唤醒词不匹配，106 录音不合格
    private int verifyRecording(int index) {
        // index is 1-based; an out-of-range index, a missing array or an empty slot yields 106.
        // Every path adds exactly one entry to scoreList, 0 for those early exits, while
        // errorCodes gets 0 only on a pass; failure codes are added by MSG_VERIFY.
        TormeVanLog.logDebug(logTag, "verify no " + index);
        if (index <= 0 || index > SvaHotwordTrainer.RECORDING_COUNT) {
            scoreList.add(0);
            return 106;
        }
        if (userRecordings == null) {
            TormeVanLog.logWarn(logTag, "mUserRecordings is null!");
            scoreList.add(0);
            return 106;
        }

        TrainingSample recording = userRecordings[index - 1];
        if (recording == null) {
            scoreList.add(0);
            return 106;
        }

        String basePath = PathUtils.getVendorEtcPath();
        // The base model is read from disk again on each verification rather than cached.
        ByteBuffer baseModelByBuffer = FileUtil.readFileToByteBuffer(basePath + File.separator + baseModelFileName);

        // UDK mode scores by SNR against the threshold loaded from preferences, and an exception
        // becomes -1 and is judged like any low score. For example, with a threshold of 10, a
        // score of 7 returns 106 and 12 returns 108; only a score of exactly -26 maps to 107.
        if (trainerConfig.isUdkMode()) {
            int snr;
            try {
                snr = ListenSoundModel.verifyUdkRecording(baseModelByBuffer, recording.getBuffer());
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(logTag, "", e);
                snr = -1;
            }
            TormeVanLog.logDebug(logTag, "snr " + snr + ", threshold " + snrThreshold);
            scoreList.add(snr);
            if (snr < snrThreshold) {
                if (snr == -26) {
                    return 107;
                }
                return 106;
            }
            errorCodes.add(0);
        } else {
            int verifyStatus;
            int status;
            // With improved training, a verifyStatus of 0 means the check ran and the keyword
            // confidence becomes the score; a nonzero status is itself used as the score and
            // compared with the same GMM threshold.
            if (SvaPrefUtil.isSupportImprovedTraining()) {
                ListenTypes.QualityCheckInfo qualityCheckInfo = new ListenTypes.QualityCheckInfo();
                verifyStatus = ListenSoundModel.verifyUserRecordingQuality(baseModelByBuffer, getKeyphrase(),
                        recording.getBuffer(), false, qualityCheckInfo);
                status = verifyStatus == 0 ? qualityCheckInfo.keywordConfidenceLevel : verifyStatus;
                TormeVanLog.logDebug(logTag, "verifyStatus: " + verifyStatus + ", confidenceLevel : " + status);
            } else {
                status = ListenSoundModel.verifyUserRecording(baseModelByBuffer, getKeyphrase(),
                    recording.getBuffer());
                TormeVanLog.logDebug(logTag, "confidenceLevel : " + status);
            }
            scoreList.add(status);
            // Scores below the GMM threshold for this type fail; -26 gives 107, any other low
            // value 106.
            if (status < SvaPrefUtil.getTrainingGmmThreshold(trainerConfig.getType(), false)) {
                if (status == -26) {
                    return 107;
                }
                return 106;
            }
            errorCodes.add(0);
        }

        return 108;
    }

    //录音并检测语音端点
    private class RecordingTask implements Runnable {

        /**
         * The recorder is created on demand and released in finally, so each run of the task opens
         * a fresh AudioRecord. An init failure sets trainingFailed and reports 202 before any
         * audio is read.
         */
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (audioRecord == null) {
                audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                        audioEncoding, bufferSize);
            }
            if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
                TormeVanLog.logError(logTag, "startTrainingRecording: AudioRecord initialize failed");
                SvaHotwordTrainer.this.trainingFailed = true;
                if (SvaHotwordTrainer.this.listener != null) {
                    listener.onError(currentStep, 202, "audio init fail!");
                }
                return;
            }
            audioRecord.startRecording();
            recording = true;
            readyToTrain = true;
            byte buffer[] = new byte[SvaHotwordTrainer.this.bufferSize];
            if (listener != null) {
               listener.onEvent(currentStep, 102, "speak now!");
            }
            // Any earlier temp file is deleted; the stream is then opened lazily in the loop
            // unless startNextRecording already opened one.
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            try {
                while (SvaHotwordTrainer.this.recording && !stopped) {

                    if (tempFileStream == null) {
                        tempFileStream = new FileOutputStream(tempFile);
                    }
                    // While a take is stored and verified, or the trainer is paused, no audio is
                    // read, so none of it reaches the temp file, the detector or the listener.
                    if (!(readyToTrain && !paused && readyToTrain)) {
                        continue;
                    }

                    // Each chunk of up to bufferSize bytes is appended to the temp file, converted
                    // to shorts, passed to the detector and forwarded to the listener for display.
                    int readbyte = SvaHotwordTrainer.this.audioRecord.read(buffer, 0, SvaHotwordTrainer.this.bufferSize);
                    if (readbyte > 0) {
                        tempFileStream.write(buffer, 0, readbyte);
                        short[] shortBuffer = bytesToShorts(buffer, readbyte);
                        ShortBuffer shortBuf = ShortBuffer.wrap(shortBuffer);
                        EndpointDetector.Result result = (epd == null ? EndpointDetector.NO_EPD_RESULT
                                : epd.process(shortBuf));
                        TormeVanLog.logDebug(logTag, "shortBuffer:" + shortBuf +
                                ", result.isSuccess() " + result.isSuccess()
                                + ", result.isDectected() " + result.isDetected() +
                                ",mEPD:" + epd + ", isReadyTrain:" + readyToTrain);
                        // An endpoint counts only while readyToTrain is set; the pending timeout
                        // is removed and an immediate MSG_VAD_TOGGLE sent instead, so a take ends
                        // once.
                        if (result.isSuccess() && result.isDetected() && readyToTrain) {
                            if (handler != null) {
                                TormeVanLog.logDebug(logTag, "sendEmptyMessage MSG_VAD_TOGGLE");
                                handler.removeMessages(TrainerHandler.MSG_VAD_TOGGLE);
                                handler.sendEmptyMessage(TrainerHandler.MSG_VAD_TOGGLE);
                            }
                        }
                        if (listener != null) {
                            listener.onAudioData(shortBuffer, 0, shortBuffer.length);
                        }
                    } else {
                        TormeVanLog.logWarn(logTag, "readbyte is empty or ingored " + readbyte);
                    }
                }

            } catch (Exception e) {
                // Any capture or file exception stops the loop, sets trainingFailed and reports
                // 202.
                TormeVanLog.logErrorWithThrowable(logTag, "", e);
                recording = false;
                trainingFailed = true;
                if (SvaHotwordTrainer.this.listener != null) {
                    listener.onError(currentStep, 202, "record error!");
                }
            } finally {
                // Stopping, releasing and nulling the recorder and closing the temp stream here
                // means the next run starts from a new recorder and reopens the file.
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                        audioRecord.release();
                        audioRecord = null;
                    } catch (Exception e) {
                        TormeVanLog.logErrorWithThrowable(logTag, "", e);
                    }
                }
                FileUtil.closeQuietly(tempFileStream);
                tempFileStream = null;
            }
        }
    }

    /**
     * Decodes 16-bit little-endian PCM; len / 2 drops a trailing odd byte, so 2560 bytes give 1280
     * shorts and 2561 bytes would also give 1280.
     */
    private short[] bytesToShorts(byte[] pcms, int len) {
        short[] rets = new short[len / 2];
        ByteBuffer.wrap(pcms, 0, len).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(rets);
        return rets;
    }

    /**
     * Passes every slot in userRecordings, so each must hold a sample; a null slot throws and is
     * caught below, returning false. Size is queried first and a buffer of that size is filled by
     * the create call, where status 0 means success. The result is saved under the model path as
     * the keyphrase name plus .udm in UDK mode or .uim otherwise.
     */
    private boolean createModel() {
        TormeVanLog.logDebug(logTag, "createModel begin");
        int shortBuffersIndex = 0;
        boolean createSuccess = false;
        try {
            // shortBuffersIndex is 0, so this equals RECORDING_COUNT, e.g. 3 buffers.
            int shortBuffers = SvaHotwordTrainer.RECORDING_COUNT - shortBuffersIndex + 0;
            int shortBuffersCount = 0;

            ShortBuffer[] recordings = new ShortBuffer[shortBuffers];

            for (int i = shortBuffersIndex; i < SvaHotwordTrainer.RECORDING_COUNT; i++) {
                recordings[shortBuffersCount++] = userRecordings[i].getBuffer();
            }

            String basePath = PathUtils.getVendorEtcPath();
            ByteBuffer baseModelByBuffer = FileUtil.readFileToByteBuffer(basePath
                    + File.separator + baseModelFileName);

            int smSize = 0;
            if (trainerConfig.isUdkMode()) {
                smSize = ListenSoundModel.getUdkSmSize(trainerConfig.getKeyphraseName(),
                        "acme", recordings, baseModelByBuffer);
            } else {
                smSize = ListenSoundModel.getSizeWhenExtended(baseModelByBuffer, getKeyphrase(),
                        "acme");
            }
            TormeVanLog.logDebug(logTag, "smSize : " + smSize + " , shortBuffers : " + shortBuffers);
            // A size of 0 or less skips creation, so createSuccess stays false and the caller
            // reports 203.
            if (smSize > 0) {
                ByteBuffer newModelBuffer = ByteBuffer.allocate(smSize);
                int status;
                ListenTypes.ConfidenceData userMatchConfidenceData = new ListenTypes.ConfidenceData();
                if (trainerConfig.isUdkMode()) {
                    status = ListenSoundModel.createUdkSm(trainerConfig.getKeyphraseName(),
                            "acme",
                            shortBuffers, recordings, baseModelByBuffer,
                            newModelBuffer, userMatchConfidenceData);
                } else {
                    status = ListenSoundModel.extend(baseModelByBuffer, getKeyphrase(),
                            "acme",
                            shortBuffers, recordings, newModelBuffer, userMatchConfidenceData);
                }
                TormeVanLog.logDebug(logTag, "result " + status + " , userMatch " + userMatchConfidenceData.userMatch);
                if (status == 0) {
                    if (trainerConfig.isUdkMode()) {
                        trainedModelFileName = trainerConfig.getKeyphraseName() + ".udm";
                    } else {
                        trainedModelFileName = trainerConfig.getKeyphraseName() + ".uim";
                    }
                    createSuccess = FileUtil.saveByteBufferToFile(newModelBuffer,
                            PathUtils.getModelPath() + File.separator + trainedModelFileName);
                }
            }
        } catch (Exception e) {
            TormeVanLog.logWarn(logTag, "createModel exception " + e);
        }
        TormeVanLog.logDebug(logTag, "createModel end " + createSuccess);
        return createSuccess;
    }

    /**
     * Reads the global setting "sva_epd_enabled", defaulting to 1, so detection is on unless it is
     * set to 0; it is re-read on every call.
     */
    private boolean isEpdEnabled() {
        int epdEnabled = Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "sva_epd_enabled", 1);
        return epdEnabled != 0;
    }

    private String keyphrase;

    /**
     * Starts from the configured keyphrase name and replaces it with the first keyword phrase that
     * the base model query reports. The value is cached only while non-empty, so an empty result
     * is recomputed on the next call.
     */
    private String getKeyphrase() {
        if (TextUtils.isEmpty(keyphrase)) {
            keyphrase = trainerConfig.getKeyphraseName();
            if (!TextUtils.isEmpty(baseModelFileName)) {
                String baseModelPath = PathUtils.getVendorEtcPath();
                ByteBuffer baseModelBuf = FileUtil.readFileToByteBuffer(baseModelPath
                        + File.separator + baseModelFileName);
                ListenTypes.SVASoundModelInfo soundModelInfo = (ListenTypes.SVASoundModelInfo) ListenSoundModel.query(baseModelBuf);
                if (soundModelInfo != null) {
                    if (soundModelInfo.keywordInfo[0] != null) {
                        keyphrase = soundModelInfo.keywordInfo[0].keywordPhrase;
                    }
                    TormeVanLog.logDebug(logTag, "ModelInfo : type " + soundModelInfo.type + ", size "
                            + soundModelInfo.size + ", version : " + soundModelInfo.version + ", prettyName" + keyphrase);
                }
            }
        }
        TormeVanLog.logDebug(logTag, "PrettyKeyphraseName " + keyphrase);
        return keyphrase;
    }

    /**
     * Runs on MSG_BEGIN; when the setting is off epd stays null. The detector is built from the
     * base model, the online EPD parameters and the config type, then started.
     */
    private void initEpd() {
        if (!isEpdEnabled()) {
            return;
        }
        String basePath = PathUtils.getVendorEtcPath();
        ByteBuffer baseModelByBuffer = FileUtil.readFileToByteBuffer(basePath
                + File.separator + baseModelFileName);
        Bundle epdParams = EpdParams.getInstance().getOnlineEdpParams();
        epd = new EndpointDetector(baseModelByBuffer, epdParams, trainerConfig.getType());
        TormeVanLog.logDebug(logTag, "initEPD baseModelFileName:" + baseModelFileName + "\nparams:" + epdParams
                + "\nepd:" + epd);
        epd.start();
    }

    /**
     * If the setting has been turned off since initEpd, the detector is released and epd nulled,
     * so capture falls back to the timeout only.
     */
    private void resetEpd() {
        if (!isEpdEnabled()) {
            releaseEpd();
            return;
        }
        if (epd != null) {
            epd.reset();
        }
    }

    private void releaseEpd() {
        if (epd != null) {
            epd.release();
        }
        epd = null;
    }

    @Override
    public void startTrain() {
        // Removing before sending collapses repeated calls into one pending MSG_RECORD.
        if (null != handler) {
           handler.removeMessages(TrainerHandler.MSG_RECORD);
           handler.sendEmptyMessage(TrainerHandler.MSG_RECORD);
        }
    }

    @Override
    public int getTrainCount() {
        return RECORDING_COUNT;
    }

    @Override
    public void initEngine() {
        TormeVanLog.logDebug(logTag, "initEngine");
        if (null != handler) {
            handler.removeMessages(TrainerHandler.MSG_BEGIN);
            handler.sendEmptyMessage(TrainerHandler.MSG_BEGIN);
        }
    }

    @Override
    public void requestStop() {
        // Only ends the capture loop; the handler thread and executor keep running until stop()
        // posts MSG_STOP.
        this.stopped = true;
    }

    @Override
    public void setTrainCallback(SoundCallback listener) {
        this.listener = listener;
    }

    @Override
    public void next() {
        if (handler != null) {
            handler.removeMessages(TrainerHandler.MSG_NEXT_TRAINING);
            handler.sendEmptyMessage(TrainerHandler.MSG_NEXT_TRAINING);
        }
    }
    @Override
    public void stop() {
        TormeVanLog.logDebug(logTag, "stop");
        if (handler != null) {
            handler.removeMessages(TrainerHandler.MSG_STOP);
            handler.sendEmptyMessage(TrainerHandler.MSG_STOP);
        }
    }

    /**
     * Runs every step on trainingThread's looper, so begin, record, endpoint, verify, create and
     * stop are handled one at a time in message order.
     */
    private class TrainerHandler extends Handler {

        public TrainerHandler(Looper looper) {
            super(looper);
        }

        public static final int MSG_BEGIN = 0;
        public static final int MSG_RECORD = 1;
        public static final int MSG_NEXT_TRAINING = 2;
        public static final int MSG_VAD_TOGGLE = 3;
        public static final int MSG_VERIFY = 4;
        public static final int MSG_CREATE_MODEL = 5;
        public static final int MSG_STOP = 6;

        @Override
        public void handleMessage(Message msg) {

            TormeVanLog.logDebug(logTag, msg.toString());
            switch (msg.what) {
                case MSG_BEGIN:
                    initEpd();
                    resetEpd();
                    break;
                case MSG_RECORD:
                    beginRecording();
                    break;
                case MSG_NEXT_TRAINING:
                    startNextRecording();
                    break;
                case MSG_VAD_TOGGLE:
                    // Stops capture from feeding audio, then stores the whole temp file as the
                    // take's sample, reports 103 and schedules MSG_VERIFY 200 ms later unless
                    // training has failed.
                    readyToTrain = false;
                    File trainingTempFile = new File(tempFilePath);
                    if (trainingTempFile.exists()) {
                        TrainingSample recording = new TrainingSample(FileUtil.readFileBytes(trainingTempFile.getAbsolutePath()));
                        // currentStep is 1-based, so the sample for currentStep n is stored at index
                        // n - 1; the temp file holds everything captured since it was last
                        // recreated.
                        userRecordings[currentStep - 1] = recording;
                    }
                    TormeVanLog.logDebug(logTag, "MSG_VAD_TOGGLE trainingTempFile " + trainingTempFile.exists() + ", len:" + trainingTempFile.length()
                            + "\nmUserRecordings:" + Arrays.toString(userRecordings));
                    if (listener != null) {
                       listener.onEvent(currentStep, 103, "VAD End!");
                    }
                    if (!SvaHotwordTrainer.this.trainingFailed) {
                        if (handler != null) {
                            handler.removeMessages(MSG_VERIFY);
                            handler.sendEmptyMessageDelayed(MSG_VERIFY, 200);
                        }
                    }
                    break;
                case MSG_VERIFY:
                    // Reports 104 before verifying and the verify code after, then records a pass
                    // or failure; failures are reported with failureCount as their index rather
                    // than the step number.
                    readyToTrain = false;
                    if (listener != null) {
                       listener.onEvent(currentStep, 104, "");
                    }
                    int verifyStatus = verifyRecording(currentStep);
                    if (SvaHotwordTrainer.this.listener != null) {
                        listener.onEvent(currentStep, verifyStatus, "");
                    }
                    TormeVanLog.logDebug(logTag, "MSG_VERIFY (currentStep - 1) : "
                            + (currentStep - 1) + ", status:" + verifyStatus + ", data:" + userRecordings[currentStep - 1]);
                    // Only a passed sample advances currentStep; a failed one keeps the same
                    // number, so the next attempt overwrites that slot.
                    if (null != userRecordings[currentStep - 1]) {
                        if (108 == verifyStatus) {
                            reportSample(currentStep, userRecordings[currentStep - 1].getData(), true, 0);
                            storeSample(userRecordings[currentStep - 1].getData(), true, verifyStatus);
                            ++currentStep;
                        } else {
                            failureCount++;
                            errorCodes.add(verifyStatus);
                            reportSample(failureCount, userRecordings[currentStep - 1].getData(), false, verifyStatus);
                            storeSample(userRecordings[currentStep - 1].getData(), false, verifyStatus);
                        }
                    }
                    // With 3 takes, the third pass makes currentStep 4, which is greater than 3,
                    // so 109 is reported with the finish string and model creation is posted.
                    if (currentStep > RECORDING_COUNT) {
                        if (listener != null) {
                            listener.onEvent(RECORDING_COUNT, 109,
                                trainerConfig.getContext().getString(R.string.speak_finish));
                        }
                        if (handler != null) {
                            handler.removeMessages(MSG_CREATE_MODEL);
                            handler.sendEmptyMessage(MSG_CREATE_MODEL);
                        }
                    }
                    break;
                case MSG_CREATE_MODEL:
                    // Success hands over to saveTrainedModel; failure sets trainingFailed and
                    // reports 203.
                    if (SvaHotwordTrainer.this.createModel()) {
                        saveTrainedModel();
                    } else {
                        SvaHotwordTrainer.this.trainingFailed = true;
                        if (SvaHotwordTrainer.this.listener != null) {
                            listener.onError(currentStep, 203, "can't save model!");
                        }
                    }
                    break;
                case MSG_STOP:
                    stopTraining();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing unless createModel set a file name. The model is copied from the model path
     * into TrainUtil's model directory after the previous model is deleted. On a successful copy
     * the file name, wakeup type, trained flag, trained time and model version are recorded and
     * the retraining flags cleared before onStop2; otherwise 203 is reported. Either way the temp
     * PCM file is deleted at the end.
     */
    public void saveTrainedModel() {
        if (!TextUtils.isEmpty(trainedModelFileName)) {
            File sourceFile;
            File targetFile;
            sourceFile = new File(PathUtils.getModelPath()
                    + File.separator
                    + trainedModelFileName);
            boolean success = false;
            if (sourceFile.exists()) {
                WakeupConfigManager.deleteModel(trainerConfig.getContext(), 1);
                targetFile = new File(TrainUtil.getModelDir(trainerConfig.getContext()).getAbsolutePath()
                        + File.separator + trainedModelFileName);
                // The preference updates below run only when the copy succeeds, so success stays
                // false and the error path runs if it does not.
                if (FileUtil.copyFile(sourceFile, targetFile)) {
                    WakeupConfigManager.saveModelFileName(trainedModelFileName, 1);
                    TormeVanLog.logInfo(logTag, "begin to updateWakeupWordType : " + trainerConfig.getType());
                    WakeupConfigManager.setWakeupWordType(trainerConfig.getType());
                    WakeupConfigManager.setVoiceprintTrained(true);
                    PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", trainedTime);
                    TrainUtil.updateTrainedModelVersion(trainerConfig.getContext());
                    WakeupConfigManager.saveNeedUserRetraining(trainerConfig.getContext(), 0);
                    PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
                    updateTrainState(false, false);
                    success = true;
                }
            }

            if (success) {
                if (SvaHotwordTrainer.this.listener != null) {
                   listener.onStop2();
                }
            } else {
               trainingFailed = true;
                if (SvaHotwordTrainer.this.listener != null) {
                   listener.onError(SvaHotwordTrainer.this.currentStep, 203, "can't save model!");
                }
            }

            File trainingTempFile = new File(tempFilePath);
            if (trainingTempFile.exists()) {
                trainingTempFile.delete();
            }
        }
    }

}
