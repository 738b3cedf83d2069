/*
 * Reference-counted singleton that wraps a CAE audio-processing accessor and moves it through a
 * four-state lifecycle. init picks the scene, destroys any current accessor and calls create.
 * create loads a CaeMicAccessor or Cae2Mic1Accessor (UNLOAD to UNINIT) and then creates the engine
 * (to IDLE). start moves IDLE to RUNNING once a listener is set. writeAudio and endAudio work only
 * while RUNNING, and processed audio and the end signal come back through accessorListener. stop
 * returns the engine to IDLE, destroy returns it to UNLOAD, and release does both and drops the
 * listener.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

/**
 * Cae引擎
 *<p>
 * 封装语音算法cae库功能。
 */
public class CaeEngine {
    /**
     * Counts getInstance calls not yet matched by releaseInstance; it is guarded by the class
     * lock.
     */
    public static volatile int refCount = 0;
    /**
     * 单例对象
     */
    public static volatile CaeEngine instance = null;

    /**
     * Receives processed audio; start refuses to run while it is null, and release clears it.
     */
    public EngineListener listener = null;

    public volatile EngineState state = EngineState.UNLOAD;

    /**
     * Kept as text and passed to the accessor as is_agc_enable each time create succeeds, so a
     * value set while UNLOAD takes effect on the next create.
     */
    public String agcEnable = "false";

    public SpeechEngine5 accessor = null;

    /**
     * Forwards accessor callbacks to listener and turns onEnd into listener.onEndAudio; it is
     * attached in create and detached in destroy.
     */
    public final SpeechEngine5.AudioListener accessorListener = new SpeechEngine5.AudioListener() {
        @Override
        public void onAudio(byte[] data, int len) {
            listener.onAudio(data, len);
        }

        @Override
        public void onEnd() {
            SpeechLog.info("CaeEngine", "onEndAudio");
            listener.onEndAudio();
        }
    };

    /**
     * Scene of the engine built by the last successful init. It is null before that and after a
     * failed init, which lets init skip rebuilding only when asked for that same scene.
     */
    public String scene = null;

    /**
     * Milliseconds the last init spent destroying and recreating the engine, or -1 if no init has
     * run; read through getParam with init_time_cost.
     */
    public long initTimeCost = -1;

    /**
     * True after td_resource_path is set to a non-empty value through setParam, and false after an
     * empty one.
     */
    public boolean tdResourceSet = false;

    public enum EngineState {
        UNLOAD,//原子库未加载
        UNINIT,//原子库已加载未初始化
        IDLE,  //原子库已加载已初始化 可用
        RUNNING//原子库已初始化引擎启动中
    }

    /**
     * 创建单例对象并增加引用计数
     * @return CaeEngine单例对象
     */
    public static CaeEngine getInstance() {
        synchronized (CaeEngine.class) {
            if (null == instance) {
                instance = new CaeEngine();
            }
            // Incremented even when the instance already exists, so two getInstance calls need two
            // releaseInstance calls before the engine is released.
            ++refCount;
            SpeechLog.info("CaeEngine", "createInstance | after refCnt = " + refCount);
            return instance;
        }
    }

    /**
     * 如果单例对象存在，则减少引用计数，计数归零时释放并删除对象
     */
    public static void releaseInstance() {
        synchronized (CaeEngine.class) {
            if (null != instance) {
                --refCount;
                SpeechLog.info("CaeEngine", "destroyInstance | after refCnt = " + refCount);
                // At zero or below, the engine is released and the field cleared, so the next
                // getInstance builds a fresh engine with refCount 1.
                if (refCount <= 0) {
                    instance.release();
                    instance = null;
                }
            }
        }
    }

    /**
     * 获取单例对象
     * @return CaeEngine单例对象，可能为null
     * @see #getInstance()
     */
    public static CaeEngine peekInstance() {
        synchronized (CaeEngine.class) {
            return instance;
        }
    }

    /**
     * 创建引擎
     *<p>
     * 该方法是同步方法，按场景加载原子库并创建引擎。
     * @param context 上下文对象
     * @param scene 场景，支持"general"和"vehicle"
     *
     * @return 错误码
     */
    public int create(Context context, String scene) {
        SpeechLog.info("CaeEngine", "create");
        int ret;
        // In IDLE or RUNNING nothing is done and 0 is returned; from UNINIT the library loading is
        // skipped and only accessor.create runs.
        EngineState state = getState();
        if (!(EngineState.RUNNING == state || EngineState.IDLE == state)) {
            if (EngineState.UNLOAD == state) {
                SpeechLog.info("CaeEngine", "scene: " + scene);
                if ("general".equals(scene)) {
                    accessor = new CaeMicAccessor();
                } else if ("vehicle".equals(scene)) {
                    accessor = new Cae2Mic1Accessor();
                } else {
                    // An unknown scene leaves the state at UNLOAD with no accessor.
                    SpeechLog.error("CaeEngine", "unsupported scene: " + scene);
                    return 20012;
                }

                Log.d("CaeEngine", "KEY_IS_AGC_ENABLE::::" + agcEnable);
                accessor.setAudioListener(accessorListener);
                if (!accessor.init(context)) {
                    SpeechLog.error("CaeEngine", "lib load failed");
                    return 21002;
                }
                SpeechLog.info("CaeEngine", "lib loaded, version = " + accessor.getVersion());
                
                setState(EngineState.UNINIT);
            }
            
            // If this fails the state stays UNINIT, so a later create retries only this step.
            ret = accessor.create();
            if (ret != 0) {
                SpeechLog.error("CaeEngine", "mCaeAccessor.create fail, errorCode: " + ret);
                return ret;
            }

            accessor.setParam("is_agc_enable", agcEnable);
            
            setState(EngineState.IDLE);
        } else {
            SpeechLog.info("CaeEngine", "state: " + state);
        }

        return 0;
    }

