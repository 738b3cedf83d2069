/*
 * Runs a background service that binds to an external TWS earbud service and relays its low-power
 * voice wakeup (AOV) events into local keyword recognition and agent launch. Bluetooth broadcasts,
 * secure and global setting observers, and start commands decide when to bind, rebind or unbind.
 * The remote callback reports state changes, which select between local wakeup and earbud wakeup,
 * and detection offsets plus streamed audio. The audio is cut into a keyword window for
 * RecognizerWrapper, and the rest goes to TransferAudioDataManager. The per-earbud-pair AOV config
 * is loaded and stored through DeviceUtils and mirrored into WakeupConfigManager only while
 * earStatus is 1.
 */
package com.vivo.tormevan.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.receiver.BluetoothStateReceiver;
import com.vivo.tormevan.receiver.WakeupWordUpdataReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Set;

import app.util.AsyncHandlerUtils;
import app.util.FileUtil;
import app.util.PathUtils;
import app.util.SpecialStateUtil;
import app.util.ToastUtils;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;

import app.voice.DeviceUtils;
import app.voice.WakeupChecker;

import app.wakeup.WakeupConfigManager;

import tormevan.manager.TwsStatusManager;

import tws.remote.TwsService;
import tws.remote.TwsWakeupCallback;

import model.AovConfig;

import voice.recognizer.RecognizeListener;
import voice.recognizer.RecognizerWrapper;

public class BluetoothWakeupService extends Service implements BluetoothStateReceiver.BluetoothStateListener {
    private final String tag = "BluetoothWakeupService";

    /**
     * The package and class form twsComponentName in onCreate; the package name is also what
     * isSupportSps2 looks up.
     */
    private static final String TWS_SERVICE_PACKAGE_NAME = "com.android.vivo.tws.vivotws";
    private static final String TWS_SERVICE_CLASS_NAME = "com.android.vivo.tws.vivotws.service.VivoAdapterService";
    private static final String KEY_VOICE_WAKEUP_TWS_READY = "key_vw_tws_ready";
    private static final String TWS_SERVICE_READY = "tws_service_ready";

    /**
     * Replaced on every acquireWakeLock call; each lock releases itself after its 10 s timeout.
     */
    private PowerManager.WakeLock wakeLock;
    private BluetoothStateReceiver bluetoothStateReceiver;
    /**
     * Volatile because it is written on connect and disconnect and read from binder callbacks and
     * handler tasks; null means no usable remote interface.
     */
    private volatile TwsService twsService;
    private ComponentName twsComponentName;
    private BluetoothAdapter bluetoothAdapter;
    private AovEnabledObserver aovObserver;
    private TwsReadyObserver twsReadyObserver;
    private EarStatusObserver earStatusObserver;

    /**
     * Holds exactly endOffset - startOffset bytes of keyword audio for one detection, or zero
     * capacity when the range is invalid.
     */
    private ByteBuffer kwBuffer;
    /**
     * Running count of streamed bytes since the last detection; compared against startOffset and
     * endOffset to locate the keyword window.
     */
    private int receivedSize;
    private volatile int startOffset;
    private volatile int endOffset;
    /**
     * False while bytes are still being collected into kwBuffer; once true, all further chunks of
     * this detection go straight to TransferAudioDataManager.
     */
    private volatile boolean kwCheckingToggle;

    private long detectTime;

    /**
     * Counts consecutive failed bind attempts; bindTwsService resets it to 0 when it reaches 5 and
     * stops retrying.
     */
    private int bindRetryCount;
    /**
     * Set true in onServiceConnected and cleared by unbindTwsService; together with twsService it
     * decides whether an unbind is needed.
     */
    private boolean isBinding;

    private Handler handler = new Handler();
    private AovConfig aovConfig;

