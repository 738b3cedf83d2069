/*
 * Keeps a singleton wrapper around an IvwOptmAccessor engine that stores wake-word audio clips as
 * .pcm files in an app-private directory and uploads them later over Wi-Fi. offer saves a clip
 * with saveAudio and then calls checkAndUpload. That method, and the NetworkReceiver on each
 * connectivity change, queue init and upload messages on a lazily created HandlerThread, and
 * MsgHandler runs them there in order. The State field tracks UNLOAD, then UNINIT, IDLE and
 * UPLOAD, and every public entry point checks it. Strategy, a separate static helper, rescales
 * wake thresholds and builds a timing Bundle for one wake event.
 */
package com.solnetor.speechsdk.pro;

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

import com.solnetor.speechsdk.core.EngineFactory3;
import com.solnetor.speechsdk.core.EnvironmentInfo;
import com.solnetor.speechsdk.core.IvwOptmAccessor;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.speechsdk.core.ResourceConfig;
import com.solnetor.speechsdk.core.ResourceReader2;
import com.solnetor.speechsdk.core.StorageInterface;
import com.solnetor.speechsdk.core.UploadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Two locks are in use: the instance lock guards the state, the receiver, the handler and the
 * audio directory, and the class lock wraps the engine's init and uninit calls.
 */
public class MscNative {

    private static final String TAG = "IvwOptmMgr";

    public IvwOptmAccessor engine;

    public Context context;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built object.
     */
    public static volatile MscNative instance;

    /**
     * UNLOAD means the native library failed to load. UNINIT means it is loaded but the optimizer
     * is not set up. IDLE means it is set up, and UPLOAD means an upload pass is running on the
     * handler thread.
     */
    public enum State {UNLOAD, UNINIT, IDLE, UPLOAD}

    /**
     * Stays UNLOAD when the constructor returns early, and every method that checks for UNLOAD
     * then refuses to work.
     */
    public State state = State.UNLOAD;

    /**
     * saveAudio prunes old clips so that at most this many .pcm files exist after a new clip is
     * written.
     */
    private static final int AUDIO_MAX_COUNT = 3;

    public String audioDir = null;

    private static final int MSG_INIT = 101;

    private static final int MSG_RELEASE = 102;

    private static final int MSG_UPLOAD = 103;

    /**
     * Taken from UploadData's resource config rather than from the constructor argument, and stays
     * null when no config is returned.
     */
    public String modelPath = null;

    public StorageInterface prefs = null;

    /**
     * Persisted in prefs, so the switch set through setParam survives a restart and is reloaded in
     * the constructor.
     */
    public boolean uploadEnable = false;

    public NetworkReceiver receiver = null;

    public MsgHandler handler = null;

    /**
     * When loadLibrary fails, the constructor returns before audioDir, prefs and the state are
     * set, so the object stays UNLOAD.
     */
    public MscNative(Context context, String modelPath) {
        this.context = context;
        engine = new IvwOptmAccessor();
        boolean b = engine.loadLibrary(context, modelPath);
        if (!b) {
            Logger2.error(TAG, "lib load failed");
            return;
        }

        String version = engine.getVersion();
        Logger2.info(TAG, "lib loaded, version = " + version);

        audioDir = context.getFilesDir().getAbsolutePath()
                + File.separator + "ivwoptm";

        ResourceConfig resourceConfig = UploadData.getListener();
        if (null != resourceConfig)
            this.modelPath = resourceConfig.modelPath;

        String nameSpace = "ivwoptm";
        prefs = EngineFactory3.create(context, nameSpace);
        uploadEnable = prefs.getBoolean("ivwoptm_upload_enable", false);
        Logger2.info(TAG, "C mUploadEnable = " + uploadEnable);

        setState(State.UNINIT);

        if (uploadEnable)
            registerNetworkReceiver();
    }

    /**
     * Double-checked locking. Once an instance exists, the context and modelPath of later calls
     * are ignored.
     */
    public static MscNative getInstance(Context context, String modelPath) {
        if (null == instance) {
            synchronized (MscNative.class){
                if (null == instance) {
                    instance = new MscNative(context, modelPath);
                }
            }
        }
        return instance;
    }

    /**
     * release only queues the engine shutdown on the handler thread, so that work can still run
     * after the field is cleared here.
     */
    public static void destroy() {
        synchronized (MscNative.class) {
            if (null != instance) {
                instance.release();
                instance = null;
            }
        }
    }

    public static MscNative peekInstance() {
        synchronized (MscNative.class) {
            return instance;
        }
    }

