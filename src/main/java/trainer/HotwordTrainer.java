/*
 * Drives wake-word voice training by sending numbered commands to VoiceCommandManager and reacting
 * to the engine's replies in engineCallback, which the constructor registers as the manager's
 * listener. Construction resolves the context and word type, starts a HandlerThread whose handler
 * carries the delayed speak prompt and a deferred init error, then registers the callback.
 * startTrain sends the start command, and each sample reply updates currentStep, the failure
 * records and the SoundCallback listener. A data reply goes to saveTrainData and a finish reply to
 * finishTraining, which sends save commands, records the trained state and starts the wakeup
 * service.
 */
package trainer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.vivo.tormevan.app.TormeVanApp;

import java.io.File;

import app.listener.ResultCallback2;
import app.listener.SoundCallback;
import app.util.BuildVersionUtils;
import app.util.FileUtil;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.TrainUtil;
import app.util.VoiceCommandManager;
import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;


public class HotwordTrainer extends AbstractTrainer {
    /**
     * Static, so shared by all instances; getTrainCount returns it and the enough-samples event
     * uses it as the step.
     */
    private static int maxRetries = 5;
    private final String tag = "MtkHotwordTrainer";
    private Context context;
    /**
     * Every engine reply this trainer handles arrives here; onResult dispatches on subAction and
     * onStatus handles errors.
     */
    private ResultCallback2 engineCallback = new ResultCallback2() {
        @Override
        public void onResult(int mainAction, int subAction, Bundle bundle) {
            TormeVanLog.logDebug(HotwordTrainer.this.tag, "mainAction: " + mainAction + ", subAction: " + subAction + ", extraData: " + bundle);
            // subAction 1 is only logged, 5 carries a sample result, 15 reports progress, 16 and
            // 21 finish training, 20 delivers trained data; anything else is logged as unhandled.
            if (subAction == 1) {
                TormeVanLog.logDebug(HotwordTrainer.this.tag, "ACTION_VOICE_TRAINING_START");
            } else if (subAction != 5) {
                if (subAction != 15) {
                    if (subAction != 16) {
                        if (subAction == 20) {
                            HotwordTrainer.this.saveTrainData(bundle);
                            return;
                        } else if (subAction != 21) {
                            TormeVanLog.logWarn(HotwordTrainer.this.tag, "Unhandled msg!");
                            return;
                        } else {
                            HotwordTrainer.this.finishTraining();
                            return;
                        }
                    } else {
                        TormeVanLog.logDebug(HotwordTrainer.this.tag, "ACTION_VOICE_TRAINING_NOTIFY_FINISH!!!");
                        HotwordTrainer.this.finishTraining();
                        return;
                    }
                } else {
                    // Result defaults to 10 when absent, which is not 1, so such a bundle prompts
                    // nothing.
                    int result = bundle.getInt("Result", 10);
                    int state = bundle.getInt("Result_Info");
                    TormeVanLog.logDebug(HotwordTrainer.this.tag, "ACTION_VOICE_TRAINING_NOTIFY_PROGRESS success:" + result + ", state:" + state + ", currentStep:" + HotwordTrainer.this.currentStep);
                    if (result == 1) {
                        // The first successful progress reply prompts at once and cancels the
                        // deferred init error (message 1); later ones with state 1 prompt after an
                        // 883 ms delay instead.
                        if (HotwordTrainer.this.firstPrompt) {
                            HotwordTrainer.this.firstPrompt = false;
                            HotwordTrainer.this.handler.removeMessages(1);
                            if (HotwordTrainer.this.listener != null) {
                                HotwordTrainer.this.listener.onEvent(HotwordTrainer.this.currentStep, 102, "speak now!");
                            }
                        } else if (!HotwordTrainer.this.firstPrompt && state == 1) {
                            HotwordTrainer.this.handler.removeCallbacks(HotwordTrainer.this.speakNowRunnable);
                            // Removing before posting keeps at most one prompt pending even when
                            // progress replies arrive faster than the delay.
                            HotwordTrainer.this.handler.postDelayed(HotwordTrainer.this.speakNowRunnable, 883);
                        }
                    }
                }
            } else {
                // Result_Info is the result id, Result_Info1 the progress and Result_Info3 the
                // sample audio bytes.
                int resultId = bundle.getInt("Result_Info");
                int progress = bundle.getInt("Result_Info1");
                byte[] byteArray = bundle.getByteArray("Result_Info3");
                TormeVanLog.logDebug(HotwordTrainer.this.tag, "HotwordTrainerListener resultId : " + resultId + " ,progress : " + progress + ", data :" + byteArray);
                boolean accepted = false;
                // Results 11 and 100 skip the switch; together with 3, 4 and 5 they end in the
                // shared error 106 report below.
                boolean qualityCheckFailed = resultId == 11 || resultId == 100;
                if (!qualityCheckFailed) {
                    switch (resultId) {
                        case 0:
                            // Each 20 points of progress is one step: progress 40 gives currentStep
                            // 3.
                            HotwordTrainer.this.currentStep = (progress / 20) + 1;
                            TormeVanLog.logDebug(HotwordTrainer.this.tag, "onDetected TRAINING_RESULT_ENOUGH currentStep : " + HotwordTrainer.this.currentStep + ", progress : " + progress);
                            // Enough samples: the listener gets event 109 with a string resource
                            // and the engine gets command 8.
                            if (HotwordTrainer.this.listener != null) {
                                HotwordTrainer.this.listener.onEvent(HotwordTrainer.maxRetries, 109, HotwordTrainer.this.context.getString(2131755458));
                            }
                            VoiceCommandManager.getInstance().sendVoiceCommand(3, 8, (Bundle) null);
                            accepted = true;
                            break;
                        case 1:
                            TormeVanLog.logDebug(HotwordTrainer.this.tag, "onDetected TRAINING_RESULT_NOT_ENOUGH currentStep : " + HotwordTrainer.this.currentStep + " ,progress : " + progress);
                            if (HotwordTrainer.this.listener != null) {
                                // The event carries currentStep before it is advanced below.
                                HotwordTrainer.this.listener.onEvent(HotwordTrainer.this.currentStep, 108, "");
                            }
                            HotwordTrainer.this.currentStep = (progress / 20) + 1;
                            accepted = true;
                            break;
                        case 2:
                            // Each rejected sample adds one failure, a zero score and its error
                            // code, so scoreList and errorCodes grow together.
                            HotwordTrainer.this.failureCount++;
                            HotwordTrainer.this.scoreList.add(0);
                            HotwordTrainer.this.errorCodes.add(Integer.valueOf(107));
                            if (HotwordTrainer.this.listener != null) {
                                HotwordTrainer.this.listener.onEvent(HotwordTrainer.this.currentStep, 107, "");
                                break;
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // Reported the same way as results 11 and 100.
                            qualityCheckFailed = true;
                            break;
                        case 6:
                            HotwordTrainer.this.failureCount++;
                            HotwordTrainer.this.scoreList.add(0);
                            HotwordTrainer.this.errorCodes.add(Integer.valueOf(105));
                            if (HotwordTrainer.this.listener != null) {
                                HotwordTrainer.this.listener.onEvent(HotwordTrainer.this.currentStep, 105, "");
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (qualityCheckFailed) {
                    HotwordTrainer.this.failureCount++;
                    HotwordTrainer.this.scoreList.add(0);
                    HotwordTrainer.this.errorCodes.add(Integer.valueOf(106));
                    if (HotwordTrainer.this.listener != null) {
                        SoundCallback callback = HotwordTrainer.this.listener;
                        int sequence = HotwordTrainer.this.currentStep;
                        // The event text is the raw resultId, so a listener can tell which of 3,
                        // 4, 5, 11 or 100 caused error 106.
                        StringBuilder sb = new StringBuilder();
                        sb.append("");
                        sb.append(resultId);
                        callback.onEvent(sequence, 106, sb.toString());
                    }
                }
                // Once failureCount passes 30, every further result reports error 200 again; nothing
                // here stops training.
                if (HotwordTrainer.this.failureCount > 30) {
                    TormeVanLog.logWarn(HotwordTrainer.this.tag, "failureCount stop: " + HotwordTrainer.this.failureCount);
                    if (HotwordTrainer.this.listener != null) {
                        HotwordTrainer.this.listener.onError(HotwordTrainer.this.currentStep, 200, "train error!!");
                    }
                }
                HotwordTrainer hotwordTrainer = HotwordTrainer.this;
                int resultSequence;
                // For result 1, the recorded sequence is one below the advanced currentStep:
                // progress 40 records sequence 2.
                if (resultId == 1) {
                    resultSequence = hotwordTrainer.currentStep - 1;
                } else {
                    resultSequence = hotwordTrainer.currentStep;
                }
                // accepted is true only for results 0 and 1, yet every sample result, failed or
                // unknown, is reported here with its audio bytes.
                hotwordTrainer.reportSample(resultSequence, byteArray, accepted, resultId);
            }
        }

        @Override
        public void onStatus(int mainAction, int subAction, Bundle bundle) {
            // The bundle is read for logging before any check, so it must not be null.
            TormeVanLog.logError(HotwordTrainer.this.tag, "onError subAction: " + subAction + " , result: " + bundle.getInt("Result") + " , errorid: " + bundle.getInt("Result_Info"));
            if (subAction == 21) {
                HotwordTrainer.this.finishTraining();
            } else if (HotwordTrainer.this.firstPrompt) {
                HotwordTrainer.this.handler.removeMessages(1);
                HotwordTrainer.this.handler.sendEmptyMessageDelayed(1, 1500);
            } else if (HotwordTrainer.this.listener != null) {
                HotwordTrainer.this.listener.onError(HotwordTrainer.this.currentStep, 201, "error id init!!");
            }
        }
    };
    /**
     * True until the first successful progress reply; it decides whether errors are deferred and
     * whether the prompt is immediate.
     */
    private boolean firstPrompt = true;
    private SoundCallback listener;
    private HandlerThread handlerThread;
    private TrainerHandler handler;
    /**
     * Only logged in this class; validateState keeps it at 0 or 1.
     */
    private int voiceIdMode = 1;
    private String word = "";
    /**
     * Sent as Send_Info1 with both the modify and the start commands.
     */
    private int vowMode = 1;
    private byte[] trainData = null;
    private boolean[] trainFlags = null;
    /**
     * Reads currentStep when it runs, not when it is posted, so the prompt carries the latest
     * step.
     */
    private Runnable speakNowRunnable = new Runnable() {
        @Override
        public void run() {
            if (HotwordTrainer.this.listener != null) {
                HotwordTrainer.this.listener.onEvent(HotwordTrainer.this.currentStep, 102, "speak now!");
            }
        }
    };

    public HotwordTrainer(app.voice.TrainerParams config) {
        if (config == null) {
            // A null config falls back to the application context and word id 0.
            config = new TrainerParams(TormeVanApp.getAppContext(), 0);
        }
        // Any other params type throws ClassCastException here.
        TrainerParams params = (TrainerParams) config;
        this.context = params.getContext();
        this.wakeupWordType = params.getWordId();
        // Must run before the word name lookup, so wakeupWordType is already limited to 0 or 1.
        validateState();
        this.voiceIdMode = 1;
        this.word = TrainUtil.getModelTypeName(this.context, this.wakeupWordType);
        this.trainTimes = 5;
        // The handler thread starts before the callback is registered, so the handler exists
        // before any engine reply can use it.
        startHandlerThread();
        initTrainer();
    }

    /**
     * Replaces a null context with the application context and maps any voice mode or word type
     * outside 0 to 1 to 0: word type 3 becomes 0.
     */
    private final void validateState() {
        if (this.context == null) {
            this.context = TormeVanApp.getAppContext();
        }
        if (this.voiceIdMode < 0 || this.voiceIdMode > 1) {
            this.voiceIdMode = 0;
        }
        if (this.wakeupWordType < 0 || this.wakeupWordType > 1) {
            this.wakeupWordType = 0;
        }
    }

    private void initTrainer() {
        final String tag = this.tag;
        final StringBuilder sb = new StringBuilder();
        sb.append("init # isVoiceID ");
        sb.append(this.voiceIdMode);
        sb.append(", word ");
        sb.append(this.word);
        sb.append(", wakeupWordType ");
        sb.append(this.wakeupWordType);
        TormeVanLog.logDebug(tag, sb.toString());
        VoiceCommandManager.getInstance().setListener(this.engineCallback);
    }

    private void startHandlerThread() {
        // The guard keeps a repeated call from starting a second thread while both handler and
        // thread exist.
        if (this.handler == null || this.handlerThread == null) {
            this.handlerThread = new HandlerThread("mtk_trainer_th");
            this.handlerThread.start();
            this.handler = new TrainerHandler(this.handlerThread.getLooper());
        }
    }

    /**
     * Runs on the trainer thread; it acts only on the deferred init error.
     */
    private class TrainerHandler extends Handler {
        public TrainerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Message 1 is the init error deferred by onStatus; any other code is ignored.
            if (message.what == 1 && HotwordTrainer.this.listener != null) {
                HotwordTrainer.this.listener.onError(HotwordTrainer.this.currentStep, 201, "error id init!!");
            }
        }
    }

    /**
     * Only drops the references; nothing is written or sent.
     */
    private void clearTrainData() {
        if (this.trainData != null) {
            this.trainData = null;
        }
        if (this.trainFlags != null) {
            this.trainFlags = null;
        }
    }

    private void saveTrainData(Bundle bundle) {
        TormeVanLog.logDebug(this.tag, "saveTrainData");
        int dataType = bundle.getInt("Result_Info");
        String filePath = bundle.getString("Result_Info1");
        bundle.getInt("Result_Info3");
        File file = new File(filePath);
        // A missing file ends training through onStop2 without an error event; filePath must not
        // be null, as new File(null) throws.
        if (!file.exists()) {
            SoundCallback soundCallback = this.listener;
            if (soundCallback != null) {
                soundCallback.onStop2();
            }
            return;
        }
        try {
            byte[] readFileBytes = FileUtil.readFileBytes(filePath);
            // Type 1 is saved as .pcm, passed to storeSample and answered with command 20. Type 0
            // is saved as .dat and ends with onStop2. Other types do nothing.
            if (dataType == 1) {
                FileUtil.saveBytesToFile(readFileBytes, PathUtils.getModelPath() + "/" + this.wakeupWordType + ".pcm");
                storeSample(readFileBytes, true, 109);
                clearTrainData();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("Send_Info", this.wakeupWordType);
                bundle2.putInt("Send_Info1", 1);
                bundle2.putInt("Send_Info2", 0);
                // Same command 20 that finishTraining sends, but with Send_Info2 0 instead of 1.
                VoiceCommandManager.getInstance().sendVoiceCommand(3, 20, bundle2);
            } else if (dataType == 0) {
                FileUtil.saveBytesToFile(readFileBytes, PathUtils.getModelPath() + "/" + this.wakeupWordType + ".dat");
                // The training files are prepared only after the .dat copy is written.
                WakeupConfigManager.prepareTrainingFiles();
                SoundCallback soundCallback2 = this.listener;
                if (soundCallback2 != null) {
                    soundCallback2.onStop2();
                }
            }
        } catch (Exception e) {
            TormeVanLog.logError(this.tag, "saveTrainData Exception e: " + e);
            SoundCallback soundCallback3 = this.listener;
            if (soundCallback3 != null) {
                soundCallback3.onStop2();
            }
        }
    }

    @Override
    public void startTrain() {
        // A voiceprint already trained for this same word type first gets modify command 7 with
        // the mode; start command 1 is sent in every case.
        boolean trained = WakeupConfigManager.hasVoiceprint() && WakeupConfigManager.getWakeupWordType() == this.wakeupWordType;
        if (trained) {
            TormeVanLog.logDebug(this.tag, "startTrainerRecord ACTION_VOICE_TRAINING_MODIFY wakeupWordType:" + this.wakeupWordType);
            Bundle bundle = new Bundle();
            bundle.putInt("Send_Info", this.wakeupWordType);
            bundle.putInt("Send_Info1", this.vowMode);
            VoiceCommandManager.getInstance().sendVoiceCommand(3, 7, bundle);
        }
        Bundle bundle2 = new Bundle();
        final String tag = this.tag;
        final StringBuilder sb = new StringBuilder();
        sb.append("sendCommand TRAINING_START commandId = ");
        sb.append(this.wakeupWordType);
        sb.append(" mVowMode = ");
        sb.append(this.vowMode);
        sb.append(" , isTrained: ");
        sb.append(trained);
        TormeVanLog.logInfo(tag, sb.toString());
        bundle2.putInt("Send_Info", this.wakeupWordType);
        bundle2.putInt("Send_Info1", this.vowMode);
        bundle2.putIntArray("Send_Info2", new int[]{0, 0});
        VoiceCommandManager.getInstance().sendVoiceCommand(3, 1, bundle2);
    }

    @Override
    public int getTrainCount() {
        return maxRetries;
    }

    @Override
    public void initEngine() {
        TormeVanLog.logDebug(this.tag, "initEngine do nothing");
    }

    /**
     * Runs when the engine reports the end of training (subAction 16 or 21, or 21 in onStatus). It
     * clears sample data and sends command 6 for the other word type and command 20 for this one.
     * It then stores the trained state, time and model version, resets the retraining flag in two
     * places, copies training files and starts the wakeup service.
     */
    public void finishTraining() {
        String tag = this.tag;
        StringBuilder sb = new StringBuilder();
        sb.append("KW generated, isVoiceID = ");
        sb.append(this.voiceIdMode);
        sb.append(", word is ");
        sb.append(this.word);
        TormeVanLog.logDebug(tag, sb.toString());
        clearTrainData();
        String saveTag = this.tag;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("saveKwFile wordType:");
        sb2.append(WakeupConfigManager.getWakeupWordType());
        sb2.append(", wakeupWordType:");
        sb2.append(this.wakeupWordType);
        TormeVanLog.logDebug(saveTag, sb2.toString());
        Bundle bundle = new Bundle();
        // Picks the other of the two word types validateState allows: type 0 sends 1, type 1 sends
        // 0.
        bundle.putInt("Send_Info", this.wakeupWordType == 0 ? 1 : 0);
        bundle.putInt("Send_Info1", 1);
        VoiceCommandManager.getInstance().sendVoiceCommand(3, 6, bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("Send_Info", this.wakeupWordType);
        bundle2.putInt("Send_Info1", 1);
        bundle2.putInt("Send_Info2", 1);
        VoiceCommandManager.getInstance().sendVoiceCommand(3, 20, bundle2);
        WakeupConfigManager.setWakeupWordType(this.wakeupWordType);
        // On Android R or later the trained flag is kept per word type; older versions keep a
        // single flag.
        if (BuildVersionUtils.isAndroidROrLater()) {
            WakeupConfigManager.setVoiceprintTrainedByType(true, this.wakeupWordType);
        } else {
            WakeupConfigManager.setVoiceprintTrained(true);
        }
        PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", trainedTime);
        TrainUtil.updateTrainedModelVersion(TormeVanApp.getAppContext());
        WakeupConfigManager.saveNeedUserRetraining(TormeVanApp.getAppContext(), 0);
        PreferencesUtils.putPreferenceAndCommit(TormeVanApp.getAppContext(), "vivo_jovi_smart_voice_need_user_retraining", 0);
        WakeupConfigManager.copyMtkTrainingFile();
        WakeupConfigManager.startWakeupService();
    }

    @Override
    public void requestStop() {
        TormeVanLog.logDebug(this.tag, "interrupt");
        // Logs and delegates to stop, which sends command 2.
        stop();
    }

    @Override
    public void setTrainCallback(SoundCallback soundCallback) {
        // Every use of the listener in this class is null-checked, so null silences events without
        // failing.
        this.listener = soundCallback;
    }

    @Override
    public void pause() {
        // The base class sets paused; command 10 goes out only when that call left paused true.
        super.pause();
        TormeVanLog.logDebug(this.tag, "pause " + paused);
        if (paused) {
            VoiceCommandManager.getInstance().sendVoiceCommand(3, 10, (Bundle) null);
        }
    }

    @Override
    public void next() {
        // Command 9 moves the engine to the next sample only while not paused.
        if (!paused) {
            VoiceCommandManager.getInstance().sendVoiceCommand(3, 9, (Bundle) null);
        } else {
            TormeVanLog.logDebug(this.tag, "isPaused!");
        }
    }

    @Override
    public void stop() {
        TormeVanLog.logDebug(this.tag, "stop");
        // Only sends command 2; the callback, handler thread and listener stay in place.
        VoiceCommandManager.getInstance().sendVoiceCommand(3, 2, (Bundle) null);
    }
}
