/*
 * Wraps a single speech recognizer instance behind one process-wide object. It checks and
 * translates caller parameters, reads VAD and ASR model resources, and forwards the calls to a
 * SpeechRecognizer obtained from SpeechFactory. Parameters given through setParameter collect in
 * mSdkParams and serve as fallbacks for Bundle values in initEngine, buildGrammar and
 * updateLexicon. startListening clones them, and procParams rewrites the clone into engine keys
 * before it is copied to the recognizer. Engine callbacks return through the inner adapter
 * classes, which turn SpeechException2 into SpeechException, while failures caught here are posted
 * to the main thread through mUiHandler. Every public method except procParams first checks, under
 * the class lock, that this object is still sInstance, so a reference kept after destroy does
 * nothing.
 */
package com.solnetor.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.AitalkLoader;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.RecognizeCallback;
import com.solnetor.speechsdk.core.ResourceReader2;
import com.solnetor.speechsdk.core.ResultCallback;
import com.solnetor.speechsdk.core.SpeechException2;
import com.solnetor.speechsdk.core.SpeechRecognizer;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.File;
import java.util.List;

/**
 * 语音识别器。
 * <p>用法：
 * <pre>
 * // 1、创建实例，需要传入上下文
 * SpeechRecognizerExt sr = SpeechRecognizerExt.createInstance(getApplicationContext());
 * // 2、设置实例参数，可跳过
 * int ret = sr.setParameter("engine_type", "local");
 * // 3、初始化引擎
 * Bundle bundle = new Bundle();
 * IInitListener initListener = ...;
 * sr.initEngine(bundle, initListener);
 * // 4、开始识别
 * IAsrListener listener = ...;
 * sr.startListening(listener);
 * // 5、传入音频数据
 * byte[] data = ...;
 * sr.writeAudio(data, 0, data.length);
 * // 6、结束识别
 * sr.endListening();
 * // 7、销毁实例
 * sr.destroy();
 * </pre>
 */
@SuppressWarnings("JavaDoc")
public class SpeechRecognizerExt
{
    private static final String TAG = "SpeechRecognizerExt";

    /**
     * createInstance reads this outside the lock for double-checked creation, destroy sets it back
     * to null, and each public method compares it with this to decide whether the object is still
     * live.
     */
    private static volatile SpeechRecognizerExt sInstance = null;

    private Context mCtx = null;
    private SpeechRecognizer mSpeechRecognizer = null;
    /**
     * Handler bound to the main looper, so listeners called through the callbackOn helpers and the
     * startListening error path run on the main thread; destroy clears its pending posts.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * SDK-level parameters keyed by the public names; they stay in that form because procParams
     * works on a clone and never on this map.
     */
    private ParamMap mSdkParams = new ParamMap();

    /**
     * Each row pairs a public key (left) with the engine key (right), and procParams applies it
     * last through renameKeys; for example a session "vad_eos" value reaches the engine as
     * "vad_end_time", and "result_type" becomes "rst".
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
        {"mix_wait_timeout", "mixed_wait_time"}
    };

    /**
     * A SpeechException thrown here is caught in createInstance, which leaves sInstance null and
     * returns null.
     */
    private SpeechRecognizerExt(Context ctx) throws SpeechException
    {
        Logger2.info(TAG, "constructor | begin");

        mCtx = ctx;
        // Config is initialised with the application context before the factory is asked for the
        // recognizer, and the later Config.getDir and applyGlobalParams calls rely on this object
        // having been built this way.
        Config.init(mCtx);
        mSpeechRecognizer = SpeechFactory.createSpeechRecognizer(mCtx);
        // Engine type default; if setParameter("params", "") later clears the map, the readers
        // fall back to the literal "local" in their getString calls instead.
        mSdkParams.put("engine_type", "local");

        Logger2.info(TAG, "constructor | end");
    }