    /**
     * Always returns 0. When upload is off or Wi-Fi is down, nothing is queued, and the next
     * connectivity broadcast or offer retries.
     */
    public final int checkAndUpload() {
        synchronized (this) {

            if (uploadEnable) {

                boolean isWifi = EnvironmentInfo.isWifiConnected(context);
                Logger2.info(TAG, "checkAndUpload isWifi = " + isWifi);

                if (isWifi) {

                    if (null == handler) {
                        // The second argument is the thread's priority. The handler and its thread
                        // are created once and reused for every later pass.
                        HandlerThread handlerThread = new HandlerThread("IvwOptm", 1);
                        handlerThread.start();
                        handler = new MsgHandler(handlerThread.getLooper());
                    }

                    // MSG_INIT is sent before MSG_UPLOAD on the same looper, so init runs first.
                    // If init fails, the state stays UNINIT, the upload pass does nothing, and the
                    // next call sends MSG_INIT again.
                    if (State.UNINIT == state) {
                        handler.sendEmptyMessage(MSG_INIT);
                    }

                    // At most one upload pass is queued at a time; a pass that is already running
                    // may have listed the directory before newly saved files arrived.
                    if (!handler.hasMessages(MSG_UPLOAD)) {
                        handler.sendEmptyMessage(MSG_UPLOAD);
                    }
                }

            } else {
                Logger2.info(TAG, "upload off");
            }

            return 0;
        }
    }

    /**
     * Only the upload switch is readable, as "true" or "false". Every other name returns null.
     */
    public String getParam(String param) {

        if (State.UNLOAD == state) {
            Logger2.error(TAG, "getParam err, unload");
            return null;
        }

        String value = null;
        if ("ivwoptm_upload_enable".equals(param)) {
            value = uploadEnable + "";
        }
        return value;
    }

    /**
     * Runs on the handler thread. It does nothing outside UNINIT, so a duplicate MSG_INIT after a
     * successful init returns 0 without calling the engine.
     */
    public final int initEngine() {

        int ret = 0;

        if (State.UNINIT == state) {

            synchronized (MscNative.class) {
                ret = engine.initOptimizer(modelPath, null);
            }

            // Debug output is emitted only when the logger's level is 3 or lower, and the same
            // check guards every debug line below.
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ivwOptimizeInit status = " + ret);
            }

            if (0 == ret) {
                setState(State.IDLE);
            }

        }

