/*
 * Wraps a native speech recognizer, reached through static JNI calls on AitalkOne2p0v2, behind the
 * WakeupEngine2 interface, and receives the engine's result and message callbacks. A caller loads
 * the library (isRunning), creates the recognizer (addWakeupWord), may build grammars or add
 * lexicons, then starts a session (loadModel), which loads networks and stores a listener. Audio
 * then goes in through writeAudio until getState ends the data, and onCallResult2 turns native
 * results into punctuated AitalkContent objects for the listener. Flags shared by these methods
 * gate writing and delivery, and convertStatus folds native statuses into SDK codes.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.AitalkOne2p0v2;
import com.solnetor.yd.aitalk.Slot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor registers this instance with the static AitalkOne2p0v2.setCallback, so native
 * results and messages arrive in onCallResult2 and onCallMessage2; stop() unregisters it.
 */
public class AsrEngineAccessor implements AitalkOne2p0v2.AitalkCallback, WakeupEngine2 {
    /**
     * Static list shared by every instance. onCallResult2 clears and refills it on each callback,
     * notifyResult hands the listener a copy and then clears it, and loadModel clears it when a
     * session starts.
     */
    public static final List<AitalkContent> results = new ArrayList<>();

    /**
     * Keys are native statuses already reduced by convertStatus to status % 10000; values are SDK
     * codes, where 0 means success. Several native codes (1001 and 1010 to 1013) count as success,
     * and 3, 13 and 14 all map to 23102.
     */
    public final Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {
        {
            put(0, 0);
            put(1, 23100);
            put(2, 23101);
            put(3, 23102);
            put(4, 23103);
            put(5, 23104);
            put(6, 23105);
            put(7, 23106);
            put(8, 23107);
            put(9, 23108);
            put(10, 23109);
            put(11, 23110);
            put(12, 23111);
            put(13, 23102);
            put(14, 23102);
            put(15, 23117);
            put(1001, 0);
            put(1002, 23115);
            put(1003, 23116);
            put(1004, 23121);
            put(1005, 23122);
            put(1006, 23123);
            put(1007, 23124);
            put(1008, 23126);
            put(1009, 23127);
            put(1010, 0);
            put(1011, 0);
            put(1012, 0);
            put(1013, 0);
            put(1014, 23132);
            put(1015, 23133);
            put(1016, 23134);
            put(1017, 23135);
            put(1018, 21002);
        }
    };
    /**
     * Created lazily by addWakeupWord under the AitalkResource class lock, and kept null when
     * setResInfo fails so a later create retries. destroyEngine does not clear it.
     */
    public AitalkResource resources;
    /**
     * Set by loadModel and set to null after a final result or after the first reportError, so a
     * session sees at most one error and no callbacks after its final result.
     */
    public ContentCallback listener = null;  // 回调接口
    public String language = "cn";
    /**
     * Set by getState, stopRecognition and a final result, and reset only by loadModel; while
     * true, writeAudio rejects audio with 21004.
     */
    public boolean dataEnded = false;
    /**
     * Set by stopRecognition; notifyResult then skips delivery but still clears results. loadModel
     * resets it.
     */
    public boolean resultStopped = false;
    /**
     * Records the start status of the current loadModel call; that method sets it to 0 and then to
     * the network load or JniStart status.
     */
    public int startStatus = 0;
    /**
     * Becomes true after the first result callback of a session. onCallMessage2 reports 20005 when
     * recognition ends while it is still false, and checkPunctuation prefixes commas only when it
     * is true.
     */
    public boolean hasResult = false;
    /**
     * True when addWakeupWord's native call to enable speech-timeout results returned 0; a
     * speech-timeout message is then only logged instead of reported as 20008.
     */
    public boolean speechTimeoutResultEnabled = false;
    /**
     * The last recognition grammar path seen for 16 kHz (and, on the next line, 8 kHz);
     * setGrammarPath compares against it to detect a change.
     */
    public String grammarPath16k = null;
    public String grammarPath8k = null;
    /**
     * Names of networks currently loaded at frame size 160 (16k) and 80 (8k). loadModel uses them
     * to skip reloading, and setGrammarPath, setKeyword and destroyEngine use them to decide what
     * to unload.
     */
    public Set<String> networks16k = new HashSet<>();
    public Set<String> networks8k = new HashSet<>();
    /**
     * Base time in milliseconds for elapsedTime; resetTimer moves it forward.
     */
    public long startTime = SystemClock.elapsedRealtime();

    public AsrEngineAccessor() {
        AitalkOne2p0v2.setCallback(this);
    }

    /**
     * The callback is cleared before teardown so no native callback reaches this instance while
     * networks are unloaded and the engine is destroyed.
     */
    @Override
    public void stop() {
        AitalkOne2p0v2.setCallback(null);
        this.destroyEngine();
    }

