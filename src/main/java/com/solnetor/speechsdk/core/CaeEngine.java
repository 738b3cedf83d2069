/*
 * Wraps a scene-specific native accessor in one reference-counted shared engine that moves through
 * UNLOAD, UNINIT, IDLE and RUNNING. Callers acquire the instance, may set local tuning keys while
 * it is still UNLOAD, then call init, setListener and start, feed audio with writeAudio, and
 * finish with endAudio and stop. Processed audio flows back from the accessor through
 * mAudioListener to the registered EngineListener. Most public methods lock the instance and check
 * the state first, returning an error code rather than throwing. checkSwath is a separate clipping
 * check on raw PCM that uses only the two threshold fields.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CaeEngine {

    /**
     * Receives processed audio; start refuses to run while this is unset.
     */
    public interface EngineListener {
        void onAudio(byte[] audio, int endFlag);

        void onEndAudio();

    }

    /**
     * UNLOAD has no accessor, UNINIT has the library loaded but no successful create, IDLE is
     * created and stopped, and RUNNING accepts audio.
     */
    public enum EngineState {
        UNLOAD, UNINIT, IDLE, RUNNING
    }


    public EngineListener listener = null;
    /**
     * Volatile so a thread reading without the lock still sees the latest value.
     */
    public volatile EngineState state = EngineState.UNLOAD;


    /**
     * These four settings are stored here only while the state is UNLOAD; agcEnable and maeEnable
     * are pushed to each new accessor after create, and the two thresholds feed checkSwath.
     */
    public String agcEnable = "false";
    public String maeEnable = "true";

    /**
     * A share of one 640-sample block; for example 0.0125 of 640 is 8 samples.
     */
    public float swathRateThreshold = 0.0125f;// 1.25%

    public int sampleAmplitudeThreshold = 25000;

    public BaseEngine accessor = null;

    /**
     * Registered on each accessor in createEngine and detached in destroyEngine before that
     * accessor is dropped.
     */
    public final BaseEngine.AudioListener mAudioListener = new BaseEngine.AudioListener() {
        @Override
        public void onAudio(byte[] audio, int endFlag) {
            listener.onAudio(audio, endFlag);
        }

        @Override
        public void onEnd() {
            Logger2.info("CaeEngine", "onEndAudio");
            listener.onEndAudio();
        }
    };

    public String scene = null;
    public long initTimeCost = -1L;

    /**
     * Each acquireInstance must be paired with one releaseInstance, or the engine is torn down too
     * early or never.
     */
    public static volatile CaeEngine instance;
    public static volatile int refCount = 0;

    /**
     * Creates the instance on first use and counts every caller, so two acquires leave refCount at
     * 2.
     */
    public static CaeEngine acquireInstance() {
        synchronized (CaeEngine.class) {
            if (instance == null) {
                instance = new CaeEngine();
            }

            ++refCount;
            Logger2.info("CaeEngine", "createInstance | after refCnt = " + refCount);

            return instance;
        }
    }

    /**
     * Once the count falls to zero or below, the engine is stopped, destroyed and cleared, so the
     * next acquire builds a fresh one with default settings; with no instance, nothing happens.
     */
    public static void releaseInstance() {
        synchronized (CaeEngine.class) {
            if (instance != null) {
                --refCount;
                Logger2.info("CaeEngine", "destroyInstance | after refCnt = " + refCount);

                if (refCount <= 0) {
                    instance.releaseResources();
                    instance = null;
                }
            }
        }
    }

    /**
     * Returns the current instance, or null, without changing the count.
     */
    public static CaeEngine peekInstance() {
        synchronized (CaeEngine.class) {
            return instance;
        }
    }

    public void setListener(EngineListener listener) {
        synchronized (CaeEngine.this) {
            this.listener = listener;
        }
    }

    public boolean hasResourcePathSet() {
        return hasResourcePath;
    }

    /**
     * Updated by setParam when the resource path key arrives after loading; an empty or null value
     * clears it.
     */
    public boolean hasResourcePath = false;

    /**
     * While UNLOAD, only the four local keys are stored, returning 0, and any other key gives
     * 21002; after loading, every key goes to the accessor. Malformed numbers make the parse calls
     * throw NumberFormatException.
     */
    public int setParam(String key, String val) {
        synchronized (CaeEngine.this) {
            EngineState state = getState();
            Logger2.info("CaeEngine", "setParam: " + key + ", " + val + "， state：" + state);

            if (EngineState.UNLOAD == state) {
                Logger2.error("CaeEngine", "state = " + state);
                switch (key) {
                    case "is_agc_enable":
                        agcEnable = val;
                        return 0;
                    case "is_mae_enable":
                        maeEnable = val;
                        return 0;
                    case "key_swath_rate_threshold":
                        swathRateThreshold = Float.parseFloat(val);
                        return 0;
                    case "key_swath_sample_amplitude_threshold":
                        sampleAmplitudeThreshold = Integer.parseInt(val);
                        return 0;
                    default:
                        return 21002;
                }
            }

            // The path key is recorded here and then still forwarded to the accessor.
            if ("td_resource_path".equals(key)) {
                hasResourcePath = !TextUtils.isEmpty(val);
            }

            return accessor.setParam(key, val);
        }
    }

    /**
     * Engine version and unknown keys come from the accessor and are null when none is loaded;
     * "init_time_cost" gives the last init duration in milliseconds, or "-1" before any init.
     */
    public String getParam(String key) {
        synchronized (CaeEngine.this) {
            if (TextUtils.isEmpty(key)) {
                Logger2.error("CaeEngine", "getParam | key: empty");
                return null;
            }

            if ("eng_ver".equals(key)) {
                return accessor == null ? null : accessor.getVersion();
            } else if ("init_time_cost".equals(key)) {
                return "" + initTimeCost;
            } else {
                return accessor == null ? null : accessor.getParam(key);
            }
        }
    }

    /**
     * The scene comes from "cae_scene" and defaults to "general"; repeating the current scene
     * returns 0 with no work, while a new scene stops a running engine and rebuilds the accessor.
     */
    public int init(Context context, ParamMap params) {
        Logger2.info("CaeEngine", "init");
        String scene = "general";

        if (params != null) {
            scene = params.getString("cae_scene", "general");
        }

        synchronized (CaeEngine.this) {
            if (scene.equals(this.scene)) {
                Logger2.info("CaeEngine", "no need");
                return 0;
            }

            long start = SystemClock.elapsedRealtime();

            if (EngineState.RUNNING == getState()) {
                stop();
            }
            destroyEngine();
            // Cleared before creating, so a failed create leaves no scene and a retry with the
            // same scene is not skipped.
            this.scene = null;
            int ret = createEngine(context, scene);
            // Recorded even when creation fails.
            initTimeCost = SystemClock.elapsedRealtime() - start;

            if (ret != 0) {
                Logger2.error("CaeEngine", "create fail, errorCode: " + ret);
                destroyEngine();
                return ret;
            }

            this.scene = scene;
            return ret;
        }
    }

    public final void setState(EngineState state) {
        this.state = state;
    }

    public final EngineState getState() {
        synchronized (CaeEngine.this) {
            return state;
        }
    }

    /**
     * Acts only from UNLOAD or UNINIT; IDLE or RUNNING returns 0 untouched. From UNLOAD it picks
     * the accessor by scene (20012 for an unknown one), loads the library (21002 on failure) and
     * moves to UNINIT; create must then return 0 before the AGC and MAE settings are pushed and
     * the state becomes IDLE.
     */
    public int createEngine(Context context, String scene) {
        Logger2.info("CaeEngine", "create");
        EngineState state = getState();

        if (EngineState.RUNNING != state && EngineState.IDLE != state) {
            if (EngineState.UNLOAD == state) {
                Logger2.info("CaeEngine", "scene: " + scene);
                if ("general".equals(scene)) {
                    accessor = new GeneralCaeAccessor();
                } else if ("vehicle".equals(scene)) {
                    accessor = new Cae2mic1Accessor();
                } else {
                    Logger2.error("CaeEngine", "unsupported scene: " + scene);
                    return 20012;
                }

                Log.d("CaeEngine", "KEY_IS_AGC_ENABLE::::" + agcEnable);
                Log.d("CaeEngine", "KEY_IS_MAE_ENABLE::::" + maeEnable);

                accessor.setCallback(mAudioListener);

                if (!accessor.loadLibrary(context)) {
                    Logger2.error("CaeEngine", "lib load failed");
                    return 21002;
                }

                Logger2.info("CaeEngine", "lib loaded, version = " + accessor.getVersion());

                setState(EngineState.UNINIT);
            }

            int ret = accessor.create();

            // A failed create leaves the state at UNINIT, so another call retries create without
            // reloading the library.
            if (ret != 0) {
                Logger2.error("CaeEngine", "mCaeAccessor.create fail, errorCode: " + ret);
                return ret;
            } else {
                accessor.setParam("is_agc_enable", agcEnable);
                accessor.setParam("is_mae_enable", maeEnable);
                setState(EngineState.IDLE);
            }

            return ret;
        } else {
            Logger2.info("CaeEngine", "state: " + state);
            return 0;
        }
    }

    /**
     * From UNLOAD it only drops any accessor and returns 0; from any other state it calls destroy,
     * detaches the callback, returns to UNLOAD and passes back destroy's result.
     */
    public final int destroyEngine() {
        Logger2.info("CaeEngine", "destroy");
        EngineState state = getState();

        if (EngineState.UNLOAD == state) {
            Logger2.info("CaeEngine", "state: " + state);
            if (accessor != null) {
                accessor.setCallback(null);
                accessor = null;
            }

            accessor = null;

            return 0;
        } else {
            int ret = accessor.destroy();
            accessor.setCallback(null);
            accessor = null;
            setState(EngineState.UNLOAD);
            return ret;
        }
    }

    /**
     * Flushes buffered audio only while RUNNING; any other state gives 21004.
     */
    public int endAudio() {
        Logger2.info("CaeEngine", "endAudio");
        EngineState state = getState();

        if (EngineState.RUNNING != state) {
            Logger2.error("CaeEngine", "state = " + state);
            return 21004;
        }

        return accessor.flush();
    }

    /**
     * UNLOAD gives 21002, UNINIT 22001, a missing listener 20012, and RUNNING returns 0 without
     * restarting; the state becomes RUNNING only when the accessor start returns 0.
     */
    public int start() {
        synchronized (CaeEngine.this) {
            Logger2.info("CaeEngine", "start");
            EngineState state = getState();

            if (EngineState.UNLOAD == state) {
                Logger2.error("CaeEngine", "state = " + state);
                return 21002;
            } else if (EngineState.UNINIT == state) {
                Logger2.error("CaeEngine", "state = " + state);
                return 22001;
            } else if (EngineState.RUNNING == state) {
                Logger2.warn("CaeEngine", "state = " + state);
                return 0;
            }

            if (listener == null) {
                Logger2.error("CaeEngine", "start | EngineListener = null");
                return 20012;
            }

            int ret = accessor.start();

            if (ret == 0) {
                setState(EngineState.RUNNING);
            }

            return ret;
        }
    }

    /**
     * No state check is made, so a loaded accessor is needed, meaning any state but UNLOAD.
     */
    public int setPassthrough(boolean passthrough) {
        synchronized (CaeEngine.this) {
            return accessor.setMode(passthrough);
        }
    }

    /**
     * 停止CAE引擎，状态回到IDLE
     *
     * @return 0表示成功， 其他异常
     */
    public int stop() {
        // IDLE counts as already stopped and returns 0, while UNLOAD and UNINIT give 21004.
        synchronized (CaeEngine.this) {
            Logger2.info("CaeEngine", "stop");
            EngineState state = getState();
            if (EngineState.IDLE == state) {
                Logger2.warn("CaeEngine", "state = " + state);
                return 0;
            } else if (EngineState.RUNNING != state) {
                Logger2.error("CaeEngine", "state = " + state);
                return 21004;
            }

            int ret = accessor.stop();

            // The state returns to IDLE even when the accessor stop reports an error.
            setState(EngineState.IDLE);

            return ret;
        }
    }

    /**
     * Works from any state because stop and destroyEngine each check the state themselves; the
     * listener is dropped last.
     */
    public final void releaseResources() {
        synchronized (CaeEngine.this) {
            stop();
            destroyEngine();
            listener = null;
            Logger2.info("CaeEngine", "release end");
        }
    }


    /**
     * Outside RUNNING the data is discarded and 21004 returned.
     */
    public int writeAudio(byte[] audio, int len) {
        synchronized (CaeEngine.this) {
            EngineState state = getState();
            if (EngineState.RUNNING != state) {
                Logger2.error("CaeEngine", "writeAudio | state = " + state);
                return 21004;
            }
            return accessor.writeAudio(audio, len);
        }
    }

    /**
     * Same RUNNING gate as writeAudio; the three arguments go straight to the accessor.
     */
    public int getSnr(int audioOffset, int headLen, int tailLen) {
        synchronized (CaeEngine.this) {
            EngineState state = getState();

            if (EngineState.RUNNING != state) {
                Logger2.error("CaeEngine", "getSnr | state = " + state);
                return 21004;
            }

            return accessor.getDefaultResult(audioOffset, headLen, tailLen);
        }
    }

    /**
     * Outside RUNNING the 21004 code comes back as the float 21004.0.
     */
    public float getSnrValue(int type, int channel) {
        synchronized (CaeEngine.this) {
            EngineState state = getState();

            if (EngineState.RUNNING != state) {
                Logger2.error("CaeEngine", "getSnr | state = " + state);
                return 21004;
            }

            return accessor.getFloatParam(type, channel);
        }
    }

    /**
     * Reads len bytes as 16-bit samples and judges them in blocks of 640; returns 100301 at the
     * first block with too many clipped samples, or with too many samples equal to a block maximum
     * above sampleAmplitudeThreshold, and 0 when every block passes.
     */
    public int checkSwath(byte[] data, int len) {
        int size = 0;
        // An odd len rounds down, e.g. 5 bytes gives 2 shorts; the trailing byte is ignored.
        if (len % 2 > 0) {
            size = len / 2;
        } else {
            size = len / 2;
        }

        short[] swath_data = new short[size];

        ByteBuffer bb = ByteBuffer.wrap(data, 0, len);
        // The order must be set before asShortBuffer, since the view takes its byte order when it
        // is created.
        bb.order(ByteOrder.LITTLE_ENDIAN);//DEFAULT ENDIAN MODE IS BIG_ENDIAN
        bb.asShortBuffer().get(swath_data);

        int index = 0, msgCount = 0, numberMaxEqual = 0;
        short max_Value = 0;

        for (int i = 0; i < size; i++) {
            if (4 == index)
                index = 1;
            else
                index++;

            int n = i + 1;
            // Position within the current block, 1 to 640: n = 700 gives 60 and n = 1280 gives
            // 640, so a trailing partial block is divided by its real length.
            int channel_index = n % 640 == 0 ? 640 : n % 640;
            // Samples at or beyond 30000 in either direction count as clipped.
            if (Short.MAX_VALUE < swath_data[i] || Short.MIN_VALUE > swath_data[i] || 30000 <= swath_data[i] || -30000 >= swath_data[i])//幅度超出阈值
                msgCount++;

            // A new maximum resets its count to 1; since the maximum starts at 0, a block of only
            // negative samples keeps 0 and counts only zero samples.
            if (swath_data[i] > max_Value) {
                max_Value = swath_data[i];
                numberMaxEqual = 1;
            } else if (swath_data[i] == max_Value) {
                numberMaxEqual++;
            }

            // evaluate each block of 640 samples and the trailing partial block
            if (0 == n % 640 || n == size) {
                // Example: 10 clipped samples in a full block give 10/640 ≈ 0.0156, which reaches
                // 0.0125 and returns 100301.
                float swathRate = msgCount / (float) channel_index;
                if (swathRate >= swathRateThreshold) {
                    String warnMsg = "swathRate: " + swathRate;
                    Logger2.warn("CaeEngine", warnMsg);
                    return 100301;
                }

                // Example: 9 samples equal to a block maximum of 26000 give 9/640 ≈ 0.014 >
                // 0.0125, and 26000 > 25000, so 100301 is returned.
                float equalRate = numberMaxEqual / (float) channel_index;
                if (equalRate > swathRateThreshold) {
                    if (max_Value > sampleAmplitudeThreshold) {
                        String warnMsg = String.format("maxSampleValue: %d > %d swathRate %f > %f",
                                max_Value, sampleAmplitudeThreshold, equalRate, swathRateThreshold);
                        Logger2.warn("CaeEngine", warnMsg);
                        return 100301;
                    }
                }
                // Counters reset so each block is judged on its own samples.
                msgCount = 0;
                numberMaxEqual = 0;
                max_Value = 0;
            }
        }

        return 0;
    }
}
