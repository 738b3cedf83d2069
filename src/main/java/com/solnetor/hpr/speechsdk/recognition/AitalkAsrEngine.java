/*
 * Adapts a native speech-recognition library, reached through static JNI calls on AitalkOne2p0v2,
 * to the AsrEngine interface. initEngine loads shared model resources and creates the native
 * recognizer. buildGrammar, addLexicon and commitNetwork prepare grammar networks. startTalk loads
 * the named networks and starts a session, and appendData feeds PCM until endData or a stop. The
 * library reports back through onResult and onMessage, which forward results and errors to the
 * session's RecognizeCallback. Native statuses become SDK codes through mapErrorCode, and two
 * per-rate sets track loaded networks so each is loaded once and unloaded on a path change, a
 * commit or destroy.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.hpr.yd.aitalk.AitalkOne2p0v2;
import com.solnetor.yd.aitalk.Slot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Construction registers the instance through the static AitalkOne2p0v2.setCallback, and release
 * unregisters it by passing null before tearing the engine down.
 */
public class AitalkAsrEngine implements AitalkOne2p0v2.Callback, AsrEngine {

    private static final String TAG = "AitalkOne2p0v2Accessor";

    public AsrResources resources;

    /**
     * Static, so one list is shared by every instance. onResult rebuilds it, notifyResult hands
     * the listener a copy and then clears it, and startTalk clears it at the start of each
     * session.
     */
    public static final List<AitalkContent> results = new ArrayList<>();

    // native status (mod 10000) -> SDK error code
    public final Map<Integer, Integer> errorCodes = new HashMap<Integer, Integer>() {{
        // Keys 0..15 and 1001..1018 are listed. Several native codes map to 0 and therefore count
        // as success, for example 1001 and 1010..1013. Codes 3, 13 and 14 all map to 23102.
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
    }};

    /**
     * Set by endData, stopRecognition and a final onResult, and reset by startTalk. While it is
     * true, appendData rejects audio with 21004.
     */
    public boolean ended =false;

    /**
     * Set only by stopRecognition and reset by startTalk. While it is true, notifyResult drops
     * results instead of delivering them.
     */
    public boolean stopped =false;

    /**
     * Native status of the current startTalk attempt. A value above zero is mapped and reported as
     * an error.
     */
    public int startStatus =0;

    /**
     * Set after the first onResult of a session. onMessage reads it to detect a session that ended
     * without results, and checkAndAddPunctuation reads it to decide on leading commas.
     */
    public boolean hasResult =false;

    /**
     * Cleared after a final result and after any error sent through notifyError, so a session gets
     * at most one terminal callback through those paths.
     */
    public RecognizeCallback listener =null;
    public String language ="cn";

    /**
     * True only when the native side accepted wftr_param_speech_timeout_result during initEngine.
     * In that case the speech-timeout message is not turned into an error.
     */
    public boolean speechTimeoutResult = false;

    /**
     * Last recognition grammar root per rate. ensureGrammarDirForRecog compares the new root with
     * it to decide whether to unload networks.
     */
    public String grammarPath16k = null;
    public String grammarPath8k = null;

    /**
     * Names of networks loaded through JniLoadNetwork, stored with their suffix (for example
     * "a.wfst"), one set for 16 kHz and one for 8 kHz.
     */
    public Set<String> loaded16k = new HashSet<>();
    public Set<String> loaded8k = new HashSet<>();

    /**
     * Reference point for elapsedMs; addLexicon resets it through resetTimer so the logged times
     * measure from the start of that call.
     */
    public long lastTickMs = SystemClock.elapsedRealtime();

    public AitalkAsrEngine() {
        AitalkOne2p0v2.setCallback(this);
    }

    @Override
    public void release() {
        // The callback is removed first. destroyEngine then stops recognition, unloads every
        // recorded network and destroys the native recognizer.
        AitalkOne2p0v2.setCallback(null);
        destroyEngine();
    }

