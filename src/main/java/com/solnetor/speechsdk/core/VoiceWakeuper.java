/*
 * Builds and drives wakeup sessions on top of the IVW, VAD, CAE, user-define and ASR engines. The
 * constructor obtains the IVW and VAD engines, plus the optm library when the IVW engine names
 * one. initialize runs engine setup, with ASR setup chained before IVW setup in one case. setParam
 * either forwards a key straight to an engine or records it in a field, and startListening replays
 * the recorded fields into each new WakeuperSession before starting it. Both adapter classes
 * re-post callbacks to the main thread, and destroy releases the engines.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.speechsdk.pro.MscNative;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the wakeup engines and hands a new WakeuperSession for each listening run. The shared lock
 * from the base class guards every public entry point except initCae, isListening, setWakeupParams
 * and getEngineVersions.
 */
public class VoiceWakeuper extends SpeechModuleBase {

    private static final String TAG = "VoiceWakeuper";

    /**
     * destroy clears ivwEngine, vadEngine, optmLib, caeEngine and vprEngine; asrEngine is only
     * replaced by a later initialize.
     */
    public SpeechEngine4 ivwEngine = null;
    public MscNative optmLib = null;
    public KwsLogSink vprEngine = null;
    public CaeEngine caeEngine = null;
    public VadEngine vadEngine = null;
    public AitalkEngine asrEngine = null;
    public ParamMap wakeupParams = null;

    /**
     * setParam records these values and startListening replays them into every new session, so a
     * setting made between runs applies to the next run. saveWakeupAudioPath is the only one
     * skipped when null.
     */
    public String isIvwSecondVerify = "true";
    public String isAgcEnable = "true";
    public String isSaveWakeupAudio = "false";
    public String saveWakeupAudioPath = null;
    public String isOutputWakeupAudio = "false";
    public String enrollExpectContent = "";
    public String isInterruptWakeUpScene = "false";
    public String tdResourcePath = null;
    public String isCheckEnrollVol = null;

    /**
     * Wraps a SpeechListener2 so that every callback is posted to the main looper instead of
     * running on the caller's thread. One Handler runs its posts in the order they were queued.
     */
    public final class ListenerAdapter implements SpeechListener2 {
        public Handler mainHandler = new Handler(Looper.getMainLooper());
        public SpeechListener2 listener;

        public ListenerAdapter(SpeechListener2 l) {
            this.listener = l;
        }

