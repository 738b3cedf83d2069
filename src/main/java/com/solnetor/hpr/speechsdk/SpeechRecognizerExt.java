/*
 * Wraps one platform speech recognizer, created through SpeechFactory, behind a process-wide
 * singleton that callers use to set parameters, initialise the local engine, build grammars,
 * update lexicons and run listening sessions. Settings from setParameter collect in one ParamMap;
 * startListening copies it, rewrites the copy in procParams, and passes it to the recognizer, so
 * stored settings never see that rewriting. Every public operation except createInstance,
 * getInstance and procParams takes the class lock and first checks that this object is still the
 * live instance, so calls on an instance after destroy are logged and refused. The nested callback
 * classes turn engine results into calls on the caller's listeners, converting SpeechException2
 * into SpeechException, with init and argument-error results posted to the main thread.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.AudioFileReader;
import com.solnetor.hpr.speechsdk.recognition.EngineCallback;
import com.solnetor.hpr.speechsdk.recognition.IAiuiParams;
import com.solnetor.hpr.speechsdk.recognition.ParamMap;
import com.solnetor.hpr.speechsdk.recognition.SpeechResultListener;
import com.solnetor.hpr.speechsdk.recognition.SpeechException2;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.hpr.speechsdk.recognition.WvcPlatformSettings;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.File;
import java.util.List;

/**
 * Call createInstance first, then usually setParameter and initEngine, before startListening,
 * writeAudio and endListening or cancel; destroy clears the singleton, so a later createInstance
 * builds a fresh object and the old reference stays refused.
 */
public class SpeechRecognizerExt {
    private static final String TAG = "SpeechRecognizerExt";
    /**
     * Volatile so the unlocked first null check in createInstance sees a fully built instance;
     * null before creation, after destroy, and when the constructor threw.
     */
    private static volatile SpeechRecognizerExt sInstance = null;
    private Context mCtx = null;
    /**
     * Engine object from SpeechFactory.createSpeechRecognizer; every operation is forwarded to it,
     * and it is never reset on this object, since destroy only releases it through the factory.
     */
    private IAiuiParams mSpeechRecognizer = null;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread after the current
     * synchronized block has released the class lock; destroy drops whatever is still queued.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Settings kept between sessions, filled by setParameter and read as fallbacks by initEngine,
     * buildGrammar and updateLexicon; startListening works on a clone, never on this map itself.
     */
    private ParamMap mSdkParams = new ParamMap();
    /**
     * Pairs of keys given to ParamMap.aliasKeys at the end of procParams; the first column is the
     * key callers set, the second the key name the engine side uses, for example session_timeout
     * beside timeout and cloud_scene beside web_scene.
     */
    private final String[][] KEY_MAP = {
            {"is_request_audio_focus", "request_audio_focus"},
            {"focus_duration_hint", "focus_duration_hint"},
            {"sample_rate", "ext_recorder_samplerate"},
            {"input_audio_path", "source_pcm_path"},
            {"audio_source", "audio_source"},
            {"is_use_cae", "is_use_cae"},
            {"is_cae_output_audio_data", "is_cae_output_audio_data"},
            {"result_type", "rst"},
            {"session_timeout", "timeout"},
            {"is_log_audio", "is_log_audio"},
            {"audio_log_path", "audio_log_path"},
            {"audio_log_max_count", "audio_log_max_count"},
            {"is_vad_enable", "vad_enable"},
            {"vad_speech_timeout", "vad_time_out"},
            {"vad_bos", "vad_front_time"},
            {"vad_eos", "vad_end_time"},
            {"local_scene", "local_scene"},
            {"local_threshold", "mixed_threshold"},
            {"local_nbest", "local_nbest"},
            {"cloud_scene", "web_scene"},
            {"mix_wait_timeout", "mixed_wait_time"},
    };

    // 构造方法
    private SpeechRecognizerExt(Context ctx) throws SpeechException {
        // Runs only from createInstance while the class lock is held; a SpeechException from
        // Config.init or the factory leaves sInstance null.
        SpeechLog.info(TAG, "constructor | begin");
        mCtx = ctx;
        // Config is set up before the factory call and before any later Config.getGenDirPath or
        // fillSdkParams lookups made by the other methods.
        Config.init(mCtx);
        mSpeechRecognizer = SpeechFactory.createSpeechRecognizer(mCtx);

        // Default engine type, so a caller that never sets engine_type gets local behaviour in
        // initEngine, buildGrammar, updateLexicon and procParams.
        mSdkParams.put("engine_type", "local");

        SpeechLog.info(TAG, "constructor | end");
    }