    /**
     * Pulls results out of native memory by index (result i, slot j, item k), builds one
     * AitalkContent per result with sentence id 0, applies checkPunctuation and publishes through
     * notifyResult. hasResult is set only after the loop, so the first callback of a session is
     * never comma-prefixed. For example, a first partial "打开" stays as it is, and a later partial
     * "空调" becomes "，空调".
     */
    @Override
    public int onCallResult2(boolean isFinal) {
        // Each callback delivers only its own results, so anything left over from an earlier
        // callback is dropped first.
        results.clear();
        int resultCount = AitalkOne2p0v2.JniGetResCount();
        Logger2.debug("AitalkOne2p0v2Accessor", "onCallResult: result count: " + resultCount);
        for (int i = 0; i < resultCount; i++) {
            int slotCount = AitalkOne2p0v2.JniGetSlotNumber(i);
            int confidence = AitalkOne2p0v2.JniGetConfidence(i);
            Logger2.debug("AitalkOne2p0v2Accessor", "onCallResult res:" + (i + 1) + " sentenceId:" + 0
                    + "  confidence:" + confidence + " SlotCount:" + slotCount);
            AitalkContent contentTmp = new AitalkContent(0, confidence, slotCount);
            for (int j = 0; j < slotCount; j++) {
                int iItemCount = AitalkOne2p0v2.JniGetItemNumber(i, j);
                // Slots with no items are skipped, so the content may end up holding fewer slots
                // than the slotCount given to its constructor.
                if (iItemCount <= 0) {
                    Logger2.error("AitalkOne2p0v2Accessor", "Error iItemCount < 0");
                    continue;
                }

                int[] itemIds = new int[iItemCount];
                String[] itemTexts = new String[iItemCount];
                String slotName = AitalkOne2p0v2.JniGetSlotName(i, j);
                int slotType = AitalkOne2p0v2.JniGetSlotType(i, j);
                Logger2.debug("AitalkOne2p0v2Accessor", "flip slotType");
                // A native type of 1 becomes 0 and any other value becomes 1; checkPunctuation
                // only edits content whose slots are of the resulting type 0.
                slotType = (1 == slotType) ? 0 : 1;
                int slotConfidence = AitalkOne2p0v2.JniGetSlotConfidence(i, j);
                Logger2.debug("AitalkOne2p0v2Accessor", "onCallResult slot:" + (j + 1) + " iItemCount:" + iItemCount
                        + " slotConfidence:" + slotConfidence + " slotName:" + slotName + " slotType" + slotType);
                // get item data
                for (int k = 0; k < iItemCount; k++) {
                    itemIds[k] = AitalkOne2p0v2.JniGetItemId(i, j, k);
                    itemTexts[k] = AitalkOne2p0v2.JniGetItemText(i, j, k);

                    // Null texts become "" so the regex and endsWith calls in checkPunctuation
                    // always get a string.
                    if (itemTexts[k] == null) {
                        itemTexts[k] = "";
                    }

                    Logger2.debug("AitalkOne2p0v2Accessor", "onCallResult slot item:" + (k + 1) + " itemTexts:" + itemTexts[k] + " itemIds " + itemIds[k]);
                }

                contentTmp.addSlot(slotName, slotType, iItemCount, itemIds, itemTexts, slotConfidence);
            }
            checkPunctuation(contentTmp, isFinal);
            results.add(contentTmp);
        }

        hasResult = true;
        if (isFinal) {
            // A final result also ends the data, so later writeAudio calls return 21004 until the
            // next loadModel.
            dataEnded = true;
        }
        notifyResult(isFinal);
        Logger2.debug("AitalkOne2p0v2Accessor", "nativeResult end");
        return 0;
    }

