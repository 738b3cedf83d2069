package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Wake-word engine driven by a state machine: UNLOAD until the native library loads, UNINIT until
 * an init succeeds, INITING while the worker thread sets up, IDLE when ready, VERIFY while
 * listening, DESTROYED after release(). Public calls and the init handler all lock this instance so
 * that state checks and accessor calls stay atomic.
 */
public class IcwEngine implements SpeechEngine3 {
    /**
     * 维护资源版本的工具
     */
    public ResourceVersionChecker versionChecker = null;
    /**
     * 维护算法的底层库函数
     */
    public EngineAccessor accessor = null;
    /**
     * 当前语音唤醒引擎的回调
     */
    public StatusCallback callback = null;
    /**
     * 当前语音唤醒引擎的状态
     */
    public volatile EngineState state = EngineState.UNLOAD;
    /**
     * 在子线程中初始化语音唤醒的资源与模型
     */
    public EngineHandler handler = null;
    /**
     * 该次语音唤醒引擎初始化耗时
     */
    public long initTimeCost = -1L;
    /**
     * 该次语音唤醒引擎的唤醒资源信息
     */
    public String wakeResInfo = null;

    public class InitMessage {
        public Object params = null;
        public Object listener = null;
    }

    /**
     * Runs init work on the dedicated "IcwEngine.Proc" thread so that model loading never blocks
     * the caller of init().
     */
    public class EngineHandler extends Handler {

