package com.vivo.tormevan.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.soundtrigger.SoundTrigger;
import android.hardware.soundtrigger.SoundTriggerModule;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.soundtrigger.SoundTriggerDetector;
import android.media.soundtrigger.SoundTriggerManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.model.ModelInfo;
import com.vivo.tormevan.receiver.WakeupWordUpdataReceiver;
import com.vivo.tormevan.software.SolnetorSoftwareWakeup;

import app.listener.ByteCallback;
import app.util.AsyncHandlerUtils;
import app.util.AudioUtils;
import app.util.BuildVersionUtils;
import app.util.PathUtils;
import app.util.PerfBoostUtil;
import app.util.PreferencesUtils;
import app.util.VivoDataReportUtil;
import app.util.SpecialStateUtil;
import app.util.SvaPrefUtil;
import app.util.UuidUtils;
import app.util.VoiceCommandManager;
import app.util.VoiceTrainUtil;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;
import app.util.FileUtil;
import app.util.HeavyWorkHandler;
import app.voice.WakeupChecker;
import app.wakeup.WakeupConfigManager;
import sva.ByteUtil;
import tormevan.TormeVan;
import voice.recognizer.RecognizeListener;
import voice.recognizer.RecognizerWrapper;
import app.wakeup2.DeviceInfo;
import app.wakeup2.SoundTriggerController;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SoundTriggerWrapperService extends Service {
    private static final String TAG = "SoundTriggerWrapperService";
    /**
     * Created in onCreate from DeviceInfo for the current system type. It supplies modelInfoMap,
     * answers isModelActive, and is reset by MSG_RESET_CONTROLLER after the sound trigger service
     * dies or a detector reports an error.
     */
    SoundTriggerController soundTriggerController;
    /**
     * Created together with retryHandler by initRetryHandler and cleared together with it in
     * onDestroy, which is why callbacks null-check retryHandler before posting.
     */
    private HandlerThread retryThread;
    private RetryHandler retryHandler;
    /**
     * Registered on soundTriggerController in onCreate. It receives events for models driven
     * directly through a SoundTriggerModule, whose model handle is kept in
     * ModelInfo.recognitionStatus.
     */
    private SoundTrigger.StatusListener statusListener = new SoundTrigger.StatusListener() {

        @Override
        public void onModelUnloaded(int modelHandle) {
        }

        @Override
        public void onRecognition(SoundTrigger.RecognitionEvent event) {
            TormeVanLog.logDebug(TAG, "onRecognition #  " + event.toString());
            if (TormeVanUtils.getHwTest()) {
                TormeVanUtils.setWakeupStatus("detected");
            }
            // Before Android S the flag is cleared, so the next startRecognition does not call
            // stopRecognition first. On S and later, startWakeupRecognition stops every model
            // explicitly anyway.
            if (!BuildVersionUtils.isAndroidSOrLater()) {
                mNeedStopRecognize = false;
            }
            int status = event.status;
            // Status 0 takes the full detection path below, which ends in a return. Every other
            // status falls through to the branches after this block.
            if (status == 0) {
                ModelInfo modelInfo = null;
                // The event carries the module's model handle, so the matching ModelInfo is found
                // by comparing that handle with recognitionStatus. When nothing matches, the event
                // is dropped and startWakeupService is called.
                for (ModelInfo info : modelInfoMap.values()) {
                    if (info.recognitionStatus == event.soundModelHandle) {
                        modelInfo = info;
                        break;
                    }
                }
                if (modelInfo == null) {
                    TormeVanLog.logWarn(TAG, "svaStatusListener can't get modelInfo ignore this event!");
                    WakeupConfigManager.startWakeupService();
                    return;
                }
                // getCaptureSession is looked up by reflection. If the lookup or the call throws,
                // captureSessionId keeps the value it had from an earlier event.
                try {
                    Method method = SoundTrigger.RecognitionEvent.class.getMethod("getCaptureSession");
                    captureSessionId = (Integer) method.invoke(event);
                } catch (Exception e) {
                    TormeVanLog.logErrorWithThrowable(TAG, "", e);
                }
                // While another app has recording open, wakeup goes on only if
                // AudioUtils.canStartWakeup accepts the active recording clients. In that case the
                // session id is zeroed, so toggleTormeVan sends 0 as sessionid.
                if (AudioUtils.checkRecordingOpenState(SoundTriggerWrapperService.this)) {
                    if (!AudioUtils.canStartWakeup(AudioUtils.getAudioManager().getActiveRecordingConfigurations())) {
                        TormeVanLog.logWarn(TAG, "Record client is black! Can't start Client, startRecoginition immediately!");
                        WakeupConfigManager.startWakeupService();
                        return;
                    }
                    captureSessionId = 0;
                }
                TormeVanLog.logDebug(TAG, "Model id " + modelInfo.slotId + " onDetected(): " + event.toString()
                        + "sessionID " + captureSessionId);
                // mWakeupChecking marks a detection in progress: while it is set, screenReceiver
                // will not schedule a chip reset. toggleTormeVan and startWakeup clear it. A
                // resetChipTask that is already queued is cancelled as well.
                mWakeupChecking = true;
                if (retryHandler != null) {
                    retryHandler.removeCallbacks(resetChipTask);
                }
                // 唤醒到唤醒结果返回耗时计时
                WakeupChecker.wakeupTime = System.currentTimeMillis();

                mWakeupType = modelInfo.slotId;
                acquireDetectWakeLock();
                // Slot 2 detections are ignored while super power save is on, and wakeup is
                // started again instead.
                if (mWakeupType == 2 && SpecialStateUtil.isSuperPowerSaveOn()) {
                    TormeVanLog.logWarn(TAG, "is super power save mode!");
                    WakeupConfigManager.startWakeupService();
                    return;
                }
                PerfBoostUtil.perfHint();
                // ByteUtil.parseResult turns the event payload into keyword data plus a keyword
                // score and a voiceprint score. When it returns null, nothing is reported and
                // wakeup is restarted.
                ByteUtil.KeywordResult keywordResult = ByteUtil.parseResult(event.data);
                if (keywordResult == null) {
                    TormeVanLog.logWarn(TAG, "DetectionConfLevel is null!");
                    WakeupConfigManager.startWakeupService();
                    return;
                }
                // Locks the same monitor as the synchronized start and stop methods and the other
                // detection callbacks, so this decision cannot interleave with a model start or
                // stop.
                synchronized (SoundTriggerWrapperService.this) {
                    // While training is pending, a full wake lock that also turns the screen on is
                    // held for 10 seconds, and wakeup is restarted instead of launching the agent.
                    if (TormeVanUtils.getTrainingPending()) {
                        acquireTrainWakeLock();
                        WakeupConfigManager.startWakeupService();
                    } else {
                        if (TormeVanUtils.isSetupWizardFinished(SoundTriggerWrapperService.this)) {
                            byte[] kwData = keywordResult.getKeywordData();
                            TormeVanLog.logDebug(TAG, "kwData = " + (kwData == null ? "null" : "" + kwData.length));
                            lastWakeupTime = System.currentTimeMillis();
                            if (kwData != null && kwData.length > 0) {
                                WakeupChecker.wakeupData = kwData;
                            }
                            WakeupChecker.algorithmType = 1;
                            WakeupChecker.trainWordType = mWakeupType;
                            WakeupChecker.reconWord = WakeupConfigManager.getWakeupWordForType(
                                    SoundTriggerWrapperService.this.getApplicationContext(), mWakeupType);
                            int kwScore = keywordResult.getKeywordScore();
                            int vprScore = keywordResult.getVoiceprintScore();
                            WakeupChecker.keywordScore = kwScore;
                            WakeupChecker.voiceprintScore = vprScore;
                            // Both scores must reach their per-word-type thresholds from
                            // SvaPrefUtil. Example: with thresholds 50 and 40, scores 60 and 35
                            // give keywordCheck 1 and voiceprintCheck 0. The attempt is then
                            // reported as failed and wakeup is restarted instead of starting the
                            // agent.
                            WakeupChecker.keywordCheck = kwScore >= SvaPrefUtil.getKeyphraseCnnThreshold(WakeupConfigManager.getWakeupWordType(), false) ? 1 : 0;
                            WakeupChecker.voiceprintCheck = vprScore >= SvaPrefUtil.getUserVopThreshold(WakeupConfigManager.getWakeupWordType(), false) ? 1 : 0;
                            TormeVanLog.logDebug(TAG, "kwScore:" + kwScore + ", vprScore:" + vprScore);
                            if (WakeupChecker.keywordCheck == 1 && WakeupChecker.voiceprintCheck == 1) {
                                toggleTormeVan(mWakeupType);
                                reportWakeUpResult(true, false);
                            } else {
                                WakeupConfigManager.startWakeupService();
                                reportWakeUpResult(false, false);
                            }
                        } else {
                            TormeVanLog.logWarn(TAG, "SetupWizard is running!! Can't start Client, startRecoginition immediately!");
                            WakeupConfigManager.startWakeupService();
                        }
                        // Runs after whichever branch above was taken, so when the phone is busy
                        // startWakeupService can be called twice for the same event.
                        if (SpecialStateUtil.isPhoneBusy(SoundTriggerWrapperService.this)) {
                            WakeupConfigManager.startWakeupService();
                        }
                    }
                }
                return;
            }
            // Statuses 64 and 2 still carry a payload, so the scores are parsed and reported as a
            // failed wakeup before restarting. Status 1 is only logged, and any other status
            // restarts wakeup under a 2.5-second wake lock.
            if (status == 64 || status == 2) {
                TormeVanLog.logWarn(TAG, "Event status is : " + event.status + ", need restart!!");
                acquireShortDetectWakeLock();
                ByteUtil.KeywordResult keywordResult = ByteUtil.parseResult(event.data);
                if (keywordResult == null) {
                    TormeVanLog.logWarn(TAG, "DetectionConfLevel is null!");
                    WakeupConfigManager.startWakeupService();
                    return;
                }
                byte[] kwData = keywordResult.getKeywordData();
                lastWakeupTime = System.currentTimeMillis();
                if (kwData != null && kwData.length > 0) {
                    WakeupChecker.wakeupData = kwData;
                }
                WakeupChecker.algorithmType = 1;
                WakeupChecker.wakeupTime = System.currentTimeMillis();
                // mWakeupType is not updated on this path. trainWordType and reconWord therefore
                // use the slot of the previous status-0 detection, or -1 if there has been none.
                WakeupChecker.trainWordType = mWakeupType;
                WakeupChecker.reconWord = WakeupConfigManager.getWakeupWordForType(
                        SoundTriggerWrapperService.this.getApplicationContext(), mWakeupType);
                int kwScore = keywordResult.getKeywordScore();
                int vprScore = keywordResult.getVoiceprintScore();
                WakeupChecker.keywordScore = kwScore;
                WakeupChecker.voiceprintScore = vprScore;
                WakeupChecker.keywordCheck = kwScore >= SvaPrefUtil.getKeyphraseCnnThreshold(WakeupConfigManager.getWakeupWordType(), false) ? 1 : 0;
                WakeupChecker.voiceprintCheck = vprScore >= SvaPrefUtil.getUserVopThreshold(WakeupConfigManager.getWakeupWordType(), false) ? 1 : 0;
                reportWakeUpResult(false, false);
                WakeupConfigManager.startWakeupService();
            } else if (status == 1) {
                TormeVanLog.logWarn(TAG, "Event status is : " + event.status + ", discard recognition!");
            } else {
                acquireShortDetectWakeLock();
                WakeupConfigManager.startWakeupService();
                TormeVanLog.logWarn(TAG, "Event status is : " + event.status + ", need restart!!");
            }
        }

        @Override
        public void onResourcesAvailable() {
            TormeVanLog.logDebug(TAG, "onResourcesAvailable");
            if (WakeupConfigManager.isTormeVanOn()) {
                WakeupConfigManager.startWakeupService();
            }
        }

        @Override
        public void onServiceDied() {
            TormeVanLog.logDebug(TAG, "onServiceDied");
            // Any queued controller reset is removed and a new one is sent 3 seconds later, so
            // repeated deaths lead to one reset. The 6-second reset wake lock covers that delay.
            acquireResetWakeLock();
            if (retryHandler != null) {
                retryHandler.removeMessages(RetryHandler.MSG_RESET_CONTROLLER);
                Message msg = retryHandler.obtainMessage(RetryHandler.MSG_RESET_CONTROLLER);
                msg.arg2 = 1; // retry
                retryHandler.sendMessageDelayed(msg, 3 * 1000);
            }
        }
    };
    private SoundTriggerManager soundTriggerManager;
    /**
     * startTimeout (10 s) is the delay before DetectorCallback forces MSG_RESTART_WAKEUP.
     * shortTimeout and resetTimeout are wake lock lengths in milliseconds.
     */
    private final int startTimeout = 10 * 1000;
    private final int shortTimeout = 2500;
    private final int resetTimeout = 6000;
    /**
     * -1 means no reset has happened yet, so the first elapsed-time check against
     * getResetTimeInterval compares the whole current epoch time in milliseconds.
     */
    private long lastChipResetTime = -1;
    /**
     * Sent to the agent as sessionid. It is set to 0 whenever the capture session is not passed
     * on: recording open, sessions disabled, no trigger audio, or the software and command-path
     * detections.
     */
    private int captureSessionId = 0;
    /**
     * Keyed by model UUID. startWakeupRecognition replaces the whole map from the controller;
     * stopRecognition looks entries up by UuidUtils.getUuid, and onRecognition finds them by
     * handle.
     */
    private Map<UUID, ModelInfo> modelInfoMap = new HashMap<>();

    // double check for record
    private AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);

            // Only the newest configuration change is kept: queued ones are removed before
            // sending, and handling moves to the retry thread.
            if (retryHandler != null) {
                Message message = retryHandler.obtainMessage(RetryHandler.MSG_RECORDING_CONFIG_CHANGED);
                message.obj = configs;
                message.what = RetryHandler.MSG_RECORDING_CONFIG_CHANGED;
                retryHandler.removeMessages(RetryHandler.MSG_RECORDING_CONFIG_CHANGED);
                retryHandler.sendMessage(message);
            } else {
                TormeVanLog.logWarn(TAG, "onRecordingConfigChanged: handler is null!");
            }
        }
    };

    /**
     * Registered in onCreate with a broadcast permission, so the platform only delivers these
     * actions from senders that hold it. Most branches update screen or power state, then
     * recompute getHighPowerWakeupEnable and restart wakeup only when the cached mEnableWakeup
     * changes.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                boolean isPwdLock = false;
                TormeVanLog.logDebug(TAG, "ACTION_SCREEN_OFF");
                WakeupChecker.screenOn = false;
                if (null != keyguardManager) {
                    // screenLit holds whether the keyguard restricts input; it does not hold the
                    // physical screen state.
                    isPwdLock = keyguardManager.inKeyguardRestrictedInputMode();
                    WakeupChecker.screenLit = isPwdLock;
                }

                if (WakeupConfigManager.isTormeVanOn()) {
                    // On low-power chips the screen state is sent to the chip on
                    // AsyncHandlerUtils. Any queued on or off task is cancelled first, so only the
                    // latest state is applied.
                    if (TormeVanApp.isLowPowerWakeupSupported()) {
                        AsyncHandlerUtils.cancel(screenOnTask);
                        AsyncHandlerUtils.cancel(screenOffTask);
                        AsyncHandlerUtils.post(screenOffTask);
                        // A chip reset is scheduled 3 seconds after screen off unless a restart is
                        // already queued or a detection is in progress. When reset intervals are
                        // limited, getResetTimeInterval must also have passed since
                        // lastChipResetTime.
                        if (retryHandler != null && retryHandler.hasMessages(RetryHandler.MSG_RESTART_WAKEUP)
                            || mWakeupChecking) {
                            TormeVanLog.logWarn(TAG, "State is WakeupChecking! ignore reset!");
                        } else if (retryHandler != null && (!TormeVanUtils.isResetIntervalLimited()
                            || System.currentTimeMillis() - lastChipResetTime > WakeupConfigManager.getResetTimeInterval())) {
                            if (WakeupConfigManager.isNeedResetChip(SoundTriggerWrapperService.this)
                                    || WakeupConfigManager.isNeedRestart(SoundTriggerWrapperService.this)) {
                                // The 6-second reset wake lock outlasts the 3-second delay, so
                                // resetChipTask can run before the device sleeps; resetChipTask
                                // releases the lock at its end.
                                acquireResetWakeLock();
                            }
                            retryHandler.removeCallbacks(resetChipTask);
                            retryHandler.postDelayed(resetChipTask, 3000);
                        }
                    }

                    // getHighPowerWakeupEnable reads the screenOn value set just above, so turning
                    // the screen off can flip the decision. Wakeup restarts only on a change, and
                    // only when the wakeup type is not 2 and training is inactive.
                    boolean nowGetHighPowerWakeupEnable = getHighPowerWakeupEnable();
                    if (mEnableWakeup !=nowGetHighPowerWakeupEnable) {
                        mEnableWakeup=nowGetHighPowerWakeupEnable;
                        if (WakeupConfigManager.getWakeupType()!=2&&!TormeVanUtils.getTrainingActive()) {
                            WakeupConfigManager.startWakeupService();
                        }
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                TormeVanLog.logDebug(TAG, "ACTION_SCREEN_ON");
                WakeupChecker.screenOn = true;
                if (null != keyguardManager) {
                    WakeupChecker.screenLit = keyguardManager.inKeyguardRestrictedInputMode();
                }
                if (WakeupConfigManager.isTormeVanOn()) {
                    boolean nowGetHighPowerWakeupEnable = getHighPowerWakeupEnable();
                    if (TormeVanApp.isLowPowerWakeupSupported()) {
                        AsyncHandlerUtils.cancel(screenOffTask);
                        AsyncHandlerUtils.cancel(screenOnTask);
                        AsyncHandlerUtils.post(screenOnTask);
                    } else if (nowGetHighPowerWakeupEnable && WakeupConfigManager.getBrightScreenDay() > 0) {
                        // Counts whole days since brightScreenTime, which each software wakeup
                        // writes; a missing value defaults to now and gives 0. Example: 3.5 days
                        // is 302400000 ms / 86400000 = 3. If getBrightScreenDay is 3, enhancement
                        // is switched on and the day setting is cleared to -1, so this happens
                        // only once.
                        long brightScreenDay = (System.currentTimeMillis() - (Long) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "brightScreenTime", System.currentTimeMillis())) / 86400000;
                        TormeVanLog.logDebug(TAG, "brightScreenDay day : " + brightScreenDay + ", ScreenDay : " + WakeupConfigManager.getBrightScreenDay());
                        if (brightScreenDay >= WakeupConfigManager.getBrightScreenDay()) {
                            WakeupConfigManager.setWakeupEnhance(true);
                            PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "TormeVan_bright_screen_day", -1);
                            WakeupConfigManager.setBrightScreenDay(-1);
                        }
                    }
                    if (mEnableWakeup !=nowGetHighPowerWakeupEnable) {
                        mEnableWakeup=nowGetHighPowerWakeupEnable;
                        if (WakeupConfigManager.getWakeupType()!=2&&!TormeVanUtils.getTrainingActive()) {
                            WakeupConfigManager.startWakeupService();
                        }
                    }
                }
                // Screen on cancels a pending chip reset and drops the reset wake lock taken at
                // screen off.
                retryHandler.removeCallbacks(resetChipTask);
                releaseResetWakeLock();
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                    || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                // Connect and disconnect set isCharging directly; a later ACTION_BATTERY_CHANGED
                // may overwrite it from the battery extras.
                isCharging = intent.getAction().equals(Intent.ACTION_POWER_CONNECTED);
                TormeVanLog.logDebug(TAG, "ACTION_POWER mIsCharging : " + isCharging);
                boolean nowGetHighPowerWakeupEnable = getHighPowerWakeupEnable();
                if (mEnableWakeup != nowGetHighPowerWakeupEnable) {
                    mEnableWakeup = nowGetHighPowerWakeupEnable;
                    if (WakeupConfigManager.getWakeupType() != 2 && !TormeVanUtils.getTrainingActive()
                            && WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.startWakeupService();
                    }
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
                int plugged = 0;
                try {
                    // Missing or unreadable extras keep an unknown status and plug value 0, which
                    // leaves isCharging false.
                    status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                } catch (Exception e) {
                    TormeVanLog.logDebug(TAG, "ACTION_BATTERY_CHANGED intent exception:" + e.getMessage());
                }
                // A charging status, or either of the two listed plug values, counts as charging.
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || plugged == BatteryManager.BATTERY_STATUS_CHARGING
                        || plugged == BatteryManager.BATTERY_PLUGGED_AC;
                TormeVanLog.logDebug(TAG, "ACTION_BATTERY_CHANGED status:" + status
                        + ", pluggedMode:" + plugged + ", mIsCharging : " + isCharging);
                boolean nowGetHighPowerWakeupEnable = getHighPowerWakeupEnable();
                if (mEnableWakeup != nowGetHighPowerWakeupEnable) {
                    mEnableWakeup = nowGetHighPowerWakeupEnable;
                    if (WakeupConfigManager.getWakeupType() != 2 && !TormeVanUtils.getTrainingActive()
                            && WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.startWakeupService();
                    }
                }
            } else if ("intent.action.super_power_save_send".equals(intent.getAction())) {
                // Acts only when the wakeup type is not 2, training is inactive and the switch is
                // on.
                boolean bWakeup = WakeupConfigManager.isTormeVanOn();
                TormeVanLog.logDebug(TAG, "ACTION_SUPER_POWER_SAVE : wakeupIsOpen:" + bWakeup);
                if (WakeupConfigManager.getWakeupType() != 2 && !TormeVanUtils.getTrainingActive() && bWakeup) {
                    boolean svppOpen = WakeupConfigManager.isWakeupEnhanceEnabled();
                    String superPowerSaveStatus = "";
                    try {
                        superPowerSaveStatus = intent.getStringExtra("sps_action");
                    } catch (Exception e) {
                        TormeVanLog.logDebug(TAG, "get sps_action exception:" + e.getMessage());
                    }
                    // Only an sps_action of "entered" counts as entering; any other value,
                    // including null, is treated as leaving.
                    boolean enter = "entered".equals(superPowerSaveStatus);
                    WakeupConfigManager.setSuperSavePower(enter);
                    TormeVanLog.logDebug(TAG, "ACTION_SUPER_POWER_SAVE : wakeupEnhance:" + svppOpen
                            + " , status:" + superPowerSaveStatus + " , entered:" + enter);
                    // On projects that support enhancement, entering forces the enhancement switch
                    // off. Leaving turns it back on only if enhancement was enabled and a
                    // low-power chip is present.
                    if (WakeupConfigManager.isSupportWakeupEnhanceProject()) {
                        // 采用标准唤醒
                        if (enter) {
                            WakeupConfigManager.setWakeupEnhancementSwitch(false);
                        } else {
                            if (svppOpen && TormeVanApp.isLowPowerWakeupSupported()) {
                                WakeupConfigManager.setWakeupEnhancementSwitch(true);
                            } else {
                                WakeupConfigManager.setWakeupEnhancementSwitch(false);
                            }
                        }
                    }
                    // Entering stops wakeup outright and leaving starts it again, whatever the
                    // enhancement result.
                    if (enter) {
                        WakeupConfigManager.stopWakeupService();
                    } else {
                        WakeupConfigManager.startWakeupService();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if (null != keyguardManager) {
                    WakeupChecker.screenLit = keyguardManager.inKeyguardRestrictedInputMode();
                }
                TormeVanLog.logDebug(TAG, "ACTION_USER_PRESENT status : " + WakeupChecker.screenLit);
            } else if ("action_wakeup_start_auto_test".equals(intent.getAction())) {
                int type = -1;
                try {
                    type = intent.getIntExtra("type", -1);
                } catch (Exception e) {
                    TormeVanLog.logError(TAG, "ACTION_WAKEUP_START_AUTO_TEST Exception e" + e);
                    type = -1;
                }
                // A type of -1 (missing or unreadable) becomes a random 0 or 1, and the random
                // choice is recorded for the test. An explicit type clears that record.
                if (type == -1) {
                    TormeVanLog.logDebug(TAG, "ACTION_WAKEUP_START_AUTO_TEST type : " + type);
                    Random r = new Random();
                    type = r.nextInt(2);
                    TormeVanUtils.setAutoTestRandom(true);
                }else{
                    TormeVanUtils.setAutoTestRandom(false);
                }
                boolean lowPowerChip = TormeVanApp.isLowPowerWakeupSupported();
                boolean supportSoftwareWakeup = WakeupConfigManager.isSoftWakeupEnhanceSwitchOn();
                TormeVanLog.logDebug(TAG, "Auto lowPower is : " + lowPowerChip
                        + " ,softSwitch support : " + supportSoftwareWakeup + " , type : " + type);
                // Only types 0 and 1 proceed. With a low-power chip, auto training starts when
                // PathUtils gives a path, and the switch is forced on. Without one, and only if
                // software enhancement is on while hardware enhancement is off, the word type is
                // set and the software engine is initialised and enabled.
                if (type == 0 || type == 1) {
                    if (lowPowerChip) {
                        String path = PathUtils.getAutoTestPath(type);
                        TormeVanLog.logDebug(TAG, "getAutoTestAudioPath testPath : " + path);
                        if (!TextUtils.isEmpty(path)){
                            VoiceTrainUtil.startAutoTraining(type);
                        }
                        if (!WakeupConfigManager.isTormeVanOn()) {
                            WakeupConfigManager.switchTormeVan(true);
                        }
                    } else if (supportSoftwareWakeup && !WakeupConfigManager.isWakeupEnhanceEnabled()) {
                        WakeupConfigManager.setWakeupWordType(type);
                        SolnetorSoftwareWakeup.getInstance().initWakeup();
                        WakeupConfigManager.setSoftWakeupEnhance(true);
                    }
                }
            }
        }
    };
    private boolean isCharging = false;
    /**
     * Caches the last getHighPowerWakeupEnable result, so broadcasts restart wakeup only when the
     * decision actually changes.
     */
    private boolean mEnableWakeup = false;

    /**
     * Callback for each detector created through SoundTriggerManager in startRecognition. It keeps
     * its ModelInfo so every event is attributed to that model's slot.
     */
    private class DetectorCallback extends SoundTriggerDetector.Callback {

        private final ModelInfo model;
        private Context context;

        public DetectorCallback(ModelInfo m, Context context) {
            model = m;
            this.context = context;
        }

        @Override
        public void onAvailabilityChanged(int status) {
            TormeVanLog.logDebug(TAG, "Model id " + model.slotId + " availability changed to: " + status);
        }

        @Override
        public void onDetected(SoundTriggerDetector.EventPayload event) {
            TormeVanLog.logDebug(TAG, "Model id " + model.slotId + " onDetected(): " + eventToString(event));
            if (TormeVanUtils.getHwTest()) {
                TormeVanUtils.setWakeupStatus("detected");
            }
            mWakeupChecking = true;
            if (retryHandler != null) {
                retryHandler.removeCallbacks(resetChipTask);
            }
            // 唤醒到唤醒结果返回耗时计时
            WakeupChecker.wakeupTime = System.currentTimeMillis();

            mWakeupType = model.slotId;
            acquireDetectWakeLock();
            if (mWakeupType == 2 && SpecialStateUtil.isSuperPowerSaveOn()) {
                TormeVanLog.logWarn(TAG, "is super power save mode!");
                WakeupConfigManager.startWakeupService();
                return;
            }

            PerfBoostUtil.perfHint();

            synchronized (SoundTriggerWrapperService.this) {
                TormeVanLog.logDebug(TAG, "### VoiceSense " + "UEvent: " );

                // Resets to 0 on reaching Integer.MAX_VALUE instead of counting past it. The count
                // is used only in logs and the debug toast.
                if (wakeupCount >= Integer.MAX_VALUE) {
                    wakeupCount = 0;
                }
                else {
                    wakeupCount++;
                }

                TormeVanLog.logDebug(TAG, "这是第" + wakeupCount
                        + " 次唤醒, sessionID= " + event.getCaptureSession());

                if (TormeVanUtils.getTrainingPending()) {
                    WakeupConfigManager.startWakeupService();
                } else {
                    boolean inSetupWizard = TormeVanUtils.isSetupWizardFinished(context);
                    // Holds the result of TormeVanUtils.isSetupWizardFinished. When it is true,
                    // onKeywordDetected decides the outcome, and a MSG_RESTART_WAKEUP follows 10
                    // seconds later unless startWakeup removes it earlier.
                    if (inSetupWizard) {
                        onKeywordDetected(event);

                        if (retryHandler != null) {
                            retryHandler.sendEmptyMessageDelayed(RetryHandler.MSG_RESTART_WAKEUP, startTimeout);
                        }

                    } else {
                        TormeVanLog.logWarn(TAG, "SetupWizard is running!! Can't start Client, startRecoginition immediately!");
                        WakeupConfigManager.startWakeupService();
                    }

                    // Runs after either branch, so a busy phone can cause a second
                    // startWakeupService call for one detection.
                    if (SpecialStateUtil.isPhoneBusy(context)) {
                        WakeupConfigManager.startWakeupService();
                    }

                }
            }
        }

        @Override
        public void onError() {
            TormeVanLog.logDebug(TAG, "onError");
            // Same delayed controller reset as statusListener.onServiceDied, with the failing slot
            // in arg1.
            acquireResetWakeLock();
            if (retryHandler != null) {
                retryHandler.removeMessages(RetryHandler.MSG_RESET_CONTROLLER);
                Message msg = retryHandler.obtainMessage(RetryHandler.MSG_RESET_CONTROLLER);
                msg.arg1 = model.slotId;
                msg.arg2 = 1; // retry
                retryHandler.sendMessageDelayed(msg, 3 * 1000);
            }
        }

        @Override
        public void onRecognitionPaused() {
            TormeVanLog.logDebug(TAG, "Model id " + model.slotId + " onRecognitionPaused()");
        }

        @Override
        public void onRecognitionResumed() {
            TormeVanLog.logDebug(TAG, "Model id " + model.slotId + " onRecognitionResumed()");
        }

        /**
         * Builds a log string from the payload's audio format, trigger audio length and capture
         * session; fields that are null print as null.
         */
        private String eventToString(SoundTriggerDetector.EventPayload event) {
            String str = "EventPayload(";

            AudioFormat format = event.getCaptureAudioFormat();
            str += "AudioFormat: " + (format == null ? "null" : format.toString());

            byte[] data = event.getTriggerAudio();
            str += " TriggerAudio: " + (data == null ? "null" : data.length);

            Integer sessionId = event.getCaptureSession();
            str += " CaptureSession: " + sessionId;

            str += " )";

            return str;
        }

    }
    /**
     * Posted on AsyncHandlerUtils at screen off. It tells the chip about the screen only when
     * WakeupConfigManager reports that a chip reset is needed; screenOnTask mirrors it for screen
     * on.
     */
    private final Runnable screenOffTask = new Runnable() {
        @Override
        public void run() {
            if (WakeupConfigManager.isNeedResetChip(SoundTriggerWrapperService.this)) {
                AudioUtils.setHwChipScreenStatus(SoundTriggerWrapperService.this, false);
            }
        }
    };

    private final Runnable screenOnTask = new Runnable() {
        @Override
        public void run() {
            if (WakeupConfigManager.isNeedResetChip(SoundTriggerWrapperService.this)) {
                AudioUtils.setHwChipScreenStatus(SoundTriggerWrapperService.this, true);
            }
        }
    };

    /**
     * Runs on retryHandler 3 seconds after screen off. If the system type is 0 and AudioUtils asks
     * for a restart, wakeup restarts. Separately, if a chip reset is needed and the interval has
     * passed, lastChipResetTime is updated and wakeup restarts again. Both wake locks are released
     * at the end, including the reset lock from screenReceiver.
     */
    private final Runnable resetChipTask = new Runnable() {
        @Override
        public void run() {
            acquireDetectWakeLock();
            int chipState = DeviceInfo.getSysType();
            if (chipState == 0 && AudioUtils.needRestartWakeup(SoundTriggerWrapperService.this)
                    && WakeupConfigManager.isTormeVanOn()) {
                WakeupConfigManager.startWakeupService();
            }
            if (WakeupConfigManager.isTormeVanOn() && WakeupConfigManager.isNeedResetChip(SoundTriggerWrapperService.this)
                    && System.currentTimeMillis() - lastChipResetTime > WakeupConfigManager.getResetTimeInterval()) {
                TormeVanLog.logDebug(TAG, "resetChipTimeInterval " + WakeupConfigManager.getResetTimeInterval());
                lastChipResetTime = System.currentTimeMillis();
                WakeupConfigManager.startWakeupService();
            }
            releaseDetectWakeLock();
            releaseResetWakeLock();
        }
    };
    private final long wakeupTimeout = 3000;
    private final long longTimeout = 10000;
    private long wakeupCount = 0;
    private long lastWakeupTime;
    /**
     * True from the moment of a first-stage detection until toggleTormeVan starts the agent or
     * startWakeup queues a new start.
     */
    private boolean mWakeupChecking = false;
    /**
     * Set after a successful module start and by command 2. When it is set, startRecognition stops
     * the module model before starting it again.
     */
    private boolean mNeedStopRecognize = false;
    private PowerManager.WakeLock detectWakeLock, resetWakeLock,trainWakeLock;
    /**
     * Slot of the latest detection, or -1 before any. mResultCallback reads it later for its
     * threshold and for reconWord.
     */
    private int mWakeupType = -1;

    /**
     * Detection path for the VoiceCommandManager solution, registered in startWakeupRecognition.
     * The detection is treated as slot 1 with both checks passed: the agent starts, success is
     * reported, and a restart is queued 10 seconds later.
     */
    private ByteCallback mtkCallback = new ByteCallback() {
        @Override
        public void onData(byte[] data, int sessionId) {
            TormeVanLog.logDebug(TAG, "mtkResultCallback onDetected " + data + " , sessionId : " + sessionId);
            if (TormeVanUtils.getHwTest()) {
                TormeVanUtils.setWakeupStatus("detected");
            }
            mWakeupChecking = true;
            if (retryHandler != null) {
                retryHandler.removeCallbacks(resetChipTask);
            }
            WakeupChecker.wakeupTime = System.currentTimeMillis();
            mWakeupType = 1;
            // Same recording gate as statusListener: a refused recording client restarts wakeup,
            // and an accepted one zeroes the session id.
            if (AudioUtils.checkRecordingOpenState(SoundTriggerWrapperService.this)) {
                if (!AudioUtils.canStartWakeup(AudioUtils.getAudioManager().getActiveRecordingConfigurations())) {
                    TormeVanLog.logWarn(TAG, "Record client is black! Can't start Client, startRecoginition immediately!");
                    WakeupConfigManager.startWakeupService();
                    return;
                }
                captureSessionId = 0;
            }
            acquireDetectWakeLock();
            synchronized (SoundTriggerWrapperService.this) {
                if (wakeupCount >= Integer.MAX_VALUE) {
                    wakeupCount = 0;
                } else {
                    wakeupCount++;
                }
                if (TormeVanUtils.getTrainingPending()) {
                    WakeupConfigManager.startWakeupService();
                } else {
                    if (TormeVanUtils.isSetupWizardFinished(SoundTriggerWrapperService.this.getApplicationContext())) {
                        TormeVanLog.logDebug(TAG, "cs = " + captureSessionId + " arr " + data);
                        lastWakeupTime = System.currentTimeMillis();
                        toggleTormeVan(mWakeupType);
                        if (data != null && data.length > 0) {
                            WakeupChecker.wakeupData = data;
                        }
                        WakeupChecker.algorithmType = 8;
                        WakeupChecker.trainWordType = mWakeupType;
                        WakeupChecker.keywordCheck = 1;
                        WakeupChecker.voiceprintCheck = 1;
                        WakeupChecker.reconWord = WakeupConfigManager.getWakeupWordForType(
                                SoundTriggerWrapperService.this.getApplicationContext(), mWakeupType);
                        reportWakeUpResult(true, false);
                        showWakeupCountToast();
                        if (retryHandler != null) {
                            retryHandler.sendEmptyMessageDelayed(RetryHandler.MSG_RESTART_WAKEUP, longTimeout);
                        }
                    } else {
                        TormeVanLog.logWarn(TAG, "SetupWizard is running!! Can't start Client, startRecoginition immediately!");
                        WakeupConfigManager.startWakeupService();
                    }
                    if (SpecialStateUtil.isPhoneBusy(SoundTriggerWrapperService.this.getApplicationContext())) {
                        WakeupConfigManager.startWakeupService();
                    }
                }
            }
        }

        @Override
        public void onDataEnd(byte[] data, int errorCode) {
            TormeVanLog.logDebug(TAG, "dataResultCallback onError errorCode " + errorCode);
            lastWakeupTime = System.currentTimeMillis();
            WakeupConfigManager.startWakeupService();
            WakeupChecker.wakeupTime = System.currentTimeMillis();
            WakeupChecker.wakeupData = data;
            WakeupChecker.reconWord = WakeupConfigManager.getDisplayWakeupWord(SoundTriggerWrapperService.this.getApplicationContext());
            WakeupChecker.asrErrorCode = errorCode;
            WakeupChecker.algorithmType = 8;
            if (errorCode == 4) {
                WakeupChecker.voiceprintCheck = 1;
            }
            reportWakeUpResult(false, false);
        }
    };

    /**
     * Listener handed to the software engines that onStartCommand starts for wakeup types 6, 9 and
     * 7. algorithmType becomes 11 for types 6 and 9 and 7 for type 7; it is left unchanged for
     * other types.
     */
    private RecognizeListener mSoftwareCallback = new RecognizeListener() {
        @Override
        public void onError(int error) {
            // 软唤醒出错，但是唤醒流程没有结束
            TormeVanLog.logInfo(TAG, "softwareResultCallback onDetected onError:" + error);
            // Wakeup restarts before the failure is recorded, so the engine goes back to listening
            // whatever the error code.
            WakeupConfigManager.startWakeupService();
            WakeupChecker.reconWord = WakeupConfigManager.getDisplayWakeupWord(SoundTriggerWrapperService.this.getApplicationContext());
            WakeupChecker.asrErrorCode = error;
            WakeupChecker.wakeupTime = System.currentTimeMillis();
            if (WakeupConfigManager.getWakeupType() == 6
                    || WakeupConfigManager.getWakeupType() == 9) {
                WakeupChecker.algorithmType = 11;
            } else if (WakeupConfigManager.getWakeupType() == 7) {
                WakeupChecker.algorithmType = 7;
            }
            reportWakeUpResult(false, false);
        }

        @Override
        public void onResult(String key, int score) {
            // 软唤醒检测到唤醒词
            lastWakeupTime = System.currentTimeMillis();
            if (!AudioUtils.canStartWakeup(AudioUtils.getAudioManager().getActiveRecordingConfigurations())) {
                TormeVanLog.logWarn(TAG, "Record client is black! Can't start Client, startRecognition immediately!");
                WakeupConfigManager.startWakeupService();
                return;
            }
            TormeVanLog.logInfo(TAG, "softwareResultCallback word:" + key + ", score " + score);
            captureSessionId = 0;
            // Refreshes the time that the screen-on day count reads. The agent is then always
            // started as slot 1.
            PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "brightScreenTime", System.currentTimeMillis());
            WakeupChecker.wakeupTime = System.currentTimeMillis();
            toggleTormeVan(1);
            WakeupChecker.reconWord = key;
            if (WakeupConfigManager.getWakeupType() == 6
                    || WakeupConfigManager.getWakeupType() == 9) {
                WakeupChecker.algorithmType = 11;
            } else if (WakeupConfigManager.getWakeupType() == 7){
                WakeupChecker.algorithmType = 7;
            }

            reportWakeUpResult(true, false);
            if (retryHandler != null) {
                // A 10-second MSG_RESTART_WAKEUP follows each software success, unless startWakeup
                // removes it earlier.
                retryHandler.sendEmptyMessageDelayed(RetryHandler.MSG_RESTART_WAKEUP, longTimeout);
            }
        }
    };

    /**
     * Receives the second-stage result from RecognizerWrapper after onKeywordDetected or
     * checkAudioData has handed it the trigger audio.
     */
    private RecognizeListener mResultCallback = new RecognizeListener() {
        @Override
        public void onError(int error) {
            // 二次检测出错
            TormeVanLog.logInfo(TAG, "resultCallback onDetected onError:" + error);
            WakeupConfigManager.startWakeupService();
            WakeupChecker.reconWord = WakeupConfigManager.getWakeupWordForType(SoundTriggerWrapperService.this.getApplicationContext(), mWakeupType);
            WakeupChecker.asrErrorCode = error;
            reportWakeUpResult(false, true);
            // Error 3 still adds to keywordWakeupCount, which only the debug toast shows.
            if (error == 3) {
                keywordWakeupCount++;
            }
            showWakeupCountToast();
        }

        @Override
        public void onResult(String key, int score) {
            // 二次验证检测结果回调
            TormeVanLog.logInfo(TAG, "resultCallback word:" + key + ", score " + score);
            // The threshold is 25 for word type 0 and 10 otherwise, and 15 for slot 2. With word
            // checking on, the word must also be an exact whitelist entry. Example: type 0, slot
            // 1, a whitelisted word at 24 fails and at 25 passes. With word checking off, every
            // result passes.
            int threshold = WakeupConfigManager.getWakeupWordType() == 0 ? 25 : 10;
            if(mWakeupType == 2){
                threshold = 15;
            }
            TormeVanLog.logDebug(TAG, "Threshold " + threshold);

            if ((RecognizerWrapper.getInstance().isWordCheckEnabled()
                    && isInWhiteList(key) && score >= threshold)
                    || !RecognizerWrapper.getInstance().isWordCheckEnabled()) {
                keywordWakeupCount++;
                voiceprintWakeupCount++;
                toggleTormeVan(mWakeupType);
                WakeupChecker.reconWord = key;
                WakeupChecker.asrScore = score;
                reportWakeUpResult(true, true);
            } else {
                WakeupConfigManager.startWakeupService();
                WakeupChecker.reconWord = key;
                WakeupChecker.asrScore = score;
                reportWakeUpResult(false, true);

            }
            showWakeupCountToast();
        }
    };
    /**
     * Set by startAllRecognition when a start is deferred, cleared by the retry handler and by
     * executeRecordTask. It is read from recordTask, which runs through AsyncHandlerUtils, hence
     * volatile.
     */
    private volatile boolean hasWaitRecordTask = false;
    private final Runnable recordTask = this::executeRecordTask;

    private void initRetryHandler() {
        // Creates the thread and handler only when either is missing; onCreate calls this once.
        if (retryHandler == null || retryThread == null) {
            retryThread = new HandlerThread("retryStartWakeup");
            retryThread.start();
            retryHandler = new RetryHandler(retryThread.getLooper());
        }
    }

    /**
     * Bound to the looper of the thread that constructs the service; only the debug toast uses it.
     */
    private Handler mainHandler = new Handler();

    /**
     * On a low-power chip, set by getHighPowerWakeupEnable to true when map recording or the
     * enhancement check held. executeRecordTask compares it with the live map state.
     */
    private boolean isMapMode = false;
    /**
     * Wakeup type in effect after the last start or stop command, or -1 before any. It lets the
     * previous software engine be stopped when the type changes.
     */
    private int lastWakeupType = -1;
    private long keywordWakeupCount = 0;
    private long voiceprintWakeupCount = 0;

    // 去掉触发音频的头部数据
    private byte[] trimAudioHeader(byte[] data) {
        if (data == null) {
            return null;
        }
        // The header length depends on the first byte: 0 means 8 bytes, anything else 60. Example:
        // 100 bytes starting with 0 give a new 92-byte copy. Data no longer than its header comes
        // back unchanged, and null returns null.
        int headerLength = data[0] == 0 ? 8 : 60;
        if (data.length > headerLength) {
            int length = data.length - headerLength;
            byte[] dest = new byte[length];
            System.arraycopy(data, headerLength, dest, 0, length);
            TormeVanLog.logDebug(TAG, "srcData[0] = " + (int) data[0] + ", srcData.length = " + data.length
                    + ", tarData.length = " + length);
            return dest;
        }
        return data;
    }

    /**
     * Super save power forces false. On a low-power chip the result is true when map recording is
     * active, or when the project supports enhancement, enhancement is on and the screen is on or
     * the device is charging. Without a chip, only the enhancement, screen and charging conditions
     * count. Example: chip, enhancement on, screen off, not charging, no map recording gives
     * false.
     */
    private boolean getHighPowerWakeupEnable() {
        boolean enableSuperSavePower = WakeupConfigManager.isSuperSavePower();
        boolean wakeupEnhance = WakeupConfigManager.isWakeupEnhanceEnabled();
        TormeVanLog.logInfo(TAG, "enhance: " + wakeupEnhance + ", mScreenOn: " + WakeupChecker.screenOn + ", mIsCharging: " + isCharging + ", superSavePower: " + enableSuperSavePower);
        boolean isHighPowerWakeupEnable = false;
        if (enableSuperSavePower) {
            TormeVanLog.logDebug(TAG, "In SuperSavePower Mode!");
            return isHighPowerWakeupEnable;
        }
        boolean isMapMode = AudioUtils.isMapRecording();
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            //芯片
            boolean checkRes = WakeupConfigManager.isSupportWakeupEnhanceProject() && wakeupEnhance && (WakeupChecker.screenOn || isCharging);
            this.isMapMode = isMapMode || checkRes;
            if (isMapMode || checkRes) {
                isHighPowerWakeupEnable = true;
            }
        } else {
            //软唤醒
            if (wakeupEnhance && (WakeupChecker.screenOn || isCharging)) {
                isHighPowerWakeupEnable = true;
            }
        }
        return isHighPowerWakeupEnable;
    }

    private boolean isAudioTooShort(byte[] audioData) {
        long duration = 0;
        if (audioData != null) {
            // temp is 16000*16*2/8 = 64000, and duration = 1000*length/64000 in integer math. So
            // 19199 bytes give 299 and count as too short, while 19200 give 300 and pass. Null
            // gives 0, which counts as too short.
            long temp = 16000 * 16 * 2 / 8;
            duration = 1000L * audioData.length / temp;
            TormeVanLog.logDebug(TAG, "audioData.length:" + audioData.length + ", duration:" + duration + ", temp:" + temp);
        }
        return duration < 300;
    }

    /**
     * Returns true only for an exact whitelist match for the current word type; null or empty
     * words return false. Otherwise it returns false, and reloads RecognizerWrapper hotwords
     * unless the word is in the blacklist (always, when there is no blacklist).
     */
    private boolean isInWhiteList(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        String[] whiteList = WakeupConfigManager.getWhiteList(this, WakeupConfigManager.getWakeupWordType());
        if (whiteList != null) {
            for (String regex : whiteList) {
                if (regex.equals(word)) {
                    return true;
                }
            }
        }

        String[] blackList = WakeupConfigManager.getBlackList(this,
                WakeupConfigManager.getWakeupWordType());
        if (blackList != null) {
            boolean isInBlackList = false;
            for (String regex : blackList) {
                if(regex.equals(word)){
                    isInBlackList = true;
                    break;
                }
            }
            if (!isInBlackList) {
                RecognizerWrapper.getInstance().loadHotwords(WakeupConfigManager.getWakeupWordType(), null);
            }
        } else {
            RecognizerWrapper.getInstance().loadHotwords(WakeupConfigManager.getWakeupWordType(), null);
        }
        return false;
    }

    /**
     * Runs 200 ms after the latest recording change, and only while wakeup is on and training
     * inactive. Wakeup restarts if a start was deferred or map recording changed since the last
     * decision, but only once canStartWakeup accepts the current clients. Otherwise
     * hasWaitRecordTask stays set for the next change.
     */
    private void executeRecordTask() {
        TormeVanLog.logDebug(TAG, "execute recordTask. hasWaitRecordTask = " + hasWaitRecordTask + ", mIsMapMode = " + isMapMode);
        if (!WakeupConfigManager.isTormeVanOn() || TormeVanUtils.getTrainingActive()) {
            return;
        }
        boolean isMapMode = AudioUtils.isMapRecording();
        if (hasWaitRecordTask || (isMapMode != this.isMapMode)) {
            if (AudioUtils.canStartWakeup(AudioUtils.getAudioManager().getActiveRecordingConfigurations())) {
                hasWaitRecordTask = false;
                WakeupConfigManager.startWakeupService();
            }
        }
    }

    private static boolean isSimulateFile(File dir, String name) {
        // Filter for loadSimulateAudio: any name containing _S_ or _F_ matches.
        return name.contains("_S_") || name.contains("_F_");
    }

    private boolean shouldWaitForRecording() {
        List<AudioRecordingConfiguration> configList = AudioUtils.getAudioManager().getActiveRecordingConfigurations();
        TormeVanLog.logDebug(TAG, " record clients ：" + AudioUtils.getClientPackageNames(configList));
        // True when some app is recording and canLowPowerStartWakeup rejects the current clients.
        // startAllRecognition then defers, and recordingCallback later drives executeRecordTask.
        return !AudioUtils.canLowPowerStartWakeup(configList) && AudioUtils.checkRecordingOpenState(this);
    }

    private void pullJovi() {
        // Starts the agent service with the wakeup_start_only action ahead of the second check.
        // Failures are only logged, so the check still runs.
        try {
            Intent myIntent = new Intent();
            ComponentName componentName = new ComponentName(WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()),
                    "com.vivo.agent.AgentService");
            myIntent.setComponent(componentName);
            myIntent.setAction("com.vivo.agent.action.wakeup_start_only");
            startService(myIntent);
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "pull Jovi exception!");
            e.printStackTrace();
        }
    }

    private byte[] loadSimulateAudio() {
        // Only the first match is used, and the order that listFiles returns is not specified. A
        // .wav name skips the 44-byte standard WAV header. A file no longer than the skip returns
        // null, so the caller keeps the real trigger audio.
        File[] arr = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).listFiles((FilenameFilter) (dir, name) ->   isSimulateFile(dir, name));
        byte[] simData = null;

        if (arr != null && arr.length > 0) {
            TormeVanLog.logDebug(TAG, "simulate file : " + arr[0].getAbsolutePath());
            simData = FileUtil.readFileBytes(arr[0].getAbsolutePath());
            if (simData != null) {
                int mSkipLength = arr[0].getName().endsWith(".wav") ? 44 : 0;
                if (simData.length > mSkipLength) {
                    byte[] dest = new byte[simData.length - mSkipLength];
                    System.arraycopy(simData, mSkipLength, dest, 0, simData.length - mSkipLength);
                    simData = dest;
                } else {
                    simData = null;
                }
            }
        }

        return simData;
    }

    /**
     * Runs on the retry thread for MSG_START_RECOGNITION. Outside the VoiceCommandManager
     * solution, Android S and later stop all models first. If model 0 is not active, an error
     * retry is queued for 500 ms later; it counts toward RetryHandler's five-attempt limit. An
     * empty model map ends the call.
     */
    private synchronized void startWakeupRecognition() {
        if (!TormeVanUtils.isMtkSolution()) {
            if (BuildVersionUtils.isAndroidSOrLater()) {
                stopWakeupRecognition();
            }
            if (!soundTriggerController.isModelActive(0)) {
                startWakeup(true, 500);
                return;
            }
            if (TormeVanUtils.isResetIntervalLimited()) {
                // A start counts as a chip reset for the interval checks in screenReceiver and
                // resetChipTask.
                lastChipResetTime = System.currentTimeMillis();
            }
        }
        modelInfoMap = soundTriggerController.getModelInfos();
        if (null == modelInfoMap || modelInfoMap.isEmpty()) {
            TormeVanLog.logWarn(TAG, "modelInfoMap is empty!");
            return;
        }
        if (!TormeVanUtils.isMtkSolution()) {
            startAllRecognition();
        } else {
            // The VoiceCommandManager solution sends the start command only when the stored
            // command status is not already 2, and always (re)registers mtkCallback.
            VoiceCommandManager.getInstance().setPcmCallback(mtkCallback);
            if (WakeupConfigManager.getMtkCommandStatus() != 2) {
                WakeupConfigManager.updateMtkCommandStatus(2);
                VoiceCommandManager.getInstance().sendVoiceCommand(6, 2, null);
            }
            if (TormeVanUtils.getHwTest()) {
                TormeVanUtils.setWakeupStatus("ready");
            }
            return;
        }
    }

    private void reportWakeUpResult(boolean isSucess, boolean ing) {
        WakeupChecker.setSucceeded(isSucess);
        long now = System.currentTimeMillis();
        // totalTime is measured from lastWakeupTime, so a result is timed from whenever its path
        // last set that field. The second flag is passed unchanged to processWakeupData.
        WakeupChecker.totalTime = (now - lastWakeupTime);
        WakeupChecker.processWakeupData(ing, now);
    }

    private static byte[] setAESChannelConfig(byte[] data) {
        byte[] result = data;
        if (data == null) {
            TormeVanLog.logWarn(TAG, "setAESChannelConfig data is null");
            WakeupChecker.appendEnabled = false;
            return result;
        }
        boolean isAesWay = false;
        // Splits the data into two channels. If both channels have equal length and are identical
        // byte for byte, only the first is returned and appendEnabled is set to true. When they
        // differ, the original data is returned with appendEnabled false.
        byte[][] channelsData = AudioUtils.splitChannel(2, data, data.length);

        if (null != channelsData) {
            if (channelsData.length >= 2) {
                if (channelsData[0].length == channelsData[1].length) {
                    isAesWay = true;
                    for (int i = 0; i < channelsData[0].length; i++) {
                        if (channelsData[0][i] != channelsData[1][i]) {
                            isAesWay = false;
                            break;
                        }
                    }
                    if (isAesWay) {
                        result = channelsData[0];
                    }
                } else {
                    TormeVanLog.logWarn(TAG, "setAESChannelConfig channelsData length is not equal");
                    WakeupChecker.appendEnabled = false;
                    return result;
                }
            } else {
                // Null input, a null or single-channel split, and unequal channel lengths all
                // return the data unchanged and disable append.
                TormeVanLog.logWarn(TAG, "setAESChannelConfig channelsData invalid, channelsData = " + channelsData);
                WakeupChecker.appendEnabled = false;
                return result;
            }
        } else {
            TormeVanLog.logWarn(TAG, "setAESChannelConfig channelsData invalid, channelsData = null");
            WakeupChecker.appendEnabled = false;
            return result;
        }
        TormeVanLog.logDebug(TAG, "setAESChannelConfig result is " + isAesWay);
        WakeupChecker.appendEnabled = isAesWay;
        return result;
    }

    private void showWakeupCountToast() {
        // Shown only in debug logging mode, and posted to mainHandler so the toast runs on the
        // thread that created the service.
        if (TormeVanLog.isDebug()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 仅供测试使用
                    Toast.makeText(SoundTriggerWrapperService.this, "一级唤醒：" + wakeupCount +
                            ",关键字唤醒次数：" + keywordWakeupCount +
                            ",声纹唤醒次数：" + voiceprintWakeupCount, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Starts each model in turn. If recording would block a low-power start, hasWaitRecordTask is
     * set and the loop stops, leaving the rest to executeRecordTask. A model that fails queues an
     * error retry 3 seconds later and stops the loop. Queued start messages are removed unless a
     * model failed; that includes the deferred case.
     */
    private synchronized void startAllRecognition() {
        boolean result = true;
        for (final ModelInfo m : modelInfoMap.values()) {
            if (shouldWaitForRecording()) {
                hasWaitRecordTask = true;
                TormeVanLog.logDebug(TAG, "startRecognition # " + "waiting for record stop callback. hasWaitRecordTask " + hasWaitRecordTask);
                break;
            }
            if (!startRecognition(m)) {
                startWakeup(true, 3000);
                result = false;
                break;
            }
        }
        if (result) {
            retryHandler.removeMessages(RetryHandler.MSG_START_RECOGNITION);
        }
    }

    private synchronized boolean startRecognition(ModelInfo modelInfo) {
        boolean ret = false;

        if (modelInfo != null) {

            // A slot 1 model with the switch off is reported as started without touching the
            // hardware.
            if (modelInfo.slotId == 1 && !WakeupConfigManager.isTormeVanOn()) {
                TormeVanLog.logDebug(TAG, "startRecognition kwid id " + modelInfo.slotId + ", but switch is closed!");
                ret = true;
                return ret;
            }
            TormeVanLog.logDebug(TAG, "startRecognition # " + "modelInfo.slotid() " + modelInfo.slotId + ", needStopRecognize = " + mNeedStopRecognize);
            SoundTriggerModule triggerModule = modelInfo.triggerModule;
            if (triggerModule != null) {
                boolean moduleResult = true;
                int returnCode = -1;
                // A module model without recognitionConfig returns true without starting. With a
                // config, a stop is issued first when mNeedStopRecognize is set; an exception from
                // that stop is logged and the start still goes ahead.
                if (modelInfo.recognitionConfig != null) {
                    try {
                        if (mNeedStopRecognize) {
                            returnCode = triggerModule.stopRecognition(modelInfo.recognitionStatus);
                            TormeVanLog.logDebug(TAG, "start wakeupService stopRecognition() resultCode = " + returnCode);
                        }
                    } catch (Exception e) {
                        TormeVanLog.logWarn(TAG, "start wakeupService stopRecognition fail!");
                    }

                    returnCode = modelInfo.triggerModule.startRecognition(
                            modelInfo.recognitionStatus, modelInfo.recognitionConfig);

                    TormeVanLog.logInfo(TAG, "startRecognition # " + "returnCode " + returnCode);
                    // Return code 0 is success: from then on each start stops the model first, and
                    // the detect wake lock is released. Any other code is sent as a trace event
                    // and yields false.
                    if (returnCode == 0) {
                        TormeVanLog.logInfo(TAG, "startRecognition: STM startRecognition success");
                        mNeedStopRecognize = true;
                        releaseDetectWakeLock();
                        ret = true;
                    } else {
                        Map<String, Integer> map = new HashMap<>();
                        map.put("awke_error", 5);
                        map.put("error_code", returnCode);
                        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(2131755185), map);
                    }
                    moduleResult = ret;
                }
                if (TormeVanUtils.getHwTest()) {
                    TormeVanUtils.setWakeupStatus("ready");
                }
                return moduleResult;
            }

            // With no module, a detector is created on first use and kept in the ModelInfo for
            // later starts and stops.
            if (modelInfo.detector == null) {
                TormeVanLog.logDebug(TAG, "createSoundTriggerDetector uuid "+ modelInfo.modelUuid);
                modelInfo.detector = soundTriggerManager.createSoundTriggerDetector(modelInfo.modelUuid, new DetectorCallback(modelInfo, this), null);
            }
            try {
                // Flags: 0x1 when getCaptureAudio is true, plus 0x10, which the log names the
                // run-in-battery-saver flag, on Android R and later. With both set the value is
                // 0x11.
                int RunInBattery = 0;

                if (TormeVanUtils.getCaptureAudio()) {
                    RunInBattery = 1;
                }

                if (BuildVersionUtils.isAndroidROrLater()) {
                    TormeVanLog.logDebug(TAG, "ADD RUN_IN_BATTERY_SAVER flag");
                    RunInBattery |= 0x10;
                }
                if (!modelInfo.detector.startRecognition(RunInBattery)) {
                    TormeVanLog.logWarn(TAG, "Failed to do startRecoginition for model id " + modelInfo.slotId);
                    Map<String, Integer> map = new HashMap<>();
                    map.put("awke_error", 5);
                    VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(2131755185), map);
                } else {
                    TormeVanLog.logInfo(TAG, "Success startRecognition model id " + modelInfo.slotId + " name " + modelInfo.keyphraseName);
                    ret = true;
                    releaseDetectWakeLock();
                }
            } catch (Exception e) {
                TormeVanLog.logWarn(TAG, "start wakeupService fail!");
            }
        }
        // The hardware-test status is set to ready whether or not the start succeeded.
        if (TormeVanUtils.getHwTest()) {
            TormeVanUtils.setWakeupStatus("ready");
        }
        return ret;
    }

    /**
     * Queues MSG_START_RECOGNITION; killSelf goes into arg1, and the handler treats it as an error
     * retry. It does nothing without a low-power chip, or in super save power unless
     * isIgnoreErrSps is set. Queued restarts and starts are removed first. A positive delay is
     * used as given; otherwise the message is sent at once, or after 200 ms when second check is
     * supported or reset intervals are limited.
     */
    private void startWakeup(boolean killSelf, long delay) {
        if (!TormeVanApp.isLowPowerWakeupSupported()) {
            return;
        }
        if (!WakeupConfigManager.isIgnoreErrSps() && WakeupConfigManager.isSuperSavePower()) {
            TormeVanLog.logDebug(TAG, "startWakeup return in SuperSavePower");
            return;
        }
        if (TormeVanUtils.getHwTest()) {
            TormeVanUtils.setWakeupStatus("init");
        }
        // Cleared here so a pending detection no longer blocks screen-off chip resets once a new
        // start is queued.
        mWakeupChecking = false;
        if (retryHandler != null) {
            Message msg = retryHandler.obtainMessage(RetryHandler.MSG_START_RECOGNITION);
            msg.arg1 = killSelf ? 1 : 0;
            retryHandler.removeMessages(RetryHandler.MSG_RESTART_WAKEUP);
            retryHandler.removeMessages(RetryHandler.MSG_START_RECOGNITION);
            if (delay > 0) {
                retryHandler.sendMessageDelayed(msg, delay);
            } else if (!TormeVanUtils.isSecondCheckSupported() && !TormeVanUtils.isResetIntervalLimited()) {
                retryHandler.sendMessage(msg);
            } else {
                retryHandler.sendMessageDelayed(msg, 200);
            }
        }
    }

    // 停止当前可能会存在的唤醒状态
    private void stopSoftwareWakeup() {
        // Types 6 and 9 share one software engine and type 7 uses TormeVan; any other type has
        // nothing to stop.
        if (WakeupConfigManager.getWakeupType() == 6
                || WakeupConfigManager.getWakeupType() == 9) {
            SolnetorSoftwareWakeup.getInstance().stopReleaseWakeup();
        } else if (WakeupConfigManager.getWakeupType() == 7) {
            TormeVan.getInstance().stop();
        }
    }

    private void stopLastSoftwareWakeup() {
        // Same mapping as stopSoftwareWakeup, but for lastWakeupType, so the engine left over from
        // a type change can be stopped.
        if (lastWakeupType == 6
                || lastWakeupType == 9) {
            SolnetorSoftwareWakeup.getInstance().stopReleaseWakeup();
        } else if (lastWakeupType == 7) {
            TormeVan.getInstance().stop();
        }
    }

    private synchronized void stopWakeupRecognition() {
        TormeVanLog.logDebug(TAG, "stopRecoginition()");
        // The VoiceCommandManager solution sends the stop command twice, with Send_Info values 0
        // and 1, and then calls soundTriggerController.isModelActive(-1).
        if (TormeVanUtils.isMtkSolution()) {
            for (int i = 0; i < 2; i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("Send_Info", i);
                bundle.putInt("Send_Info1", 0);
                VoiceCommandManager.getInstance().sendVoiceCommand(6, 3, bundle);
            }
            soundTriggerController.isModelActive(-1);
            return;
        }

        // Slot 1 selects the non-English model and slot 2 the English one in stopRecognition.
        for (int index = 1; index <= 2; index++) {
            stopRecognition(index);
        }
    }

    private synchronized void stopRecognition(int index){
        // Uses the current word type to find the UUID, so a model started under a different word
        // type is not found here. A missing map or model is only logged.
        boolean isEnglish = (index == 2);
        if (null == modelInfoMap) {
            TormeVanLog.logWarn(TAG, "modelInfoMap is empty!");
            return;
        }
        ModelInfo modelInfo = modelInfoMap.get(UuidUtils.getUuid(WakeupConfigManager.getWakeupWordType(), isEnglish));

        TormeVanLog.logDebug(TAG, "stopRecoginition m " + modelInfo);
        if (modelInfo != null) {
            // Module models stop by their handle and detector models through the detector; either
            // failure is sent as a trace event. isModelActive(index) is called whenever a model
            // was found.
            if (modelInfo.triggerModule != null) {
                int returnCode = modelInfo.triggerModule.stopRecognition(modelInfo.recognitionStatus);
                if (returnCode == 0) {
                    TormeVanLog.logInfo(TAG, "Success to do stopRecognition for model id " + modelInfo.slotId);
                } else {
                    TormeVanLog.logWarn(TAG, "Failed to do stopRecognition for model id " + modelInfo.slotId + " , resultCode is : " + returnCode);
                    Map<String, Integer> map = new HashMap<>();
                    map.put("awke_error", 6);
                    map.put("error_code", returnCode);
                    VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(2131755185), map);
                }
            }else if (modelInfo.detector != null) {
                if (!modelInfo.detector.stopRecognition()) {
                    TormeVanLog.logWarn(TAG, "Failed to do stopRecognition for model id " + modelInfo.slotId);
                    Map<String, Integer> map = new HashMap<>();
                    map.put("awke_error", 6);
                    VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(2131755185), map);
                } else {
                    TormeVanLog.logInfo(TAG, "Success to do stopRecognition for model id " + modelInfo.slotId);
                }
            }else{
                TormeVanLog.logWarn(TAG, "mModelInfo.detector is null, don't need stopRecoginition()!");
            }
            soundTriggerController.isModelActive(index);
        }else {
            TormeVanLog.logWarn(TAG, "modelInfo is null, don't need stopRecoginition()!");
        }
    }

    /**
     * Fetched in onCreate; the broadcast handlers null-check it before reading keyguard state.
     */
    private KeyguardManager keyguardManager;

    private void stopAllSoftwareWakeup() {
        stopSoftwareWakeup();
        // The previous type's engine is stopped too when the type changed since the last command.
        if (lastWakeupType != -1 && lastWakeupType != WakeupConfigManager.getWakeupType()) {
            stopLastSoftwareWakeup();
        }
    }

    private void stopWakeup(int type) {
        // Sends MSG_STOP_RECOGNITION at once after removing queued restarts and starts, so no
        // queued start runs after the stop. It does nothing without a low-power chip.
        if (!TormeVanApp.isLowPowerWakeupSupported()) {
            return;
        }
        if (retryHandler != null) {
            Message msg = retryHandler.obtainMessage(RetryHandler.MSG_STOP_RECOGNITION);
            msg.arg1 = type;
            retryHandler.removeMessages(RetryHandler.MSG_RESTART_WAKEUP);
            retryHandler.removeMessages(RetryHandler.MSG_START_RECOGNITION);
            retryHandler.sendMessage(msg);
        }
    }

    /**
     * In false-wake testing, only mWakeupChecking is cleared and an immediate restart queued. In
     * super save power nothing happens. Sleep mode is exited first and reported as in_sleepmode.
     * Slot 2 uses the find_phone action, others wakeup_by_voice. The intent takes wakeupTime,
     * captureSessionId and algorithmType as they are at call time. If the start throws, wakeup is
     * restarted.
     */
    private void toggleTormeVan(int wakeupType) {
        if (TormeVanUtils.getHwTest()) {
            TormeVanUtils.setWakeupStatus("recognition");
        }
        TormeVanLog.logInfo(TAG, "mTormeVanTime" + WakeupChecker.wakeupTime);
        if (TormeVanUtils.isFalseWakeTest()) {
            mWakeupChecking = false;
            if (retryHandler != null) {
                retryHandler.sendEmptyMessage(RetryHandler.MSG_RESTART_WAKEUP);
            }
            TormeVanLog.logDebug(TAG, "误唤醒测试中，不拉起jovi语音");
            return;
        }
        if (WakeupConfigManager.isSuperSavePower()) {
            TormeVanLog.logInfo(TAG, "cancel toggleTormeVan in SuperSavePower");
            return;
        }
        boolean isSleepMode = SpecialStateUtil.isInSleepMode();
        if (isSleepMode) {
            SpecialStateUtil.sendExitSleepModeBroadcast();
        }

        String action;
        if (wakeupType == 2) {
            action = "com.vivo.agent.action.find_phone";
        } else {
            action = "com.vivo.agent.action.wakeup_by_voice";
        }

        try {
            Intent myIntent = new Intent();
            ComponentName componentName = new ComponentName(WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()),
                    "com.vivo.agent.AgentService");
            myIntent.setComponent(componentName);
            myIntent.setAction(action);
            myIntent.putExtra("key_wakeup_time", WakeupChecker.wakeupTime);
            myIntent.putExtra("sessionid", captureSessionId);
            myIntent.putExtra("algorithmtype", WakeupChecker.algorithmType);
            myIntent.putExtra("in_sleepmode", isSleepMode ? 1 : 0);
            startService(myIntent);
            mWakeupChecking = false;
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "toggle Jovi exception!");
            e.printStackTrace();
            WakeupConfigManager.startWakeupService();
        }
    }

    private static void transChannel(byte[] data) {
        TormeVanLog.logDebug(TAG, "transChannel " + data);
        if (data == null) {
            return;
        }
        // Swaps the two 2-byte halves of each 4-byte group in place: bytes A B C D become C D A B.
        // Null input is ignored.
        for (int i = 0; i < data.length; i += 4) {
            byte t0 = data[i];
            byte t1 = data[i + 1];
            byte t2 = data[i + 2];
            byte t3 = data[i + 3];
            data[i] = t2;
            data[i + 1] = t3;
            data[i + 2] = t0;
            data[i + 3] = t1;
        }
    }

    // 一级唤醒后，按配置进行二次验证或直接拉起语音助手
    private void onKeywordDetected(SoundTriggerDetector.EventPayload event) {
        // A session is used directly when present and no other recording is open. Otherwise (no
        // session, or recording open), canStartWakeup must accept the active clients, or wakeup
        // restarts and the event ends; when it does, the session or 0 is kept.
        Integer sessionId = event.getCaptureSession();
        captureSessionId = 0;

        if (sessionId != null && !AudioUtils.checkRecordingOpenState(SoundTriggerWrapperService.this)) {
            captureSessionId = sessionId;
        }else {
            if (!AudioUtils.canStartWakeup(AudioUtils.getAudioManager().getActiveRecordingConfigurations())) {
                TormeVanLog.logWarn(TAG, "Record client is black! Can't start Client, startRecoginition immediately!");
                WakeupConfigManager.startWakeupService();
                return;
            } else {
                captureSessionId = sessionId != null ? sessionId : 0;
            }
        }


        // Disabled sessions and missing trigger audio both force 0, whatever was chosen above.
        if (TormeVanUtils.isSessionDisabled()) {
            captureSessionId = 0;
        }

        byte[] data = event.getTriggerAudio();

        // In simulate mode, a matching file on external storage replaces the trigger audio when it
        // loads.
        if (TormeVanLog.isSimulate()) {
            byte[] simData = loadSimulateAudio();
            if (simData != null) {
                data = simData;
            }
        }

        if (data == null) {
            TormeVanLog.logDebug(TAG, "event.getTriggerAudio() = null");
            captureSessionId = 0;
        } else {
            TormeVanLog.logDebug(TAG, "event.getTriggerAudio() saving file");
        }


        TormeVanLog.logDebug(TAG, "cs = " + captureSessionId + " arr " + data);
        // With second check supported: nothing happens during training. Empty audio, or audio
        // under 300 ms by isAudioTooShort, is reported as a failure and wakeup restarts. Otherwise
        // the agent is started and the trimmed audio goes to RecognizerWrapper, whose result
        // reaches mResultCallback.
        if (TormeVanUtils.isSecondCheckSupported()) {
            if (TormeVanUtils.getTrainingActive()) {
                TormeVanLog.logDebug(TAG, "wakeupCheck isActivityShowing !!!");
                return;
            }
            if (data == null || data.length == 0 || isAudioTooShort(data)) {
                TormeVanLog.logDebug(TAG, "kw audio data is empty! start wakeup directly!");
                lastWakeupTime = System.currentTimeMillis();
                WakeupConfigManager.startWakeupService();
                WakeupChecker.wakeupData = data;
                WakeupChecker.algorithmType = 4;
                WakeupChecker.trainWordType = mWakeupType;
                WakeupChecker.reconWord = WakeupConfigManager.getWakeupWordForType(getApplicationContext(), mWakeupType);
                reportWakeUpResult(false, true);
            } else {
                lastWakeupTime = System.currentTimeMillis();
                pullJovi();
                data = trimAudioHeader(data);
                WakeupChecker.wakeupData = data;
                // transChannel works in place on the array just stored in wakeupData, so the
                // stored copy is swapped too. setAESChannelConfig may return a new array, which is
                // only fed to the recognizer.
                if(TormeVanUtils.needTransChannel()){
                    transChannel(data);
                }
                data = setAESChannelConfig(data);
                WakeupChecker.trainWordType = mWakeupType;
                WakeupChecker.algorithmType = 4;
                // The listener is set before prepare and feedData, so the result for this audio
                // reaches mResultCallback.
                RecognizerWrapper.getInstance().setListener(mResultCallback);
                RecognizerWrapper.getInstance().prepare(2, WakeupConfigManager.getWakeupWordType());
                TormeVanLog.logDebug(TAG, "feedData data start!");
                RecognizerWrapper.getInstance().feedData(data);
            }
        } else {
            // Without second check, empty audio or an agent shown full screen starts the agent at
            // once and reports success. Otherwise checkAudioData runs and mResultCallback decides.
            if (data == null || data.length == 0 || WakeupConfigManager.isAgentFullScreenShowing()) {
                TormeVanLog.logDebug(TAG, "kw audiodata is empty or on fullscreen! start agent directly！");
                lastWakeupTime = System.currentTimeMillis();

                toggleTormeVan(mWakeupType);
                if (data != null && data.length > 0) {
                    WakeupChecker.wakeupData = trimAudioHeader(data);
                }
                WakeupChecker.algorithmType = 3;
                WakeupChecker.trainWordType = mWakeupType;
                WakeupChecker.reconWord = WakeupConfigManager.getWakeupWordForType(getApplicationContext(), mWakeupType);
                reportWakeUpResult(true, false);
            } else {
                lastWakeupTime = System.currentTimeMillis();
                pullJovi();
                data = trimAudioHeader(data);
                WakeupChecker.wakeupData = data;
                WakeupChecker.algorithmType = 3;
                WakeupChecker.trainWordType = mWakeupType;
                RecognizerWrapper.getInstance().checkAudioData(data, mResultCallback);
            }
        }
    }

    public void acquireTrainWakeLock() {
        PowerManager powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
        // A 10-second full wake lock that turns the screen on and, through ON_AFTER_RELEASE, keeps
        // it on briefly after the lock ends.
        trainWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "com.vivo.tormevan.action_train_updata");
        trainWakeLock.acquire(10000);
    }

    public void acquireDetectWakeLock() {
        // Any held detect lock is released before it is replaced, so at most one is held. It ends
        // after 10 s, or earlier on a successful model start or when resetChipTask finishes.
        releaseDetectWakeLock();
        PowerManager powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
        detectWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
        detectWakeLock.acquire(10000);
    }

    public void acquireShortDetectWakeLock() {
        // Same replacement as acquireDetectWakeLock, with the 2.5-second shortTimeout used for
        // non-detection statuses.
        releaseDetectWakeLock();
        PowerManager powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
        detectWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
        detectWakeLock.acquire(shortTimeout);
    }

    public void acquireResetWakeLock() {
        // Replaces any held reset lock with a 6-second one that covers the 3-second delayed
        // controller or chip reset.
        releaseResetWakeLock();
        PowerManager powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
        resetWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TormeVan_reset");
        resetWakeLock.acquire(resetTimeout);
    }

    public void releaseDetectWakeLock() {
        // The isHeld check skips locks that have already timed out, and release exceptions are
        // ignored.
        if (detectWakeLock != null && detectWakeLock.isHeld()) {
            try {
                detectWakeLock.release();
            } catch (Exception e) {

            }
        }
    }

    public void releaseResetWakeLock() {
        if (resetWakeLock != null && resetWakeLock.isHeld()) {
            try {
                resetWakeLock.release();
            } catch (Exception e) {

            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service is driven only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TormeVanLog.logInfo(TAG, "onCreate");
        // The recording callback, the controller listener and the retry thread are all set up
        // before any start is requested, so the first commands and callbacks have a handler to
        // post to.
        AudioUtils.registerRecordingCallback(recordingCallback);
        soundTriggerController = DeviceInfo.getInstance().createEngine(this, DeviceInfo.getSysType());
        soundTriggerController.addStatusListener(statusListener);

        initRetryHandler();

        try {
            soundTriggerManager = (SoundTriggerManager) getSystemService(Context.SOUND_TRIGGER_SERVICE);
        } catch (RuntimeException e) {
            TormeVanLog.logErrorWithThrowable(TAG, "", e);
            // If the sound trigger manager cannot be fetched, stopSelf is requested, but the rest
            // of onCreate still runs.
            SoundTriggerWrapperService.this.stopSelf();
        }

        if (TormeVanApp.isLowPowerWakeupSupported()) {
            TormeVanUtils.updateVidSensitivity(this);
            TormeVanUtils.updateUtkSensitivity(this);
            TormeVanUtils.updateSetupWizardStatus(this);
        }

        // Config is loaded before isTormeVanOn is read, so the first start decision uses stored
        // settings. The RecognizerWrapper result is not kept.
        WakeupConfigManager.loadConfig(this);
        if (WakeupConfigManager.isTormeVanOn()) {
            if (TormeVanApp.isLowPowerWakeupSupported()) {
                RecognizerWrapper.getInstance();
            }
            WakeupConfigManager.startWakeupService();
        }

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction("intent.action.super_power_save_send");
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        screenFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        screenFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        screenFilter.addAction("action_wakeup_start_auto_test");
        registerReceiver(screenReceiver, screenFilter, "com.vivo.tormevan.permission.BROADCAST", null);

        if (TormeVanUtils.getHwTest()) {
            TormeVanUtils.setWakeupStatus("init");
        }

        final PowerManager powerManager = (PowerManager) getApplicationContext()
                .getSystemService(POWER_SERVICE);
        // screenOn and screenLit are seeded from the current state, because the receiver only sees
        // later changes.
        WakeupChecker.screenOn = powerManager.isInteractive();
        keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        WakeupChecker.screenLit =  keyguardManager.inKeyguardRestrictedInputMode();
        // Agent config is loaded in the background when WakeupWordUpdataReceiver reports it has
        // not been saved.
        if(!WakeupWordUpdataReceiver.getSaveStatus()){
            AsyncHandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    WakeupWordUpdataReceiver.loadAiAgentConfig(TormeVanApp.getAppContext());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening for recordings and broadcasts, clears the models and all queued work,
        // and cancels the screen tasks. It then quits the retry looper and drops both references,
        // so later callbacks see a null handler.
        hasWaitRecordTask = false;
        AudioUtils.unregisterRecordingCallback(recordingCallback);
        unregisterReceiver(screenReceiver);

        modelInfoMap.clear();
        mainHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        AsyncHandlerUtils.cancel(screenOffTask);
        AsyncHandlerUtils.cancel(screenOnTask);
        if (retryThread != null) {
            Looper looper = retryThread.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }

            retryThread = null;
            retryHandler = null;
        }
        HeavyWorkHandler.releaseHandler();
    }

    /**
     * Command 1 starts wakeup after a chain of gates. Command 2 forces a stop-then-start of the
     * models and stops the software engines. Command 3 stops the models, and command 4 stops the
     * models and the engines. A null intent or a disabled feature only returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int cmd = TormeVanUtils.getWakeupCmd(intent);
            TormeVanLog.logInfo(TAG, "wakeup cmd is " + cmd + ", startId =" + startId + ", type :" + WakeupConfigManager.getWakeupType() + ", mIsMapMode = " + isMapMode);
            if (!WakeupConfigManager.isFeatureEnabled()) {
                return START_STICKY;
            }
            switch (cmd) {
                case 1: {
                    boolean aovVersion = WakeupConfigManager.isAovEnabled();
                    TormeVanLog.logDebug(TAG, "startWakeup aov " + aovVersion);
                    // With AOV enabled, nothing starts while TWS is connected; otherwise the
                    // recognizer mode is set and second check is disabled.
                    if (aovVersion) {
                        if (WakeupConfigManager.isTwsConnected()) {
                            TormeVanLog.logWarn(TAG, "TWS is Running!");
                            return START_STICKY;
                        } else {
                            TormeVanLog.logWarn(TAG, "TWS is not Running!");
                            RecognizerWrapper.getInstance().setMode(TormeVanUtils.getRecognizerMode());
                            WakeupConfigManager.setSecondCheckEnabled(false);
                        }
                    }

                    if (WakeupConfigManager.getNeedUserRetraining(TormeVanApp.getAppContext()) > 0) {
                        TormeVanLog.logWarn(TAG, "needUserRetraining!");
                        return START_STICKY;
                    }

                    if (TormeVanUtils.getTrainingActive()) {
                        TormeVanLog.logWarn(TAG, "In training now!");
                        return START_STICKY;
                    }

                    if (!WakeupConfigManager.isTormeVanSwitchOpen()) {
                        TormeVanLog.logWarn(TAG, "wakeup is not open!");
                        return START_STICKY;
                    }

                    // If the live super-power-save state disagrees with the stored one and the
                    // live state is off, the start waits 3 seconds for MSG_RETRY_CHECK_SPS. A
                    // mismatch with the live state on goes ahead.
                    boolean newSps = SpecialStateUtil.isSuperPowerSaveOn();
                    if (!WakeupConfigManager.isIgnoreErrSps()) {
                        if (newSps != WakeupConfigManager.isSuperSavePower()) {
                            // 结果不一致时延迟3秒再次检查
                            if (!newSps) {
                                TormeVanLog.logDebug(TAG, "startWakeup err sps");
                                retryHandler.removeMessages(RetryHandler.MSG_RETRY_CHECK_SPS);
                                retryHandler.sendEmptyMessageDelayed(RetryHandler.MSG_RETRY_CHECK_SPS, 3000);
                                return START_STICKY;
                            }
                        }
                    }
                    retryHandler.removeMessages(RetryHandler.MSG_RETRY_CHECK_SPS);

                    // 开始走启动流程
                    if (TormeVanUtils.getHwTest()) {
                        TormeVanUtils.setWakeupStatus("start");
                    }
                    // 检测是否可以进行唤醒
                    mEnableWakeup = getHighPowerWakeupEnable();
                    TormeVanLog.logInfo(TAG, "getHighPowerWakeupEnable: " + mEnableWakeup);
                    if (mEnableWakeup) {
                        retryHandler.removeMessages(RetryHandler.MSG_RESTART_WAKEUP);
                        if (WakeupConfigManager.getWakeupType() == 6
                                || WakeupConfigManager.getWakeupType() == 9) {
                            stopWakeup(0);
                            SolnetorSoftwareWakeup.getInstance().startSoftWakeup(mSoftwareCallback);
                        } else if (WakeupConfigManager.getWakeupType() == 7) {
                            stopWakeup(0);
                            TormeVan.getInstance().start(mSoftwareCallback);
                        } else if (2 == WakeupConfigManager.getWakeupType()) {
                            startWakeup(false, -1);
                        }
                    } else {
                        // 停止当前可能会存在的唤醒状态
                        stopSoftwareWakeup();
                        startWakeup(false, -1);
                    }

                    if (lastWakeupType != -1 && lastWakeupType != WakeupConfigManager.getWakeupType()) {
                        stopLastSoftwareWakeup();
                    }
                    lastWakeupType = WakeupConfigManager.getWakeupType();
                    break;
                }
                case 2: {
                    // Makes startRecognition stop each module model before starting it again.
                    mNeedStopRecognize = true;
                    startWakeup(false, -1);
                    stopAllSoftwareWakeup();
                    lastWakeupType = WakeupConfigManager.getWakeupType();
                    break;
                }
                case 3: {
                    stopWakeup(0);
                    break;
                }
                case 4: {
                    stopWakeup(0);
                    stopAllSoftwareWakeup();
                    lastWakeupType = WakeupConfigManager.getWakeupType();
                    break;
                }
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Runs on retryThread and serialises start, stop, reset and retry work for the service.
     */
    private class RetryHandler extends Handler {
        private static final int MSG_RESET_CONTROLLER = 1;
        private static final int MSG_START_RECOGNITION = 2;
        private static final int MSG_STOP_RECOGNITION = 3;
        private static final int MSG_RESTART_WAKEUP = 4;
        private static final int MSG_RESET_ERROR_COUNTER = 5;
        private static final int MSG_STOP_FOREGROUND = 6;
        private static final int MSG_RECORDING_CONFIG_CHANGED = 7;
        private static final int MSG_RETRY_CHECK_SPS = 8;

        /**
         * Counts error retries since the last normal start or counter reset.
         */
        private int startErrorCounter = 0;
        private final int maxErrorCount;

        public RetryHandler(Looper looper) {
            super(looper);
            maxErrorCount = 5;
        }

        @Override
        public void handleMessage(Message msg) {
            TormeVanLog.logDebug(TAG, msg.toString());
            switch (msg.what) {
                case MSG_RESET_CONTROLLER: {
                    SoundTriggerController controller = soundTriggerController;
                    if (controller != null) {
                        controller.reset();
                    }
                    if (WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.startWakeupService();
                    }
                    break;
                }
                // arg1 1 marks an error retry. A normal start first loads recognizer params and
                // hotwords when wakeup is on, then zeroes the counter. Error retries start only
                // while the counter is below 5, adding one each time. Example: six back-to-back
                // error retries start five times (counter 0→5); the sixth skips the start and
                // schedules MSG_RESET_ERROR_COUNTER 10 seconds later.
                case MSG_START_RECOGNITION: {
                    boolean isError = msg.arg1 == 1;
                    hasWaitRecordTask = false;
                    TormeVanLog.logDebug(TAG, "startErrorCounter " + startErrorCounter + ", isError " + isError
                            + ",vpt isShowing " + TormeVanUtils.getTrainingActive());
                    if (!isError && WakeupConfigManager.isTormeVanOn() && !TormeVanUtils.isMtkSolution()) {
                        int wordIndex = WakeupConfigManager.getWakeupWordType();
                        // Params are set when second check is unsupported or explicitly enabled;
                        // hotwords are loaded in both cases.
                        if (!TormeVanUtils.isSecondCheckSupported() || WakeupConfigManager.isSecondCheckEnabled()) {
                            RecognizerWrapper.getInstance().setParams(2, wordIndex);
                        }
                        RecognizerWrapper.getInstance().loadHotwords(wordIndex, null);
                    }
                    if (!isError || startErrorCounter < 5) {
                        startWakeupRecognition();
                    }
                    int counter = startErrorCounter;
                    if (counter >= 5 && isError) {
                        sendEmptyMessageDelayed(MSG_RESET_ERROR_COUNTER, 10000);
                        break;
                    }
                    if (isError) {
                        startErrorCounter = counter + 1;
                        break;
                    }
                    startErrorCounter = 0;
                    break;
                }
                case MSG_STOP_RECOGNITION: {
                    hasWaitRecordTask = false;
                    stopWakeupRecognition();
                    break;
                }
                // The delayed fallback queued after detections; startWakeup and stopWakeup remove
                // it when a newer command arrives.
                case MSG_RESTART_WAKEUP:
                    WakeupConfigManager.startWakeupService();
                    break;
                case MSG_RESET_ERROR_COUNTER:
                    startErrorCounter = 0;
                    break;
                case MSG_STOP_FOREGROUND:
                    stopForeground(true);
                    break;
                case MSG_RECORDING_CONFIG_CHANGED:
                    // Recording changes are debounced: any pending recordTask is cancelled and
                    // posted again 200 ms later.
                    if (WakeupConfigManager.isTormeVanOn() && TormeVanApp.isLowPowerWakeupSupported()) {
                        TormeVanLog.logInfo(TAG, "onRecordingConfigChanged.");
                        AsyncHandlerUtils.cancel(recordTask);
                        AsyncHandlerUtils.postDelayed(recordTask, 200);
                    }
                    break;
                case MSG_RETRY_CHECK_SPS: {
                    TormeVanLog.logDebug(TAG, "MSG_RETRY_CHECK_SPS");
                    // Second look, 3 seconds after command 1 deferred its start. If the states
                    // still disagree, the mismatch is ignored from now on; either way wakeup
                    // starts.
                    boolean newSps = SpecialStateUtil.isSuperPowerSaveOn();
                    if (WakeupConfigManager.isSuperSavePower() != newSps) {
                        TormeVanLog.logDebug(TAG, "ignore err sps, direct start");
                        WakeupConfigManager.setIgnoreErrSps(true);
                    }
                    WakeupConfigManager.startWakeupService();
                    break;
                }
                default:
                    break;
            }
        }
    }

}