    /**
     * 构建语法。用法见 {@link SpeechRecognizerExt}。
     * @param bundleParams 构建语法参数
     * <ul>
     *  <li>grammar_res_type（必选）：语法资源类型，取值为"path"时按文件路径读取</li>
     *  <li>grammar_res_path（必选）：语法资源路径</li>
     * </ul>
     * @param listener 构建语法回调监听器
     */
    public void buildGrammar(Bundle bundleParams, IGrammarListener listener)
    {
        Logger2.info(TAG, "buildGrammar | bundleParams = "
            + bundleParams + ", listener = " + listener);

        // The same class lock as createInstance, destroy and getInstance, so no call can overlap
        // with the singleton being replaced or cleared.
        synchronized (SpeechRecognizerExt.class) {
            // After destroy, sInstance is null or a newer object, so a stale reference returns
            // here without calling any listener.
            if (this != sInstance) {
                Logger2.error(TAG, "buildGrammar | already destroyed");
                return;
            }

            // With no listener there is nobody to report to, so this case only logs; the checks
            // after it report errors through the listener instead.
            if (null == listener) {
                Logger2.error(TAG, "buildGrammar | listener = null");
                return;
            }

            if (null == bundleParams) {
                Logger2.error(TAG, "buildGrammar | bundleParams = null");
                // Validation failures are posted to the main thread rather than thrown, and each
                // case here uses code 20012.
                callbackOnGrammarResult(listener, null, null,
                    new SpeechException(20012, "bundleParams = null"));
                return;
            }

            String grammarResType = bundleParams.getString("grammar_res_type");
            if (TextUtils.isEmpty(grammarResType)) {
                Logger2.error(TAG, "buildGrammar | grammarResType is empty");
                callbackOnGrammarResult(listener, null, null,
                    new SpeechException(20012, "grammarResType is empty"));
                return;
            }

            String grammarResPath = bundleParams.getString("grammar_res_path");
            if (TextUtils.isEmpty(grammarResPath)) {
                Logger2.error(TAG, "buildGrammar | grammarResPath is empty");
                callbackOnGrammarResult(listener, null, null,
                    new SpeechException(20012, "grammarResPath is empty"));
                return;
            }

            // The Bundle value wins, then the SDK parameter, then "local"; only the exact string
            // "local" passes, so "local;cloud" is rejected here, although initEngine and
            // updateLexicon accept it through contains.
            String engineType = bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType))
                engineType = mSdkParams.getString("engine_type", "local");
            if (!"local".equals(engineType)) {
                Logger2.error(TAG, "buildGrammar | unsupported engineType = " + engineType);
                callbackOnGrammarResult(listener, null, null, new SpeechException(
                    20012, "unsupported engineType = " + engineType));
                return;
            }

            // Mode 258 when the type is "path" and 257 for any other non-empty type; the same
            // mapping appears in initEngine.
            int resMode = "path".equals(grammarResType) ? 258 : 257;
            ResourceReader2 resReader = new ResourceReader2(mCtx, resMode, grammarResPath, null);
            byte[] grammarData = resReader.readRes(0, -1);
            // The reader is closed as soon as the bytes are in memory, before the build is
            // started.
            resReader.close();

