/*
 * Runs a wake-word engine through the EngineState values. The constructor loads the main accessor
 * and, when SpeechConfig.FLAG_ENABLED is set, a second "lpc" accessor. start posts an init request
 * to a background HandlerThread, and InitHandler loads the models there and moves the state to
 * IDLE. From IDLE, create moves to VERIFY and update moves to ENROLL. In VERIFY, an lpc hit is
 * replayed through CaeEngine, whose output feeds the main accessor, and pendingResult and
 * caeResultPending merge both verdicts into one callback. Most public methods lock on the instance
 * and check the state before touching an accessor.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface methods map to engine operations by their bodies, not their names. getStatus, update,
 * writeData, setFlag and getState serve enrollment. create, readData, getErrorCode and getVersion
 * serve verification. The log line at the top of each method names the operation it performs.
 */
public class IvwEngine implements WakeEngine {
    public IvwResLoader resourceManager = null;
    public SpeechEngine3 ivwAccessor = null;
    public EngineListener callback = null;
    public SpeechEngine3 lpcAccessor = null;
    /**
     * Volatile because setParam and getParam read it without the lock. It stays UNLOAD when the
     * constructor cannot get the main accessor, and start and create reject that state.
     */
    public volatile EngineState state = EngineState.UNLOAD;
    /**
     * Created lazily by the first start on its own HandlerThread and reused by later starts.
     * release quits its looper.
     */
    public InitHandler handler = null;
    /**
     * InitHandler clears these three fields before each load and sets them only after the main
     * accessor loads, so a failed init leaves them null.
     */
    public String wakeModelResInfo;
    public String vprModelResInfo = null;
    public String vprEnrollResPath = null;
    /**
     * Filled by update from the ";"-separated enroll path. ivwCallback.onPrepare indexes it from
     * 0, so update must have run before the main accessor calls onPrepare.
     */
    public String[] enrollResPaths = null;
    /**
     * The map last passed to applyParams. caeAudioCallback.onEndAudio and the interrupt-scene
     * restart in setParam reuse it.
     */
    public ParamMap params;
    /**
     * Elapsed milliseconds reported by getParam. Both values stay -1 until the matching load has
     * been measured.
     */
    public long wakeupInitTimeCost = -1L;
    public long enrollInitTimeCost = -1L;
    public VadAudioFileWriter audioListener;
    /**
     * Set through setParam("is_use_cae"). When false, the CAE power and AGC settings are skipped
     * and CAE is not restarted on a scene change.
     */
    public boolean useCae = true;
    /**
     * Tells onEndAudio whether the main accessor has already delivered a result for the current
     * lpc hit. lpcCallback clears it when a replay starts and ivwCallback.onError sets it, so
     * onEndAudio skips a second delivery of the same hit.
     */
    public boolean caeResultPending = false;
    /**
     * Static, so every IvwEngine instance shares one interrupt-scene flag.
     */
    public static volatile boolean interruptWakeupScene;
    /**
     * Listener registered on the main accessor in the constructor and detached in release.
     */
    public WakeupCallback ivwCallback = new WakeupCallback() {
        @Override
        public int onPrepare(WakeupConfig config) {
            // Creates the parent folder of the first enroll path so the accessor can write its
            // record files there.
            File enrollResDir = (new File(enrollResPaths[0])).getParentFile();
            if (enrollResDir != null) {
                enrollResDir.mkdirs();
            }

            // Registers each enroll path with the accessor by index and returns the first non-zero
            // code. Paths already added to resourceManager before a failure stay registered.
            for (int i = 0; enrollResPaths.length > i; ++i) {
                String enrollResPath = enrollResPaths[i];
                int errorCode = ivwAccessor.setRecordParam(i, enrollResPath);
                if (errorCode != 0) {
                    return errorCode;
                }

                resourceManager.addResPath(enrollResPath);
            }

            // Reached only after every path was accepted, and forwarded to the listener's
            // onSessionStop.
            if (callback != null) {
                callback.onSessionStop(config);
            }

            return 0;
        }

        @Override
        public void onStart(WakeupConfig config) {
            if (callback != null) {
                callback.onSessionStart(config);
            }

        }

        @Override
        public void onError(VerifyResult result) {
            if (callback != null) {
                // Marks the hit as delivered so caeAudioCallback.onEndAudio does not report
                // pendingResult again.
                caeResultPending = true;
                // When an lpc hit is pending, its primaryParams are attached to this result, with
                // bufC replaced by the main accessor's result bytes. The pending hit is then
                // dropped so it is delivered only once.
                if (pendingResult != null) {
                    pendingResult.primaryParams.bufC = ivwAccessor.getResultBytes();
                    result.primaryParams = pendingResult.primaryParams;
                    pendingResult = null;
                }

                // In the interrupt scene with FLAG_ENABLED set, results whose
                // secondaryParams.enabled is false are logged and not passed to the listener.
                if (SpeechConfig.FLAG_ENABLED && interruptWakeupScene && !result.secondaryParams.enabled) {
                    SpeechLog.info("IvwEngine", "ignore fail wakeup result in interrupt wakeup scene");
                } else {
                    SpeechLog.info("IvwEngine", "call back ivw result");
                    callback.onSessionResult(result);
                }
            }

        }

        @Override
        public void onEnd(WakeupConfig config) {
            if (callback != null) {
                callback.onSessionError(config);
            }

        }
    };
    /**
     * Listener for the lpc accessor. Only onError does work: it starts the CAE replay of the
     * detected wake audio.
     */
    public WakeupCallback lpcCallback = new WakeupCallback() {
        @Override
        public int onPrepare(WakeupConfig config) {
            return 0;
        }

        @Override
        public void onStart(WakeupConfig config) {
        }

        @Override
        public void onError(VerifyResult result) {
            // Acts only on results that carry audio in bufB, and only while a listener is set.
            if (callback != null && result.primaryParams.bufB != null) {
                // Held until the main accessor's verdict in ivwCallback.onError or the end of the
                // CAE replay in onEndAudio completes it.
                pendingResult = result;
                byte[] lpcWakeAudio = result.primaryParams.bufB;
                int lpcAudioLen = lpcWakeAudio.length;
                caeResultPending = false;
                if (audioListener != null) {
                    // Closing and reopening the writer starts a new set of files before the wake
                    // audio is written.
                    audioListener.closeFiles();
                    audioListener.open();
                    audioListener.writeWakeUpAudio(lpcWakeAudio, 0, lpcAudioLen);
                }

                int maxPower;
                // maxPower is first the peak of the whole wake audio, passed to CAE as text. The
                // loop below then reuses the same variable as a block length.
                if (useCae) {
                    // peak level of the wake audio
                    maxPower = PcmLevels.peakAmplitude(lpcWakeAudio, lpcAudioLen, 0);
                    CaeEngine.peekInstance().setParam("cae_max_power", maxPower + "");
                }

                // feed the LPC wake audio to CAE in blocks of 25600 bytes
                for (int i = 0; i < lpcAudioLen; i += 25600) {
                    // Each block is at most 25600 bytes. For example, 60000 bytes of wake audio go
                    // out as blocks of 25600, 25600 and 8800.
                    maxPower = Math.min(25600, lpcAudioLen - i);
                    byte[] bytes = new byte[maxPower];
                    System.arraycopy(lpcWakeAudio, i, bytes, 0, maxPower);
                    CaeEngine.peekInstance().writeAudio(bytes, maxPower);
                }

                SpeechLog.info("IvwEngine", "begin cae end audio");
                // Ends the replay. pendingResult stays set until ivwCallback.onError or
                // caeAudioCallback.onEndAudio consumes it.
                CaeEngine.peekInstance().endAudio();
                SpeechLog.info("IvwEngine", "LPC Wakeup score = " + result.primaryParams.endPos + " -- lpcWakeAudio size = " + lpcWakeAudio.length);
            }

        }

        @Override
        public void onEnd(WakeupConfig config) {
        }
    };
    /**
     * The lpc hit waiting for the main accessor's verdict. It is null when no replay is in
     * progress.
     */
    public VerifyResult pendingResult = null;
    /**
     * Registered on CaeEngine by create and by setParam, but only outside the interrupt scene. CAE
     * output reaches the main accessor through this listener.
     */
    public CaeEngine.EngineListener caeAudioCallback = new CaeEngine.EngineListener() {
        @Override
        public void onAudio(byte[] audioBytes, int size) {
            if (audioListener != null) {
                // The processed audio goes to the file writer first, then into the main accessor
                // for a second check.
                audioListener.writeOriginalAudio(audioBytes, 0, size);
            }

            ivwAccessor.writeAudio(audioBytes, size);
        }

        @Override
        public void onEndAudio() {
            SpeechLog.info("IvwEngine", "cae already end audio");

            // Stopping and starting CAE resets it for the next replay. Any exception is only
            // printed, and the result handling below still runs.
            try {
                if (CaeEngine.peekInstance() != null) {
                    CaeEngine.peekInstance().stop();
                    CaeEngine.peekInstance().start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same accessor call that getErrorCode uses for a verify flush, made here before
            // the result bytes are read.
            ivwAccessor.getBufferSize();
            // Delivers the lpc hit on its own only when the main accessor did not already report
            // during the replay. It is completed with the accessor's current result bytes.
            if (!caeResultPending && callback != null && pendingResult != null) {
                SpeechLog.info("IvwEngine", "call back lpc result");
                pendingResult.primaryParams.bufC = ivwAccessor.getResultBytes();
                callback.onSessionResult(pendingResult);
            }

            // Both values are reset whether or not a result was sent, so the next lpc hit starts
            // clean.
            caeResultPending = false;
            pendingResult = null;
            SpeechLog.info("IvwEngine", "ivw already end audio");
            // Applies the last stored params again to restart the main engine for the next wakeup,
            // only while verifying; this needs params to have been set by an earlier applyParams.
            synchronized (IvwEngine.this) {
                // The check and the re-apply happen under the engine lock, so the state cannot
                // leave VERIFY between them.
                if (EngineState.VERIFY == currentState()) {
                    applyParams(params);
                }
            }
        }
    };

    /**
     * The static helpers below read or write one field, or forward one call, on the given engine.
     * They do no checks or locking, and the setters return the stored value.
     */
    public static String setVprEnrollResPath(IvwEngine engine, String value) {
        return engine.vprEnrollResPath = value;
    }

    public static long setWakeupInitTimeCost(IvwEngine engine, long value) {
        return engine.wakeupInitTimeCost = value;
    }

    public static SpeechEngine3 getLpcAccessor(IvwEngine engine) {
        return engine.lpcAccessor;
    }

    public static VerifyResult getPendingResult(IvwEngine engine) {
        return engine.pendingResult;
    }

    public static VerifyResult setPendingResult(IvwEngine engine, VerifyResult value) {
        return engine.pendingResult = value;
    }

    public static SpeechEngine3 getIvwAccessor(IvwEngine engine) {
        return engine.ivwAccessor;
    }

    public static boolean isInterruptWakeupScene() {
        return interruptWakeupScene;
    }

    public static String[] getEnrollResPaths(IvwEngine engine) {
        return engine.enrollResPaths;
    }

    public static IvwResLoader getResourceManager(IvwEngine engine) {
        return engine.resourceManager;
    }

    public static VadAudioFileWriter getAudioListener(IvwEngine engine) {
        return engine.audioListener;
    }

    public static boolean isUseCae(IvwEngine engine) {
        return engine.useCae;
    }

    public static ParamMap getParams(IvwEngine engine) {
        return engine.params;
    }

    public static EngineListener getCallback(IvwEngine engine) {
        return engine.callback;
    }

    public static boolean isCaeResultPending(IvwEngine engine) {
        return engine.caeResultPending;
    }

    /**
     * Calls applyParams without taking the engine lock. Callers that need the state to stay fixed
     * must hold it themselves.
     */
    public static int applyParamsTo(IvwEngine engine, ParamMap value) {
        return engine.applyParams(value);
    }

    public static boolean setCaeResultPending(IvwEngine engine, boolean value) {
        engine.caeResultPending = value;
        return value;
    }

    public static EngineState getStateOf(IvwEngine engine) {
        return engine.currentState();
    }

    public static void notifyInit(IvwEngine engine, InitListener listener, SpeechException2 exception) {
        engine.dispatchInit(listener, exception);
    }

    public static void setStateOf(IvwEngine engine, EngineState value) {
        engine.setState(value);
    }

    public static String setWakeModelResInfo(IvwEngine engine, String value) {
        return engine.wakeModelResInfo = value;
    }

    public static String setVprModelResInfo(IvwEngine engine, String value) {
        return engine.vprModelResInfo = value;
    }

    /**
     * The state moves from UNLOAD to UNINIT when an accessor reports it is available. With
     * FLAG_ENABLED, an available lpc accessor also sets UNINIT. When the main accessor cannot be
     * created, nothing else is loaded and the state stays UNLOAD.
     */
    public IvwEngine(Context context, String res, IvwResLoader resLoader) {
        this.resourceManager = resLoader;
        this.ivwAccessor = EngineLoader.createIvw("ivw_6.0");
        String message = "IvwEngine";
        String errorMessage;
        if (this.ivwAccessor != null) {
            this.ivwAccessor.setListener(this.ivwCallback);
            if (!this.ivwAccessor.isAvailable(context)) {
                SpeechLog.error("IvwEngine", "lib load failed");
            } else {
                errorMessage = "ivw lib loaded, version = " + this.ivwAccessor.getVersion();
                SpeechLog.info("IvwEngine", errorMessage);
                this.setState(EngineState.UNINIT);
            }

            // Without FLAG_ENABLED, lpcAccessor stays null. readData then always feeds the main
            // accessor, and create skips the lpc start.
            if (SpeechConfig.FLAG_ENABLED) {
                this.lpcAccessor = EngineLoader.createIvw("lpc");
                if (this.lpcAccessor != null) {
                    this.lpcAccessor.setListener(this.lpcCallback);
                    if (!this.lpcAccessor.isAvailable(context)) {
                        SpeechLog.error("IvwEngine", "lpc lib load failed");
                    } else {
                        errorMessage = "lpc lib loaded, version = " + this.lpcAccessor.getVersion();
                        SpeechLog.info("IvwEngine", errorMessage);
                        this.setState(EngineState.UNINIT);
                    }
                } else {
                    errorMessage = "constructor | LPCAccessor = null";
                    SpeechLog.error(message, errorMessage);
                }
            }
        } else {
            errorMessage = "constructor | IvwAccessor = null";
            SpeechLog.error(message, errorMessage);
        }

    }

    /**
     * A null exception tells the listener that init succeeded, as handleInit passes on success.
     * Any other value carries the failure code and reason.
     */
    public final void dispatchInit(InitListener initListener, SpeechException2 exception) {
        initListener.onError(exception);
        String logMessage = "after callback onInit | se = " + exception;
        SpeechLog.info("IvwEngine", logMessage);
    }

    public final EngineState currentState() {
        return this.state;
    }

    public final void setState(EngineState state) {
        this.state = state;
    }

    public void setAudioListener(VadAudioFileWriter listener) {
        this.audioListener = listener;
    }

    /**
     * Sends the stored params to the main accessor and starts it. engine_type defaults to 256 and
     * is tested bit by bit. For example, 768 sets both bits, so wake_cm and vpr_cm are both sent,
     * and the vpr fields must be non-empty. A failed engine_type or a missing vpr field returns at
     * once. Otherwise the result is the code from getProgress.
     */
    public final int applyParams(ParamMap params) {
        // Stored before any check, so even a failing call changes what onEndAudio and setParam
        // later re-apply.
        this.params = params;
        int engineType = params.getInt("engine_type", 256);
        String engineTypeStr = engineType + "";
        int errorCode = this.ivwAccessor.setParam("engine_type", engineTypeStr);
        String wakeCmValue;
        if (0 != errorCode) {
            wakeCmValue = "setParam engineType errorCode = " + errorCode;
            SpeechLog.error("IvwEngine", wakeCmValue);
            return errorCode;
        }

        if (256 == (engineType & 256)) {
            String wakeCm = this.params.getString("wake_cm", "0");
            errorCode = this.ivwAccessor.setParam("wake_cm", wakeCm);
        }

        if (512 == (engineType & 512)) {
            if (TextUtils.isEmpty(this.vprModelResInfo)) {
                SpeechLog.error("IvwEngine", "mVprModelResInfo is empty");
                // Returned before vpr_cm or any later key is sent, so the accessor is not started.
                return 25107;
            }

            if (TextUtils.isEmpty(this.vprEnrollResPath)) {
                SpeechLog.error("IvwEngine", "mVprEnrollResPath is empty");
                return 100610;
            }

            wakeCmValue = this.params.getString("vpr_cm", "0");
            errorCode = this.ivwAccessor.setParam("vpr_cm", wakeCmValue);
        }

        // These optional keys are forwarded only when present, so otherwise the accessor keeps its
        // own values. The two SNR values are sent as integers, with defaults of 130 and 50.
        if (this.params.contains("is_vpr_self_adapt")) {
            errorCode = this.ivwAccessor.setParam("is_vpr_self_adapt", this.params.get("is_vpr_self_adapt"));
        }

        if (this.params.contains("is_vpr_self_adapt_debug")) {
            errorCode = this.ivwAccessor.setParam("is_vpr_self_adapt_debug", this.params.get("is_vpr_self_adapt_debug"));
        }


        if (this.params.contains("ivw_snr_threshold")) {
            errorCode = this.ivwAccessor.setParam("ivw_snr_threshold", "" + this.params.getInt("ivw_snr_threshold", 130));
        }

        if (this.params.contains("ivw_snr_eos")) {
            errorCode = this.ivwAccessor.setParam("ivw_snr_eos", "" + this.params.getInt("ivw_snr_eos", 50));
        }

        // Sent on every call, defaulting to "false".
        String useSecretCodec =  this.params.getString("is_use_secret_codec", "false");
        errorCode = this.ivwAccessor.setParam("is_use_secret_codec", useSecretCodec);
        // Starts the main accessor, and a failure is logged as a start error. Codes from the
        // optional setParam calls above are overwritten, so only this code is returned.
        errorCode = this.ivwAccessor.getProgress();
        if (0 != errorCode) {
            wakeCmValue = "start ivw errorCode = " + errorCode;
            SpeechLog.error("IvwEngine", wakeCmValue);
        }

        return errorCode;
    }

    @Override
    public void release() {
        String logMessage = "release";
        SpeechLog.info("IvwEngine", logMessage);
        // The DESTROYED state makes a second call a logged no-op.
        synchronized(this) {
            if (EngineState.DESTROYED == this.currentState()) {
                SpeechLog.warn("IvwEngine", "destroyed");
            } else {
                // The state is set before the teardown, so a queued init sees DESTROYED even
                // though the looper quits.
                this.setState(EngineState.DESTROYED);
                if (this.ivwAccessor == null) {
                    logMessage = "release | IvwAccessor = null";
                    SpeechLog.error("IvwEngine", logMessage);
                } else {
                    if (this.handler != null) {
                        // Quitting the looper drops any init message not yet handled.
                        this.handler.getLooper().quit();
                    }

                    // Calls the accessor methods that the verify and enroll stop paths use, then
                    // getState as handleInit does, before removing the listener.
                    this.ivwAccessor.getErrorCode();
                    this.ivwAccessor.getLastError();
                    this.ivwAccessor.getState();
                    this.ivwAccessor.setListener((WakeupCallback)null);
                    // Clearing the listener makes the null-guarded callbacks above do nothing from
                    // here on.
                    this.callback = null;
                    // The lpc accessor is detached and dropped. The main accessor object is kept
                    // but has no listener.
                    if (this.lpcAccessor != null) {
                        this.lpcAccessor.getErrorCode();
                        this.lpcAccessor.getState();
                        this.lpcAccessor.setListener((WakeupCallback)null);
                        this.lpcAccessor = null;
                    }
                }
            }
        }
    }

    @Override
    public void setListener(EngineListener listener) {
        synchronized(this) {
            callback = listener;
        }
    }

    @Override
    public int setParam(String key, String value) {
        // Returns 25000 before handling any key when there is no main accessor.
        if (ivwAccessor == null) {
            SpeechLog.error("IvwEngine", "setParam | IvwAccessor = null");
            return 25000;
        } else {
            if (key.equals("interrupt_wake_up_scene")) {
                try {
                    // Boolean.valueOf yields true only for "true" in any case. Null or any other
                    // text yields false.
                    boolean caeValue = Boolean.valueOf(value);
                    String content;
                    // A change of scene during verification stops it through getVersion (VERIFY to
                    // IDLE). It then restarts it through create with the last params, so the state
                    // ends up back in VERIFY. The static flag is updated only after this restart.
                    if (caeValue != interruptWakeupScene && this.currentState() == EngineState.VERIFY) {
                        this.getVersion();
                        content = "flush ivw engine, because of interruptWakeupScene changed before: " + interruptWakeupScene + " after: " + caeValue;
                        SpeechLog.debug("IvwEngine", content);
                        this.create(this.params);
                    }

                    interruptWakeupScene = caeValue;
                    if (CaeEngine.peekInstance() == null) {
                        content = "setParam | CaeEngine.getInstance = null";
                        SpeechLog.error("IvwEngine", content);
                    } else {
                        // With CAE in use, AGC is turned on exactly in the interrupt scene, and
                        // cae_max_power is then fixed at "20000". CAE is restarted so the settings
                        // take effect.
                        if (this.useCae) {
                            CaeEngine.peekInstance().setParam("is_agc_enable", interruptWakeupScene + "");
                            if (interruptWakeupScene) {
                                CaeEngine.peekInstance().setParam("cae_max_power", "20000");
                            }

                            CaeEngine.peekInstance().stop();
                            CaeEngine.peekInstance().start();
                        }

                        // Outside the interrupt scene, CAE output is routed back into the main
                        // accessor through caeAudioCallback.
                        if (!interruptWakeupScene) {
                            CaeEngine.peekInstance().setListener(this.caeAudioCallback);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (key.equals("is_use_cae")) {
                this.useCae = Boolean.valueOf(value);
            }

            // Every key reaches the main accessor, including the two handled above, and its code
            // is returned.
            int errorCode = ivwAccessor.setParam(key, value);
            return errorCode;
        }
    }

    @Override
    public String getParam(String key) {
        // Returns null for every key when there is no main accessor.
        if (ivwAccessor == null) {
            String errorMessage = "getParam | IvwAccessor = null";
            SpeechLog.error("IvwEngine", errorMessage);
            return null;
        } else {
            switch (key) {
                case "eng_ver":
                    return ivwAccessor.getVersion();
                case "lpc_eng_ver":
                    // Returns an empty string when no lpc accessor was loaded.
                    return lpcAccessor == null ? "" : lpcAccessor.getVersion();
                case "enroll_init_time_cost":
                    return String.valueOf(this.enrollInitTimeCost);
                case "is_use_cae":
                    String useCaeValue = "" + this.useCae;
                    // With FLAG_ENABLED, the reported value is true only when CAE is on and the
                    // interrupt scene is active. For example, useCae true with the scene off
                    // reports "false".
                    if (SpeechConfig.FLAG_ENABLED) {
                        useCaeValue = "" + (this.useCae && interruptWakeupScene);
                    }

                    return useCaeValue;
                case "wakeup_init_time_cost":
                    return String.valueOf(this.wakeupInitTimeCost);
                case "is_idle":
                    EngineState current = this.currentState();
                    String stateMessage = "getParam | state = " + current;
                    SpeechLog.info("IvwEngine", stateMessage);
                    // "true" only in IDLE. INITING, VERIFY and ENROLL all report "false".
                    return String.valueOf(EngineState.IDLE == current);
                default:
                    // Keys not handled here are answered by the main accessor.
                    return ivwAccessor.getParam(key);
            }
        }
    }

    @Override
    public void start(ParamMap params, InitListener listener) {
        SpeechLog.info("IvwEngine", "init");
        InitRequest initRequest;
        // Without a listener the call is only logged, because there is nowhere to report the
        // outcome.
        if (listener == null) {
            SpeechLog.error("IvwEngine", "listener: null");
        } else if (params == null) {
            this.dispatchInit(listener, new SpeechException2(20012, "params: null"));
        } else {
            synchronized(this) {
                EngineState current = this.currentState();
                String reason;
                if (EngineState.UNLOAD == current) {
                    reason = "lib load fail";
                    this.dispatchInit(listener, new SpeechException2(21002, reason));
                    return;
                }

                if (EngineState.DESTROYED == current) {
                    reason = "destroyed";
                    this.dispatchInit(listener, new SpeechException2(25101, reason));
                    return;
                }

                // UNINIT, IDLE and INITING pass these checks. A second start while INITING is
                // queued behind the first on the same thread.
                if (EngineState.VERIFY == current || EngineState.ENROLL == current) {
                    reason = "busy";
                    this.dispatchInit(listener, new SpeechException2(21005, reason));
                    return;
                }

                // INITING is set under the lock before the message is posted, so create and update
                // reject calls until handleInit finishes.
                this.setState(EngineState.INITING);
                if (this.handler == null) {
                    HandlerThread handlerThread = new HandlerThread("IvwEngine.Proc");
                    handlerThread.start();
                    Looper looper = handlerThread.getLooper();
                    this.handler = new InitHandler(looper);
                }
            }

            initRequest = new InitRequest();
            initRequest.params = params;
            initRequest.listener = listener;
            InitHandler initHandler = this.handler;
            // what = 1 is the only message handleMessage dispatches to handleInit.
            Message message = initHandler.obtainMessage(1, initRequest);
            message.sendToTarget();
        }
    }

    /**
     * Stops enrollment, and is allowed only in ENROLL. The state drops to IDLE before the accessor
     * calls, so it is IDLE even if getLastError returns a failure code.
     */
    @Override
    public int getState() {
        SpeechLog.info("IvwEngine", "enrollStop");
        synchronized(this) {
            EngineState current = this.currentState();
            if (EngineState.ENROLL != current) {
                String msg = "state = " + current;
                SpeechLog.error("IvwEngine", msg);
                return 25101;
            } else {
                this.setState(EngineState.IDLE);
                this.ivwAccessor.getSessionId();
                int errorCode = this.ivwAccessor.getLastError();
                return errorCode;
            }
        }
    }

    /**
     * Stops verification, and is allowed only in VERIFY. The state becomes IDLE first, and the lpc
     * accessor's result is ignored. The return value is the main accessor's code.
     */
    @Override
    public int getVersion() {
        SpeechLog.info("IvwEngine", "verifyStop");
        synchronized(this) {
            EngineState current = this.currentState();
            if (EngineState.VERIFY != current) {
                String msg = "state = " + current;
                SpeechLog.error("IvwEngine", msg);
                return 25101;
            } else {
                this.setState(EngineState.IDLE);
                if (lpcAccessor != null) {
                    lpcAccessor.getErrorCode();
                }
                return ivwAccessor.getErrorCode();
            }
        }
    }

    /**
     * Feeds verification audio, and is allowed only in VERIFY. The accessor that receives the
     * audio is picked per call from the static scene flag.
     */
    @Override
    public int readData(byte[] dataBytes, int dataLength) {
        synchronized(this) {
            EngineState state = this.currentState();
            if (EngineState.VERIFY != state) {
                String logMsg = "state = " + state;
                SpeechLog.error("IvwEngine", logMsg);
                return 25101;
            } else {
                SpeechEngine3 engineAccessor;
                // Outside the interrupt scene with lpc loaded, audio goes only to the lpc
                // accessor, and the main accessor sees it later through the CAE replay. In this
                // branch the raw audio is not written to the file writer.
                if (!interruptWakeupScene && this.lpcAccessor != null) {
                    engineAccessor = this.lpcAccessor;
                } else {
                    if (this.audioListener != null) {
                        this.audioListener.writeOriginalAudio(dataBytes, 0, dataLength);
                    }

                    engineAccessor = this.ivwAccessor;
                }

                return engineAccessor.writeAudio(dataBytes, dataLength);
            }
        }
    }

    /**
     * Deletes an enroll resource file. It returns false for an empty path, and otherwise returns
     * whether the file was deleted. The path is removed from resourceManager even when the
     * deletion fails.
     */
    @Override
    public boolean isSupported(String path) {
        String msg = "IvwEngine";
        String operation = "deleteEnrollRes | filePath = " + path;
        SpeechLog.info(msg, operation);
        synchronized(this) {
            boolean ret;
            if (TextUtils.isEmpty(path)) {
                ret = false;
            } else {
                ret = (new File(path)).delete();
                this.resourceManager.removeResPath(path);
            }

            operation = "deleteEnrollRes | ret = " + ret;
            SpeechLog.debug(msg, operation);
            return ret;
        }
    }

    /**
     * Checks only that enrollment is running: 0 in ENROLL, 25101 otherwise. Nothing is changed.
     */
    @Override
    public int getStatus() {
        SpeechLog.info("IvwEngine", "enrollStart");
        synchronized(this) {
            EngineState eState = this.currentState();
            if (EngineState.ENROLL != eState) {
                String msg = "state = " + eState;
                SpeechLog.error("IvwEngine", msg);
                return 25101;
            } else {
                return 0;
            }
        }
    }

    /**
     * Forwards straight to the main accessor, without the null check or the lock the other methods
     * use.
     */
    @Override
    public void init(EngineApi engine, AsrListener listener, Bundle bundle) {
        ivwAccessor.init(engine, listener, bundle);
    }

    /**
     * Lists the enroll resources in a folder. Only files whose absolute path is registered in
     * resourceManager count, and each name has ".irf" removed, so "user1.irf" yields "user1". It
     * returns null for an empty path, a missing path or a non-folder, and an empty array when
     * nothing matches.
     */
    @Override
    public String[] getList(String dirPath) {
        String msg = "IvwEngine";
        String operation = "queryEnrollRes | dirPath = " + dirPath;
        SpeechLog.info(msg, operation);
        synchronized(this) {
            String[] result;
            if (TextUtils.isEmpty(dirPath)) {
                result = null;
            } else {
                File dir = new File(dirPath);
                String warning;
                if (!dir.exists()) {
                    warning = "queryEnrollRes | dir not exist";
                    SpeechLog.warn(msg, warning);
                    return null;
                }

                File[] files = dir.listFiles();
                if (files == null) {
                    warning = "queryEnrollRes | dir is not a directory";
                    SpeechLog.warn(msg, warning);
                    return null;
                }

                List<String> list = new ArrayList<>();
                int fileCount = files.length;

                for(int i = 0; i < fileCount; ++i) {
                    File file = files[i];
                    String path = file.getAbsolutePath();
                    if (resourceManager.containsResPath(path)) {
                        String fileName = file.getName();
                        fileName = fileName.replace(".irf", "");
                        String fileMsg = "queryEnrollRes | name = " + fileName;
                        SpeechLog.debug(msg, fileMsg);
                        list.add(fileName);
                    }
                }

                result = (String[])list.toArray(new String[list.size()]);
            }

            return result;
        }
    }

    /**
     * Starts verification, and is allowed only from IDLE. The other states return their own codes,
     * checked in order. The main accessor starts through applyParams, then the lpc accessor
     * starts. The state becomes VERIFY only when both succeed. If the lpc start fails, the main
     * accessor has already started and the state stays IDLE.
     */
    @Override
    public int create(ParamMap params) {
        SpeechLog.info("IvwEngine", "verifyStart");
        synchronized(this) {
            if (params == null) {
                SpeechLog.error("IvwEngine", "params = null");
                return 20012;
            }

            int ret = 0;
            EngineState state = this.currentState();
            if (EngineState.UNLOAD == state) {
                SpeechLog.error("IvwEngine", "state = " + state);
                return 21002;
            }

            if (EngineState.UNINIT == state) {
                SpeechLog.error("IvwEngine", "state = " + state);
                return 25000;
            }

            if (EngineState.DESTROYED == state) {
                SpeechLog.error("IvwEngine", "state = " + state);
                return 25101;
            }

            if (EngineState.IDLE != state) {
                SpeechLog.error("IvwEngine", "state = " + state);
                return 21005;
            }

            ret = applyParams(params);
            if (ret != 0) {
                return ret;
            }

            if (lpcAccessor != null) {
                // The CAE listener is attached only outside the interrupt scene. A missing
                // CaeEngine is logged and an exception is printed, and the lpc start still runs.
                if (!interruptWakeupScene) {
                    try {
                        if (CaeEngine.peekInstance() == null) {
                            SpeechLog.error("IvwEngine", "verifyStart | CaeEngine is null");
                        } else {
                            CaeEngine.peekInstance().setListener(this.caeAudioCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ret = lpcAccessor.getProgress();
                if (0 != ret) {
                    String errorMessage = "start lpc errorCode = " + ret;
                    SpeechLog.error("IvwEngine", errorMessage);
                    return ret;
                }
            }

            setState(EngineState.VERIFY);
            return ret;
        }
    }

    /**
     * An enroll flush, allowed only in ENROLL. It returns the main accessor's code for the given
     * level.
     */
    @Override
    public int setFlag(int level) {
        SpeechLog.info("IvwEngine", "enrollFlush");
        synchronized(this) {
            EngineState eState = this.currentState();
            if (EngineState.ENROLL != eState) {
                String msg = "state = " + eState;
                SpeechLog.error("IvwEngine", msg);
                return 25101;
            } else {
                return this.ivwAccessor.setLogLevel(level);
            }
        }
    }

    /**
     * Starts enrollment from IDLE. The enroll path key is removed from the caller's map before the
     * rest goes to updateParams. Here engine_type must equal 512 exactly to take the vpr path, so
     * 768 takes the wake path, unlike the bit test in applyParams.
     */
    @Override
    public int update(ParamMap params) {
        SpeechLog.info("IvwEngine", "enrollStart");
        synchronized(this) {
            if (params == null) {
                SpeechLog.error("IvwEngine", "params = null");
                return 20012;
            }

            EngineState eState = this.currentState();
            if (EngineState.UNLOAD == eState) {
                SpeechLog.error("IvwEngine", "state = " + eState);
                return 21002;
            }

            if (EngineState.UNINIT == eState) {
                SpeechLog.error("IvwEngine", "state = " + eState);
                return 25000;
            }

            if (EngineState.DESTROYED == eState) {
                SpeechLog.error("IvwEngine", "state = " + eState);
                return 25101;
            }

            if (EngineState.IDLE != eState) {
                SpeechLog.error("IvwEngine", "state = " + eState);
                return 21005;
            }

            String enrollResPath = null;
            int engineType = params.getInt("engine_type", 256);
            int ret;
            String enrollName;
            if (512 == engineType) {
                if (TextUtils.isEmpty(this.vprModelResInfo)) {
                    enrollName = "mVprModelResInfo is empty";
                    SpeechLog.error("IvwEngine", enrollName);
                    return 25107;
                }

                enrollResPath = params.get("vpr_enroll_res_path");
                params.remove("vpr_enroll_res_path");
            } else {
                enrollResPath = params.get("wake_enroll_res_path");
                params.remove("wake_enroll_res_path");
            }

            enrollName = "EnrollResPath = " + enrollResPath;
            if (TextUtils.isEmpty(enrollResPath)) {
                SpeechLog.error("IvwEngine", "enrollResPath is empty");
                return 20012;
            } else {
                SpeechLog.info("IvwEngine", enrollName);
                // The path is split on ";", so "a.irf;b.irf" gives two entries, registered as
                // indexes 0 and 1 in onPrepare. Java's split drops trailing empty strings, so ";;"
                // gives length 0 and returns 20012.
                String[] splitPaths = enrollResPath.split(";");
                if (splitPaths != null && splitPaths.length != 0) {
                    enrollResPaths = splitPaths;
                    // enrollInitTimeCost times only the updateParams call, even when that call
                    // fails.
                    long costTimeRecord = SystemClock.elapsedRealtime();
                    ret = this.ivwAccessor.updateParams(params);
                    enrollInitTimeCost = SystemClock.elapsedRealtime() - costTimeRecord;
                    if (0 != ret) {
                        enrollName = "enrollCreate fail, errorCode: " + ret;
                        SpeechLog.error("IvwEngine", enrollName);
                        return ret;
                    }

                    // The VAD bounds are sent only when present, as integers with defaults of 510
                    // and 4000.
                    if (params.contains("ivw_vad_minms_min")) {
                        this.ivwAccessor.setOption("ivw_vad_minms_min", "" + params.getInt("ivw_vad_minms_min", 510));
                    }

                    if (params.contains("ivw_vad_minms_max")) {
                        this.ivwAccessor.setOption("ivw_vad_minms_max", "" + params.getInt("ivw_vad_minms_max", 4000));
                    }

                    // These three options are set on every call, and a missing key passes null for
                    // the first two.
                    String enrollAudioDir = params.get("vpr_enroll_output_audio_dir_path");
                    this.ivwAccessor.setOption("vpr_enroll_output_audio_dir_path", enrollAudioDir);
                    enrollName = params.get("vpr_enroll_name");
                    this.ivwAccessor.setOption("vpr_enroll_name", enrollName);
                    String enrollAudioCodec = params.getString("is_use_secret_codec", "false");
                    this.ivwAccessor.setOption("is_use_secret_codec", enrollAudioCodec);
                    String confirm = params.getString("wake_cm", "0");
                    // wake_cm is sent only when it differs from "0".
                    if (!TextUtils.equals(confirm, "0")) {
                        this.ivwAccessor.setParam("wake_cm", confirm);
                    }

                    // Starts enrollment on the accessor. The state becomes ENROLL only when this
                    // returns 0.
                    ret = this.ivwAccessor.getResultCount();
                    if (0 != ret) {
                        String enrollError = "enrollStart fail, errorCode: " + ret;
                        SpeechLog.error("IvwEngine", enrollError);
                        return ret;
                    } else {
                        this.setState(EngineState.ENROLL);
                        return ret;
                    }
                } else {
                    SpeechLog.error("IvwEngine", "splitEnrollResPaths is empty");
                    return 20012;
                }
            }
        }
    }

    /**
     * A verify flush, allowed only in VERIFY. The state is left as it is. The lpc accessor's
     * result is ignored, and the main accessor's code is returned.
     */
    @Override
    public int getErrorCode() {
        SpeechLog.info("IvwEngine", "verifyFlush");
        synchronized(this) {
            EngineState current = this.currentState();
            if (EngineState.VERIFY != current) {
                String msg = "state = " + current;
                SpeechLog.error("IvwEngine", msg);
                return 25101;
            } else {
                if (this.lpcAccessor != null) {
                    this.lpcAccessor.getErrorCode();
                }

                return this.ivwAccessor.getBufferSize();
            }
        }
    }

    /**
     * Feeds enrollment audio, allowed only in ENROLL. The audio goes to the accessor first and to
     * the file writer second, and the writer receives it even when the accessor reports an error.
     */
    @Override
    public int writeData(byte[] buffer, int size) {
        synchronized(this) {
            EngineState eState = this.currentState();
            if (EngineState.ENROLL != eState) {
                String msg = "state = " + eState;
                SpeechLog.error("IvwEngine", msg);
                return 25101;
            } else {
                int errorCode = this.ivwAccessor.readResult(buffer, size);
                if (this.audioListener != null) {
                    this.audioListener.writeOriginalAudio(buffer, 0, size);
                }

                return errorCode;
            }
        }
    }

    /**
     * Life cycle order: UNLOAD until an accessor loads, UNINIT until init succeeds, INITING while
     * init runs. Then IDLE, which switches to and from VERIFY or ENROLL, and DESTROYED after
     * release.
     */
    public enum EngineState {
        UNLOAD,
        UNINIT,
        INITING,
        IDLE,
        VERIFY,
        ENROLL,
        DESTROYED;

        private EngineState() {
        }
    }

    /**
     * Runs init on the "IvwEngine.Proc" thread. It holds the engine lock for the whole load, so
     * calls from other threads wait until it ends.
     */
    public class InitHandler extends Handler {
        public InitHandler(Looper looper) {
            super(looper);
        }

        public final void handleInit(Message message) {
            SpeechLog.info("IvwEngine", "onMsgInit");
            synchronized(IvwEngine.this) {
                IvwEngine.InitRequest request = (IvwEngine.InitRequest)message.obj;
                ParamMap params = (ParamMap)request.params;
                InitListener listener = (InitListener)request.listener;
                EngineState stateBefore = getStateOf(IvwEngine.this);
                String stateStr;
                SpeechException2 exp;
                // release may have run between posting the message and handling it. The listener
                // then gets 25101 and nothing is loaded.
                if (EngineState.DESTROYED == stateBefore) {
                    stateStr = "destroyed";
                    exp = new SpeechException2(25101, stateStr);
                    notifyInit(IvwEngine.this, listener, exp);
                    return;
                }

                // When the resource loader reports a change against "606", the state returns to
                // UNINIT and the listener gets 100501 without loading.
                if (getResourceManager(IvwEngine.this).isVersionChanged("606")) {
                    setStateOf(IvwEngine.this, EngineState.UNINIT);
                    stateStr = "ivw version changed";
                    exp = new SpeechException2(100501, stateStr);
                    notifyInit(IvwEngine.this, listener, exp);
                    return;
                }

                // The clock starts here, so wakeupInitTimeCost includes the getState call and the
                // field clearing.
                long costTimeRecord = SystemClock.elapsedRealtime();
                getIvwAccessor(IvwEngine.this).getState();
                setWakeModelResInfo(IvwEngine.this, null);
                setVprModelResInfo(IvwEngine.this, null);
                setVprEnrollResPath(IvwEngine.this, null);
                String wakeModelResInfo = params.get("wake_model_res_info");
                int lpcErrorCode;
                // An empty wake model info leaves the state UNINIT with 25107, before any accessor
                // is loaded.
                if (TextUtils.isEmpty(wakeModelResInfo)) {
                    setStateOf(IvwEngine.this, EngineState.UNINIT);
                    String msg = "wakeModelResInfo is empty";
                    SpeechException2 ex = new SpeechException2(25107, msg);
                    notifyInit(IvwEngine.this, listener, ex);
                    return;
                }

                String vprModelResInfo = params.get("vpr_model_res_info");
                String vprEnrollResPath = params.get("vpr_enroll_res_path");
                // The main accessor loads from the whole params map. The resource fields are kept
                // only when this returns 0.
                int errorCode = getIvwAccessor(IvwEngine.this).startRecognition(params);
                if (0 == errorCode) {
                    setWakeModelResInfo(IvwEngine.this, wakeModelResInfo);
                    setVprModelResInfo(IvwEngine.this, vprModelResInfo);
                    setVprEnrollResPath(IvwEngine.this, vprEnrollResPath);
                    // Measured before the lpc load, so the cost covers the main accessor only.
                    setWakeupInitTimeCost(IvwEngine.this, SystemClock.elapsedRealtime() - costTimeRecord);
                    if (getLpcAccessor(IvwEngine.this) != null) {
                        // The lpc accessor loads from the same params. If it fails, the state
                        // returns to UNINIT while the main accessor stays loaded and the resource
                        // fields stay set.
                        lpcErrorCode = getLpcAccessor(IvwEngine.this).startRecognition(params);
                        if (lpcErrorCode != 0) {
                            setStateOf(IvwEngine.this, EngineState.UNINIT);
                            String msg = "create fail";
                            SpeechException2 ex = new SpeechException2(lpcErrorCode, msg);
                            notifyInit(IvwEngine.this, listener, ex);
                            return;
                        }
                    }

                    // IDLE is set before the listener is told of success, so a create call made
                    // from the callback passes the state check.
                    setStateOf(IvwEngine.this, EngineState.IDLE);
                    notifyInit(IvwEngine.this, listener, (SpeechException2)null);
                } else {
                    setStateOf(IvwEngine.this, EngineState.UNINIT);
                    String msg = "create fail";
                    exp = new SpeechException2(errorCode, msg);
                    notifyInit(IvwEngine.this, listener, exp);
                }

            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            String otherError;
            // Only what = 1, posted by start, is handled. Any other message is logged and ignored.
            if (1 == what) {
                this.handleInit(msg);
            } else {
                otherError = "unsupported msg.what: " + what;
                SpeechLog.error("IvwEngine", otherError);
            }

        }
    }

    /**
     * Carries the start arguments to the handler thread. Both fields are untyped and are cast back
     * in handleInit.
     */
    public class InitRequest {
        public Object params = null;
        public Object listener = null;

        public InitRequest() {
        }
    }
}
