/*
 * Wraps one engine object from SpeechFactory in a process-wide singleton and adapts the engine's
 * callbacks to the public listener interfaces. createInstance builds the instance from the
 * application context. initEngine turns the semicolon-separated wake model paths into resource
 * info and initializes the engine. startListening clones the stored parameters, normalizes and
 * renames them, applies them and opens a session. Each public instance method locks on the class
 * object and returns early once the object is no longer the current singleton, so after destroy
 * any old reference is inert.
 */
package com.solnetor.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.AsrListener;
import com.solnetor.speechsdk.core.CryWakeuper;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.ResourceReader2;
import com.solnetor.speechsdk.core.ResultListener2;
import com.solnetor.speechsdk.core.ResultsAnalyser;
import com.solnetor.speechsdk.core.SpeechException2;
import com.solnetor.speechsdk.core.VerifyResultsAnalyser;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

/**
 * 语音唤醒扩展实现类
 */
public class CryWakeuperExt {

    /**
     * Forwards engine session events straight to an IIcwListener on whatever thread the engine
     * calls from; unlike init results, nothing here is posted to the main thread.
     */
    public final class IcwListenerAdapter implements AsrListener {

        public final IIcwListener listener;

        public IcwListenerAdapter(IIcwListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(SpeechException2 se2) {
            // A null engine error stays null, so the listener can receive onError(null).
            SpeechException se = (se2 == null ? null : new SpeechException(se2
                    .getErrorCode(), se2.getDescription()));
            listener.onError(se);
        }

        @Override
        public void onResults(List<ViaAsrResult> resultList, boolean isReusltEnd) {
            // Only the first entry's text is forwarded; an empty list would throw
            // IndexOutOfBoundsException from get(0).
            String result = resultList.get(0).text;
            listener.onResult(result, isReusltEnd);
        }

        @Override
        public void onEnd() {
            listener.onEnd();
        }

        @Override
        public void onRecordStart() {
            listener.onRecordStart();
        }

        @Override
        public void onRecordEnd() {
            listener.onRecordEnd();
        }

    }

    /**
     * Routes the engine's init result through callbackOnInit, so onInit always runs on the main
     * thread with the converted exception, or null on success.
     */
    public final class InitListenerAdapter implements ResultListener2 {

        public final IInitListener listener;

        public InitListenerAdapter(IInitListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(SpeechException2 se2) {
            SpeechException se = (se2 == null ? null : new SpeechException(se2
                    .getErrorCode(), se2.getDescription()));
            callbackOnInit(listener, se);
        }

    }

    /**
     * 日志标记
     */
    private static final String TAG = "CryWakeuperExt";

    /**
     * 单实例对象
     */
    private static volatile CryWakeuperExt sInstance = null;

    /**
     * Always the application context, because createInstance passes ctx.getApplicationContext() to
     * the constructor.
     */
    private Context mCtx = null;

    private CryWakeuper mCryWakeuper = null;

    /**
     * Bound to the main looper; destroy removes everything still queued here, so an onInit or
     * onError posted but not yet run is dropped.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Parameter store filled by setParameter and read by getStringParam and getBooleanParam;
     * startListening works on a clone, so per-session edits never leak back.
     */
    private ParamMap mSdkParams = new ParamMap();

    /**
	 * 参数名映射表
	 */
    private final String[][] KEY_MAP = {
            {"is_request_audio_focus", "request_audio_focus"},
            {"focus_duration_hint", "focus_duration_hint"},
            {"sample_rate", "ext_recorder_samplerate"},
            {"input_audio_path", "source_pcm_path"},
            {"audio_source", "audio_source"}, {"result_type", "rst"},
            {"is_log_audio", "is_log_audio"},
            {"audio_log_path", "audio_log_path"},
            {"audio_log_max_count", "audio_log_max_count"}};