        @Override
        public void onResult(final List<ViaAsrResult> resultList, final boolean isLast, final Bundle extras) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(resultList, isLast, extras);
                }
            });
        }

        @Override
        public void onError(final SpeechException2 se) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(se);
                }
            });
        }

        @Override
        public void onRecordStart() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordStart();
                }
            });
        }

        @Override
        public void onRecordEnd() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRecordEnd();
                }
            });
        }

        @Override
        public void onEnd() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEnd();
                }
            });
        }

        @Override
        public void onEvent(final int eventType, final int arg1, final int arg2, final Bundle extras) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(eventType, arg1, arg2, extras);
                }
            });
        }

        @Override
        public void onVolume(final int volLevel) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVolume(volLevel);
                }
            });
        }
    }

    /**
     * Passes the engine's onError argument unchanged to ResultListener2.onResult, on the main
     * thread.
     */
    public final class InitCallbackAdapter implements ErrorCallback {
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public final ResultListener2 listener;

        public InitCallbackAdapter(ResultListener2 listener) {
            this.listener = listener;
        }

        @Override
        public void onError(final SpeechException2 se) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(se);
                    Logger2.info(TAG, "after callback onInit | se = " + se);
                }
            });
        }
    }

    /**
     * The engine directory is the parent of the app files directory plus "/". When the IVW engine
     * reports no optm_lib_name, optmLib stays null, and sessions then receive null through
     * setOptmUploader.
     */
    public VoiceWakeuper(Context ctx) {
        super(ctx);

        this.vadEngine = VadEngine.getInstance(ctx);

        String dir = this.context.getFilesDir().getParent() + "/";
        this.ivwEngine = AitalkLoader.obtainIvwEngine(this.context, dir);
        String optmLibName = this.ivwEngine.getParam("optm_lib_name");
        if (TextUtils.isEmpty(optmLibName)) {
            Logger2.error(TAG, "optmLibName is empty");
        } else {
            this.optmLib = MscNative.getInstance(this.context, optmLibName);
        }
    }

    /**
     * Holds the lock for the whole call. The base destroy is tried up to 40 times with a 40 ms
     * sleep after each failure, so the call can block for about 1.6 s. The engines are released
     * whether or not it succeeded, and the return value reflects only the base destroy.
     */
    @Override
    public boolean destroy() {
        synchronized (lock) {
            Logger2.info(TAG, "destroy");

            boolean ret = false;
            for (int i = 0; i < 40; ++i) {
                ret = super.destroy();
                if (ret) {
                    break;
                }
                SystemClock.sleep(40L);
            }

            if (caeEngine != null) {
                CaeEngine.releaseInstance();
                caeEngine = null;
            }

            if (vprEngine != null) {
                AitalkLoader.releaseUserDefineEngine();
                vprEngine = null;
            }

            if (optmLib != null) {
                MscNative.destroy();
                optmLib = null;
            }

            AitalkLoader.releaseIvwEngine();
            ivwEngine = null;

            if (vadEngine != null) {
                VadEngine.releaseInstance();
                vadEngine = null;
            }

            return ret;
        }
    }

    @Override
    public boolean stopThread() {
        // Not locked. A missing or dead thread counts as stopped and the reference is dropped; a
        // live thread is left running and the result is false.
        if (thread == null || !thread.isAlive()) {
            Logger2.info(TAG, "onFini  true");
            thread = null;
            return true;
        }
        Logger2.info(TAG, "onFini  false");
        return false;
    }

    @Override
    public boolean setParam(String key, String value) {
        synchronized (lock) {
            // These keys go straight to the IVW engine's setParam. They are not stored here, so
            // they are not replayed into later sessions.
            if ("is_vpr_self_adapt".equals(key) ||
                    "ivw_threshold_ratio_on_noise".equals(key) ||
                    "vpr_threshold_ratio_on_noise".equals(key) ||
                    "verify_noise_scene_threshold".equals(key) ||
                    "is_vpr_self_adapt_debug".equals(key) ||
                    "vpr_self_adapt_save_time_interval_min".equals(key) ||
                    "vpr_self_adapt_active_time_interval_min".equals(key) ||
                    "is_use_double_cm".equals(key) ||
                    "key_enroll_snr_quite_background_threshold".equals(key)) {
                this.ivwEngine.setParam(key, value);
                return true;
            }
            // Sent to the IVW engine and also stored through the base class.
            if ("enroll_vol_cm".equals(key)) {
                this.ivwEngine.setParam("enroll_vol_cm", value);
                return super.setParam(key, value);
            } else if ("is_check_enroll_vol".equals(key)) {
                this.isCheckEnrollVol = value;
                return true;
            } else if ("td_resource_path".equals(key)) {
                this.tdResourcePath = value;
                return true;
            } else if ("cae_max_power".equals(key)) {
                // cae_max_power is not recorded, so it reaches only the current session and gives
                // false when there is none.
                if (worker == null) {
                    Logger2.error(TAG, "setParameter | mSession: null");
                    return false;
                }
                int errorCode = ((WakeuperSession) worker).setParam(key, value);
                if (errorCode != 0) {
                    Logger2.error(TAG, "setParameter | mSession setParam fail, errorCode: " + errorCode);
                    return false;
                }
                return true;
            } else if ("interrupt_wake_up_scene".equals(key)) {
                // Recorded before the session check, so even a false return here leaves the value
                // to be replayed into later sessions by startListening while PRIMARY_FLAG_OFF is
                // true.
                this.isInterruptWakeUpScene = value;
                if (worker == null) {
                    Logger2.error(TAG, "setParameter | mSession: null");
                    return false;
                }
                int errorCode = ((WakeuperSession) worker).setParam(key, value);
                if (errorCode != 0) {
                    Logger2.error(TAG, "setParameter | mSession setParam fail, errorCode: " + errorCode);
                    return false;
                }
                return true;
            } else if ("vad_res_infos".equals(key)) {
                if (this.vadEngine != null) {
                    this.vadEngine.setRes(value);
                    return true;
                }
                return false;
            } else if ("ivw_keyword".equals(key)) {
                // Only "ivw_keyword_xvxv" sends "1" to the CAE engine; any other value sends "0".
                // Without a CAE engine nothing is recorded and the result is false.
                if (this.caeEngine != null) {
                    String tempvalue = "0";
                    if (value.equals("ivw_keyword_xvxv"))
                        tempvalue = "1";
                    this.caeEngine.setParam("ivw_keyword", tempvalue);
                    return true;
                }
                return false;
            } else if ("is_agc_enable".equals(key)) {
                // For this key and the ones below, the value is recorded before the engine check.
                // A false return still leaves it to be replayed by initCae or startListening.
                this.isAgcEnable = value;
                if (this.caeEngine != null) {
                    caeEngine.setParam("is_agc_enable", value);
                    return true;
                }
                return false;
            } else if ("is_ivw_second_verify".equals(key)) {
                this.isIvwSecondVerify = value;
                if (this.ivwEngine != null) {
                    this.ivwEngine.setParam("is_ivw_second_verify", value);
                    return true;
                }
                return false;
            } else if ("is_output_wakeup_audio".equals(key)) {
                this.isOutputWakeupAudio = value;
                if (this.ivwEngine != null) {
                    this.ivwEngine.setParam("is_output_wakeup_audio", value);
                    return true;
                }
                return false;
            } else if ("is_save_wakeup_audio".equals(key)) {
                this.isSaveWakeupAudio = value;
                if (this.ivwEngine != null) {
                    this.ivwEngine.setParam("is_save_wakeup_audio", value);
                    return true;
                }
                return false;
            } else if ("is_save_wakeup_audio_path".equals(key)) {
                this.saveWakeupAudioPath = value;
                if (this.ivwEngine != null) {
                    this.ivwEngine.setParam("is_save_wakeup_audio_path", value);
                    return true;
                }
                return false;
            } else if ("enroll_expect_content".equals(key)) {
                this.enrollExpectContent = value;
                if (this.ivwEngine != null) {
                    this.ivwEngine.setParam("enroll_expect_content", value);
                    return true;
                }
                return false;
            }

            // Every other key, including unknown ones, goes to the base class.
            return super.setParam(key, value);
        }
    }

    /**
     * Not locked itself; startListening calls it under the lock. Acquires the CAE engine only
     * while none is held and config's is_use_cae is true. It then pushes the recorded AGC flag and
     * is_mae_enable (default "true"), and each swath threshold only if config holds it.
     */
    public final void initCae() {
        if ((this.caeEngine == null) && (this.config.getBoolean("is_use_cae", false))) {
            this.caeEngine = CaeEngine.acquireInstance();
            if (this.caeEngine != null) {
                this.caeEngine.setParam("is_agc_enable", this.isAgcEnable);
                String mae_enable = this.config.getString("is_mae_enable", "true");
                this.caeEngine.setParam("is_mae_enable", mae_enable);
                if (config.contains("key_swath_rate_threshold")) {
                    this.caeEngine.setParam("key_swath_rate_threshold", config.getValue("key_swath_rate_threshold"));
                }
                if (config.contains("key_swath_sample_amplitude_threshold")) {
                    this.caeEngine.setParam("key_swath_sample_amplitude_threshold", config.getValue("key_swath_sample_amplitude_threshold"));
                }
            }
        }
    }

    /**
     * The result is the IVW engine's deleteEnrollRes for the path. It is false after destroy.
     */
    public boolean insertGrmPath(String grmPath) {
        synchronized (lock) {
            return this.ivwEngine == null ? false : this.ivwEngine.deleteEnrollRes(grmPath);
        }
    }

    /**
     * Not locked; true while the base class reports a worker that has not stopped.
     */
    public boolean isListening() {
        return !super.isWorkerStopped();
    }

    /**
     * The key is used as the query for queryEnrollRes; the result is null after destroy.
     */
    public String[] getStringArrayParam(String key) {
        synchronized (lock) {
            String[] ret = null;
            if (this.ivwEngine != null) {
                ret = this.ivwEngine.queryEnrollRes(key);
            }
            return ret;
        }
    }

    /**
     * Not locked. The map reaches sessions created later, through setEngineParams, not the one
     * already running.
     */
    public void setWakeupParams(ParamMap params) {
        this.wakeupParams = params;
    }

    /**
     * A null listener is only logged and no callback fires. An unfinished earlier session is
     * stopped before the new one replaces it. Callbacks go through ListenerAdapter, so even a
     * thread-creation failure (10101, then onEnd) reaches the listener on the main thread.
     */
    public void startListening(SpeechListener2 listener) {
        synchronized (lock) {
            if (listener == null) {
                Logger2.error(TAG, "startListening | listener = null");
                return;
            }

            if ((this.worker != null) && (!this.worker.isFinished())) {
                this.worker.stop(false);
            }

            final ListenerAdapter adaptor = new ListenerAdapter(listener);

            HandlerThread sessionThread = createHandlerThread(WakeuperSession.class.getSimpleName());
            if (sessionThread == null) {
                adaptor.onError(new SpeechException2(10101, "create session thread failed"));
                adaptor.onEnd();
                return;
            } else {
                this.worker = new WakeuperSession(this.context, this.config, sessionThread);
            }

            ((WakeuperSession) this.worker).setIvwEngine(this.ivwEngine);
            ((WakeuperSession) this.worker).setOptmUploader(this.optmLib);

            // The CAE engine is created here on first use, so setCaeEngine receives null while
            // is_use_cae is off.
            initCae();
            ((WakeuperSession) this.worker).setCaeEngine(this.caeEngine);
            ((WakeuperSession) this.worker).setVadEngine(this.vadEngine);
            ((WakeuperSession) this.worker).setAsrCallback(this.asrEngine);
            ((WakeuperSession) this.worker).setEngineParams(this.wakeupParams);
            // Under this flag the AGC value is recomputed from the interrupt-scene value before it
            // is replayed: "true" gives "true", and anything else, including the default "false",
            // gives "false". The field itself is overwritten, so the change carries into later
            // sessions.
            if (DefaultParams.PRIMARY_FLAG_OFF) {
                this.isAgcEnable = ("true".equals(this.isInterruptWakeUpScene)) ? "true" : "false";
                ((WakeuperSession) this.worker).setParam("interrupt_wake_up_scene", this.isInterruptWakeUpScene);
            }
            ((WakeuperSession) this.worker).setParam("is_check_enroll_vol", this.isCheckEnrollVol);
            ((WakeuperSession) this.worker).setParam("td_resource_path", this.tdResourcePath);
            ((WakeuperSession) this.worker).setParam("is_agc_enable", this.isAgcEnable);
            ((WakeuperSession) this.worker).setParam("is_ivw_second_verify", this.isIvwSecondVerify);
            ((WakeuperSession) this.worker).setParam("is_output_wakeup_audio", this.isOutputWakeupAudio);
            ((WakeuperSession) this.worker).setParam("is_save_wakeup_audio", this.isSaveWakeupAudio);
            ((WakeuperSession) this.worker).setParam("enroll_expect_content", this.enrollExpectContent);
            // isCheckEnrollVol and tdResourcePath default to null and are passed on as they are.
            // The session's startListening runs last, after every engine and parameter is set.
            if (this.saveWakeupAudioPath != null)
                ((WakeuperSession) this.worker).setParam("is_save_wakeup_audio_path", this.saveWakeupAudioPath);
            ((WakeuperSession) this.worker).startListening(adaptor);
        }
    }

    /**
     * Returns 21004 when no session has been created; otherwise it returns the session's own
     * result code.
     */
    public int writeAudio(byte[] buffer, int offset, int len) {
        synchronized (lock) {
            int ret;

            if (this.worker == null) {
                Logger2.warn(TAG, "writeAudio | no active session");
                ret = 21004;
            } else {
                ret = ((WakeuperSession) this.worker).writeAudio(buffer, offset, len);
            }

            return ret;
        }
    }

    /**
     * Asks the current session to end listening; without a session nothing happens.
     */
    public void stopListening() {
        synchronized (lock) {
            if (this.worker != null) {
                ((WakeuperSession) this.worker).endListening();
            }
        }
    }

    /**
     * true starts and false ends CAE processing in the current session; the result is the
     * session's code.
     */
    public int startOrEndVerify(boolean isStart) {
        synchronized (lock) {
            Logger2.info(TAG, "startOrEndVerifyAudio " + isStart);
            return ((WakeuperSession) this.worker).setCaeEnable(isStart);
        }
    }

    /**
     * The user-define engine is obtained on first use and shared with verifyVpr until destroy
     * releases it.
     */
    public int enrollVpr(ParamMap params) {
        synchronized (lock) {
            if (this.vprEngine == null) {
                this.vprEngine = AitalkLoader.obtainUserDefineEngine();
            }
            return this.vprEngine.generateWakeRes(params);
        }
    }

    public int verifyVpr(ParamMap params) {
        synchronized (lock) {
            if (this.vprEngine == null) {
                this.vprEngine = AitalkLoader.obtainUserDefineEngine();
            }
            return this.vprEngine.hanziToPinyin(params);
        }
    }

    /**
     * Full params are logged only at log level 3 or lower, and that logging runs before the lock
     * is taken. A null listener returns without any callback. For engine_type "vpr" with a
     * non-empty asr_model_res_info, ASR setup runs first at 16000 Hz. IVW init then starts from
     * its onBegin only when no error came back. Every other case starts IVW init at once, and both
     * paths report 21003 when the IVW engine is gone.
     */
    public void initialize(final ParamMap params, ResultListener2 listener) {
        {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "init | params: " + params + ", listener: " + listener);
            } else {
                Logger2.info(TAG, "init");
            }
        }

        synchronized (lock) {
            if (listener == null) {
                Logger2.error(TAG, "listener: null");
                return;
            }
            final InitCallbackAdapter adapter = new InitCallbackAdapter(listener);

            String engineType = params.getValue("engine_type");
            final String asr_model_res_info = params.getValue("asr_model_res_info");

            if ("vpr".equals(engineType) && !TextUtils.isEmpty(asr_model_res_info)) {
                // The new ASR engine replaces any earlier one and is handed to each later session
                // through setAsrCallback.
                this.asrEngine = AitalkLoader.obtainAsrEngine(this.context,
                        this.context.getFilesDir().getParent() + "/",
                        asr_model_res_info,
                        EngineFactory3.create(this.context, "aitalk"));

                Bundle initbBundle = new Bundle();
                initbBundle.putInt("sample_rate", 16000);
                initbBundle.putBoolean("is_only_ver_ctrl", false);
                asrEngine.init(new ResultCallback() {
                    @Override
                    public void onBegin(SpeechException2 se) {
                        if (se != null) {
                            adapter.onError(se);
                        } else if (ivwEngine == null) {
                            SpeechException2 se1 = new SpeechException2(21003, "mIvwEngine: null");
                            adapter.onError(se1);
                        } else {
                            ivwEngine.init(params, adapter);
                        }
                    }

                    @Override
                    public void onEvent2(String key, SpeechException2 se, String errorDesc) {
                        Logger2.info(TAG, "asr onBuildFinish");
                    }

                    @Override
                    public void onError(SpeechException2 se, String key, int errorCode, String errorDesc) {
                        Logger2.info(TAG, "asr  onAddLexiconFinish");
                    }
                }, initbBundle);
            } else {
                if (this.ivwEngine == null) {
                    SpeechException2 se1 = new SpeechException2(21003, "mIvwEngine: null");
                    adapter.onError(se1);
                } else {
                    this.ivwEngine.init(params, adapter);
                }
            }
        }
    }

    /**
     * Not locked. LinkedHashMap keeps the order cae, lpc, ivw, vad, vpr. A null engine adds no
     * entry, and vprVersion is left out when it is empty.
     */
    public Map<String, String> getEngineVersions() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (this.caeEngine != null) {
            String verCAE = this.caeEngine.getParam("eng_ver");
            map.put("caeEngine", verCAE);
        }
        if (this.ivwEngine != null) {
            String verLPC = this.ivwEngine.getParam("lpc_eng_ver");
            map.put("lpcEngine", verLPC);
            String verIVW = this.ivwEngine.getParam("eng_ver");
            map.put("ivwEngine", verIVW);
        }
        if (this.vadEngine != null) {
            String verVAD = this.vadEngine.getVersion();
            map.put("vadEngine", verVAD);
        }
        String verVPR = IvprEngine.getVersion();
        if (!TextUtils.isEmpty(verVPR)) {
            map.put("vprVersion", verVPR);
        }

        return map;
    }
}