    @Override
    public int onResult(boolean endFlag) {
        // The shared list is emptied before it is rebuilt from the native result that is current
        // during this callback. There is one AitalkContent per hypothesis.
        results.clear();

        int resultCount = AitalkOne2p0v2.JniGetResCount();
        int confidence = 0;

        SpeechLog.debug(TAG, "onCallResult: result count: " + resultCount);
        for (int i = 0; i < resultCount; i++) {
            int slotCount = AitalkOne2p0v2.JniGetSlotNumber(i);
            confidence = AitalkOne2p0v2.JniGetConfidence(i);
            SpeechLog.debug(TAG, "onCallResult res:" + (i + 1) + " sentenceId:"  + 0 + "  confidence:" + confidence + " SlotCount:" + slotCount);

            // The sentence id is always 0 here, and the confidence comes from the native
            // hypothesis.
            AitalkContent content = new AitalkContent(0, confidence, slotCount);
            for (int j = 0; j < slotCount; j++) {
                // 获取条目的数量
                int itemCount = AitalkOne2p0v2.JniGetItemNumber(i, j);
                // Slots with no items are logged and skipped, so the content can hold fewer slots
                // than slotCount.
                if(itemCount <= 0) {
                    SpeechLog.error(TAG, "Error iItemCount < 0");
                } else {
                    int[] itemIds = new int[itemCount];
                    String[] words = new String[itemCount];

                    // 获取槽位名
                    String sSlotName = AitalkOne2p0v2.JniGetSlotName(i, j);
                    // 获取槽位类型
                    int slotType = AitalkOne2p0v2.JniGetSlotType(i, j);

                    SpeechLog.debug(TAG, "flip slotType");
                    // Native type 1 becomes 0 and every other value becomes 1.
                    // checkAndAddPunctuation only punctuates content whose slots are all of type
                    // 0, that is native type 1.
                    int slotTypeFlip = (1 == slotType) ? 0 : 1;

                    // 获取槽位置信度
                    int slotConfidence = AitalkOne2p0v2.JniGetSlotConfidence(i, j);
                    SpeechLog.debug(TAG, "onCallResult slot:" + (j + 1) + " iItemCount:" + itemCount + " slotConfidence:" + slotConfidence + " slotName:" + sSlotName + " slotType" + slotTypeFlip);

                    for (int k = 0; k < itemCount; k++) {
                        itemIds[k] = AitalkOne2p0v2.JniGetItemId(i, j, k);
                        String text = AitalkOne2p0v2.JniGetItemText(i, j, k);
                        // Null text is stored as an empty string, so the words array never holds
                        // null and the endsWith and regex calls in checkAndAddPunctuation do not
                        // throw.
                        words[k] = text != null ? text : "";
                        SpeechLog.debug(TAG, "onCallResult slot item:" + (k + 1) + " itemTexts:" + words[k] +" itemIds "+itemIds[k]);
                    }

                    content.addSlot(sSlotName, slotTypeFlip, itemCount, itemIds, words, slotConfidence);
                }
            }
            // hasResult is still false during the first callback of a session because it is set
            // only after the loop. Leading commas are therefore added only to results after the
            // first one.
            checkAndAddPunctuation(content, endFlag);
            results.add(content);
        }

        // 记录已有结果，MSG_RECOGNIZE_END 时据此判断是否补发无结果
        hasResult = true;

        // A final callback also blocks further appendData calls until the next startTalk.
        if (endFlag) {
            ended = true;
        }

        // The result list is delivered as a copy and then cleared. This method always returns 0 to
        // the native side.
        notifyResult(endFlag);

        SpeechLog.debug(TAG, "nativeResult end");
        return 0;
    }

