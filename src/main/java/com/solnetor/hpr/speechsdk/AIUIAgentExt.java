/*
 * Wraps a speech and NLP engine agent as a process-wide singleton. createAgent checks its
 * arguments and, under a class lock, builds at most one live instance. The constructor fills the
 * parameter Bundle with caller identity, turns it into a JSON string and passes that, with an
 * internal result listener, to SpeechFactory. sendMessage and destroy take the same lock and act
 * only while the receiving object is still the current singleton, so calls on an instance after
 * destroy are logged and ignored. Engine results reach the caller's AIUIListener through the
 * internal listener, while parameter errors are posted to the main thread as EVENT_ERROR events.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.SpeechAgentHandle;
import com.solnetor.hpr.speechsdk.recognition.CallerInfo;
import com.solnetor.hpr.speechsdk.recognition.EngineMessage;
import com.solnetor.hpr.speechsdk.recognition.ResultListener;
import com.solnetor.hpr.speechsdk.recognition.AudioChunk;
import com.solnetor.hpr.speechsdk.recognition.MscConfig;
import com.solnetor.hpr.speechsdk.recognition.AudioFileReader;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AIUIAgentExt {
    private static final String TAG = "AIUIAgentExt";

    private Context mCtx = null;
    private SpeechAgentHandle mAIUIAgent = null;
    /**
     * Volatile so the unlocked null check in createAgent sees an instance fully built inside the
     * synchronized block; destroy resets it to null, which lets a later createAgent build a fresh
     * one.
     */
    private static volatile AIUIAgentExt sInstance = null;
    private AIUIListener mListener = null;
    /**
     * Bound to the main looper; used only to deliver sendMessage errors and cleared by destroy.
     */
    private Handler mUiHandler = null;

    /**
     * Runs only from createAgent's locked block; a SpeechException here means no instance is
     * stored.
     */
    private AIUIAgentExt(Context ctx, Bundle params, AIUIListener listener) throws SpeechException {
        SpeechLog.info(TAG, "constructor | begin");
        mUiHandler = new Handler(Looper.getMainLooper());
        mCtx = ctx;
        if (null == params) {
            params = new Bundle();
        }
        // Config is initialised before putCallerInfo, which reads the key from Config.
        Config.init(mCtx);
        // 写入调用方信息
        putCallerInfo(params);

        // Passing true forces the full rewrite: login credentials are injected and model resource
        // paths are resolved.
        String strParams = getAIUIParams(params, true);
        mListener = listener;
        // mInListener is already set here even though it is declared later, because field
        // initialisers run before the constructor body.
        mAIUIAgent = SpeechFactory.createAIUIAgent(mCtx, strParams, mInListener);
        SpeechLog.info(TAG, "constructor | end");
    }

    /**
     * 单例模式创建AIUI代理。
     *
     * @param ctx       上下文
     * @param params    初始化参数
     * @param listener  监听器
     *
     * @return AIUIAgent 元素，如果已创建过则返回已有的元素，创建失败则返回null。
     */
    public static AIUIAgentExt createAgent(Context ctx, Bundle params, AIUIListener listener) {
        String strInvalid = null;
        // A do/while(false) used as a breakable block: each failed check breaks out to the shared
        // error log and null return.
        do {
            if (null == ctx) {
                strInvalid = "createAgent | ctx: null";
                break;
            }
            // The singleton keeps the application context rather than the caller's, so it does not
            // hold a shorter-lived context.
            final Context appCtx = ctx.getApplicationContext();
            if (null == appCtx) {
                strInvalid = "createAgent | appCtx: null";
                break;
            }
            if (null == listener) {
                strInvalid = "createAgent | listener: null";
                break;
            }
            // Double-checked locking; once an instance exists, later calls return it and ignore
            // their own params and listener.
            if (null == sInstance) {
                synchronized (AIUIAgentExt.class) {
                    if (null == sInstance) {
                        try {
                            sInstance = new AIUIAgentExt(appCtx, params, listener);
                        } catch (SpeechException exc) {
                            // sInstance stays null, so this call returns null and the next
                            // createAgent tries again.
                            SpeechLog.errorThrowable(TAG, "", exc);
                            // 输出错误日志，返回空对象
                        }
                    }
                }
            }
            return sInstance;
        } while (false);

        SpeechLog.error(TAG, strInvalid);
        // 输出错误日志，返回空对象
        return null;
    }

    /**
     * With bInitialize false, returns the KEY_PARAMS string untouched, even if it is null.
     * Otherwise it parses that string (empty becomes {}), puts appid and key into the login object
     * and swaps each vad/asr res_type and res_path pair for the reader's resource info. Example:
     * asr res_type "path" with res_path "a;;b" opens two file-path readers, skips the empty middle
     * segment and stores "infoA;infoB".
     */
    private String getAIUIParams(Bundle params, boolean bInitialize) throws SpeechException {
        String strParams = params.getString(AIUIConstant.KEY_PARAMS);
        if (!bInitialize) {
            // 跳过全量配置的初始化和解析
            return strParams;
        }
        JSONObject jsonParams = null;
        try {
            if (TextUtils.isEmpty(strParams)) {
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "strParams: empty");
                }
                jsonParams = new JSONObject();
            } else {
                jsonParams = new JSONObject(strParams);
            }
            // login
            String strAppId = params.getString(AIUIConstant.KEY_APPID);
            String strKey = params.getString("key");
            // An existing login object keeps its other keys; only appid and key are overwritten.
            JSONObject jsonLogin = jsonParams.optJSONObject("login");
            if (null == jsonLogin) {
                jsonLogin = new JSONObject();
                jsonParams.put("login", jsonLogin);
            }
            jsonLogin.put("appid", strAppId);
            jsonLogin.put("key", strKey);

            // vad
            JSONObject jsonVad = jsonParams.optJSONObject("vad");
            if (null != jsonVad) {
                String vadModelResType = jsonVad.optString("res_type", null);
                // Both keys are removed before the check, so a half-specified pair is dropped
                // entirely rather than forwarded.
                jsonVad.remove("res_type");
                String vadModelResPath = jsonVad.optString("res_path", null);
                jsonVad.remove("res_path");
                if (TextUtils.isEmpty(vadModelResType) || TextUtils.isEmpty(vadModelResPath)) {
                    SpeechLog.warn(TAG, "vadModelResType:empty or vadModelResPath:empty");
                } else {
                    // 258: 文件路径资源，257: assets资源
                    int nResType = AIUIConstant.RES_TYPE_PATH.equals(vadModelResType)? 258: 257;
                    // The reader is opened only to obtain resource info and is released at once.
                    AudioFileReader afr = new AudioFileReader(mCtx, nResType, vadModelResPath, null);
                    String strVadParams = afr.getResInfo();
                    afr.release();
                    if (TextUtils.isEmpty(strVadParams)) {
                        // An empty result is fatal and aborts the whole parameter build.
                        throw new SpeechException(22002, "vadModelResInfo: empty");
                    }
                    jsonVad.put("res_path", strVadParams);
                }
            }

            // asr
            JSONObject jsonAsr = jsonParams.optJSONObject("asr");
            if (null != jsonAsr) {
                String asrModelResType = jsonAsr.optString("res_type", null);
                jsonAsr.remove("res_type");
                String asrModelResPath = jsonAsr.optString("res_path", null);
                jsonAsr.remove("res_path");
                if (TextUtils.isEmpty(asrModelResType) || TextUtils.isEmpty(asrModelResPath)) {
                    // 输出告警日志
                    SpeechLog.warn(TAG, "asrModelResType:empty or asrModelResPath:empty");
                } else {
                    int nResType = AIUIConstant.RES_TYPE_PATH.equals(asrModelResType)? 258: 257;
                    // split never returns null; it gives an empty array only when the value holds
                    // nothing but separators, such as ";;".
                    String[] resPaths = asrModelResPath.split(";");
                    if (null == resPaths || resPaths.length == 0) {
                        // 异常处理
                        throw new SpeechException(20012, "splitAsrModelResPaths: empty");
                    }
                    StringBuilder sb = new StringBuilder();
                    for (String resPath: resPaths) {
                        // Empty segments, as between the two semicolons of "a;;b", are skipped
                        // rather than passed to a reader.
                        if (!TextUtils.isEmpty(resPath)) {
                            AudioFileReader afr = new AudioFileReader(mCtx, nResType, resPath, null);
                            String strAsrParams = afr.getResInfo();
                            afr.release();
                            if (TextUtils.isEmpty(strAsrParams)) {
                                throw new SpeechException(22002, "splitAsrModelResInfo: empty");
                            }
                            // The separator goes only between entries, so the result has no
                            // leading or trailing ';'.
                            if (sb.length() > 0) {
                                sb.append(";");
                            }
                            sb.append(strAsrParams);
                        }
                    }
                    jsonAsr.put("res_path", sb.toString());
                }
                // Set whenever an asr object is present, even when its resource keys were missing,
                // and always ends with a separator.
                jsonAsr.put("build_path", Config.getBuildDir("asr") + File.separator);
            }
            return jsonParams.toString();
        } catch (JSONException exc) {
            SpeechLog.errorThrowable(TAG, "", exc);
            // Malformed JSON is reported with the same code used for an empty split of the ASR
            // paths.
            throw new SpeechException(20012, exc.getMessage());
        }
    }

    /**
     * Overwrites these keys in the given Bundle, so caller-supplied values under the same keys are
     * replaced; getAIUIParams later reads the appid and key from here.
     */
    private void putCallerInfo(Bundle params) {
        CallerInfo ci = MscConfig.getListener();
        params.putString(AIUIConstant.KEY_APPID, ci.appId);
        params.putString("key", Config.getKey());
        params.putString("usrid", ci.userId);
        params.putString("caller.name", ci.callerName);
        params.putString("caller.pkg", ci.callerPackage);
        params.putString("caller.ver.code", ci.versionCode);
        params.putString("caller.ver.name", ci.versionName);
    }

    /**
     * 销毁语音+NLP代理。
     */
    public void destroy() {
        SpeechLog.info(TAG, "destroy | begin");
        synchronized (AIUIAgentExt.class) {
            if (this != sInstance) {
                SpeechLog.error(TAG, "destroy | already destroyed");
                return;
            }
            // Drops error callbacks still queued by sendMessage, so the listener hears nothing
            // from this instance after destroy.
            mUiHandler.removeCallbacksAndMessages(null);
            SpeechFactory.destroyAIUIAgent();
            sInstance = null;
        }
        SpeechLog.info(TAG, "destroy | end");
    }

    /**
     * 向语音NLP发送AIUI消息。
     *
     * @param aiuiMsg 发送的AIUI消息。
     */
    public void sendMessage(AIUIMessage aiuiMsg) {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "sendMessage");
        }
        synchronized (AIUIAgentExt.class) {
            if (this != sInstance) {
                SpeechLog.error(TAG, "sendMessage | already destroyed");
                return;
            }
            do {
                if (null == aiuiMsg) {
                    SpeechLog.error(TAG, "sendMessage | aiuiMsg: null");
                    break;
                }
                // The message's params string and data bytes ride in the extra Bundle, next to the
                // caller info added below.
                Bundle extra = new Bundle();
                extra.putString(AIUIConstant.KEY_PARAMS, aiuiMsg.params);
                extra.putByteArray(AIUIConstant.KEY_DATA, aiuiMsg.data);
                AudioChunk audioChunk = new AudioChunk(aiuiMsg.msgType, aiuiMsg.arg1, aiuiMsg.arg2, extra);
                putCallerInfo(audioChunk.extra);
                try {
                    String strParams = null;
                    // Only CMD_SET_PARAMS gets the full JSON rewrite; every other command forwards
                    // its params string unchanged.
                    if (AIUIConstant.CMD_SET_PARAMS == audioChunk.code) {
                        strParams = getAIUIParams(audioChunk.extra, true);
                    } else {
                        strParams = getAIUIParams(audioChunk.extra, false);
                    }
                    audioChunk.extra.putString(AIUIConstant.KEY_PARAMS, strParams);
                } catch (final SpeechException exc) {
                    SpeechLog.errorThrowable(TAG, "", exc);
                    // 在UI线程回调错误事件
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString(AIUIConstant.KEY_INFO, exc.getErrorDescription());
                            AIUIEvent aiuiEvt = new AIUIEvent(AIUIConstant.EVENT_ERROR, exc.getErrorCode(), 0, exc.getErrorDescription(), bundle);
                            mListener.onEvent(aiuiEvt);
                        }
                    });
                    break;
                }
                // Reached only when the parameters were built without error.
                mAIUIAgent.sendMessage(audioChunk);
            } while (false);
        }
    }

    /**
     * Turns each EngineMessage into an AIUIEvent with no info string and the engine's data Bundle,
     * and calls the listener directly rather than through mUiHandler.
     */
    private final ResultListener mInListener = new ResultListener() {
        @Override
        public void onResult(EngineMessage engMsg) {
            AIUIEvent aiuiMsg = new AIUIEvent(engMsg.eventType, engMsg.arg1, engMsg.arg2, null, engMsg.data);
            mListener.onEvent(aiuiMsg);
        }
    };
}
