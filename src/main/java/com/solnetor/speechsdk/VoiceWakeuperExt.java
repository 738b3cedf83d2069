/*
 * Wraps one shared wake-up engine, obtained from SpeechFactory, in a process-wide singleton that
 * callers reach through createInstance and getInstance. The expected order is createInstance, then
 * initEngine with a Bundle of resource types and paths, then any setParameter calls, then
 * startListening with a listener, with destroy at the end. setParameter either forwards a key to
 * the engine at once or stores it in mSdkParams. startListening clones mSdkParams, translates the
 * copy in procParams and hands it to the engine. Engine results come back through IvwCallback and
 * InitCallback. Nearly every instance method locks the class object and first checks that this
 * object is still sInstance, so calls made after destroy return early with an error value.
 */
package com.solnetor.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.Constants;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.speechsdk.core.ResourceReader2;
import com.solnetor.speechsdk.core.ResultListener2;
import com.solnetor.speechsdk.core.SpeechException2;
import com.solnetor.speechsdk.core.SpeechListener2;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.VoiceWakeuper;
import com.solnetor.yd.speech.ViaAsrResult;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from createInstance, because the constructor is private; each one owns the
 * engine created in its constructor until destroy releases it.
 */
public class VoiceWakeuperExt {
    private static final String TAG = "VoiceWakeuperExt";
    /**
     * createInstance reads this field without the lock for its fast path, and destroy sets it back
     * to null. Every guarded method compares itself against this field, so a reference kept after
     * destroy stops reaching the engine.
     */
    private static volatile VoiceWakeuperExt sInstance = null;

    private Context mCtx = null;
    private VoiceWakeuper mVoiceWakeuper = null;
    /**
     * The handler is bound to the main looper, so init failures and startListening setup errors
     * reach listeners on the main thread; destroy removes any posts still queued.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * setParameter fills this map. Each startListening works on a clone of it, and initEngine and
     * queryEnrollRes use it as the fallback when the Bundle lacks a key.
     */
    private ParamMap mSdkParams = new ParamMap();

    /**
     * Each row pairs two key names. procParams passes the whole table to renameKeys as its last
     * step, after every other translation of the listening parameters.
     */
    private final String[][] KEY_MAP = {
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
     * A SpeechException thrown here is caught in createInstance, which then returns null because
     * sInstance was never assigned.
     */
    private VoiceWakeuperExt(Context ctx) throws SpeechException {
        Logger2.info(TAG, "constructor | begin");
        mCtx = ctx;

        Config.init(ctx);

        mVoiceWakeuper = SpeechFactory.createVoiceWakeuper(mCtx);
        Logger2.info(TAG, "constructor | end");
    }

    /**
     * Never creates an instance: it returns null before the first createInstance and again after
     * destroy.
     */
    public static VoiceWakeuperExt getInstance() {
        synchronized (VoiceWakeuperExt.class) {
            return sInstance;
        }
    }

    /**
     * Returns null when ctx or its application context is null, or when construction throws. If an
     * instance already exists, it is returned and the new ctx is ignored. Only the application
     * context is stored.
     */
    public static VoiceWakeuperExt createInstance(Context ctx) {
        if (ctx == null) {
            Logger2.error(TAG, "createInstance | ctx = null");
            return null;
        }

        Context appCtx = ctx.getApplicationContext();
        if (appCtx == null) {
            Logger2.error(TAG, "createInstance | appCtx = null");
            return null;
        }

        // The unlocked check skips the lock once an instance exists; the second check under the
        // lock stops two racing threads from both constructing.
        if (sInstance == null) {
            synchronized (VoiceWakeuperExt.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new VoiceWakeuperExt(appCtx);
                    } catch (SpeechException se) {
                        Logger2.error(TAG, "", se);
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Stops the engine through setWorkerActive(false), whereas endListening uses stopListening;
     * both keep the instance usable.
     */
    public void cancel() {
        Logger2.info(TAG, "cancel");
        synchronized (VoiceWakeuperExt.class) {
            // After destroy, sInstance is null or a newer object, so a stale reference logs the
            // error and returns here without touching the engine, which the factory has already
            // destroyed.
            if (this != sInstance) {
                Logger2.error(TAG, "cancel | already destroyed");
                return;
            }
            mVoiceWakeuper.setWorkerActive(false);
        }
    }

    /**
     * Returns 22001 after destroy, and 20012 for a null Bundle or a "vpr_enroll_name" that is
     * empty or has no entries. Otherwise it passes each name's file path to insertGrmPath and
     * returns 0 whatever the engine does.
     */
    public int deleteEnrollRes(Bundle bundleParams) {
        Logger2.info(TAG, "deleteEnrollRes | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "deleteEnrollRes | already destroyed");
                return 22001;
            }
            if (bundleParams == null) {
                Logger2.error(TAG, "deleteEnrollRes | bundleParams = null");
                return 20012;
            }
            String vprEnrollName = bundleParams.getString("vpr_enroll_name");
            if (TextUtils.isEmpty(vprEnrollName)) {
                Logger2.error(TAG, "deleteEnrollRes | vprEnrollName is empty");
                return 20012;
            }
            // split drops trailing empty strings, so a value of ";" or ";;" yields a length-0
            // array and the method returns 20012 here.
            String[] split_vprEnrollName = vprEnrollName.split(";");
            if (split_vprEnrollName == null || split_vprEnrollName.length == 0) {
                Logger2.error(TAG, "deleteEnrollRes | split vprEnrollName is empty");
                return 20012;
            }
            // Empty entries are skipped: "a;;b" makes two insertGrmPath calls, for a.irf and b.irf
            // under the vpr directory. initEngine rejects the same input instead.
            for (int i = 0; split_vprEnrollName.length > i; i++) {
                if (TextUtils.isEmpty(split_vprEnrollName[i])) {
                    continue;
                }
                // The name is taken as given, so the path is the vpr directory, a separator, the
                // name and the ".irf" suffix.
                String vprEnrollResPath = Config.getDir("vpr") + File.separator + split_vprEnrollName[i] + ".irf";
                mVoiceWakeuper.insertGrmPath(vprEnrollResPath);
            }
        }
        return 0;
    }

    /**
     * Removing every pending callback first means an onInit or onError already queued by
     * callbackOnInit or startListening is never delivered. Clearing sInstance makes all later
     * guarded calls on this object return early, and a later createInstance builds a new instance.
     */
    public void destroy() {
        Logger2.info(TAG, "destroy | begin");
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "destroy | already destroyed");
                return;
            }
            mUiHandler.removeCallbacksAndMessages(null);
            SpeechFactory.destroyVoiceWakeuper();

            sInstance = null;
        }
        Logger2.info(TAG, "destroy | end");
    }