    /**
     * 构造方法
     *
     * @param ctx
     * @throws SpeechException
     */
    private CryWakeuperExt(Context ctx) throws SpeechException {
        // The configuration and the static analyser class are set before the engine object is
        // created; engine_type starts as local but is lost if setParameter("params", "") clears
        // the store.
        Logger2.info(TAG, "constructor | begin");

        mCtx = ctx;

        // 初始化配置管理器
        Config.init(ctx);

        // 设置结果解析器
        ResultsAnalyser.implClass = VerifyResultsAnalyser.class;

        // 创建SDK唤醒对象
        mCryWakeuper = SpeechFactory.createCryWakeuper(mCtx);

        // 设置默认引擎类型
        mSdkParams.put("engine_type", "local");

        Logger2.info(TAG, "constructor | end");
    }

    /**
     * 回调onInit方法
     */
    private void callbackOnInit(final IInitListener listener,
                                final SpeechException sdkSe) {
        // 回调onInit
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs later on the main thread even when the error was detected synchronously
                // inside initEngine.
                listener.onInit(sdkSe);

                Logger2.info(TAG, "after callback onInit | sdkSe = " + (String.valueOf(sdkSe)));
            }

        });
    }

    /**
     * 创建实例方法
     *
     * @param ctx 上下文对象
     * @return 语音唤醒扩展对象
     */
    public static CryWakeuperExt createInstance(Context ctx) {
        // Double-checked locking on the volatile field creates at most one instance; later calls
        // return the existing one whatever context they pass. If the constructor throws, the error
        // is only logged and null is returned, as it is for a null context or a null application
        // context.
        String errMsg = null;

        if (null == ctx) {
            errMsg = "createInstance | ctx = null";
        } else {
            // 获取应用上下文
            Context appCtx = ctx.getApplicationContext();
            if (null == appCtx) {
                errMsg = "createInstance | appCtx = null";
            } else {
                if (null == sInstance) {
                    synchronized (CryWakeuperExt.class) {// 保证创建唯一实例
                        if (null == sInstance) {
                            try {
                                sInstance = new CryWakeuperExt(appCtx);
                            } catch (SpeechException se) {
                                Logger2.error(TAG, "", se);
                            }
                        }
                    }
                }

                return sInstance;
            }
        }

        Logger2.error(TAG, errMsg);

        return null;
    }

    /**
     * 获取布尔参数
     * <p>
     * 用bundle中同名参数覆盖默认参数
     */
    private boolean getBooleanParam(Bundle bundle, String key, boolean defVal) {
        // A key present in the bundle wins over the stored value; Bundle.getBoolean returns defVal
        // when that key holds a non-boolean value.
        boolean val = defVal;
        if (null != bundle && bundle.containsKey(key)) {
            val = bundle.getBoolean(key, defVal);
        } else {
            val = mSdkParams.getBoolean(key, defVal);
        }
        return val;
    }

    /**
     * 获取语音唤醒扩展实现类实例，若未初始化返回null
     *
     * @return 语音唤醒扩展实现类实例
     */
    public static CryWakeuperExt getInstance() {
        synchronized (CryWakeuperExt.class) {
            return sInstance;
        }
    }

    /**
     * 获取字符串参数
     * <p>
     * 用bundle中同名参数覆盖默认参数
     */
    private String getStringParam(Bundle bundle, String key, String defVal) {
        // Example: a bundle holding wake_model_res_path "a;b" overrides any stored path;
        // Bundle.getString returns defVal if the bundle maps the key to null.
        String val = defVal;
        if (null != bundle && bundle.containsKey(key)) {
            val = bundle.getString(key, defVal);
        } else {
            val = mSdkParams.getString(key, defVal);
        }
        return val;
    }

    /**
     * 处理参数
     */
    private void procParams(ParamMap paramMap) throws SpeechException {
        // 不存在wake_cm时放入默认值0
        String wakeCm = paramMap.getString("wake_cm", "0");
        // Ensures wake_cm is always present: absent becomes "0", while an existing value such as
        // "1" is kept and reinserted.
        paramMap.remove("wake_cm");
        paramMap.put("wake_cm", wakeCm);

        // 参数名重新映射
        paramMap.renameKeys(KEY_MAP);
    }

    /**
     * Only deactivates the engine worker; endListening instead stops the session.
     */
    public void cancel() {
        Logger2.info(TAG, "cancel");

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "cancel | already destroyed");
                return;
            }

            mCryWakeuper.setWorkerActive(false);
        }
    }

    /**
     * Pending main-thread callbacks are removed before the engine is destroyed and the singleton
     * cleared, so no queued callback runs after teardown; createInstance can then build a fresh
     * instance.
     */
    public void destroy() {
        Logger2.info(TAG, "destroy | begin");

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "destroy | already destroyed");
                return;
            }

            // 移除待处理的任务和消息
            mUiHandler.removeCallbacksAndMessages(null);

            // 销毁SDK唤醒对象
            SpeechFactory.destroyCryWakeuper();

            // 设置单实例对象为null
            sInstance = null;
        }

        Logger2.info(TAG, "destroy | end");
    }

    public void endListening() {
        Logger2.info(TAG, "endListening");

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "endListening | already destroyed");
                return;
            }

            mCryWakeuper.stopSession();
        }
    }

    /**
     * Only "ivw_version" yields a value; every other key, including ones stored through
     * setParameter, returns null.
     */
    public String getParameter(String key) {
        Logger2.info(TAG, "getParameter | key = " + key);

        String val = null;

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "getParameter | already destroyed");
                return null;
            }

            if (TextUtils.isEmpty(key)) {
                Logger2.error(TAG, "getParameter | key is empty");
                return null;
            }

            if ("ivw_version".equals(key)) {
                val = "606";
            }

            Logger2.info(TAG, "getParameter | value = " + val);
            return val;
        }
    }

    /**
     * A null listener returns silently with no callback. Every other early failure is reported
     * through onInit: 20012 for a missing type or path or an empty path segment, and 22002 when a
     * segment yields no resource info.
     */
    public void initEngine(Bundle bundle, final IInitListener listener) {
        Logger2.info(TAG, "initEngine | bundleParams = " + bundle
                + ", listener = " + listener);

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "initEngine | already destroyed");
                return;
            }

            if (null == listener) {
                Logger2.error(TAG, "initEngine | listener = null");
                return;
            }

            ParamMap paramMap = new ParamMap();
            String wakeModelResType = getStringParam(bundle,
                    "wake_model_res_type", null);
            String wakeModelResPath = getStringParam(bundle,
                    "wake_model_res_path", null);
            if (TextUtils.isEmpty(wakeModelResType)
                    || TextUtils.isEmpty(wakeModelResPath)) {
                callbackOnInit(listener, new SpeechException(
                        20012,
                        "wakeModelResType or wakeModelResPath is empty"));
                return;
            }

            // The request type follows wake_model_res_type: "path" selects the second constant and
            // any other non-empty value keeps the first.
            int reqResType = 257;
            if ("path".equals(wakeModelResType)) {
                reqResType = 258;
            }

            // 分割唤醒模型资源路径
            String[] wakeModelResPaths = wakeModelResPath.split(";");
            if (null == wakeModelResPaths || 0 == wakeModelResPaths.length) {
                callbackOnInit(listener, new SpeechException(
                        20012,
                        "splitWakeModelResPaths is empty"));
                return;
            }

            StringBuilder wakeModelResInfos = new StringBuilder();

            for (int i = 0, len = wakeModelResPaths.length; len > i; ++i) {
                String splitWakeModelResPath = wakeModelResPaths[i];
                if (TextUtils.isEmpty(splitWakeModelResPath)) {
                    callbackOnInit(listener, new SpeechException(
                            20012,
                            "splitWakeModelResPath is empty"));
                    return;
                }

                // 由path生成resInfo
                ResourceReader2 reader = new ResourceReader2(mCtx, reqResType,
                        splitWakeModelResPath, null);
                String splitWakeModelResInfo = reader.genResInfo();
                reader.close();
                if (TextUtils.isEmpty(splitWakeModelResInfo)) {
                    callbackOnInit(listener, new SpeechException(
                            22002,
                            "splitWakeModelResInfo is empty"));
                    return;
                }

                // Joins the infos with ";", so paths "a;b" become "infoA;infoB".
                if (wakeModelResInfos.length() > 0) {
                    wakeModelResInfos.append(";");
                }
                wakeModelResInfos.append(splitWakeModelResInfo);
            }

            // 填充wake_model_res_info参数
            paramMap.put("wake_model_res_info", wakeModelResInfos.toString());

            ResultListener2 listener2 = new InitListenerAdapter(listener);
            mCryWakeuper.init(paramMap, listener2);
        }
    }

    /**
     * Returns mCryWakeuper.isListening() unchanged.
     */
    public boolean isListening() {
        Logger2.info(TAG, "isListening");

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "isListening | already destroyed");
                return false;
            }

            return mCryWakeuper.isListening();
        }
    }

    /**
     * Returns 0 on success, 22001 after destroy, and 20012 for an empty key or when the engine
     * rejects a direct parameter.
     */
    public int setParameter(String key, String value) {
        Logger2.info(TAG, "setParameter | key = " + key + ", value = " + value);

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "setParameter | already destroyed");
                return 22001;
            }

            if (TextUtils.isEmpty(key)) {
                Logger2.error(TAG, "setParameter | key is empty");
                return 20012;
            }

            // "params" parses a whole parameter string into the store, and an empty value clears
            // the store completely.
            if (key.equals("params")) {
                if (TextUtils.isEmpty(value)) {
                    mSdkParams.clear();
                } else {
                    mSdkParams.parseParams(value);
                }
            } else {
                // An empty value removes the key only from the store; for the directly forwarded
                // keys below, the engine itself is not told.
                if (TextUtils.isEmpty(value)) {
                    mSdkParams.remove(key);
                } else {
                    // These keys go to the engine immediately and are not kept in the store, so
                    // clearing the store does not affect them.
                    if ("cae_max_power".equals(key) || "ivw_keyword".equals(key)
                            || "is_output_wakeup_audio".equals(key)
                            || "is_save_wakeup_audio".equals(key)
                            || "is_save_wakeup_audio_path".equals(key)
                            || "is_ivw_second_verify".equals(key)
                            || "is_agc_enable".equals(key)) {
                        if (!mCryWakeuper.setParam(key, value)) {
                            return 20012;
                        }
                    } else {
                        // Other keys take effect only at the next startListening.
                        mSdkParams.put(key, value);
                    }
                }
            }

            return 0;
        }
    }

    /**
     * The order matters: normalize and rename the clone, apply the global parameters, copy them
     * into the engine, then start the session with the adapted listener.
     */
    public void startListening(final IIcwListener listener) {
        Logger2.info(TAG, "startListening | listener = " + listener
                + ", SDK VERSION_CODE: " + Config.VERSION_CODE);

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "startListening | already destroyed");
                return;
            }

            if (null == listener) {
                Logger2.error(TAG, "startListening | listener = null");
                return;
            }

            // 输出参数
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "params: " + mSdkParams.toString());
            }

            // 克隆一份
            ParamMap paramMap = mSdkParams.clone();

            // 处理参数
            try {
                procParams(paramMap);
            } catch (final SpeechException se) {
                Logger2.error(TAG, "", se);
                // On a parameter failure the listener gets onError followed by onEnd on the main
                // thread, and no session is started.
                mUiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onError(se);
                        listener.onEnd();
                    }

                });
                return;
            }

            // 参数生效
            Config.applyGlobalParams(paramMap);

            AsrListener listener2 = new IcwListenerAdapter(listener);

            // 设置参数
            mCryWakeuper.copyConfig(paramMap);

            // 启动识别唤醒会话
            mCryWakeuper.startListening(listener2);
        }
    }

    /**
     * Returns the engine's result code, or 22001 after destroy; the debug line prints the array
     * reference, not the audio bytes.
     */
    public int writeAudio(byte[] buffer, int offset, int length) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(TAG, "writeAudio | data = " + buffer + ", offset = " + offset + ", size = " + length);
        }

        synchronized (CryWakeuperExt.class) {
            if (this != sInstance) {
                Logger2.error(TAG, "writeAudio | already destroyed");
                return 22001;
            }

            return mCryWakeuper.writeAudio(buffer, offset, length);
        }
    }

}
