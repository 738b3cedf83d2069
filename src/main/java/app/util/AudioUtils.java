/*
 * Tracks which packages are recording audio and uses that to decide whether voice wakeup may
 * start. It also has helpers for audio focus, vendor audio parameters, channel interleaving and
 * WAV headers. The static initializer loads the package whitelist, starts a handler thread, queues
 * a first refresh and registers a system recording callback. Every recording change is posted to
 * that thread, where updateRecordingPkgs splits the active recorders into whitelisted and other
 * sets, and the change is then forwarded to callbacks added through registerRecordingCallback.
 * canStartWakeup, canLowPowerStartWakeup and isMapRecording read those two sets.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AudioUtils {
    private static final String TAG = "AudioUtils";
    /**
     * Names whose recording is tolerated by canStartWakeup; filled only by updateRecordWhiteList.
     */
    private static Set<String> recordWhiteList = new HashSet<>();
    /**
     * Rebuilt together with blackRecordPkgs on each refresh: whitelisted recorders other than the
     * skipped package here, every other active recorder in the next set.
     */
    private static Set<String> whiteRecordPkgs = new HashSet<>();
    private static Set<String> blackRecordPkgs = new HashSet<>();
    /**
     * -1 means not resolved yet; getTtsStreamType caches its first result here, including the
     * fallback.
     */
    private static int ttsStreamType = -1;
    /**
     * Raw reply of the active-recording query. It is null until first queried and "" when nothing
     * records, so getPkgRecording queries on its own only once.
     */
    private static String recordingPkgs = null;
    /**
     * Listeners run on the handler thread after each refresh; registerRecordingCallback keeps them
     * free of duplicates.
     */
    private static List<AudioManager.AudioRecordingCallback> recordingCallbacks = new ArrayList<>();;
    private static AudioManager.AudioRecordingCallback recordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);
            if (audioHandler != null) {
                // obtainMessage does not queue the message, so the removeMessages call below drops
                // only older pending refreshes. A burst of changes therefore collapses into one
                // refresh carrying the latest configs.
                Message message = audioHandler.obtainMessage(MSG_UPDATE_RECORDING_PKGS);
                message.obj = configs;
                audioHandler.removeMessages(MSG_UPDATE_RECORDING_PKGS);
                audioHandler.sendMessage(message);
            } else {
                TormeVanLog.logWarn(TAG, "onRecordingConfigChanged: handler is null!");
            }
        }
    };
    private static AudioManager audioManager;
    private static HandlerThread handlerThread;
    private static AudioHandler audioHandler;

    private static final int MSG_UPDATE_RECORDING_PKGS = 1;

    /**
     * Refreshes the recording sets before forwarding, so listeners already see the new
     * whitelisted/other split when they get the config list.
     */
    static class AudioHandler extends Handler {
        public AudioHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_RECORDING_PKGS:
                    refreshRecordingPkgs();
                    TormeVanLog.logInfo(TAG, "MSG_UPDATE_RECORDING_PKGS : " + recordingPkgs);
                    if (recordingCallbacks != null && !recordingCallbacks.isEmpty()) {
                        Iterator callbackIter = recordingCallbacks.iterator();
                        while (callbackIter.hasNext()) {
                            AudioManager.AudioRecordingCallback callback = (AudioManager.AudioRecordingCallback) callbackIter.next();
                            // msg.obj is null for the initial refresh queued by the static
                            // initializer, so a listener can receive a null list.
                            callback.onRecordingConfigChanged((List) msg.obj);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static {
        // The whitelist is loaded before the first refresh is queued, so that refresh classifies
        // recorders against it.
        updateRecordWhiteList();
        audioManager = (AudioManager) TormeVanApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        handlerThread = new HandlerThread("tormevan_audio");
        handlerThread.start();
        audioHandler = new AudioHandler(handlerThread.getLooper());
        // Queues an initial refresh so the sets reflect recordings already running before any
        // change callback arrives.
        audioHandler.sendEmptyMessage(MSG_UPDATE_RECORDING_PKGS);
        // Passing audioHandler makes the system deliver callbacks on the "tormevan_audio"
        // thread, not on the main thread.
        getAudioManager().registerAudioRecordingCallback(recordingCallback, audioHandler);
    }

    public static void setParameters2(String parameters) {
        // Null or empty strings are ignored; anything else goes straight to
        // AudioManager.setParameters.
        if (!TextUtils.isEmpty(parameters)) {
            TormeVanLog.logDebug(TAG, "setParameters " + parameters);
            ((AudioManager) TormeVanApp.getAppContext().getSystemService(Context.AUDIO_SERVICE)).setParameters(parameters);
        }
    }

    /**
     * Interleaves per-channel 16-bit data, two bytes per channel per frame. Example with two
     * channels and dataLength 4: [a0 a1 a2 a3] and [b0 b1 b2 b3] become [a0 a1 b0 b1 a2 a3 b2 b3].
     * Each channel array needs at least dataLength bytes. With an odd dataLength the last step
     * also reads index dataLength from each channel.
     */
    public static byte[] spliceChannel(byte[][] channelsData, int dataLength) {
        if (channelsData == null || channelsData.length == 0) {
            TormeVanLog.logError(TAG, "spliceChannel | channelDatas is empty");
            return null;
        }
        int channelSize = channelsData.length;
        int length = dataLength * channelSize;
        byte[] destData = new byte[length];
        for (int i = 0; i < dataLength; i += 2) {
            int destPos = i * channelSize;
            for (int j = 0; j < channelSize; j++) {
                destData[destPos] = channelsData[j][i];
                destData[destPos + 1] = channelsData[j][i + 1];
                destPos += 2;
            }
        }
        return destData;
    }

    /**
     * Inverse of spliceChannel. dataLength is used as the channel count and rawDataLen as the
     * number of interleaved bytes. Example with two channels and rawDataLen 8: [a0 a1 b0 b1 a2 a3
     * b2 b3] becomes [a0 a1 a2 a3] and [b0 b1 b2 b3]. Null is returned for a count below 1, empty
     * data, or a length that is not positive or not a multiple of the count.
     */
    public static byte[][] splitChannel(int dataLength, byte[] rawData, int rawDataLen) {
        if (1 > dataLength) {
            TormeVanLog.logError(TAG, "splitChannel | invalid channelCount = " + dataLength);
            return null;
        } else if (rawData == null || rawData.length == 0) {
            TormeVanLog.logError(TAG, "splitChannel | channelsData is empty");
            return null;
        } else if (rawDataLen <= 0 || rawDataLen % dataLength > 0) {
            TormeVanLog.logError(TAG, "splitChannel | invalid channelsDataSize = " + rawDataLen);
            return null;
        } else {
            // Each channel gets rawDataLen / count bytes; if that is odd, the last pair write goes
            // one past the channel array and throws.
            byte[][] channelsData = new byte[dataLength][(rawDataLen / dataLength)];
            for (int i = 0; i < channelsData[0].length; i += 2) {
                int srcPos = i * dataLength;
                for (int j = 0; j < dataLength; j++) {
                    channelsData[j][i] = rawData[srcPos];
                    channelsData[j][i + 1] = rawData[srcPos + 1];
                    srcPos += 2;
                }
            }
            return channelsData;
        }
    }

    /**
     * Removing a callback that was never registered changes nothing.
     */
    public static void unregisterRecordingCallback(AudioManager.AudioRecordingCallback callback) {
        if (callback == null || recordingCallbacks == null) {
            return;
        }
        recordingCallbacks.remove(callback);
    }

    /**
     * Reads the ';'-separated preference and replaces the set with its non-blank entries, so
     * "a.b;;c.d" gives {a.b, c.d}. When the preference is blank, the built-in defaults are added
     * on top of whatever the set already holds, without clearing.
     */
    public static void updateRecordWhiteList() {
        if (recordWhiteList == null) {
            recordWhiteList = new HashSet();
        }
        String whiteListStr = (String) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "record_write_list", "");
        // Any exception in here, such as a null preference value reaching trim, leaves the set as
        // it was and is only printed.
        try {
            if (!"".equals(whiteListStr.trim())) {
                recordWhiteList.clear();
                for (String pkg : whiteListStr.split(";")) {
                    if (!(pkg == null || "".equals(pkg.trim()))) {
                        recordWhiteList.add(pkg);
                    }
                }
            } else {
                // The defaults include the package that updateRecordingPkgs skips and the audio
                // server binary path.
                recordWhiteList.add("com.baidu.BaiduMap");
                recordWhiteList.add("com.baidu.BaiduMap:MapVoiceProcess");
                recordWhiteList.add("com.autonavi.minimap");
                recordWhiteList.add("com.vivo.speechtest");
                recordWhiteList.add("com.tencent.map");
                recordWhiteList.add("com.vivo.tormevan");
                recordWhiteList.add("com.qiaoancloud");
                recordWhiteList.add("com.vivo.car.networking");
                recordWhiteList.add("net.easyconn.carman.neutral");
                recordWhiteList.add("com.baidu.carlife.vivo");
                recordWhiteList.add("com.baidu.carlife");
                recordWhiteList.add("com.vivo.aiservice");
                recordWhiteList.add("/system/bin/audioserver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TormeVanLog.logDebug(TAG, "updateRecordWhiteList: " + recordWhiteList.toString());
    }

    /**
     * Queries the vendor parameter that lists active recorders as ';'-separated names, drops any
     * ':' suffix and sorts each name into the whitelisted or other set. Example: reply
     * "a.b:svc;c.d" with a.b whitelisted gives white {a.b} and other {c.d}. The class lock keeps
     * canStartWakeup and canLowPowerStartWakeup from reading half-rebuilt sets.
     */
    private static synchronized void updateRecordingPkgs() {
        recordingPkgs = getAudioManager().getParameters("get_active_recording_pkg");
        // Both sets are emptied before parsing, so a recorder that stopped is gone after the next
        // refresh.
        whiteRecordPkgs.clear();
        blackRecordPkgs.clear();
        if (TextUtils.isEmpty(recordingPkgs)) {
            recordingPkgs = "";
        } else {
            for (String pkg : recordingPkgs.split(";")) {
                String tempPkg = pkg;
                if (!TextUtils.isEmpty(tempPkg)) {
                    // Only the text before the first ':' is kept and compared.
                    if (tempPkg.contains(":")) {
                        tempPkg = tempPkg.split(":")[0];
                    }
                    if (recordWhiteList.contains(tempPkg)) {
                        // This package lands in neither set, so its own recording alone never
                        // blocks wakeup.
                        if (!tempPkg.equals("com.vivo.tormevan")) {
                            whiteRecordPkgs.add(tempPkg);
                        }
                    } else {
                        blackRecordPkgs.add(tempPkg);
                    }
                }
            }
        }
        TormeVanLog.logInfo(TAG, "updateRecordingPkgs, sRecordingPkgs = " + recordingPkgs + ", sWhiteRecordPkgs : " + whiteRecordPkgs.size() + ", sBlackRecordPkgs : " + blackRecordPkgs.size());
    }

    /**
     * Counterpart of requestAudioFocus. Without earphones it unmutes streams 3 and 5 (direction
     * 100 is ADJUST_UNMUTE) and then abandons focus, so calling it after requestAudioFocus undoes
     * that mute.
     */
    public static void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager == null) {
            audioManager = (AudioManager) TormeVanApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        boolean isHasEarphone = WakeupConfigManager.isEarphoneConnected();
        if (!isHasEarphone) {
            audioManager.adjustStreamVolume(3, 100, 0);
            audioManager.adjustStreamVolume(5, 100, 0);
        }
        TormeVanLog.logDebug(TAG, "abandonAudioFocus " + audioManager.abandonAudioFocus(listener));
    }

    static void refreshRecordingPkgs() {
        updateRecordingPkgs();
    }

    /**
     * Returns a new array holding the 44-byte header followed by raw; null input gives null. An
     * audioFormat of 3 (ENCODING_PCM_8BIT) is written as 8 bits per sample, anything else as 16.
     */
    public static byte[] addWavHeader(byte[] raw, int sampleRate, int chNum, int audioFormat) {
        if (raw == null) {
            return null;
        }
        byte[] pcm = raw;
        byte[] header = createWavHeader(pcm.length, sampleRate, chNum, audioFormat == 3 ? 8 : 16);
        ByteBuffer buf = ByteBuffer.allocate(pcm.length + 44);
        buf.put(header);
        buf.put(pcm);
        return buf.array();
    }

    /**
     * True when neither set holds a recorder, or when isOnlyInnerRecord finds only remote-submix
     * captures. The sets come from the last refresh, while configs come from the caller.
     */
    public static synchronized boolean canLowPowerStartWakeup(List<AudioRecordingConfiguration> configs) {
        boolean z = true;
        if ((!whiteRecordPkgs.isEmpty() || !blackRecordPkgs.isEmpty()) && !isOnlyInnerRecord(configs)) {
            z = false;
        }
        TormeVanLog.logDebug(TAG, "canLowPowerStartWakeup \uff1a" + z);
        return z;
    }

    /**
     * Like canLowPowerStartWakeup, but also true while only whitelisted packages record. Example:
     * white {x}, other {} gives true; white {}, other {y} with a microphone config gives false.
     */
    public static synchronized boolean canStartWakeup(List<AudioRecordingConfiguration> configs) {
        boolean z = true;
        if ((!whiteRecordPkgs.isEmpty() || !blackRecordPkgs.isEmpty()) && !isMapRecording() && !isOnlyInnerRecord(configs)) {
            z = false;
        }
        TormeVanLog.logDebug(TAG, "canStartWakeup \uff1a" + z);
        return z;
    }

    /**
     * True only for the exact reply "check_recording_active_state=true"; any other reply, null
     * included, gives false.
     */
    public static boolean checkRecordingActiveState(Context context) {
        String param = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getParameters("check_recording_active_state");
        boolean isActive = "check_recording_active_state=true".equals(param);
        TormeVanLog.logDebug(TAG, "checkRecodingActiveState value is " + param + ", result " + isActive);
        return isActive;
    }

    /**
     * Same exact-match rule as checkRecordingActiveState, for the open-state key.
     */
    public static boolean checkRecordingOpenState(Context context) {
        String param = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getParameters("check_recording_open_state");
        boolean isOpen = "check_recording_open_state=true".equals(param);
        TormeVanLog.logDebug(TAG, "checkRecordingOpenState value is " + param + ", result " + isOpen);
        return isOpen;
    }

    // 44-byte PCM WAV header; the data chunk size bytes hold the audio data length
    private static byte[] createWavHeader(int totalAudioLen, int sampleRate, int chNum, int bitsPerSample) {
        // Example: 16000 Hz mono with 3200 audio bytes gives byteRate 16000*2*1 = 32000 and
        // totalDataLen 3236, which is stored little-endian in bytes 4 to 7 as A4 0C 00 00.
        int byteRate = sampleRate * 2 * chNum;
        // The 36 counts the header bytes after the first 8, which this size field does not
        // include.
        int totalDataLen = 36 + totalAudioLen;
        byte[] header = new byte[44];
        header[0] = (byte) 82;
        header[1] = (byte) 73;
        header[2] = (byte) 70;
        header[3] = (byte) 70;
        header[4] = (byte) (totalDataLen & 255);
        header[5] = (byte) ((totalDataLen >> 8) & 255);
        header[6] = (byte) ((totalDataLen >> 16) & 255);
        header[7] = (byte) ((totalDataLen >> 24) & 255);
        header[8] = (byte) 87;
        header[9] = (byte) 65;
        header[10] = (byte) 86;
        header[11] = (byte) 69;
        header[12] = (byte) 102;
        header[13] = (byte) 109;
        header[14] = (byte) 116;
        header[15] = (byte) 32;
        header[16] = (byte) 16;
        header[17] = (byte) 0;
        header[18] = (byte) 0;
        header[19] = (byte) 0;
        header[20] = (byte) 1;
        header[21] = (byte) 0;
        header[22] = (byte) chNum;
        header[23] = (byte) 0;
        header[24] = (byte) (sampleRate & 255);
        header[25] = (byte) ((sampleRate >> 8) & 255);
        header[26] = (byte) ((sampleRate >> 16) & 255);
        header[27] = (byte) ((sampleRate >> 24) & 255);
        header[28] = (byte) (byteRate & 255);
        header[29] = (byte) ((byteRate >> 8) & 255);
        header[30] = (byte) ((byteRate >> 16) & 255);
        header[31] = (byte) ((byteRate >> 24) & 255);
        header[32] = (byte) (chNum * 2);
        header[33] = (byte) 0;
        header[34] = (byte) bitsPerSample;
        header[35] = (byte) 0;
        header[36] = (byte) 100;
        header[37] = (byte) 97;
        header[38] = (byte) 116;
        header[39] = (byte) 97;
        header[40] = (byte) (totalAudioLen & 255);
        header[41] = (byte) ((totalAudioLen >> 8) & 255);
        header[42] = (byte) ((totalAudioLen >> 16) & 255);
        header[43] = (byte) ((totalAudioLen >> 24) & 255);
        return header;
    }

    /**
     * Returns the manager cached by the static initializer, creating it only if the field is still
     * null.
     */
    public static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) TormeVanApp.getAppContext().getSystemService("audio");
        }
        return audioManager;
    }

    /**
     * Returns the text after the first '=' of a "key=value" reply. A reply without a value yields
     * "OFF_WORK", the same value needRestartWakeup treats as powered off.
     */
    private static String getIA6XXFwState(Context context) {
        String[] ret = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getParameters("IA6XX Frimware State").split("=");
        String result = "OFF_WORK";
        if (ret.length > 1) {
            result = ret[1];
        } else {
            TormeVanLog.logWarn(TAG, "Failed to get getIA6XXFwState status.");
        }
        TormeVanLog.logDebug(TAG, "getIA6XXFwState status is " + result);
        return result;
    }

    /**
     * Queries only on first use; later calls return the value kept current by the handler
     * refreshes.
     */
    public static String getPkgRecording() {
        if (recordingPkgs == null) {
            updateRecordingPkgs();
        }
        TormeVanLog.logInfo(TAG, "getPkgRecording: " + recordingPkgs);
        return recordingPkgs;
    }

    /**
     * Calls getClientPackageName through reflection; a null config or any reflection failure gives
     * "".
     */
    public static String getClientPackageName(AudioRecordingConfiguration config) {
        String pkg = "";
        if (config != null) {
            try {
                pkg = (String) AudioRecordingConfiguration.class.getDeclaredMethod("getClientPackageName").invoke(config);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "", e);
            }
        }
        return pkg;
    }

    public static int getStreamVolume2(int streamType) {
        return ((AudioManager) TormeVanApp.getAppContext().getSystemService("audio")).getStreamVolume(streamType);
    }

    /**
     * Reads STREAM_ASSISTANT once by reflection and caches it; getInt ignores the manager argument
     * for this static field. If the lookup fails, 3 (STREAM_MUSIC) is cached instead. The method
     * returns -1 while nothing is cached and context is null.
     */
    public static int getTtsStreamType(Context context) {
        if (ttsStreamType == -1 && context != null) {
            AudioManager manager = (AudioManager) context.getSystemService("audio");
            try {
                ttsStreamType = AudioManager.class.getField("STREAM_ASSISTANT").getInt(manager);
            } catch (Exception e) {
                TormeVanLog.logWarn(TAG, "getTtsStreamType error, use default streamType 3");
                ttsStreamType = 3;
            }
        }
        return ttsStreamType;
    }

    /**
     * True only when whitelisted packages record and nothing else does; this read does not take
     * the class lock.
     */
    public static boolean isMapRecording() {
        boolean z = false;
        if (!whiteRecordPkgs.isEmpty() && blackRecordPkgs.isEmpty()) {
            z = true;
        }
        TormeVanLog.logDebug(TAG, "isMapRecording: " + z);
        return z;
    }

    /**
     * True only when the chip state reads "OFF_WORK" and isPhoneOffHook is false. Because an
     * unreadable state also comes back as "OFF_WORK", a failed query asks for a restart unless the
     * phone is off hook.
     */
    public static boolean needRestartWakeup(Context context) {
        String str = "OFF_WORK";
        boolean z = true;
        boolean isDspPowerOff = str.equals(getIA6XXFwState(context));
        if (!isDspPowerOff || SpecialStateUtil.isPhoneOffHook(context)) {
            z = false;
        }
        TormeVanLog.logDebug(TAG, "needRestartWakeup flag = " + z);
        return z;
    }

    /**
     * False below API 29, for a null or empty list, or when every entry is null. Otherwise it is
     * true only when each non-null config uses source 8, stopping at the first one that does not.
     */
    public static boolean isOnlyInnerRecord(List<AudioRecordingConfiguration> configs) {
        boolean z = false;
        if (Build.VERSION.SDK_INT >= 29 && configs != null && configs.size() != 0) {
            boolean onlyInner = false;
            for (AudioRecordingConfiguration config : configs) {
                if (config != null) {
                    int audioSource = config.getAudioSource();
                    // 8 is the remote submix (internal) audio source
                    if (audioSource != 8) {
                        onlyInner = false;
                        break;
                    }
                    onlyInner = true;
                }
            }
            z = onlyInner;
        }
        TormeVanLog.logDebug(TAG, "OnlyInnerRecord ? " + z);
        return z;
    }

    /**
     * True only when every non-empty entry contains the agent package name and at least one does;
     * the first other entry returns false at once. Matching is by substring, so "own.pkg:svc"
     * counts while "own.pkg;x.y" gives false.
     */
    public static boolean isRecordingOwnPkg() {
        String pkgNames = getPkgRecording();
        String ownPkg = WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext());
        boolean result = false;
        if (!TextUtils.isEmpty(pkgNames)) {
            List<String> ownPkgArray = Arrays.asList(pkgNames.split(";"));
            for (int i = 0; i < ownPkgArray.size(); i++) {
                String tempOwnPkg = (String) ownPkgArray.get(i);
                if (!TextUtils.isEmpty(tempOwnPkg) && !tempOwnPkg.contains(ownPkg)) {
                    return false;
                }
                if (!TextUtils.isEmpty(tempOwnPkg) && tempOwnPkg.contains(ownPkg)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same rule as isRecordingOwnPkg, checked against the fixed voice recognition package name.
     */
    public static boolean isVoiceRecognitionRecording() {
        String pkgNames = getPkgRecording();
        boolean result = false;
        if (!TextUtils.isEmpty(pkgNames)) {
            List<String> ownPkgArray = Arrays.asList(pkgNames.split(";"));
            for (int i = 0; i < ownPkgArray.size(); i++) {
                String tempOwnPkg = (String) ownPkgArray.get(i);
                if (!TextUtils.isEmpty(tempOwnPkg) && !tempOwnPkg.contains("com.vivo.voicerecognition")) {
                    return false;
                }
                if (!TextUtils.isEmpty(tempOwnPkg) && tempOwnPkg.contains("com.vivo.voicerecognition")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Appends each name followed by two spaces, so two configs give "a  b  "; a failed lookup adds
     * only the spaces.
     */
    public static String getClientPackageNames(List<AudioRecordingConfiguration> configs) {
        String clientPkg = "";
        if (configs != null && configs.size() > 0) {
            for (AudioRecordingConfiguration config : configs) {
                clientPkg = clientPkg + getClientPackageName(config) + "  ";
            }
        }
        return clientPkg;
    }

    /**
     * Null and duplicate callbacks are ignored; registered ones run on the handler thread after
     * each refresh.
     */
    public static void registerRecordingCallback(AudioManager.AudioRecordingCallback callback) {
        if (callback == null) {
            return;
        }
        if (recordingCallbacks == null) {
            recordingCallbacks = new ArrayList<>();
        }
        if (recordingCallbacks.contains(callback)) {
            return;
        }
        recordingCallbacks.add(callback);
    }

    /**
     * Without earphones, mutes streams 3 and 5 (direction -100 is ADJUST_MUTE). It then requests
     * focus on stream 3 with duration hint 4 (AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE). The mute stays
     * until abandonAudioFocus runs.
     */
    public static void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager == null) {
            audioManager = (AudioManager) TormeVanApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        boolean isHasEarphone = WakeupConfigManager.isEarphoneConnected();
        if (!isHasEarphone) {
            audioManager.adjustStreamVolume(3, -100, 0);
            audioManager.adjustStreamVolume(5, -100, 0);
        }
        TormeVanLog.logDebug(TAG, "requestAudioFocus " + audioManager.requestAudioFocus(listener, 3, 4));
    }

    /**
     * Sends the screen state to the audio HAL as an on or off key=value parameter.
     */
    public static void setHwChipScreenStatus(Context context, boolean screenOn) {
        String param;
        if (screenOn) {
            param = "stdev_st_hw_chip_screen_state=on";
        } else {
            param = "stdev_st_hw_chip_screen_state=off";
        }
        TormeVanLog.logDebug(TAG, "setHwChipScreenStatus param " + param);
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setParameters(param);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when a USB microphone or headset is plugged in (it takes the recording away from the
     * phone's microphones).
     */
    public static boolean isUsbAudioConnected() {
        for (android.media.AudioDeviceInfo device : getAudioManager().getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            int type = device.getType();
            if (type == android.media.AudioDeviceInfo.TYPE_USB_DEVICE || type == android.media.AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }
}