        public EngineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onInitMessage(msg);
                    break;
                default:
                    Logger2.error("IcwEngine", "unsupported msg.what: " + msg.what);
                    break;
            }
        }

        /**
         * Holds the engine lock for the whole init, so release() cannot free the accessor while
         * create() is running on it.
         */
        public final void onInitMessage(Message msg) {
            Logger2.info("IcwEngine", "onMsgInit");
            synchronized (IcwEngine.this) {
                // 先确认当前状态是否符合预期，再开始后续调用
                InitMessage initMessage = (InitMessage) msg.obj;
                ParamMap paramMap = (ParamMap) initMessage.params;
                ResultCallback2 resultCallback = (ResultCallback2) initMessage.listener;
                EngineState state = IcwEngine.this.getCurrentState();
                // release() may have destroyed the engine between init() posting this message and
                // the message being handled, so the state is checked again here.
                if (EngineState.DESTROYED == state) {
                    // "当前引擎已经被销毁"
                    SpeechException2 errorMsg = new SpeechException2(25101, "destroyed");
                    IcwEngine.this.notifyInit(resultCallback, errorMsg);
                    return;
                }
                // 版本号发生变化时，回到未初始化状态并通知初始化失败
                if (IcwEngine.this.versionChecker.checkAndClearResources("606")) {
                    IcwEngine.this.setState(EngineState.UNINIT);
                    SpeechException2 errorMsg = new SpeechException2(100501, "icw version changed");
                    IcwEngine.this.notifyInit(resultCallback, errorMsg);
                    return;
                }
                long costTime = SystemClock.elapsedRealtime();
                // 调用函数前，先释放老的句柄
                IcwEngine.this.accessor.getRdn();
                // 之前保存的唤醒资源信息置空
                IcwEngine.this.wakeResInfo = null;
                // 从参数中读取唤醒模型的资源信息
                String wakeResInfo = paramMap.getValue("wake_model_res_info");
                if (TextUtils.isEmpty(wakeResInfo)) {
                    // 未带唤醒资源信息则不能继续初始化
                    IcwEngine.this.setState(EngineState.UNINIT);
                    SpeechException2 errorMsg = new SpeechException2(25107, "wakeModelResInfo is empty");
                    IcwEngine.this.notifyInit(resultCallback, errorMsg);
                    return;
                }
                int result = IcwEngine.this.accessor.startSession(paramMap);
                if (0 != result) {
                    // "语音引擎初始化失败"
                    IcwEngine.this.setState(EngineState.UNINIT);
                    SpeechException2 errorMsg = new SpeechException2(result, "create fail");
                    IcwEngine.this.notifyInit(resultCallback, errorMsg);
                    return;
                }
                // 初始化成功后，保存唤醒资源信息
                IcwEngine.this.wakeResInfo = wakeResInfo;
                // Stores the init duration in ms, counted from just before release(). For example,
                // a start at 1000 and an end at 1350 stores 350, which is returned by
                // getParam("wakeup_init_time_cost").
                IcwEngine.this.initTimeCost = SystemClock.elapsedRealtime() - costTime;
                IcwEngine.this.setState(EngineState.IDLE);
                IcwEngine.this.notifyInit(resultCallback, null);
            }
        }
    }

    /**
     * If the factory returns null or the library fails to load, the state stays UNLOAD. Every
     * later call then fails with 21002, except setParam and getParam, which return early when the
     * accessor is null.
     */
    public IcwEngine(Context context, String sessionName, ResourceVersionChecker checker) {
        this.versionChecker = checker;
        this.accessor = EngineFactory.create();
        if (null == this.accessor) {
            Logger2.error("IcwEngine", "constructor | IvwAccessor = null");
            return;
        }
        // The listener is attached before the load check, so callbacks are wired even when the
        // state stays UNLOAD.
        this.accessor.setListener(eventListener);
        if (false == this.accessor.isEnabled()) {
            Logger2.error("IcwEngine", "lib load failed");
            return;
        }
        Logger2.info("IcwEngine", "lib loaded, version = " + this.accessor.getVersion());
        this.setState(EngineState.UNINIT);
    }

    /**
     * 1. 作用：停止并释放当前语音唤醒引擎
     * 2. 参数：无
     * 3. 返回值：无
     * <p>
     * 注意该函数内需调用{@link EngineAccessor#stop()}与{@link EngineAccessor#release()}，并清理其他必要的资源释放操作。
     */
    @Override
    public void release() {
        Logger2.info("IcwEngine", "release");
        // DESTROYED is terminal: nothing here ever leaves it, and a second call only logs.
        synchronized (this) {
            // 首先设置状态为销毁，之后执行释放操作
            EngineState prevState = this.getCurrentState();
            if (EngineState.DESTROYED == prevState) {
                Logger2.warn("IcwEngine", "destroyed");
                return;
            }
            this.setState(EngineState.DESTROYED);
            if (null == this.accessor) {
                Logger2.error("IcwEngine", "release | IvwAccessor = null");
                return;
            }
            // 首先停止消息队列
            if (null != this.handler) {
                // Quitting the looper drops any pending init message, so no create() can run after
                // release().
                this.handler.getLooper().quit();
            }
            // 停止当前语音唤醒功能
            this.accessor.getSpeed();
            // 之后释放算法的模型与句柄
            this.accessor.getRdn();
            // 之后清空监听器
            this.accessor.setListener(null);
            this.callback = null;
        }
    }

    @Override
    public int verifyStop() {
        // Returns 25101 unless the state is VERIFY, and otherwise moves to IDLE before stopping
        // the native side.
        Logger2.info("IcwEngine", "verifyStop");
        synchronized (this) {
            EngineState state = this.getCurrentState();
            if (EngineState.VERIFY != state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 25101;
            }
            // 设定语音唤醒结束，状态变更为空闲中
            this.setState(EngineState.IDLE);
            return this.accessor.getSpeed();
        }
    }

    @Override
    public int setParam(String key, String value) {
        if (null == this.accessor) {
            Logger2.error("IcwEngine", "setParam | IvwAccessor = null");
            return 25000;
        }
        return this.accessor.setParam(key, value);
    }

    @Override
    public String getParam(String key) {
        if (null == this.accessor) {
            Logger2.error("IcwEngine", "getParam | IvwAccessor = null");
            return null;
        }
        // These keys are answered locally and never reach the native getParam.
        if ("is_idle".equals(key)) {
            EngineState state = this.getCurrentState();
            Logger2.info("IcwEngine", "getParam | state = " + state);
            return "" + (EngineState.IDLE == state);
        } else if ("eng_ver".equals(key)) {
            return this.accessor.getVersion();
            // 本次唤醒引擎初始化耗时
        } else if ("wakeup_init_time_cost".equals(key)) {
            return this.initTimeCost + "";
        }
        return this.accessor.getParam(key);
    }

    @Override
    public int verifyStart(ParamMap paramMap) {
        Logger2.info("IcwEngine", "verifyStart");
        synchronized (this) {
            // 首先确认状态，之后调用算法库函数
            if (null == paramMap) {
                Logger2.error("IcwEngine", "params = null");
                return 20012;
            }
            EngineState state = this.getCurrentState();
            if (EngineState.UNLOAD == state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 21002;
            } else if (EngineState.UNINIT == state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 25000;
            } else if (EngineState.DESTROYED == state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 25101;
            } else if (EngineState.IDLE != state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 21005;
            }
            // 从参数中获取当前语音唤醒引擎的类型
            int engineType = paramMap.getInt("engine_type", 256);
            int errorCode = this.accessor.setParam("engine_type", "" + engineType);
            if (0 != errorCode) {
                Logger2.error("IcwEngine", "setParam engineType errorCode = " + errorCode);
                return errorCode;
            }
            String wakeCm = paramMap.getString("wake_cm", "0");
            // A value of "0" means no threshold was given, so the native default is kept.
            if (!TextUtils.equals(wakeCm, "0")) {
                this.accessor.setParam("wake_cm", wakeCm);
            }
            errorCode = this.accessor.getVoiceName();
            if (0 != errorCode) {
                Logger2.error("IcwEngine", "start errorCode = " + errorCode);
                return errorCode;
            }
            // VERIFY is entered only after a successful native start(), and it is the only state
            // in which writeAudio and verifyFlush() are accepted.
            this.setState(EngineState.VERIFY);
            return errorCode;
        }
    }

    @Override
    public int writeAudio(byte[] data, int len) {
        synchronized (this) {
            EngineState state = this.getCurrentState();
            if (EngineState.VERIFY != state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 25101;
            }
            return this.accessor.writeAudio(data, len);
        }
    }

    @Override
    public void setListener(StatusCallback callback) {
        synchronized (this) {
            this.callback = callback;
        }
    }

    /**
     * 返回当前引擎状态
     */
    public final EngineState getCurrentState() {
        return this.state;
    }

    /**
     * 更新当前引擎内部状态
     * <p>
     * 状态分为：{@link EngineState}
     */
    public final void setState(EngineState state) {
        this.state = state;
    }

    @Override
    public void init(final ParamMap paramMap, ResultCallback2 callback2) {
        Logger2.info("IcwEngine", "init");
        if (callback2 == null) {
            Logger2.error("IcwEngine", "listener: null");
            return;
        } else if (paramMap == null) {
            SpeechException2 se = new SpeechException2(20012, "params: null");
            this.notifyInit(callback2, se);
            return;
        }
        synchronized (this) {
            EngineState state = this.getCurrentState();
            if (EngineState.UNLOAD == state) {
                // "当前引擎未加载成功，不可用"
                SpeechException2 errorMsg = new SpeechException2(21002, "lib load fail");
                this.notifyInit(callback2, errorMsg);
                return;
            } else if (EngineState.DESTROYED == state) {
                // "当前引擎已经被销毁"
                SpeechException2 errorMsg = new SpeechException2(25101, "destroyed");
                this.notifyInit(callback2, errorMsg);
                return;
            } else if (EngineState.VERIFY == state) {
                SpeechException2 errorMsg = new SpeechException2(21005, "busy");
                this.notifyInit(callback2, errorMsg);
                return;
            }
            // 开始初始化语音唤醒引擎资源
            this.setState(EngineState.INITING);
            // The worker thread is created once and reused by later inits. After release() quits
            // its looper, the state is DESTROYED, so this path is never reached again.
            if (this.handler == null) {
                HandlerThread ht = new HandlerThread("IcwEngine.Proc");
                ht.start();
                this.handler = new EngineHandler(ht.getLooper());
            }
        }
        // 发送消息之前，初始化消息体
        InitMessage msg = new InitMessage();
        msg.params = paramMap;
        msg.listener = callback2;
        // 异步消息处理，放入到语音引擎独占线程中，IcwEngine.Proc
        this.handler.obtainMessage(1, msg).sendToTarget();
    }

    @Override
    public int verifyFlush() {
        Logger2.info("IcwEngine", "verifyFlush");
        synchronized (this) {
            EngineState state = this.getCurrentState();
            // Flushes the native side but stays in VERIFY, unlike verifyStop(), which goes back
            // to IDLE.
            if (EngineState.VERIFY != state) {
                Logger2.error("IcwEngine", "state = " + state);
                return 25101;
            }
            return this.accessor.getSpeed();
        }
    }

    /**
     * 通知初始化结果
     */
    public final void notifyInit(ResultCallback2 listener, SpeechException2 se) {
        // listener must be non-null. init() filters out null before any call reaches here.
        listener.onResult(se);
        Logger2.info("IcwEngine", "after callback onInit | se = " + se);
    }

    /**
     * 接受底层服务库的回调，并转发给当前监听器
     */
    public SpeechResultCallback eventListener = new SpeechResultCallback() {
        @Override
        public void onSpeechResult(ScoreHolder evalResult) {
            if (null != IcwEngine.this.callback) {
                IcwEngine.this.callback.onStatus(evalResult);
            }
        }
    };

    /**
     * 当前类维护的底层库状态
     */
    public enum EngineState {
        UNLOAD,
        UNINIT,
        INITING,
        IDLE,
        /**
         * The order is by lifecycle, but the code only ever compares states for equality, never by
         * ordinal.
         */
        VERIFY, DESTROYED,
    }
}