    @Override
    public int setParam(String key, String value) {
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "setParam not found library");
            return 21002;
        }

        try {
            if ("input_type".equals(key)) {
                Logger2.warn("AitalkOne2p0v2Accessor", "not support input_type");
                return 23001;
            } else if ("pitch_enable".equals(key)) {
                Logger2.warn("AitalkOne2p0v2Accessor", "not support pitch");
                return 23001;
            }
            int status;
            // The value "true" or "1" sends "1"; null, "false", "0" or any other string sends "0".
            if ("is_denoise".equals(key)) {
                String strTemp = "0";
                if (null != value) {
                    if (value.equals("true"))
                        strTemp = "1";
                    else if (value.equals("false"))
                        strTemp = "0";
                    else if (value.equals("1") || value.equals("0"))
                        strTemp = value;
                } else
                    strTemp = "0";
                value = strTemp;
                status = AitalkOne2p0v2.JniSetParam("wrec_param_denoise", value);
            } else if ("nbest".equals(key)) {
                // 识别结果候选数 [1,3]
                int nValue = 1;
                // A null or non-numeric value returns 23002. Numbers are clamped to 1..3, so "5"
                // sends "3" and "0" sends "1".
                try {
                    nValue = Integer.parseInt(value);
                } catch (Throwable t) {
                    Logger2.error("AitalkOne2p0v2Accessor", "nbest parse error", t);
                    return 23002;
                }
                if (1 > nValue) {
                    nValue = 1;
                } else if (3 < nValue) {
                    nValue = 3;
                }
                status = AitalkOne2p0v2.JniSetParam("wrec_param_nbest", nValue + "");
            } else if ("vad_on".equals(key)) {
                // Only "false" or "0" turn VAD off; null, "true" and every other string send "1".
                String strTemp = "1";
                if (null != value) {
                    if (!value.equals("true")) {
                        if (value.equals("false"))
                            strTemp = "0";
                        else if (value.equals("0"))
                            strTemp = "0";
                    }
                }
                value = strTemp;
                status = AitalkOne2p0v2.JniSetParam("wrec_param_vad", value);
            } else if ("pk_bnf_factor".equals(key)) {
                status = AitalkOne2p0v2.JniSetParam("wdec_param_pkBnfFactor", value);
            } else if ("is_use_secret_codec".equals(key)) {
                // Case-insensitive true and false become "1" and "0"; any other value, including
                // null, is passed on unchanged.
                String strTemp = value;
                if ("true".equalsIgnoreCase(value)) {
                    strTemp = "1";
                } else if ("false".equalsIgnoreCase(value)) {
                    strTemp = "0";
                }
                status = AitalkOne2p0v2.JniSetParam("is_use_secret_codec", strTemp);
            } else if ("log_lvl".equals(key)) {
                status = AitalkOne2p0v2.JniSetParam("log_lvl", value);
            } else {
                Logger2.warn("AitalkOne2p0v2Accessor", "unsupported key = " + key);
                return 23001;
            }

            return this.convertStatus(status);
        } catch (Throwable t) {
            Logger2.error("AitalkOne2p0v2Accessor", "", t);
            return 21003;
        }
    }

    @Override
    public boolean isIdle() {
        return AitalkOne2p0v2.isJniLoaded();
    }

    @Override
    public String getVersion() {
        return !this.isIdle() ? null : AitalkOne2p0v2.JniGetVersion();
    }

    @Override
    public boolean isRunning() {
        boolean ret = AitalkOne2p0v2.loadLibrary("kernel;aitalkone2p0v2jni", false);
        if (ret) {
            String value = "" + Logger2.getLogLevel();
            int status = AitalkOne2p0v2.JniSetParam("log_lvl", value);
            Logger2.debug("AitalkOne2p0v2Accessor", "JniSetParam key = log_lvl, value = " + value + ", status = " + status);
        }
        return ret;
    }

    @Override
    public int getState() {
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "endData not found library");
            return 21002;
        }

        Logger2.info("AitalkOne2p0v2Accessor", "endData begin");
        dataEnded = true;
        int status = AitalkOne2p0v2.JniEndData();
        int ret = this.convertStatus(status);
        Logger2.info("AitalkOne2p0v2Accessor", "endData | status = " + status + ", ret = " + ret);
        return ret;
    }

    @Override
    public int writeAudio(byte[] data, int length) {
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "appendData not found library");
            return 21002;
        }
        // 写入音频完成后，禁止写入
        if (dataEnded) {
            Logger2.error("AitalkOne2p0v2Accessor", "appendData is StopAppendData");
            return 21004;
        }

        int status = AitalkOne2p0v2.JniAppendData(data, length);
        // A status of 0 returns 0 directly, which is the same result convertStatus would give,
        // because 0 maps to 0.
        return 0 == status ? 0 : this.convertStatus(status);
    }

    @Override
    public int generateWakeRes(byte[] data, String sessionId, String grammarsRoot, int sampleRate) {
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "buildGrammar not found library");
            return 21002;
        }

        // Creates the grammar build directory and points the native grammar builder at it before
        // building.
        this.prepareGrammarPath(grammarsRoot, sampleRate);

        // A rate of 8000 gives frame size 80; every other rate, including 16000, gives 160. The
        // same rule appears in every method that takes a sample rate.
        int iFrameSize = 8000 == sampleRate ? 80 : 160;
        int status = AitalkOne2p0v2.JniBuildGrammar(data, data.length, iFrameSize);
        int ret = this.convertStatus(status);
        Logger2.debug("AitalkOne2p0v2Accessor", "buildGrammar | status = " + status + ", ret = "
                + ret);
        return ret;
    }

    @Override
    public int addWakeupWord(String langCode, String mRootPath, int ffiID, String grm_root, int sampleRate) {
        Logger2.debug("AitalkOne2p0v2Accessor", "initEngine ");
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "initEngine not found library");
            return 21002;
        }

        if (grm_root == null) {
            Logger2.error("AitalkOne2p0v2Accessor", "creatAitalk error Path:" + grm_root);
            return 23002;
        }

        // The shared resource is created once under a class-wide lock; if init fails, the object
        // that failed is dropped, so a later call tries init again.
        synchronized (AitalkResource.class) {
            if (resources == null) {
                int ret = 0;
                resources = new AitalkResource();
                // A nonzero status from setResInfo is returned as it is, without going through
                // convertStatus.
                ret = resources.setResInfo(mRootPath);
                if (ret != 0) {
                    Logger2.error("AitalkOne2p0v2Accessor", "creatAitalk resource ERROR ");
                    resources = null;
                    return ret;
                }
            }
        }

        this.language = langCode;
        int iFrameSize = (8000 == sampleRate) ? 80 : 160;
        String rootPath = resources.getDirPath();

        // An empty resource directory skips the native create and uses status 9, which
        // convertStatus turns into 23108.
        int status = !android.text.TextUtils.isEmpty(rootPath) ? 0 : 9;
        // Creation holds the same class lock as stopRecognition and destroyEngine, so a create
        // cannot overlap a stop or a destroy.
        synchronized (AsrEngineAccessor.class) {
            if (0 == status) {
                status = AitalkOne2p0v2.JniRecogCreate(1, iFrameSize, rootPath);
            }
        }

        int ret = this.convertStatus(status);
        Logger2.debug("AitalkOne2p0v2Accessor", "ASR Create " + " langCode=" + 1
                + " status=" + status + " ret=" + ret + " res=" + mRootPath
                + " lang=" + language
                + " grm_root=" + grm_root
                + " sampleRate=" + sampleRate);

        // When creation fails, none of the default parameters below are applied.
        if (ret != 0) {  // init failed
            return ret;
        }

        // These are defaults for every session; loadModel overrides VAD, partial results and the
        // speech timeout each time it starts.
        AitalkOne2p0v2.JniSetParam("wrec_param_mem_control", "4");

        AitalkOne2p0v2.JniSetParam("wrec_param_vad", "1");
        AitalkOne2p0v2.JniSetParam("wfront_param_speech_end", "60000");
        AitalkOne2p0v2.JniSetParam("wfront_param_response_timeout", "60000");
        AitalkOne2p0v2.JniSetParam("wfront_param_speech_timeout", "20000");
        AitalkOne2p0v2.JniSetParam("wfront_param_partial_result", "1");
        AitalkOne2p0v2.JniSetParam("wfront_param_speech_gap", "400");


        // Only this parameter's status is checked; its success is what lets onCallMessage2 skip
        // the speech-timeout error.
        status = AitalkOne2p0v2.JniSetParam("wftr_param_speech_timeout_result", "0");
        if (0 == status) {
            this.speechTimeoutResultEnabled = true;
        }

        //decode params
        AitalkOne2p0v2.JniSetParam("wdec_param_beam_threshold", "150");
        AitalkOne2p0v2.JniSetParam("wdec_param_hist_threshold", "3000");
        AitalkOne2p0v2.JniSetParam("wdec_param_bUseSilDecode", "0");

        return ret;
    }

    @Override
    public void reset() {
        Logger2.info("AitalkOne2p0v2Accessor", "stopTalk");
        if (!this.isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "stopTalk not found library");
            return;
        }
        this.stopRecognition();
    }

    /**
     * 向语音识别引擎添加词条。
     *
     * @param id            词库名称
     * @param words         词汇列表
     * @param offsetId      在当前ID基础上的偏移量
     * @param dependGrammar 依赖的语法
     * @param grammarsRoot  语法文件夹路径
     * @param sampleRate    采样率 8000 or 16000
     * @return array[0]: 错误码；array[1]: 成功添加的词条数
     */
    @Override
    public int[] recognize(final String id, final String[] words, final int offsetId,
                           final String[] dependGrammar, final String grammarsRoot, final int sampleRate) {
        // Adds the words as a lexicon through addLexiconItems, then rebuilds each dependent
        // grammar with JniUpdateGrammar.
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "addLexicon not found library");
            return new int[]{21002, -1};
        }

        // 开始记时
        this.resetTimer();


        // 准备返回结果
        int errorCode = 0;
        int ret_size = -1;

        // Sets the grammar build directory; this is separate from the recognition path that
        // loadModel and setKeyword set.
        this.prepareGrammarPath(grammarsRoot, sampleRate);

        int iFrameSize = (8000 == sampleRate) ? 80 : 160;

        // 添加词条
        int[] localTmp = this.addLexiconItems(id, words, offsetId,
                iFrameSize);
        errorCode = localTmp[0];
        ret_size = localTmp[1];

        Logger2.debug("AitalkOne2p0v2Accessor", "addLexicon "
                + "errorCode=" + errorCode + " ret_size=" + ret_size + " t=" + this.elapsedTime());

        // 更新词库失败，退出
        if (errorCode != 0) {
            return new int[]{errorCode, ret_size};
        }

        // 依赖语法为空，退出
        if (dependGrammar == null || dependGrammar.length == 0) {
            // This check runs after the lexicon has already been written, so a call with no
            // dependent grammars still changes the lexicon but returns 23002 and -1.
            Logger2.error("AitalkOne2p0v2Accessor", "addLexicon dependGrammars NULL");
            return new int[]{23002, -1};
        }

        // 更新了词库，更新数据
        for (String grammar : dependGrammar) {
            // Stops at the first grammar that fails and returns its converted status with -1;
            // grammars updated before it stay updated.
            final int status = AitalkOne2p0v2.JniUpdateGrammar(grammar,
                    iFrameSize);
            if (status != 0) {
                Logger2.error("AitalkOne2p0v2Accessor", "addLexiconItem updateGrammar ERROR:" + grammar
                        + " status=" + status);
                ret_size = -1;
                return new int[]{convertStatus(status), ret_size};
            } else {
                Logger2.debug("AitalkOne2p0v2Accessor", "addLexicon updateGrammar OK :" + grammar);
            }
        }

        // 结束记时
        Logger2.debug("AitalkOne2p0v2Accessor", "addLexicon " + id
                + " time=" + this.elapsedTime());

        return new int[]{errorCode, ret_size};
    }

    /**
     * 使用语音识别引擎开始识别。
     *
     * @param scenes        识别的场景，多个场景通过逗号分隔
     * @param listener      识别结果回调
     * @param grammarsRoot  语法根文件夹路径
     * @param sampleRate    采样率 8000 or 16000
     * @return  0 成功，非0失败
     */
    @Override
    public int loadModel(String scenes, ContentCallback listener, String grammarsRoot, int sampleRate) {
        // Starts a session in this order: set the recognition grammar path, which may unload
        // networks; reset the flags; store the listener and clear results; apply per-session
        // parameters; load the needed networks; call JniStart. A start error is both returned and
        // reported to the listener.
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "startTalk not found library");
            return 21002;
        }

        this.setGrammarPath(grammarsRoot, sampleRate);

        // An empty or null scene list falls back to "NONE", which the loop below turns into
        // "NONE.wfst".
        if (scenes == null || scenes.length() == 0) {
            scenes = "NONE";
        }

        //新一轮识别开始初始化标志位
        this.dataEnded = false;
        this.resultStopped = false;
        this.hasResult = false;

        this.listener = listener;
        results.clear();

        Logger2.info("AitalkOne2p0v2Accessor", "start_1_ sceneName=" + scenes);
        int status = 0;
        this.startStatus = 0;
        int iFrameSize = 0;

        if (dataEnded) {
            Logger2.info("AitalkOne2p0v2Accessor", "start_2.0_ is stopped.");
        } else {
            Logger2.info("AitalkOne2p0v2Accessor", "start_2_ before JniStart");
            AitalkOne2p0v2.JniSetParam("wrec_param_pinyin", "0");
            AitalkOne2p0v2.JniSetParam("wrec_param_vad", "1");
            String strTime = "0";
            // Only the exact string "sms.irf" gets the 60000 timeout and partial results. A list
            // such as "sms.irf,music" gets 20000 and no partial results, because the comparison
            // runs before splitting.
            if ("sms.irf".equals(scenes)) {
                strTime = "60000";
                AitalkOne2p0v2.JniSetParam("wfront_param_partial_result", "1");
            } else {
                strTime = "20000";
                AitalkOne2p0v2.JniSetParam("wfront_param_partial_result", "0");
            }

            AitalkOne2p0v2.JniSetParam("wfront_param_speech_timeout", strTime);

            Set<String> loadedNetworks = null;
            if (8000 == sampleRate) {
                iFrameSize = 80;
                loadedNetworks = this.networks8k;
            } else {
                iFrameSize = 160;
                loadedNetworks = this.networks16k;
            }

            // Names without a dot get ".wfst" and are joined back with commas, so "music,sms.irf"
            // becomes "music.wfst,sms.irf" for JniStart.
            String[] arrayNetwork = scenes.split(",");
            if (arrayNetwork != null && arrayNetwork.length > 0) {
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < arrayNetwork.length; i++) {
                    if (!arrayNetwork[i].contains(".")) {
                        String newNet = arrayNetwork[i] + ".wfst";
                        Logger2.debug("AitalkOne2p0v2Accessor", "startTalk " + arrayNetwork[i] + " -> " + newNet);
                        arrayNetwork[i] = newNet;
                    }

                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(arrayNetwork[i]);
                }
                scenes = builder.toString();

                // Loads only names not already in the set for this frame size. At the first
                // failure the loop stops and JniStart is skipped; names loaded earlier in the loop
                // stay recorded as loaded.
                for (int i = 0; i < arrayNetwork.length; i++) {
                    if (loadedNetworks.contains(arrayNetwork[i])) {
                        Logger2.debug("AitalkOne2p0v2Accessor", arrayNetwork[i] + " already loaded");
                    } else {
                        status = AitalkOne2p0v2.JniLoadNetwork(arrayNetwork[i], iFrameSize);
                        if (status != 0) {
                            Logger2.error("AitalkOne2p0v2Accessor", "load " + arrayNetwork[i] + " err, status = " + status);
                            break;
                        } else {
                            loadedNetworks.add(arrayNetwork[i]);
                        }
                    }
                }
            } else {
                status = 0;
            }

            if (status == 0) {
                status = AitalkOne2p0v2.JniStart(scenes, iFrameSize);
            }

            Logger2.info("AitalkOne2p0v2Accessor", "start_3_ JniStart ret=" + status);
            if (this.startStatus == 0) {
                this.startStatus = status;
            }
        }

        int ret = 0;
        status = this.startStatus;
        // Only a positive status is converted and reported; zero or a negative status leaves ret
        // at 0.
        if (status > 0) {
            ret = this.convertStatus(status);
            if (ret != 0) {

                // reportError also drops the listener, so results arriving later in this session
                // are not delivered.
                reportError(ret);
            }
        }

        return ret;
    }

    @Override
    public int onCallMessage2(int state) {
        switch (state) {
            case 0x0310: // MSG_START_RECORD
                Logger2.debug("AitalkOne2p0v2Accessor", "MSG_START_RECORD");
                if (null != this.listener) {
                    this.listener.onStatus(-201);
                }
                break;

            case 0x0311: // MSG_STOP_RECORD
                Logger2.debug("AitalkOne2p0v2Accessor", "MSG_STOP_RECORD");

                break;

            case 0x0411: // MSG_SPEECH_TIMEOUT
                Logger2.debug("AitalkOne2p0v2Accessor", "MSG_SPEECH_TIMEOUT");

                // When speech-timeout results were enabled at creation, the timeout is only logged
                // and no error is reported.
                if (!this.speechTimeoutResultEnabled) {
                    reportError(20008);
                } else {
                    Logger2.debug("AitalkOne2p0v2Accessor", "speech timeout result enable");
                }
                break;

            case 0x0410: // MSG_RESPONSE_TIMEOUT
                Logger2.debug("AitalkOne2p0v2Accessor", "MSG_RESPONSE_TIMEOUT");

                reportError(10140);
                break;

            case 0x0502: // MSG_RECOGNIZE_END
                // Reports 20005 only when no result callback has arrived since loadModel reset
                // hasResult.
                if (!this.hasResult) {
                    Logger2.warn("AitalkOne2p0v2Accessor", "MSG_RECOGNIZE_END, engine " +
                            "not callback result, patch callback no result.");
                    reportError(20005);
                }

                break;

            default:
                break;
        }
        return 0;
    }

    @Override
    public int setKeyword(String grmName, String grammarsRoot, int sampleRate) {
        if (!isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "setIsDenoise not found library");
            return 21002;
        }

        if (TextUtils.isEmpty(grmName)) {
            Logger2.error("AitalkOne2p0v2Accessor", "commitNetwork | grmName is empty");
            return 23002;
        }

        // If the path changed, setGrammarPath has already unloaded every loaded network whose name
        // does not end in ".irf".
        this.setGrammarPath(grammarsRoot, sampleRate);

        int iFrameSize = (8000 == sampleRate) ? 80 : 160;

        if (!grmName.contains(".")) {
            String newNet = grmName + ".wfst";
            Logger2.debug("AitalkOne2p0v2Accessor", "commitNetwork " + grmName + " -> " + newNet);
            grmName = newNet;
        }

        int status = AitalkOne2p0v2.JniCommitNetwork(grmName, iFrameSize);
        final int ret = this.convertStatus(status);
        Logger2.debug("AitalkOne2p0v2Accessor", "commitNetwork | status = " + status + ", ret = " + ret);

        Set<String> loadedNetworks = null;
        if (8000 == sampleRate) {
            loadedNetworks = this.networks8k;
        } else {
            loadedNetworks = this.networks16k;
        }

        if (!loadedNetworks.contains(grmName)) {
            Logger2.debug("AitalkOne2p0v2Accessor", "commitNetwork " + grmName + " not loaded");
        } else {
            status = AitalkOne2p0v2.JniUnloadNetwork(grmName, iFrameSize);
            if (status != 0) {
                Logger2.error("AitalkOne2p0v2Accessor", "commitNetwork unload " + grmName + " err, status = " + status);
            }
            // The name is removed from the set even when the unload fails, so it will not be
            // unloaded again later.
            loadedNetworks.remove(grmName);
        }

        return ret;
    }

    /**
     * 向语音识别引擎添加词条
     *
     * @param lexiconName           词条名字
     * @param lexicon               词条内容
     * @param id_offset             词条ID偏移量
     * @param iFrameSize            帧长
     * @return array[0]: 错误码；array[1]: 成功添加的词条数
     */
    public final int[] addLexiconItems(final String lexiconName, final String[] lexicon,
                                  final int id_offset, final int iFrameSize) {
        int errno;
        if (lexiconName == null) {
            Logger2.error("AitalkOne2p0v2Accessor", "addLexiconItem lexiconName null.");
            return new int[]{23002, -1};
        }

        if (lexicon == null || lexicon.length == 0) {
            Logger2.error("AitalkOne2p0v2Accessor", "addLexiconItem words size 0.");
            return new int[]{23002, -1};
        }

        // 打开当前词条
        errno = AitalkOne2p0v2.JniBeginLexicon(lexiconName, iFrameSize);
        Logger2.debug("AitalkOne2p0v2Accessor", "addLexiconItem begin = " + lexiconName
                + ", sampleRateCheck = " + iFrameSize + " status = " + errno);

        int size = 0; // 统计词条中词的个数
        if (errno == 0) {
            for (int i = 0;i < lexicon.length; i++) {
                String word = lexicon[i];

                // 添加一条词条内容
                errno = AitalkOne2p0v2.JniAddLexiconItem(word, id_offset + i);
                if (errno != 0) {
                    Logger2.error("AitalkOne2p0v2Accessor", "addLexiconItem ERROR"
                            + " status=" + errno + " I=" + i + " word=" + word);
                } else {
                    size++;
                }
            }

            int endStatus = AitalkOne2p0v2.JniEndLexicon(lexiconName);
            Logger2.debug("AitalkOne2p0v2Accessor", "addLexiconItem end, status = " + endStatus);
            // An end status that converts to 23110 (native 11) leaves errno at the last add
            // status; any other end status replaces it. Example: three words, the second fails,
            // the end returns 0, giving {0, 2}. If instead the last word fails and the end returns
            // 11, the result is {23002, 2}.
            if (23110 != convertStatus(endStatus)) {
                errno = endStatus;
            }
        } else {
            // The lexicon is closed even when opening it failed, and the method then returns
            // {23002, 0}.
            AitalkOne2p0v2.JniEndLexicon(lexiconName);
        }

        // Any failure is reported as 23002, never as the native code, and a run that added no
        // words also fails.
        return new int[]{(errno == 0 && size != 0) ? 0 : 23002, size};
    }

    /**
     * Edits the slot words in place. It returns at the first slot whose type is not 0, and words
     * in slots before that one have already been changed. It skips the sentence markers "<s>" and
     * "</s>". After an earlier result in the session, it prefixes "，" to any word that does not
     * end in a Unicode punctuation character, and on a final result it appends "。" unless the word
     * ends in "。" or ".". Example: a final, non-first "你好" becomes "，你好" and then "，你好。".
     */
    public final int checkPunctuation(AitalkContent contentTmp, boolean isFinal) {
        if (contentTmp.slots.isEmpty()) {
            return 0;
        }

        boolean noWordStep = true;

        // 查询slots结果
        for (Slot slotTmp : contentTmp.slots) {
            if (slotTmp.type != 0) {
                return 0;
            }
            if (slotTmp.words.length > 0) {

                for (int i = 0; i < slotTmp.words.length; i++) {
                    String word = slotTmp.words[i];

                    if ("<s>".equals(word)
                            || "</s>".equals(word)) {
                        continue;
                    } else {
                        noWordStep = false;
                    }

                    if (this.hasResult) {

                        Pattern pat = Pattern
                                .compile("^.*\\p{P}$");
                        Matcher pm = pat.matcher(word);
                        if (!pm.find()) {
                            slotTmp.words[i] = "，" + slotTmp.words[i];
                            Logger2.debug("AitalkOne2p0v2Accessor", "checkAndAddPunctuation | " + word + " -> " + slotTmp.words[i]);
                        } else {
                            Logger2.debug("AitalkOne2p0v2Accessor", "already has punctuation");
                        }
                        word = slotTmp.words[i];
                    }

                    if (isFinal) {
                        if (word.endsWith("。") || word.endsWith(".")) {
                            Logger2.debug("AitalkOne2p0v2Accessor", "already has punctuation");
                        } else {
                            slotTmp.words[i] += "。";
                            Logger2.debug("AitalkOne2p0v2Accessor", "checkAndAddPunctuation | " + word + " -> " + slotTmp.words[i]);

                            word = slotTmp.words[i];
                        }
                    }
                }
            }
        }

        // 没有单词，添加句号
        if (isFinal
                && this.hasResult
                && noWordStep) {
            contentTmp.sentenceId++;
            String symbol = "。";
            contentTmp.addSlot("WFST", 0, 1, new int[]{0}, new String[]{symbol}, 0);

            Logger2.debug("AitalkOne2p0v2Accessor", "checkAndAddPunctuation | " + null + " -> " + symbol);
        }

        return 0;
    }

    /**
     * Under the class lock: stops recognition, unloads every recorded network at its frame size,
     * clears both sets even where an unload failed, then destroys the native engine. Only the
     * JniDestroy status is logged at the end.
     */
    public final void destroyEngine() {
        if (!this.isIdle()) {
            Logger2.error("AitalkOne2p0v2Accessor", "destroy not found library");
            return;
        }

        int status = 0;
        synchronized (AsrEngineAccessor.class) {
            this.stopRecognition();

            for (String network : this.networks16k) {
                status = AitalkOne2p0v2.JniUnloadNetwork(network, 160);
                if (status != 0) {
                    Logger2.error("AitalkOne2p0v2Accessor", "16k unload " + network + " err, status = " + status);
                }
            }
            networks16k.clear();

            for (String network : this.networks8k) {
                status = AitalkOne2p0v2.JniUnloadNetwork(network, 80);
                if (status != 0) {
                    Logger2.error("AitalkOne2p0v2Accessor", "8k unload " + network + " err, status = " + status);
                }
            }
            networks8k.clear();

            status = AitalkOne2p0v2.JniDestroy();
        }

        Logger2.debug("AitalkOne2p0v2Accessor", " ASR engine destoryed! status=" + status);
    }

    /**
     * Delivers the error once and then drops the listener, so later errors or results in the
     * session are only logged; an exception thrown by the listener is logged and swallowed.
     */
    public final void reportError(final int err) {
        Logger2.error("AitalkOne2p0v2Accessor", this.listener == null ? "IRecognitionListener cb is null"
                : "IRecognitionListener : hava error");
        if (null != this.listener) {
            try {
                this.listener.onStatus(err);
            } catch (Exception e) {
                Logger2.error("AitalkOne2p0v2Accessor", "", e);
            }
            this.listener = null;
        }
    }

    /**
     * Reduces a status modulo 10000 and looks it up in errorCodeMap; misses in the range
     * 4097..4163 give 23300 and all other misses give 20999. Examples: 10011 gives 11 and then
     * 23110; 4100 gives 23300; 5000 gives 20999. Java's remainder keeps the sign, so a negative
     * status misses the map and gives 20999.
     */
    public final int convertStatus(int status) {
        int code = status % 10000;
        Integer ret = this.errorCodeMap.get(code);
        if (null == ret) {
            if (4097 <= code && 4163 >= code) {
                ret = 23300;
            } else {
                ret = 20999;
            }
        }
        return ret;
    }

    // 计算时间
    public final int elapsedTime() {
        // Milliseconds since resetTimer or construction, narrowed to int.
        return (int) (SystemClock.elapsedRealtime() - this.startTime);
    }

    // 重置计时
    public final void resetTimer() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * The listener gets a copy, so the clear below does not empty the list it holds. Results are
     * cleared even when delivery was stopped, and after a final result the listener is dropped, so
     * a later "recognize end" message cannot report to it.
     */
    public final void notifyResult(boolean isFinal) {
        if (null == this.listener) {
            Logger2.error("AitalkOne2p0v2Accessor", "IRecognitionListener cb is null");
            return;
        }
        if (this.resultStopped) {
            Logger2.warn("AitalkOne2p0v2Accessor", "resultCallback stopped");
        } else {
            this.listener.onContent(new ArrayList<>(results), isFinal);
        }

        results.clear();
        if (isFinal) {
            this.listener = null;
        }

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AitalkOne2p0v2Accessor", "IRecognitionListener : have result");
        }
    }

    /**
     * Creates the directory (the mkdirs result is ignored) and sets the native grammar build path;
     * the recognition path is set separately by setGrammarPath.
     */
    public final void prepareGrammarPath(String grammarPath, int sampleRate) {
        File dir = new File(grammarPath);
        dir.mkdirs();

        AitalkOne2p0v2.JniSetGrmGrammarPath(grammarPath);
    }

    /**
     * Records the new recognition path for the rate's frame size. When it differs from the
     * previous one (compared null-safely, so the first call always counts as a change), every
     * loaded network not ending in ".irf" is unloaded and dropped from the set, even if its unload
     * fails. Then the directory is created and the native recognition path is set.
     */
    public final void setGrammarPath(String grammarPath, int sampleRate) {
        String oldGrammarPath;
        Set<String> loadedNetworks;
        int iFrameSize;
        if (8000 == sampleRate) {
            oldGrammarPath = this.grammarPath8k;
            this.grammarPath8k = grammarPath;
            loadedNetworks = this.networks8k;
            iFrameSize = 80;
        } else {
            oldGrammarPath = this.grammarPath16k;
            this.grammarPath16k = grammarPath;
            loadedNetworks = this.networks16k;
            iFrameSize = 160;
        }

        if (!TextUtils.equals(grammarPath, oldGrammarPath)) {
            Logger2.info("AitalkOne2p0v2Accessor", "RecogGrammarPath changed");

            // Names are collected into a separate set and removed after the loop, because removing
            // from loadedNetworks while iterating over it would throw
            // ConcurrentModificationException.
            Set<String> unloadedNetworks = new HashSet<>();
            for (String network : loadedNetworks) {
                if (!network.endsWith(".irf")) {
                    int status = AitalkOne2p0v2.JniUnloadNetwork(network, iFrameSize);
                    if (status != 0) {
                        Logger2.error("AitalkOne2p0v2Accessor", "unload " + network
                                + " err, status = " + status + ", sampleRateCheck = " + iFrameSize);
                    }
                    unloadedNetworks.add(network);
                }
            }
            loadedNetworks.removeAll(unloadedNetworks);
        }

        File dir = new File(grammarPath);
        dir.mkdirs();

        AitalkOne2p0v2.JniSetRecogGrammarPath(grammarPath);
    }

    // 停止识别
    public final void stopRecognition() {
        Logger2.debug("AitalkOne2p0v2Accessor", " ASR stop begin!");
        int status = 0;
        synchronized (AsrEngineAccessor.class) {
            // JniStop holds the same lock as create and destroy. The flags below are set whatever
            // status it returns, so audio and results stay blocked until the next loadModel.
            status = AitalkOne2p0v2.JniStop();
        }
        this.dataEnded = true;
        this.resultStopped = true;

        Logger2.debug("AitalkOne2p0v2Accessor", " ASR stop end! status=" + status);
    }
}
