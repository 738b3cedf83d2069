/*
 * Couples a native wake-word engine with a voiceprint engine and runs multi-round voiceprint
 * enrollment on top of them. start loads ';'-separated resource packages into native resource sets
 * numbered from one shared id counter. The "engine_type" parameter creates one native instance,
 * audio ring and WakeHandler thread per wake package; getChannel starts them, readData fans each
 * chunk out to them, and getCount stops them behind a latch. Enrollment runs stop(ParamMap), then
 * writeData per chunk, then setVolume per round until enrollCount rounds are done, then
 * setParamByKey and getMode. Handler threads report failures through pendingErrorCode, and
 * getStatus tears down under the class monitor that also guards self-adapting updates.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Slot;
import com.solnetor.yd.common.ResSet;
import com.solnetor.yd.ivw.Ivw6p0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvwAccessor implements SpeechService {
    /**
     * Bundle handed to init. startEnrollGrammar reads "grammar_path" from it and writes the
     * "focus" grammar list into it before starting the recognizer with the same bundle.
     */
    public Bundle params;
    /**
     * When true, dispatchWakeMessage handles messages on the caller's thread and runVprVerify runs
     * its self-adapt update inline. When false, both go to the WakeHandler threads.
     */
    public final boolean runSync = DefaultParams.FALLBACK_DISABLED;
    /**
     * Decides below whether vprEngine is created at all. When false, vprEngine stays null and the
     * code paths that check it skip voiceprint work.
     */
    public final boolean useVolumeCheck = DefaultParams.ENABLE_CACHE;
    public SpeechListener2 callback;
    public SpeechSessionListener enrollCallback;
    /**
     * engineType holds the flag bits tested by isWakeEnabled (0x100) and isVprEnabled (0x200).
     * enrollIndex counts accepted enrollment rounds. wakeOffsetMs extends the end of every window
     * extractAudio cuts. wakeIndex picks the voiceprint model when there are several wake
     * packages. allResSetCount is the next unused ResSet id.
     */
    public int engineType, enrollIndex, wakeOffsetMs, wakeIndex, allResSetCount;
    /**
     * Wake result whose trailing audio the recognizer is still checking against expectContent.
     * asrListener fills its session and sets ready, and writeData or setVolume then promotes it to
     * currentWakeRes.
     */
    public volatile VoiceConfig pendingEnrollRes;
    /**
     * One inner list per package, in the order of the ';'-separated paths given to start. Index i
     * in vprResSets pairs with index i in enrollResSets during enrollment.
     */
    public List<List<ResSet>> vprResSets, wakeResSets;
    /**
     * vprEnrollResSets are the enrolled voiceprints that start loads for verification.
     * enrollResSets are the empty sets that stop(ParamMap) creates and setVolume fills round by
     * round.
     */
    public List<ResSet> vprEnrollResSets, enrollResSets;
    /**
     * skipResult suppresses the delivery of keyword scores from handleWakeResult and is cleared by
     * getChannel. enrolling is true while the recognizer is checking expected content.
     */
    public boolean isDestroyed, enrolling, skipResult, saveWakeupAudio;
    public boolean outputWakeupAudio = true;
    /**
     * currentWakeRes is the last detected wake result. pendingVprRes holds keyword scores from
     * handleWakeResult during enrollment until setVolume takes them.
     */
    public VoiceConfig currentWakeRes, pendingVprRes;
    /**
     * Voiceprint thresholds keyed by enroll ResSet id. start inserts 0.0F for each enrolled set,
     * and the "vpr_cm" parameter overwrites them by position.
     */
    public SparseArray<Float> vprCmMap = new SparseArray<>();
    /**
     * A non-null enrollAudioBuf is what marks enrollment mode for handleWakeResult, getCount and
     * writeData. wakeAudioBufs holds one ring per wake package, and each ring is written only by
     * that package's handler.
     */
    public CircularBuffer enrollAudioBuf, wakeAudioBufs[];
    /**
     * Keyword count per keyword resource, in load order. The "wake_cm" parameter uses it to split
     * one flat threshold list across the packages.
     */
    public List<Integer> wakeWordCounts;
    /**
     * First nonzero error from a handler thread. Later errors are dropped until the next readData
     * or getCount returns it and resets it to 0.
     */
    public int pendingErrorCode;
    /**
     * Counted down by asrListener on a final result or on an error. setVolume waits on it for at
     * most one second after stopping the recognizer.
     */
    public CountDownLatch enrollLatch;
    public AitalkEngine engine;
    public VolumeHelper volumeListener;
    /**
     * Native wake instance handles, one per wake package. A 0 slot means the "engine_type"
     * parameter still has to create that instance.
     */
    public long wakeInstAddrs[];
    /**
     * Directory and base name used by storeEnrollAudio and by the noise snapshots in setVolume.
     * Both come from parameters.
     */
    public String storeEnrollDir, enrollName;
    /**
     * When empty, saveWakeupAudio falls back to the path from AudioLogger.
     */
    public String wakeupAudioPath = "";
    public float enrollVolumeCm = DefaultParams.PORT_NUMBER.intValue();
    /**
     * Only getChannel sets this, and only at log level 3 or lower. The timing logs that subtract
     * it are therefore meaningful only at that level.
     */
    public long startTimeMs = -1;

    /**
     * When non-empty, the audio after each enrollment wake word is recognized. The round records
     * whether the recognized text contains this string.
     */
    public String expectContent;
    /**
     * Minimum and maximum enrollment durations, in the same units as the wake result's offset and
     * length; setVolume rejects a round outside them. Both start at 0, so "vpr_enroll_max_time"
     * must be set before any round with a positive duration can pass.
     */
    public int minEnrollTime;
    public int maxEnrollTime;

    /**
     * Background level below which a low-SNR enrollment round is tolerated. Set by
     * "key_enroll_snr_quite_background_threshold".
     */
    public int quietSnrThreshold = 25;

    /**
     * Set by getChannel to whether wake detection was started. readData uses it to send audio
     * either to the wake handlers or directly to vprEngine.
     */
    public boolean wakeEnabled = true;
    /**
     * Number of enrollment rounds. enrollAudios has one slot per round.
     */
    public final int enrollCount = DefaultParams.RETRY_COUNT;
    public final byte enrollAudios[][] = new byte[enrollCount][];

    /**
     * Maps a wake keyword id to the index of the voiceprint model package whose model entry names
     * that id. start fills it from getWakeToVprIds, and runVprVerify reads it when there is a
     * single wake package.
     */
    public SparseIntArray vprModelIndexMap;

    /**
     * Translates native status codes into the SDK's codes. For example, 10004 gives 21004 and
     * 10003 gives 0; toErrorCode returns 20999 for any status missing here.
     */
    public final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(10001, 22003);
            put(10002, 25000);
            put(10003, 0);
            put(10004, 21004);
            put(10005, 25107);
            put(10006, 25102);
            put(10007, 25102);
            put(10008, 25102);
            put(10009, 25105);
            put(10010, 25107);
            put(10011, 22003);
            put(10012, 22003);
            put(10013, 100601);
            put(10014, 25109);
            put(60007, 25107);
            put(60011, 25107);
        }
    };
    /**
     * Holds tuning state shared with vprEngine: thresholds, self-adapt switches and enrolled file
     * paths. getStatus and getMode release it.
     */
    public final IvwStrategy config = new IvwStrategy();
    public final WakeupEngine vprEngine = useVolumeCheck
            ? SpeechLog.create(config, vprCmMap)
            : null;
    /**
     * Receives recognizer results while enrollment checks the expected content. It only changes
     * pendingEnrollRes while enrolling is true.
     */
    public ContentCallback asrListener = new ContentCallback() {
        @Override
        public void onStatus(int errorCode) {
            Logger2.error("Ivw6p0Accessor", "asr on error " + errorCode);
            if (enrollLatch != null)
                enrollLatch.countDown();
        }

        // Joins the words of every slot of every result into one string and reports it as event
        // 10701. Once the text contains the expected label, or the result is final, it records the
        // outcome in the pending round and stops the recognizer.
        @Override
        public void onContent(List<AitalkContent> aitalkContents, boolean isLast) {
            if (enrolling) {
                StringBuilder stringBuilder = new StringBuilder();
                for (AitalkContent aitalkContent : aitalkContents) {
                    List<Slot> slots = aitalkContent.slots;
                    for (Slot slot : slots) {
                        // Passing "" concatenates the words with no separator, e.g. {"ab","cd"}
                        // gives "abcd".
                        stringBuilder.append(joinStrings("", slot.words));
                    }
                }
                // The label comes from the session that startEnrollGrammar set up, not from the
                // field with the same name.
                String expectContent = pendingEnrollRes.session.label;
                // Two fixed phrases are rewritten only in the text shown to the caller. The match
                // below still tests the raw text.
                String recognizeContentForShow = stringBuilder.toString().replaceAll("小薇小薇", "小v小v").replaceAll("\u55e8\u557e\u8587", "hi jovi");
                Logger2.info("Ivw6p0Accessor", String.format("asr result %s isLast %b", stringBuilder, isLast));
                // A plain substring test: a label "abc" matches recognized text "xabcx".
                boolean isMatch = stringBuilder.toString().contains(expectContent);
                Logger2.info("Ivw6p0Accessor", String.format("expect content %s  recognize content %s isMatch %b", expectContent, stringBuilder, isMatch));
                Bundle bundle = new Bundle();
                bundle.putString("content", recognizeContentForShow);
                callback.onEvent(10701, 0, 0, bundle);
                // A non-matching partial result changes nothing. A final result closes the round
                // with enabled false if there was no match.
                if (isMatch || isLast) {
                    pendingEnrollRes.session.text = recognizeContentForShow;
                    pendingEnrollRes.session.flag = isLast;
                    pendingEnrollRes.session.enabled = isMatch;
                    pendingEnrollRes.ready = true;
                    // Clearing enrolling stops writeData from feeding more audio to the
                    // recognizer, and later callbacks become no-ops apart from the latch.
                    engine.stop();
                    enrolling = false;
                }
            }
            // Only a final result releases setVolume's wait. An early match stops the engine
            // without counting down here.
            if (isLast && enrollLatch != null) {
                enrollLatch.countDown();
            }

        }
    };
    /**
     * One object serves both the native wake callback and vprEngine's callback. setListener
     * registers it.
     */
    public WakeupListener wakeupListener = new WakeupCallbackAdapter(this);


    /**
     * Runs every native call for one wake instance on that instance's own looper thread. Message 1
     * starts the instance, 2 writes (obj is the audio, arg1 the length), and 3 stops it (obj is a
     * CountDownLatch).
     */
    public class WakeHandler extends Handler {
        public final String tag;
        public final int index;
        public final List<ResSet> resSets;
        public final long instAddr;

        /**
         * resSets and instAddr belong to wake package index. The same index also selects the audio
         * ring in wakeAudioBufs.
         */
        public WakeHandler(Looper looper, String tag, int index, List<ResSet> resSets, long instAddr) {
            super(looper);
            this.tag = tag;
            this.index = index;
            this.resSets = resSets;
            this.instAddr = instAddr;
        }

        /**
         * Buffers the chunk in this package's ring, counts a frame for the volume helper, then
         * feeds the native instance. This runs off the caller's thread, so failures are parked in
         * pendingErrorCode instead of being returned.
         */
        public final void handleWakeData(Message msg) {
            byte[] audioData = (byte[]) msg.obj;
            int dataLength = msg.arg1;
            // 保存唤醒音频
            if (null != wakeAudioBufs) {
                wakeAudioBufs[index].write(audioData, dataLength);
            }
            // 检查当前音量
            if (dataLength > 0 && null != volumeListener) {
                volumeListener.countFrame();
            }
            // Zero-length chunks still reach the native write; only the volume frame count skips
            // them.
            int status = Ivw6p0.JniInstWrite(instAddr, audioData, dataLength);
            int errorCode = toErrorCode(status);
            if (0 != errorCode) {
                Logger2.error(tag, "wake JniInstWrite fail, errorCode = " + errorCode + ", status = " + status);
                // Only the first error is kept until readData or getCount collects it.
                if (0 == pendingErrorCode) {
                    pendingErrorCode = errorCode;
                }
            }
        }

        /**
         * Starts the instance with this package's resource sets. An error does not reach
         * getChannel's return value; it is left in pendingErrorCode.
         */
        public final void startWake() {
            ResSet[] resSetsArray = resSets.toArray(new ResSet[resSets.size()]);
            int status = Ivw6p0.JniInstStart(instAddr, resSetsArray);
            int errorCode = toErrorCode(status);
            if (3 >= Logger2.getLogLevel())
                Logger2.debug(tag, "wake JniInstStart status = " + status + ", errorCode = " + errorCode);
            if (0 != errorCode) {
                if (0 == pendingErrorCode) {
                    pendingErrorCode = errorCode;
                }
            }
        }

        /**
         * Flushes the instance with an empty write, reads the keyword score string, then stops the
         * instance. If this package buffered audio and no wake result is pending, it turns the
         * scores into a VoiceConfig through handleWakeResult.
         */
        public final void stopWake(Message msg) {
            Ivw6p0.JniInstWrite(instAddr, new byte[0], 0);

            String value = Ivw6p0.JniInstGetParam(instAddr, "wdec_param_keyword_score");
            int status = Ivw6p0.JniInstStop(instAddr);
            if (null != wakeAudioBufs
                    && wakeAudioBufs[index].getSize() > 0
                    && null == currentWakeRes) {
                handleWakeResult(value);
            }
            if (3 >= Logger2.getLogLevel())
                Logger2.debug(tag, "wake JniInstStop status = " + status);

            // Counting down only after the stop lets getCount return once every instance has
            // stopped.
            CountDownLatch countDownLatch = (CountDownLatch) msg.obj;
            countDownLatch.countDown();
        }

        /**
         * Dispatches on msg.what. Values other than 1, 2 and 3 are only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 启动
                    startWake();
                    break;
                case 2: // 写入数据
                    handleWakeData(msg);
                    break;
                case 3: // 停止
                    stopWake(msg);
                    break;
                default:
                    Logger2.error(tag, "unsupported msg.what: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Reports whether the native wake library is loaded. Most public methods return 21002 when it
     * is not.
     */
    public boolean isJniLoaded() {
        return Ivw6p0.isJniLoaded();
    }

    /**
     * Loads the native wake library and hands it the current log level. When vprEngine exists, its
     * resources must also load. Returns true only if every step succeeded.
     */
    @Override
    public boolean checkPermission(Context context) {
        String libName = NameUtil.appendSuffix("ivw6p0");
        boolean result = Ivw6p0.loadLibrary(context, libName, false);
        if (result) {
            int logLevel = Logger2.getLogLevel();
            String key = "log_lvl";
            String value = "" + logLevel;
            int status = Ivw6p0.JniGlobalSetParam(key, value);
            if (3 >= Logger2.getLogLevel())
                Logger2.debug("Ivw6p0Accessor", "JniGlobalSetParam key = " + key + ", value = " + value + ", status = " + status);
        }
        if (null != vprEngine) {
            boolean resourcesResult = vprEngine.loadResources(context);
            result = result && resourcesResult;
        }
        return result;
    }

    /**
     * Looks the status up in errorCodeMap, e.g. 60011 gives 25107 and 12345 gives 20999.
     */
    public final int toErrorCode(int status) {
        Integer integer = errorCodeMap.get(status);
        return null != integer ? integer : 20999;
    }

    /**
     * Classifies a package entry by a substring of its name, e.g. "x_IVW_FILLER.bin" gives
     * "IVW_FILLER". Checks run in order and the first match wins. Names containing "IVW_VPR_MLP"
     * get vprEngine's resource version as their type, and null means unknown.
     */
    public final String toResType(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return null;
        }
        if (resName.contains("IVW_MLP")) {
            return "IVW_MLP";
        }
        if (resName.contains("IVW_FILLER")) {
            return "IVW_FILLER";
        }
        if (resName.contains("IVW_KEYWORD")) {
            return "IVW_KEYWORD";
        }
        if (resName.contains("IVW_VPR_MLP")) {
            return vprEngine.getResourceVersion();
        }
        return null;
    }

    /**
     * Registers the resource bytes globally under resSet's id and type, and returns the mapped
     * code.
     */
    public final int addRes(ResSet resSet, byte[] data, int dataLength) {
        int status = Ivw6p0.JniGlobalResAdd(resSet, data, dataLength);
        int errorCode = toErrorCode(status);
        if (3 >= Logger2.getLogLevel())
            Logger2.debug("Ivw6p0Accessor", "JniGlobalResAdd status = " + status + ", errorCode = "
                    + errorCode + ", id = " + resSet.mId + ", type = " + resSet.mType);
        return errorCode;
    }

    /**
     * Counts the keyword lines in the resource's "wres_keyword_ncm" text after passing that text
     * to config, e.g. "a\nb" gives 2. When the text is empty or splits into nothing, it logs and
     * falls back to 1.
     */
    public final int getWakeWordCount(ResSet resSet) {
        String ncm = Ivw6p0.JniGlobalResGetParam(resSet, "wres_keyword_ncm");
        String message;
        if (TextUtils.isEmpty(ncm)) {
            message = "getWakeWordCount | ncm is empty";
        } else {
            config.setKeywordNcm(ncm);
            String[] splitNcms = ncm.split("\n");
            if (null != splitNcms && 0 != splitNcms.length) {
                boolean lastEmpty = TextUtils.isEmpty(splitNcms[splitNcms.length - 1]);
                int count = splitNcms.length;
                return lastEmpty ? count - 1 : count;
            }
            message = "getWakeWordCount | splitNcms is empty";
        }
        Logger2.warn("Ivw6p0Accessor", message);
        return 1;
    }

    /**
     * With enable true, moves the file to "<name>.bak", replacing any older backup; when
     * config.isPaused() (set by "is_vpr_self_adapt_debug") it first keeps a copy named
     * "<name>_<yyyyMMdd_HHmmssSSS>". With enable false, deletes the file and renames the backup
     * back. Returns the rename result, or false on any throwable. Example: "/d/u.bin" is backed up
     * as "/d/u.bin.bak".
     */
    public final boolean backupRes(String curFn, boolean enable) {
        boolean result = false;

        try {
            File curFile = new File(curFn);
            File backupFile = new File(curFn + ".bak");

            if (enable) {
                if (config.isPaused()) {
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                    File saveFile = new File(curFn + "_" + simpleDateFormat.format(date));
                    String saveFileName = saveFile.getPath();
                    IoUtils.copyFile(curFile.getPath(), saveFileName);
                }
                backupFile.delete();
                result = curFile.renameTo(backupFile);
            } else {
                curFile.delete();
                result = backupFile.renameTo(curFile);
            }
        } catch (Throwable e) {
            Logger2.error("Ivw6p0Accessor", "", e);
        }

        return result;
    }

    /**
     * Restores path from its ".bak" copy and loads it into vprEngine under resSet. Returns 0 on
     * success. A restore failure, a read failure or a 25107 load error yields 100610; any other
     * load error is returned as is.
     */
    public final int reloadVprEnrollRes(String path, ResSet resSet) {
        int result = 100610;
        String message;
        if (!backupRes(path, false)) {
            message = "reloadVprEnrollRes | restore fail";
        } else {
            ResourceReader2 reader = new ResourceReader2(null, 258, path, null);
            byte[] data = reader.readRes(0, -1);
            reader.close();
            if (null != data && 0 != data.length) {
                int errorCode = vprEngine.enrollFromBuffer(resSet, data, data.length);
                if (0 == errorCode) {
                    return errorCode;
                }
                if (25107 != errorCode) {
                    result = errorCode;
                }
                message = "reloadVprEnrollRes | loadRes errorCode = " + result;
            } else {
                message = "reloadVprEnrollRes | vprEnrollResBuf: empty";
            }
        }
        Logger2.error("Ivw6p0Accessor", message);
        return result;
    }

    /**
     * Appends s after every element, then cuts the last s off, e.g. (";", {"a","b"}) builds "a;b;"
     * and returns "a;b". With s = "", an empty array gives "".
     */
    public final String joinStrings(String s, String[] arr) {
        StringBuilder builder = new StringBuilder();
        for (String substring : arr) {
            builder.append(substring).append(s);
        }
        return builder.substring(0, builder.length() - s.length());
    }

    /**
     * Stores the engine, callback and params. "enroll_expect_content" in the bundle overrides
     * expectContent; otherwise expectContent keeps its current value.
     */
    @Override
    public void init(AitalkEngine aitalkEngine, SpeechListener2 speechListener2, Bundle params) {
        this.engine = aitalkEngine;
        this.callback = speechListener2;
        this.expectContent = params.getString("enroll_expect_content", expectContent);
        this.params = params;
    }

    /**
     * A null listener also detaches the native wake callback. vprEngine gets wakeupListener either
     * way.
     */
    @Override
    public void setListener(SpeechSessionListener speechSessionListener) {
        Ivw6p0.setWakeupCallback(speechSessionListener != null ? wakeupListener : null);
        if (vprEngine != null) {
            vprEngine.setCallback(wakeupListener);
        }
        this.enrollCallback = speechSessionListener;
    }

    /**
     * The helper counts wake frames and averages the volume over a round. It is flushed at the end
     * of each enrollment round.
     */
    @Override
    public void setCallback(VolumeHelper volumeHelper) {
        this.volumeListener = volumeHelper;
    }

    /**
     * Parses {"rlt":[{"iresIndex":..,"ncm":..},...]} into ';'-joined strings in a new
     * VoiceConfig's fallbackModel (name holds the indices, path the scores, enabled false); e.g.
     * [{0,1200},{2,900}] gives "0;2" and "1200;900". Outside enrollment the result goes straight
     * to enrollCallback.onEvent unless skipResult is set; during enrollment it waits in
     * pendingVprRes for setVolume. An empty array returns early, and a missing one ends in the
     * catch.
     */
    public final void handleWakeResult(String dlgVadScoreString) {
        if (TextUtils.isEmpty(dlgVadScoreString) || null == enrollCallback) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(dlgVadScoreString);
            JSONArray jsonArray = jsonObject.optJSONArray("rlt");
            int count = jsonArray.length();
            if (0 == count) {
                return;
            }

            StringBuilder indexBuilder = new StringBuilder();
            StringBuilder ncmBuilder = new StringBuilder();
            for (int i = 0; i < count; ++i) {
                JSONObject objTemp = jsonArray.getJSONObject(i);

                indexBuilder.append(objTemp.getInt("iresIndex"));
                ncmBuilder.append(objTemp.getInt("ncm"));
                if (i != count - 1) {
                    indexBuilder.append(";");
                    ncmBuilder.append(";");
                }
            }
            VoiceConfig voiceConfig = new VoiceConfig();
            voiceConfig.fallbackModel = new VoiceConfig.ModelEntry();
            voiceConfig.fallbackModel.enabled = false;
            voiceConfig.fallbackModel.name = indexBuilder.toString();
            voiceConfig.fallbackModel.path = ncmBuilder.toString();
            if (enrollAudioBuf == null) {
                if (!skipResult)
                    enrollCallback.onEvent(voiceConfig);
            } else {
                pendingVprRes = voiceConfig;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears both engines down. It marks the accessor destroyed, quits the handler loopers,
     * destroys the native instances, unloads the voiceprint sets, deletes the wake resources,
     * uninitializes the native library and stops vprEngine.
     */
    @Override
    public int getStatus() {
        int result;
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "destroy | jni not loaded");
            return 21002;
        }
        // The class monitor is shared with the self-adapt task in runVprVerify, which checks
        // isDestroyed under it. A task that runs after this block therefore skips its work.
        synchronized (IvwAccessor.class) {
            Logger2.debug("Ivw6p0Accessor", "destroy | destroy start");

            isDestroyed = true;

            try {
                wakeAudioBufs = null;

                if (null != vprEngine) {
                    vprEngine.getFrameSize();
                }

                // 在这里释放 WakeHandler
                if (null != wakeHandlers) {
                    // Quitting a looper drops its pending messages and ends its thread once the
                    // current message returns. This happens before the native instances below are
                    // destroyed.
                    for (WakeHandler handler : wakeHandlers) {
                        if (null != handler) {
                            Looper looper = handler.getLooper();
                            looper.quit();
                        }
                    }
                    wakeHandlers = null;
                }

                if (null != wakeInstAddrs) {
                    for (long instAddr : wakeInstAddrs) {
                        Ivw6p0.JniGlobalDestroyInst(instAddr);
                    }
                    wakeInstAddrs = null;
                }
                if (null != vprEngine) {
                    if (null != vprEnrollResSets) {
                        for (ResSet resSet : vprEnrollResSets) {
                            vprEngine.unloadResource(resSet);
                        }
                        vprEnrollResSets = null;
                    }
                    if (null != vprResSets) {
                        for (List<ResSet> resSets : vprResSets) {
                            for (ResSet resSet : resSets) {
                                vprEngine.unloadResource(resSet);
                            }
                        }
                        vprResSets = null;
                    }
                }
                if (null != wakeResSets) {
                    for (List<ResSet> resSets : wakeResSets) {
                        for (ResSet resSet : resSets) {
                            Ivw6p0.JniGlobalResDelete(resSet);
                        }
                    }
                    wakeResSets = null;
                }

                wakeWordCounts = null;
                vprModelIndexMap = null;
                allResSetCount = 0;

                // When vprEngine exists, its stop code replaces the uninit code, so only the last
                // step's result is returned. Any throwable skips the remaining steps and returns
                // 22003.
                int status = Ivw6p0.JniUninitGlobal();
                result = toErrorCode(status);
                if (3 >= Logger2.getLogLevel())
                    Logger2.debug("Ivw6p0Accessor", "destroy | JniUninitGlobal status = " + status + ", errorCode = " + result);

                if (null != vprEngine) {
                    result = toErrorCode(vprEngine.stopEngine());
                }
                config.release();
            } catch (Throwable throwable) {
                Logger2.error("Ivw6p0Accessor", "", throwable);
                return 22003;
            }

            Logger2.debug("Ivw6p0Accessor", "destroy | destroy end");
            return result;
        }
    }

    /**
     * One handler per wake package, index-aligned with wakeInstAddrs. The "engine_type" parameter
     * creates them and getStatus clears them.
     */
    public WakeHandler[] wakeHandlers;

    /**
     * Stops the running session. It queues a stop to every wake handler and blocks until all have
     * stopped. It then returns a parked handler error if there is one; otherwise it clears
     * per-session wake state and returns 0.
     */
    @Override
    public int getCount() {
        // 停止
        int result;
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "stop | jni not loaded");
            return 21002;
        }
        try {
            boolean isUseWake = isWakeEnabled(engineType);
            boolean isUseVpr = isVprEnabled(engineType);
            if (isUseWake && null != wakeInstAddrs) {
                Logger2.debug("Ivw6p0Accessor", "mWakeInstAddrs size:" + wakeInstAddrs.length);
                // Each handler works through its queue in order, so the stop runs after every
                // audio chunk already queued to it. All that audio is scored before the count
                // reaches zero.
                CountDownLatch countDownLatch = new CountDownLatch(wakeInstAddrs.length);
                for (int i = 0; wakeInstAddrs.length > i; ++i) {
                    WakeHandler wakeThread = wakeHandlers[i];
                    Message message = wakeThread.obtainMessage(3, countDownLatch);
                    dispatchWakeMessage(wakeThread, message);
                }
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Logger2.warn("Ivw6p0Accessor", "", e);
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e2) {
                        Logger2.warn("Ivw6p0Accessor", "", e2);
                    }
                }
            }
            if (isUseVpr) {
                if (3 >= Logger2.getLogLevel())
                    Logger2.debug("Ivw6p0Accessor", "vprTimeInterval: " + (SystemClock.elapsedRealtime() - startTimeMs));
            }
            // The parked error is returned once and then cleared, and the session fields below
            // stay untouched in that case.
            if (0 != pendingErrorCode) {
                result = pendingErrorCode;
                pendingErrorCode = 0;
                return result;
            }
            // During enrollment the wake result must survive the stop, because setVolume calls
            // this method and then reads currentWakeRes.
            if (null == enrollAudioBuf) {
                currentWakeRes = null;
            }

            wakeOffsetMs = 0;
            wakeIndex = 0;

            result = 0;
        } catch (Throwable e) {
            Logger2.error("Ivw6p0Accessor", "", e);
            result = 22003;
        }
        return result;
    }

    /**
     * With runSync the message runs on the caller's thread at once. Otherwise it is queued, and
     * any error shows up later through pendingErrorCode.
     */
    public void dispatchWakeMessage(WakeHandler handler, Message message) {
        if (runSync) {
            handler.handleMessage(message);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Creates the session. It clears the engine config dir, initializes the native library with
     * the engine slot, and loads every wake package, voiceprint model package and enrolled
     * voiceprint file; then it applies speechParams to config. Returns the first failing step's
     * code, 22003 on any throwable, and 21002 without the native library.
     */
    @Override
    public int start(ParamMap speechParams) {
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "create | jni not loaded");
            return 21002;
        }
        IvwResPackage wakeResPackage = null;
        IvwResPackage vprResPackage = null;
        try {
            String resDir = PathUtil.getResDir();
            Logger2.info("Ivw6p0Accessor", resDir);
            // A nonzero code from clearing the config dir aborts creation before the native
            // library is initialized.
            int extendErrorCode = ConfigFileUtils.clearIvwConfig(resDir + File.separator + "config/ivw");
            if (0 != extendErrorCode) {
                Logger2.error("Ivw6p0Accessor", "create | IVWExtend init errorCode = " + extendErrorCode);
                return extendErrorCode;
            }
            // For example, "p1;p2" means two wake packages. Each later gets its own instance,
            // handler and audio ring.
            String[] wakeResPaths = speechParams.getValue("wake_model_res_info").split(";");

            // 读取引擎槽位
            int engineSlot = 0;
            // The first pass only reads the "IVW_ENGINE_SLOT.irf" entry, because JniInitGlobal
            // needs the slot before any resource can be added. If several packages carry one, the
            // last wins; a non-numeric slot ends in the catch with 22003.
            if (null != wakeResPaths && wakeResPaths.length > 0) {
                for (int i = 0; wakeResPaths.length > i; ++i) {
                    String wakeResPath = wakeResPaths[i];
                    wakeResPackage = new IvwResPackage();
                    wakeResPackage.setCheckVersion("606");
                    int errorCode = wakeResPackage.setResInfo(wakeResPath);
                    if (0 != errorCode) {
                        Logger2.error("Ivw6p0Accessor", "create | wake setRes errorCode = " + errorCode);
                        return errorCode;
                    }
                    List<ResPackage.Entry> entries = wakeResPackage.getEntries();
                    if (null == entries || entries.isEmpty()) {
                        Logger2.error("Ivw6p0Accessor", "create | resList empty");
                        return 25107;
                    }
                    for (int j = 0; j < entries.size(); j++) {
                        ResPackage.Entry entry = entries.get(j);
                        if (3 >= Logger2.getLogLevel())
                            Logger2.debug("Ivw6p0Accessor", "item name = " + entry.name);
                        if ("IVW_ENGINE_SLOT.irf".equals(entry.name)) {
                            byte[] data = wakeResPackage.read(entry.offset, 0, entry.length);
                            engineSlot = Integer.valueOf(new String(data));
                        }
                    }
                    wakeResPackage.close();
                }
            }

            int status = Ivw6p0.JniInitGlobal(resDir + File.separator + "config/ivw", engineSlot);
            int result = toErrorCode(status);
            if (0 != result) {
                Logger2.error("Ivw6p0Accessor", "create | JniInitGlobal status = " + status + ", errorCode = " + result);
                return result;
            }
            if (null != vprEngine) {
                // Initializes vprEngine with the voiceprint config dir, and maps its status
                // through the same table.
                result = toErrorCode(vprEngine.getIntParam(resDir + File.separator + "config/ivpr"));
            }
            if (0 != result) {
                return result;
            }
            Logger2.info("Ivw6p0Accessor", "create 1 | JniGetVersion version = " + Ivw6p0.JniGetVersion());

            // 唤醒模型资源
            Logger2.info("Ivw6p0Accessor", "create | wake model res");
            wakeResSets = new ArrayList<>();
            wakeWordCounts = new ArrayList<>();
            List<Map<String, ResSet>> wakeResMaps = new ArrayList<>();
            // One counter numbers every ResSet across wake, voiceprint model and enrolled sets, so
            // the ids stay distinct. For example, 3 wake entries take 0 to 2, 4 model entries take
            // 3 to 6 and one enrolled file takes 7, leaving allResSetCount at 8 for enrollment.
            int resId = 0;
            if (null != wakeResPaths && wakeResPaths.length > 0) {
                for (int i = 0; wakeResPaths.length > i; ++i) {
                    String wakeResPath = wakeResPaths[i];
                    List<ResSet> resSets = new ArrayList<>();
                    Map<String, ResSet> resMap = new HashMap<>();
                    wakeResPackage = new IvwResPackage();
                    wakeResPackage.setCheckVersion("606");
                    result = wakeResPackage.setResInfo(wakeResPath);
                    if (0 != result) {
                        Logger2.error("Ivw6p0Accessor", "create | wake setRes errorCode = " + result);
                        return result;
                    }
                    List<ResPackage.Entry> entries = wakeResPackage.getEntries();
                    if (null == entries || entries.isEmpty()) {
                        Logger2.error("Ivw6p0Accessor", "create | resList empty");
                        return 25107;
                    }
                    for (int j = 0; j < entries.size(); j++) {
                        ResPackage.Entry entry = entries.get(j);
                        if (3 >= Logger2.getLogLevel())
                            Logger2.debug("Ivw6p0Accessor", "item name = " + entry.name);
                        byte[] data = wakeResPackage.read(entry.offset, 0, entry.length);
                        String resType = toResType(entry.name);
                        // Unknown wake entries are skipped and use no id. An unknown voiceprint
                        // entry, by contrast, aborts with 25107.
                        if (null == resType) {
                            Logger2.error("Ivw6p0Accessor", String.format("unknown res type %s", entry.name));
                        } else {
                            ResSet resSet = new ResSet();
                            resSet.mId = resId;
                            resSet.mType = resType;
                            // A null read registers the resource with length 0.
                            result = addRes(resSet, data, null == data ? 0 : data.length);
                            if (0 != result) {
                                Logger2.error("Ivw6p0Accessor", "create | loadRes errorCode = " + result);
                                return result;
                            }
                            resSets.add(resSet);
                            // resMap keeps the three wake types of each package. Only IVW_KEYWORD
                            // also adds a wakeWordCounts entry.
                            if ("IVW_MLP".equals(resType) || "IVW_FILLER".equals(resType)
                                    || "IVW_KEYWORD".equals(resType)) {
                                resMap.put(resType, resSet);
                                if ("IVW_KEYWORD".equals(resType)) {
                                    int wakeWordCount = getWakeWordCount(resSet);
                                    if (3 >= Logger2.getLogLevel())
                                        Logger2.debug("Ivw6p0Accessor", "wakeWordCount = " + wakeWordCount);
                                    wakeWordCounts.add(wakeWordCount);
                                }
                            }
                            wakeResMaps.add(resMap);
                            resId++;
                        }
                    }
                    wakeResSets.add(resSets);
                    wakeResPackage.close();
                    // Clearing the reference keeps the finally block from closing the package a
                    // second time.
                    wakeResPackage = null;
                }
            }

            // 声纹模型资源
            String vprResInfo = speechParams.getValue("vpr_model_res_info");
            // Voiceprint models load only when vprEngine exists and "vpr_model_res_info" is
            // non-empty.
            if (null != vprEngine && !TextUtils.isEmpty(vprResInfo)) {
                Logger2.info("Ivw6p0Accessor", "create | vpr model res");
                vprResSets = new ArrayList<>();
                vprModelIndexMap = new SparseIntArray();
                String[] vprResPaths = vprResInfo.split(";");
                if (null != vprResPaths && vprResPaths.length > 0) {
                    for (int i = 0; vprResPaths.length > i; ++i) {
                        String vprResPath = vprResPaths[i];
                        List<ResSet> resSets = new ArrayList<>();
                        vprResPackage = new IvwResPackage();
                        vprResPackage.setCheckVersion("606");
                        result = vprResPackage.setResInfo(vprResPath);
                        if (0 != result) {
                            Logger2.error("Ivw6p0Accessor", "create | vpr setRes errorCode = " + result);
                            return result;
                        }
                        List<ResPackage.Entry> entries = vprResPackage.getEntries();
                        if (null == entries || entries.isEmpty()) {
                            Logger2.error("Ivw6p0Accessor", "create | vprModelResList empty");
                            return 25107;
                        }
                        boolean hasMlp = false;
                        boolean hasFiller = false;
                        boolean hasKeyword = false;
                        // Unlike the wake loop, resId advances with every entry through the loop
                        // header.
                        for (int j = 0; j < entries.size(); j++, resId++) {
                            ResPackage.Entry entry = entries.get(j);
                            if (3 >= Logger2.getLogLevel())
                                Logger2.debug("Ivw6p0Accessor", "item name = " + entry.name);
                            byte[] data = vprResPackage.read(entry.offset, 0, entry.length);
                            String resType = toResType(entry.name);
                            if (null == resType) {
                                Logger2.error("Ivw6p0Accessor", "unknown res type");
                                return 25107;
                            }
                            ResSet resSet = new ResSet();
                            resSet.mId = resId;
                            resSet.mType = resType;
                            result = vprEngine.enrollFromBuffer(resSet, data, null == data ? 0 : data.length);
                            if (0 != result) {
                                Logger2.error("Ivw6p0Accessor", "create | loadRes errorCode = " + result);
                                return result;
                            }
                            resSets.add(resSet);
                            if ("IVW_MLP".equals(resType)) {
                                hasMlp = true;
                            } else if ("IVW_FILLER".equals(resType)) {
                                hasFiller = true;
                            } else if ("IVW_KEYWORD".equals(resType)) {
                                hasKeyword = true;
                            } else if (vprEngine.getResourceVersion().equals(resType)) {
                                int[] wakeIds = getWakeToVprIds(entry.name);
                                if (null == wakeIds) {
                                    Logger2.warn("Ivw6p0Accessor", "getWakeToVprIds null");
                                } else {
                                    for (int wakeId : wakeIds) {
                                        // size is the index this package will get when it is added
                                        // below. For example, an entry in the second package named
                                        // "X-0;3" maps ids 0 and 3 to 1.
                                        int size = vprResSets.size();
                                        vprModelIndexMap.put(wakeId, size);
                                        if (3 >= Logger2.getLogLevel())
                                            Logger2.debug("Ivw6p0Accessor", "wakeIndex = " + wakeId
                                                    + ", vprModelResSetsIndex = " + size);
                                    }
                                }
                            }
                        }
                        Map<String, ResSet> resMap;
                        if (!hasMlp) {
                            resMap = wakeResMaps.get(wakeResMaps.size() > i ? i : 0);
                            ResSet mlpSet = resMap.get("IVW_MLP");
                        } else {
                            resMap = null;
                        }
                        if (!hasFiller && null != resMap) {
                            ResSet fillerSet = resMap.get("IVW_FILLER");
                        }
                        if (!hasKeyword && null != resMap) {
                            ResSet keywordSet = resMap.get("IVW_KEYWORD");
                        }
                        vprResSets.add(resSets);
                        vprResPackage.close();
                        vprResPackage = null;
                    }
                }
            }

            // 声纹注册资源
            String enrollResInfo = speechParams.getValue("vpr_enroll_res_path");
            // Enrolled voiceprints load only with vprEngine and a non-empty "vpr_enroll_res_path".
            // Empty items in the ';' list are skipped.
            if (null != vprEngine && !TextUtils.isEmpty(enrollResInfo)) {
                Logger2.info("Ivw6p0Accessor", "create | vpr enroll res");
                String[] enrollResPaths = enrollResInfo.split(";");
                if (null != enrollResPaths && enrollResPaths.length > 0) {
                    vprEnrollResSets = new ArrayList<>();
                    for (int i = 0; i < enrollResPaths.length; i++) {
                        String enrollResPath = enrollResPaths[i];
                        if (TextUtils.isEmpty(enrollResPath)) {
                            continue;
                        }
                        byte[] data;
                        // Without ENABLE_TRACE the whole file is read as raw bytes. With it, the
                        // file is opened as a package whose first entry holds the data, and whose
                        // version must equal the fixed string below or the result is 100650.
                        if (!DefaultParams.ENABLE_TRACE) {
                            ResourceReader2 reader = new ResourceReader2(null, 258, enrollResPath, null);
                            data = reader.readRes(0, -1);
                            reader.close();
                        } else {
                            IvwResPackage vectorPackage = new IvwResPackage();
                            if (0 != vectorPackage.setResInfo(String.format("fo|%s|0|-1", enrollResPath))) {
                                return 100650;
                            }
                            List<ResPackage.Entry> entries = vectorPackage.getEntries();
                            if (null == entries || entries.isEmpty()) {
                                Logger2.error("Ivw6p0Accessor", "create |  vprVectorResList empty");
                                return 25107;
                            }
                            ResPackage.Entry entry = entries.get(0);
                            data = vectorPackage.read(entry.offset, 0, entry.length);
                            vectorPackage.close();
                            if (!"066fe163".equals(vectorPackage.getVersion())) {
                                Logger2.error("Ivw6p0Accessor", String.format("create |  enrol vpr version %s not match sdk version %s",
                                        vectorPackage.getVersion(), "066fe163"));
                                return 100650;
                            }
                        }
                        if (null == data || 0 == data.length) {
                            Logger2.error("Ivw6p0Accessor", "vprEnrollResBuf: empty");
                            return 100610;
                        }
                        ResSet resSet = new ResSet();
                        resSet.mId = resId;
                        resSet.mType = vprEngine.getDescription();
                        result = vprEngine.enrollFromBuffer(resSet, data, data.length);
                        if (0 != result) {
                            // A 25107 load error triggers one retry from the file's ".bak" copy.
                            // Any other failure aborts.
                            if (25107 == result) {
                                Logger2.error("Ivw6p0Accessor", "reloadVprEnrollRes");
                                result = reloadVprEnrollRes(enrollResPath, resSet);
                            }
                            if (0 != result) {
                                Logger2.error("Ivw6p0Accessor", "create | loadRes errorCode = " + result);
                                return result;
                            }
                        }
                        vprEnrollResSets.add(resSet);
                        // Each enrolled voiceprint gets a threshold slot at 0.0F keyed by its id.
                        // "vpr_cm" fills these slots in id order.
                        vprCmMap.put(resId, 0.0F);
                        resId++;
                    }
                }
                // The path list lets config map an enrolled set's index back to its file when
                // runVprVerify saves a self-adapted model.
                config.setSavedResults(enrollResPaths);
            }

            if (3 >= Logger2.getLogLevel())
                Logger2.debug("Ivw6p0Accessor", "allResSetCount = " + resId);
            // Enrollment takes its new ids from this value.
            allResSetCount = resId;
            config.applyConfig(speechParams);
            // Every nonzero step has already returned, so this is 0 on the success path.
            return result;
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            return 22003;
        } finally {
            // Closes any package left open by an early return or a throwable.
            if (null != vprResPackage) {
                vprResPackage.close();
            }
            if (null != wakeResPackage) {
                wakeResPackage.close();
            }
            // Runs even on failure, which clears the destroyed mark that self-adapt tasks check.
            isDestroyed = false;
        }
    }

    /**
     * Starts a session for the current engineType. With the wake bit it queues a start to every
     * wake handler; with the voiceprint bit alone it loads all model and enrolled sets into
     * vprEngine in one call. Returns 25102 if neither bit is set or no instances exist, 25107 or
     * 100610 when sets are missing, and otherwise 0 or vprEngine's mapped code.
     */
    @Override
    public int getChannel() {
        skipResult = false;
        // The timer is taken only at debug log level.
        if (3 >= Logger2.getLogLevel())
            startTimeMs = SystemClock.elapsedRealtime();
        int result;
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "start | jni not loaded");
            return 21002;
        }
        try {
            boolean isUseWake = isWakeEnabled(engineType);
            boolean isUseVpr = isVprEnabled(engineType);
            if (!isUseWake && !isUseVpr) {
                Logger2.error("Ivw6p0Accessor", "start | !isUseWake && !isUseVpr, EngineType = " + engineType);
                result = 25102;
                return result;
            }
            if (isUseWake) {
                // 校验
                if (null == wakeInstAddrs) {
                    Logger2.error("Ivw6p0Accessor", "start | WakeInstAddrs = null");
                    result = 25102;
                    return result;
                }
                if (null == wakeResSets || 0 == wakeResSets.size()) {
                    Logger2.error("Ivw6p0Accessor", "start | WakeModelResSetss is empty");
                    result = 25107;
                    return result;
                }
                // JniInstStart errors from these queued starts arrive later through
                // pendingErrorCode, not in this return value.
                for (int i = 0; wakeInstAddrs.length > i; ++i) {
                    WakeHandler wakeThread = wakeHandlers[i];
                    Message message = wakeThread.obtainMessage(1);
                    dispatchWakeMessage(wakeThread, message);
                }

            }
            // With both bits set this branch is skipped; runVprVerify loads vprEngine for a single
            // wake result instead.
            if (isUseVpr && !isUseWake) {
                // 校验
                if (null == vprResSets || 0 == vprResSets.size()) {
                    Logger2.error("Ivw6p0Accessor", "start | VprModelResSetss is empty");
                    result = 25107;
                    return result;
                }
                if (null == vprEnrollResSets || 0 == vprEnrollResSets.size()) {
                    Logger2.error("Ivw6p0Accessor", "start | mVerifyUseEnrollResSets is empty");
                    result = 100610;
                    return result;
                }
                // Order matters: every model set comes first, then every enrolled set. For
                // example, models [[a,b],[c]] and enrolled [e] give [a,b,c,e].
                List<ResSet> allResSets = new ArrayList<>();
                for (List<ResSet> array : vprResSets) {
                    allResSets.addAll(array);
                }
                allResSets.addAll(vprEnrollResSets);
                ResSet[] resSetsArray = allResSets.toArray(new ResSet[allResSets.size()]);
                int status = vprEngine.loadResSet(resSetsArray);
                int errorCode = toErrorCode(status);
                if (3 >= Logger2.getLogLevel())
                    Logger2.debug("Ivw6p0Accessor", "start | vpr JniInstStart status = " + status + ", errorCode = " + errorCode);
                if (0 != errorCode) {
                    return errorCode;
                }
            }

            // Routes the later readData calls.
            wakeEnabled = isUseWake;

            result = 0;

        } catch (Throwable e) {
            Logger2.error("Ivw6p0Accessor", "", e);
            result = 22003;
        }

        return result;
    }

    /**
     * Stops the session by delegating to getCount and returns its code.
     */
    @Override
    public int getSampleRate() {
        return getCount();
    }

    /**
     * Also stops the session through getCount.
     */
    @Override
    public int getFormat() {
        return getCount();
    }

    /**
     * Only "optm_lib_name" is known, and it is answered with "". Any other name gives null.
     */
    @Override
    public String getStringParam(String s) {
        if ("optm_lib_name".equals(s)) {
            return "";
        }
        return null;
    }

    /**
     * Tests bit 0x100: 256 and 768 enable wake, 512 does not.
     */
    public final boolean isWakeEnabled(int engineType) {
        return 256 == (engineType & 0x100);
    }

    /**
     * Tests bit 0x200: 512 and 768 enable voiceprint, 256 does not.
     */
    public final boolean isVprEnabled(int engineType) {
        return 512 == (engineType & 0x200);
    }

    /**
     * Returns the first set whose type equals resType, or null if there is none. resType must be
     * non-null.
     */
    public final ResSet findResSet(List<ResSet> resSets, String resType) {
        ResSet result = null;
        for (ResSet resSet : resSets) {
            if (resType.equals(resSet.mType)) {
                result = resSet;
                break;
            }
        }
        return result;
    }

    /**
     * Verifies the speaker of the current wake result. It cuts audio from package index's ring,
     * starting at the wake start plus MIN_COUNT and ending at a point built from the wake end,
     * wakeOffsetMs and MAX_COUNT. It then loads the matching voiceprint model plus all enrolled
     * sets into vprEngine, feeds the audio and runs the engine. Returns 0 when there is no wake
     * result, throws SpeechException2 if any step fails, and otherwise returns the raw startEngine
     * status rather than the mapped code.
     */
    public final int runVprVerify(int index) throws SpeechException2 {
        VoiceConfig voiceConfig = currentWakeRes;
        if (voiceConfig == null) return 0;
        // 待认证音频
        int vprMaxTimeMs = DefaultParams.MAX_COUNT.intValue();
        int vprMinTimeMs = DefaultParams.MIN_COUNT.intValue();
        long vprReadyBeginMs = voiceConfig.fallbackModel.offset + vprMinTimeMs;
        long vprReadyEndMs = currentWakeRes.fallbackModel.length + wakeOffsetMs + vprMaxTimeMs;
        long vprVerifyBeginMs = vprReadyBeginMs;
        long vprVerifyEndMs = vprReadyEndMs;
        byte[] vprVerifyData = extractAudio(wakeAudioBufs[index], vprVerifyBeginMs, vprVerifyEndMs, false);
        if (null == vprVerifyData) {
            throw new SpeechException2(22003, "to vpr wakeAudio = null");
        }
        // 认证和自学习
        List<ResSet> array = new ArrayList<>();
        // With one wake package, the model comes from vprModelIndexMap keyed by the wake result's
        // type; SparseIntArray.get yields 0 for an unknown id. With several packages, wakeIndex
        // picks the model.
        int vprModelResSetsIndex = 1 == wakeResSets.size() ? vprModelIndexMap.get(currentWakeRes.fallbackModel.type) : wakeIndex;
        List<ResSet> vprModelResSets = vprResSets.get(vprModelResSetsIndex);
        Logger2.info("Ivw6p0Accessor", "vprModelResSetsIndex = " + vprModelResSetsIndex);
        array.addAll(vprModelResSets);
        array.addAll(vprEnrollResSets);
        ResSet[] resSetsArray = array.toArray(new ResSet[array.size()]);

        int status;
        int errorCode;
        if (3 >= Logger2.getLogLevel())
            Logger2.debug("Ivw6p0Accessor", "vpr JniInstStart resSets = " + array);
        // -1 when not timing.
        long vprTime = 3 >= Logger2.getLogLevel() ? SystemClock.elapsedRealtime() : - 1;
        errorCode = toErrorCode(vprEngine.loadResSet(resSetsArray));

        if (0 != errorCode) {
            throw new SpeechException2(errorCode, "to vpr start fail");
        }
        Logger2.info("Ivw6p0Accessor", "vpr JniInstStart");

        errorCode = toErrorCode(vprEngine.feedAudio(vprVerifyData, vprVerifyData.length));

        if (0 != errorCode) {
            throw new SpeechException2(errorCode, "to vpr write fail");
        }
        Logger2.info("Ivw6p0Accessor", "vpr JniInstWrite wakeAudio.length = "
                + vprVerifyData.length);

        // 停止
        status = vprEngine.startEngine();

        errorCode = toErrorCode(status);
        if (0 != errorCode) {
            throw new SpeechException2(errorCode, "to vpr stop fail");
        }
        Logger2.info("Ivw6p0Accessor", "vpr JniInstStop");

        if (3 >= Logger2.getLogLevel()) {
            long vprTimeEnd = SystemClock.elapsedRealtime();
            Logger2.debug("Ivw6p0Accessor", "vprTimeInterval: "
                    + (vprTimeEnd - vprTime));
            Logger2.debug("Ivw6p0Accessor", "totalTimeInterval: "
                    + (vprTimeEnd - startTimeMs));
        }

        // When config says self-adapting is due, the verified audio is merged into the enrolled
        // voiceprint and the rebuilt model is written back to its file. This runs on this
        // package's handler thread unless runSync is set.
        if (config.consumeVprSelfAdaptActive()) {
            final int resSetsIndex = vprModelResSetsIndex;
            final List<ResSet> modelResSets = vprModelResSets;
            final byte[] enrollAudio = vprVerifyData;
            final int index1 = index;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Same monitor as getStatus. Once the accessor is destroyed, the task only
                    // logs.
                    synchronized (IvwAccessor.class) {
                        if (!isDestroyed) {
                            int index = index1;
                            String backupFileName = null;
                            boolean backedUp = false;

                            try {
                                Logger2.debug("Ivw6p0Accessor", "JniGlobalResUpdate | JniGlobalResUpdate: start");
                                // Enrolled sets are indexed by the model package index, so
                                // enrolled set i must belong to model package i.
                                ResSet resSet = vprEnrollResSets.get(resSetsIndex);
                                ResSet[] resSetsArray = modelResSets.toArray(new ResSet[modelResSets.size()]);
                                int status = vprEngine.mergeResource(resSet, enrollAudio, enrollAudio.length, resSetsArray);
                                int errorCode = toErrorCode(status);
                                if (3 >= Logger2.getLogLevel())
                                    Logger2.debug("Ivw6p0Accessor", "JniGlobalResUpdate errorCode = " + errorCode + ", status = " + status);
                                if (0 != errorCode) {
                                    throw new SpeechException2(errorCode, "JniGlobalResUpdate fail");
                                }

                                // The audio is stored with a timestamp only when a directory is
                                // configured. A store failure is logged but does not stop the
                                // update.
                                if (!TextUtils.isEmpty(storeEnrollDir)) {
                                    Date date = new Date();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                                    errorCode = storeEnrollAudio(new byte[][]{enrollAudio}, storeEnrollDir,
                                            enrollName, simpleDateFormat.format(date));
                                    if (0 != errorCode) {
                                        Logger2.error("Ivw6p0Accessor", "store self adapt audio fail, errorCode is " + errorCode);
                                    }
                                } else {
                                    if (3 >= Logger2.getLogLevel())
                                        Logger2.debug("Ivw6p0Accessor", "mStoreEnrollDir is null");
                                }
                                // When this index has no file path, the merged model stays in
                                // memory only.
                                backupFileName = config.getEnrollResPath(resSetsIndex);
                                if (TextUtils.isEmpty(backupFileName)) {
                                    return;
                                }

                                // The file moves to ".bak" first, so a failed write or check below
                                // can be rolled back by renaming it back.
                                if (!backupRes(backupFileName, true)) {
                                    throw new SpeechException2(20010, "backup fail");
                                }
                                backedUp = true;

                                byte[][] vprBuffers = new byte[1][];

                                // buildVprModel fills vprBuffers[0]. With ENABLE_TRACE the bytes
                                // are wrapped with the fixed version before writing.
                                status = vprEngine.buildVprModel(resSet, vprBuffers);
                                errorCode = toErrorCode(status);
                                if (3 >= Logger2.getLogLevel())
                                    Logger2.debug("Ivw6p0Accessor", "JniGlobalResSave errorCode = " + errorCode
                                            + ", status = " + errorCode + ", index = " + index);
                                if (0 != errorCode) {
                                    throw new SpeechException2(errorCode, "JniGlobalResSave fail");
                                }
                                byte[] resultByte;
                                if (DefaultParams.ENABLE_TRACE) {
                                    resultByte = vprEngine.buildEnrollFile(vprBuffers[0], "066fe163");
                                } else {
                                    resultByte = vprBuffers[0];
                                }
                                if (!IoUtils.writeByteArray(backupFileName, false, resultByte)) {
                                    throw new SpeechException2(20010, "write fail");
                                }

                                // If the file does not read back equal to the bytes, the backup
                                // replaces it.
                                if (!IoUtils.verifyFile(backupFileName, resultByte)) {
                                    Logger2.error("Ivw6p0Accessor", "enrollSaveRes | checkFile fail, restore");
                                    if (!backupRes(backupFileName, false)) {
                                        throw new SpeechException2(100610, "restore fail");
                                    }
                                }
                            } catch (Throwable throwable) {
                                Logger2.error("Ivw6p0Accessor", "", throwable);
                                // Rollback happens only after the backup succeeded, so an earlier
                                // failure leaves the file as it was.
                                if (backedUp) {
                                    backupRes(backupFileName, false);
                                }
                            }

                            Logger2.debug("Ivw6p0Accessor", "JniGlobalResUpdate | JniGlobalResUpdate: end");
                            return;
                        }

                        Logger2.debug("Ivw6p0Accessor", "JniGlobalResUpdate | accessor destroyed");
                    }
                }
            };
            if (runSync) {
                runnable.run();
            } else {
                // Queued on the handler of the package that produced the wake, behind any audio
                // still queued there.
                wakeHandlers[index1].post(runnable);
            }
        }
        return status;
    }


    /**
     * Returns a parked handler error first, which drops this chunk. Otherwise it queues the chunk
     * to every wake handler when wake is on, or feeds it straight to vprEngine when wake is off.
     * With wake on it returns 0 at once, and write errors surface on a later call.
     */
    @Override
    public int readData(byte[] audioData, int dataLength) {
        int result;
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "processData | jni not loaded");
            return 21002;
        }
        try {
            if (0 != pendingErrorCode) {
                result = pendingErrorCode;
                pendingErrorCode = 0;
                return result;
            }

            if (wakeEnabled) {
                // Every handler receives the same array reference. With asynchronous dispatch,
                // each handler reads it later on its own thread, so the caller's buffer must stay
                // unchanged until it has been processed.
                for (int i = 0; wakeInstAddrs.length > i; ++i) {
                    WakeHandler wakeThread = wakeHandlers[i];
                    Message message = wakeThread.obtainMessage(2, dataLength, 0, audioData);
                    dispatchWakeMessage(wakeThread, message);
                }
                result = 0;
            } else {
                int errorCode = 0;
                int status;
                if (null != vprEngine) {
                    status = vprEngine.feedAudio(audioData, dataLength);
                    errorCode = toErrorCode(status);
                } else {
                    // Without vprEngine the chunk is dropped and 0 returned.
                    status = 0;
                }

                if (0 != errorCode) {
                    Logger2.error("Ivw6p0Accessor", "vpr JniInstWrite fail, errorCode = " + errorCode + ", status = " + status);
                }
                result = errorCode;
            }

        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            result = 22003;
        }
        return result;
    }

    /**
     * Appends each enrollment chunk to the enrollment buffer. The chunk then goes to the
     * recognizer while expected content is being checked, and to readData otherwise. After
     * routing, it drives the round: a new wake result is prepared and either sent for content
     * checking or closed at once through setVolume(0), and a result the recognizer has finished is
     * closed the same way. Returns 25000 outside enrollment.
     */
    @Override
    public int writeData(byte[] audioData, int dataLength) {
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "enrollProcessData | jni not loaded");
            return 21002;
        }
        try {
            CircularBuffer audioBuf = this.enrollAudioBuf;
            if (null == audioBuf) {
                Logger2.error("Ivw6p0Accessor", "enrollProcessData | EnrollAudioBuf = null");
                return 25000;
            }
            // Buffering before routing means every chunk of the round counts toward the
            // millisecond positions that extractAudio computes from this buffer.
            audioBuf.write(audioData, dataLength);
            int result;
            if (enrolling) {
                // 校验期望内容时音频送入识别
                pendingEnrollRes.session.extraParams.write(audioData, dataLength);
                engine.writeAudio(audioData, dataLength);
                result = 0;
            } else {
                result = readData(audioData, dataLength);
            }
            if (0 != result) {
                return result;
            }
            if (null != this.currentWakeRes) {
                synchronized (wakeupListener) {
                    // A failed preparation drops the result. prepareEnrollData has already
                    // reported it to enrollCallback when one is set.
                    if (0 != prepareEnrollData(this.currentWakeRes)) {
                        this.currentWakeRes = null;
                    } else if (!TextUtils.isEmpty(expectContent)) {
                        pendingEnrollRes = this.currentWakeRes;
                        this.currentWakeRes = null;
                        startEnrollGrammar(this.enrollAudioBuf);
                    } else {
                        // With no expected content, the round ends at once.
                        setVolume(0);
                    }
                }
            }
            // asrListener marks the result ready. Promoting it here closes the round with the
            // recognizer's verdict attached.
            if (null != pendingEnrollRes && pendingEnrollRes.ready && null != this.enrollAudioBuf) {
                this.currentWakeRes = pendingEnrollRes;
                pendingEnrollRes = null;
                setVolume(0);
            }
            return result;
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            return 22003;
        }
    }


    /**
     * Starts a session by delegating to getChannel.
     */
    @Override
    public int getBufferSize() {
        return getChannel();
    }

    /**
     * Returns everything held in the first wake package's ring, or null when there is no ring.
     */
    @Override
    public byte[] getBuffer() {
        byte[] audioData = null;
        if (null != wakeAudioBufs && wakeAudioBufs.length > 0 && null != wakeAudioBufs[0]) {
            audioData = wakeAudioBufs[0].readAll();
        }
        return audioData;
    }

    /**
     * Drops all enrollment state. It clears the per-round audio, round count and pending wake
     * result, ends enrollment mode by nulling the buffer, and unloads the enroll sets while
     * handing their ids back.
     */
    @Override
    public int getMode() {
        int result;
        try {
            for (int i = 0; enrollAudios.length > i; ++i) {
                enrollAudios[i] = null;
            }
            enrollIndex = 0;
            currentWakeRes = null;
            enrollAudioBuf = null;
            if (null != enrollResSets) {
                for (ResSet resSet : enrollResSets) {
                    vprEngine.unloadResource(resSet);
                    // Each unload gives one id back. For example, 8 before enrollment becomes 10
                    // after two sets (8 and 9) are made, and returns to 8 here.
                    allResSetCount -= 1;
                }
                enrollResSets = null;
            }

            result = 0;
            config.release();
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            result = 22003;
        }

        return result;
    }

    /**
     * Returns the second '-'-separated part of the name before its first '.', or null when there
     * is none. For example, "X-0;3-Y.bin" becomes "X-0;3-Y", then ["X","0;3","Y"], giving "0;3".
     */
    public final String extractVersion(String path) {
        String[] split = path.split("\\.");
        String[] pos = split[0].split("-");
        if (3-1 > pos.length) {
            return null;
        }
        return pos[3-2];
    }

    /**
     * Parses the ';'-separated ids in that part, e.g. "0;3" gives {0, 3}. A missing part or any
     * non-numeric id gives null.
     */
    public final int[] getWakeToVprIds(String resName) {
        String ids = extractVersion(resName);
        if (null == ids) {
            return null;
        }
        String[] splitIds = ids.split(";");
        int[] result = new int[splitIds.length];
        for (int i = 0; splitIds.length > i; ++i) {
            try {
                result[i] = Integer.parseInt(splitIds[i]);
            } catch (NumberFormatException e) {
                Logger2.error("Ivw6p0Accessor", "", e);
                return null;
            }
        }
        return result;
    }

    /**
     * Returns the native version string, or null when the library is missing or the call throws.
     */
    @Override
    public String getVersion() {
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "getVersion | jni not loaded");
            return null;
        }
        String result = null;
        try {
            result = Ivw6p0.JniGetVersion();
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
        }
        return result;
    }

    /**
     * Writes each buffer to "<directory>/<filename>_<n>_<timestamp>.pcm" with n counting from 1;
     * e.g. three buffers with "/d", "u" and "" give "/d/u_1_.pcm" to "/d/u_3_.pcm". A file sitting
     * at the directory path is replaced by a directory, and existing pcm files are overwritten.
     * The first failure stops the loop with 20010.
     */
    public final int storeEnrollAudio(byte[][] audios, String directory, String filename, String timestamp) {
        int result = 0;
        String absolutePath = directory + File.separator + filename;
        if (3 >= Logger2.getLogLevel())
            Logger2.debug("Ivw6p0Accessor", "voiceprint enroll audio save path is : " + absolutePath);
        if (null == audios || TextUtils.isEmpty(absolutePath)) {
            Logger2.warn("Ivw6p0Accessor", "store audio wrong");
            return result = 20010;
        } else {
            File directoryFile = new File(directory);
            if (directoryFile.exists()) {
                if (directoryFile.isFile()) {
                    boolean isSuccess = directoryFile.delete();
                    isSuccess = directoryFile.mkdirs();
                }
            } else {
                boolean isSuccess = directoryFile.mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                for (int i = 0; i < audios.length; i++) {
                    File pcmFile = new File(directory + File.separator + filename + "_" + (i + 1) + "_"
                            + timestamp + ".pcm");
                    if (pcmFile.exists()) {
                        pcmFile.delete();
                    }
                    pcmFile.createNewFile();
                    fileOutputStream = new FileOutputStream(pcmFile);
                    fileOutputStream.write(audios[i]);
                    fileOutputStream.close();
                    result = 0;
                }
            } catch (Throwable e) {
                Logger2.warn("Ivw6p0Accessor", "", e);
                result = 20010;
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }

        }
        return result;
    }

    /**
     * Delegates to getIntParam, which applies the setting.
     */
    @Override
    public int setParam(String key, String value) {
        int result;
        result = getIntParam(key, value);
        return result;
    }

    /**
     * Applies one setting and returns 0 or an error code. Keys stored only in config or in fields
     * are handled first and work without the native library; the rest return 21002 without it. A
     * number that fails to parse gives 25109 for the config keys, is ignored for the two
     * enrollment thresholds, and gives 25102 for "engine_type" and "vpr_cm". Unknown keys give
     * 25102.
     */
    @Override
    public int getIntParam(String key, String value) {
        if (3 >= Logger2.getLogLevel())
            Logger2.debug("Ivw6p0Accessor", "setParam | key = " + key + ", value = " + value);
        int result;
        // The value is trimmed before parsing, e.g. " 30 " becomes 30.
        if ("verify_noise_scene_threshold".equals(key)) {
            try {
                int nValue = Integer.parseInt(value.trim());
                config.setBackgroundThreshold(nValue);
                result = 0;
            } catch (Exception e) {
                result = 25109;
            }
            return result;
        }
        if ("ivw_threshold_ratio_on_noise".equals(key)) {
            try {
                float ratioValue = Float.parseFloat(value.trim());
                config.setIvwNoiseRatio(ratioValue);
                result = 0;
            } catch (Exception e) {
                result = 25109;
            }
            return result;
        }
        if ("vpr_threshold_ratio_on_noise".equals(key)) {
            try {
                float ratioValue = Float.parseFloat(value.trim());
                config.setVprNoiseRatio(ratioValue);
                result = 0;
            } catch (Exception e) {
                result = 25109;
            }
            return result;
        }

        // A bad number is printed and ignored, and 0 is still returned. A null value leaves the
        // current value in place.
        if ("key_enroll_snr_quite_background_threshold".equals(key)) {
            if (value != null) {
                try {
                    quietSnrThreshold = Integer.parseInt(value.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        if ("enroll_vol_cm".equals(key)) {
            if (value != null) {
                try {
                    enrollVolumeCm = Float.parseFloat(value.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return 0;
        }

        // Boolean keys here accept only an exact "true" or "false"; anything else gives 25109.
        if ("is_vpr_self_adapt".equals(key)) {
            if (value.equals("true")) {
                config.setSelfAdaptEnabled(true);

            } else if (value.equals("false")) {
                config.setSelfAdaptEnabled(false);
            } else {
                return 25109;
            }
            return 0;
        }


        if ("is_use_double_cm".equals(key)) {
            if (value.equals("true")) {
                config.setEnabled(true);

            } else if (value.equals("false")) {
                config.setEnabled(false);
            } else {
                return 25109;
            }
            return 0;
        }
        // The mapping is inverted: "true" clears the interrupted flag and "false" sets it.
        if ("is_use_cae".equals(key)) {
            if (value.equals("true")) {
                config.setInterrupted(false);

            } else if (value.equals("false")) {
                config.setInterrupted(true);
            } else {
                return 25109;
            }
            return 0;
        }
        if ("is_vpr_self_adapt_debug".equals(key)) {
            if (value.equals("true")) {
                config.setPaused(true);

            } else if (value.equals("false")) {
                config.setPaused(false);
            } else {
                return 25109;
            }
            return 0;
        }
        if ("vpr_self_adapt_save_time_interval_min".equals(key)) {
            try {
                long nValue = Long.parseLong(value.trim());
                config.setActiveTimeIntervalMinutes(nValue);
                result = 0;
            } catch (Exception e) {
                result = 25109;
            }
            return result;
        }
        if ("vpr_self_adapt_active_time_interval_min".equals(key)) {
            try {
                long nValue = Long.parseLong(value.trim());
                config.setVprActiveIntervalMinutes(nValue);
                result = 0;
            } catch (Exception e) {
                result = 25109;
            }
            return result;
        }
        // Every key below needs the native library.
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "jni not loaded");
            return 21002;
        }
        if ("is_ivw_second_verify".equals(key)) {
            if (!value.equals("true")) {
                value.equals("false");
            }
            result = 0;
        } else if ("is_save_wakeup_audio".equals(key)) {
            if (value.equals("true")) {
                saveWakeupAudio = true;
            } else {
                saveWakeupAudio = false;
            }
            result = 0;
        } else if ("is_save_wakeup_audio_path".equals(key)) {
            wakeupAudioPath = value;
            result = 0;
        } else if ("is_output_wakeup_audio".equals(key)) {
            if (value.equals("true")) {
                outputWakeupAudio = true;
            } else {
                outputWakeupAudio = false;
            }
            result = 0;
        } else if ("engine_type".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                Logger2.error("Ivw6p0Accessor", "value is empty");
                return 25102;
            }
            try {
                int newEngineType = Integer.parseInt(value);
                boolean isUseWake = isWakeEnabled(newEngineType);
                boolean isUseVpr = isVprEnabled(newEngineType);
                result = 0;
                if (isUseWake) {
                    if (null == wakeInstAddrs) {
                        // The array sizes come from the wake packages loaded in start, so start
                        // must run first.
                        wakeInstAddrs = new long[wakeResSets.size()];
                    }
                    if (null == wakeHandlers) {
                        wakeHandlers = new WakeHandler[wakeResSets.size()];
                    }
                    int status = 0;
                    for (int i = 0; wakeInstAddrs.length > i; ++i) {
                        long instAddr = wakeInstAddrs[i];
                        if (0 == instAddr) { // 创建唤醒引擎实例
                            long[] instAddrP = new long[1];
                            int boolVar = 1;
                            status = Ivw6p0.JniGlobalCreateInst(0 != boolVar, instAddrP);
                            int errorCode = toErrorCode(status);
                            if (0 != errorCode) {
                                Logger2.error("Ivw6p0Accessor", "wake JniGlobalCreateInst fail, errorCode: " + errorCode + ", status: " + status + ", i: " + i);
                                return errorCode;
                            }
                            wakeInstAddrs[i] = instAddrP[0];
                        }

                        Map<String, String> wakeParams = DefaultParams2.values;

                        // 设置实例参数
                        for (String wakeParamKey : wakeParams.keySet()) {
                            String wakeParamValue = wakeParams.get(wakeParamKey);
                            status = Ivw6p0.JniInstSetParam(wakeInstAddrs[i], wakeParamKey, wakeParamValue);
                            int errorCode = toErrorCode(status);
                            if (0 != errorCode) {
                                Logger2.error("Ivw6p0Accessor", "wake JniInstSetParam fail, errorCode: " + errorCode + ", status: " + status + ", key: " + wakeParamKey);
                                return errorCode;
                            }
                        }

                        result = toErrorCode(status);
                        if (0 != result) {
                            Logger2.error("Ivw6p0Accessor", "wake JniInstSetParam fail, errorCode: " + result + ", status: " + status + ", i: " + i);
                            return result;
                        }
                        // A handler thread lives until getStatus quits its looper. Repeated calls
                        // reuse it.
                        if (null == wakeHandlers[i]) {
                            String tag = "Ivw6p0Accessor.WakeHandler" + i;
                            HandlerThread handlerThread = new HandlerThread(tag);
                            handlerThread.start();
                            wakeHandlers[i] = new WakeHandler(handlerThread.getLooper(), tag, i, wakeResSets.get(i), wakeInstAddrs[i]);
                        }
                    }
                }
                // 是否声纹版本
                if (isUseVpr && !vprEngine.isInitialized()) {
                    // Called only while vprEngine reports itself not initialized. A nonzero code
                    // aborts before engineType changes.
                    result = vprEngine.getMaxResults();
                    if (0 != result) {
                        return result;
                    }
                }
                // The wake rings follow the wake bit: dropped without it, created once per package
                // with it, and otherwise reset so a new session starts empty.
                if (!isUseWake) {
                    wakeAudioBufs = null;

                } else if (null == wakeAudioBufs) { // 创建唤醒音频Buffer
                    wakeAudioBufs = new CircularBuffer[wakeResSets.size()];
                    for (int i = 0; wakeAudioBufs.length > i; ++i) {
                        wakeAudioBufs[i] = new CircularBuffer(5 * 1000, 16000);
                    }
                } else {
                    for (int i = 0; wakeAudioBufs.length > i; ++i) {
                        wakeAudioBufs[i].reset();
                    }
                }
                engineType = newEngineType;
                return result;
            } catch (NumberFormatException e) {
                Logger2.error("Ivw6p0Accessor", "", e);
                return 25102;
            } catch (UnsatisfiedLinkError e) {
                Logger2.error("Ivw6p0Accessor", "", e);
                return 20021;
            } catch (Throwable throwable) {
                Logger2.error("Ivw6p0Accessor", "", throwable);
                return 22003;
            }
        } else if ("wake_cm".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                Logger2.error("Ivw6p0Accessor", "value is empty");
                return 25102;
            }
            String resultScore[] = new String[1];
            resultScore[0] = value;
            config.parseResultScore(resultScore);
            String[] splitCms = resultScore[0].split(";");

            if (null == splitCms || 0 == splitCms.length) {
                Logger2.error("Ivw6p0Accessor", "splitCms is empty");
                return 25102;
            }
            try {
                ResSet resSet = null;
                int errorCode = 0;
                for (int i = 0, resSetsIndex = -1, limit = 0, index = 0; splitCms.length > i; ++i) {
                    String splitCm = splitCms[i];
                    if (TextUtils.isEmpty(splitCm)) {
                        Logger2.error("Ivw6p0Accessor", "splitCm is empty");
                        return 25102;
                    }
                    // Crossing limit moves on to the next package. Values beyond the last package
                    // are ignored.
                    if (limit <= i) {
                        if (++resSetsIndex >= wakeResSets.size()) {
                            break;
                        }
                        resSet = findResSet(wakeResSets.get(resSetsIndex), "IVW_KEYWORD");
                        index = limit;
                        limit += wakeWordCounts.get(resSetsIndex);
                    }
                    String wakeWordNcm = (i - index) + ":"
                            + config.adjustIvwScore(Integer.valueOf(splitCm));
                    int status = Ivw6p0.JniGlobalResSetParam(resSet, "wres_keyword_ncm", wakeWordNcm);
                    errorCode = toErrorCode(status);
                    if (0 != errorCode) {
                        Logger2.error("Ivw6p0Accessor", "JniGlobalResSetParam fail, errorCode: " + errorCode + "status: " + status + ", resSetsIndex: " + resSetsIndex);
                        return errorCode;
                    }
                }
                return errorCode;
            } catch (Throwable throwable) {
                Logger2.error("Ivw6p0Accessor", "", throwable);
                return 22003;
            }
        } else if ("vpr_cm".equals(key)) {
            if (null == vprCmMap) {
                Logger2.error("Ivw6p0Accessor", "VprCmMap = null");
                return 25000;
            }
            if (TextUtils.isEmpty(value)) {
                Logger2.error("Ivw6p0Accessor", "value is empty");
                return 25102;
            }
            String[] splitCms = value.split(";");
            if (null == splitCms || 0 == splitCms.length) {
                Logger2.error("Ivw6p0Accessor", "splitCms is empty");
                return 25102;
            }
            for (int i = 0; splitCms.length > i; ++i) {
                if (!(vprCmMap.size() > i))
                {
                    Logger2.error("Ivw6p0Accessor", "VprCmMap.size = " + vprCmMap.size()
                    + ", i = " + i);
                    return 25102;
                }
                String splitCm = splitCms[i];
                if (TextUtils.isEmpty(splitCm)) {
                    Logger2.error("Ivw6p0Accessor", "splitCm is empty");
                    return 25102;
                }
                try {
                    float cm = Float.parseFloat(splitCm);
                    int key1 = vprCmMap.keyAt(i);
                    vprCmMap.put(key1, cm);
                } catch (NumberFormatException e) {
                    Logger2.error("Ivw6p0Accessor", "", e);
                    return 25102;
                }
            }
            result = 0;
        } else if ("is_use_secret_codec".equals(key)) {
            if ("true".equalsIgnoreCase(value)) {
                value = "1";
            } else if ("false".equalsIgnoreCase(value)) {
                value = "0";
            }
            int errorCode;
            try {
                int status = Ivw6p0.JniGlobalSetParam("is_use_secret_codec", value);
                errorCode = toErrorCode(status);
                if (3 >= Logger2.getLogLevel())
                    Logger2.debug("Ivw6p0Accessor", "JniGlobalSetParam status = " + status + ", errorCode = " + errorCode);
            } catch (Throwable throwable) {
                Logger2.error("Ivw6p0Accessor", "", throwable);
                return 22003;
            }
            if (0 == errorCode) {
                boolean isUseSecretCodec = "1".equalsIgnoreCase(value);
            }
            return errorCode;

        } else if ("log_lvl".equals(key)) {
            try {
                int status = Ivw6p0.JniGlobalSetParam("log_lvl", value);
                int errorCode = toErrorCode(status);
                if (3 >= Logger2.getLogLevel())
                    Logger2.debug("Ivw6p0Accessor", "JniGlobalSetParam status = " + status + ", errorCode = " + errorCode);
                return errorCode;
            } catch (Throwable throwable) {
                Logger2.error("Ivw6p0Accessor", "", throwable);
                return 22003;
            }
        } else if ("vpr_enroll_output_audio_dir_path".equals(key)) {
            storeEnrollDir = value;
            result = 0;
        } else if ("vpr_enroll_name".equals(key)) {
            if (TextUtils.isEmpty(value)) {
                Logger2.error("Ivw6p0Accessor", "vpr enroll name is empty");
                return 20012;
            }
            enrollName = value;
            result = 0;
        } else if ("enroll_expect_content".equals(key)) {
            expectContent = value;
            result = 0;
        } else if ("vpr_enroll_min_time".equals(key)) {
            minEnrollTime = Integer.parseInt(value);
            result = 0;
        } else if ("vpr_enroll_max_time".equals(key)) {
            maxEnrollTime = Integer.parseInt(value);
            result = 0;
        } else {
            Logger2.warn("Ivw6p0Accessor", "unsupported key = " + key);
            result = 25102;
        }

        return result;
    }

    /**
     * Starts enrollment. It allocates the enrollment buffer and requires engine_type 512 in
     * enrollParams; the default 256 is refused with 25109. It then switches the engine to wake
     * only and creates one empty enroll set per voiceprint model package, with ids continuing from
     * allResSetCount.
     */
    @Override
    public int stop(ParamMap enrollParams) {
        int result;
        try {
            enrollAudioBuf = new CircularBuffer(10 * 1000, 16000);
            int enrollEngineType = enrollParams.getInt("engine_type", 256);
            if (512 != enrollEngineType) {
                Logger2.error("Ivw6p0Accessor", "enrollCreate | not support engineType = " + enrollEngineType);
                result = 25109;
                return result;
            }
            // Enrollment detects the wake word first. The voiceprint is merged later, in
            // setVolume.
            result = setParam("engine_type", "" + 256);
            if (0 != result) {
                Logger2.error("Ivw6p0Accessor", "enrollCreate | enrollSetParam errorCode = " + result);
                return result;
            }

            enrollResSets = new ArrayList<>();
            for (int i = 0; vprResSets.size() > i; ++i) {
                int id = allResSetCount++;
                ResSet resSet = new ResSet();
                resSet.mId = id;
                resSet.mType = vprEngine.getDescription();
                // A zero-length load creates an empty set. A 25107 error is reported as 100610.
                result = vprEngine.enrollFromBuffer(resSet, new byte[1], 0);
                if (result != 0) {
                    if (25107 == result) {
                        result = 100610;
                    }
                    Logger2.error("Ivw6p0Accessor", "enrollCreate | loadRes errorCode = " + result);
                    return result;
                }
                enrollResSets.add(resSet);
            }
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            result = 22003;
        }

        return result;
    }

    /**
     * Re-applies the current engine type and restarts, re-arming wake detection for the next
     * round. Returns the first failure.
     */
    public final int enrollEnd() {
        int result;
        result = setParam("engine_type", "" + engineType);// 设置唤醒引擎
        if (0 != result) {
            Logger2.error("Ivw6p0Accessor", "enrollEndData | enrollSetParam errorCode = " + result);
            return result;
        }
        result = getChannel();
        if (0 != result) {
            Logger2.error("Ivw6p0Accessor", "enrollEndData | start errorCode = " + result);
        }
        return result;
    }

    /**
     * Sets enrolling and gives pendingEnrollRes a new session labelled with expectContent. It
     * builds an "enroll_trick" grammar that accepts either of two fixed wake phrases or the
     * expected content, and waits for the build. Then it starts the recognizer with asrListener
     * and feeds it the audio recorded after the wake word.
     */
    public final void startEnrollGrammar(CircularBuffer enrollAudio) {
        enrolling = true;
        pendingEnrollRes.session = new ParamConfig.Settings2();
        pendingEnrollRes.session.label = expectContent;
        // This is the buffer's current end in ms, e.g. 96000 bytes at 32 bytes per ms gives 3000.
        // The audio from the wake end up to this point is what the recognizer sees first.
        final long firstCycleCount = enrollAudio.getTotalSize() / enrollAudio.getBytesPerMs();
        byte[] amplitudeByteData = extractAudio(enrollAudio, pendingEnrollRes.fallbackModel.length, firstCycleCount, false);
        pendingEnrollRes.session.extraParams = new CircularBuffer(10 * 1000, 16000);
        final String[] grammarArgument = {"sms.irf"};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Bundle bundle23 = new Bundle();
        try {
            String w1 = "小薇小薇";
            String w2 = "\u55e8\u557e\u8587";
            String grammarHeader = "#FSA 1.0;\r\n\r\n" +
                    "0\t1\t<wakeup1>\r\n" +
                    "0\t2\t<wakeup2>\r\n" +
                    "0\t3\t<expect>\r\n" +
                    "0\t3\t<expect>\r\n" +
                    ";\r\n\r\n" +
                    "<wakeup1>:%s;\r\n" +
                    "<wakeup2>:%s;\r\n" +
                    "<expect>:%s;";
            // The formatted grammar is encoded as GBK. An encoding failure leaves "grm_data"
            // unset.
            bundle23.putByteArray("grm_data", String.format(grammarHeader, w1, w2, pendingEnrollRes.session.label).getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bundle23.putInt("sample_rate", 16000);
        bundle23.putString("grammar_path", params.getString("grammar_path"));
        bundle23.putBoolean("is_grm_prebuild", false);
        bundle23.putString("grammar_name", "enroll_trick");
        engine.buildGrammar(bundle23, new ResultCallback() {
            @Override
            public void onBegin(SpeechException2 e) {
            }

            @Override
            public void onEvent2(String scene, SpeechException2 status, String handle) {
                if (status != null) {
                    Logger2.error("Ivw6p0Accessor", handle + " build error " + status);
                } else {
                    // A successful build adds the scene to the focus list, giving "sms.irf;"
                    // followed by the scene. On failure the recognizer runs with "sms.irf" alone.
                    grammarArgument[0] = "sms.irf" + ";" + scene;
                }
                countDownLatch.countDown();
            }
            @Override
            public void onError(SpeechException2 e, String s, int i, String s1) {
            }
        });
        try {
            // There is no timeout: this blocks until the build callback fires.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        params.putString("focus", grammarArgument[0]);
        engine.start(asrListener, params);
        byte[] audioData = amplitudeByteData;
        engine.writeAudio(audioData, audioData.length);
    }

    /**
     * Ends one enrollment round. It stops the session, settles any wake result still waiting on
     * the recognizer (up to one second), and attaches amplitude and SNR figures to the keyword
     * scores. It then checks, in order, the caller's error code, the duration, volume and SNR, and
     * whether a wake happened. A passing round is merged into every enroll set, then followed by
     * onStart, or on the last round the audios are stored and onRequest's result returned. Finally
     * the volume helper and buffer are cleared, and wake detection restarts if rounds remain.
     */
    @Override
    public int setVolume(int errorCode) {
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "enrollEndData | jni not loaded");
            return 21002;
        }
        if (null == this.enrollAudioBuf) {
            Logger2.error("Ivw6p0Accessor", "enrollEndData | EnrollAudioBuf = null");
            if (null != volumeListener) {
                volumeListener.flushFrames();
            }
            return 25000;
        }
        int result = 0;
        VoiceConfig wakeres, voiceConfig;
        boolean isEnrollSuccess = true;

        try {
            // Stopping first lets every queued chunk reach the wake handlers, so the round's wake
            // result is final.
            getCount();
            VoiceConfig wakeResult = this.currentWakeRes;
            // A result not yet checked for expected content gets the check now, plus a one-second
            // wait for the recognizer's final answer.
            if (wakeResult != null && !wakeResult.ready && this.enrollAudioBuf != null) {
                if (prepareEnrollData(wakeResult) != 0) {
                    currentWakeRes = null;
                }
                if (!TextUtils.isEmpty(expectContent) && this.currentWakeRes != null) {
                    pendingEnrollRes = this.currentWakeRes;
                    this.currentWakeRes = null;
                    startEnrollGrammar(this.enrollAudioBuf);
                    enrollLatch = new CountDownLatch(1);
                    engine.stop();
                    try {
                        enrollLatch.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    enrolling = false;
                    currentWakeRes = pendingEnrollRes;
                    pendingEnrollRes = null;
                }
            }
            // A check that is already running is stopped and awaited the same way.
            // pendingEnrollRes becomes the round's result whatever its state.
            if (enrolling) {
                enrollLatch = new CountDownLatch(1);
                engine.stop();
                try {
                    enrollLatch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                enrolling = false;
                currentWakeRes = pendingEnrollRes;
                pendingEnrollRes = null;
            }
            if (pendingEnrollRes != null) {
                currentWakeRes = pendingEnrollRes;
                pendingEnrollRes = null;
            }
            wakeres = this.currentWakeRes;
            this.currentWakeRes = null;
            voiceConfig = this.pendingVprRes;
            this.pendingVprRes = null;

            if (voiceConfig != null && voiceConfig.fallbackModel != null) {
                final CircularBuffer buffer1 = enrollAudioBuf;
                // The same visible range that extractAudio computes: from the first ms still held
                // (0 before the ring wraps) to the total ms written.
                final long offset2 = buffer1.getTotalSize() / buffer1.getBytesPerMs();
                final long offset1 = buffer1.getTotalSize() <= buffer1.getMaxSize() ? 0 : (buffer1.getTotalSize() - buffer1.getSize()) / buffer1.getBytesPerMs();
                int[] amplitudes = AudioAmplitude.computeAmplitudeStats(buffer1.readRange(offset1, offset2));
                voiceConfig.fallbackModel.amplitude = amplitudes[0];
                voiceConfig.fallbackModel.amplitudeAvg = amplitudes[1];
                voiceConfig.fallbackModel.amplitudeMax = amplitudes[2];
                CaeEngine caeEngine = CaeEngine.peekInstance();
                VadEngine vadEngine = VadEngine.getExistingInstance();

                // SNR needs both engines and positive VAD endpoints. Otherwise snr keeps its
                // earlier value.
                if (caeEngine != null && vadEngine != null) {
                    int begin = vadEngine.getBeginPointFrames();
                    int end = vadEngine.getEndPointFrames();
                    if (end > 0 && begin > 0) {
                        float snrValue = caeEngine.getSnrValue(begin, end);
                        voiceConfig.fallbackModel.snr = snrValue;
                    }
                }

            }

            // A nonzero caller code fails the round. It is reported against the wake result, or
            // against the keyword scores when there was no wake result.
            if (errorCode != 0) {
                Logger2.warn("Ivw6p0Accessor", "enrollEndData | inErrorCode: " + errorCode);
                if (null != enrollCallback) {
                    enrollCallback.onEnd(buildParamConfigSimple(-1, errorCode, wakeres == null ? voiceConfig : wakeres));
                }
                isEnrollSuccess = false;
            } else if (wakeres != null && CaeEngine.peekInstance() != null) {
                long bos = wakeres.fallbackModel.offset; // 起始唤醒点
                long eos = wakeres.fallbackModel.length; // 结束唤醒点
                // The duration is the wake end minus the wake start, e.g. 400 to 1500 gives 1100.
                // Below minEnrollTime it fails with 100605, above maxEnrollTime with 100606.
                long processTime = eos - bos;
                // 注册音频时长校验
                int checkErrorCode;
                if (processTime < minEnrollTime) {
                    checkErrorCode = 100605;
                } else if (processTime > maxEnrollTime) {
                    checkErrorCode = 100606;
                } else {
                    checkErrorCode = 0;
                }

                if (checkErrorCode != 0) {
                    Logger2.info("Ivw6p0Accessor", String.format("onEnrollFail | bos :%d --- eos: %d duration: %d", bos, eos, processTime));
                    Logger2.info("Ivw6p0Accessor", String.format("onEnrollFail | min enroll time : %d --- max enroll time %d", minEnrollTime, maxEnrollTime));
                }

                if (checkErrorCode != 0) {
                    enrollCallback.onEnd(buildParamConfigSimple(-1, checkErrorCode, wakeres));
                    isEnrollSuccess = false;
                } else {
                    if (volumeListener != null) {
                        float volume = volumeListener.averageVolume(bos, eos);
                        // Checked only when DEFAULT_ENABLED. For example, an average of 40 against
                        // an enrollVolumeCm of 50 fails with 100604.
                        if (volume < enrollVolumeCm && DefaultParams.DEFAULT_ENABLED) {
                            if (3 >= Logger2.getLogLevel())
                                Logger2.debug("Ivw6p0Accessor", String.format("after ivw, pcm vol is too low , vol %f < %f ", volume, enrollVolumeCm));
                            enrollCallback.onEnd(buildParamConfigSimple(-1, 100604, wakeres));
                            isEnrollSuccess = false;
                        }
                    }
                    if (isEnrollSuccess && DefaultParams.DEFAULT_ENABLED && CaeEngine.peekInstance().hasResourcePathSet()) {
                        // A low SNR fails with 100612 unless the background is known and quiet.
                        // With quietSnrThreshold 25, a backgroundDb of 20 passes, while 30 or -1
                        // fails.
                        if (wakeres.fallbackModel.snr < 0.5F) {
                            Logger2.debug("Ivw6p0Accessor", String.format("background: %d snr %f < %f", wakeres.fallbackModel.backgroundDb, wakeres.fallbackModel.snr, 0.5f));
                            int backgroundDb = wakeres.fallbackModel.backgroundDb;
                            if (backgroundDb == -1 || backgroundDb >= quietSnrThreshold) {
                                enrollCallback.onEnd(buildParamConfigSimple(-1, 100612, wakeres));
                                isEnrollSuccess = false;
                            } else {
                                Logger2.debug("Ivw6p0Accessor", String.format("background db %d < %d, ignore this low snr scene", backgroundDb, quietSnrThreshold));
                            }
                        }
                    }
                }
            }

            // Without a wake result the round fails with 100601, even if every check above passed.
            if (isEnrollSuccess && null == wakeres) {
                Logger2.warn("Ivw6p0Accessor", "enrollEndData | not wake");
                if (null != enrollCallback) {
                    enrollCallback.onEnd(buildParamConfigSimple(-1, 100601, voiceConfig));
                }
                isEnrollSuccess = false;
            }

            if (isEnrollSuccess) {
                int errorCode3 = 0;
                // 声纹注册更新逻辑
                enrollLoop:
                for (int i = 0; enrollResSets.size() > i; ++i) {
                    // Enroll set i is paired with model package i, and the round's wake segment is
                    // merged into each enroll set.
                    ResSet resSet = enrollResSets.get(i);
                    List<ResSet> array = vprResSets.get(i);
                    ResSet[] resSetsArray = array.toArray(new ResSet[array.size()]);
                    int status2 = vprEngine.mergeResource(resSet, wakeres.paramBytes, wakeres.paramBytes.length, resSetsArray);
                    errorCode3 = toErrorCode(status2);
                    if (3 >= Logger2.getLogLevel())
                        Logger2.debug("Ivw6p0Accessor", "enrollEndData | JniGlobalResUpdate errorCode = " + errorCode3 + ", status = " + status2);
                    // 100607 is reported through onEnd but treated as success, so the round
                    // continues.
                    if (status2 == 100607) {
                        if (null != enrollCallback) {
                            enrollCallback.onEnd(buildParamConfigSimple(-1, 100607, wakeres));
                        }
                        errorCode3 = 0;
                    }

                    if (0 != errorCode3) {
                        break;
                    }

                    // With ENABLE_NOISE_FILTER the noise-mixed copies are merged too. Each is
                    // saved as "<enrollName>_<round>_noise_<j>.pcm" under storeEnrollDir.
                    if (DefaultParams.ENABLE_NOISE_FILTER) {
                        for (int j = 0; wakeres.tableBytes.length > j; ++j) {
                            byte[] noiseAudio = wakeres.tableBytes[j];
                            if (null == noiseAudio) {
                                continue;
                            }
                            status2 = vprEngine.mergeResource(resSet, noiseAudio, noiseAudio.length, resSetsArray);
                            errorCode3 = toErrorCode(status2);
                            if (3 >= Logger2.getLogLevel())
                                Logger2.debug("Ivw6p0Accessor", "enrollEndData | VPR_NOISE_ENROLL JniGlobalResUpdate errorCode = " + errorCode3 + ", status = " + status2);
                            if (0 != errorCode3) {
                                break enrollLoop;
                            }

                            // 保存快照
                            String dirPath = storeEnrollDir;
                            File file = new File(dirPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            long timeMillis = System.currentTimeMillis();
                            String audioPath = dirPath + File.separator + enrollName + "_" + (enrollIndex + 1) + "_noise_" + j + ".pcm";
                            if (3 >= Logger2.getLogLevel())
                                Logger2.debug("Ivw6p0Accessor", "debug enroll vpr audioPath = " + audioPath);
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(audioPath);
                                fileOutputStream.write(wakeres.tableBytes[j]);
                            } catch (IOException e) {
                                Logger2.error("Ivw6p0Accessor", "", e);
                            } finally {
                                IoUtils.closeQuietly(fileOutputStream);
                            }
                        }
                    }
                }

                if (3 >= Logger2.getLogLevel())
                    Logger2.debug("Ivw6p0Accessor", "enrollEndData | errorCode = " + errorCode3);
                // A 100601 from the merge goes to onEnd and the method still returns 0. Other
                // codes are returned.
                if (0 != errorCode3) {
                    if (100601 == errorCode3) {
                        if (null != enrollCallback) {
                            // 未唤醒错误用例
                            enrollCallback.onEnd(buildParamConfigSimple(-1, errorCode3, wakeres));
                        }
                    } else {
                        result = errorCode3;
                    }
                } else {
                    // 唤醒结束回调
                    ++enrollIndex;
                    // enrollAudios holds one wake audio per round, up to enrollCount. The last
                    // round stores them all and calls onRequest.
                    enrollAudios[enrollIndex - 1] = wakeres.paramBytes;

                    // For example, with enrollCount 3, rounds 1 and 2 end with onStart and round 3
                    // ends with onRequest.
                    if (enrollCount != enrollIndex) {
                        if (null != enrollCallback) {
                            ParamConfig param = buildParamConfig(-1, 0, wakeres.session, wakeres);
                            enrollCallback.onStart(param);
                        }
                    } else if (null != enrollCallback) {
                        // Without a store directory, onRequest is sent straight away. With one, a
                        // failed store returns its code instead of calling onRequest.
                        if (TextUtils.isEmpty(storeEnrollDir)) {
                            if (3 >= Logger2.getLogLevel())
                                Logger2.debug("Ivw6p0Accessor", "mStoreEnrollDir is null");
                            ParamConfig paramConfig = buildParamConfig(-1, 0, wakeres.session, wakeres);
                            result = enrollCallback.onRequest(paramConfig);
                        } else {
                            if (3 >= Logger2.getLogLevel())
                                Logger2.debug("Ivw6p0Accessor", "mStoreEnrollDir path is: " + storeEnrollDir + File.separator + enrollName);
                            int status = storeEnrollAudio(enrollAudios, storeEnrollDir, enrollName, "");
                            if (0 == status) {
                                ParamConfig paramConfig = buildParamConfig(-1, 0, wakeres.session, wakeres);
                                result = enrollCallback.onRequest(paramConfig);
                            } else {
                                Logger2.error("Ivw6p0Accessor", "store enroll audio fail, errorCode is " + status);
                                result = status;
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            if (null != volumeListener) {
                volumeListener.flushFrames();
            }
            if (null != enrollAudioBuf) {
                enrollAudioBuf.reset();
            }
            return 22003;
        }
        // Volume frames and buffered audio are cleared after every round, pass or fail, so the
        // next round's positions start from 0.
        if (null != volumeListener) {
            volumeListener.flushFrames();
        }
        // 清理音频 Buffer
        if (null != enrollAudioBuf) {
            enrollAudioBuf.reset();
        }
        // 是否继续录音
        if (0 == result && enrollCount != enrollIndex) {
            result = enrollEnd();
            if (0 != result) {
                return result;
            }
        }
        return result;
    }

    /**
     * Shorthand for a config built without a session.
     */
    public final ParamConfig buildParamConfigSimple(int audioLength, int errorcode, VoiceConfig voiceConfig) {
        return buildParamConfig(audioLength, errorcode, null, voiceConfig);
    }

    /**
     * Writes the audio only when "is_save_wakeup_audio" is on. With a configured directory the
     * file is "<dir>/<current ms>.pcm"; otherwise AudioLogger's path is used. Write errors are
     * only logged.
     */
    public final void saveWakeupAudio(byte[] saveWakeAudio) {
        if (!saveWakeupAudio) {
            return;
        }
        if (saveWakeAudio == null) {
            return;
        }

        String audioPath = null;
        if (TextUtils.isEmpty(wakeupAudioPath)) {
            audioPath = AudioLogger.getIvwFilePath();
        } else {
            File directory = new File(wakeupAudioPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            long timeMillis = System.currentTimeMillis();
            audioPath = wakeupAudioPath +  File.separator + timeMillis + ".pcm";
        }

        if (3 >= Logger2.getLogLevel())
            Logger2.debug("Ivw6p0Accessor", "debug wakeup audioPath = " + audioPath);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(audioPath);
            fileOutputStream.write(saveWakeAudio);
        } catch (IOException e) {
            Logger2.error("Ivw6p0Accessor", "", e);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Fills the round's VoiceConfig. modelBytes gets everything buffered, and paramBytes gets the
     * wake segment from the wake start to its end plus wakeOffsetMs. If either read is missing, it
     * reports 100602 through onEnd and returns -1. With ENABLE_NOISE_FILTER the segment is also
     * mixed with the stored noise record for this round into tableBytes; a mixing failure is only
     * logged and still returns 0.
     */
    public final int prepareEnrollData(VoiceConfig voiceConfig) {
        final byte[] wakeAudioData, totalAudioData;

        totalAudioData = enrollAudioBuf.readRange(0, -1);
        if (null == totalAudioData) {
            Logger2.error("Ivw6p0Accessor", "enrollEndData | totalAudioData = null");
            if (null != enrollCallback) {
                enrollCallback.onEnd(buildParamConfigSimple(-1, 100602, voiceConfig));
            }
            return -1;
        }
        voiceConfig.modelBytes = totalAudioData;
        wakeAudioData = extractAudio(enrollAudioBuf, voiceConfig.fallbackModel.offset, voiceConfig.fallbackModel.length + wakeOffsetMs, false);
        if (null == wakeAudioData) {
            Logger2.error("Ivw6p0Accessor", "enrollEndData | wakeAudioData = null");
            if (null != enrollCallback) {
                enrollCallback.onEnd(buildParamConfigSimple(-1, 100602, voiceConfig));
            }
            return -1;
        }
        voiceConfig.paramBytes = wakeAudioData;

        if (DefaultParams.ENABLE_NOISE_FILTER) {
            // The samples are 16-bit little-endian, e.g. 3200 bytes become 1600 shorts.
            int aecCount = (int) Math.ceil(wakeAudioData.length / 2);
            short[] recordShort = new short[aecCount];
            ByteBuffer.wrap(wakeAudioData, 0, wakeAudioData.length)
                    .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(recordShort);

            byte[] noiseBuffer = vprEngine.getRecord(enrollIndex);
            if (null != noiseBuffer) {
                short[] noiseShort = new short[aecCount];
                ByteBuffer.wrap(noiseBuffer, 0, noiseBuffer.length)
                        .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(noiseShort);
                short[] outRecordShort = new short[aecCount];
                int status = vprEngine.processAudio(-5.0F, recordShort, noiseShort, outRecordShort);
                if (0 == status) {
                    byte[] noiseByte = new byte[aecCount * 2];
                    ByteBuffer.wrap(noiseByte).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(outRecordShort);
                    voiceConfig.tableBytes = new byte[][]{noiseByte};
                    return 0;
                } else {
                    Logger2.error("Ivw6p0Accessor", String.format("enrollEndData | mix noise return error %d", status));
                }
            } else {
                Logger2.error("Ivw6p0Accessor", String.format("enrollEndData | query noise %d return null", enrollIndex));
            }
        }
        return 0;
    }


    /**
     * Cuts the audio between two ms positions out of buf, with endMs extended by wakeOffsetMs, and
     * both ends widened by 200 ms when isRealEndTime. Time before the ring's oldest held ms is
     * filled from the ring's first ms, and time past its end from its last ms, so the result keeps
     * the requested length. A range ending before the held data gives null.
     */
    public final byte[] extractAudio(CircularBuffer buf, long beginMs, long endMs, boolean isRealEndTime) {
        long extendBeginMs = isRealEndTime ? beginMs - 200 : beginMs;
        long extendEndMs = isRealEndTime ? endMs + 200 + wakeOffsetMs : endMs + wakeOffsetMs;

        // 音频缓存区起始时间
        long availableBeginMs = 0;
        // 音频缓存区结束时间
        long availableEndMs = buf.getTotalSize() / buf.getBytesPerMs();
        // Once more has been written than the ring holds, the oldest held ms is the overflow. For
        // example, at 32 bytes per ms with 200000 bytes written and 160000 held, the available
        // range is 1250 to 6250 ms.
        if (buf.getTotalSize() > buf.getMaxSize()) {
            availableBeginMs = (buf.getTotalSize() - buf.getSize()) / buf.getBytesPerMs();
        }

        byte[] dest;
        Logger2.info("Ivw6p0Accessor", "extendBeginMs: " + extendBeginMs + ", extendEndMs: " + extendEndMs + ", availableBeginMs: " + availableBeginMs + ", availableEndMs: " + availableEndMs);

        if (extendEndMs <= availableBeginMs) {
            return null;
        } else if (extendBeginMs >= availableBeginMs && extendEndMs <= availableEndMs) {
            dest = buf.readRange(extendBeginMs, extendEndMs);
        } else {
            // 是否空缺头部数据
            boolean hasHead = false;
            long readBeginMs = extendBeginMs;
            if (extendBeginMs < availableBeginMs) {
                hasHead = true;
                readBeginMs = availableBeginMs;
            }
            // 是否空缺尾部数据
            boolean hasTail = false;
            long readEndMs = extendEndMs;
            if (extendEndMs > availableEndMs) {
                hasTail = true;
                readEndMs = availableEndMs;
            }
            byte[] data;
            dest = new byte[(int) (buf.getBytesPerMs() * (extendEndMs - extendBeginMs))];
            int destPos = 0;
            // For example, requesting 1000 to 3000 with 1250 to 6250 held copies the first 250 ms
            // from 1250 to 1500, then appends 1250 to 3000, for 2000 ms in total.
            if (hasHead) {
                data = buf.readRange(availableBeginMs, (availableBeginMs - extendBeginMs) + availableBeginMs);
                System.arraycopy(data, 0, dest, destPos, data.length);
                destPos += data.length;
            }
            data = buf.readRange(readBeginMs, readEndMs);
            if (null == data) {
                return null;
            }
            System.arraycopy(data, 0, dest, destPos, data.length);
            destPos += data.length;
            if (hasTail) {
                data = buf.readRange(availableEndMs - (extendEndMs - availableEndMs), availableEndMs);
                System.arraycopy(data, 0, dest, destPos, data.length);
            }
        }
        return dest;
    }

    /**
     * Builds the model of enroll set enrollIndex, wraps it with the fixed version when
     * ENABLE_TRACE, and writes it to path. It then copies the file to "<path>.bak" and checks that
     * the file reads back equal. Returns 20010 on a write failure, 100610 if the check fails, and
     * 22003 on any throwable.
     */
    @Override
    public int setParamByKey(int enrollIndex, String path) {
        if (!isJniLoaded()) {
            Logger2.error("Ivw6p0Accessor", "enrollSaveRes | jni not loaded");
            return 21002;
        }
        int result;
        byte[][] vprBuffers;
        int errorCode;
        byte[] resultByte = null;
        try {
            int status;

            vprBuffers = new byte[1][];
            status = vprEngine.buildVprModel(enrollResSets.get(enrollIndex), vprBuffers);
            errorCode = toErrorCode(status);
            if (3 >= Logger2.getLogLevel())
                Logger2.debug("Ivw6p0Accessor", "enrollSaveRes | JniGlobalResSave errorCode = " + errorCode
                        + ", status = " + errorCode + ", index = " + enrollIndex);
            if (0 != errorCode) {
                result = errorCode;
                return result;
            }
            if (DefaultParams.ENABLE_TRACE) {
                resultByte = vprEngine.buildEnrollFile(vprBuffers[0], "066fe163");
            } else {
                resultByte = vprBuffers[0];
            }
        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            return 22003;
        }
        try {
            if (!IoUtils.writeByteArray(path, false, resultByte)) {
                Logger2.error("Ivw6p0Accessor", "enrollSaveRes | write fail");
                result = 20010;
                return result;
            }

            // The ".bak" copy is what reloadVprEnrollRes and the self-adapt rollback restore from.
            File curFile = new File(path);
            File backupFile = new File(path + ".bak");
            IoUtils.copyFile(curFile.getPath(), backupFile.getPath());
            if (!IoUtils.verifyFile(path, resultByte)) {
                Logger2.error("Ivw6p0Accessor", "enrollSaveRes | checkFile fail");
                result = 100610;
                return result;
            }
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Ivw6p0Accessor", "enrollSaveRes | ok");
                Logger2.debug("Ivw6p0Accessor", "enroll vpr file md5 = " + Md5Util.md5(vprBuffers[0]));
                Logger2.debug("Ivw6p0Accessor", "enroll vpr file hex = " + Md5Util.hexString(Arrays.copyOf(vprBuffers[0], 64)));
            }
            result = errorCode;

        } catch (Throwable throwable) {
            Logger2.error("Ivw6p0Accessor", "", throwable);
            result = 22003;
        }

        return result;
    }

    /**
     * Uses the session constructor only when session is non-null. callback gets the result's
     * fallbackModel, or an empty ModelEntry when there is none, so it is never null.
     */
    public final ParamConfig buildParamConfig(int audioLength, int errorCode, ParamConfig.Settings2 session, VoiceConfig voiceConfig) {
        ParamConfig paramConfig;
        if (session == null) {
            paramConfig = new ParamConfig(audioLength, errorCode);
        } else {
            paramConfig = new ParamConfig(audioLength, errorCode, session);
        }
        VoiceConfig.ModelEntry modelEntry;
        if (voiceConfig == null || (modelEntry = voiceConfig.fallbackModel) == null) {
            modelEntry = new VoiceConfig.ModelEntry();
        }
        paramConfig.callback = modelEntry;
        return paramConfig;
    }

    /**
     * Lets one listener object implement the callback interfaces of both engines.
     */
    public interface WakeupListener extends WakeupEngine.EngineCallback, Ivw6p0.IWakeupCallback {
    }
}
