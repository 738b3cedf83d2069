/*
 * Stores wake-word audio clips on disk and uploads them through a native library when uploading is
 * enabled and the device is on Wi-Fi. One process-wide instance loads the library in its
 * constructor. offerAudio writes a clip named timestamp_wakeText_label.pcm, keeping at most three
 * clips, then checkAndUpload lazily starts a low-priority HandlerThread. On that thread, INIT
 * moves the state from UNINIT to IDLE through native init, UPLOAD drains the directory oldest
 * first, and QUIT uninitialises and stops the looper, while a connectivity receiver repeats the
 * check on network changes. The nested Strategy lowers wake thresholds and describes a wake event
 * in a Bundle.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 离线唤醒优化管理器.
 */
public class IvwOptimizeManager {
    private static final String TAG = "IvwOptmMgr";

    /**
     * Serves both as the preference key that persists the switch across restarts and as the
     * setParam/getParam key that toggles uploading at runtime.
     */
    private static final String PREF_KEY_UPLOAD_ENABLE = "ivwoptm_upload_enable";

    // 本地最多保留的待上传音频数.
    private static final int AUDIO_MAX_COUNT = 3;

    private static final String AUDIO_POSTFIX = ".pcm";

    // 音频文件名字段分隔符, 文件名格式为: 时间戳_唤醒词_标识.pcm
    private static final String AUDIO_NAME_SEN = "_";

    /**
     * A saved name must split into exactly these three fields on "_"; a wake text that itself
     * contains "_" produces more fields, so uploadPendingAudio deletes that file without sending
     * it.
     */
    private static final int AUDIO_NAME_FIELD_COUNT = 3;

    /**
     * Label written into the file name when the caller passes a null or empty label.
     */
    private static final String DEFAULT_LABEL = "0";

    public Context context = null;

    /**
     * UNLOAD means the library failed to load and public calls answer -101; UNINIT is loaded but
     * not initialised; IDLE is initialised; UPLOAD means an upload pass is running on the handler
     * thread.
     */
    public enum State {
        UNLOAD, UNINIT, IDLE, UPLOAD
    }

    public State state = State.UNLOAD;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed manager.
     */
    public static volatile IvwOptimizeManager instance = null;

    public IvwOptimizeLib nativeLib = null;

    public String audioDir = null;

    public ConnectivityReceiver netReceiver = null;
    public UploadHandler uploadHandler = null;

    /**
     * Holds the caller's appId from MscConfig, not the constructor argument of the same name; it
     * stays null when no listener is set, and initOptimizer passes it to native init.
     */
    public String configValue = null;

    public PrefStore prefs = null;

    public boolean uploadEnable = false;

    /**
     * If the library fails to load, the constructor returns early with state still UNLOAD and
     * audioDir and prefs left null, so every later public call must pass the UNLOAD guard first.
     */
    public IvwOptimizeManager(Context context, String configValue) {
        this.context = context;

        nativeLib = new IvwOptimizeLib();
        if (!nativeLib.load(context, configValue)) {
            SpeechLog.error(TAG, "lib load failed");
            return;
        }
        SpeechLog.info(TAG, "lib loaded, version = " + nativeLib.getVersion());

        audioDir = context.getFilesDir().getAbsolutePath() + File.separator + "ivwoptm";

        CallerInfo params = MscConfig.getListener();
        if (null != params) {
            this.configValue = params.appId;
        }
        prefs = SpeechEngineFactory.create(context, "ivwoptm");
        uploadEnable = prefs.getBoolean2(PREF_KEY_UPLOAD_ENABLE, false);
        SpeechLog.info(TAG, "C mUploadEnable = " + uploadEnable);

        // The state leaves UNLOAD before the receiver is registered, so a broadcast arriving
        // immediately passes the receiver's UNLOAD check.
        setState(State.UNINIT);

        if (uploadEnable) {
            registerNetReceiver();
        }
    }

    /**
     * 获取离线唤醒优化实例.
     */
    public static IvwOptimizeManager getInstance(Context context, String configValue) {
        // Once an instance exists, later context and configValue arguments are ignored; the first
        // caller's context is kept for the instance's lifetime.
        if (null == instance) {
            synchronized (IvwOptimizeManager.class) {
                if (null == instance) {
                    instance = new IvwOptimizeManager(context, configValue);
                }
            }
        }
        return instance;
    }

