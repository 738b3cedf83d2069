/*
 * Runs a three-step hotword enrollment in which captured microphone buffers go to the recognizer
 * singleton, to one temporary PCM file and, as shorts, to the listener. Public calls only post
 * messages to a private HandlerThread, whose TrainerHandler runs setup, start, finish and teardown
 * one at a time. The capture loop runs on a one-thread executor. The two sides share the volatile
 * recording, stopRequested and readyToTrain flags plus the inherited paused flag. onPartial and
 * onFinal read the temp file back as a sample, and after the third success a finish message saves
 * the model and settings.
 */
package app.hotword;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.vivo.tormevan.app.TormeVanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.listener.SoundCallback;
import app.listener.TextCallback;

import app.util.AsyncHandlerUtils;
import app.util.BuildVersionUtils;
import app.util.FileUtil;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.TrainUtil;
import app.util.TormeVanLog;

import app.wakeup.WakeupConfigManager;

import app.voice.TrainerParams;
import app.voice.TrainingSample;

import trainer.AbstractTrainer;

import voice.recognizer.RecognizeListener;
import voice.recognizer.RecognizerWrapper;

public class HotwordTrainer extends AbstractTrainer implements TextCallback {
    private final String logTag = "SolnetorHotwordTrainer";
    /**
     * Only touched in stopTrainerAndRecord, where setting it to null makes a repeated teardown
     * skip destroying the recognizer.
     */
    private TrainingSample[] models = new TrainingSample[3];
    /**
     * Set from getMinBufferSize in initRecord and used both as the read length and as the size of
     * the capture array; it stays 0 if initRecord throws before reaching that line.
     */
    private int bufferSize = 0;
    /**
     * Written on the handler thread and read on the executor thread, hence volatile; RecordingTask
     * sets it after starting capture, and startTraining and stopRecord clear it to end the loop.
     */
    private volatile boolean recording = false;
    /**
     * Set by requestStop and by teardown and never cleared anywhere in this class, so once set the
     * capture loop cannot run again in this instance.
     */
    private volatile boolean stopRequested = false;
    private TrainerHandler handler;
    private ThreadPoolExecutor executor;
    private HandlerThread handlerThread;
    private RecordingTask recordingTask;
    private SoundCallback trainingListener;
    private WakeupWordConfig config;
    private AudioRecord audioRecord;
    private FileOutputStream pcmOutputStream;
    /**
     * Gates reads inside the capture loop: while false the loop keeps cycling without reading
     * audio. next, setReadyTrain, startTraining and RecordingTask set it, and each recognizer
     * result clears it.
     */
    private volatile boolean readyToTrain = false;
    private final String tempFileName = "solnetor_training_temp.pcm";
    /**
     * The one file shared by RecordingTask, next, both result callbacks and finishTraining, so
     * each new utterance replaces the previous one on disk.
     */
    private final String tempFilePath;

    /**
     * next posts this with an 883 ms delay after cancelling any earlier post, so only the latest
     * pending prompt reaches the listener.
     */
    private Runnable speakNowCallback = new Runnable() {
        @Override
        public void run() {
            if (HotwordTrainer.this.trainingListener != null) {
                HotwordTrainer.this.trainingListener.onEvent(HotwordTrainer.this.currentStep, 102, "speak now!");
            }

        }
    };