    /**
     * 销毁引擎并从内存删除原子库
     *<p>
     * 该方法是同步方法，调用结束后原子库已经从内存中删除。
     * @return  错误码
     *
     */
    public final int destroy() {
        SpeechLog.info("CaeEngine", "destroy");
        int ret;
        EngineState state = getState();
        if (EngineState.UNLOAD == state) {
            SpeechLog.info("CaeEngine", "state: " + state);
            if (null != accessor) {
                accessor.setAudioListener(null);
                accessor = null;
            }
            accessor = null;
            return 0;
        } else {
            // From UNINIT, IDLE or RUNNING the accessor is stopped, detached and dropped; the stop
            // result is returned, but the state becomes UNLOAD either way.
            ret = accessor.stop();
            accessor.setAudioListener(null);
            accessor = null;
            setState(EngineState.UNLOAD);
            return ret;
        }
    }

	/**
	 * 通知引擎写入音频数据结束
	 * <p>
	 * 结束后通过{@link EngineListener#onEndAudio}回调通知。
     *
     * @return 错误码
	 */
    public int endAudio() {
        SpeechLog.info("CaeEngine", "endAudio");
        EngineState state = getState();
        if (EngineState.RUNNING != state) {
            SpeechLog.error("CaeEngine", "state = " + state);
            return 21004;
        }

        // The state stays RUNNING after the flush; stop is still needed to return to IDLE.
        int ret = accessor.flush();
        return ret;
    }

    /**
     * 获取引擎参数
     * @param key String
     * @return String
     * @see #setParam(String, String)
     */
    public String getParam(String key) {
        // Unlike the other getters this does not check the state; while unloaded the accessor is
        // null and any key other than "init_time_cost" gives null.
        synchronized (this) {
            String val = null;
            if (TextUtils.isEmpty(key)) {
                SpeechLog.error("CaeEngine", "getParam | key: empty");
            } else {
                if ("eng_ver".equals(key)) {
                    val = accessor == null ? null : accessor.getVersion();
                } else if ("init_time_cost".equals(key)) {
                    val = "" + initTimeCost;
                } else {
                    val = accessor == null ? null : accessor.getParam(key);
                }
            }
            return val;
        }
    }

    public float getSnr(int first, int second) {
	    synchronized(this) {
            // Outside RUNNING this returns 21004 as a float value.
            EngineState state = getState(); 
            if(EngineState.RUNNING != state) {
                SpeechLog.error("CaeEngine", "getSnr | state = " + state);
                return 21004.0F;
            }
 
	        return accessor.getSnr(first, second);
	    }
    }

    public final EngineState getState() {
        synchronized (this) {
            return state;
        }
    }

    /**
     * 初始化引擎
     * @param context 上下文对象
     * @param params 参数，从中读取场景cae_scene，可以为null
     * @return int 错误码，0表示成功
     * @see #create(Context, String)
     * @see #setParam(String, String)
     */
    public int init(Context context, ParamMap params) {
        SpeechLog.info("CaeEngine", "init");
        // With null params or no cae_scene entry, the general scene is used.
        String scene = "general";
        if (null != params) {
            scene = params.getString("cae_scene", "general");
        }

        synchronized (this) {
            // If the scene matches the last successful init, 0 is returned without rebuilding.
            if (scene.equals(this.scene)) {
                SpeechLog.info("CaeEngine", "no need");
                return 0;
            }

            long startTime = SystemClock.elapsedRealtime();
            // Any existing accessor is torn down first and scene is cleared. A failure below
            // therefore leaves scene null, and the next init retries instead of returning early.
            destroy();
            this.scene = null;

            int ret = create(context, scene);
            long endTime = SystemClock.elapsedRealtime();
            // The cost covers destroy plus create; for example, a start at 1000 ms and an end at
            // 1250 ms give 250.
            initTimeCost = endTime - startTime;

            if (0 != ret) {
                SpeechLog.error("CaeEngine", "create fail, errorCode: " + ret);
                // A failed create may have left the state UNINIT with an accessor, so destroy
                // returns it to UNLOAD.
                destroy();
                return ret;
            }

            this.scene = scene;
            return 0;
        }
    }

    public boolean isTdResourceSet() {
        return tdResourceSet;
    }