    /**
     * 释放离线唤醒优化实例.
     */
    public static void releaseInstance() {
        // After release the slot is cleared, so the next getInstance builds a new manager and
        // loads the library again.
        synchronized (IvwOptimizeManager.class) {
            if (null != instance) {
                instance.release();
                instance = null;
            }
        }
    }

    /**
     * 获取当前离线唤醒优化实例, 不保证实例一定存在.
     *
     * @return 当前离线唤醒优化实例, 如果已被释放则返回 null.
     */
    public static IvwOptimizeManager peekInstance() {
        // The lock gives a consistent read of the slot, but the instance may be released right
        // after it is returned.
        IvwOptimizeManager inst;
        synchronized (IvwOptimizeManager.class) {
            inst = instance;
        }
        return inst;
    }

    /**
     * 离线唤醒优化训练数据添加.
     *
     * @param audio 训练音频数据.
     * @param wakeText 唤醒词.
     * @param label 训练结果标识, 为空时取 "0".
     *
     * @return 错误码, 0 表示成功, 其它表示失败.
     */
    public int offerAudio(byte[] audio, String wakeText, String label) {
        // Empty input is rejected with 1002 before the state is checked, so a manager in UNLOAD
        // still answers 1002 for bad arguments.
        if (null == audio || 0 == audio.length || TextUtils.isEmpty(wakeText)) {
            SpeechLog.error(TAG, "offer err, audio or wakeText is empty");
            return 1002;
        }

        if (State.UNLOAD == state) {
            SpeechLog.error(TAG, "offer err, unload");
            return -101;
        }

        // A failed save is only logged; the upload check still runs so clips saved earlier can go
        // out. The result comes from checkAndUpload, which returns 0 on every path.
        int ret = saveAudio(audio, wakeText, label);
        if (0 != ret) {
            SpeechLog.error(TAG, "save err");
        }

        return checkAndUpload();
    }

    /**
     * 设置参数值.
     *
     * @param key 参数键. 除 `ivwoptm_upload_enable` 外, 含义与 nativeLib.setParam() 一致.
     * @param value 参数值.
     *
     * @return 错误码, 0 表示成功, 其它表示失败.
     */
    public int setParam(String key, String value) {
        if (State.UNLOAD == state) {
            SpeechLog.error(TAG, "setParam err, unload");
            return -101;
        }

        if (PREF_KEY_UPLOAD_ENABLE.equals(key)) {
            // Boolean.parseBoolean treats anything other than a case-insensitive "true", including
            // null, as false, which also unregisters the receiver.
            uploadEnable = Boolean.parseBoolean(value);
            SpeechLog.info(TAG, "setParam mUploadEnable = " + uploadEnable);
            prefs.putBoolean(PREF_KEY_UPLOAD_ENABLE, uploadEnable);

            if (uploadEnable) {
                registerNetReceiver();
            } else {
                unregisterNetReceiver();
            }
            return 0;
        }

        // Every key except the upload switch is passed straight to the native library and its
        // status returned.
        return nativeLib.setParam(key, value);
    }

    /**
     * 获取参数值.
     *
     * @param key 参数键. 仅支持 `ivwoptm_upload_enable`, 其它键返回 null.
     *
     * @return 参数值.
     */
    public String getParam(String key) {
        String value = null;
        if (State.UNLOAD == state) {
            SpeechLog.error(TAG, "getParam err, unload");
            return null;
        }

        if (PREF_KEY_UPLOAD_ENABLE.equals(key)) {
            // Yields "true" or "false"; any other key leaves the value null.
            value = "" + uploadEnable;
        }
        return value;
    }