    /**
     * 设置配置信息
     *
     */
    @Override
    public int setParam(String key, String value) {
        // Every branch returns a code: 21002 without the library, 23001 for an unsupported key,
        // 23002 for an unparsable nbest, and 21003 for any throwable.
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "setParam not found library");
            return 21002;
        }
        try {
            if ("input_type".equals(key)) {
                final String msg = "not support input_type";
                SpeechLog.warn(TAG, msg);
                return 23001;
            } else if ("pitch_enable".equals(key)) {
                final String msg = "not support pitch";
                SpeechLog.warn(TAG, msg);
                return 23001;
            } else if ("is_denoise".equals(key)) {
                // Null or unrecognized values leave denoise off, so for example "yes" sends "0".
                boolean denoise = false;
                if(value != null) {
                    if (value.equals("true") || value.equals("1")) {
                        denoise = true;
                    } else if (value.equals("false") || value.equals("0")) {
                        denoise = false;
                    }
                }
                String denoiseStr = denoise ? "1" : "0";
                int status = AitalkOne2p0v2.JniSetParam("wrec_param_denoise", denoiseStr);
                return mapErrorCode(status);
            } else if ("nbest".equals(key)) {
                // Non-numeric input returns 23002. Numbers are clamped to 1..3, so "7" sends "3"
                // and "0" sends "1".
                int i = 1;
                try {
                    i = Integer.parseInt(value);
                } catch (Throwable t) {
                    SpeechLog.errorThrowable(TAG, "nbest parse error", t);
                    return 23002;
                }
                if (1 > i) {
                    i = 1;
                } else if (3 < i) {
                    i = 3;
                }
                int status = AitalkOne2p0v2.JniSetParam("wrec_param_nbest", "" + i);
                return mapErrorCode(status);
            } else if ("vad_on".equals(key)) {
                String vadOn;
                // VAD defaults to on: null and unrecognized values both send "1". Only "false" or
                // "0" send "0".
                if (value == null || value.equals("true") || value.equals("1")) {
                    vadOn = "1";
                } else if (value.equals("false") || value.equals("0")) {
                    vadOn = "0";
                } else {
                    vadOn = "1";
                }
                int status = AitalkOne2p0v2.JniSetParam("wrec_param_vad", vadOn);
                return mapErrorCode(status);
            } else if ("pk_bnf_factor".equals(key)) {
                // The value is passed to the native parameter unchanged, including null.
                int status = AitalkOne2p0v2.JniSetParam("wdec_param_pkBnfFactor", value);
                return mapErrorCode(status);
            } else if ("is_use_secret_codec".equals(key)) {
                String v = value;
                // "true" and "false" become "1" and "0" ignoring case. Any other value, including
                // null, is passed through as given.
                if("true".equalsIgnoreCase(v)) {
                    v = "1";
                } else if("false".equalsIgnoreCase(v)) {
                    v = "0";
                }
                return mapErrorCode(AitalkOne2p0v2.JniSetParam("is_use_secret_codec", v));
            }  else if ("log_lvl".equals(key)) {
                return mapErrorCode(AitalkOne2p0v2.JniSetParam("log_lvl", value));
            } else {
                // unsupported key
                String msg = "unsupported key = " + key;
                SpeechLog.warn(TAG, msg);
                return 23001;
            }
        } catch (Throwable t) {
            SpeechLog.errorThrowable(TAG, "", t);
            return 21003;
        }
    }

    @Override
    public boolean isLibraryLoaded() {

        return AitalkOne2p0v2.isJniLoaded();
    }

    @Override
    public String getVersion() {
        if(!isLibraryLoaded()) return null;

        return AitalkOne2p0v2.JniGetVersion();
    }

    @Override
    public boolean loadLibrary2() {
      // On success, the SDK log level is pushed to the native side and the native version is
      // recorded in WvcPlatformSettings.version. The status of the log-level call is only logged.
      boolean  ok = AitalkOne2p0v2.loadLibrary("kernel;aitalkone2p0v2jni", false);
        // set initial native log level
        if (ok) {
            String logLevel = "" + SpeechLog.getLogLevel();
            int status = AitalkOne2p0v2.JniSetParam("log_lvl", logLevel);
            SpeechLog.debug(TAG, "JniSetParam key = log_lvl, value = " + logLevel + ", status = " + status);
            WvcPlatformSettings.version = AitalkOne2p0v2.JniGetVersion();
        }
        return ok;
    }

    @Override
    public int endData() {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "endData not found library");
            return 21002;
        }

        SpeechLog.info(TAG, "endData begin");
        // The flag is set before the native call, so appendData refuses further audio even if
        // JniEndData fails.
        ended = true;
        int status = AitalkOne2p0v2.JniEndData();
        int ret = mapErrorCode(status);
        SpeechLog.info(TAG, "endData" + " | status = " + status + ", ret = " + ret);
        return ret;
    }

    @Override
    public int appendData(byte[] pcmData, int length) {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "appendData not found library");
            return 21002;
        }

        if (ended) {
            SpeechLog.error(TAG, "appendData is StopAppendData");
            return 21004;
        }

        int ret;
        // A zero status returns 0 directly. Any other status is translated by mapErrorCode, which
        // can still yield 0 for codes such as 1001.
        int status = AitalkOne2p0v2.JniAppendData(pcmData, length);
        if (status != 0) {
            ret = mapErrorCode(status);
        } else {
            ret = 0;
        }

        return ret;
    }

    @Override
    public int buildGrammar(byte[] grammar, String grammarName, String rootPath, int rate) {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "buildGrammar not found library");
            return 21002;
        }

        // Creates the directory and points the native grammar-build path at it before compiling.
        // grammar must not be null because its length is read.
        ensureGrammarDir(rootPath, rate);

        // Only exactly 8000 selects the 8 kHz code 80. Any other rate, such as 16000 or 11025,
        // selects 160.
        int sampleRate = 8000 == rate ? 80 : 160;

        int status = AitalkOne2p0v2.JniBuildGrammar(grammar, grammar.length, sampleRate);
        int ret = mapErrorCode(status);
        SpeechLog.debug(TAG, "buildGrammar" + " | status = " + status + ", ret = " + ret);
        return ret;
    }

    @Override
    public int initEngine(String lang,
                          String modelRoot,
                          int memorySize,
                          String grammarRoot,
                          int sample) {
        SpeechLog.debug(TAG, "initEngine ");
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "initEngine not found library");
            return 21002;
        }

        if (grammarRoot == null) {
            SpeechLog.error(TAG, "creatAitalk error Path:" + grammarRoot);
            return 23002;
        }

        // The lock is on the class, so engine instances take turns creating resources. The field
        // is set before load and cleared again when load fails, so a later call loads again.
        synchronized (AsrResources.class) {
            // Resources are created once per instance and reused on later initEngine calls. The
            // path used below comes from them.
            if(resources == null) {
                AsrResources newResources =  new AsrResources();
                resources = newResources;
                int result = newResources.load(modelRoot);
                if (result != 0) {
                    SpeechLog.error(TAG, "creatAitalk resource ERROR ");
                    resources = null;
                    return result;
                }
            }
        }

        language = lang;

        int errorCode = 0;

        int dSampleRate = (8000 == sample) ? 80 : 160;

        int status;
        String netPath = resources.getPath();
        // An empty resource path skips native creation and uses status 9, which mapErrorCode turns
        // into 23108.
        if (TextUtils.isEmpty(netPath)) {
            status = 9;
        } else {
            synchronized (AitalkAsrEngine.class) {
                // Creation runs under the class lock that stopRecognition and destroyEngine also
                // take, so it does not overlap them in another instance.
                status = AitalkOne2p0v2.JniRecogCreate(1, dSampleRate, netPath);
            }
        }

        errorCode = mapErrorCode(status);

        SpeechLog.debug(TAG, "ASR Create " + " langCode=" + 1 + " status=" + status + " ret=" + errorCode + " res=" + modelRoot + " lang=" + language + " grm_root=" + grammarRoot + " sampleRate=" + sample);

        if(errorCode != 0) {
            return errorCode;
        }

        // Default session settings are applied only after creation succeeds. Their statuses are
        // ignored, except for the speech-timeout-result setting below.
        AitalkOne2p0v2.JniSetParam("wrec_param_mem_control", "4");
        AitalkOne2p0v2.JniSetParam("wrec_param_vad", "1");
        AitalkOne2p0v2.JniSetParam("wfront_param_speech_end", "60000");
        AitalkOne2p0v2.JniSetParam("wfront_param_response_timeout", "60000");
        AitalkOne2p0v2.JniSetParam("wfront_param_speech_timeout", "20000");
        AitalkOne2p0v2.JniSetParam("wfront_param_partial_result", "1");
        AitalkOne2p0v2.JniSetParam("wfront_param_speech_gap", "400");

        // speechTimeoutResult becomes true only when the native side accepts this key. onMessage
        // uses it to decide whether a speech timeout counts as an error.
        status =AitalkOne2p0v2.JniSetParam("wftr_param_speech_timeout_result", "0");
        if(status == 0) {
            speechTimeoutResult = true;
        }

        AitalkOne2p0v2.JniSetParam("wdec_param_beam_threshold", "150");
        AitalkOne2p0v2.JniSetParam("wdec_param_hist_threshold", "3000");

        AitalkOne2p0v2.JniSetParam("wdec_param_bUseSilDecode", "0");

        return errorCode;
    }

    @Override
    public void stopTalk() {
        SpeechLog.info(TAG, "stopTalk");
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "stopTalk not found library");
            return;
        }

        stopRecognition();
    }

    @Override
    public int[] addLexicon(String netName, String[] additionList, int langId, String[] grammars, String rootPath, int rate) {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "addLexicon not found library");
            return new int[]{21002, -1};
        }

        // Restarts the timer, so the elapsedMs values in the logs below measure time from this
        // call.
        resetTimer();

        ensureGrammarDir(rootPath, rate);

        int sampleRate = 8000 == rate ? 80 : 160;

        // 添加上去了哪些东西
        int[] result = addLexiconItems(netName, additionList, langId, sampleRate);

        // result[0] is the error code and result[1] is the number of words added, or -1 on a
        // precondition failure.
        int errorCode = result[0];
        int ret_size = result[1];

        SpeechLog.debug(TAG, "addLexicon errorCode=" + errorCode + " ret_size=" + ret_size + " t=" + elapsedMs());
        if(errorCode != 0) {
            return new int[]{errorCode, ret_size};
        }

        // The grammar list is checked only after the words have been added, so a null or empty
        // list returns 23002 after the lexicon has already changed.
        if (grammars == null || grammars.length == 0) {
            SpeechLog.error(TAG, "addLexicon dependGrammars NULL");
            return new int[]{23002, -1};
        }

        // Grammars are updated in order. The first failure returns its mapped code with -1, and
        // the grammars updated before it stay updated.
        for (String grammar : grammars) {
            int status = AitalkOne2p0v2.JniUpdateGrammar(grammar, sampleRate);
            if (status != 0) {
                SpeechLog.error(TAG, "addLexiconItem updateGrammar ERROR:" + grammar + " status=" + status);
                return new int[]{mapErrorCode(status), -1};
            } else {
                SpeechLog.debug(TAG, "addLexicon updateGrammar OK :" + grammar);
            }
        }

        SpeechLog.debug(TAG, "addLexicon " + netName + " time=" + elapsedMs());
        return new int[]{errorCode, ret_size};
    }

    @Override
    public int startTalk(String netList, RecognizeCallback listener, String rootPath, int rate) {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "startTalk not found library");
            return 21002;
        }

        // A change of root path for this rate unloads the previously loaded networks that do not
        // end in ".irf".
        ensureGrammarDirForRecog(rootPath, rate);

        String library = netList;
        // An empty or null list is replaced by the single name "NONE", which then becomes
        // "NONE.wfst" below.
        if (library == null || library.length() == 0) {
            library = "NONE";
        }

        int errorCode = 0;

        // Resetting the flags lets appendData accept audio again and lets notifyResult deliver
        // results for the new session.
        ended = false;
        stopped = false;
        hasResult =false;

        this.listener = listener;

        results.clear();

        // 开始识别
        SpeechLog.info(TAG, "start_1_ sceneName=" + library);
        startStatus = 0;
        int status = 0;
        if (ended) {
            SpeechLog.info(TAG, "start_2.0_ is stopped.");
        } else {
            SpeechLog.info(TAG, "start_2_ before JniStart");
            // set pinyin off
            AitalkOne2p0v2.JniSetParam("wrec_param_pinyin", "0");
            // The exact match on "sms.irf" happens before suffix normalization. That list gets
            // partial results and a 60 s speech timeout; every other list gets 20 s and no partial
            // results.
            boolean isSms = "sms.irf".equals(library);
            AitalkOne2p0v2.JniSetParam("wrec_param_vad", "1");
            if (isSms) {
                AitalkOne2p0v2.JniSetParam("wfront_param_partial_result", "1");
                AitalkOne2p0v2.JniSetParam("wfront_param_speech_timeout", "60000");
            } else {
                AitalkOne2p0v2.JniSetParam("wfront_param_partial_result", "0");
                AitalkOne2p0v2.JniSetParam("wfront_param_speech_timeout", "20000");
            }

            int dSampleRate;
            Set<String> loadedGrm;
            if (8000 == rate) {
                dSampleRate = 80;
                loadedGrm = loaded8k;
            } else {
                dSampleRate = 160;
                loadedGrm = loaded16k;
            }

            // Names without a dot get ".wfst", so "a,b.irf" becomes "a.wfst,b.irf". The rebuilt
            // list is what JniStart receives.
            String[] netNames = library.split(",");
            if (netNames != null && netNames.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < netNames.length; i++) {
                    String net = netNames[i];
                    if(!net.contains(".")) {
                        net += ".wfst";
                        SpeechLog.debug(TAG, "startTalk " + netNames[i] + " -> " + net);
                        netNames[i] = net;
                    }

                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(net);
                }
                library = sb.toString();

                // Only networks missing from the set for this rate are loaded. The first load
                // failure breaks the loop, and its status skips JniStart.
                for (int i = 0; i < netNames.length; i++) {
                    if (loadedGrm.contains(netNames[i])) {
                        SpeechLog.debug(TAG, netNames[i] + " already loaded");
                    } else {
                        status = AitalkOne2p0v2.JniLoadNetwork(netNames[i], dSampleRate);
                        if (status != 0) {
                            SpeechLog.error(TAG, "load " + netNames[i] + " err, status = " + status);
                            break;
                        } else {
                            loadedGrm.add(netNames[i]);
                        }
                    }
                }
            }

            if(status == 0) {
                status = AitalkOne2p0v2.JniStart(library, dSampleRate);
            }
            SpeechLog.info(TAG, "start_3_ JniStart ret=" + status);

            if (startStatus == 0) {
                // only register first status
                startStatus = status;
            }
        }

        // A mapped non-zero code is also sent to the listener through notifyError, which clears
        // the listener.
        if (startStatus > 0) {
            errorCode = mapErrorCode(startStatus);
            if (errorCode != 0) {
                notifyError(errorCode);
            }
        }

        return errorCode;
    }

    @Override
    public int onMessage(int msg) {
        // 784 calls onError(-201) directly and keeps the listener. 785 is only logged.
        if (msg == 784) {
            // MESSAGE_START_RECORD
            SpeechLog.debug(TAG, "MSG_START_RECORD");
            if (listener != null) {
                listener.onError(-201);
            }
        } else if (msg == 785) {
            // MESSAGE_STOP_RECORD
            SpeechLog.debug(TAG, "MSG_STOP_RECORD");
        } else if (msg == 1040) {
            SpeechLog.debug(TAG, "MSG_RESPONSE_TIMEOUT");

            // 1040 ends the session through notifyError with 10140.
            notifyError(10140);
        } else if (msg == 1041) {
            SpeechLog.debug(TAG, "MSG_SPEECH_TIMEOUT");
            // 1041 ends the session with 20008 unless the native side accepted the
            // speech-timeout-result setting.
            if(!speechTimeoutResult) {
                notifyError(20008);
            } else {
                SpeechLog.debug(TAG, "speech timeout result enable");
            }
        } else if (msg == 1282) {
            // MESSAGE_RECOGNIZE_END
            if (!hasResult) {
                // Without any onResult in this session, the listener still gets a terminal
                // callback, error 20005.
                String message = "MSG_RECOGNIZE_END, engine not callback result, patch callback no result.";
                SpeechLog.warn(TAG, message);
                notifyError(20005);
            }
        }
        // Every message is acknowledged with 0, whether it is handled or not.
        return 0;
    }

    @Override
    public int commitNetwork(String releaseNetName, String rootPath, int rate) {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "setIsDenoise not found library");
            return 21002;
        }

        if(TextUtils.isEmpty(releaseNetName)) {
            SpeechLog.error(TAG, "commitNetwork | grmName is empty");
            return 23002;
        }

        // Like startTalk, this may unload networks when the recognition root for this rate has
        // changed.
        ensureGrammarDirForRecog(rootPath, rate);

        int sampleRate = 8000 == rate ? 80 : 160;

        String netName = releaseNetName;
        // The same suffix rule as startTalk, so "nav" is committed as "nav.wfst".
        if(!netName.contains(".")) {
            netName += ".wfst";
            SpeechLog.debug(TAG, "commitNetwork " + releaseNetName + " -> " + netName);
        }

        int status = AitalkOne2p0v2.JniCommitNetwork(netName, sampleRate);
        int ret = mapErrorCode(status);
        SpeechLog.debug(TAG, "commitNetwork" + " | status = " + status + ", ret = " + ret);

        Set<String> loadedGrm;
        if (8000 == rate) {
            loadedGrm = loaded8k;
        } else {
            loadedGrm = loaded16k;
        }

        // After the commit, a loaded copy is unloaded and removed from the set even if the unload
        // fails, so the next startTalk loads the committed network again. The return value
        // reflects only the commit.
        if(loadedGrm.contains(netName)) {
            status = AitalkOne2p0v2.JniUnloadNetwork(netName, sampleRate);
            if (status != 0) {
                SpeechLog.error(TAG, "commitNetwork unload " + netName + " err, status = " + status);
            }
            loadedGrm.remove(netName);
        } else {
            SpeechLog.debug(TAG, "commitNetwork " + netName + " not loaded");
        }

        return ret;
    }


    /**
     * 将 words 加到 lexiconName 关键词中。
     * 返回 {错误码, 成功添加的数量}。
     */
    public final int[] addLexiconItems(String lexiconName, String[] words, int startIndex, int sampleRate) {
        if (lexiconName == null) {
            String message = "addLexiconItem lexiconName null.";
            SpeechLog.error(TAG, message);
            return new int[]{23002, -1};
        }
        if (words == null || words.length == 0) {
            String message = "addLexiconItem words size 0.";
            SpeechLog.error(TAG, message);
            return new int[]{23002, -1};
        }
        // If begin fails, end is still called and the failing begin status decides the result.
        int status = AitalkOne2p0v2.JniBeginLexicon(lexiconName, sampleRate);
        SpeechLog.debug(TAG, "addLexiconItem begin = " + lexiconName + ", sampleRateCheck = " + sampleRate + " status = " + status);

        int iCount = 0;
        if(status != 0) {
            AitalkOne2p0v2.JniEndLexicon(lexiconName);
        } else {
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                // Each word takes the next index whether or not it is added. With startIndex 5,
                // words[2] uses index 7 even if words[1] failed.
                status = AitalkOne2p0v2.JniAddLexiconItem(word, startIndex);
                if(status != 0) {
                    SpeechLog.error(TAG, "addLexiconItem ERROR status=" + status + " I=" + i + " word=" + word);
                } else {
                    iCount += 1;
                }
                startIndex += 1;
            }
            int endStatus = AitalkOne2p0v2.JniEndLexicon(lexiconName);
            SpeechLog.debug(TAG, "addLexiconItem end, status = " + endStatus);
            // an end status mapping to 23110 is not taken over
            if(23110 != mapErrorCode(endStatus)) {
                // Unless the end status maps to 23110, it replaces the status of the last word
                // added.
                status = endStatus;
            }
        }

        // Any non-zero status gives {23002, count}. A zero status with nothing added also gives
        // 23002. For example, three words all added with end 0 give {0, 3}, and with an end status
        // mapping to 23101 they give {23002, 3}.
        int errorCode = 0;
        int retSize = 0;
        if(status != 0) {
            errorCode = 23002;
        }

        if(errorCode != 0 || iCount != 0) {
            retSize = iCount;
        } else {
            errorCode = 23002;
        }

        return new int[]{errorCode, retSize};
    }

    public final int checkAndAddPunctuation(AitalkContent content, boolean endFlag) {
        // Empty content is returned unchanged.
        if (content.slots.isEmpty()) {
            // 没有结果
            return 0;
        }
        boolean isNoRes = true;
        for (Slot slot : content.slots) {
            // Any slot of non-zero type stops the method, leaving slots processed before it
            // already changed.
            if (slot.type != 0) {
                return 0;
            }
            if(slot.words.length > 0) {
                for (int i = 0; i < slot.words.length; i++) {
                    String item = slot.words[i];
                    // The sentence markers are neither punctuated nor counted as text.
                    if ("<s>".equals(item) || "</s>".equals(item)) {
                        // skip
                        continue;
                    } else {
                        isNoRes = false;
                    }

                    // Once a session has results, an item gets a leading full-width comma unless
                    // it already ends in a Unicode punctuation character.
                    if (hasResult) {
                        boolean matched = Pattern.compile("^.*\\p{P}$").matcher(item).find();
                        if (matched) {
                            SpeechLog.debug(TAG, "already has punctuation");
                        } else {
                            slot.words[i] = "，" + slot.words[i];
                            SpeechLog.debug(TAG, "checkAndAddPunctuation | " + item + " -> " + slot.words[i]);
                            item = slot.words[i];
                        }
                    }
                    // 最后匹配 , 或 。
                    if (endFlag) {
                        // A final result gets a trailing "。" unless the item already ends in "。"
                        // or ".". For example, a later partial "你好" becomes "，你好", and in a final
                        // result it becomes "，你好。".
                        boolean ret = item.endsWith("。") || item.endsWith(".");
                        if (ret) {
                            SpeechLog.debug(TAG, "already has punctuation");
                        } else {
                            slot.words[i] += "。";
                            SpeechLog.debug(TAG, "checkAndAddPunctuation | " + item + " -> " + slot.words[i]);
                        }
                    }
                }
            }
        }
        // If a final result in a session that already had results holds no real text, a slot
        // containing only "。" is appended.
        if (endFlag && hasResult && isNoRes) {
            // 没有有效文本时补一个只含句号的槽位
            content.slot += 1;
            content.addSlot("WFST", 0, 1, new int[]{0}, new String[]{"。"}, 0);
            SpeechLog.debug(TAG, "checkAndAddPunctuation | null -> 。");
        }
        return 0;
    }

    /**
     * 释放所有资源
     */
    public final void destroyEngine() {
        if(!isLibraryLoaded()) {
            SpeechLog.error(TAG, "destroy not found library");
            return;
        }

        int status;
        // All steps run under the class lock: stop, unload every network at both rates while only
        // logging failures, clear both sets, then destroy the native recognizer.
        synchronized (AitalkAsrEngine.class) {
            stopRecognition();
            for (String netName : loaded16k) {
                int unloadStatus = AitalkOne2p0v2.JniUnloadNetwork(netName, 160);
                if (unloadStatus != 0) {
                    SpeechLog.error(TAG, "16k unload " + netName + " err, status = " + unloadStatus);
                }
            }
            loaded16k.clear();

            for (String netName : loaded8k) {
                int unloadStatus = AitalkOne2p0v2.JniUnloadNetwork(netName, 80);
                if (unloadStatus != 0) {
                    SpeechLog.error(TAG, "8k unload " + netName + " err, status = " + unloadStatus);
                }
            }
            loaded8k.clear();

            status = AitalkOne2p0v2.JniDestroy();
        }
        SpeechLog.debug(TAG, " ASR engine destoryed! status=" + status);
    }
    /**
     * Exceptions thrown by the listener are caught and logged. The listener is cleared afterwards,
     * so nothing more reaches it this session.
     */
    public final void notifyError(int errorCode) {
        if (listener == null) {
            SpeechLog.error(TAG, "IRecognitionListener cb is null");
        } else {
            try {
                listener.onError(errorCode);
            } catch (Exception e) {
                SpeechLog.errorThrowable(TAG, "", e);
            }

            listener = null;
            SpeechLog.error(TAG, "IRecognitionListener : hava error");
        }
    }

    public final int mapErrorCode(int errorCode) {
        // Only the remainder modulo 10000 is looked up, so 11002 gives 1002 and 23115, and 14100
        // gives 4100 and 23300. Java keeps the sign, so -1 stays -1 and maps to 20999.
        int code = errorCode % 10000;
        Integer apiCode = errorCodes.get(code);
        if (apiCode != null) {
            return apiCode;
        }

        if (4097 <= code && 4163 >= code) {
            return 23300;
        } else {
            return 20999;
        }
    }

    public final int elapsedMs() {
       // The difference since the last reset is narrowed to int.
       return (int)(SystemClock.elapsedRealtime() - lastTickMs);
    }

    public final void resetTimer() {
        lastTickMs = SystemClock.elapsedRealtime();
    }

    public final void notifyResult(boolean isLast) {
        if (listener == null) {
            SpeechLog.error(TAG, "IRecognitionListener cb is null");
        } else {
            // While stopped, results are dropped but still cleared. Passing a copy keeps the
            // listener's list intact when the shared list is cleared.
            if(stopped) {
                SpeechLog.warn(TAG, "resultCallback stopped");
            } else {
                listener.onResult(new ArrayList<>(results), isLast);
            }
            results.clear();
            // After the last result the listener is cleared, so later errors or results for this
            // session are only logged.
            if (isLast) {
                listener = null;
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "IRecognitionListener : have result");
            }
        }
    }

    public final void ensureGrammarDir(String rootPath, int rate) {
        // The result of mkdirs is not checked, and the native grammar-build path is set either
        // way.
        File rt = new File(rootPath);
        rt.mkdirs();

        AitalkOne2p0v2.JniSetGrmGrammarPath(rootPath);
    }

    public final void ensureGrammarDirForRecog(String rootPath, int rate) {
        // The new root is stored before the comparison. On the first call the previous root is
        // null, so any non-null root counts as a change.
        String rt = rootPath;
        String lastPath;
        if(8000 == rate) {
            lastPath = grammarPath8k;
            grammarPath8k = rt;
        } else {
            lastPath = grammarPath16k;
            grammarPath16k = rt;
        }

        int sampleRate;
        Set<String> loadedGrm;
        if(8000 == rate) {
            sampleRate = 80;
            loadedGrm = loaded8k;
        } else {
            sampleRate = 160;
            loadedGrm = loaded16k;
        }

        if(!TextUtils.equals(rt, lastPath)) {
            SpeechLog.info(TAG, "RecogGrammarPath changed");
            // Names are collected and removed after the loop because removing inside the for-each
            // would throw ConcurrentModificationException. Networks ending in ".irf" stay loaded
            // and stay recorded.
            Set<String> removedNets = new HashSet<>();
            for (String net : loadedGrm) {
                // .irf networks stay loaded
                if(!net.endsWith(".irf")) {
                    int status = AitalkOne2p0v2.JniUnloadNetwork(net, sampleRate);
                    if (status != 0) {
                        SpeechLog.error(TAG, "unload " + net + " err, status = " + status + ", sampleRateCheck = " + sampleRate);
                    }
                    removedNets.add(net);
                }
            }
            loadedGrm.removeAll(removedNets);
        }

        File rootDir = new File(rt);
        rootDir.mkdirs();

        AitalkOne2p0v2.JniSetRecogGrammarPath(rootPath);
    }

    public final void stopRecognition() {
        SpeechLog.debug(TAG, " ASR stop begin!");
        int status;
        synchronized (AitalkAsrEngine.class) {
            // The native stop runs under the class lock. Both flags are set whatever status it
            // returns, so appendData rejects audio and notifyResult drops results.
            status = AitalkOne2p0v2.JniStop();
        }
        ended = true;
        stopped = true;
        SpeechLog.debug(TAG, " ASR stop end! status=" + status);
    }

}