    /**
     * Last state handled by onVivoStateChanged; -100 is both the initial value and the value set
     * on Bluetooth disconnection, so the -1 case can tell a fresh link from an existing one.
     */
    private int twsAovStatus = -100;
    /**
     * Mirrors WakeupConfigManager.getEarStatus(); the AOV config is pushed into settings only when
     * this is 1.
     */
    private int earStatus = 0;
    private boolean aovSetPending; // listen to aov setting result when set mode
    /**
     * Posted 1500 ms after a -100 state; every call to onVivoStateChanged removes it first, so a
     * new state within that window cancels the local reset.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetLocalAovConfig();
        }
    };

    /**
     * Binding callbacks for the remote TWS service; onServiceDisconnected always triggers a forced
     * rebind, limited to Bluetooth being on when optimization is supported.
     */
    private ServiceConnection twsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TormeVanLog.logDebug(tag, "onServiceConnected " + name);
            if (service != null) {
                // Refreshed before the ear observer is re-registered, because
                // registerEarStatusObserver picks its settings key from this support flag.
                TwsStatusManager.updateOptimizationSupport();

                // Unregistering first keeps a single observer, since registerEarStatusObserver
                // always creates a new one.
                unregisterEarStatusObserver();
                registerEarStatusObserver();
                // Treats the fresh connection as state -1 before twsService is assigned and before
                // the remote version is known.
                onVivoStateChanged(-1);
                twsService = TwsService.Stub.asInterface(service);
                try {
                    twsService.registerCallback(aovListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After 100 ms the value from getVersion is fed back in as the current state,
                // which lets the -1 handling above run first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int state = twsService.getVersion();
                            onVivoStateChanged(state);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },100);
            }
            isBinding = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TormeVanLog.logDebug(tag, "onServiceDisconnected " + twsComponentName);
            try {
                unbindTwsService();
                if (TwsStatusManager.queryOptimizationSupport()) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        TormeVanLog.logDebug(tag, "onServiceDisconnected, bluetooth is enabled");
                        bindTwsService(true);
                    }
                } else {
                    bindTwsService(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Installed as the TransferAudioDataManager listener only in state 0 with AOV enabled; of its
     * events, only a stop request has an effect, and it resets the remote VAD.
     */
    private TwsCallbacks.TwsStateCallback twsStateCallback = new TwsCallbacks.TwsStateCallback() {
        @Override
        public void onTwsConnecting() {
        }

        @Override
        public void onTwsConnected() {
        }

        @Override
        public void onTwsDisconnected() {
        }

        @Override
        public void onAovStopRequested() {
            stopVad();
        }
    };

    private int detectCount = 0;
    private File pcmFile;
    private volatile boolean detectFinished = false;
    private FileOutputStream pcmOutputStream;

    /**
     * Remote callback interface; AIDL stub methods run on binder threads, so UI work such as the
     * toast is posted to handler.
     */
    private TwsWakeupCallback.Stub aovListener = new TwsWakeupCallback.Stub() {
        private int aovType;

        // Accepts only modes 1 and 2 while AOV is enabled and supported, then records the mode and
        // reloads the matching hotword set. Only when the call answers a setMode request
        // (aovSetPending) is the config persisted, with local recognition stopped if AOV is
        // enabled; the pending flag is cleared either way.
        @Override
        public void setGain(int gain) {
            boolean enable = WakeupConfigManager.isAovEnabled();
            TormeVanLog.logDebug(tag, "onAOVResponse " + gain + " , mSetAov : " + aovSetPending + " , aovEnable : " + enable);
            if (gain >= 1 && gain <= 2 && enable && WakeupConfigManager.isSupportAov()) {
                WakeupConfigManager.updateAovConfig(gain);
                aovConfig.setAovType(gain);
                RecognizerWrapper.getInstance().loadHotwords(getAovTypeIndex(gain), null);
                if (aovSetPending) {
                    if (aovConfig.isEnabled()) {
                        WakeupConfigManager.stopAllRecognitionService();
                    }
                    storeAovConfig();
                }
                aovSetPending = false;
            }
        }

        // Reports a new remote state; after a 10 ms pause it is handled like any other state
        // change.
        @Override
        public void setTimeout(int state) {
            TormeVanLog.logDebug(tag, "onStateChanged " + state);
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }

            onVivoStateChanged(state);
        }

        // Starts a new detection: resets the byte counters and the collecting mode, and records
        // the keyword window [start, end) in the streamed audio. With a valid window the keyword
        // is verified locally when the audio arrives, under a 40 s timeout. Otherwise the agent is
        // started at once and the wakeup is recorded as a success using the first configured
        // keyword.
        @Override
        public void setWakeupConfig(boolean readable, int start, int end) {
            detectCount++;

            TormeVanLog.logDebug(tag, "onDetected# readable " + readable + ", s " + start + ", e " + end + " cnt " + detectCount);

            startOffset = start;
            endOffset = end;
            WakeupChecker.algorithmType = 5;
            aovType = WakeupConfigManager.getAovConfig();
            receivedSize = 0;
            kwCheckingToggle = false;

            if (TormeVanLog.isDebug()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        acquireWakeLock();

                        ToastUtils.cancel();
                        ToastUtils.show(BluetoothWakeupService.this, "这是第 " + detectCount + " 次唤醒", 1);
                    }
                });
            }

            startAgentWakeupStart();

            // Example: start 0, end 32000 is in range and waits for audio; start 0, end 0 is not
            // and launches the agent immediately.
            if (isInDetectRange()) {
                detectFinished = false;
                if (RecognizerWrapper.getInstance().getSolution() == 6) {
                    detectTime = System.currentTimeMillis();
                }

                // Removing any pending timeout first means only the latest detection's 40 s window
                // can stop the VAD.
                if (handler.hasCallbacks(timeoutRunnable)) {
                    handler.removeCallbacks(timeoutRunnable);
                }
                handler.postDelayed(timeoutRunnable, 40000L);
            } else {
                startAgentService(true, true);

                final long currentTimeMillis = System.currentTimeMillis();
                WakeupChecker.setSucceeded(true);
                WakeupChecker.totalTime = currentTimeMillis - detectTime;
                WakeupChecker.wakeupTime = currentTimeMillis;
                WakeupChecker.reconWord = getWakeupWord(getAovTypeIndex(WakeupConfigManager.getAovConfig()));
                WakeupChecker.algorithmType = 5;
                WakeupChecker.processWakeupData(false, currentTimeMillis);
            }

            if (kwBuffer != null) {
                kwBuffer.clear();
            }
            // Sized from the offsets set above, e.g. start 1000 and end 33000 allocate 32000
            // bytes.
            kwBuffer = ByteBuffer.allocate(isInDetectRange() ? endOffset - startOffset : 0);
            if (pcmOutputStream != null) {
                FileUtil.closeQuietly(pcmOutputStream);
                pcmOutputStream = null;
            }
            // Raw streamed audio is also saved to a timestamped .pcm file only while logging is
            // enabled; any earlier file stream is closed first.
            if (TormeVanLog.enabled) {
                pcmFile = new File(PathUtils.getHijoviDirectory()
                        + File.separator
                        + "fromBT_" + WakeupChecker.formatTime(System.currentTimeMillis())
                        + ".pcm");
                try {
                    pcmOutputStream = new FileOutputStream(pcmFile);
                } catch (Exception e) {
                }
            }
        }

        // Splits each streamed chunk between the keyword window and pass-through. Example with
        // start 100 and end 300 in 64-byte chunks: chunk one (0..64) is skipped; chunk two
        // (64..128) puts its last 28 bytes; chunks three and four put 64 each; chunk five
        // (256..320) puts 44, filling all 200 bytes and starting recognition. Its remaining 20
        // bytes are forwarded, as is every later chunk.
        @Override
        public void loadModelData(byte[] dataBuffer) {
            TormeVanLog.logDebug(tag, "onDataReceived = " + dataBuffer + ", mSize = " + receivedSize + ", kwCheckingIsToggle = " + kwCheckingToggle);
            if (dataBuffer != null) {
                int length = dataBuffer.length;

                if (isInDetectRange() && !kwCheckingToggle) {
                    if (receivedSize < startOffset) {
                        if (receivedSize + length > startOffset) {
                            int from = startOffset - receivedSize;
                            // Capped by remaining space so a window that starts and ends inside
                            // one chunk never overflows kwBuffer.
                            int hasSaveLength = Math.min(length - from, kwBuffer.remaining());
                            byte[] kwBytes = new byte[hasSaveLength];
                            System.arraycopy(dataBuffer, from, kwBytes, 0, hasSaveLength);

                            kwBuffer.put(kwBytes);
                        }

                        receivedSize += length;
                    } else if (receivedSize >= startOffset && endOffset > receivedSize + length) {
                        kwBuffer.put(dataBuffer, 0, Math.min(length, kwBuffer.remaining()));
                        receivedSize += length;
                    } else if (receivedSize + length >= endOffset) {
                        // Takes only the bytes up to endOffset; max(0, ...) guards a chunk that
                        // starts past the end.
                        int hasSaveLength = Math.min(Math.max(0, endOffset - receivedSize), kwBuffer.remaining());
                        byte[] kwBytes = new byte[hasSaveLength];
                        System.arraycopy(dataBuffer, 0, kwBytes, 0, hasSaveLength);
                        kwBuffer.put(kwBytes);
                        final byte[] wakeupData = kwBuffer.array();
                        WakeupChecker.wakeupData = wakeupData;
                        detectTime = System.currentTimeMillis();
                        WakeupChecker.algorithmType = 5;
                        TormeVanLog.logDebug(tag, "recognize kwData len = " + wakeupData.length);
                        RecognizerWrapper.getInstance().recognize(wakeupData, recognizeCallback);

                        // The bytes after the keyword become the chunk that is forwarded below
                        // once kwCheckingToggle is set.
                        int leftover = length - hasSaveLength;
                        byte[] leftoverBytes = new byte[leftover];
                        System.arraycopy(dataBuffer, hasSaveLength, leftoverBytes, 0, leftover);
                        dataBuffer = leftoverBytes;
                        length = leftover;
                        receivedSize += leftover;
                        kwCheckingToggle = true;
                    }
                } else {
                    // With no valid window every chunk is forwarded unchanged.
                    kwCheckingToggle = true;
                }

                if (kwCheckingToggle) {
                    TransferAudioDataManager.getInstance().writeData(dataBuffer);
                    receivedSize += length;
                }
            }

            if (pcmOutputStream != null) {
                try {
                    pcmOutputStream.write(dataBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Fires 40 s after an in-range detection unless stopVad has removed it, and then resets the
     * remote VAD.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            TormeVanLog.logDebug(tag, "recognize Timeout!");
            stopVad();
        }
    };

    /**
     * Verdict for the keyword window sent to RecognizerWrapper; both paths record timing and
     * result in WakeupChecker and then schedule a recognizer reset.
     */
    private RecognizeListener recognizeCallback = new RecognizeListener() {
        @Override
        public void onResult(String resultCallback, int score) {
            TormeVanLog.logDebug(tag, "onDetected " + resultCallback + ", score:" + score);
            int wakeupWordType = WakeupConfigManager.getWakeupWordType();
            // Example: word type 0 needs score 25; any other type needs 10, so a whitelisted word
            // scoring 12 passes only for the latter.
            int threshold = wakeupWordType == 0 ? 25 : 10;
            // A recognizer that is not ready accepts the wakeup without checking word or score.
            if ((RecognizerWrapper.getInstance().isReady() && isWakeupWordAllowed(resultCallback)
                    && (score >= threshold)) ||
                    (!RecognizerWrapper.getInstance().isReady())) {
                startAgentWakeup();
                WakeupChecker.setSucceeded(true);
            } else {
                stopVad();
                WakeupChecker.setSucceeded(false);
            }

            final long currentTimeMillis = System.currentTimeMillis();
            WakeupChecker.totalTime = currentTimeMillis - detectTime;
            WakeupChecker.wakeupTime = currentTimeMillis;
            WakeupChecker.reconWord = resultCallback;
            WakeupChecker.asrScore = score;
            WakeupChecker.algorithmType = 5;

            detectFinished = true;
            // Wakeup data is processed here only if no recognition is still running.
            if (!RecognizerWrapper.getInstance().isRecognizing()) {
                WakeupChecker.processWakeupData(true, currentTimeMillis);
            }
            scheduleRecognizeReset();
        }

        @Override
        public void onError(int code) {
            TormeVanLog.logInfo(tag, "resultCallback code " + code);
            final long currentTimeMillis = System.currentTimeMillis();
            WakeupChecker.totalTime = currentTimeMillis - detectTime;
            WakeupChecker.asrErrorCode = code;
            WakeupChecker.algorithmType = 5;
            WakeupChecker.wakeupTime = currentTimeMillis;
            WakeupChecker.setSucceeded(false);

            int type = getAovTypeIndex(WakeupConfigManager.getAovConfig());
            WakeupChecker.reconWord = getWakeupWord(type);

            stopVad();
            detectFinished = true;
            if (!RecognizerWrapper.getInstance().isRecognizing()) {
                WakeupChecker.processWakeupData(true, currentTimeMillis);
            }
            if (code == 204) {
                // 出错码204时重新加载唤醒词
                RecognizerWrapper.getInstance().loadHotwords(type, null);
            }
            scheduleRecognizeReset();
        }
    };

    /**
     * Registers once and unregisters once; the null check on bluetoothStateReceiver makes repeated
     * calls with the same flag no-ops.
     */
    private void registerBluetoothReceiver(final boolean register) {
        TormeVanLog.logInfo(tag, "registerBluetoothReceiver " + register + ", mBluetoothStateReceiver = " + bluetoothStateReceiver);
        if (register && bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            // Also listens for the adapter service ready broadcast, which reaches
            // onAdapterServiceReady.
            intentFilter.addAction("com.android.vivo.tws.VivoAdapterService.READY");
            registerReceiver(bluetoothStateReceiver, intentFilter);
        } else if (!register && bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }
    }

    /**
     * Always creates and registers a new observer, so callers that may already have one must call
     * unregisterEarStatusObserver first. The watched global key depends on TwsStatusManager
     * optimization support.
     */
    private void registerEarStatusObserver() {
        earStatusObserver = new EarStatusObserver(null);
        String key;
        if (!TwsStatusManager.isOptimizationSupported()) {
            key = "vivo_earbud_status";
        } else {
            key = "key_earbud_status_origin";
        }
        TormeVanLog.logDebug(tag, "registerEarStatusObserver, key = " + key);
        getContentResolver().registerContentObserver
                (Settings.Global.getUriFor(key), true, earStatusObserver);
    }

    /**
     * Turns the AOV setting off without reacting to it: aovObserver is marked invalid so its next
     * onChange, caused by this write, is skipped once. A pending resetRunnable is dropped first.
     */
    private void resetLocalAovConfig() {
        handler.removeCallbacks(resetRunnable);

        boolean aovEnabled = WakeupConfigManager.isAovEnabled();
        TormeVanLog.logDebug(tag, "resetLocalAovConfig " + aovEnabled);
        if (aovEnabled) {
            aovObserver.setValid(false);
            WakeupConfigManager.updateAovEnabled(false);
        }
    }

    /**
     * Turns off AOV, restores the default recognizer solution on low-power devices and restarts
     * the local wakeup service when it is switched on.
     */
    private void resetAovAndTws() {
        resetLocalAovConfig();

        if (TormeVanApp.isLowPowerWakeupSupported()) {
            int solution = TormeVanUtils.getDefaultSolution();
            RecognizerWrapper.getInstance().setSolution(solution);
        }
        if (WakeupConfigManager.isTormeVanOn()) {
            WakeupConfigManager.startWakeupService();
        }
    }

    /**
     * Stamps the update time and saves aovConfig through DeviceUtils; the add and update outcomes
     * are only logged.
     */
    private void storeAovConfig() {
        aovConfig.setUpdateTime(System.currentTimeMillis());
        TormeVanLog.logDebug(tag, "storeAovConfig " + aovConfig.toString());
        DeviceUtils.getInstance().store(aovConfig,
                new DeviceUtils.DataAddCallback() {
                    @Override
                    public <T> void onDataAdded(T t) {
                        TormeVanLog.logDebug(tag, "onDataAdded " + t);
                    }

                    @Override
                    public void onDataAddFail() {
                        TormeVanLog.logDebug(tag, "onDataAddFail");
                    }
                }, new DeviceUtils.DataUpdateCallback() {
                    @Override
                    public void onDataUpdateFail(int i) {
                        TormeVanLog.logDebug(tag, "onDataUpdateFail " + i);
                    }

                    @Override
                    public <T> void onDataUpdated(T t) {
                        TormeVanLog.logDebug(tag, "onDataUpdated " + t);
                    }
                });
    }

    /**
     * Resets the remote VAD and cancels the recognition timeout; does nothing while unbound.
     */
    private void stopVad() {
        TormeVanLog.logDebug(tag, "toggleVad into : " + twsService);
        if (twsService != null) {
            try {
                twsService.reset();
                handler.removeCallbacks(timeoutRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startAgentWakeup() {
        startAgentService(true, true);
    }

    /**
     * Leaves sleep mode first if needed, then starts the agent service with the wakeup time, TWS
     * flag, audio flag and current algorithm type. If the start throws, the local wakeup service
     * is restarted instead. Either way TransferAudioDataManager is asked to start writing data.
     */
    private void startAgentService(boolean isTws, boolean withAudioData) {
        boolean isInSleepMode = SpecialStateUtil.isInSleepMode();
        if (isInSleepMode) {
            SpecialStateUtil.sendExitSleepModeBroadcast();
        }
        try {
            Intent intent = new Intent();
            String packageName = WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext());
            ComponentName componentName = new ComponentName(packageName, "com.vivo.agent.AgentService");
            intent.setComponent(componentName);
            intent.setAction("com.vivo.agent.action.wakeup_by_voice");

            TormeVanLog.logDebug(tag, "mTormeVanTime" + System.currentTimeMillis());

            intent.putExtra("key_wakeup_time", System.currentTimeMillis());
            intent.putExtra("sessionid", 0);
            intent.putExtra("with_audio_data", withAudioData);
            intent.putExtra("is_tws", isTws);
            intent.putExtra("algorithmtype", WakeupChecker.algorithmType);
            intent.putExtra("in_sleepmode", isInSleepMode ? 1 : 0);
            startService(intent);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(tag, "toggle Jovi exception!", e);
            WakeupConfigManager.startWakeupService();
        }
        TransferAudioDataManager.getInstance().requestWriteData();
    }

    /**
     * Unbinds only if a connection exists or was reported, catching errors from unbindService, and
     * always clears both fields so a later bind starts fresh.
     */
    private void unbindTwsService() {
        TormeVanLog.logDebug(tag, "unbindVivoTwsService, vivoTwsService = " + twsService + ", isBinding = " + isBinding);
        if (twsService != null || isBinding) {
            try {
                unbindService(twsConnection);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(tag, "unbindVivoTwsService exception!", e);
            }
        }
        twsService = null;
        isBinding = false;
    }

    private void unregisterObservers() {
        if (aovObserver != null) {
            getContentResolver().unregisterContentObserver(aovObserver);
            aovObserver = null;
        }
        if (twsReadyObserver != null) {
            getContentResolver().unregisterContentObserver(twsReadyObserver);
            twsReadyObserver = null;
        }
        unregisterEarStatusObserver();
    }

    private void unregisterEarStatusObserver() {
        if (earStatusObserver != null) {
            getContentResolver().unregisterContentObserver(earStatusObserver);
            earStatusObserver = null;
        }
    }

    // 0代表v，1代表智能
    private int getAovTypeIndex(int aovType) {
        // The index comes from the stored AOV config, not the argument: a stored value of 2 gives
        // 1, any other value gives 0.
        int aovtype = WakeupConfigManager.getAovConfig();
        int type = 0;
        if (aovtype == 2) {
            type = 1;
        }
        return type;
    }

    /**
     * Returns true only for an exact whitelist match. Every other word, including null or empty,
     * yields false; the hotword reload applies only to words that reach the blacklist check.
     */
    private boolean isWakeupWordAllowed(String wakeupWord) {
        if (TextUtils.isEmpty(wakeupWord)) {
            return false;
        }
        int type = getAovTypeIndex(WakeupConfigManager.getAovConfig());

        // check white list
        String[] whiteList = WakeupConfigManager.getWhiteList(this, type);
        if (whiteList != null) {
            for (String s : whiteList) {
                if (s.equals(wakeupWord)) {
                    return true;
                }
            }
        }

        // check black list; a word outside of it reloads the hotwords
        String[] blackList = WakeupConfigManager.getBlackList(this, type);
        if (blackList != null) {
            boolean contains = false;
            for (String s : blackList) {
                if (s.equals(wakeupWord)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                RecognizerWrapper.getInstance().loadHotwords(type, null);
            }
        } else {
            RecognizerWrapper.getInstance().loadHotwords(type, null);
        }
        return false;
    }

    /**
     * Treats addresses whose last character is an even hex digit (0, 2, 4, 6, 8, A, C, E) as the
     * left earbud and all others as the right.
     */
    private boolean isLeftEarbud(BluetoothDevice bluetoothDevice) {
        boolean result = false;
        if (bluetoothDevice != null) {
            final String address = bluetoothDevice.getAddress();
            if (bluetoothDevice.getAddress().endsWith("0")
                    || bluetoothDevice.getAddress().endsWith("2")
                    || bluetoothDevice.getAddress().endsWith("4")
                    || bluetoothDevice.getAddress().endsWith("6")
                    || bluetoothDevice.getAddress().endsWith("8")
                    || bluetoothDevice.getAddress().endsWith("A")
                    || bluetoothDevice.getAddress().endsWith("C")
                    || bluetoothDevice.getAddress().endsWith("E")) {
                result = true;
            }
            TormeVanLog.logDebug(tag, "isLeftEarbuds " + address + ", " + result);
        }

        return result;
    }

    /**
     * Runs on the async handler and writes 1 to the ready key in secure settings.
     */
    private void setTwsReadyFlag() {
        AsyncHandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Settings.Secure.getInt(getContentResolver(), KEY_VOICE_WAKEUP_TWS_READY);
                } catch (Exception e) {
                }
                Settings.Secure.putInt(getContentResolver(), KEY_VOICE_WAKEUP_TWS_READY, 1);
            }
        });
    }

    /**
     * Drives the switch between local wakeup and earbud wakeup from remote states -1, -100, 0 and
     * 1; other values are only recorded. For -1, the branch depends on whether the previous status
     * was -100. The new state is saved in twsAovStatus at the end, so each case still sees the old
     * one.
     */
    private void onVivoStateChanged(int newState) {
        if (!WakeupConfigManager.isSupportAov()) {
            TormeVanLog.logDebug(tag, "onVivoStateChanged isSupportAov false!!");
            return;
        }

        TormeVanLog.logDebug(tag, "onVivoStateChanged " + newState
                + ", twsAovStatus " + twsAovStatus + " ,enable : " + aovConfig.isEnabled());

        handler.removeCallbacks(resetRunnable);
        switch (newState) {
            case -1:
                if (twsAovStatus == -100) {
                    // On a fresh link, a config not marked changed is mirrored into settings (only
                    // when earStatus is 1); otherwise it is rebuilt from bonded devices.
                    if (aovConfig != null && !aovConfig.isChanged()) {
                        if (earStatus == 1) {
                            WakeupConfigManager.updateAovEnabled(aovConfig.isEnabled());
                            WakeupConfigManager.updateAovConfig(aovConfig.getAovType());
                        }
                    } else {
                        initAovConfig();
                    }
                } else {
                    TransferAudioDataManager.getInstance().setListener(null);

                    if (TormeVanApp.isLowPowerWakeupSupported()) {
                        int solution = TormeVanUtils.getDefaultSolution();
                        RecognizerWrapper.getInstance().setSolution(solution);
                    }
                    if (WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.startWakeupService();
                    }
                }
                break;
            case -100:
                if (aovConfig != null && aovConfig.isChanged()) {
                    storeAovConfig();
                }
                // Local AOV reset is delayed 1.5 s so a quickly following state can cancel it.
                handler.postDelayed(resetRunnable, 1500);

                if (TormeVanApp.isLowPowerWakeupSupported()) {
                    int solution = TormeVanUtils.getDefaultSolution();
                    RecognizerWrapper.getInstance().setSolution(solution);
                }
                if (WakeupConfigManager.isTormeVanOn()) {
                    WakeupConfigManager.startWakeupService();
                }

                TransferAudioDataManager.getInstance().setListener(null);
                break;
            case 0:
                if (aovConfig.isEnabled()) {
                    // Switches the recognizer to solution 6 and hands audio events to
                    // twsStateCallback while local recognition is stopped.
                    RecognizerWrapper.getInstance().setSolution(6);
                    TransferAudioDataManager.getInstance().setListener(twsStateCallback);
                    if (WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.stopAllRecognitionService();
                    }
                }
                break;
            case 1:
                if (aovConfig.isEnabled()) {
                    if (WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.stopAllRecognitionService();
                    }
                }else {
                    TransferAudioDataManager.getInstance().setListener(null);
                }
                break;
        }
        twsAovStatus = newState;
    }

    private void startAgentWakeupStart() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()), "com.vivo.agent.AgentService"));
        intent.setAction("com.vivo.agent.action.wakeup_start_only");
        startService(intent);
    }

    /**
     * Destroys the recognizer at once and sets solution 6 on the async handler 200 ms later, so
     * the solution change follows the destroy.
     */
    private void scheduleRecognizeReset() {
        AsyncHandlerUtils.post(() -> stopRecognizeTask());
        AsyncHandlerUtils.postDelayed(() -> setVadStateIdle(), 200);
    }

    private static void stopRecognizeTask() {
        RecognizerWrapper.getInstance().destroy();
    }

    private static void setVadStateIdle() {
        RecognizerWrapper.getInstance().setSolution(6);
    }

    /**
     * Builds a fresh config from connected bonded devices, with sides chosen by isLeftEarbud. With
     * nothing connected it returns before loading. Otherwise the stored config for that pair is
     * loaded asynchronously, and both callbacks apply the same defaults and sync rules.
     */
    private void initAovConfig() {
        resetLocalAovConfig();

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        aovConfig = new AovConfig();
        int connectedCount = 0;
        BluetoothDevice connectedDevice = null;
        for (BluetoothDevice device : bondedDevices) {
            if (device.isConnected()) {
                if(isLeftEarbud(device)){
                    aovConfig.setLeftAddress(device.getAddress());
                }else {
                    aovConfig.setRightAddress(device.getAddress());
                }
                connectedDevice = device;
                connectedCount++;
            }
        }

        // 只连接了一只耳机的情况
        if (connectedCount == 1 && connectedDevice != null && twsService != null) {
            // With only one side connected, the remote service supplies the partner's id, which
            // fills the empty side when it differs from the known address and raises
            // connectedCount.
            String deviceId = "";
            try {
                deviceId = twsService.queryDeviceName(connectedDevice);
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(deviceId)) {
                if(!TextUtils.isEmpty(aovConfig.getLeftAddress())){
                    if(!deviceId.equals(aovConfig.getLeftAddress())){
                        aovConfig.setRightAddress(deviceId);
                        connectedCount ++;
                    }
                }else {
                    if(!deviceId.equals(aovConfig.getRightAddress())){
                        aovConfig.setLeftAddress(deviceId);
                        connectedCount ++;
                    }
                }
            }
        }

        TormeVanLog.logDebug(tag, "initAovConfig count " + connectedCount + ", " + aovConfig.toString());
        if (connectedCount == 0) {
            return;
        }

        DeviceUtils.getInstance().load(aovConfig, new DeviceUtils.DataLoadCallback() {
            @Override
            public <T> void onDataLoaded(T t) {
                if (t != null) {
                    aovConfig = (AovConfig) t;
                }

                TormeVanLog.logDebug(tag, "onDataLoaded begin " + aovConfig.toString());
                // An AOV type of 0 means no stored mode: word type 0 becomes mode 1 and word type
                // 1 becomes mode 2, with enabled copied from the main wakeup switch.
                if (aovConfig.getAovType() == 0) {
                    aovConfig.setAovType(WakeupConfigManager.getWakeupWordType() + 1);
                    aovConfig.setEnabled(WakeupConfigManager.isTormeVanOn());
                }

                if(earStatus == 1
                        && WakeupConfigManager.isSupportAov()){
                    WakeupConfigManager.updateAovConfig(aovConfig.getAovType());
                    WakeupConfigManager.updateAovEnabled(aovConfig.isEnabled());
                }

                TormeVanLog.logDebug(tag, "onDataLoaded final " + aovConfig.toString()
                        + ", earStatus " + earStatus);
            }

            @Override
            public void onDataLoadFail() {
                TormeVanLog.logDebug(tag, "onDataLoadFail begin " + aovConfig.toString());
                if (aovConfig.getAovType() == 0) {
                    aovConfig.setAovType(WakeupConfigManager.getWakeupWordType() + 1);
                    aovConfig.setEnabled(WakeupConfigManager.isTormeVanOn());
                }

                if(earStatus == 1
                        && WakeupConfigManager.isSupportAov()){
                    WakeupConfigManager.updateAovConfig(aovConfig.getAovType());
                    WakeupConfigManager.updateAovEnabled(aovConfig.isEnabled());
                }

                TormeVanLog.logDebug(tag, "onDataLoadFail final " + aovConfig.toString()
                        + ", earStatus " + earStatus);
            }
        });
    }

    private void registerObservers() {
        if (aovObserver == null) {
            aovObserver = new AovEnabledObserver(null);
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("smart_voice_tws_aov_enabled"), true,
                    aovObserver);
        }
        if (twsReadyObserver == null) {
            twsReadyObserver = new TwsReadyObserver(null);
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor(TWS_SERVICE_READY), true,
                    twsReadyObserver);
        }

        registerEarStatusObserver();
    }

    /**
     * Queries the plugin provider with the package name as selection; column 0 is a package name
     * and column 1 its state. The last row whose package matches decides, and state 1 means
     * supported. A missing provider or any exception yields false, and cursor and client are
     * always closed.
     */
    private boolean isSupportSps2(String packageName, Context context) {
        Uri uri = Uri.parse("content://com.vivo.sps2.provider/plugin_module");
        boolean isSupported = false;
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                TormeVanLog.logError(tag, "Failed to queryProvider");
                return false;
            }
            try {
                cursor = client.query(uri, null, packageName, null, null);
                while (cursor.moveToNext()) {
                    String resultPackage = cursor.getString(0);
                    int pluginState = cursor.getInt(1);
                    if (packageName.equals(resultPackage)) {
                        if (pluginState == 1) {
                            isSupported = true;
                        } else {
                            isSupported = false;
                        }
                    }
                    TormeVanLog.logInfo(tag, "isSupportSPS2 resultPackage = " + resultPackage + ", isSupportSPS2 = " + isSupported);
                }
            } catch (Exception e) {
                TormeVanLog.logError(tag, "isSupportSPS2 error e = " + e.getMessage());
            }
        } catch (Exception e2) {
            TormeVanLog.logError(tag, "isSupportSPS2 e = " + e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                client.close();
            }
        }
        return isSupported;
    }

    /**
     * True only when the secure setting holds exactly "true"; a missing setting counts as not
     * ready.
     */
    private boolean isTwsReady() {
        String state = Settings.Secure.getString(getContentResolver(), TWS_SERVICE_READY);
        boolean isTwsReady = TextUtils.equals(state, "true");
        TormeVanLog.logDebug(tag, "isTwsReady:" + isTwsReady);
        return isTwsReady;
    }

    /**
     * Whether the keyword range reported by the earbuds is valid.
     */
    public boolean isInDetectRange() {
        return startOffset >= 0 && startOffset < endOffset;
    }

    /**
     * A forced call unbinds first and always rebinds; otherwise it binds only when neither a
     * service nor a connection exists. A failed bind, or an SPS2-managed service that is not ready
     * yet, is retried after 1 s. Example: failures raise bindRetryCount to 1 through 4, each
     * scheduling a retry; the fifth logs a warning and resets it to 0 without retrying.
     */
    private void bindTwsService(boolean force) {
        if (force) {
            unbindTwsService();
        }
        if (twsService == null && !isBinding || force) {
            Intent service = new Intent();
            service.setComponent(twsComponentName);
            boolean result = true;
            if (isSupportSps2(TWS_SERVICE_PACKAGE_NAME, getApplicationContext())) {
                // 受sps2管理时，先判断tws服务是否就绪
                if (!isTwsReady()) {
                    result = true;
                } else {
                    result = !bindService(service, twsConnection, BIND_AUTO_CREATE);
                }
            } else {
                result = !bindService(service, twsConnection, BIND_AUTO_CREATE);
            }
            if (result) {    // not bound
                if (bindRetryCount <= 5) {
                    ++bindRetryCount;
                    if (bindRetryCount >= 5) {
                        TormeVanLog.logWarn(tag, "bind tws service fail too much times!");
                        bindRetryCount = 0;
                    } else {
                        handler.postDelayed(() -> retryBindTwsService(), 1000);
                    }
                }
            }
        }
    }

    private void retryBindTwsService() {
        bindTwsService(false);
    }

    /**
     * Type 1 and type 0 use their own remote word lists, falling back to bundled arrays when
     * empty; the first entry is returned, or an empty string for any other type or an empty list.
     */
    private String getWakeupWord(int type) {
        String[] keywords = null;
        if (type == 1) {
            keywords = WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_j");
            if (keywords == null || keywords.length <= 0) {
                keywords = getResources().getStringArray(R.array.keyword_list_j);
            }
        } else if (type == 0) {
            keywords = WakeupWordUpdataReceiver.getWords("voice_wakeup_white_list_v");
            if (keywords == null || keywords.length <= 0) {
                keywords = getResources().getStringArray(R.array.keyword_list_v);
            }
        }
        String keyword = "";
        if (keywords != null && keywords.length > 0) {
            keyword = keywords[0];
        }
        return keyword;
    }

    @Override
    public void onBondStateChanged(BluetoothDevice device, int bondState) {
        bindTwsService(false);
    }

    @Override
    public void onBluetoothOn() {
        TormeVanLog.logDebug(tag, "onBluetoothEnabled, isBinding: " + isBinding);
        bindTwsService(false);
    }

    /**
     * Only disconnection acts: the status returns to -100 so the next -1 is treated as a fresh
     * link, and an unchanged config is stored before a blank one replaces it.
     */
    @Override
    public void onConnectionStateChanged(int newState) {
        switch (newState) {
            case BluetoothAdapter.STATE_CONNECTING:
                break;
            case BluetoothAdapter.STATE_CONNECTED:
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                twsAovStatus = -100;
                if (aovConfig != null && !aovConfig.isChanged()) {
                    storeAovConfig();
                }
                aovConfig = new AovConfig();
                resetLocalAovConfig();
                break;
        }
    }

    @Override
    public void onAdapterServiceReady() {
        TormeVanLog.logDebug(tag, "onTwsServiceReady");
        if (TwsStatusManager.queryOptimizationSupport()) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                TormeVanLog.logDebug(tag, "bluetooth is enabled");
                bindTwsService(true);
            }
        } else {
            bindTwsService(true);
        }
    }

    @Override
    public void onBluetoothOff() {
        TormeVanLog.logDebug(tag, "onBluetoothDisabled, isBinding: " + isBinding);
        // Clears local AOV and the detection counter; the remote service is unbound here only when
        // optimization is supported.
        resetLocalAovConfig();
        detectCount = 0;
        if (TwsStatusManager.queryOptimizationSupport()) {
            try {
                unbindTwsService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the screen on and holds it for at most 10 s; called only for the debug detection
     * toast.
     */
    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire(10000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // aovConfig is created before any bind, since the callbacks triggered by binding read it.
        aovConfig = new AovConfig();
        earStatus = WakeupConfigManager.getEarStatus();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        twsComponentName = new ComponentName(TWS_SERVICE_PACKAGE_NAME, TWS_SERVICE_CLASS_NAME);
        if (TwsStatusManager.queryOptimizationSupport()) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                TormeVanLog.logDebug(tag, "bluetooth is enabled");
                bindTwsService(false);
            }
        } else {
            bindTwsService(false);
        }
        setTwsReadyFlag();
        registerBluetoothReceiver(true);
        registerObservers();

        TormeVanLog.logDebug(tag, "onCreate");
        TransferAudioDataManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TormeVanLog.logInfo(tag, "onDestroy");

        if (kwBuffer != null) {
            kwBuffer.clear();
        }
        if (pcmOutputStream != null) {
            FileUtil.closeQuietly(pcmOutputStream);
            pcmOutputStream = null;
        }
        registerBluetoothReceiver(false);
        unregisterObservers();
        unbindTwsService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int cmd = TormeVanUtils.getWakeupCmd(intent);
            TormeVanLog.logInfo(tag, "wakeup cmd is " + cmd + ", startId =" + startId);
            // Command 16 stops the remote VAD and -100 requests a bind; commands 1 and 2 are sent
            // as a mode only while AOV is enabled and the service is bound, with aovSetPending set
            // so setGain persists the result.
            if (cmd == 16) {
                stopVad();
            } else if (cmd == -100) {
                if (TwsStatusManager.queryOptimizationSupport()) {
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        TormeVanLog.logDebug(tag, "bluetooth is enabled");
                        bindTwsService(false);
                    }
                } else {
                    bindTwsService(false);
                }
            } else {
                try {
                    if (aovConfig.isEnabled()) {
                        // 1，2是setMode
                        if (twsService != null && cmd >= 1 && cmd <= 2) {
                            aovSetPending = true;
                            twsService.setMode(cmd);
                        }
                    } else {
                        TormeVanLog.logWarn(tag, "disabled ,cmd " + cmd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TormeVanLog.logDebug(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    // 响应AOV开关的变化
    private class AovEnabledObserver extends ContentObserver {
        /**
         * Cleared by resetLocalAovConfig so the change it writes is skipped; the skipped onChange
         * sets it back to true.
         */
        boolean valid = true;

        public AovEnabledObserver(Handler handler) {
            super(handler);
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            boolean enable = WakeupConfigManager.isAovEnabled();
            TormeVanLog.logDebug(tag, "onChange enable:" + enable + ", twsStatus:" + twsAovStatus
                    + ", vaild:" + valid + " ,earStatus:"+earStatus);
            if (!WakeupConfigManager.isSupportAov()) {
                TormeVanLog.logDebug(tag, "AovEnabledObserver isSupportAov false!!");
                resetAovAndTws();
                return;
            }
            if (!valid) {
                TormeVanLog.logWarn(tag, "onChange is invail ingore.");
                valid = true;
            } else if (earStatus != 1 && enable && WakeupConfigManager.isFeatureEnabled()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.cancel();
                        ToastUtils.show(BluetoothWakeupService.this, getString(R.string.aov_not_support_earout), 3500);
                    }
                });
                WakeupConfigManager.refreshAovEnabled();
                resetLocalAovConfig();
            } else {
                aovConfig.setEnabled(enable);

                // AOV Enable
                if (aovConfig.isEnabled()) {
                    if (twsService != null) {
                        try {
                            aovSetPending = true;
                            twsService.setMode(aovConfig.getAovType());
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (TormeVanApp.isLowPowerWakeupSupported()) {
                        int solution = TormeVanUtils.getDefaultSolution();
                        RecognizerWrapper.getInstance().setSolution(solution);
                    }
                    if (WakeupConfigManager.isTormeVanOn()) {
                        WakeupConfigManager.startWakeupService();
                    }
                }
                storeAovConfig();
            }
        }
    }

    // 响应TWS服务就绪状态的变化
    private class TwsReadyObserver extends ContentObserver {
        public TwsReadyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (isTwsReady()) {
                bindTwsService(false);
            } else {
                unbindTwsService();
            }
        }
    }

    // 响应入耳状态的变化改变enable
    private class EarStatusObserver extends ContentObserver {
        public EarStatusObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (!WakeupConfigManager.isSupportAov()) {
                TormeVanLog.logDebug(tag, "EarStatusObserver isSupportAov false!!");
                resetAovAndTws();
                return;
            }

            earStatus = WakeupConfigManager.getEarStatus();

            TormeVanLog.logDebug(tag, "onChange earStatus:" + earStatus + ", twsStatus:" + twsAovStatus
                    + ", mAovConfig:" + aovConfig.toString());
            if (aovConfig.isEnabled() && earStatus == 1) {
                WakeupConfigManager.updateAovConfig(aovConfig.getAovType());
                WakeupConfigManager.updateAovEnabled(aovConfig.isEnabled());
            } else {
                resetAovAndTws();
            }
        }
    }
}