    // 回调 GrammarListener.onGrammarResult(String, String, SpeechException)
    private void callbackOnGrammarResult(final IGrammarListener listener, final String
            engineType, final String contentId, final SpeechException sdkSe) {
        // Posting instead of calling directly means the listener never runs while buildGrammar
        // still holds the class lock, and it runs on the main thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGrammarResult(engineType, contentId, sdkSe);
            }
        });
    }

    // 回调 InitListener.onInit(SpeechException)
    private void callbackOnInit(final IInitListener listener, final SpeechException sdkSe) {
        // InitCallback also goes through here, so both argument errors and the engine's own init
        // outcome reach IInitListener on the main thread; a null sdkSe means success.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(sdkSe);
                SpeechLog.info(TAG, "after callback onInit | sdkSe = " + sdkSe);
            }
        });
    }

    // 回调 LexiconListener.onLexiconResult(String, String, SpeechException)
    private void callbackOnLexiconResult(final ILexiconListener listener, final String
            engineType, final String contentId, final SpeechException sdkSe) {
        // Used only for argument errors in updateLexicon; results from the engine come through
        // LexiconCallback without this posting.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLexiconResult(engineType, contentId, sdkSe);
            }
        });
    }

    // 创建实例
    public static SpeechRecognizerExt createInstance(Context ctx) {
        // The do-while(false) block lets each failed check break to one shared error log; only the
        // success path returns from inside the block.
        String initTip = null;
        do {
            if (ctx == null) {
                initTip = "createInstance | ctx = null";
                break;
            }
            // The application context is what the singleton keeps, so an Activity passed in is not
            // retained past its own life.
            Context appCtx = ctx.getApplicationContext();
            if (appCtx == null) {
                initTip = "createInstance | appCtx = null";
                break;
            }
            // Double-checked locking: the outer check skips the lock once the instance exists, the
            // inner one stops two threads that both saw null from building two instances.
            if (sInstance == null) {
                synchronized (SpeechRecognizerExt.class) {
                    if (sInstance == null) {
                        try {
                            sInstance = new SpeechRecognizerExt(appCtx);
                        } catch (SpeechException initSdkSe) {
                            // A failed constructor is only logged; sInstance stays null and the
                            // method returns null, so callers must check the result.
                            SpeechLog.errorThrowable(TAG, "", initSdkSe);
                        }
                    }
                }
            }
            // Also returned when the instance already existed, so a second createInstance with
            // another context returns the first object unchanged.
            return sInstance;
        } while (false);
        SpeechLog.error(TAG, initTip);
        return null;
    }

    /**
     * 从文件路径中获取文件名
     */
    private String getGrmName(String filePath) {
        // Strips the directory and every extension, keeping the text before the first dot:
        // "/sdcard/asr/call.grm.bnf" gives "call", a name with no dot is returned whole, ".bnf"
        // gives "", and a null or empty path gives "".
        String grmName = "";
        if (TextUtils.isEmpty(filePath)) {
            return grmName;
        }

        // Cutting at the last backslash first, then at the last slash, handles both separator
        // styles; when a separator is absent lastIndexOf gives -1 and substring(0) keeps the whole
        // string.
        int startIndex1 = filePath.lastIndexOf("\\");
        filePath = filePath.substring(startIndex1 + 1);

        int startIndex2 = filePath.lastIndexOf("/");
        String fileStr = filePath.substring(startIndex2 + 1);
        // split takes a regex, hence the escaped dot; the array always has at least one element
        // for these inputs, so the length check always passes.
        String filePieceArray[] = fileStr.split("\\.");
        if (filePieceArray.length > 0) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, filePieceArray[0]);
            }
            grmName = filePieceArray[0];
        }
        return grmName;
    }

    // 获取实例
    public static SpeechRecognizerExt getInstance() {
        // Taking the class lock means a caller cannot see the instance while destroy or
        // createInstance is part way through; the result may be null.
        synchronized (SpeechRecognizerExt.class) {
            return sInstance;
        }
    }

    // 构建语法
    public void buildGrammar(Bundle bundleParams, IGrammarListener listener) {
        SpeechLog.info(TAG, "buildGrammar | bundleParams = " + bundleParams + ", listener = " +
                listener);
        // The whole build, including reading the grammar file, happens under the class lock, so
        // other operations on the recognizer wait until the engine call returns.
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "buildGrammar | already destroyed");
                return;
            }
            if (listener == null) {
                SpeechLog.error(TAG, "buildGrammar | listener = null");
                return;
            }
            // Once a listener exists, each argument error is reported to it with code 20012 as
            // well as logged; a null listener can only be logged.
            if (bundleParams == null) {
                SpeechLog.error(TAG, "buildGrammar | bundleParams = null");
                callbackOnGrammarResult(listener, null, null, new SpeechException(20012,
                        "bundleParams = null"));
                return;
            }
            String resType = bundleParams.getString("grammar_res_type");
            if (TextUtils.isEmpty(resType)) {
                SpeechLog.error(TAG, "buildGrammar | grammarResType is empty");
                callbackOnGrammarResult(listener, null, null, new SpeechException(20012,
                        "grammarResType is empty"));
                return;
            }
            String resPath = bundleParams.getString("grammar_res_path");
            if (TextUtils.isEmpty(resPath)) {
                SpeechLog.error(TAG, "buildGrammar | grammarResPath is empty");
                callbackOnGrammarResult(listener, null, null, new SpeechException(20012,
                        "grammarResPath is empty"));
                return;
            }
            String engineType = bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType)) {
                // A bundle without engine_type falls back to the stored setting and then to
                // "local".
                engineType = mSdkParams.getString("engine_type", "local");
            }
            // Exact match: unlike initEngine and updateLexicon, which test contains("local"), a
            // value such as "local;cloud" is rejected here.
            if ("local".equals(engineType)) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "buildGrammar | unsupported engineType = " +
                        engineType);
                callbackOnGrammarResult(listener, null, null, new SpeechException(20012,
                        "unsupported engineType = " + engineType));
                return;
            }
            // "path" selects resource type 258 and any other value 257; initEngine maps its
            // resource types the same way.
            int activeResType = "path".equals(resType) ? 258 : 257;
            AudioFileReader audioFileReader = new AudioFileReader(mCtx, activeResType,
                    resPath, null);
            // The grammar resource is read into memory and the reader closed before the engine is
            // called, so the engine receives bytes, not a file.
            byte[] grammarBytes = audioFileReader.readRes(0, -1);
            audioFileReader.close();

            // The file name without extension becomes the grammar name, and the generated grammar
            // goes under the asr generated directory from Config, with a trailing separator.
            String grmName = getGrmName(resPath);
            String grmPath = Config.getGenDirPath("asr") + File.separator;
            GrammarCallback grammarCallback = new GrammarCallback(listener);
            // The result comes back through GrammarCallback.onEvent3, which calls the listener on
            // whatever thread the engine uses.
            mSpeechRecognizer.buildGrammar(grammarBytes, 16000, grammarCallback, grmPath,
                    grmName, false);
        }
    }

    // 取消
    public void cancel() {
        SpeechLog.info(TAG, "cancel");
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "cancel | already destroyed");
                return;
            }
            // setControllerState(false) on the engine is all cancel does; unlike endListening it
            // does not call stopRecording.
            mSpeechRecognizer.setControllerState(false);
        }
    }

    // 销毁
    public void destroy() {
        SpeechLog.info(TAG, "destroy | begin");
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "destroy | already destroyed");
                return;
            }

            // Drops queued init, grammar and lexicon posts, so listeners get no callbacks once
            // destroy has run.
            mUiHandler.removeCallbacksAndMessages(null);
            // 销毁
            SpeechFactory.destroySpeechRecognizer();
            // Clearing the singleton is what makes every later public call on this object fail its
            // this == sInstance check.
            sInstance = null;
        }
        SpeechLog.info(TAG, "destroy | end");
    }

    // 结束监听
    public void endListening() {
        SpeechLog.info(TAG, "endListening");
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "endListening | already destroyed");
                return;
            }
            // Only stops recording; results still arrive through the AsrCallback made in
            // startListening.
            mSpeechRecognizer.stopRecording();
        }
    }

    // 获取参数
    public String getParameter(String key) {
        SpeechLog.info(TAG, "getParameter | key = " + key);
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "getParameter | already destroyed");
                return null;
            }
            if (TextUtils.isEmpty(key)) {
                SpeechLog.error(TAG, "getParameter | key is empty");
                return null;
            }
            String value = null;
            // Only asr_local_version gives a value; any other non-empty key gives null, and
            // setParameter values are never read back here.
            if ("asr_local_version".equals(key)) {
                value = WvcPlatformSettings.version;
            }
            SpeechLog.info(TAG, "getParameter | value = " + value);
            return value;
        }
    }

    // 初始化引擎
    public void initEngine(Bundle bundleParams, IInitListener listener) {
        SpeechLog.info(TAG, "initEngine | bundleParams = " + bundleParams + ", listener = " +
                listener);
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "initEngine | already destroyed");
                return;
            }
            if (listener == null) {
                SpeechLog.error(TAG, "initEngine | listener = null");
                return;
            }
            boolean isVadEnable;
            do {
                // The bundle decides VAD only when it contains the key; otherwise the stored
                // is_vad_enable is used, defaulting to true.
                if (bundleParams == null || !bundleParams.containsKey("is_vad_enable")) {
                    isVadEnable = mSdkParams.getBoolean("is_vad_enable", true);
                    break;
                }
                isVadEnable = bundleParams.getBoolean("is_vad_enable", true);
            } while (false);
            if (!isVadEnable) {
                // do nothing
            } else {
                String vadModelResType = null;
                do {
                    if (bundleParams == null) {
                        break;
                    }
                    vadModelResType = bundleParams.getString("vad_model_res_type");
                } while (false);
                if (TextUtils.isEmpty(vadModelResType)) {
                    // Each model setting is taken from the bundle first and from the stored
                    // parameters when the bundle is null or its value is empty.
                    vadModelResType = mSdkParams.get("vad_model_res_type");
                }
                String vadModelResPath = null;
                do {
                    if (bundleParams == null) {
                        break;
                    }
                    vadModelResPath = bundleParams.getString("vad_model_res_path");
                } while (false);
                if (TextUtils.isEmpty(vadModelResPath)) {
                    vadModelResPath = mSdkParams.get("vad_model_res_path");
                }
                // With VAD enabled both the type and the path are required, so a missing VAD model
                // stops initialisation before the ASR model is looked at.
                if (TextUtils.isEmpty(vadModelResType) || TextUtils.isEmpty(vadModelResPath)) {
                    callbackOnInit(listener, new SpeechException(20012,
                            "vadModelResType is empty or vadModelResPath is empty"));
                    return;
                }
                int activeResType = "path".equals(vadModelResType) ? 258 : 257;
                AudioFileReader audioFileReader = new AudioFileReader(mCtx, activeResType,
                        vadModelResPath, null);
                // An empty info string from the reader is reported with code 22002, apart from the
                // 20012 used for missing arguments.
                String vadModelResInfo = audioFileReader.getResInfo();
                audioFileReader.close();
                if (TextUtils.isEmpty(vadModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(22002,
                            "vadModelResInfo is empty"));
                    return;
                }
                // The VAD info is handed to the engine before initLocalEngine, so it is already
                // set when the local engine starts.
                mSpeechRecognizer.setParam("vad_res_infos", vadModelResInfo);
            }
            String engineType = null;
            do {
                if (bundleParams == null) {
                    break;
                }
                engineType = bundleParams.getString("engine_type");
            } while (false);
            if (TextUtils.isEmpty(engineType)) {
                engineType = mSdkParams.getString("engine_type", "local");
            }
            // contains lets "local;cloud" through to local model loading.
            if (engineType.contains("local")) {
                // do nothing
            } else {
                // Any engine type without "local", such as "cloud", reports success with a null
                // exception and loads no ASR model.
                callbackOnInit(listener, null);
                return;
            }
            String asrModelResType = null;
            do {
                if (bundleParams == null) {
                    break;
                }
                asrModelResType = bundleParams.getString("asr_model_res_type");
            } while (false);
            if (TextUtils.isEmpty(asrModelResType)) {
                asrModelResType = mSdkParams.get("asr_model_res_type");
            }
            String asrModelResPath = null;
            do {
                if (bundleParams == null) {
                    break;
                }
                asrModelResPath = bundleParams.getString("asr_model_res_path");
            } while (false);
            if (TextUtils.isEmpty(asrModelResPath)) {
                asrModelResPath = mSdkParams.get("asr_model_res_path");
            }
            if (TextUtils.isEmpty(asrModelResType) || TextUtils.isEmpty(asrModelResPath)) {
                callbackOnInit(listener, new SpeechException(20012,
                        "asrModelResType is empty or asrModelResPath is empty"));
                return;
            }
            int activeResType = "path".equals(asrModelResType) ? 258 : 257;
            // Several model resources are separated by ";"; "a;;b" skips the empty piece, while
            // ";" alone gives an empty array and fails.
            String[] splitAsrModelResPaths = asrModelResPath.split(";");
            if (splitAsrModelResPaths == null || splitAsrModelResPaths.length == 0) {
                callbackOnInit(listener, new SpeechException(20012,
                        "splitAsrModelResPaths is empty"));
                return;
            }
            StringBuilder asrModelResInfos = new StringBuilder();
            for (String asrModelResPathTmp : splitAsrModelResPaths) {
                // Each non-empty path is opened and its info added; the first that yields empty
                // info stops initialisation with 22002.
                if (TextUtils.isEmpty(asrModelResPathTmp)) {
                    continue;
                }
                AudioFileReader audioFileReader = new AudioFileReader(mCtx, activeResType,
                        asrModelResPathTmp, null);
                String asrModelResInfo = audioFileReader.getResInfo();
                audioFileReader.close();
                if (TextUtils.isEmpty(asrModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(22002,
                            "splitAsrModelResInfo is empty"));
                    return;
                }
                // The infos are joined with ";", so paths "a;b" give "infoA;infoB" with no leading
                // or trailing separator.
                if (asrModelResInfos.length() > 0) {
                    asrModelResInfos.append(";");
                }
                asrModelResInfos.append(asrModelResInfo);
            }
            String asrModelResInfos2 = asrModelResInfos.toString();

            InitCallback initCallback = new InitCallback(listener);
            // The outcome arrives through InitCallback.onSessionStart, which posts it to the main
            // thread.
            mSpeechRecognizer.initLocalEngine(asrModelResInfos2, 16000, false, initCallback);
        } // synchronized
    }

    // 是否监听中
    public boolean isListening() {
        SpeechLog.info(TAG, "isListening");
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "isListening | already destroyed");
                return false;
            }
            return mSpeechRecognizer.isListening();
        }
    }

    // 处理参数
    public void procParams(ParamMap sdkParams) throws SpeechException {
        // Works on the clone made in startListening; it removes, rewrites and adds keys, and the
        // map it leaves is what copyParams receives.
        String sdkEngineType = sdkParams.getString("engine_type", "local");
        sdkParams.remove("engine_type");
        String[] splitSdkEngineTypes = sdkEngineType.split(";");
        if (splitSdkEngineTypes == null || splitSdkEngineTypes.length == 0) {
            throw new SpeechException(20012, "splitSdkEngineTypes is empty");
        }
        // 引擎类型位标志：本地 0x01，云端 0x10
        int activeEngineType = 0;
        // Builds the bit flags: "local" gives 1, "cloud;local" gives 0x11 (17), "cloud" gives 16,
        // and unknown pieces such as "mix" add nothing, so "mix" alone gives 0 without an
        // exception.
        for (int i = 0; splitSdkEngineTypes.length > i; ++i) {
            String splitSdkEngineType = splitSdkEngineTypes[i];
            if ("local".equals(splitSdkEngineType)) {
                activeEngineType |= 1;
            } else if ("cloud".equals(splitSdkEngineType)) {
                activeEngineType |= 0x10;
            }
        }
        // engine_type goes back as the decimal flag string, and the model type and path keys, used
        // only by initEngine, are dropped from the session.
        sdkParams.put("engine_type", "" + activeEngineType);
        sdkParams.remove("asr_model_res_type");
        sdkParams.remove("asr_model_res_path");
        // The default cloud scene is added only when the caller set none.
        if (!sdkParams.contains("cloud_scene")) {
            sdkParams.put("cloud_scene", "all");
        }
        String mixPrior = sdkParams.getString("mix_prior", "local");
        sdkParams.remove("mix_prior");
        // 本地优先
        sdkParams.put("local_prior", "" + ("local".equals(mixPrior) ? 1 : 0));
        sdkParams.putValue("nlp_version", "1.0", false);
        // xml_tag is read, removed and put back with "biz_result" as its default, so the session
        // always carries one.
        String xmlTag = sdkParams.getString("xml_tag", "biz_result");
        sdkParams.remove("xml_tag");
        sdkParams.put("xml_tag", xmlTag);
        // caller_pkg carries the asr generated directory path, the same directory buildGrammar and
        // updateLexicon use.
        sdkParams.put("caller_pkg", Config.getGenDirPath("asr") + File.separator);

        // Runs last so keys added above, such as cloud_scene, are covered by KEY_MAP as well.
        sdkParams.aliasKeys(KEY_MAP);
    }

    // 设置参数
    public int setParameter(String key, String value) {
        SpeechLog.info(TAG, "setParameter | key = " + key + ", value = " + value);
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "setParameter | already destroyed");
                return 22001;
            }
            if (TextUtils.isEmpty(key)) {
                SpeechLog.error(TAG, "setParameter | key is empty");
                return 20012;
            }
            // The key "params" replaces in bulk: an empty value clears every stored setting,
            // otherwise the value is parsed into the map.
            if (key.equals("params")) {
                if (TextUtils.isEmpty(value)) {
                    mSdkParams.clear();
                } else {
                    mSdkParams.parse(value);
                }
            } else if (TextUtils.isEmpty(value)) {
                mSdkParams.remove(key);
            } else {
                mSdkParams.put(key, value);
            }
        }
        // 0 is success; 22001 (instance destroyed) and 20012 (empty key) are the failure codes
        // above.
        return 0;
    }

    // 开始监听
    public void startListening(final IAsrListener listener) {
        SpeechLog.info(TAG, "startListening | listener = " + listener + ", SDK VERSION_CODE: " +
                Config.sdkVersionCode);

        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "startListening | already destroyed");
                return;
            }
            if (listener == null) {
                SpeechLog.error(TAG, "startListening | listener = null");
                return;
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "params: " + mSdkParams.toString());
            }
            // A clone, so the key rewriting in procParams leaves mSdkParams as the caller set it
            // for the next session.
            ParamMap sdkParams = mSdkParams.clone();
            try {
                procParams(sdkParams);
            } catch (final SpeechException sdkSe) {
                SpeechLog.errorThrowable(TAG, "", sdkSe);
                // On a parameter error the listener gets onError and then onEnd on the main
                // thread, the same pair a session ending in error would give.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(sdkSe);
                        listener.onEnd();
                    }
                });
                return;
            }

            // Config adds its own parameters after procParams, so they are not passed through
            // KEY_MAP.
            Config.fillSdkParams(sdkParams);

            AsrCallback asrCallback = new AsrCallback(listener);
            // Parameters are copied into the engine before startListening, so the session starts
            // with them.
            mSpeechRecognizer.copyParams(sdkParams);
            mSpeechRecognizer.startListening(asrCallback);
        } // synchronized
    }

    // 更新词典
    public void updateLexicon(Bundle bundleParams, ILexiconListener listener) {
        SpeechLog.info(TAG, "updateLexicon | bundleParams = " + bundleParams + ", listener = " +
                listener);
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "updateLexicon | already destroyed");
                return;
            }
            if (listener == null) {
                SpeechLog.error(TAG, "updateLexicon | listener = null");
                return;
            }
            if (bundleParams == null) {
                SpeechLog.error(TAG, "updateLexicon | bundleParams = null");
                callbackOnLexiconResult(listener, null, null, new SpeechException(20012,
                        "bundleParams = null"));
                return;
            }
            String lexiconName = bundleParams.getString("lexicon_name");
            if (TextUtils.isEmpty(lexiconName)) {
                SpeechLog.error(TAG, "updateLexicon | lexiconName is empty");
                callbackOnLexiconResult(listener, null, null, new SpeechException(20012,
                        "lexiconName is empty"));
                return;
            }
            String[] splitLexiconContents = bundleParams.getStringArray("lexicon_content");
            if (splitLexiconContents == null || splitLexiconContents.length == 0) {
                SpeechLog.error(TAG, "updateLexicon | lexiconContent is empty");
                callbackOnLexiconResult(listener, null, null, new SpeechException(20009,
                        "lexiconContent is empty"));
                return;
            }
            String engineType = bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType)) {
                engineType = mSdkParams.getString("engine_type", "local");
            }
            // Local and cloud are separate if-blocks, so an engine type containing both starts
            // both updates, each with its own LexiconCallback, and the listener can hear twice,
            // once per engine.
            if (engineType.contains("local")) {
                String grammarName = bundleParams.getString("grammar_name");
                if (TextUtils.isEmpty(grammarName)) {
                    SpeechLog.error(TAG, "updateLexicon | grammarName is empty");
                    callbackOnLexiconResult(listener, null, null, new SpeechException(20012,
                            "grammarName is empty"));
                    return;
                }

                // Several grammar names are separated by ";", and the lexicon is built for each of
                // them.
                String splitgrammarName[] = grammarName.split(";");
                String grmPath = Config.getGenDirPath("asr") + File.separator;
                LexiconCallback lexiconCallback = new LexiconCallback(listener);
                mSpeechRecognizer.buildLexGrammar(0, lexiconName, splitLexiconContents, 0, splitgrammarName,
                        16000, lexiconCallback, grmPath);
            }
            // The cloud branch needs no grammar_name; the lexicon entries go to the engine's
            // lexicon search with the remaining bundle values as parameters.
            if (engineType.contains("cloud")) {
                // The bundle's own values are copied; keys already passed as arguments are removed
                // so they are not sent twice.
                ParamMap cloudSdkParams = new ParamMap(bundleParams);
                cloudSdkParams.remove("lexicon_name");
                cloudSdkParams.remove("lexicon_content");
                cloudSdkParams.remove("grammar_name");
                cloudSdkParams.remove("engine_type");

                Config.fillSdkParams(cloudSdkParams);

                LexiconCallback lexiconCallback = new LexiconCallback(listener);
                mSpeechRecognizer.startLexiconSearch(splitLexiconContents, lexiconName, null, 0,
                        cloudSdkParams, lexiconCallback);
            }
        } // synchronized
    }

    // 写入音频
    public int writeAudio(byte[] data, int offset, int size) {
        // Debug logging happens only at log level 3 or lower, and only the array reference is
        // printed, not its bytes.
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "writeAudio | data = " + data +
                    ", offset = " + offset + ", size = " + size);
        }
        synchronized (SpeechRecognizerExt.class) {
            if (this == sInstance) {
                // do nothing
            } else {
                SpeechLog.error(TAG, "writeAudio | already destroyed");
                return 22001;
            }
            // Returns the engine's own result code; 22001 comes only from a destroyed instance.
            return mSpeechRecognizer.writeAudio(data, offset, size);
        } // synchronized
    }

    // 内部类 AsrCallback
    public final class AsrCallback implements SpeechResultListener {
        /**
         * Forwards each session event straight to the caller's listener on the engine's thread,
         * without the main-thread posting the init path uses.
         */
        public final IAsrListener asrListener;

        public AsrCallback(IAsrListener listener) {
            asrListener = listener;
        }

        @Override
        public void onSpeechStart() {
            asrListener.onSpeechStart();
        }

        @Override
        public void onSpeechEnd() {
            asrListener.onSpeechEnd();
        }

        // onError
        @Override
        public void onResult(SpeechException2 se2) {
            // A null se2 is forwarded as onError(null) rather than skipped, so the listener may
            // see an onError with no exception.
            SpeechException sdkSe = null;
            do {
                if (se2 == null) {
                    break;
                }
                sdkSe = new SpeechException(se2.getErrorCode(), se2.getDescription());
            } while (false);
            asrListener.onError(sdkSe);
        }

        @Override
        public void onPartialResult(List<ViaAsrResult> asrResults, boolean isLastResult) {
            // Only the first candidate's text is passed on, with the engine's last-result flag, so
            // any further candidates in the list are dropped.
            ViaAsrResult asrResult = asrResults.get(0);
            String result = asrResult.text;
            asrListener.onResult(result, isLastResult);
        }

        /**
         * Final and list results are not forwarded; callers get text only through onPartialResult
         * with isLastResult set.
         */
        @Override
        public void onFinalResult(List<ViaAsrResult> asrResults, SpeechException2 se2) {
            // do nothing
        }

        @Override
        public void onVolume(int volume) {
            asrListener.onVolume(volume);
        }

        // onEvent
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            asrListener.onEvent(eventType, arg1, arg2, obj);
        }

        // onResultList
        @Override
        public void onResultList(List<ViaAsrResult> asrResults, SpeechException2 se2) {
            // do nothing
        }

        // onRecordStart
        @Override
        public void onRecordStart() {
            asrListener.onRecordStart();
        }

        // onRecordEnd
        @Override
        public void onRecordEnd() {
            asrListener.onRecordEnd();
        }

        // onSentence
        @Override
        public void onSentence(String paramStr, SpeechException2 se2, int paramInt) {
            // do nothing
        }

        // onEnd
        @Override
        public void onEnd() {
            asrListener.onEnd();
        }
    }

    // 内部类 GrammarCallback
    public final class GrammarCallback implements com.solnetor.hpr.speechsdk.recognition.AsrCallback {
        /**
         * Only onEvent3 is used; it calls the listener directly on the engine's thread.
         */
        public final IGrammarListener listener;

        public GrammarCallback(IGrammarListener listener) {
            this.listener = listener;
        }

        // onSessionStart
        @Override
        public void onSessionStart(SpeechException2 se2) {
            // do nothing
        }

        // onResult
        @Override
        public void onResult(SpeechException2 se2, String asrResult, int flags, String asrResultInfo) {
            // do nothing
        }

        // onEvent3
        @Override
        public void onEvent3(String contentId, SpeechException2 se2, String str) {
            SpeechException sdkSe = null;
            do {
                if (se2 == null) {
                    // SUCCESS
                    break;
                }
                sdkSe = new SpeechException(se2.getErrorCode(), se2.getDescription());
                // fail
            } while (false);
            // contentId is passed through unchanged and the engine type is always reported as
            // "local", the only type buildGrammar accepts.
            listener.onGrammarResult("local", contentId, sdkSe);
        }
    }

    // 内部类 InitCallback
    public final class InitCallback implements com.solnetor.hpr.speechsdk.recognition.AsrCallback {
        public final IInitListener listener;

        public InitCallback(IInitListener listener) {
            this.listener = listener;
        }

        // onSessionStart
        @Override
        public void onSessionStart(SpeechException2 se2) {
            SpeechException sdkSe = null;
            do {
                if (se2 == null) {
                    // SUCCESS
                    break;
                }
                sdkSe = new SpeechException(se2.getErrorCode(), se2.getDescription());
                // fail
            } while (false);
            // onSessionStart marks the end of initLocalEngine; a null se2 means success and
            // becomes onInit(null).
            callbackOnInit(listener, sdkSe);
        }

        // onResult
        @Override
        public void onResult(SpeechException2 se2, String paramStr, int paramInt, String paramStr2) {
            // do nothing
        }

        // onEvent3
        @Override
        public void onEvent3(String eventId, SpeechException2 se2, String str) {
            // do nothing
        }
    }

    // 内部类 LexiconCallback
    public final class LexiconCallback implements com.solnetor.hpr.speechsdk.recognition.AsrCallback, SpeechResultListener {
        /**
         * Implements both engine callback interfaces so one class serves both paths: the local
         * build reports through onResult and the cloud search through onSentence.
         */
        public final ILexiconListener lexiconListener;

        public LexiconCallback(ILexiconListener listener) {
            lexiconListener = listener;
        }


        // onSessionStart
        @Override
        public void onSessionStart(SpeechException2 se2) {
            // do nothing
        }

        // onResult
        @Override
        public void onResult(SpeechException2 se2, String paramStr, int paramInt, String paramStr2) {
            SpeechException sdkSe = null;
            do {
                if (se2 == null) {
                    // SUCCESS
                    break;
                }
                sdkSe = new SpeechException(se2.getErrorCode(), se2.getDescription());
                // fail
            } while (false);
            // The local result is labelled "local", with the engine's string argument passed on as
            // the content id.
            lexiconListener.onLexiconResult("local", paramStr, sdkSe);
        }

        // onEvent3
        @Override
        public void onEvent3(String paramStr, SpeechException2 se2, String str) {
            // do nothing
        }

        // onError
        @Override
        public void onResult(SpeechException2 se2) {
            // do nothing
        }

        @Override
        public void onPartialResult(List<ViaAsrResult> asrResults, boolean isLastResult) {
            // do nothing
        }

        @Override
        public void onFinalResult(List<ViaAsrResult> asrResults, SpeechException2 se2) {
            // do nothing
        }

        @Override
        public void onVolume(int volume) {
            // do nothing
        }

        // onEvent
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // do nothing
        }

        // onEnd
        @Override
        public void onEnd() {
            // do nothing
        }

        @Override
        public void onSpeechStart() {
            // do nothing
        }

        @Override
        public void onSpeechEnd() {
            // do nothing
        }

        // onRecordStart
        @Override
        public void onRecordStart() {
            // do nothing
        }

        // onRecordEnd
        @Override
        public void onRecordEnd() {
            // do nothing
        }

        // onSentence
        @Override
        public void onSentence(String paramStr, SpeechException2 se2, int paramInt) {
            SpeechException sdkSe = null;
            do {
                if (se2 == null) {
                    // SUCCESS
                    break;
                }
                sdkSe = new SpeechException(se2.getErrorCode(), se2.getDescription());
                // fail
            } while (false);
            // The cloud result is labelled "cloud"; a null se2 means success, as in the local
            // path.
            lexiconListener.onLexiconResult("cloud", paramStr, sdkSe);
        }

        // onResultList
        @Override
        public void onResultList(List<ViaAsrResult> asrResults, SpeechException2 se2) {
            // do nothing
        }
    }
}
