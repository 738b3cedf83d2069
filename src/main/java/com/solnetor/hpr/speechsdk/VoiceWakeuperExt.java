/*
 * Wraps one VoiceWakeuper engine behind a process-wide singleton. Callers obtain it with
 * createInstance, then drive it through initEngine, setParameter, startListening, writeAudio and
 * the end, cancel and destroy calls. Values stored by setParameter accumulate in mSdkParams;
 * initEngine and startListening merge them with per-call Bundle values, turn resource type/path
 * pairs into resource-info strings through AudioFileReader, and pass the result to the engine.
 * Every public instance method except getEngineVersion takes the class lock and returns early once
 * destroy has cleared the singleton. Engine callbacks come back through two inner adapters that
 * convert SpeechException2 into SpeechException; init results and startListening setup failures
 * are posted to the main thread.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.Flags;
import com.solnetor.hpr.speechsdk.recognition.VoiceWakeuper;
import com.solnetor.hpr.speechsdk.recognition.InitCallback;
import com.solnetor.hpr.speechsdk.recognition.AsrListener;
import com.solnetor.hpr.speechsdk.recognition.ParamMap;
import com.solnetor.hpr.speechsdk.recognition.SpeechException2;
import com.solnetor.hpr.speechsdk.recognition.AudioFileReader;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 唤醒相关扩展接口类。
 */
public class VoiceWakeuperExt {
    private static final String TAG = "VoiceWakeuperExt";
    /**
     * Pairs of parameter names handed to ParamMap.aliasKeys as the last step of procParams;
     * several rows pair a name with itself, such as is_log_audio.
     */
    private final String[][] KEY_MAP = new String[][]{
        {"is_request_audio_focus", "request_audio_focus"},
        {"focus_duration_hint", "focus_duration_hint"},
        {"sample_rate", "ext_recorder_samplerate"},
        {"input_audio_path", "source_pcm_path"},
        {"audio_source", "audio_source"},
        {"result_type", "rst"},
        {"session_timeout", "timeout"},
        {"is_log_audio", "is_log_audio"},
        {"audio_log_path", "audio_log_path"},
        {"audio_log_max_count", "audio_log_max_count"},
        {"is_vad_enable", "vad_enable"},
        {"vad_speech_timeout", "vad_time_out"},
        {"vad_bos", "vad_front_time"},
        {"vad_eos", "vad_end_time"},
    };
    /**
     * Holds the application context taken in createInstance, and is passed to every
     * AudioFileReader built here.
     */
    private Context mCtx = null;
    private VoiceWakeuper mVoiceWakeuper = null;
    /**
     * Bound to the main looper, so posted listener callbacks run on the UI thread; destroy drops
     * any that are still pending.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Parameters stored by setParameter. They act as the fallback for getStringParam and
     * getBooleanParam, and startListening works on a clone so that the rewrites in procParams
     * never change the stored values.
     */
    private ParamMap mSdkParams = new ParamMap();
    /**
     * Null before createInstance succeeds and after destroy; every instance method compares this
     * field with itself to detect a destroyed object.
     */
    private static volatile VoiceWakeuperExt sInstance = null;

    /**
     * Config is initialized with the context before the engine is created; a SpeechException
     * thrown here is caught in createInstance, which then returns null.
     */
    private VoiceWakeuperExt(Context ctx) throws SpeechException {
        SpeechLog.info(TAG, "constructor | begin");
        mCtx = ctx;
        Config.init(mCtx);
        mVoiceWakeuper = SpeechFactory.createVoiceWakeuper(mCtx);
        SpeechLog.info(TAG, "constructor | end");
    }