    /**
     * 释放引擎及其占用资源（内存等）
     *<p>
     * 该方法是同步方法，停止并销毁引擎后清空回调。
     *
     * @see #destroy()
     */
    public final void release() {
        synchronized (this) {
            // stop returns 0 from IDLE and an error code from UNLOAD, and both results are ignored
            // here; destroy then unloads whatever is loaded.
            stop();
            destroy();

            listener = null;

            SpeechLog.info("CaeEngine", "release end");
        }
    }

    /**
     * 设置回调listener，用于接收音频数据
     * @see EngineListener
     * @param listener EngineListener
     */
    public void setListener(EngineListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }

    /**
     * 设置引擎参数
     *<p>
     *原子库未加载时仅保存is_agc_enable参数，在创建引擎时生效
     *@param key String
     *@param value String
     *@return 错误码
     *@see #getParam(String)
     */
    public int setParam(String key, String value) {
        synchronized (this) {
            EngineState state = getState();
            SpeechLog.info("CaeEngine", "setParam: " + key + ", " + value + "， state：" + state);
            // While UNLOAD there is no accessor, so only is_agc_enable is kept, for the next
            // create; any other key returns 21002.
            if (EngineState.UNLOAD == state) {
                SpeechLog.error("CaeEngine", "state = " + state);
                if ("is_agc_enable".equals(key)) {
                    agcEnable = value;
                    return 0;
                } else {
                    return 21002;
                }
            }

            if ("td_resource_path".equals(key)) {
                // The flag follows the value even if the accessor rejects it below.
                tdResourceSet = !TextUtils.isEmpty(value);
            }

            int ret = accessor.setParam(key, value);
            return ret;
        }
    }

    /**
     * 启动引擎
     *<p>
     * 该方法是同步方法。
     * 启动成功后，引擎进入RUNNING状态
     * @return 错误码
     * @see #stop()
     */
    public int start() {
        synchronized (this) {
            SpeechLog.info("CaeEngine", "start");
            EngineState state = getState();
            // Only IDLE can start. UNLOAD returns 21002 and UNINIT returns 22001, while RUNNING
            // returns 0 without calling the accessor again.
            if (EngineState.UNLOAD == state) {
                SpeechLog.error("CaeEngine", "state = " + state);
                return 21002;
            } else if (EngineState.UNINIT == state) {
                SpeechLog.error("CaeEngine", "state = " + state);
                return 22001;
            } else if (EngineState.RUNNING == state) {
                SpeechLog.warn("CaeEngine", "state = " + state);
                return 0;
            }

            if (null == listener) {
                SpeechLog.error("CaeEngine", "start | EngineListener = null");
                return 20012;
            }

            int ret = accessor.start();
            // On failure the state stays IDLE.
            if (0 == ret) {
                setState(EngineState.RUNNING);
            }
            return ret;
        }
    }

    /**
     * Unlike getState, this takes no lock; state is volatile, so other threads see the new value.
     */
    public final void setState(EngineState state) {
        this.state = state;
    }

    /**
     * 设置引擎启用状态
     * @param enabled boolean
     * @return int  错误码
     * @see #writeAudio(byte[], int)
     */
    public int setAudioEnabled(boolean enabled) {
        // Unlike writeAudio, this has no state check; it needs an accessor, so it works in any
        // state but UNLOAD.
        synchronized (this) {
            return accessor.setEnabled(enabled);
        }
    }
    
    /**
     * 停止引擎
     * 
     *<p>
     * 该方法是同步方法，停止后引擎回到IDLE状态。
     * @return int  错误码
     * @see #start()
     * @see #endAudio()
     */
    public int stop() {
        synchronized (this) {
            SpeechLog.info("CaeEngine", "stop");
            EngineState state = getState();
            // Stopping an IDLE engine does nothing and returns 0; UNLOAD and UNINIT give 21004.
            if (EngineState.IDLE == state) {
                SpeechLog.warn("CaeEngine", "state = " + state);
                return 0;
            } else if (EngineState.RUNNING != state) {
                SpeechLog.error("CaeEngine", "state = " + state);
                return 21004;
            }

            int ret = accessor.reset();
            // IDLE is set whatever accessor.reset returns, and the reset code is passed back.
            setState(EngineState.IDLE);
            return ret;
        }
    }
    
    /**
     * 写入语音数据
     * <p>
     * 处理后的音频数据通过{@link EngineListener#onAudio(byte[], int)}回调
     * @param audio  byte[]
     * @param length int
     * @return int   错误码
     */
    public int writeAudio(byte[] audio, int length) {
        synchronized (this) {
            EngineState state = getState();
            // Audio written outside RUNNING is refused with 21004 and not kept.
            if (EngineState.RUNNING != state) {
                SpeechLog.error("CaeEngine", "writeAudio | state = " + state);
                return 21004;
            }
            int ret = accessor.writeAudio(audio, length);
            return ret;
        }
    }

    /**
     * CAE引擎回调接口
     */
    public interface EngineListener {
        /**
         * 音频数据回调
         * @param audio
         *            byte[]，音频数据
         * @param len
         *            int，数据有效长度
         */
        void onAudio(byte[] audio, int len);

        /**
         * Called when the accessor reports the end of audio, which endAudio requests through
         * flush.
         */
        void onEndAudio();
    }
}