            // The grammar name is the base file name (see getGrmName); for example
            // "grammars/menu.bnf" gives "menu".
            String grammarName = getGrmName(grammarResPath);
            String pkgName = Config.getDir("asr") + File.separator;
            GrammarListenerAdapter listenerAdapter = new GrammarListenerAdapter(listener);
            // Builds at a fixed 16000 rate; the outcome comes back through
            // GrammarListenerAdapter.onEvent2, not through callbackOnGrammarResult.
            mSpeechRecognizer.buildGrammarData(grammarData, 16000,
                    listenerAdapter, pkgName, grammarName, false);
        }
    }

    /**
     * 取消识别。用法见 {@link SpeechRecognizerExt}。
     */
    public void cancel()
    {
        Logger2.info(TAG, "cancel");

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "cancel | already destroyed");
                return;
            }

            // Cancel deactivates the worker, while endListening only pauses recording; both leave
            // this object usable.
            mSpeechRecognizer.setWorkerActive(false);
        }
    }

    /**
     * 销毁实例。用法见 {@link SpeechRecognizerExt}。
     */
    public void destroy()
    {
        Logger2.info(TAG, "destroy | begin");

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "destroy | already destroyed");
                return;
            }

            // Drops posted callbacks that are still pending, so this instance's listeners are not
            // reached after destroy returns.
            mUiHandler.removeCallbacksAndMessages(null);

            // The recognizer is released through the factory before the singleton is cleared, so a
            // later createInstance builds a new recognizer and a new wrapper.
            SpeechFactory.destroySpeechRecognizer();
            sInstance = null;
        }

        Logger2.info(TAG, "destroy | end");
    }

    /**
     * 结束识别。用法见 {@link SpeechRecognizerExt}。
     */
    public void endListening()
    {
        Logger2.info(TAG, "endListening");

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "endListening | already destroyed");
                return;
            }

            // Ends audio input by pausing recording instead of deactivating the worker as cancel
            // does.
            mSpeechRecognizer.setRecordingPaused();
        }
    }

    /**
     * 获取参数。
     * @param key 参数名称
     * <ul>
     *  <li>"asr_local_version"：离线语音识别能力的版本信息</li>
     * </ul>
     * @return 参数值，不支持的参数返回null
     */
    public String getParameter(String key)
    {
        Logger2.info(TAG, "getParameter | key = " + key);

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "getParameter | already destroyed");
                return null;
            }

            if (TextUtils.isEmpty(key)) {
                Logger2.error(TAG, "getParameter | key is empty");
                return null;
            }

            String value = null;
            // "asr_local_version" is the only key with a value, taken from the AitalkLoader.TAG
            // constant; every other key returns null.
            if ("asr_local_version".equals(key)) {
                value = AitalkLoader.TAG;
            }

            Logger2.info(TAG, "getParameter | value = " + value);
            return value;
        }
    }

    /**
     * 初始化引擎。用法见 {@link SpeechRecognizerExt}。
     * @param bundleParams 初始化引擎参数
     * <ul>
     *  <li>is_vad_enable（未设置则取值自setParameter("params")）：是否启用VAD，取值为{@code true}（启用）| {@code false}（禁用）</li>
     *  <li>vad_model_res_type（当is_vad_enable为true时必选）：VAD模型资源类型，取值为"path"时按文件路径读取</li>
     *  <li>vad_model_res_path（当is_vad_enable为true时必选）：VAD模型资源路径</li>
     * </ul>
     * @param listener 初始化引擎回调监听器
     */
    public void initEngine(Bundle bundleParams, IInitListener listener)
    {
        Logger2.info(TAG, "initEngine | bundleParams = "
            + bundleParams + ", listener = " + listener);

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "initEngine | already destroyed");
                return;
            }

            if (null == listener) {
                Logger2.error(TAG, "initEngine | listener = null");
                return;
            }

            // VAD defaults to on. Presence of the key in the Bundle decides the source, so an
            // explicit false there overrides the SDK parameter; otherwise the SDK parameter is
            // used, with true as its default.
            boolean vadEnabled = true;

            if (null != bundleParams && bundleParams.containsKey("is_vad_enable"))
                vadEnabled = bundleParams.getBoolean("is_vad_enable", true);
            else
                vadEnabled = mSdkParams.getBoolean("is_vad_enable", true);

            if (vadEnabled) {
                String vadModelResType = null;

                // Bundle first, then SDK parameter, and an empty string counts as missing; the VAD
                // path and the ASR values below follow the same rule.
                if (null != bundleParams)
                    vadModelResType = bundleParams.getString("vad_model_res_type");
                if (TextUtils.isEmpty(vadModelResType))
                    vadModelResType = mSdkParams.getValue("vad_model_res_type");

                String vadModelResPath = null;

                if (null != bundleParams)
                    vadModelResPath = bundleParams.getString("vad_model_res_path");
                if (TextUtils.isEmpty(vadModelResPath))
                    vadModelResPath = mSdkParams.getValue("vad_model_res_path");

                if (TextUtils.isEmpty(vadModelResType) || TextUtils.isEmpty(vadModelResPath)) {
                    callbackOnInit(listener, new SpeechException(20012,
                        "vadModelResType is empty or vadModelResPath is empty"));
                    return;
                }

                int resMode = 257;

                if ("path".equals(vadModelResType))
                    resMode = 258;

                ResourceReader2 resReader = new ResourceReader2(mCtx, resMode, vadModelResPath, null);
                // genResInfo turns the resource into the descriptor string the engine takes; an
                // empty descriptor stops init with code 22002 instead of 20012.
                String vadModelResInfo = resReader.genResInfo();
                resReader.close();

                if (TextUtils.isEmpty(vadModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(22002, "vadModelResInfo is empty"));
                    return;
                }

                // The VAD resource is set on the recognizer before the local engine is initialised
                // below, and this step is skipped when VAD is off.
                mSpeechRecognizer.setParam("vad_res_infos", vadModelResInfo);
            }

            String engineType = null;

            if (null != bundleParams)
                engineType = bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType))
                engineType = mSdkParams.getString("engine_type", "local");

            // contains lets "local;cloud" also load local models; an engine type without "local",
            // such as "cloud", skips all model loading and reports success at once with a null
            // exception.
            if (engineType.contains("local")) {
                String asrModelResType = null;

                if (null != bundleParams)
                    asrModelResType = bundleParams.getString("asr_model_res_type");
                if (TextUtils.isEmpty(asrModelResType))
                    asrModelResType = mSdkParams.getValue("asr_model_res_type");

                String asrModelResPath = null;

                if (null != bundleParams)
                    asrModelResPath = bundleParams.getString("asr_model_res_path");
                if (TextUtils.isEmpty(asrModelResPath))
                    asrModelResPath = mSdkParams.getValue("asr_model_res_path");

                if (TextUtils.isEmpty(asrModelResType) || TextUtils.isEmpty(asrModelResPath)) {
                    callbackOnInit(listener, new SpeechException(20012,
                        "asrModelResType is empty or asrModelResPath is empty"));
                    return;
                }

                int resMode = 257;

                if ("path".equals(asrModelResType))
                    resMode = 258;

                // Several model files can be given separated by ";". For "a.bin;;b.bin", the empty
                // middle piece is skipped and the descriptors are joined as "infoA;infoB". A value
                // of only separators, such as ";", splits into an empty array and is rejected just
                // below.
                String[] splitAsrModelResPaths = asrModelResPath.split(";");

                if (null == splitAsrModelResPaths || splitAsrModelResPaths.length == 0) {
                    callbackOnInit(listener, new SpeechException(20012,
                        "splitAsrModelResPaths is empty"));
                    return;
                }

                StringBuilder asrModelResInfo = new StringBuilder();

                for (String resPath : splitAsrModelResPaths) {
                    if (!TextUtils.isEmpty(resPath)) {
                        ResourceReader2 resReader = new ResourceReader2(mCtx, resMode, resPath, null);
                        String splitAsrModelResInfo = resReader.genResInfo();
                        resReader.close();

                        // One unreadable model aborts the whole init; descriptors already built
                        // for earlier pieces are discarded.
                        if (TextUtils.isEmpty(splitAsrModelResInfo)) {
                            callbackOnInit(listener, new SpeechException(22002,
                                "splitAsrModelResInfo is empty"));
                            return;
                        }

                        if (asrModelResInfo.length() > 0)
                            asrModelResInfo.append(";");

                        asrModelResInfo.append(splitAsrModelResInfo);
                    }
                }

                // The init outcome comes back through InitListenerAdapter.onBegin, which posts it
                // to the main thread through callbackOnInit.
                InitListenerAdapter listenerAdapter = new InitListenerAdapter(listener);
                mSpeechRecognizer.initLocalEngine(asrModelResInfo.toString(), 16000,
                    false, listenerAdapter);
            } else {
                callbackOnInit(listener, null);
            }
        }
    }

    /**
     * 是否正在识别。用法见 {@link SpeechRecognizerExt}。
     * @return {@code true} | {@code false}
     */
    public boolean isListening()
    {
        Logger2.info(TAG, "isListening");

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "isListening | already destroyed");
                return false;
            }

            // Returns false for a destroyed object rather than asking the recognizer.
            return mSpeechRecognizer.isListening();
        }
    }

    /**
     * 设置参数。用法见 {@link SpeechRecognizerExt}。
     * @param key 参数名称
     * <ul>
     *  <li>"params"：批量设置参数，值为空则清空所有参数</li>
     *  <li>"engine_type"：指定本次识别使用的引擎，取值支持："local"、"cloud"、"local;cloud"</li>
     *  <li>"nlp_version"：设置语义理解版本，默认为"1.0"</li>
     *  <li>"xml_tag"：设置返回的xml中根节点的名称</li>
     * </ul>
     * @param value 参数值，若为空或空串则为remove该参数
     * @return 0 | 非0错误码
     */
    public int setParameter(String key, String value)
    {
        Logger2.info(TAG, "setParameter | key = " + key + ", value = " + value);

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "setParameter | already destroyed");
                // 22001 marks a destroyed object; writeAudio returns the same code.
                return 22001;
            }

            if (TextUtils.isEmpty(key)) {
                Logger2.error(TAG, "setParameter | key is empty");
                return 20012;
            }

            // Bulk form: an empty value clears every SDK parameter, including the default
            // engine_type; otherwise the string is handed to ParamMap.parseParams.
            if (key.equals("params")) {
                if (TextUtils.isEmpty(value))
                    mSdkParams.clear();
                else
                    mSdkParams.parseParams(value);
                return 0;
            }

            // For single keys, an empty value removes the key, and both paths return 0.
            if (TextUtils.isEmpty(value))
                mSdkParams.remove(key);
            else
                mSdkParams.put(key, value);
        }

        return 0;
    }

    /**
     * 开始识别。用法见 {@link SpeechRecognizerExt}。
     * @param listener 识别回调监听器
     */
    public void startListening(IAsrListener listener)
    {
        Logger2.info(TAG, "startListening | listener = "
            + listener + ", SDK VERSION_CODE: " + Config.VERSION_CODE);

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "startListening | already destroyed");
                return;
            }

            if (null == listener) {
                Logger2.error(TAG, "startListening | listener = null");
                return;
            }

            // The level is checked first so the parameter dump is only built when debug output is
            // enabled.
            if (Logger2.getLogLevel() <= Log.DEBUG)
                Logger2.debug(TAG, "params: " + mSdkParams.toString());

            // procParams removes and renames keys, so it works on a copy and mSdkParams keeps
            // public names for the next session.
            ParamMap paramMap = mSdkParams.clone();

            try {
                procParams(paramMap);
            } catch (SpeechException sdkSe) {
                Logger2.error(TAG, "", sdkSe);

                // Parameter errors reach the listener as onError followed by onEnd on the main
                // thread, and no session is started.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(sdkSe);
                        listener.onEnd();
                    }
                });

                return;
            }

            // Global settings are taken from the translated map before the recognizer copies it;
            // the session then reports through AsrListenerAdapter.
            Config.applyGlobalParams(paramMap);
            AsrListenerAdapter listenerAdapter = new AsrListenerAdapter(listener);
            mSpeechRecognizer.copyConfig(paramMap);
            mSpeechRecognizer.startListening(listenerAdapter);
        }
    }

    /**
     * 更新词条。用法见 {@link SpeechRecognizerExt}。
     * @param bundleParams 更新词条参数
     * <ul>
     *  <li>lexicon_name（必选）：词典名</li>
     *  <li>lexicon_content（必选）：词典内容</li>
     *  <li>grammar_name（离线更新时必选）：语法名，如果多个则以分号(;)间隔</li>
     *  <li>engine_type（未设置则取值自setParameter("params")）：本次更新使用的引擎，可包含"local"、"cloud"</li>
     * </ul>
     * @param listener 更新词条回调监听器
     */
    public void updateLexicon(Bundle bundleParams, ILexiconListener listener)
    {
        Logger2.info(TAG, "updateLexicon | bundleParams = "
            + bundleParams + ", listener = " + listener);

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "updateLexicon | already destroyed");
                return;
            }

            if (null == listener) {
                Logger2.error(TAG, "updateLexicon | listener = null");
                return;
            }

            if (null == bundleParams) {
                Logger2.error(TAG, "updateLexicon | bundleParams = null");
                callbackOnLexiconResult(listener, null, null,
                    new SpeechException(20012, "bundleParams = null"));
                return;
            }

            String lexiconName = bundleParams.getString("lexicon_name");
            if (TextUtils.isEmpty(lexiconName)) {
                Logger2.error(TAG, "updateLexicon | lexiconName is empty");
                callbackOnLexiconResult(listener, null, null,
                    new SpeechException(20012, "lexiconName is empty"));
                return;
            }

            String[] lexiconContent = bundleParams.getStringArray("lexicon_content");
            // A missing or zero-length content array uses code 20009, unlike the other checks
            // here, which use 20012.
            if (null == lexiconContent || lexiconContent.length == 0) {
                Logger2.error(TAG, "updateLexicon | lexiconContent is empty");
                callbackOnLexiconResult(listener, null, null,
                    new SpeechException(20009, "lexiconContent is empty"));
                return;
            }

            String engineType = bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType))
                engineType = mSdkParams.getString("engine_type", "local");

            // The local and cloud branches are independent, so "local;cloud" starts both and the
            // listener can receive two onLexiconResult calls, tagged "local" and "cloud".
            if (engineType.contains("local")) {
                String grammarName = bundleParams.getString("grammar_name");
                if (TextUtils.isEmpty(grammarName)) {
                    Logger2.error(TAG, "updateLexicon | grammarName is empty");
                    callbackOnLexiconResult(listener, null, null,
                        new SpeechException(20012, "grammarName is empty"));
                    return;
                }

                // Several grammars are given as one ";"-separated value, for example
                // "menu;contacts" gives two names, and the local lexicon is built against each.
                String[] grammarNames = grammarName.split(";");

                String pkgName = Config.getDir("asr") + File.separator;
                LexiconListenerAdapter listenerAdapter = new LexiconListenerAdapter(listener);
                mSpeechRecognizer.buildLexGrammar(0, lexiconName, lexiconContent, 0, grammarNames,
                    16000, listenerAdapter, pkgName);
            }

            if (engineType.contains("cloud")) {
                // The cloud request takes the Bundle minus the keys consumed above; whatever else
                // the caller put there is applied as global settings and sent with the update.
                ParamMap paramMap = new ParamMap(bundleParams);
                paramMap.remove("lexicon_name");
                paramMap.remove("lexicon_content");
                paramMap.remove("grammar_name");
                paramMap.remove("engine_type");
                Config.applyGlobalParams(paramMap);

                LexiconListenerAdapter listenerAdapter = new LexiconListenerAdapter(listener);
                mSpeechRecognizer.updateLexicon(lexiconContent, lexiconName, null, 0, paramMap, listenerAdapter);
            }
        }
    }

    /**
     * 向识别器投入音频数据。
     * <p>例如，要识别pcm文件，最简单的办法是：
     * <pre>
     *  boolean succ = false;
     * 	try {
     * 		InputStream inputStream = ...;
     * 		byte[] data = new byte[1520];
     * 		int read;
     * 		while ((read = inputStream.read(data)) > 0)
     * 			sr.writeAudio(data, 0, read);
     * 		succ = true;
     * } finally {
     * 	    if (succ)
     * 	        sr.endListening();
     * 	    else
     * 	        sr.cancel();
     * }
     * </pre>
     * @see #endListening()
     * @see #cancel()
     *
     * @param data 持有音频数据的数组
     * @param off 数组内偏移量
     * @param len 长度
     * @return 0 | 非0错误码
     */
    public int writeAudio(byte[] data, int off, int len)
    {
        // The level check avoids building the log string for every audio chunk when debug output
        // is off.
        if (Logger2.getLogLevel() <= Log.DEBUG) {
            Logger2.debug(TAG, "writeAudio | data = "
                + data + ", offset = " + off + ", size = " + len);
        }

        synchronized (SpeechRecognizerExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "writeAudio | already destroyed");
                return 22001;
            }

            // Returns the recognizer's own code.
            return mSpeechRecognizer.writeAudio(data, off, len);
        }
    }

    /**
     * 获取SpeechRecognizer单例对象
     * @return 对象
     */
    public static SpeechRecognizerExt getInstance()
    {
        // Returns null before createInstance succeeds and after destroy.
        synchronized (SpeechRecognizerExt.class) {
            return sInstance;
        }
    }

    /**
     * 获取SpeechRecognizer单例对象
     * @param ctx 上下文
     * @return 对象
     */
    public static SpeechRecognizerExt createInstance(Context ctx)
    {
        // Stores the application context, not the caller's context. Once an instance exists, later
        // calls return it regardless of the context passed. The method returns null when ctx or
        // its application context is null, or when the constructor threw.
        String errMsg = null;

        if (null == ctx) {
            errMsg = "createInstance | ctx = null";
        } else {
            Context appCtx = ctx.getApplicationContext();

            if (null != appCtx) {
                // Double-checked creation: the unlocked read skips the lock once an instance
                // exists, and the second read under the lock stops two threads from both
                // constructing.
                if (sInstance == null) {
                    synchronized (SpeechRecognizerExt.class) {
                        if (sInstance == null) {
                            try {
                                sInstance = new SpeechRecognizerExt(appCtx);
                            } catch (SpeechException sdkSe) {
                                Logger2.error(TAG, "", sdkSe);
                            }
                        }
                    }
                }

                return sInstance;
            } else {
                errMsg = "createInstance | appCtx = null";
            }
        }

        Logger2.error(TAG, errMsg);
        return null;
    }

    /**
     * Strips everything up to the last "\" or "/", then keeps the text before the first dot. For
     * example "C:\g\menu.v1.bnf" gives "menu" and "abc" gives "abc". An empty path, or a name
     * starting with a dot such as ".bnf", gives "".
     */
    private String getGrmName(String path)
    {
        if (TextUtils.isEmpty(path))
            return "";

        String fileName = path.substring(path.lastIndexOf("\\") + 1);
        //加个unix的类型
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);

        String[] splitName = fileName.split("\\.");

        String name = "";

        // Length 0 only occurs for a name made only of dots, such as "..", because split drops
        // trailing empty strings; the name then stays "".
        if (splitName.length > 0) {
            name = splitName[0];

            if (Logger2.getLogLevel() <= Log.DEBUG)
                Logger2.debug(TAG, name);
        }

        return name;
    }

    /**
     * These helpers post instead of calling directly, so errors found during validation reach
     * listeners on the main thread after the calling method has returned.
     */
    private void callbackOnGrammarResult(final IGrammarListener listener,
        final String engineType, final String grammarId, final SpeechException sdkSe)
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGrammarResult(engineType, grammarId, sdkSe);
            }
        });
    }

    /**
     * Both the validation failures in initEngine and InitListenerAdapter.onBegin use this helper,
     * so onInit is only ever called from the main-thread handler.
     */
    private void callbackOnInit(final IInitListener listener, final SpeechException sdkSe)
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(sdkSe);
                Logger2.info(TAG, "after callback onInit | sdkSe = " + sdkSe);
            }
        });
    }

    private void callbackOnLexiconResult(final ILexiconListener listener,
        final String engineType, final String lexiconId, final SpeechException sdkSe)
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLexiconResult(engineType, lexiconId, sdkSe);
            }
        });
    }

    /**
     * Converts a cloned parameter map from public names to the form copied to the recognizer. The
     * renaming runs last because each step before it reads public names.
     */
    public void procParams(ParamMap paramMap) throws SpeechException
    {
        String engineType = paramMap.getString("engine_type", "local");
        paramMap.remove("engine_type");

        // A value of only separators, such as ";", splits into an empty array and throws 20012.
        String[] splitSdkEngineTypes = engineType.split(";");

        if (null == splitSdkEngineTypes || splitSdkEngineTypes.length == 0)
            throw new SpeechException(20012, "splitSdkEngineTypes is empty");

        // 引擎类型按位组合：local为0x01，cloud为0x10
        int sdkEngineTypes = 0;

        // Unknown tokens are ignored. For example "local;cloud" gives 0x01 | 0x10 = 17, "cloud"
        // gives 16, and "foo" gives 0; the result is stored back as a decimal string such as "17".
        for (int i = 0; splitSdkEngineTypes.length > i; i++) {
            String splitSdkEngineType = splitSdkEngineTypes[i];

            if ("local".equals(splitSdkEngineType)) {
                sdkEngineTypes |= 1;
            } else if ("cloud".equals(splitSdkEngineType)) {
                sdkEngineTypes |= 0x10;
            }
        }

        paramMap.put("engine_type", sdkEngineTypes + "");

        // The model keys were consumed by initEngine and are removed from the session parameters.
        paramMap.remove("asr_model_res_type");
        paramMap.remove("asr_model_res_path");

        if (!paramMap.contains("cloud_scene")) {
            paramMap.put("cloud_scene", "all");
        }

        // Any mix_prior other than "local", including "cloud", becomes local_prior "0"; an absent
        // key gives "1".
        String mixPrior = paramMap.getString("mix_prior", "local");
        paramMap.remove("mix_prior");
        int localPrior = "local".equals(mixPrior) ? 1 : 0;
        paramMap.put("local_prior", localPrior + "");

        paramMap.putIfAllowed("nlp_version", "1.0", false);

        // Removing and then re-putting the key leaves xml_tag always set, with "biz_result" when
        // the caller gave none.
        String xmlTag = paramMap.getString("xml_tag", "biz_result");
        paramMap.remove("xml_tag");
        paramMap.put("xml_tag", xmlTag);

        // The same directory that buildGrammar and updateLexicon use for grammar files, with a
        // trailing separator.
        paramMap.put("caller_pkg", Config.getDir("asr") + File.separator);

        // Keys without a row in KEY_MAP, such as engine_type, local_prior and xml_tag, pass
        // through under their current names.
        paramMap.renameKeys(KEY_MAP);
    }

    /**
     * Forwards recognition session events to IAsrListener. Of the result callbacks only onResult
     * is passed on, while onResponse, onFinalResult and onPartialResult are ignored; events are
     * relayed directly, not through mUiHandler.
     */
    public final class AsrListenerAdapter implements RecognizeCallback
    {
        public final IAsrListener listener;

        public AsrListenerAdapter(IAsrListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onResponse(String response, SpeechException2 sessionSe, int finalFlag) {
        }

        @Override
        public void onFinalResult(List<ViaAsrResult> results, SpeechException2 sessionSe) {
        }

        @Override
        public void onResult(List<ViaAsrResult> results, boolean finalFlag) {
            // Only the text of the first result is passed on, and any further entries in the list
            // are dropped.
            String result = results.get(0).text;
            listener.onResult(result, finalFlag);
        }

        @Override
        public void onPartialResult(List<ViaAsrResult> results, SpeechException2 sessionSe) {
        }

        @Override
        public void onError(SpeechException2 sessionSe) {
            // A null session error becomes a null SpeechException, and the code and description
            // are copied unchanged; the other adapters convert the same way.
            SpeechException sdkSe = null;

            if (null != sessionSe)
                sdkSe = new SpeechException(sessionSe.getErrorCode(), sessionSe.getDescription());

            listener.onError(sdkSe);
        }

        @Override
        public void onEnd() {
            listener.onEnd();
        }

        @Override
        public void onVolume(int volume) {
            listener.onVolume(volume);
        }

        @Override
        public void onRecordStart() {
            listener.onRecordStart();
        }

        @Override
        public void onSpeechStart() {
            listener.onSpeechStart();
        }

        @Override
        public void onSpeechEnd() {
            listener.onSpeechEnd();
        }

        @Override
        public void onRecordEnd() {
            listener.onRecordEnd();
        }

        @Override
        public void onEvent(int eventType, int arg0, int arg1, Bundle bundle) {
            listener.onEvent(eventType, arg0, arg1, bundle);
        }
    }

    /**
     * Relays local engine init to IInitListener: onBegin carries the outcome, and the other two
     * callbacks are ignored.
     */
    public final class InitListenerAdapter implements ResultCallback
    {
        public final IInitListener listener;

        public InitListenerAdapter(IInitListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onBegin(SpeechException2 sessionSe)
        {
            SpeechException sdkSe = null;

            if (null != sessionSe)
                sdkSe = new SpeechException(sessionSe.getErrorCode(), sessionSe.getDescription());

            // Posted through mUiHandler, so the init outcome reaches the listener on the main
            // thread like the validation failures in initEngine.
            callbackOnInit(listener, sdkSe);
        }

        @Override
        public void onEvent2(String eventType, SpeechException2 sessionSe, String desc)
        {
        }

        @Override
        public void onError(SpeechException2 sessionSe, String rawResult, int isFinalResult, String type)
        {
        }
    }

    /**
     * Relays the grammar build result; unlike the validation errors in buildGrammar, it calls the
     * listener directly instead of posting to the main thread.
     */
    public final class GrammarListenerAdapter implements ResultCallback
    {
        public final IGrammarListener listener;

        public GrammarListenerAdapter(IGrammarListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onBegin(SpeechException2 sessionSe)
        {
        }

        @Override
        public void onEvent2(String eventType, SpeechException2 sessionSe, String desc)
        {
            SpeechException sdkSe = null;

            if (null != sessionSe)
                sdkSe = new SpeechException(sessionSe.getErrorCode(), sessionSe.getDescription());

            // The engine's eventType string is passed as the grammar id and the engine is always
            // reported as "local".
            listener.onGrammarResult("local", eventType, sdkSe);
        }

        @Override
        public void onError(SpeechException2 sessionSe, String rawResult, int isFinalResult, String type)
        {
        }
    }

    /**
     * Serves as both the local callback (ResultCallback) and the cloud listener
     * (RecognizeCallback). Each role reports through a different method.
     */
    public final class LexiconListenerAdapter implements ResultCallback, RecognizeCallback
    {
        public final ILexiconListener listener;

        public LexiconListenerAdapter(ILexiconListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onBegin(SpeechException2 sessionSe)
        {
        }

        /**
         * Cloud lexicon results arrive here; the response text is passed as the lexicon id, tagged
         * "cloud".
         */
        @Override
        public void onResponse(String response, SpeechException2 sessionSe, int finalFlag)
        {
            SpeechException sdkSe = null;

            if (null != sessionSe)
                sdkSe = new SpeechException(sessionSe.getErrorCode(), sessionSe.getDescription());

            listener.onLexiconResult("cloud", response, sdkSe);
        }

        @Override
        public void onFinalResult(List<ViaAsrResult> results, SpeechException2 sessionSe)
        {
        }

        @Override
        public void onResult(List<ViaAsrResult> results, boolean finalFlag)
        {
        }

        @Override
        public void onPartialResult(List<ViaAsrResult> results, SpeechException2 sessionSe)
        {
        }

        /**
         * The single-argument onError from RecognizeCallback is ignored, so cloud failures reach
         * the listener only through onResponse's exception argument.
         */
        @Override
        public void onError(SpeechException2 err)
        {
        }

        /**
         * Local lexicon results arrive through this four-argument onError, success included;
         * rawResult is passed as the lexicon id, tagged "local".
         */
        @Override
        public void onError(SpeechException2 sessionSe, String rawResult, int isFinalResult, String type)
        {
            SpeechException sdkSe = null;

            if (null != sessionSe)
                sdkSe = new SpeechException(sessionSe.getErrorCode(), sessionSe.getDescription());

            listener.onLexiconResult("local", rawResult, sdkSe);
        }

        @Override
        public void onEnd()
        {
        }

        @Override
        public void onVolume(int volume)
        {
        }

        @Override
        public void onRecordStart()
        {
        }

        @Override
        public void onSpeechStart()
        {
        }

        @Override
        public void onSpeechEnd()
        {
        }

        @Override
        public void onRecordEnd()
        {
        }

        @Override
        public void onEvent2(String sceneId, SpeechException2 sessionSe, String data)
        {
        }

        @Override
        public void onEvent(int eventType, int arg0, int arg1, Bundle bundle)
        {
        }
    }
}
