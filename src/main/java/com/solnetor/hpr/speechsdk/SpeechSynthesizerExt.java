/*
 * Wraps the SDK synthesizer engine in a process-wide singleton that stores caller parameters,
 * resolves the local voice resource and relays engine callbacks to an ITtsListener. createInstance
 * builds the single instance from the application context, and setParameter then fills mSdkParams.
 * Each startSpeaking copies those params, renames keys through KEY_MAP, looks up the role's
 * resource for local synthesis and hands the result to the engine. Each instance method of the
 * outer class locks on the class object and acts only while this object is still sInstance, so
 * after destroy the same object only logs and returns defaults.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.hpr.speechsdk.recognition.ParamMap;
import com.solnetor.hpr.speechsdk.recognition.RoleResources;
import com.solnetor.hpr.speechsdk.recognition.SpeechException2;
import com.solnetor.hpr.speechsdk.recognition.SynthesizerCallback;
import com.solnetor.hpr.speechsdk.recognition.SynthesizerEngine;

public class SpeechSynthesizerExt {

    private static final String TAG = "SpeechSynthesizerExt";
    private Context mCtx = null;
    /**
     * volatile so that the unlocked first read in createInstance's double-checked locking sees a
     * fully constructed object. destroy sets it back to null.
     */
    private static volatile SpeechSynthesizerExt sInstance;
    private             SynthesizerEngine mSpeechSynthesizer = null;
    /**
     * Bound to the main looper, so initEngine's onInit and startSpeaking's error callbacks run on
     * the main thread. destroy empties its queue.
     */
    private             Handler           mUiHandler         = new Handler(Looper.getMainLooper());
    /**
     * Parameters accumulated by setParameter for later startSpeaking calls. The constructor seeds
     * engine_type=local, so synthesis takes the local path until the caller changes or clears that
     * entry.
     */
    private             ParamMap            mSdkParams         = new ParamMap();
    /**
     * Pairs of public key and engine key, read left to right. startSpeaking passes the table to
     * aliasKeys on its copy and then reads right-hand names such as role (from KEY_ROLE_NAME) and
     * tts_engine_type (from KEY_ENGINE_TYPE). KEY_TTS_MODEL_RES_TYPE and
     * KEY_TTS_MODEL_RES_DIR_PATH have no pair, so startSpeaking removes them under their public
     * names.
     */
    private final       String[][]        KEY_MAP            = { { SpeechConstant.KEY_IS_REQUEST_AUDIO_FOCUS,
            "request_audio_focus" }, { SpeechConstant.KEY_FOCUS_DURATION_HINT, "focus_duration_hint" },
            {
                    SpeechConstant.KEY_SAMPLE_RATE,
                    "ext_recorder_samplerate" }, { SpeechConstant.KEY_ENGINE_TYPE, "tts_engine_type" },
            { SpeechConstant.KEY_SESSION_TIMEOUT, "timeout" }, { SpeechConstant.KEY_IS_LOG_AUDIO, "is_log_audio" },
            { SpeechConstant.KEY_AUDIO_LOG_PATH, "audio_log_path" },
            { SpeechConstant.KEY_AUDIO_LOG_MAX_COUNT, "audio_log_max_count" },
            {
                    SpeechConstant.KEY_ROLE_NAME, "role"
            }, {SpeechConstant.KEY_TTS_LOCAL_LANGUAGE, "tts_local_language"},
            { SpeechConstant.KEY_EFFECT, "effect" },
            { SpeechConstant.KEY_SPEED, "speed" },
            { SpeechConstant.KEY_PITCH, "pitch" },
            { SpeechConstant.KEY_VOLUME, "volume" },
            { SpeechConstant.KEY_STREAM_TYPE, "stream" },
            { SpeechConstant.KEY_IS_PLAY_SOUND, "is_play_sound" },
            { SpeechConstant.KEY_TTS_PLAY_TIMEOUT, "tts_play_timeout" },
            {
                    SpeechConstant.KEY_IS_TTS_OUTPUT_AUDIO_DATA,
                    "is_tts_output_audio_data"
            }
    };


    /**
     * Returns null when the context or its application context is null, or when the constructor
     * throws. The exception is only logged, so a later call tries again. Double-checked locking
     * lets concurrent first calls construct at most one instance. Later calls return the existing
     * instance even when given another context.
     */
    public static SpeechSynthesizerExt createInstance(Context context) {
        if (context == null) {
            SpeechLog.error(TAG, "createInstance | ctx = null");
            return null;
        }

        Context appCtx = context.getApplicationContext();
        if (appCtx == null) {
            SpeechLog.error(TAG, "createInstance | appCtx = null");
            return null;
        }

        if (sInstance == null) {
            synchronized (SpeechSynthesizerExt.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new SpeechSynthesizerExt(appCtx);
                    } catch (SpeechException e) {
                        SpeechLog.errorThrowable(TAG, "", e);
                    }
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns the current instance under the class lock; it is null before creation and after
     * destroy.
     */
    public static SpeechSynthesizerExt getInstance() {
        synchronized (SpeechSynthesizerExt.class) {
            return sInstance;
        }
    }

    /**
     * Only the current instance can be destroyed; a repeated call logs and returns. Pending posted
     * callbacks are dropped, the factory's synthesizer is destroyed and sInstance is cleared, so a
     * later createInstance builds a new object.
     */
    public void destroy() {
        SpeechLog.info(TAG, "destroy | begin");
        synchronized (SpeechSynthesizerExt.class) {
            if (this != sInstance) {
                SpeechLog.error(TAG, "destroy | already destroyed");
                return;
            }

            this.mUiHandler.removeCallbacksAndMessages((Object) null);
            SpeechFactory.destroySpeechSynthesizer();
            sInstance = null;
        }

        SpeechLog.info(TAG, "destroy | end");
    }

    /**
     * A SpeechException thrown here propagates to createInstance, which logs it and returns null.
     */
    private SpeechSynthesizerExt(Context ctx) throws SpeechException {
        SpeechLog.info(TAG, "constructor | begin");
        this.mCtx = ctx;
        Config.init(this.mCtx);
        this.mSpeechSynthesizer = SpeechFactory.createSpeechSynthesizer(this.mCtx);

        this.mSdkParams.put("engine_type", "local");
        SpeechLog.info(TAG, "constructor | end");

    }

    /**
     * Does not touch the engine or use bundleParams beyond logging; it only posts onInit(null) to
     * the main thread. The callback therefore runs after this method returns, even on the main
     * thread. With a null listener, nothing is posted.
     */
    public void initEngine(Bundle bundleParams, final IInitListener listener) {
        SpeechLog.info(TAG, "initEngine | bundleParams = " + bundleParams + ", listener = " + listener);
        synchronized (SpeechSynthesizerExt.class) {
            if (this != sInstance) {
                SpeechLog.error(TAG, "initEngine | already destroyed");
                return;
            }

            if (listener == null) {
                SpeechLog.error(TAG, "initEngine | listener = null");
            } else {
                this.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInit((Bundle) null);
                        SpeechLog.info(SpeechSynthesizerExt.TAG, "after callback onInit");
                    }
                });
            }
        }
    }

    /**
     * Returns false once destroyed instead of querying the engine.
     */
    public boolean isSpeaking() {
        SpeechLog.info(TAG, "isSpeaking");
        synchronized (SpeechSynthesizerExt.class) {
            if (this == sInstance) {
                return this.mSpeechSynthesizer.isSpeaking();
            } else {
                SpeechLog.error(TAG, "isSpeaking | already destroyed");
                return false;
            }
        }
    }

    public void pauseSpeaking() {
        SpeechLog.info(TAG, "pauseSpeaking");
        synchronized (SpeechSynthesizerExt.class) {
            if (this == sInstance) {
                this.mSpeechSynthesizer.pause();
            } else {
                SpeechLog.error(TAG, "pauseSpeaking | already destroyed");
            }
        }
    }

    public void resumeSpeaking() {
        SpeechLog.info(TAG, "resumeSpeaking");
        synchronized (SpeechSynthesizerExt.class) {
            if (this == sInstance) {
                this.mSpeechSynthesizer.resume();
            } else {
                SpeechLog.error(TAG, "resumeSpeaking | already destroyed");
            }
        }
    }

    /**
     * Returns 22001 if this object was destroyed, 20012 for a null or empty key, and 0 otherwise.
     * The key "params" bulk-loads a string through ParamMap.parse, and an empty value for it
     * clears every stored parameter, including the default engine_type. For any other key, an
     * empty value removes that key.
     */
    public int setParameter(String key, String value) {
        SpeechLog.info(TAG, "setParameter | key = " + key + ", value = " + value);
        synchronized (SpeechSynthesizerExt.class) {
            if (this != sInstance) {
                SpeechLog.error(TAG, "setParameter | already destroyed");
                return 22001;
            } else if (TextUtils.isEmpty(key)) {
                SpeechLog.error(TAG, "setParameter | key is empty");
                return 20012;
            } else {
                if (key.equals("params")) {
                    if (TextUtils.isEmpty(value)) {
                        this.mSdkParams.clear();
                    } else {
                        this.mSdkParams.parse(value);
                    }
                } else if (TextUtils.isEmpty(value)) {
                    this.mSdkParams.remove(key);
                } else {
                    this.mSdkParams.put(key, value);
                }

                return 0;
            }
        }
    }


    public void startSpeaking(String text, final ITtsListener listener) {
        SpeechLog.info(TAG, "startSpeaking | listener = " + listener + ", SDK VERSION_CODE: " + Config.VERSION_CODE);

        synchronized (SpeechSynthesizerExt.class) {

            if (this != sInstance) {
                SpeechLog.error(TAG, "startSpeaking | already destroyed");
                return;
            } else if (listener == null) {
                SpeechLog.error(TAG, "startSpeaking | listener = null");
                return;
            } else {
                // Logs the params only when the current level is at or below LOG_LVL_DEBUG (3): at
                // level 2 (verbose) they print, and at level 4 (info) they do not.
                if (SpeechConstant.LOG_LVL_DEBUG >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "params: " + this.mSdkParams.toString());
                }

                // 克隆一份参数，再把对外的key映射为引擎内部使用的key
                ParamMap params = this.mSdkParams.clone();
                // Renaming works on the clone, so mSdkParams keeps the public names for the next
                // call; for example, role_name=A becomes role=A only in this copy.
                params.aliasKeys(KEY_MAP);
                // Both resource entries are taken out so setParams does not pass them to the
                // engine. They are used only to locate the role's resource below.
                String resType = params.remove("tts_model_res_type");
                String resDirPath = params.remove("tts_model_res_dir_path");
                String roleName = params.get("role");
                boolean isError = false;
                String fullResInfo;
                // Role resolution applies only when tts_engine_type is local, which is the
                // constructor default after renaming. Any other engine type goes to the engine
                // with the params as set.
                if ("local".equals(params.get("tts_engine_type"))) {
                    fullResInfo = null;

                    if (!TextUtils.isEmpty(roleName)) {

                        // The caller's role name serves only as a lookup key in
                        // RoleResources.roles; on success, the engine receives the entry's
                        // roleName instead.
                        RoleResources.RoleInfo roleInfo = RoleResources.roles.get(roleName);
                        if (roleInfo != null) {
                            String resName = roleInfo.resName;
                            fullResInfo = RoleResources.getFullResInfo(this.mCtx, resType, resDirPath, resName);
                            if (fullResInfo == null) {
                                isError = true;
                                SpeechLog.error(TAG, "get fullResInfo failed, resName = " + resName);
                            } else {
                                roleName = roleInfo.roleName;
                            }
                        } else {
                            isError = true;
                            SpeechLog.error(TAG, "can't find roleName = " + roleName);
                        }
                    } else {
                        isError = true;
                        SpeechLog.error(TAG, "roleName is empty");
                    }

                    // The isEmpty check also rejects a resolved entry whose roleName is empty. On
                    // any failure, the listener gets onCompleted with error 24001 and then onEnd,
                    // both posted to the main thread, and the engine is not started.
                    if (isError || TextUtils.isEmpty(roleName)) {
                        this.mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCompleted(new SpeechException(24001, "tts res param or role is invalid."));
                                listener.onEnd();
                            }
                        });
                        return;
                    }

                    params.put("tts_res_info", fullResInfo);
                    params.put("role", roleName);
                }

                Config.applyParams(params);
                this.mSpeechSynthesizer.setParams(params);
                SynthesizerCallback callbackAdapter = new TtsCallbackAdapter(listener);
                this.mSpeechSynthesizer.startSpeaking(text, callbackAdapter);
            }
        }
    }

    public void stopSpeaking() {
        SpeechLog.info(TAG, "stopSpeaking");
        synchronized (SpeechSynthesizerExt.class) {
            if (this == sInstance) {
                this.mSpeechSynthesizer.stop(false);
            } else {
                SpeechLog.error(TAG, "stopSpeaking | already destroyed");
            }
        }
    }


    /**
     * Forwards each engine callback directly to ITtsListener, not through mUiHandler, so it runs
     * on whatever thread the engine calls from.
     */
    public final class TtsCallbackAdapter implements SynthesizerCallback {
        public final ITtsListener listener;

        public TtsCallbackAdapter(ITtsListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCompleted(SpeechException2 error) {
            Object listenerErr = null;
            // A null error is passed on as null; otherwise the code and description are copied
            // into a SpeechException.
            if (error != null) {
                listenerErr = new SpeechException(error.getErrorCode(), error.getDescription());
            }

            this.listener.onCompleted((SpeechException) listenerErr);
        }

        @Override
        public void onBufferProgress(int begin, int position, int offset, String info) {
            this.listener.onBufferProgress(begin, position, offset, info);
        }

        @Override
        public void onEnd() {
            this.listener.onEnd();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            this.listener.onEvent(eventType, arg1, arg2, obj);
        }

        @Override
        public void onSpeakBegin() {
            this.listener.onSpeakBegin();
        }

        @Override
        public void onSpeakPaused() {
            this.listener.onSpeakPaused();
        }

        @Override
        public void onSpeakProgress(int begin, int position, int offset) {
            this.listener.onSpeakProgress(begin, position, offset);
        }

        @Override
        public void onSpeakResumed() {
            this.listener.onSpeakResumed();
        }
    }
}