    /**
     * Calls stopListening on the engine; how the session ends and whether onEnd follows depends on
     * the engine.
     */
    public void endListening() {
        Logger2.info(TAG, "endListening");
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "endListening | already destroyed");
                return;
            }
            mVoiceWakeuper.stopListening();
        }
    }

    /**
     * Paired with startWriteVerifyAudio, which passes true to the same engine method. Returns the
     * engine's code, or 22001 once destroyed.
     */
    public int endWriteVerifyAudio() {
        // The level check keeps the debug call from running unless the level is 3 or lower.
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "endWriteVerifyAudio");
        }
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "isListening | already destroyed");
                return 22001;
            }
            return mVoiceWakeuper.startOrEndVerify(false);
        }
    }

    /**
     * Copies four string fields from the Bundle into a new map, some possibly null, and returns
     * enrollVpr's code. Returns 22001 after destroy, 20012 for a null Bundle, and 25107 when an
     * engine type of "ap" is missing any of its three resource infos.
     */
    public int genWakeRes(Bundle bundleParams) {
        Logger2.info(TAG, "genWakeRes | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "genWakeRes | already destroyed");
                return 22001;
            }
            if (bundleParams == null) {
                Logger2.error(TAG, "genWakeRes | bundleParams = null");
                return 20012;
            }

            ParamMap wakeupParams = new ParamMap();
            String engType = bundleParams.getString("ivw_ud_engine_type");
            wakeupParams.put("ivw_ud_engine_type", engType);
            wakeupParams.put("ivw_ud_pinyin", bundleParams.getString("ivw_ud_pinyin"));
            wakeupParams.put("wake_cm", bundleParams.getString("wake_cm"));
            wakeupParams.put("ivw_ud_model_res_path", bundleParams.getString("ivw_ud_model_res_path"));
            // Only an engine type of exactly "ap" needs the gram, mlp and filler infos. Each comes
            // from resTypePathToInfo, and the first null or empty one stops the call with 25107
            // before enrollVpr runs.
            if ("ap".equals(engType)) {
                String ivwUdGramResInfo = resTypePathToInfo(bundleParams, "ivw_ud_gram_res_type", "ivw_ud_gram_res_path");
                if (TextUtils.isEmpty(ivwUdGramResInfo)) {
                    return 25107;
                }
                wakeupParams.put("ivw_ud_gram_res_info", ivwUdGramResInfo);
                String ivwUdMlpResInfo = resTypePathToInfo(bundleParams, "ivw_ud_mlp_res_type", "ivw_ud_mlp_res_path");
                if (TextUtils.isEmpty(ivwUdMlpResInfo)) {
                    return 25107;
                }
                wakeupParams.put("ivw_ud_mlp_res_info", ivwUdMlpResInfo);
                String ivwUdFillerResInfo = resTypePathToInfo(bundleParams, "ivw_ud_filler_res_type", "ivw_ud_filler_res_path");
                if (TextUtils.isEmpty(ivwUdFillerResInfo)) {
                    return 25107;
                }
                wakeupParams.put("ivw_ud_filler_res_info", ivwUdFillerResInfo);
            }
            return mVoiceWakeuper.enrollVpr(wakeupParams);
        }
    }

    /**
     * No lock or destroyed check: it asks the engine directly, even after destroy.
     */
    public Map<String, String> getEngineVersion() {
        return mVoiceWakeuper.getEngineVersions();
    }

    /**
     * Answers only "ivw_version", with a fixed string. Any other non-empty key returns null, as do
     * an empty key and a destroyed instance.
     */
    public String getParameter(String key) {
        Logger2.info(TAG, "getParameter | key = " + key);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "getParameter | already destroyed");
                return null;
            }
            if (TextUtils.isEmpty(key)) {
                Logger2.error(TAG, "getParameter | key is empty");
                return null;
            }
            String value = null;
            if ("ivw_version".equals(key)) {
                value = "606";
            }
            Logger2.info(TAG, "getParameter | value = " + value);
            return value;
        }
    }

    /**
     * Uses the Bundle for both input and output. It reads a resource type and path plus
     * "ivw_ud_hanzi", calls verifyVpr, and on success writes into the caller's Bundle whatever
     * value verifyVpr left in vprParams under "ivw_ud_pinyin", which may be null.
     */
    public int hanziToPinyin(Bundle bundleParams) {
        Logger2.info(TAG, "hanziToPinyin | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "hanziToPinyin | already destroyed");
                return 22001;
            }
            if (bundleParams == null) {
                Logger2.error(TAG, "hanziToPinyin | bundleParams = null");
                return 20012;
            }

            ParamMap vprParams = new ParamMap();
            String ivwUdHanziToPinyinResInfo = resTypePathToInfo(bundleParams, "ivw_ud_hanzi_to_pinyin_res_type", "ivw_ud_hanzi_to_pinyin_res_path");
            // Covers a missing type or path as well as empty generated info, since
            // resTypePathToInfo returns null in all these cases.
            if (TextUtils.isEmpty(ivwUdHanziToPinyinResInfo)) {
                return 25107;
            }
            vprParams.put("ivw_ud_hanzi_to_pinyin_res_info", ivwUdHanziToPinyinResInfo);
            vprParams.put("ivw_ud_hanzi", bundleParams.getString("ivw_ud_hanzi"));
            int ret = mVoiceWakeuper.verifyVpr(vprParams);
            // On a non-zero engine code the caller's Bundle is left untouched.
            if (ret != 0) {
                return ret;
            }
            String ivwUdPinyin = vprParams.getString("ivw_ud_pinyin", null);
            bundleParams.putString("ivw_ud_pinyin", ivwUdPinyin);
            return ret;
        }
    }

    /**
     * Does nothing and calls no one when destroyed or when the listener is null. Other failures
     * post onInit with a SpeechException and return without initialising. The engine's own result
     * arrives later through InitCallback. Resources are read in a fixed order: td, VAD, wake
     * models, enroll names, vpr models, then the engine type.
     */
    public void initEngine(Bundle bundleParams, final IInitListener listener) {
        Logger2.info(TAG, "initEngine | bundleParams = " + bundleParams + ", listener = " + listener);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "initEngine | already destroyed");
                return;
            }
            if (listener == null) {
                Logger2.error(TAG, "initEngine | listener = null");
                return;
            }
            // This resource is optional: a missing type or path, or empty info, sends null as
            // "td_resource_path" and raises no error.
            String caeTdMsrp = resTypePathToInfo(bundleParams, "cae_td_model_res_type", "cae_td_model_res_path");
            mVoiceWakeuper.setParam("td_resource_path", caeTdMsrp);

            // VAD defaults to enabled when neither the Bundle nor mSdkParams has the key. Then
            // both type and path are required (20012), and the generated info must be non-empty
            // (22002).
            if (getBooleanParam(bundleParams, "is_vad_enable", true)) {
                String vadModelResType = getStringParam(bundleParams, "vad_model_res_type", null);
                String vadModelResPath = getStringParam(bundleParams, "vad_model_res_path", null);
                if (TextUtils.isEmpty(vadModelResType) || TextUtils.isEmpty(vadModelResPath)) {
                    callbackOnInit(listener, new SpeechException(20012, "vadModelResType is empty or vadModelResPath is empty"));
                    return;
                }
                // The type selects only between two reader modes: exactly "path" gives 258 and any
                // other string, however spelled, gives 257.
                int resTypeImpl = "path".equals(vadModelResType) ? 258 : 257;
                ResourceReader2 resourceReader = new ResourceReader2(mCtx, resTypeImpl, vadModelResPath, null);
                String vadModelResInfo = resourceReader.genResInfo();
                // The reader is closed as soon as the info string exists, before the result is
                // checked, so an early return leaves no reader open.
                resourceReader.close();
                if (TextUtils.isEmpty(vadModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(22002, "vadModelResInfo is empty"));
                    return;
                }
                mVoiceWakeuper.setParam("vad_res_infos", vadModelResInfo);
            }

            ParamMap wakeupParams = new ParamMap();
            ParamMap lpcParams = new ParamMap();

            {
                String wakeModelResType = getStringParam(bundleParams, "wake_model_res_type", null);
                String wakeModelResPath = getStringParam(bundleParams, "wake_model_res_path", null);
                if (TextUtils.isEmpty(wakeModelResType) || TextUtils.isEmpty(wakeModelResPath)) {
                    callbackOnInit(listener, new SpeechException(20012, "wakeModelResType or wakeModelResPath is empty"));
                    return;
                }
                int resTypeImpl = "path".equals(wakeModelResType) ? 258 : 257;
                // Several wake models are given as one ";"-separated string. Trailing separators
                // vanish in split, so "a;b;" is read as two entries.
                String[] splitWakeModelResPaths = wakeModelResPath.split(";");
                if (splitWakeModelResPaths == null || splitWakeModelResPaths.length == 0) {
                    callbackOnInit(listener, new SpeechException(20012, "splitWakeModelResPaths is empty"));
                    return;
                }
                StringBuilder sbWakemodels = new StringBuilder();
                // when the flag is set, the last path is used as the LPC wake model
                if (Constants.DEFAULT_FLAG) {
                    // With the flag set and paths "a;b;c", c becomes "lpc_wake_model_res_info" and
                    // only a and b are joined below. A single path "a" is used only here, and the
                    // loop then leaves "wake_model_res_info" as an empty string.
                    String ivwLpcInfo = splitWakeModelResPaths[splitWakeModelResPaths.length - 1];
                    ResourceReader2 reader_wake_model = new ResourceReader2(mCtx, resTypeImpl, ivwLpcInfo, null);
                    String wakeModelResInfo = reader_wake_model.genResInfo();
                    reader_wake_model.close();
                    wakeupParams.put("lpc_wake_model_res_info", wakeModelResInfo);
                    lpcParams.putAll(wakeupParams);
                    lpcParams.put("lpc_wake_model_res_info", wakeModelResInfo);
                }
                // The bound leaves out the last entry when the flag took it. An empty middle entry
                // such as in "a;;b" stops initialisation with 20012, and any empty generated info
                // stops it with 22002.
                for (int i = 0; splitWakeModelResPaths.length - ((Constants.DEFAULT_FLAG) ? 1 : 0) > i; i++) {
                    if (TextUtils.isEmpty(splitWakeModelResPaths[i])) {
                        callbackOnInit(listener, new SpeechException(20012, "splitWakeModelResPath is empty"));
                        return;
                    }
                    ResourceReader2 reader_wake_model = new ResourceReader2(mCtx, resTypeImpl, splitWakeModelResPaths[i], null);
                    String splitWakeModelResInfo = reader_wake_model.genResInfo();
                    reader_wake_model.close();
                    if (TextUtils.isEmpty(splitWakeModelResInfo)) {
                        callbackOnInit(listener, new SpeechException(22002, "splitWakeModelResInfo is empty"));
                        return;
                    }
                    // Adding the separator only when something is already present gives
                    // "infoA;infoB", with no leading or trailing ";".
                    if (sbWakemodels.length() > 0) {
                        sbWakemodels.append(";");
                    }
                    sbWakemodels.append(splitWakeModelResInfo);
                }
                wakeupParams.put("wake_model_res_info", sbWakemodels.toString());
            }

            // Enroll names map to files named <vpr dir>/<name>.irf, the same layout
            // deleteEnrollRes and procParams use.
            String vprPathSplit = Config.getDir("vpr") + File.separator;
            {
                // Enroll names are optional here. When given, every entry must be non-empty
                // (20012) and its file must already exist (25107, with the path in the message).
                // For "x;y" the engine gets the names unchanged plus "<dir>/x.irf;<dir>/y.irf".
                String vprEnrollName = getStringParam(bundleParams, "vpr_enroll_name", null);
                if (TextUtils.isEmpty(vprEnrollName)) {
                    Logger2.info(TAG, "vprEnrollName is empty");
                } else {
                    String[] split_vprEnrollName = vprEnrollName.split(";");
                    if (split_vprEnrollName == null || split_vprEnrollName.length == 0) {
                        callbackOnInit(listener, new SpeechException(20012, "splitVprEnrollNames is empty"));
                        return;
                    }
                    StringBuilder sbEnrollRes = new StringBuilder();
                    for (int i = 0; split_vprEnrollName.length > i; i++) {
                        if (TextUtils.isEmpty(split_vprEnrollName[i])) {
                            callbackOnInit(listener, new SpeechException(20012, "splitVprEnrollName is empty"));
                            return;
                        }
                        String vprEnrollResPathSplit = vprPathSplit + split_vprEnrollName[i] + ".irf";
                        if (!new File(vprEnrollResPathSplit).exists()) {
                            callbackOnInit(listener, new SpeechException(25107, vprEnrollResPathSplit + " not found"));
                            return;
                        }
                        if (sbEnrollRes.length() > 0) {
                            sbEnrollRes.append(";");
                        }
                        sbEnrollRes.append(vprEnrollResPathSplit);
                    }
                    String vprEnrollResPath = sbEnrollRes.toString();
                    wakeupParams.put("vpr_enroll_name", vprEnrollName);
                    wakeupParams.put("vpr_enroll_res_path", vprEnrollResPath);
                }
            }

            {
                // The vpr model is optional, but once a type and path are both present it follows
                // the wake-model rules without the last-entry split: no empty entries (20012) and
                // no empty info (22002).
                String vprModelResType = getStringParam(bundleParams, "vpr_model_res_type", null);
                String vprModelResPath = getStringParam(bundleParams, "vpr_model_res_path", null);
                if (TextUtils.isEmpty(vprModelResType) || TextUtils.isEmpty(vprModelResPath)) {
                    Logger2.info(TAG, "vprModelResType or vprModelResPath is empty");
                } else {
                    int resTypeImpl = "path".equals(vprModelResType) ? 258 : 257;
                    String[] splitVprModelResPaths = vprModelResPath.split(";");
                    if (splitVprModelResPaths == null || splitVprModelResPaths.length == 0) {
                        callbackOnInit(listener, new SpeechException(20012, "splitVprModelResPaths is empty"));
                        return;
                    }
                    StringBuilder sbVprmodels = new StringBuilder();
                    for (int i = 0; splitVprModelResPaths.length > i; i++) {
                        if (TextUtils.isEmpty(splitVprModelResPaths[i])) {
                            callbackOnInit(listener, new SpeechException(20012, "splitVprModelResPath is empty"));
                            return;
                        }
                        ResourceReader2 reader_vpr_model = new ResourceReader2(mCtx, resTypeImpl, splitVprModelResPaths[i], null);
                        String splitVprModelResInfo = reader_vpr_model.genResInfo();
                        reader_vpr_model.close();
                        if (TextUtils.isEmpty(splitVprModelResInfo)) {
                            callbackOnInit(listener, new SpeechException(22002, "splitVprModelResInfo is empty"));
                            return;
                        }
                        if (sbVprmodels.length() > 0) {
                            sbVprmodels.append(";");
                        }
                        sbVprmodels.append(splitVprModelResInfo);
                    }
                    wakeupParams.put("vpr_model_res_info", sbVprmodels.toString());
                }
            }

            {
                // An engine_type in the Bundle is forwarded to the engine. Without one, the
                // fallback taken from mSdkParams, which defaults to "wake", is forwarded instead.
                String engineType = bundleParams == null ? null : bundleParams.getString("engine_type");
                if (TextUtils.isEmpty(engineType)) {
                    engineType = mSdkParams.getString("engine_type", "wake");
                }
                wakeupParams.put("engine_type", engineType);
                if (TextUtils.isEmpty(engineType)) {
                    callbackOnInit(listener, new SpeechException(20012, "need set KEY_ENGINE_TYPE parameters first"));
                    return;
                }
                // Only the exact value "vpr" loads the ASR model, so a combined value such as
                // "wake;vpr" skips this block.
                if ("vpr".equals(engineType)) {
                    // A null result means the type or path was missing, in which case no
                    // callback is made and initialisation still goes ahead with a null
                    // "asr_model_res_info". An empty result means an info was empty, in which
                    // case onInit has already been posted with 22002 and initialisation stops.
                    String asrModelResInfo = extractAsrModelPath(bundleParams, listener);
                    if (asrModelResInfo != null && asrModelResInfo.isEmpty()) {
                        return;
                    }
                    wakeupParams.put("asr_model_res_info", asrModelResInfo);
                    // The lock is re-entrant, so this nested call does not deadlock. Since this is
                    // still sInstance and the key is not on the forward list, the value is stored
                    // in mSdkParams for later startListening calls.
                    setParameter("asr_grammar_build_path", Config.getDir("asr") + "/vpr_enroll");
                }
            }

            // The engine reports completion through this wrapper, which posts onInit to the main
            // thread rather than calling the listener inline.
            InitCallback initCallback = new InitCallback(listener);
            mVoiceWakeuper.initialize(wakeupParams, initCallback);
        }
    }

    /**
     * Returns false instead of asking the engine once the instance is destroyed.
     */
    public boolean isListening() {
        Logger2.info(TAG, "isListening");
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "isListening | already destroyed");
                return false;
            }
            return mVoiceWakeuper.isListening();
        }
    }

    /**
     * The Bundle must be non-null, because it is read without a check. Engine type comes from the
     * Bundle, then mSdkParams, then "wake". Only "vpr" queries the engine, passing the vpr
     * directory path. Non-empty names are joined, so ["a", "", "b"] gives "a;b". The result is
     * null for other types or when nothing is returned, and an empty string when every entry is
     * empty.
     */
    public String queryEnrollRes(Bundle bundleParams) {
        Logger2.info(TAG, "queryEnrollRes | bundleParams = " + bundleParams);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "queryEnrollRes | already destroyed");
                return null;
            }
            String engType = bundleParams.getString("engine_type");
            if (TextUtils.isEmpty(engType)) {
                engType = mSdkParams.getString("engine_type", "wake");
            }
            String vprEnrollName = null;
            if ("vpr".equals(engType)) {
                String vprPathSplit = Config.getDir("vpr") + File.separator;
                String[] vprEnrollNameArr = mVoiceWakeuper.getStringArrayParam(vprPathSplit);

                if (vprEnrollNameArr != null && vprEnrollNameArr.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; vprEnrollNameArr.length > i; i++) {
                        if (TextUtils.isEmpty(vprEnrollNameArr[i])) {
                            continue;
                        }
                        if (builder.length() > 0) {
                            builder.append(";");
                        }
                        builder.append(vprEnrollNameArr[i]);
                    }
                    vprEnrollName = builder.toString();
                }
            }
            return vprEnrollName;
        }
    }

    /**
     * Returns 22001 when destroyed, 20012 for an empty key or when the engine rejects a forwarded
     * value, and 0 otherwise. The key "params" replaces the stored map in bulk: an empty value
     * clears it and any other value goes to parseParams.
     */
    public int setParameter(String key, String value) {
        Logger2.info(TAG, "setParameter | key = " + key + ", value = " + value);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "setParameter | already destroyed");
                return 22001;
            }
            if (TextUtils.isEmpty(key)) {
                Logger2.error(TAG, "setParameter | key is empty");
                return 20012;
            }
            if (key.equals("params")) {
                if (TextUtils.isEmpty(value)) {
                    mSdkParams.clear();
                } else {
                    mSdkParams.parseParams(value);
                }
            } else {
                // An empty value only removes the key from mSdkParams and returns before any
                // engine call, so it never reaches the engine for keys the engine was sent
                // directly.
                if (TextUtils.isEmpty(value)) {
                    mSdkParams.remove(key);
                    return 0;
                }
                // Only the text after the last ";" is sent as "lpc_wake_cm": "a;b;c" sends "c",
                // and with no ";" lastIndexOf gives -1, so the whole value is sent. The full value
                // then falls through and is stored in mSdkParams.
                if ("wake_cm".equals(key)) {
                    int index = value.lastIndexOf(";");
                    String cmIndex = value.substring(index + 1, value.length());
                    boolean setRet = mVoiceWakeuper.setParam("lpc_wake_cm", cmIndex);
                    if (!setRet) {
                        return 20012;
                    }
                }
                // After a successful forward this key also falls through to the final else and is
                // stored in mSdkParams.
                if ("interrupt_wake_up_scene".equals(key)) {
                    boolean setRet = mVoiceWakeuper.setParam("interrupt_wake_up_scene", value);
                    if (!setRet) {
                        return 20012;
                    }
                }
                // These two keys are both forwarded and stored, and the early return skips the
                // checks below.
                if ("is_vpr_self_adapt".equals(key) || "is_vpr_self_adapt_debug".equals(key)) {
                    boolean setRet = mVoiceWakeuper.setParam(key, value);
                    if (!setRet) {
                        return 20012;
                    }
                    mSdkParams.put(key, value);
                    return 0;
                }

                if ("enroll_vol_cm".equals(key)) {
                    boolean setRet = mVoiceWakeuper.setParam("enroll_vol_cm", value);
                    // The value is stored before the engine's answer is checked, so it remains in
                    // mSdkParams even when 20012 is returned.
                    mSdkParams.put(key, value);
                    if (!setRet) {
                        return 20012;
                    }
                }

                // these keys go straight to the engine instead of the SDK params
                if ("cae_max_power".equals(key)
                        || "ivw_keyword".equals(key)
                        || "is_output_wakeup_audio".equals(key)
                        || "is_save_wakeup_audio".equals(key)
                        || "is_save_wakeup_audio_path".equals(key)
                        || "is_ivw_second_verify".equals(key)
                        || "enroll_expect_content".equals(key)
                        || "is_agc_enable".equals(key)
                        || "vpr_self_adapt_save_time_interval_min".equals(key)
                        || "vpr_self_adapt_active_time_interval_min".equals(key)
                        || "ivw_threshold_ratio_on_noise".equals(key)
                        || "vpr_threshold_ratio_on_noise".equals(key)
                        || "verify_noise_scene_threshold".equals(key)
                        || "is_use_double_cm".equals(key)
                        || "is_check_enroll_vol".equals(key)
                        || "key_enroll_snr_quite_background_threshold".equals(key)
                        || "is_agc_enable".equals(key)) {
                    // Keys on this list go only to the engine, so they are not in the clone
                    // startListening builds and are not used as initEngine fallbacks.
                    boolean setRet = mVoiceWakeuper.setParam(key, value);
                    if (!setRet) {
                        return 20012;
                    }
                } else {
                    // Every other key waits in mSdkParams until the next startListening clones it,
                    // or serves as an initEngine or queryEnrollRes fallback.
                    mSdkParams.put(key, value);
                }
            }
        }
        return 0;
    }

    /**
     * Returns silently when destroyed or when the listener is null. A procParams failure is posted
     * to the main thread as onError followed by onEnd. Otherwise the translated copy is applied
     * globally and copied into the engine, and only after that copy is listening started with an
     * IvwCallback.
     */
    public void startListening(final IIvwListener listener) {
        Logger2.info(TAG, "startListening | listener = " + listener + ", SDK VERSION_CODE: " + Config.VERSION_CODE);
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "startListening | already destroyed");
                return;
            }
            if (listener == null) {
                Logger2.error(TAG, "startListening | listener = null");
                return;
            }
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "params: " + mSdkParams.toString());
            }
            // procParams rewrites keys in place, for example turning engine_type "wake" into
            // "256". Working on a clone keeps mSdkParams unchanged, so the next call reads "wake"
            // again rather than "256", which would match no type and produce engine type 0.
            ParamMap wakeupSdkParams = mSdkParams.clone();

            try {
                procParams(wakeupSdkParams);
            } catch (final SpeechException se) {
                Logger2.error(TAG, "", se);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(se);
                        listener.onEnd();
                    }
                });
                return;
            }
            Config.applyGlobalParams(wakeupSdkParams);
            IvwCallback ivwCallback = new IvwCallback(listener);
            mVoiceWakeuper.copyConfig(wakeupSdkParams);
            mVoiceWakeuper.startListening(ivwCallback);
        }
    }

    /**
     * Starts the verify-audio phase that endWriteVerifyAudio ends; returns the engine's code, or
     * 22001 when destroyed.
     */
    public int startWriteVerifyAudio() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "startWriteVerifyAudio");
        }
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "isListening | already destroyed");
                return 22001;
            }
            return mVoiceWakeuper.startOrEndVerify(true);
        }
    }

    /**
     * Hands the caller's buffer, offset and length straight to the engine and returns its code, or
     * 22001 once destroyed.
     */
    public int writeAudio(byte[] buffer, int offset, int length) {
        Logger2.getLogLevel();
        synchronized (VoiceWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "writeAudio | already destroyed");
                return 22001;
            }
            return mVoiceWakeuper.writeAudio(buffer, offset, length);
        }
    }

    /**
     * Always posts, even when called on the main thread, so onInit runs after initEngine has
     * returned; destroy's removeCallbacksAndMessages drops it if it has not run yet.
     */
    private void callbackOnInit(IInitListener listener, final SpeechException sdkSE) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(sdkSE);

                Logger2.info(TAG, "after callback onInit | sdkSe = " + sdkSE);
            }
        });
    }

    /**
     * Returns one of three kinds of value. Null means the type or path is missing, or the path
     * splits into nothing, such as ";". An empty string means onInit has already been posted with
     * 22002. Otherwise it returns the joined infos. Each value comes from the Bundle first and
     * then mSdkParams.
     */
    private String extractAsrModelPath(Bundle bundleParams, IInitListener initListener) {
        String asrModelResType = null;
        if (bundleParams != null) {
            asrModelResType = bundleParams.getString("asr_model_res_type");
        }
        if (TextUtils.isEmpty(asrModelResType)) {
            asrModelResType = mSdkParams.getValue("asr_model_res_type");
        }
        String asrModelResPath = null;
        if (bundleParams != null) {
            asrModelResPath = bundleParams.getString("asr_model_res_path");
        }
        if (TextUtils.isEmpty(asrModelResPath)) {
            asrModelResPath = mSdkParams.getValue("asr_model_res_path");
        }
        if (TextUtils.isEmpty(asrModelResType) || TextUtils.isEmpty(asrModelResPath)) {
            return null;
        }
        int resTypeImpl = "path".equals(asrModelResType) ? 258 : 257;
        String[] splitAsrModelResPaths = asrModelResPath.split(";");
        if (splitAsrModelResPaths == null || splitAsrModelResPaths.length == 0) {
            return null;
        }
        StringBuilder asrModelResInfo = new StringBuilder();
        for (int i = 0; splitAsrModelResPaths.length > i; i++) {
            // Unlike initEngine's wake and vpr loops, empty entries are skipped here, so "a;;b"
            // reads two models.
            if (TextUtils.isEmpty(splitAsrModelResPaths[i])) {
                continue;
            }
            ResourceReader2 resourceReader = new ResourceReader2(mCtx, resTypeImpl, splitAsrModelResPaths[i], null);
            String splitAsrModelResInfo = resourceReader.genResInfo();
            resourceReader.close();
            if (TextUtils.isEmpty(splitAsrModelResInfo)) {
                callbackOnInit(initListener, new SpeechException(22002, "splitAsrModelResInfo is empty"));
                return "";
            }
            if (asrModelResInfo.length() > 0) {
                asrModelResInfo.append(";");
            }
            asrModelResInfo.append(splitAsrModelResInfo);
        }
        return asrModelResInfo.toString();
    }

    /**
     * The Bundle wins only when it contains the key. If neither source has "is_vad_enable", the
     * default true is returned.
     */
    private boolean getBooleanParam(Bundle bundleParams, String key, boolean defValue) {
        return bundleParams != null && bundleParams.containsKey(key)
                ? bundleParams.getBoolean(key, defValue)
                : mSdkParams.getBoolean(key, defValue);
    }

    /**
     * A key present in the Bundle with a null value yields defValue rather than the mSdkParams
     * value.
     */
    private String getStringParam(Bundle bundleParams, String key, String defValue) {
        return bundleParams != null && bundleParams.containsKey(key)
                ? bundleParams.getString(key, defValue)
                : mSdkParams.getString(key, defValue);
    }

    /**
     * Turns the text of the listening parameters into the engine's form, working on the clone.
     * Each engine_type entry sets a bit: "wake;vpr" gives 0x100|0x200 = 768, stored as the decimal
     * string "768". Unknown entries are ignored, so "foo" gives "0" and neither mode block runs.
     */
    private void procParams(ParamMap wakeupSdkParams) throws SpeechException {
        String engType = wakeupSdkParams.getString("engine_type", "wake");
        wakeupSdkParams.remove("engine_type");

        String[] splitEngTypes = engType.split(";");
        if (splitEngTypes == null || splitEngTypes.length == 0) {
            throw new SpeechException(20012, "splitSdkEngineTypes is empty");
        }
        int wakupParamsEngType = 0;
        for (int i = 0; splitEngTypes.length > i; i++) {
            String splitSdkEngType = splitEngTypes[i];
            if ("wake".equals(splitSdkEngType)) {
                wakupParamsEngType |= 0x100;
            } else if ("vpr".equals(splitSdkEngType)) {
                wakupParamsEngType |= 0x200;
            }
        }

        wakeupSdkParams.put("engine_type", wakupParamsEngType + "");
        // With the wake bit set, wake_mode defaults to "verify" and maps to "wake". "ivw_asr" maps
        // to "wake_recog", and any other value throws 20012, which startListening reports through
        // onError.
        if (0x100 == (wakupParamsEngType & 0x100)) {
            String sdkWakeMode = wakeupSdkParams.getString("wake_mode", "verify");
            wakeupSdkParams.remove("wake_mode");
            String wakeParamsWakeMode = null;
            if ("verify".equals(sdkWakeMode)) {
                wakeParamsWakeMode = "wake";
            } else if ("ivw_asr".equals(sdkWakeMode)) {
                wakeParamsWakeMode = "wake_recog";
            } else {
                throw new SpeechException(20012, "unsupported sdkWakeMode = " + sdkWakeMode);
            }
            wakeupSdkParams.put("wake_mode", wakeParamsWakeMode);

            // Removing and putting the key back leaves "wake_cm" holding "0" when it was never
            // set.
            String wakeCm = wakeupSdkParams.getString("wake_cm", "0");
            wakeupSdkParams.remove("wake_cm");
            wakeupSdkParams.put("wake_cm", wakeCm);

            // The ASR parameters come from one "ivw_asr_params" string parsed into a separate map
            // with sample_rate forced to "16000". A SpeechRecognizerExt instance must already
            // exist, or 22001 is thrown. Its procParams and the global params are applied before
            // the map is set on the engine.
            if ("wake_recog".equals(wakeParamsWakeMode)) {
                String ivwAsrParams = wakeupSdkParams.remove("ivw_asr_params");
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug(TAG, "asrParams = " + ivwAsrParams);
                }
                ParamMap asrParamsMap = new ParamMap(ivwAsrParams, null);
                asrParamsMap.put("sample_rate", "16000");
                SpeechRecognizerExt speechRecognizerExt = SpeechRecognizerExt.getInstance();
                if (speechRecognizerExt == null) {
                    throw new SpeechException(22001, "speechRecognizerExt = null");
                }
                speechRecognizerExt.procParams(asrParamsMap);
                Config.applyGlobalParams(asrParamsMap);
                mVoiceWakeuper.setWakeupParams(asrParamsMap);
            }
        }
        // With the vpr bit set, vpr_mode defaults to "verify". Only "enroll" builds enroll paths,
        // and unlike initEngine it does not check that the files exist: "x;y" gives
        // "<dir>/x.irf;<dir>/y.irf". An empty name or entry throws 20012.
        if (0x200 == (wakupParamsEngType & 0x200)) {
            String sdkVprMode = wakeupSdkParams.getString("vpr_mode", "verify");
            wakeupSdkParams.remove("vpr_mode");
            wakeupSdkParams.put("vpr_mode", sdkVprMode);
            if ("enroll".equals(sdkVprMode)) {
                String vprPathSplit = Config.getDir("vpr") + File.separator;
                String vprEnrollName = wakeupSdkParams.getValue("vpr_enroll_name");
                wakeupSdkParams.remove("vpr_enroll_name");
                if (TextUtils.isEmpty(vprEnrollName)) {
                    throw new SpeechException(20012, "vprEnrollName is empty");
                }
                String[] split_vprEnrollName = vprEnrollName.split(";");
                if (split_vprEnrollName == null || split_vprEnrollName.length == 0) {
                    throw new SpeechException(20012, "splitVprEnrollNames is empty");
                }
                StringBuilder sbEnrollRes = new StringBuilder();
                for (int i = 0; split_vprEnrollName.length > i; i++) {
                    if (TextUtils.isEmpty(split_vprEnrollName[i])) {
                        throw new SpeechException(20012, "splitVprEnrollName is empty");
                    }
                    String vprEnrollResPathSplit = vprPathSplit + split_vprEnrollName[i] + ".irf";
                    if (sbEnrollRes.length() > 0) {
                        sbEnrollRes.append(";");
                    }
                    sbEnrollRes.append(vprEnrollResPathSplit);
                }
                String sdkVprEnrollResPath = sbEnrollRes.toString();
                wakeupSdkParams.put("vpr_enroll_name", vprEnrollName);
                wakeupSdkParams.put("vpr_enroll_res_path", sdkVprEnrollResPath);

                wakeupSdkParams.put("vpr_enroll_min_time", wakeupSdkParams.remove("vpr_enroll_min_time"));
                wakeupSdkParams.put("vpr_enroll_max_time", wakeupSdkParams.remove("vpr_enroll_max_time"));
                wakeupSdkParams.put("vpr_enroll_output_audio_dir_path", wakeupSdkParams.remove("vpr_enroll_output_audio_dir_path"));
            }
            // As with wake_cm, this leaves "vpr_cm" holding "0" when it was never set.
            String vprCm = wakeupSdkParams.getString("vpr_cm", "0");
            wakeupSdkParams.remove("vpr_cm");
            wakeupSdkParams.put("vpr_cm", vprCm);
        }
        // Runs last, so it sees the final key set left by every step above.
        wakeupSdkParams.renameKeys(KEY_MAP);
    }

    /**
     * Reads only the Bundle, with no mSdkParams fallback, and passes the path as one string
     * without splitting on ";". Returns null for a null Bundle, an empty type or path, or empty
     * generated info, logging the last two cases.
     */
    private String resTypePathToInfo(Bundle bundleParams, String keyResType, String keyResPath) {
        if (bundleParams == null) {
            return null;
        }
        String resType = bundleParams.getString(keyResType);
        String resPath = bundleParams.getString(keyResPath);
        if (TextUtils.isEmpty(resType) || TextUtils.isEmpty(resPath)) {
            Logger2.error(TAG, "resTypePathToInfo | " + keyResType + " or " + keyResPath + ": empty");
            return null;
        }
        // As elsewhere, exactly "path" selects 258 and every other type string selects 257.
        int resTypeImpl = "path".equals(resType) ? 258 : 257;
        ResourceReader2 resource = new ResourceReader2(mCtx, resTypeImpl, resPath, null);
        String resultInfo = resource.genResInfo();
        resource.close();
        if (TextUtils.isEmpty(resultInfo)) {
            Logger2.error(TAG, "resTypePathToInfo | resInfo: empty");
            return null;
        }
        return resultInfo;
    }

    /**
     * Adapts the engine's listener to IIvwListener. Calls go straight through on whatever thread
     * the engine uses, unlike init results, which are posted to the main thread.
     */
    public final class IvwCallback implements SpeechListener2 {
        public final IIvwListener listener;

        public IvwCallback(IIvwListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(SpeechException2 sdkSE2) {
            // Copies the code and description into the SDK's exception type; a null error stays
            // null.
            SpeechException speechException = (sdkSE2 == null) ? null :
                    new SpeechException(sdkSE2.getErrorCode(), sdkSE2.getDescription());
            listener.onError(speechException);
        }

        @Override
        public void onResult(List<ViaAsrResult> viaList, boolean isLast, Bundle params2) {
            // Only the first entry's text is passed on, so the engine must deliver a non-empty
            // list; any later entries are dropped.
            String result = viaList.get(0).text;
            listener.onResult(result, isLast, params2);
        }

        @Override
        public void onEnd() {
            listener.onEnd();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            listener.onEvent(eventType, arg1, arg2, obj);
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
        public void onVolume(int volume) {
            listener.onVolume(volume);
        }
    }

    /**
     * Converts the engine's init result the same way IvwCallback converts errors, with null kept
     * as null. It then posts through callbackOnInit, so onInit arrives on the main thread.
     */
    public final class InitCallback implements ResultListener2 {
        public final IInitListener listener;

        public InitCallback(IInitListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(SpeechException2 sdkSE2) {
            SpeechException sdkSE = (sdkSE2 == null) ? null : new SpeechException(sdkSE2.getErrorCode(), sdkSE2.getDescription());
            callbackOnInit(listener, sdkSE);
        }
    }
}