    /**
     * Starts the handler thread and the executor and opens the recorder at once; if initRecord
     * fails here it is only logged, and prepareRecording or RecordingTask try again later.
     */
    public HotwordTrainer(TrainerParams hotwordConfig) {
        this.tempFilePath = PathUtils.getModelPath() + File.separator + "solnetor_training_temp.pcm";
        // A null argument falls back to a config of type 0; any other argument must be a
        // WakeupWordConfig, or the cast throws ClassCastException.
        this.config = hotwordConfig == null ? new WakeupWordConfig(TormeVanApp.getAppContext(), 0) : (WakeupWordConfig)hotwordConfig;
        this.wakeupWordType = this.config.getWakeupType();
        this.handlerThread = new HandlerThread("solnetor_trainer_th");
        this.handlerThread.start();
        this.handler = new TrainerHandler(this.handlerThread.getLooper());
        // With an unbounded queue the rejection policy is reached only after shutdown, and there
        // DiscardOldestPolicy drops the task without running it.
        this.executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadPoolExecutor.DiscardOldestPolicy());
        this.executor.allowCoreThreadTimeOut(true);
        this.trainerType = 4;
        this.initRecord();
        // One instance is reused so that executor.remove can take a still-queued copy out of the
        // queue before the task is submitted again.
        this.recordingTask = new RecordingTask();
    }

    /**
     * Message 0 handler on the trainer thread; it rebuilds the recorder only when stopRecord or a
     * failed initRecord has left it null.
     */
    private void prepareRecording() {
        RecognizerWrapper.getInstance().setParams(0, this.wakeupWordType);
        if (this.audioRecord == null) {
            this.initRecord();
        }

    }

    /**
     * Any failure is logged and leaves audioRecord as it was, which RecordingTask then detects as
     * null or not initialized and reports through onError.
     */
    private void initRecord() {
        try {
            AudioRecord.Builder builder = new AudioRecord.Builder();
            builder.setAudioSource(6);
            AudioFormat.Builder audioFormatBuilder = new AudioFormat.Builder();
            audioFormatBuilder.setSampleRate(16000);
            audioFormatBuilder.setEncoding(2);
            audioFormatBuilder.setChannelMask(12);
            builder.setAudioFormat(audioFormatBuilder.build());
            builder.setBufferSizeInBytes(AudioRecord.getMinBufferSize(16000, 12, 2));

            // Attribute setup is best effort: if the reflective calls fail, the inner catch logs
            // the error and the recorder is still built from its source, format and buffer size.
            try {
                AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
                Class builderClass = attributesBuilder.getClass();
                // Hidden builder methods are reached through reflection
                Method method = builderClass.getDeclaredMethod("setInternalCapturePreset", Integer.TYPE);
                method.setAccessible(true);
                method.invoke(attributesBuilder, 6);
                // On Android R and later the flag goes through the reflective replaceFlags call;
                // earlier versions use the public setFlags.
                if (BuildVersionUtils.isAndroidROrLater()) {
                    TormeVanLog.logInfo("SolnetorHotwordTrainer", "init recorder by replaceFlags.");
                    method = builderClass.getMethod("replaceFlags", Integer.TYPE);
                    method.setAccessible(true);
                    method.invoke(attributesBuilder, 32);
                } else {
                    TormeVanLog.logInfo("SolnetorHotwordTrainer", "init recorder by setFlags.");
                    attributesBuilder.setFlags(32);
                }

                builder.setAudioAttributes(attributesBuilder.build());
            } catch (Exception e) {
                TormeVanLog.logInfo("SolnetorHotwordTrainer", "AudioAttributes Exception e= " + e);
            }

            this.audioRecord = builder.build();
            // Uses the same arguments as the builder's buffer size, so every read below asks for
            // exactly one recorder buffer.
            this.bufferSize = AudioRecord.getMinBufferSize(16000, 12, 2);
        } catch (Exception e) {
            TormeVanLog.logError("SolnetorHotwordTrainer", "initRecord Exception e : " + e);
        }

    }

    /**
     * Interruption and any other exception are ignored, so the pause may end early without notice.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }

    }

    /**
     * Message 1 handler: installs a recognizer listener that ignores results, restarts the capture
     * task and starts keyword recognition with this object passed as the TextCallback.
     */
    private void startTraining() {
        RecognizerWrapper.getInstance().setListener(new RecognizeListener() {
            @Override
            public void onResult(String result, int code) {
            }

            @Override
            public void onError(int err) {
            }
        });
        this.executor.remove(this.recordingTask);
        // Clearing recording makes a capture loop that is still running exit, and the new run
        // waits behind it on the single worker thread.
        this.recording = false;
        this.readyToTrain = true;
        this.executor.execute(this.recordingTask);
        RecognizerWrapper.getInstance().recognizeWords(TormeVanApp.getAppContext().getResources().getStringArray(2130903057), this);
        RecognizerWrapper.getInstance().updateParams(0, this.wakeupWordType);
    }

    /**
     * Nulls the recorder after releasing it, so prepareRecording or the next RecordingTask run
     * builds a fresh one; clearing recording first ends the capture loop.
     */
    private void stopRecord() {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "stopRecord");
        this.recording = false;
        this.executor.remove(this.recordingTask);
        if (this.audioRecord != null) {
            try {
                this.audioRecord.stop();
                this.audioRecord.release();
                this.audioRecord = null;
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable("SolnetorHotwordTrainer", "", e);
            }
        }

    }

    /**
     * Message 3 handler and the full teardown. It releases the recorder, shuts down the executor,
     * drops the listener, resets the training files and quits the handler thread. After this,
     * startTrain, initEngine and stop find a null handler and do nothing.
     */
    private void stopTrainerAndRecord() {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "stopTrainerAndRecord");
        this.paused = false;
        this.stopRequested = true;
        this.readyToTrain = false;
        // Cancelling here keeps a prompt posted by next from firing after teardown has begun.
        AsyncHandlerUtils.cancel(this.speakNowCallback);
        this.stopRecord();
        if (this.executor != null) {
            this.executor.shutdown();
        }

        this.trainingListener = null;
        if (this.models != null) {
            Arrays.fill(this.models, (Object)null);
            this.models = null;
            // currentStep passes 3 only through onPartial's increment after the third success. The
            // recognizer is therefore destroyed, with a 300 ms pause afterwards, only when
            // enrollment did not complete.
            if (this.currentStep <= 3) {
                RecognizerWrapper.getInstance().destroy();
                this.sleepQuietly(300L);
            }
        }

        WakeupConfigManager.prepareTrainingFiles();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object)null);
            Looper looper = this.handler.getLooper();
            if (looper != null) {
                // quitSafely ends the HandlerThread after messages that are already due; nulling
                // the handler below turns later public requests into no-ops.
                looper.quitSafely();
            }

            this.handler = null;
        }

    }

    /**
     * Message 2 handler, posted by onPartial after the third success. It copies the bundled
     * vts.bin asset into the model directory, saves the wakeup type, trained state, time and
     * retraining flags, and notifies the listener through onStop2.
     */
    public void finishTraining() {
        WakeupConfigManager.saveModelFileName("vts.bin", 1);
        ByteBuffer fileBuf = FileUtil.readAssetToByteBuffer(PathUtils.getNameFirst() + File.separator + "vts.bin");
        FileUtil.saveByteBufferToFile(fileBuf, TrainUtil.getModelDir(TormeVanApp.getAppContext()).getAbsolutePath() + File.separator + "vts.bin");
        TormeVanLog.logInfo("SolnetorHotwordTrainer", "begin to updateWakeupWordType : " + this.config.getWakeupType());
        WakeupConfigManager.setWakeupWordType(this.config.getWakeupType());
        WakeupConfigManager.setVoiceprintTrained(true);
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", this.trainedTime);
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained" + this.config.getWakeupType(), 1);
        TrainUtil.updateTrainedModelVersion(TormeVanApp.getAppContext());
        WakeupConfigManager.saveNeedUserRetraining(TormeVanApp.getAppContext(), 0);
        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
        this.updateTrainState(false, false);
        if (this.trainingListener != null) {
            this.trainingListener.onStop2();
        }

        // The temporary recording is deleted only after the settings are saved and the listener
        // has been told.
        File tempFile = new File(this.tempFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

    }

    /**
     * Removing any pending message 1 first keeps at most one start request queued.
     */
    @Override
    public void startTrain() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessage(1);
        }

    }

    /**
     * Matches the step limit that onPartial checks before posting the finish message.
     */
    @Override
    public int getTrainCount() {
        return 3;
    }

    @Override
    public void initEngine() {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "initEngine");
        // Like startTrain and stop, this replaces a pending request of the same kind rather than
        // queuing a duplicate.
        if (this.handler != null) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessage(0);
        }

    }

    /**
     * Success path for a recognizer result. Code -2147483548 only re-posts the start message so
     * startTraining runs again. Any other code stores the temp file as a successful sample for the
     * current step, records score 100 and error 0, and advances the step.
     */
    @Override
    public void onPartial(int errCode, String errStr) {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "Train onSuccess status " + errCode);
        if (errCode == -2147483548) {
            if (this.handler != null) {
                this.handler.removeMessages(1);
                this.handler.sendEmptyMessage(1);
            }
        } else {
            File tempFile = new File(this.tempFilePath);
            if (tempFile.exists()) {
                TrainingSample trainingSample = new TrainingSample(FileUtil.readFileBytes(tempFile.getAbsolutePath()));
                this.reportSample(this.currentStep, trainingSample.getData(), true, 0);
                this.storeSample(trainingSample.getData(), true, errCode);
            }

            // Clearing readyToTrain stops reads in the capture loop until next or setReadyTrain
            // enables them again.
            this.readyToTrain = false;
            if (this.trainingListener != null) {
                this.trainingListener.onEvent(this.currentStep, errCode, "");
            }

            this.scoreList.add(100);
            this.errorCodes.add(0);
            ++this.currentStep;
            // For example, successes at steps 1, 2 and 3 raise the counter to 2, 3 and 4, and only
            // the last passes 3, so the finish message is posted once.
            if (this.currentStep > 3) {
                if (this.trainingListener != null) {
                    this.trainingListener.onEvent(3, 109, TormeVanApp.getAppContext().getString(2131755458));
                }

                if (this.handler != null) {
                    this.handler.removeMessages(2);
                    this.handler.sendEmptyMessage(2);
                }
            }
        }

    }

    @Override
    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Failure path: code -2147483548 only reports an error to the listener. Any other code
     * increments failureCount, records score 0 and the code, and stores the temp file as a failed
     * sample; currentStep is left unchanged.
     */
    @Override
    public void onFinal(int errCode, String errStr) {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "Train onFailure code " + errCode);
        if (errCode == -2147483548) {
            if (this.trainingListener != null) {
                this.trainingListener.onError(this.currentStep, 201, "unregister old model fail!");
            }
        } else {
            ++this.failureCount;
            this.scoreList.add(0);
            this.readyToTrain = false;
            this.errorCodes.add(errCode);
            File tempFile = new File(this.tempFilePath);
            if (tempFile.exists()) {
                TrainingSample trainingSample = new TrainingSample(FileUtil.readFileBytes(tempFile.getAbsolutePath()));
                // Failed samples are reported under failureCount rather than currentStep, so
                // successive failures are numbered 1, 2, 3 and so on.
                this.reportSample(this.failureCount, trainingSample.getData(), false, errCode);
                this.storeSample(trainingSample.getData(), false, errCode);
            }

            if (this.trainingListener != null) {
                this.trainingListener.onEvent(this.currentStep, errCode, "");
            }

        }
    }

    @Override
    public void setTrainCallback(SoundCallback callback) {
        this.trainingListener = callback;
    }

    /**
     * Starts the next utterance unless paused: it deletes the temp file, opens a fresh stream so
     * the capture loop writes only this attempt, re-enables reading and reschedules the spoken
     * prompt.
     */
    @Override
    public void next() {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "next isPaused : " + this.paused);
        if (!this.paused) {
            File tempFile = new File(this.tempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }

            try {
                this.pcmOutputStream = new FileOutputStream(tempFile);
            } catch (Exception e) {
            }

            this.readyToTrain = true;
            AsyncHandlerUtils.cancel(this.speakNowCallback);
            AsyncHandlerUtils.postDelayed(this.speakNowCallback, 883);
        }

    }

    @Override
    public void setReadyTrain() {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "setReadyTrain " + this.readyToTrain);
        this.readyToTrain = true;
    }

    /**
     * Teardown is asynchronous: this only posts message 3, and the work runs later on the trainer
     * thread.
     */
    @Override
    public void stop() {
        TormeVanLog.logDebug("SolnetorHotwordTrainer", "stop");
        if (this.handler != null) {
            this.handler.removeMessages(3);
            this.handler.sendEmptyMessage(3);
        }

    }

    private class TrainerHandler extends Handler {
        public TrainerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // All four cases run on the one looper thread, so they never overlap one another,
            // though the capture loop runs at the same time on the executor thread.
            switch(msg.what) {
                case 0:
                    HotwordTrainer.this.prepareRecording();
                    break;
                case 1:
                    HotwordTrainer.this.startTraining();
                    break;
                case 2:
                    HotwordTrainer.this.finishTraining();
                    break;
                case 3:
                    HotwordTrainer.this.stopTrainerAndRecord();
            }

        }
    }

    /**
     * Runs on the executor: it retries initRecord once if the recorder is null. If the recorder is
     * still null or not in state 1, it reports an error and returns; otherwise it captures until
     * recording is cleared or a stop is requested.
     */
    private class RecordingTask implements Runnable {
        private RecordingTask() {
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(10);
            if (HotwordTrainer.this.audioRecord == null) {
                TormeVanLog.logError("SolnetorHotwordTrainer", "initRecord failed, retry");
                HotwordTrainer.this.initRecord();
            }

            if (HotwordTrainer.this.audioRecord == null || 1 != HotwordTrainer.this.audioRecord.getState()) {
                TormeVanLog.logError("SolnetorHotwordTrainer", "startTrainingRecording: AudioRecord initialize failed");
                if (HotwordTrainer.this.trainingListener != null) {
                    HotwordTrainer.this.trainingListener.onError(HotwordTrainer.this.currentStep, 202, "audio init fail!");
                }

            } else {
                HotwordTrainer.this.audioRecord.startRecording();
                HotwordTrainer.this.recording = true;
                // Setting readyToTrain here lets the first utterance be read at once, without
                // waiting for next.
                HotwordTrainer.this.readyToTrain = true;
                byte[] shotBytes = new byte[HotwordTrainer.this.bufferSize];
                if (HotwordTrainer.this.trainingListener != null) {
                    HotwordTrainer.this.trainingListener.onEvent(HotwordTrainer.this.currentStep, 102, "speak now!");
                }

                File tempFile = new File(HotwordTrainer.this.tempFilePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                try {
                    while(HotwordTrainer.this.recording && !HotwordTrainer.this.stopRequested) {
                        // Opens the stream lazily when next has not opened one, for instance on
                        // the first run or after a previous run's finally block nulled it.
                        if (HotwordTrainer.this.pcmOutputStream == null) {
                            HotwordTrainer.this.pcmOutputStream = new FileOutputStream(tempFile);
                        }

                        // While reading is disabled or the trainer is paused, the loop skips the
                        // read and goes straight back to checking the flags.
                        if (HotwordTrainer.this.readyToTrain && !HotwordTrainer.this.paused) {
                            int readBytes = HotwordTrainer.this.audioRecord.read(shotBytes, 0, HotwordTrainer.this.bufferSize);
                            if (readBytes > 0) {
                                RecognizerWrapper.getInstance().feedData(shotBytes);
                                HotwordTrainer.this.pcmOutputStream.write(shotBytes);
                                // Rounds the byte count up to whole shorts: a 1280-byte buffer
                                // gives (1280 + 1) / 2 = 640 samples.
                                int shotArraySize = (shotBytes.length + 1) / 2;
                                short[] shotArray = new short[shotArraySize];
                                // Pairs of bytes are combined in the device's native byte order to
                                // build the sample array passed to onAudioData.
                                ByteBuffer.wrap(shotBytes).order(ByteOrder.nativeOrder()).asShortBuffer().get(shotArray);
                                if (HotwordTrainer.this.trainingListener != null) {
                                    HotwordTrainer.this.trainingListener.onAudioData(shotArray, 0, shotArraySize);
                                }
                            } else {
                                TormeVanLog.logWarn("SolnetorHotwordTrainer", "readbyte is empty or ingored :" + readBytes);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends this run; the loop stops and the listener gets onError
                    // for the current step.
                    TormeVanLog.logErrorWithThrowable("SolnetorHotwordTrainer", "", e);
                    HotwordTrainer.this.recording = false;
                    if (HotwordTrainer.this.trainingListener != null) {
                        HotwordTrainer.this.trainingListener.onError(HotwordTrainer.this.currentStep, 202, "record error!");
                    }
                } finally {
                    // The stream is always closed and nulled here, so next or the following run
                    // has to open a new one.
                    FileUtil.closeQuietly(HotwordTrainer.this.pcmOutputStream);
                    HotwordTrainer.this.pcmOutputStream = null;
                    TormeVanLog.logDebug("SolnetorHotwordTrainer", "RecordingTask finish");
                }

            }
        }
    }
}