    /**
     * 检查是否有待上传的音频, 如果有则启动上传.
     */
    public final int checkAndUpload() {
        // Uses the same instance lock as saveAudio, setState and the handler's state switch, so
        // scheduling decisions see a consistent state.
        synchronized (IvwOptimizeManager.this) {
            if (!uploadEnable) {
                SpeechLog.info(TAG, "upload off");
                return 0;
            }
            boolean isWifi = ConfigManager.isWifi(context);
            SpeechLog.info(TAG, "checkAndUpload isWifi = " + isWifi);
            // Off Wi-Fi no thread is started and nothing is queued; the connectivity receiver
            // calls back in here when the network changes.
            if (!isWifi) {
                return 0;
            }
            if (null == uploadHandler) {
                // The thread is created once and reused; its looper serialises INIT, UPLOAD and
                // QUIT in the order they were sent.
                HandlerThread thread = new HandlerThread("IvwOptm", Thread.MIN_PRIORITY);
                thread.start();
                uploadHandler = new UploadHandler(thread.getLooper());
            }

            // INIT is queued ahead of UPLOAD so initialisation runs first; if init fails the state
            // stays UNINIT, the upload pass does nothing, and the next check queues INIT again.
            if (State.UNINIT == state) {
                uploadHandler.sendEmptyMessage(UploadHandler.IVW_OPTM_MSG_INIT);
            }

            // No new pass is queued while one is still pending; a running pass may have listed
            // the directory before newly saved files arrived.
            if (!uploadHandler.hasMessages(UploadHandler.IVW_OPTM_MSG_UPLOAD)) {
                uploadHandler.sendEmptyMessage(UploadHandler.IVW_OPTM_MSG_UPLOAD);
            }
        }
        return 0;
    }

    /**
     * Registers at most one receiver; repeat calls while one is registered do nothing.
     */
    public final int registerNetReceiver() {
        synchronized (IvwOptimizeManager.this) {
            if (null == netReceiver) {
                netReceiver = new ConnectivityReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(netReceiver, filter);
            }
        }
        return 0;
    }

    public final int unregisterNetReceiver() {
        synchronized (IvwOptimizeManager.this) {
            if (null != netReceiver) {
                context.unregisterReceiver(netReceiver);
                netReceiver = null;
            }
        }
        return 0;
    }

    /**
     * Returns the native status unchanged; uploadPendingAudio treats 1006 as a signal to stop the
     * pass.
     */
    public final int nativeUpload(byte[] audio, String params, String label) {
        int status = nativeLib.upload(audio, audio.length, params);
        SpeechLog.info(TAG, "ivwOptimizeUpload status = " + status);
        return status;
    }

    /**
     * Unregisters the receiver, drops queued messages only while a pass is marked UPLOAD, then
     * queues QUIT; a pass already executing finishes its loop before QUIT runs, and uninit happens
     * on the handler thread, not here.
     */
    public final int release() {
        if (State.UNLOAD == state) {
            SpeechLog.error(TAG, "release err, unload");
            return -101;
        }

        unregisterNetReceiver();

        if (null != uploadHandler) {
            if (State.UPLOAD == state) {
                uploadHandler.removeCallbacksAndMessages(null);
            }

            uploadHandler.sendEmptyMessage(UploadHandler.IVW_OPTM_MSG_QUIT);
        }

        return 0;
    }

    /**
     * Runs on the handler thread. Init and uninit lock on the class, so native init and uninit
     * calls from any manager instance never overlap.
     */
    public final int initOptimizer() {

        int status = 0;
        if (State.UNINIT == state) {
            synchronized (IvwOptimizeManager.class) {
                status = nativeLib.init(configValue, null);
            }

            // Debug output is produced only when the log level is 3 or lower.
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ivwOptimizeInit status = " + status);
            }

            // Only a zero status advances to IDLE; any other status leaves UNINIT so a later INIT
            // can retry.
            if (0 == status) {
                setState(State.IDLE);
            }
        }