        return ret;
    }

    /**
     * Returns 1002 when the audio or wake text is empty and -101 when unloaded. Otherwise it
     * returns checkAndUpload's 0, even if the clip could not be saved.
     */
    public int offer(byte[] data, String waketexts, String isChar) {

        if (null == data || 0 == data.length
                || TextUtils.isEmpty(waketexts)) {
            Logger2.error(TAG, "offer err, audio or wakeText is empty");
            return 1002;
        }

        if (State.UNLOAD == state) {
            Logger2.error(TAG, "offer err, unload");
            return -101;
        }

        int ret = saveAudio(data, waketexts, isChar);
        if (0 != ret) {
            Logger2.error(TAG, "save err");
        }

        return checkAndUpload();
    }

    /**
     * Idempotent, so repeated enable calls register only one receiver.
     */
    public final int registerNetworkReceiver() {
        synchronized (this) {
            if (null == receiver) {
                receiver = new NetworkReceiver();
                IntentFilter networkIntentFilter = new IntentFilter();
                networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, networkIntentFilter);
            }
        }

        return 0;
    }

    /**
     * The unregister happens before the release is queued, so no later broadcast can schedule new
     * work.
     */
    public final int release() {

        if (State.UNLOAD == state) {
            Logger2.error(TAG, "release err, unload");
            return -101;
        }

        unregisterNetworkReceiver();

        if (null != handler) {

            // Pending messages are dropped only while a pass is running. Otherwise an already
            // queued init or upload still runs before MSG_RELEASE.
            if (State.UPLOAD == state) {
                handler.removeCallbacksAndMessages(null);
            }

            // Released on the handler thread, so it waits for any pass in progress to finish.
            handler.sendEmptyMessage(MSG_RELEASE);
        }

        return 0;
    }

    /**
     * Returns 0 on success or -2 when writing fails. The wake text must not contain an underscore,
     * because handleUpload splits the name on underscores into exactly three parts and deletes any
     * file that does not fit.
     */
    public final int saveAudio(byte[] data, String waketexts, String isChar) {
        synchronized (this) {

            int ret = 0;

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "save begin");
            }

            File audioDirFile = new File(audioDir);
            if (!audioDirFile.exists()) {
                audioDirFile.mkdirs();
            }

            File[] audioFiles = audioDirFile.listFiles(new FilenameFilter(){
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".pcm");
                }
            });

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "save | audioFiles.length = "
                    + (null == audioFiles ? 0 : audioFiles.length)
                    + ", AUDIO_MAX_COUNT = " + AUDIO_MAX_COUNT);
            }

            // keep room for the new file by dropping the oldest ones
            if (null != audioFiles && AUDIO_MAX_COUNT <= audioFiles.length) {

                // File sorts by path, and names start with the millisecond timestamp, so for
                // equal-length timestamps this puts the oldest files first.
                Arrays.sort(audioFiles);

                // With 3 files present, 3 - 3 + 1 = 1 is deleted, leaving 2 plus the new one. With
                // 5 present, 3 are deleted.
                for (int i = 0; i < audioFiles.length - AUDIO_MAX_COUNT + 1; i++) {
                    audioFiles[i].delete();
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "save | delete " + audioFiles[i]);
                    }
                }
            }

            // A missing flag is stored as "0", so the file name always has a third part.
            if (TextUtils.isEmpty(isChar)) {

                isChar = "0";

                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "isChar empty set to def = "
                        + "0");
                }
            }

            // file name format: <timestamp>_<wakeText>_<isChar>.pcm
            String audioPath = audioDir + File.separator
                + System.currentTimeMillis() + "_" + waketexts + "_"
                + isChar + ".pcm";

            OutputStream output = null;

            try {
                // Any Throwable here, including a missing directory, yields -2, and the finally
                // block still closes the stream when it was opened.
                output = new FileOutputStream(audioPath);
                output.write(data);
                Logger2.info(TAG, "save ok, savePath = " + audioPath);
            }
            catch (Throwable t) {
                Logger2.error(TAG, "", t);
                ret = -2;
            }
            finally {
                if (null != output) {
                    try {
                        output.close();
                        output = null;
                    } catch (Throwable t) {
                        Logger2.error(TAG, "", t);
                    }
                }
            }

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "save end");
            }

            return ret;
        }
    }

    /**
     * Returns -101 when unloaded and 0 for the upload switch. Any other name is passed to the
     * engine, and its result is returned.
     */
    public int setParam(String param, String value) {

        if (State.UNLOAD == state) {
            Logger2.error(TAG, "setParam err, unload");
            return -101;
        }

        if ("ivwoptm_upload_enable".equals(param)) {

            uploadEnable = Boolean.parseBoolean(value);
            Logger2.info(TAG, "setParam mUploadEnable = " + uploadEnable);
            // Saved before the receiver is toggled, so the constructor restores the same switch on
            // the next start.
            prefs.putBoolean("ivwoptm_upload_enable", uploadEnable);

            if (uploadEnable) {
                registerNetworkReceiver();
            }
            else {
                unregisterNetworkReceiver();
            }

            return 0;
        }

        return engine.setParam(param, value);
    }

    /**
     * Locked on the instance so that handleUpload's final check and checkAndUpload's queueing see
     * a consistent state.
     */
    public final int setState(State to) {
        synchronized (this) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "setState " + state + " -> " + to);
            }
            state = to;
        }
        return 0;
    }

    /**
     * Only acts from IDLE. It moves to UNINIT whatever the engine returns, so a later
     * checkAndUpload will init again.
     */
    public final int uninitEngine() {
        int ret = 0;
        if (State.IDLE == state) {
            synchronized (MscNative.class) {
                ret = engine.uninitOptimizer();
            }
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "ivwOptimizeUninit status = " + ret);
            }
            setState(State.UNINIT);
        }
        return ret;
    }

    public final int unregisterNetworkReceiver() {
        synchronized (this) {
            if (null != receiver) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
        return 0;
    }

    /**
     * Sends the whole clip with its length and the "waketext=" string, and returns the engine's
     * raw status.
     */
    public final int upload(byte[] audio, String waketexts, String isChar) {
        int status = engine.uploadData(audio, audio.length, waketexts);
        Logger2.info(TAG, "ivwOptimizeUpload status = " + status);
        return status;
    }

    /**
     * A receiver registered without a handler runs on the main thread, so checkAndUpload only
     * queues messages there and leaves the uploads to the handler thread.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "onReceive CONNECTIVITY_ACTION");
                }

                if (State.UNLOAD == state) {

                    Logger2.error(TAG, "onReceive err, unload");
                    return;
                }

                // Runs on any connectivity change. checkAndUpload itself checks the switch and
                // Wi-Fi.
                checkAndUpload();
            }
        }
    }

    /**
     * Processes one message at a time on its single looper, so init, upload passes and release
     * never overlap with each other.
     */
    public class MsgHandler extends Handler {

        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

            case MSG_INIT:
                handleInit();
                break;

            case MSG_UPLOAD:
                handleUpload();
                break;

            case MSG_RELEASE:
                handleRelease();
                break;
            }
        }

        public final int handleInit() {
            int ret = initEngine();
            if (0 != ret) {
                Logger2.error(TAG, "init err");
            }
            return ret;
        }

        /**
         * Quitting the looper ends the thread. Messages sent to this handler afterwards are not
         * processed.
         */
        public final int handleRelease() {
            int ret = uninitEngine();
            getLooper().quit();
            return ret;
        }

        /**
         * Takes the instance lock only while reading each file and when leaving the UPLOAD state,
         * so saveAudio and checkAndUpload are not held up by the network uploads.
         */
        public final int handleUpload() {
            {

                // From UNINIT, for example after a failed init, the pass does nothing and the
                // files stay for a later pass.
                if (State.IDLE == state || State.UPLOAD == state) {

                    setState(State.UPLOAD);

                    File audioDirFile = new File(audioDir);

                    File[] audioFiles = audioDirFile.listFiles(new FilenameFilter(){
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".pcm");
                        }
                    });

                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug(TAG, "audioFiles.length = "
                            + (null == audioFiles ? 0 : audioFiles.length)
                            + ", AUDIO_MAX_COUNT = " + AUDIO_MAX_COUNT);
                    }

                    if (null != audioFiles && audioFiles.length > 0) {

                        // Oldest first, so when the engine reports overflow, the newer clips are
                        // the ones left behind.
                        Arrays.sort(audioFiles);

                        String isChar = null;
                        String wakeText = null;

                        for (int i = 0; i < audioFiles.length; ++i) {

                            String audioPath = audioFiles[i].getAbsolutePath();
                            String name = audioFiles[i].getName();
                            // replace removes every ".pcm", and split turns
                            // "<timestamp>_<wakeText>_<isChar>" into three parts. An extra
                            // underscore anywhere gives more parts, and the file is deleted.
                            name = name.replace(".pcm", "");
                            String[] prepared = name.split("_");

                            if (null == prepared || 3 != prepared.length) {
                                Logger2.error(TAG, "illegal file name, audioPath = " + audioPath);
                                audioFiles[i].delete();
                                continue;
                            }

                            // Checked before each file, so losing Wi-Fi mid-pass skips the
                            // remaining files without deleting them.
                            boolean isWifi = EnvironmentInfo.isWifiConnected(context);
                            Logger2.info(TAG, "onMsgUpload isWifi = " + isWifi);
                            if (!isWifi) {
                                continue;
                            }

                            byte[] audio = null;

                            synchronized (MscNative.this) {
                                // saveAudio may have dropped this file since the listing.
                                if (!audioFiles[i].exists()) {
                                    continue;
                                }
                                try {
                                    wakeText = prepared[1];
                                    isChar = prepared[2];
                                } finally {
                                    ResourceReader2 reader = new ResourceReader2(
                                        context, 258, audioPath, null);
                                    // Reads the whole file from offset 0. The read happens under
                                    // the same lock that saveAudio uses, so a clip cannot be
                                    // deleted halfway through reading.
                                    audio = reader.readRes(0, -1);
                                    reader.close();
                                }
                            }

                            Logger2.info(TAG, "isChar: " + isChar + " wakeText: " + wakeText);

                            // The network call runs outside the instance lock. isChar is passed
                            // along, but only the wake text goes to the engine.
                            int ret = upload(audio, "waketext=" + wakeText, isChar);
                            // On status 1006 the pass stops, keeping this file and every later one
                            // for the next pass.
                            if (1006 == ret) {
                                Logger2.warn(TAG, "overflow");
                                break;
                            }
                            // Any status other than 1006 counts as done, so the file is deleted
                            // even when the upload returned an error.
                            audioFiles[i].delete();
                            Logger2.info(TAG, "upload end, audioPath = " + audioPath);
                        }
                    }

                    // checkAndUpload queues MSG_UPLOAD under this same lock. If one is already
                    // queued, the state stays UPLOAD so that release knows to drop it.
                    synchronized (MscNative.this) {
                        if (!hasMessages(MSG_UPLOAD)) {
                            setState(State.IDLE);
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Keeps the thresholds parsed by the last adjustCms call, and buildWakeBundle compares against
     * them. They stay null until adjustCms has run.
     */
    public static class Strategy {
        public int[] thresholds = null;
        /**
         * For input "1000;1500" it returns "800;1200", and thresholds becomes [1000, 1500]. When
         * any entry is not an integer, the input is returned unchanged, while thresholds keeps the
         * values parsed before it.
         */
        public String adjustCms(String cms) {
            String originCms = null;
            String[] splitCms = cms.split(";");
            if(null == splitCms || 0 == splitCms.length){
                Logger2.error("IvwOptmMgr.Strategy", "splitCms is empty");
                return cms;
            }else{
                StringBuilder sb = new StringBuilder();

                int length = splitCms.length;
                thresholds = new int[length];

                // The parsed constant is 606, which is at least 600, so each value takes the
                // four-fifths branch.
                int number = Integer.parseInt("606");
                boolean isSootyKernel = 600 <= number;
                for (int i = 0; length > i; ++i) {
                    int procedCm = -1;
                    try{
                        originCms = splitCms[i];
                        int oCm = Integer.parseInt(originCms);
                        thresholds[i] = oCm;
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("IvwOptmMgr.Strategy", "originCms[" + i + "] = " + oCm);
                        }
                        if (0 < sb.length()) {
                            sb.append(";");
                        }
                        if (isSootyKernel) {
                            // Integer division truncates: 1234 gives 4936 / 5 = 987.
                            procedCm = 4 * oCm / 5;
                        }else{
                            procedCm = oCm - 20;
                        }
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("IvwOptmMgr.Strategy", "procedCm = " + procedCm);
                        }
                        sb.append(procedCm);
                    }catch(NumberFormatException e){
                        Logger2.error("IvwOptmMgr.Strategy", "", e);
                        return cms;
                    }
                }

                String temp = sb.toString();
                return temp;
            }
        }

        /**
         * Every timestamp is an elapsed-realtime millisecond value from the caller. When the index
         * is out of range or the wake text is empty, the bundle holds only is_optm = false.
         */
        public Bundle buildWakeBundle(int originCm,
                                      int index,
                                      long elapsedRealtimeMsOfLastWake,
                                      long elapsedRealtimeMsOfCurrentWake,
                                      String[] wakeTexts,
                                      long elapsedRealtimeMsOfMsg) {
            String currentWakeText = null;
            long beginMs = 0;
            long endMs = 0;
            long delay = 0;
            boolean isOptm = false;
            boolean canWake = true;

            if (null != wakeTexts && 0 <= index && index < wakeTexts.length) {

                currentWakeText = wakeTexts[index];

                if (!TextUtils.isEmpty(currentWakeText)) {

                    // Time left in a 300 ms window after the wake. With the wake at 10000 and the
                    // message at 10120, delay is 180, and it goes negative when the message is
                    // late.
                    delay = 300L - (elapsedRealtimeMsOfMsg
                        - elapsedRealtimeMsOfCurrentWake);
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("IvwOptmMgr.Strategy", "delay = " + delay);
                    }

                    // With the last wake at 9000 and the current one at 10000, the gap is 1000, so
                    // the window begins at 8700. With the last wake at 5000, the gap is 5000, so
                    // it begins at 8000. Either way it is clamped to 0 below.
                    if (2000L >= elapsedRealtimeMsOfCurrentWake
                        - elapsedRealtimeMsOfLastWake) {
                        beginMs = elapsedRealtimeMsOfLastWake - 300L;
                    }
                    else {
                        beginMs = elapsedRealtimeMsOfCurrentWake - 2000L;
                    }

                    if (0 > beginMs) {
                        beginMs = 0;
                    }

                    // The window always ends 300 ms after the current wake, for example at 10300.
                    endMs = elapsedRealtimeMsOfCurrentWake + 300L;

                    // a wake whose original threshold is above the reported score must not wake
                    if (null != thresholds
                            && 0 <= index && thresholds.length > index
                            && thresholds[index] > originCm) {
                        canWake = false;
                        if (3 >= Logger2.getLogLevel()) {
                            Logger2.debug("IvwOptmMgr.Strategy", "ignore wake");
                        }
                    }

                    isOptm = true;
                }
                else {
                    Logger2.warn("IvwOptmMgr.Strategy", "wakeText is empty");
                }
            }
            else {
                Logger2.warn("IvwOptmMgr.Strategy", "mWakeTexts illegal");
            }

            // The delay, window, text and can_wake keys are written only when is_optm is true, so
            // readers should check is_optm first.
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_optm", isOptm);
            if (isOptm) {
                bundle.putLong("delay", delay);
                bundle.putLong("optm_begin_ms", beginMs);
                bundle.putLong("optm_end_ms", endMs);
                bundle.putString("wake_text", currentWakeText);
                bundle.putBoolean("can_wake", canWake);
            }
            return bundle;
        }
    }
}