    /**
     * Posts listener.onInit to the main thread. A null sdkSe reports success, which is how
     * InitListenerAdapter passes on a null engine error.
     */
    private void callbackOnInit(final IInitListener listener,
                                final SpeechException sdkSe) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(sdkSe);
                SpeechLog.info(TAG, "after callback onInit | sdkSe = " + sdkSe);
            }
        });
    }

    /**
     * 单例模式创建实例。
     *
     * @param ctx Context上下文。
     * @return 唤醒扩展类单例实例。
     */
    public static VoiceWakeuperExt createInstance(Context ctx) {
        if (null == ctx) {
            SpeechLog.error(TAG, "createInstance | ctx = null");
            return null;
        }
        // The singleton keeps the application context rather than the caller's context, so it does
        // not keep a short-lived component alive.
        Context appCtx = ctx.getApplicationContext();
        if (null == appCtx) {
            SpeechLog.error(TAG, "createInstance | appCtx = null");
            return null;
        }
        // Double-checked locking: the outer test avoids the lock once an instance exists, and the
        // inner test under the lock stops two racing threads from both constructing one. Later
        // calls return the existing instance and ignore their ctx argument.
        if (null == VoiceWakeuperExt.sInstance) {
            synchronized (VoiceWakeuperExt.class) {
                if (null == VoiceWakeuperExt.sInstance) {
                    try {
                        VoiceWakeuperExt.sInstance = new VoiceWakeuperExt(appCtx);
                    } catch (SpeechException se) {
                        SpeechLog.errorThrowable(TAG, "", se);
                    }
                }
            }
        }

        return VoiceWakeuperExt.sInstance;
    }

    /**
     * Reads asr_model_res_type and asr_model_res_path from the bundle, falling back to mSdkParams
     * when either is empty. It returns null when either is still missing. Otherwise it converts
     * each ';'-separated path into resource info and joins the results with ';'. When a conversion
     * yields nothing, it posts error 22002 to the listener and returns "", which initEngine treats
     * as the signal to abort.
     */
    private String extractAsrModelPath(Bundle bundleParams,
                                       IInitListener listener) {
        String asrModelResType = null;
        if (null != bundleParams) {
            asrModelResType = bundleParams.getString("asr_model_res_type");
        }
        if (TextUtils.isEmpty(asrModelResType)) {
            asrModelResType = mSdkParams.get("asr_model_res_type");
        }
        String asrModelResPaths = null;
        if (null != bundleParams) {
            asrModelResPaths = bundleParams.getString("asr_model_res_path");
        }
        if (TextUtils.isEmpty(asrModelResPaths)) {
            asrModelResPaths = mSdkParams.get("asr_model_res_path");
        }
        if (TextUtils.isEmpty(asrModelResType)
            || TextUtils.isEmpty(asrModelResPaths)) {
            return null;
        }
        // "path" selects 258; any other type text selects 257. The same rule is used by every
        // resource reader in this class.
        int resType = "path".equals(asrModelResType) ? 258 : 257;
        String[] splitAsrModelResPaths = asrModelResPaths.split(";");
        // String.split drops trailing empty strings, so input made only of separators, such as
        // ";", gives a zero-length array and returns null here.
        if ((null == splitAsrModelResPaths) || (0 == splitAsrModelResPaths.length)) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (String path : splitAsrModelResPaths) {
            // Empty segments are skipped here rather than rejected; for example "a.bin;;b.bin"
            // produces info(a.bin);info(b.bin).
            if (TextUtils.isEmpty(path)) ;
            else {
                AudioFileReader asrModelResReader = new AudioFileReader(mCtx, resType, path, null);
                String splitAsrModelResInfo = asrModelResReader.getResInfo();
                asrModelResReader.close();
                if (TextUtils.isEmpty(splitAsrModelResInfo)) {
                    // The error is posted to the listener and an empty string is returned.
                    callbackOnInit(listener, new SpeechException(22002, "splitAsrModelResInfo is empty"));
                    return "";
                }
                if (0 < buf.length()) {
                    buf.append(";");
                }
                buf.append(splitAsrModelResInfo);
            }
        }
        String asrModelResInfo = buf.toString();
        return asrModelResInfo;
    }

    /**
     * A key present in the bundle wins even when its value is not a boolean. In that case
     * Bundle.getBoolean returns defaultValue without consulting mSdkParams.
     */
    private boolean getBooleanParam(Bundle bundleParams,
                                    String key, boolean defaultValue) {
        if ((null != bundleParams) && bundleParams.containsKey(key)) {
            return bundleParams.getBoolean(key, defaultValue);
        } else {
            return mSdkParams.getBoolean(key, defaultValue);
        }
    }

    /**
     * 获取唤醒单例实例接口。
     *
     * @return 唤醒扩展类单例实例。
     */
    public static VoiceWakeuperExt getInstance() {
        VoiceWakeuperExt instance = null;
        synchronized (VoiceWakeuperExt.class) {
            instance = VoiceWakeuperExt.sInstance;
        }

        return instance;
    }

    /**
     * Bundle takes precedence only when it contains the key. Bundle.getString with a default
     * returns defaultValue when the key maps to null, and mSdkParams is not consulted in that
     * case.
     */
    private String getStringParam(Bundle bundleParams,
                                  String key, String defaultValue) {
        if ((null != bundleParams) && bundleParams.containsKey(key)) {
            return bundleParams.getString(key, defaultValue);
        } else {
            return mSdkParams.getString(key, defaultValue);
        }
    }

    /**
     * Rewrites a cloned parameter map into the engine's form and throws SpeechException 20012 or
     * 22001 on bad input. The steps are: engine_type text becomes a bit mask, wake options are
     * normalized, vpr enroll names become file paths, and key aliases are applied last.
     */
    private void procParams(ParamMap sdkParams) throws SpeechException {
        final String sdkEngineType = sdkParams.getString("engine_type", "wake");
        sdkParams.remove("engine_type");
        String[] splitSdkEngineTypes = sdkEngineType.split(";");
        if ((null == splitSdkEngineTypes) || (0 == splitSdkEngineTypes.length)) {
            throw new SpeechException(20012, "splitSdkEngineTypes is empty");
        }
        // Each recognized token sets one bit and unknown tokens are ignored. "wake;vpr" gives
        // 0x100|0x200 = 768, stored as the string "768"; "foo" alone gives 0, so neither branch
        // below runs.
        int engType = 0;
        for (int i = 0; splitSdkEngineTypes.length > i; i++) {
            String splitSdkEngineType = splitSdkEngineTypes[i];
            if ("wake".equals(splitSdkEngineType)) {
                engType |= 0x100;
            } else if ("vpr".equals(splitSdkEngineType)) {
                engType |= 0x200;
            }
        }
        sdkParams.put("engine_type", engType + "");
        if (0x100 == (engType & 0x100)) {
            // wake_mode defaults to "verify", which maps to "wake", and "ivw_asr" maps to
            // "wake_recog"; any other value aborts startListening with 20012.
            final String sdkWakeMode = sdkParams.getString("wake_mode", "verify");
            sdkParams.remove("wake_mode");
            String wakeMode = null;
            if ("verify".equals(sdkWakeMode)) {
                wakeMode = "wake";
            } else if ("ivw_asr".equals(sdkWakeMode)) {
                wakeMode = "wake_recog";
            } else {
                throw new SpeechException(20012, "unsupported sdkWakeMode = " + sdkWakeMode);
            }
            sdkParams.put("wake_mode", wakeMode);
            // wake_cm defaults to "0" when it is not set.
            String sdkWakeCM = sdkParams.getString("wake_cm", "0");
            sdkParams.remove("wake_cm");
            sdkParams.put("wake_cm", sdkWakeCM);
            // In wake_recog mode the ivw_asr_params text is parsed into a separate map with
            // sample_rate forced to 16000. It is run through SpeechRecognizerExt's own processing
            // and set on the engine. SpeechRecognizerExt must therefore already exist, or this
            // throws 22001.
            if ("wake_recog".equals(wakeMode)) {
                String asrParamsJsonStr = sdkParams.remove("ivw_asr_params");
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "asrParams = " + asrParamsJsonStr);
                }
                ParamMap asrParams = new ParamMap(asrParamsJsonStr, null);
                asrParams.put("sample_rate", "16000");
                SpeechRecognizerExt sre = SpeechRecognizerExt.getInstance();
                if (null == sre) {
                    throw new SpeechException(22001, "speechRecognizerExt = null");
                }
                sre.procParams(asrParams);
                Config.fillSdkParams(asrParams);
                mVoiceWakeuper.setWakeupParams(asrParams);
            }
        }
        if (0x200 == (engType & 0x200)) {
            final String sdkVprMode = sdkParams.getString("vpr_mode", "verify");
            sdkParams.remove("vpr_mode");
            sdkParams.put("vpr_mode", sdkVprMode);
            // Enroll mode needs at least one name and turns each into a path under the generated
            // vpr directory. "a;b" becomes "<dir>/a.irf;<dir>/b.irf". An empty name between
            // separators, as in "a;;b", throws 20012, while a trailing ';' is dropped by split.
            if ("enroll".equals(sdkVprMode)) {
                final String enrollDirPath = Config.getGenDirPath("vpr") + File.separator;
                String sdkVprEnrollName = sdkParams.get("vpr_enroll_name");
                sdkParams.remove("vpr_enroll_name");
                if (TextUtils.isEmpty(sdkVprEnrollName)) {
                    throw new SpeechException(20012, "vprEnrollName is empty");
                }
                String[] splitVprEnrollNames = sdkVprEnrollName.split(";");
                if ((null == splitVprEnrollNames) || (0 == splitVprEnrollNames.length)) {
                    throw new SpeechException(20012, "splitVprEnrollNames is empty");
                }
                StringBuilder buf = new StringBuilder();
                for (int i = 0; splitVprEnrollNames.length > i; i++) {
                    final String splitVprEnrollName = splitVprEnrollNames[i];
                    if (TextUtils.isEmpty(splitVprEnrollName)) {
                        throw new SpeechException(20012, "splitVprEnrollName is empty");
                    }
                    final String irfFilePath = enrollDirPath + splitVprEnrollName + ".irf";
                    if (0 < buf.length()) {
                        buf.append(";");
                    }
                    buf.append(irfFilePath);
                }
                final String vprEnrollResPath = buf.toString();
                sdkParams.put("vpr_enroll_name", sdkVprEnrollName);
                sdkParams.put("vpr_enroll_res_path", vprEnrollResPath);
                final String vprEnrollMinTime = sdkParams.remove("vpr_enroll_min_time");
                sdkParams.put("vpr_enroll_min_time", vprEnrollMinTime);
                final String vprEnrollMaxTime = sdkParams.remove("vpr_enroll_max_time");
                sdkParams.put("vpr_enroll_max_time", vprEnrollMaxTime);
                final String vprEnrollOutputAudioDirPath =
                    sdkParams.remove("vpr_enroll_output_audio_dir_path");
                sdkParams.put("vpr_enroll_output_audio_dir_path", vprEnrollOutputAudioDirPath);
            }
            // vpr_cm defaults to "0", as wake_cm does in the wake branch.
            String sdkVprCM = sdkParams.getString("vpr_cm", "0");
            sdkParams.remove("vpr_cm");
            sdkParams.put("vpr_cm", sdkVprCM);
        }
        // Applied after every rewrite above, so the aliasing sees the final keys and values.
        sdkParams.aliasKeys(KEY_MAP);
    }

    /**
     * Converts one type/path pair taken only from the bundle, with no fallback to mSdkParams. It
     * returns null when the bundle is null, when either value is empty, or when the reader yields
     * no info. Callers turn that null into 25107, except initEngine, which passes it to the engine
     * as td_resource_path.
     */
    private String resTypePathToInfo(Bundle bundleParams,
                                     String typeKey, String pathKey) {
        if (null == bundleParams) {
            return null;
        }
        String typeStr = bundleParams.getString(typeKey);
        String path = bundleParams.getString(pathKey);
        if (TextUtils.isEmpty(typeStr) ||
            TextUtils.isEmpty(path)) {
            SpeechLog.error(TAG, "resTypePathToInfo | " + typeKey + " or " +
                pathKey + ": empty");
            return null;
        }
        int type = "path".equals(typeStr) ? 258 : 257;
        AudioFileReader reader = new AudioFileReader(mCtx, type, path, null);
        String resInfo = reader.getResInfo();
        reader.close();
        if (TextUtils.isEmpty(resInfo)) {
            SpeechLog.error(TAG, "resTypePathToInfo | resInfo: empty");
            return null;
        }
        return resInfo;
    }

    /**
     * 取消唤醒识别监听。
     */
    public void cancel() {
        SpeechLog.info(TAG, "cancel");
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "cancel | already destroyed");
                return;
            }
            mVoiceWakeuper.setControllerState(false);
        }
    }

    /**
     * 删除声纹注册资源。
     *
     * @param bundleParams 包括 vpr_enroll_name 关键字，多个名称以分号分隔。
     * @return 错误码或0。
     */
    public int deleteEnrollRes(Bundle bundleParams) {
        SpeechLog.info(TAG, "deleteEnrollRes | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "deleteEnrollRes | already destroyed");
                return 22001;
            }
            if (null == bundleParams) {
                SpeechLog.error(TAG, "deleteEnrollRes | bundleParams = null");
                return 20012;
            }
            String vprEnrollName = bundleParams.getString("vpr_enroll_name");
            if (TextUtils.isEmpty(vprEnrollName)) {
                SpeechLog.error(TAG, "deleteEnrollRes | vprEnrollName is empty");
                return 20012;
            }
            String[] splitVprEnrollNames = vprEnrollName.split(";");
            if ((null == splitVprEnrollNames) || (0 == splitVprEnrollNames.length)) {
                SpeechLog.error(TAG, "deleteEnrollRes | split vprEnrollName is empty");
                return 20012;
            }
            for (int i = 0; splitVprEnrollNames.length > i; i++) {
                String splitVprEnrollName = null;
                splitVprEnrollName = splitVprEnrollNames[i];
                if (TextUtils.isEmpty(splitVprEnrollName)) continue;
                String lexPath = Config.getGenDirPath("vpr") +
                    File.separator + splitVprEnrollName + ".irf";
                mVoiceWakeuper.hasLexicon(lexPath);
            }
            return 0;
        }
    }

    /**
     * 销毁语音唤醒实例。
     */
    public void destroy() {
        SpeechLog.info(TAG, "destroy | begin");
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "destroy | already destroyed");
                return;
            }
            mUiHandler.removeCallbacksAndMessages(null);
            SpeechFactory.destroyVoiceWakeuper();
            VoiceWakeuperExt.sInstance = null;
        }
        SpeechLog.info(TAG, "destroy | end");
    }

    /**
     * 结束唤醒识别。
     */
    public void endListening() {
        SpeechLog.info(TAG, "endListening");
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "endListening | already destroyed");
                return;
            }
            mVoiceWakeuper.cancelSession();
        }
    }

    /**
     * 结束写入校验音频。
     *
     * @return 错误码或0。
     */
    public int endWriteVerifyAudio() {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "endWriteVerifyAudio");
        }
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "isListening | already destroyed");
                return 22001;
            }
            return mVoiceWakeuper.startOrEndVerifyAudio(false);
        }
    }

    /**
     * 生成个性化唤醒词资源。
     *
     * @param bundleParams 包括 ivw_ud_engine_type、 ivw_ud_pinyin、 wake_cm 和 ivw_ud_model_res_path 等关键字；
     *                     引擎类型为 ap 时还需要 gram、 mlp、 filler 资源的类型和路径
     * @return 错误码或0。
     */
    public int genWakeRes(Bundle bundleParams) {
        SpeechLog.info(TAG, "genWakeRes | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "genWakeRes | already destroyed");
                return 22001;
            }
            if (null == bundleParams) {
                SpeechLog.error(TAG, "genWakeRes | bundleParams = null");
                return 20012;
            }
            ParamMap params = new ParamMap();
            final String engineType = bundleParams.getString("ivw_ud_engine_type");
            params.put("ivw_ud_engine_type", engineType);
            params.put("ivw_ud_pinyin", bundleParams.getString("ivw_ud_pinyin"));
            params.put("wake_cm", bundleParams.getString("wake_cm"));
            params.put("ivw_ud_model_res_path", bundleParams.getString("ivw_ud_model_res_path"));
            if ("ap".equals(engineType)) {
                String gramInfo = resTypePathToInfo(bundleParams,
                    "ivw_ud_gram_res_type", "ivw_ud_gram_res_path");
                if (TextUtils.isEmpty(gramInfo)) {
                    return 25107;
                }
                params.put("ivw_ud_gram_res_info", gramInfo);
                String mlpInfo = resTypePathToInfo(bundleParams,
                    "ivw_ud_mlp_res_type", "ivw_ud_mlp_res_path");
                if (TextUtils.isEmpty(mlpInfo)) {
                    return 25107;
                }
                params.put("ivw_ud_mlp_res_info", mlpInfo);
                String fillerInfo = resTypePathToInfo(bundleParams,
                    "ivw_ud_filler_res_type", "ivw_ud_filler_res_path");
                if (TextUtils.isEmpty(fillerInfo)) {
                    return 25107;
                }
                params.put("ivw_ud_filler_res_info", fillerInfo);
            }
            return mVoiceWakeuper.enrollVoiceprint(params);
        }
    }

    /**
     * 获取引擎版本号。
     */
    public Map<String, String> getEngineVersion() {
        return mVoiceWakeuper.getEngineVersions();
    }

    /**
     * 获取唤醒相关参数值。
     *
     * @param key 参数关键字。支持：ivw_version-返回版本号。
     * @return 参数值。
     */
    public String getParameter(String key) {
        SpeechLog.info(TAG, "getParameter | key = " + key);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "getParameter | already destroyed");
                return null;
            }
            if (TextUtils.isEmpty(key)) {
                SpeechLog.error(TAG, "getParameter | key is empty");
                return null;
            }
            String value = null;
            if ("ivw_version".equals(key)) {
                value = "606";
            }
            SpeechLog.info(TAG, "getParameter | value = " + value);
            return value;
        }
    }

    /**
     * 获取中文对应的拼音，结果以 ivw_ud_pinyin 写回 bundleParams。
     *
     * @param bundleParams 包括 ivw_ud_hanzi_to_pinyin_res_type、 ivw_ud_hanzi_to_pinyin_res_path
     *                     和 ivw_ud_hanzi 等关键字
     * @return 错误码或0。
     */
    public int hanziToPinyin(Bundle bundleParams) {
        SpeechLog.info(TAG, "hanziToPinyin | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "hanziToPinyin | already destroyed");
                return 22001;
            }
            if (null == bundleParams) {
                SpeechLog.error(TAG, "hanziToPinyin | bundleParams = null");
                return 20012;
            }
            ParamMap params = new ParamMap();
            String hanziToPinyinInfo = resTypePathToInfo(bundleParams,
                "ivw_ud_hanzi_to_pinyin_res_type",
                "ivw_ud_hanzi_to_pinyin_res_path");
            if (TextUtils.isEmpty(hanziToPinyinInfo)) {
                return 25107;
            }
            params.put("ivw_ud_hanzi_to_pinyin_res_info", hanziToPinyinInfo);
            params.put("ivw_ud_hanzi", bundleParams.getString("ivw_ud_hanzi"));
            int errCode = mVoiceWakeuper.updateVoiceprint(params);
            if (0 == errCode) {
                String pinyin = params.getString("ivw_ud_pinyin", null);
                bundleParams.putString("ivw_ud_pinyin", pinyin);
            }
            return errCode;
        }
    }

    /**
     * 初始化引擎，异步接口，结果回调。
     *
     * @param bundleParams 必设参数：wake_model_res_type、 wake_model_res_path；
     *                     启用VAD时需要 vad_model_res_type、 vad_model_res_path；
     *                     可选 vpr_enroll_name、 vpr_model_res_type、 vpr_model_res_path、 engine_type 等关键字。
     * @param listener     {@code IInitListener}。
     */
    public void initEngine(Bundle bundleParams, final IInitListener listener) {
        SpeechLog.info(TAG, "initEngine | bundleParams = " + bundleParams
            + ", listener = " + listener);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "initEngine | already destroyed");
                return;
            }
            if (null == listener) {
                SpeechLog.error(TAG, "initEngine | listener = null");
                return;
            }
            // This pair comes only from the bundle, and a null result is still passed to the
            // engine.
            String cae_td_model_res_info = resTypePathToInfo(bundleParams,
                "cae_td_model_res_type", "cae_td_model_res_path");
            mVoiceWakeuper.setParam("td_resource_path", cae_td_model_res_info);
            String vadModelResType = "";
            String vadModelResPath = "";
            // VAD is on unless disabled; when it is on, both vad_model_res_type and
            // vad_model_res_path must be present, from the bundle or stored parameters.
            boolean isVadEnable = getBooleanParam(bundleParams, "is_vad_enable", true);
            if (isVadEnable) {
                vadModelResType = getStringParam(bundleParams, "vad_model_res_type", null);
                vadModelResPath = getStringParam(bundleParams, "vad_model_res_path", null);
                if (TextUtils.isEmpty(vadModelResType) || TextUtils.isEmpty(vadModelResPath)) {
                    callbackOnInit(listener, new SpeechException(
                        20012, "vadModelResType is empty or vadModelResPath is empty"));
                    return;
                }
                int resType = 257;
                if ("path".equals(vadModelResType)) {
                    resType = 258;
                }
                AudioFileReader vadModelResReader = new AudioFileReader(
                    mCtx, resType, vadModelResPath, null);
                String vadModelResInfo = vadModelResReader.getResInfo();
                vadModelResReader.close();
                if (TextUtils.isEmpty(vadModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(22002, "vadModelResInfo is empty"));
                    return;
                }
                mVoiceWakeuper.setParam("vad_res_infos", vadModelResInfo);
            }
            ParamMap params = new ParamMap();
            ParamMap cpaParams = new ParamMap();
            String srcWakeModelResType = getStringParam(bundleParams, "wake_model_res_type", null);
            String srcWakeModelResPath = getStringParam(bundleParams, "wake_model_res_path", null);
            if (TextUtils.isEmpty(srcWakeModelResType) || TextUtils.isEmpty(srcWakeModelResPath)) {
                callbackOnInit(listener, new SpeechException(
                    20012, "wakeModelResType or wakeModelResPath is empty"));
                return;
            }
            int resType = 257;
            if ("path".equals(srcWakeModelResType)) {
                resType = 258;
            }
            // The same resType applies to every wake model path.
            String[] splitWakeModelResPaths = srcWakeModelResPath.split(";");
            if ((null == splitWakeModelResPaths) || (0 == splitWakeModelResPaths.length)) {
                callbackOnInit(listener, new SpeechException(20012, "splitWakeModelResPaths is empty"));
                return;
            }
            // 最后一个路径作为 lpc 唤醒模型资源，不参与普通唤醒模型拼接
            if (Flags.TRUE_VALUE) {
                String lpcSrcWakeModelResPath = splitWakeModelResPaths[splitWakeModelResPaths.length - 1];
                AudioFileReader lpcWakeModelResReader = new AudioFileReader(mCtx, resType, lpcSrcWakeModelResPath, null);
                String lpcWakeModelResInfo = lpcWakeModelResReader.getResInfo();
                lpcWakeModelResReader.close();
                params.put("lpc_wake_model_res_info", lpcWakeModelResInfo);
                cpaParams.addAll(params);
                cpaParams.put("lpc_wake_model_res_info", lpcWakeModelResInfo);
            }
            StringBuilder wakeModelResInfosBuf = new StringBuilder();
            // Subtracts one from the bound when the flag is set so the lpc path is not read a
            // second time.
            for (int i = 0; splitWakeModelResPaths.length - (Flags.TRUE_VALUE ? 1 : 0) > i; i++) {
                String splitWakeModelResPath = splitWakeModelResPaths[i];
                if (TextUtils.isEmpty(splitWakeModelResPath)) {
                    callbackOnInit(listener, new SpeechException(
                        20012, "splitWakeModelResPath is empty"));
                    return;
                }
                AudioFileReader wakeModelResReader = new AudioFileReader(mCtx, resType, splitWakeModelResPath, null);
                String splitWakeModelResInfo = wakeModelResReader.getResInfo();
                wakeModelResReader.close();
                if (TextUtils.isEmpty(splitWakeModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(22002, "splitWakeModelResInfo is empty"));
                    return;
                }
                if (0 < wakeModelResInfosBuf.length()) {
                    wakeModelResInfosBuf.append(";");
                }
                wakeModelResInfosBuf.append(splitWakeModelResInfo);
            }
            final String wakeModelResInfos = wakeModelResInfosBuf.toString();
            params.put("wake_model_res_info", wakeModelResInfos);
            final String enrollDirPath = Config.getGenDirPath("vpr") + File.separator;
            // Enroll names are optional. Each name must match an existing "<vpr dir>/name.irf"
            // file or init fails with 25107. "a;b" becomes vpr_enroll_res_path
            // "<dir>/a.irf;<dir>/b.irf".
            final String vprEnrollName = getStringParam(bundleParams, "vpr_enroll_name", null);
            if (TextUtils.isEmpty(vprEnrollName)) {
                SpeechLog.info(TAG, "vprEnrollName is empty");
            } else {
                String[] splitVprEnrollNames = vprEnrollName.split(";");
                if ((null == splitVprEnrollNames) || (0 == splitVprEnrollNames.length)) {
                    callbackOnInit(listener, new SpeechException(
                        20012, "splitVprEnrollNames is empty"));
                    return;
                }
                StringBuilder vprEnrollResPathBuf = new StringBuilder();
                for (int i = 0; splitVprEnrollNames.length > i; i++) {
                    final String splitVprEnrollName = splitVprEnrollNames[i];
                    if (TextUtils.isEmpty(splitVprEnrollName)) {
                        callbackOnInit(listener, new SpeechException(
                            20012, "splitVprEnrollName is empty"));
                        return;
                    }
                    final String irfFilePath = enrollDirPath + splitVprEnrollName + ".irf";
                    File irfFile = new File(irfFilePath);
                    if (irfFile.exists()) ;
                    else {
                        callbackOnInit(listener, new SpeechException(
                            25107, irfFilePath + " not found"));
                        return;
                    }
                    if (0 < vprEnrollResPathBuf.length()) {
                        vprEnrollResPathBuf.append(";");
                    }
                    vprEnrollResPathBuf.append(irfFilePath);
                }
                final String vprEnrollResPath = vprEnrollResPathBuf.toString();
                params.put("vpr_enroll_name", vprEnrollName);
                params.put("vpr_enroll_res_path", vprEnrollResPath);
            }
            // The vpr model is optional. resType is reassigned here from vpr_model_res_type
            // independently of the wake model type.
            String vprModelResType = getStringParam(bundleParams, "vpr_model_res_type", null);
            String vprModelResPath = getStringParam(bundleParams, "vpr_model_res_path", null);
            if (TextUtils.isEmpty(vprModelResType) || TextUtils.isEmpty(vprModelResPath)) {
                SpeechLog.info(TAG, "vprModelResType or vprModelResPath is empty");
            } else {
                resType = 257;
                if ("path".equals(vprModelResType)) {
                    resType = 258;
                }
                String[] splitVprModelResPaths = vprModelResPath.split(";");
                if ((null == splitVprModelResPaths) || (0 == splitVprModelResPaths.length)) {
                    callbackOnInit(listener, new SpeechException(
                        20012, "splitVprModelResPaths is empty"));
                    return;
                }
                StringBuilder vprModelResInfosBuf = new StringBuilder();
                for (int i = 0; splitVprModelResPaths.length > i; i++) {
                    String splitVprModelResPath = splitVprModelResPaths[i];
                    if (TextUtils.isEmpty(splitVprModelResPath)) {
                        callbackOnInit(listener, new SpeechException(
                            20012, "splitVprModelResPath is empty"));
                        return;
                    }
                    AudioFileReader vprModelResReader = new AudioFileReader(mCtx, resType, splitVprModelResPath, null);
                    String splitVprModelResInfo = vprModelResReader.getResInfo();
                    vprModelResReader.close();
                    if (TextUtils.isEmpty(splitVprModelResInfo)) {
                        callbackOnInit(listener, new SpeechException(22002,
                            "splitVprModelResInfo is empty"));
                        return;
                    }
                    if (0 < vprModelResInfosBuf.length()) {
                        vprModelResInfosBuf.append(";");
                    }
                    vprModelResInfosBuf.append(splitVprModelResInfo);
                }
                String vprModelResInfos = vprModelResInfosBuf.toString();
                params.put("vpr_model_res_info", vprModelResInfos);
            }
            // engine_type is taken from the bundle, or else from the stored parameters, and is
            // passed on either way.
            String engineType = null == bundleParams ? null : bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType)) {
                engineType = mSdkParams.getString("engine_type", "wake");
            }
            params.put("engine_type", engineType);
            if (TextUtils.isEmpty(engineType)) {
                callbackOnInit(listener, new SpeechException(
                    20012, "need set KEY_ENGINE_TYPE parameters first"));
                return;
            }
            // Only the exact value "vpr" needs an ASR model. A "" result means extractAsrModelPath
            // has already posted the error, and a null result is put as-is. The nested
            // setParameter call stores the grammar build path in mSdkParams and re-enters the
            // class lock, which Java monitors allow.
            if ("vpr".equals(engineType)) {
                String asrModelResInfo = extractAsrModelPath(bundleParams, listener);
                if ("".equals(asrModelResInfo)) {
                    return;
                }
                params.put("asr_model_res_info", asrModelResInfo);
                String vprEnrollBuildPath = Config.getGenDirPath("asr") + "/vpr_enroll";
                setParameter("asr_grammar_build_path", vprEnrollBuildPath);
            }
            // The adapter converts the engine's result and routes it through callbackOnInit to the
            // main thread.
            InitListenerAdapter listenerAdapter = new InitListenerAdapter(listener);
            mVoiceWakeuper.init(params, listenerAdapter);
        }
    }

    /**
     * 是否正在识别。
     *
     * @return true-正在识别，false-未识别
     */
    public boolean isListening() {
        SpeechLog.info(TAG, "isListening");
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "isListening | already destroyed");
                return false;
            }
            return mVoiceWakeuper.isListening();
        }
    }

    /**
     * 查询声纹注册资源。
     *
     * @param bundleParams 可包括 engine_type 关键字，为空时使用已设置的参数。
     * @return 以分号分隔的声纹注册资源名或null。
     */
    public String queryEnrollRes(Bundle bundleParams) {
        SpeechLog.info(TAG, "queryEnrollRes | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "queryEnrollRes | already destroyed");
                return null;
            }
            String engineType = null == bundleParams ? null : bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engineType)) {
                engineType = mSdkParams.getString("engine_type", "wake");
            }
            if (!"vpr".equals(engineType)) {
                return null;
            }
            String enrollDirPath = Config.getGenDirPath("vpr") + File.separator;
            String[] keywords = mVoiceWakeuper.getKeywords(enrollDirPath);
            String vprEnrollResName = null;
            if ((null == keywords) || (0 >= keywords.length)) ;
            else {
                StringBuilder buf = new StringBuilder();
                for (int i = 0; keywords.length > i; i++) {
                    String keyword = keywords[i];
                    if (TextUtils.isEmpty(keyword)) ;
                    else {
                        if (0 < buf.length()) {
                            buf.append(";");
                        }
                        buf.append(keyword);
                    }
                }
                vprEnrollResName = buf.toString();
            }
            return vprEnrollResName;
        }
    }

    /**
     * 设置参数。
     *
     * @param key   参数名称。
     * @param value 参数值，为空时移除该参数。
     * @return 错误码或0。
     */
    public int setParameter(String key, String value) {
        SpeechLog.info(TAG, "setParameter | key = " + key
            + ", value = " + value);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "setParameter | already destroyed");
                return 22001;
            }
            if (TextUtils.isEmpty(key)) {
                SpeechLog.error(TAG, "setParameter | key is empty");
                return 20012;
            }
            if (key.equals("params")) {
                if (TextUtils.isEmpty(value)) {
                    mSdkParams.clear();
                } else {
                    mSdkParams.parse(value);
                }
                return 0;
            }
            if (TextUtils.isEmpty(value)) {
                mSdkParams.remove(key);
                return 0;
            }
            if ("wake_cm".equals(key)) {
                // Takes the text after the last ';' as the lpc threshold: "1000;1200;900" sends
                // "900", and a value without ';' is sent whole.
                String lpcWakeCMValue = value.substring(value.lastIndexOf(";") + 1, value.length());
                if (!mVoiceWakeuper.setParam("lpc_wake_cm", lpcWakeCMValue)) {
                    return 20012;
                }
            }
            if ("interrupt_wake_up_scene".equals(key)) {
                if (!mVoiceWakeuper.setParam("interrupt_wake_up_scene", value)) {
                    return 20012;
                }
            }
            if ("is_vpr_self_adapt".equals(key) ||
                "is_vpr_self_adapt_debug".equals(key)) {
                if (!mVoiceWakeuper.setParam(key, value)) {
                    return 20012;
                }
            } else if ("cae_max_power".equals(key) ||
                "ivw_keyword".equals(key) ||
                "is_output_wakeup_audio".equals(key) ||
                "is_save_wakeup_audio".equals(key) ||
                "is_save_wakeup_audio_path".equals(key) ||
                "is_ivw_second_verify".equals(key) ||
                "enroll_expect_content".equals(key) ||
                "is_agc_enable".equals(key)) {
                if (!mVoiceWakeuper.setParam(key, value)) {
                    return 20012;
                }
                // 这些参数只交给引擎，不保存到会话参数
                return 0;
            }
            mSdkParams.put(key, value);
            return 0;
        }
    }

    /**
     * 开始唤醒识别，回调唤醒状态。
     *
     * @param listener {@code IIvwListener}
     */
    public void startListening(final IIvwListener listener) {
        SpeechLog.info(TAG, "startListening | listener = " + listener
            + ", SDK VERSION_CODE: " + Config.sdkVersionCode);
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "startListening | already destroyed");
                return;
            }
            if (null == listener) {
                SpeechLog.error(TAG, "startListening | listener = null");
                return;
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "params: " + mSdkParams.toString());
            }
            ParamMap procedParams = mSdkParams.clone();
            try {
                procParams(procedParams);
            } catch (final SpeechException se) {
                SpeechLog.errorThrowable(TAG, "", se);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(se);
                        listener.onEnd();
                    }
                });
                return;
            }
            Config.fillSdkParams(procedParams);
            IvwListenerAdapter listenerAdapter = new IvwListenerAdapter(listener);
            mVoiceWakeuper.copyParams(procedParams);
            mVoiceWakeuper.startListening(listenerAdapter);
        }
    }

    /**
     * 开始写入校验音频。
     *
     * @return 错误码或0。
     */
    public int startWriteVerifyAudio() {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "startWriteVerifyAudio");
        }
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "isListening | already destroyed");
                return 22001;
            }
            return mVoiceWakeuper.startOrEndVerifyAudio(true);
        }
    }

    /**
     * 导入待识别音频流。
     *
     * @param data         音频数据
     * @param offsetInByte 数据起始偏移
     * @param sizeInByte   数据长度
     * @return 写入结果。
     */
    public int writeAudio(final byte[] data, int offsetInByte, int sizeInByte) {
        SpeechLog.getLogLevel();
        synchronized (VoiceWakeuperExt.class) {
            if (this != VoiceWakeuperExt.sInstance) {
                SpeechLog.error(TAG, "writeAudio | already destroyed");
                return 22001;
            }
            return mVoiceWakeuper.writeAudio(data, offsetInByte, sizeInByte);
        }
    }

    /**
     * Converts the engine's init outcome. A null SpeechException2 becomes a null SpeechException,
     * which listeners receive as success.
     */
    public final class InitListenerAdapter implements InitCallback {

        public final IInitListener listener;

        public InitListenerAdapter(final IInitListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onResult(SpeechException2 se) {
            SpeechException sdkSe = null;
            if (null == se) ;
            else {
                sdkSe = new SpeechException(se.getErrorCode(), se.getDescription());
            }
            callbackOnInit(listener, sdkSe);
        }
    }

    /**
     * Forwards engine events straight to the caller's listener without posting to mUiHandler,
     * converting only error objects.
     */
    public final class IvwListenerAdapter implements AsrListener {
        public final IIvwListener listener;

        public IvwListenerAdapter(final IIvwListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onError(final SpeechException2 se) {
            // A null engine error is forwarded as null rather than replaced.
            SpeechException sdkSe = null;
            if (null == se) ;
            else {
                sdkSe = new SpeechException(se.getErrorCode(), se.getDescription());
            }
            listener.onError(sdkSe);
        }

        @Override
        public void onResult(List<ViaAsrResult> results, boolean isLast, Bundle bundleParams) {
            // Only the first result's text is passed on. The list must hold at least one element,
            // because get(0) throws on an empty list.
            String pgsResult = results.get(0).text;
            listener.onResult(pgsResult, isLast, bundleParams);
        }

        @Override
        public void onEnd() {
            listener.onEnd();
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            listener.onEvent(eventType, isLast, arg2, obj);
        }

        @Override
        public void onRecordEnd() {
            listener.onRecordEnd();
        }

        @Override
        public void onRecordStart() {
            listener.onRecordStart();
        }

        @Override
        public void onVolume(final int volume) {
            listener.onVolume(volume);
        }
    }
}