        return status;
    }

    public final int uninitOptimizer() {
        int status = 0;
        // Uninit is attempted only from IDLE, and the state returns to UNINIT whatever status the
        // library reports.
        if (State.IDLE == state) {
            synchronized (IvwOptimizeManager.class) {
                status = nativeLib.uninit();
            }

            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "ivwOptimizeUninit status = " + status);
            }

            setState(State.UNINIT);
        }

        return status;
    }

    /**
     * Takes the instance lock; callers already holding it re-enter, since Java monitors are
     * reentrant.
     */
    public final int setState(State state) {
        synchronized (IvwOptimizeManager.this) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "setState " + this.state + " -> " + state);
            }
            this.state = state;
        }
        return 0;
    }

    public final int saveAudio(byte[] audio, String wakeText, String label) {
        int ret = 0;
        synchronized (IvwOptimizeManager.this) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "save begin");
            }


            // The directory is created on first save; if listing still fails, audioFiles is null
            // and trimming is skipped.
            File dirFile = new File(audioDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File[] audioFiles = dirFile.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".pcm");
                }
            });

            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "save | audioFiles.length = " + (null == audioFiles ? 0 : audioFiles.length) + ", AUDIO_MAX_COUNT = " + AUDIO_MAX_COUNT);
            }

            // 超出上限时删除最早的音频, 为新音频留出位置.
            if (null != audioFiles && AUDIO_MAX_COUNT <= audioFiles.length) {
                Arrays.sort(audioFiles);
                for (int i = 0; i < audioFiles.length - AUDIO_MAX_COUNT + 1; ++i) {
                    File file = audioFiles[i];
                    file.delete();
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "save | delete " + file);
                    }
                }
            }
            if (TextUtils.isEmpty(label)) {
                label = DEFAULT_LABEL;
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "isChar empty set to def = " + label);
                }
            }
            // Builds, for example, audioDir/12345_hi_0.pcm from time 12345, wake text "hi" and the
            // default label.
            String audioName = audioDir + File.separator + System.currentTimeMillis() + AUDIO_NAME_SEN + wakeText + AUDIO_NAME_SEN + label + AUDIO_POSTFIX;

            OutputStream os = null;

            try {
                os = new FileOutputStream(audioName);
                os.write(audio);
                SpeechLog.info(TAG, "save ok, savePath = " + audioName);
            } catch (Throwable t) {
                SpeechLog.errorThrowable(TAG, "", t);
                // A failed open or write returns -2; the stream is still closed in finally when it
                // was opened.
                ret = -2;
            } finally {
                if (null != os) {
                    try {
                        os.close();
                    } catch (Throwable t2) {
                        SpeechLog.errorThrowable(TAG, "", t2);
                    }
                }
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "save end");
            }

            return ret;
        }
    }

    /**
     * Receives every connectivity change while uploading is enabled and repeats checkAndUpload,
     * which itself re-checks Wi-Fi and the upload switch.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "onReceive CONNECTIVITY_ACTION");
                }

                if (State.UNLOAD == state) {
                    SpeechLog.error(TAG, "onReceive err, unload");
                    return;
                }
                checkAndUpload();
            }
        }
    }

    public class UploadHandler extends Handler {

        /**
         * 初始化算法任务.
         */
        public static final int IVW_OPTM_MSG_INIT = 101;
        /**
         * 退出算法任务.
         */
        public static final int IVW_OPTM_MSG_QUIT = 102;
        /**
         * 启动待上传音频的上传任务.
         */
        public static final int IVW_OPTM_MSG_UPLOAD = 103;

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the three below are ignored.
            super.handleMessage(msg);
            switch (msg.what) {
                case IVW_OPTM_MSG_INIT:
                    initOptimizerTask();
                    break;

                case IVW_OPTM_MSG_QUIT:
                    quitTask();
                    break;

                case IVW_OPTM_MSG_UPLOAD:
                    uploadPendingAudio();
                    break;
            }
        }

        public final int initOptimizerTask() {

            int ret = IvwOptimizeManager.this.initOptimizer();
            if (0 != ret) {
                SpeechLog.error(TAG, "init err");
            }
            return ret;
        }

        /**
         * The state check and the switch to UPLOAD happen together under the instance lock, so a
         * concurrent checkAndUpload or release sees the pass as running.
         */
        public final int uploadPendingAudio() {

            boolean canUpload;
            synchronized (IvwOptimizeManager.this) {
                canUpload = State.IDLE == state || State.UPLOAD == state;
                if (canUpload) {
                    setState(IvwOptimizeManager.State.UPLOAD);
                }
            }
            if (canUpload) {

                    // A missing or unreadable directory yields null and the pass ends with no
                    // uploads.
                    File[] audioFiles = new File(audioDir).listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(AUDIO_POSTFIX);
                        }
                    });

                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "audioFiles.length = " + (null == audioFiles ? 0 : audioFiles.length) + ", AUDIO_MAX_COUNT = " + AUDIO_MAX_COUNT);
                    }

                    if (null != audioFiles && 0 < audioFiles.length) {
                        // Sorting by name sends the oldest timestamps first.
                        Arrays.sort(audioFiles);
                        for (int i = 0; i < audioFiles.length; ++i) {
                            File audioFile = audioFiles[i];
                            String audioPath = audioFile.getAbsolutePath();
                            // Strips ".pcm" and splits on "_", so 12345_hi_0 gives wake text "hi"
                            // in fields[1] and label "0" in fields[2].
                            String fileName = audioFiles[i].getName().replace(AUDIO_POSTFIX, "");
                            String fields[] = fileName.split(AUDIO_NAME_SEN);
                            if (null == fields || AUDIO_NAME_FIELD_COUNT != fields.length) {
                                SpeechLog.error(TAG, "illegal file name, audioPath = " + audioPath);
                                audioFiles[i].delete();
                                continue;
                            }

                            // Wi-Fi is checked again for each file; files skipped after Wi-Fi is
                            // lost stay on disk for a later pass.
                            boolean isWifi = ConfigManager.isWifi(IvwOptimizeManager.this.context);
                            SpeechLog.info(TAG, "onMsgUpload isWifi = " + isWifi);
                            if (!isWifi) {
                                continue;
                            }

                            AudioFileReader audReader = null;
                            byte[] audio = null;
                            String label = fields[2];
                            String wakeText = fields[1];
                            // The read holds the instance lock so saveAudio cannot trim or write
                            // files while this clip is being read.
                            synchronized (IvwOptimizeManager.this) {
                                audReader = new AudioFileReader(IvwOptimizeManager.this.context, 258, audioPath, null);
                                audio = audReader.readRes(0, -1);
                                audReader.close();
                            }
                            // An unreadable clip is skipped but kept on disk.
                            if (null == audio) {
                                continue;
                            }
                            SpeechLog.info(TAG, "isChar: " + label + " wakeText: " + wakeText);
                            int status = nativeUpload(audio, "waketext=" + wakeText, label);
                            // Status 1006 ends the pass and keeps this file and every later one
                            // for the next pass.
                            if (1006 == status) {
                                SpeechLog.warn(TAG, "overflow");
                                break;
                            }

                            // Any status other than 1006, including other non-zero codes, deletes
                            // the clip after the call.
                            audioFiles[i].delete();
                            SpeechLog.info(TAG, "upload end, audioPath = " + audioPath);
                        }
                    }
                    // Returns to IDLE only if no further UPLOAD message is queued; otherwise the
                    // state stays UPLOAD and the next message runs another pass.
                    synchronized (IvwOptimizeManager.this) {
                        if (!hasMessages(IVW_OPTM_MSG_UPLOAD)) {
                            setState(State.IDLE);
                        }
                    }
            }
            return 0;
        }

        /**
         * Uninitialises first, then quits the looper; messages still queued behind QUIT are not
         * delivered.
         */
        public final int quitTask() {

            int ret = IvwOptimizeManager.this.uninitOptimizer();
            getLooper().quit();
            return ret;
        }

    }

    // 唤醒优化策略: 调整唤醒阀值, 并根据唤醒结果生成优化信息.
    public static class Strategy {

        private static final String TAG = "IvwOptmMgr.Strategy";

        /**
         * Used both as the delay budget after a wake and as padding around the requested audio
         * window.
         */
        private static final long SDK_TIME_MS = 300L;

        private static final long AUDIO_FRONT_LEN_MS = 2000L;

        private static final String CMS_SEN = ";";

        private static final int MIN_CMS = 600;

        /**
         * Original thresholds saved by adjustCms, one per wake word, so buildWakeBundle can
         * compare a wake score with the unadjusted threshold.
         */
        public int[] cmsValues = null;

        /**
         * 根据唤醒结果生成唤醒优化信息, 包括延时、请求音频的时间范围及是否允许唤醒.
         */
        public Bundle buildWakeBundle(int cms, int index, long beginMs, long actualMs, String[] wakeTexts, long nowMs) {
            boolean isOptm = true;
            long optmBeginMs = 0;
            long optmEndMs = 0;
            boolean canWake = true;
            String wakeText = null;

            // A missing array, an out-of-range index or an empty wake text yields a Bundle holding
            // only is_optm = false.
            if (null == wakeTexts || index < 0 || index >= wakeTexts.length) {
                SpeechLog.warn(TAG, "mWakeTexts illegal");
                isOptm = false;
            } else {
                wakeText = wakeTexts[index];
                if (TextUtils.isEmpty(wakeText)) {
                    SpeechLog.warn(TAG, "wakeText is empty");
                    isOptm = false;
                }
            }

            long delayMs = 0;
            if (isOptm) {
                // With actualMs 1000 and nowMs 1100 the delay is 300 - 100 = 200; it turns
                // negative once more than 300 ms have passed since the wake.
                delayMs = SDK_TIME_MS - (nowMs - actualMs);
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "delay = " + delayMs);
                }

                // With beginMs 500 and actualMs 1800 the gap 1300 is within 2000, so the window
                // starts at 500 - 300 = 200; with beginMs 0 and actualMs 5000 it starts at 5000 -
                // 2000 = 3000.
                if (AUDIO_FRONT_LEN_MS >= (actualMs - beginMs)) {
                    optmBeginMs = beginMs - SDK_TIME_MS;
                } else {
                    optmBeginMs = actualMs - AUDIO_FRONT_LEN_MS;
                }

                // Clamps at zero, so beginMs 100 gives -200 and then 0.
                if (0 > optmBeginMs) {
                    optmBeginMs = 0;
                }

                optmEndMs = actualMs + SDK_TIME_MS;

                // A wake accepted by the lowered threshold but scoring below the original is
                // marked non-waking: original 1000 lowered to 800, score 850 gives can_wake false.
                if (null != cmsValues && 0 <= index && cmsValues.length > index && (cmsValues[index] > cms)) {
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "ignore wake");
                    }
                    canWake = false;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("is_optm", isOptm);

            if (isOptm) {
                bundle.putLong("delay", delayMs);
                bundle.putLong("optm_begin_ms", optmBeginMs);
                bundle.putLong("optm_end_ms", optmEndMs);
                bundle.putString("wake_text", wakeText);
                bundle.putBoolean("can_wake", canWake);
            }
            return bundle;
        }

        /**
         * 临时调整唤醒优化阀值, 按照 80% 的比例下调, 不按比例时减去 20.
         *
         * @param cms 原系统唤醒阀值, 使用 ';' 分隔.
         *
         * @return 修改后的阀值.
         */
        public String adjustCms(String cms) {
            // Returns the input unchanged when it has no entries or any entry fails to parse, and
            // otherwise rebuilds cmsValues from the parsed entries.
            String retCms = cms;
            String originCm[] = cms.split(CMS_SEN);
            if (null == originCm || 0 == originCm.length) {
                SpeechLog.error(TAG, "splitCms is empty");
                return retCms;
            }

            StringBuilder sbCms = new StringBuilder();
            cmsValues = new int[originCm.length];

            // With the fixed "606", at least MIN_CMS, isRatio is true, so each value is scaled to
            // four fifths.
            String cmsSplit = "606";
            boolean isRatio = MIN_CMS <= Integer.parseInt(cmsSplit);

            int originValue = 0;
            for (int i = 0; originCm.length > i; ++i) {
                String cm = originCm[i];

                try {
                    originValue = Integer.parseInt(cm);
                } catch (NumberFormatException e) {
                    SpeechLog.errorThrowable(TAG, "", e);
                    // One non-numeric entry abandons the whole adjustment and returns the original
                    // string.
                    return retCms;
                }

                cmsValues[i] = originValue;

                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "originCms[" + i + "] = " + originValue);
                }

                // A separator goes before every value except the first, so "1000;500" becomes
                // "800;400".
                if (0 < sbCms.length()) {
                    sbCms.append(CMS_SEN);
                }
                int procedCm = 0;
                if (isRatio) {
                    // Integer division truncates, so 1003 becomes 4012 / 5 = 802.
                    procedCm = originValue * 4 / 5;
                } else {
                    procedCm = originValue - 20;
                }

                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "procedCm = " + procedCm);
                }
                sbCms.append(procedCm);
            }

            retCms = sbCms.toString();
            return retCms;
        }
    }
}
