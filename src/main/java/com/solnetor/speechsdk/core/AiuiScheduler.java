/*
 * A Handler that runs speech commands and result messages one at a time on a single looper.
 * Commands arrive as what=1 messages or direct handleCommand calls. Some are handled here against
 * per-appid sessions held by the agent; the rest are forwarded to the session dispatcher. The
 * constructor at once runs a type-10 set-params command with the given string, so the config is
 * parsed and a session created before any queued message. Results and errors return through
 * handleMessage to the listener. appId and appKey are shared state, refreshed from SpeechConfig
 * after each successful params parse.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要工作：
 * 创建 AppStates
 * 消息
 */
public class AiuiScheduler extends Handler {
    /**
     * Receives every result and error through dispatchResult; when null, they are dropped.
     */
    public Callback listener;
    public String params = "";
    /**
     * reloadAppInfo overwrites appId and appKey after each successful parse. All commands except
     * the sync ones (13, 24) use them; those two read appid and key from their own bundle.
     */
    public String appId = "";
    public String appKey;
    public Context context;

    public AiuiAgent appStates;
    public AiuiWrapScheduler sessionHelper;
    public AiuiSession commandDispatcher;
    public SyncDataModule cloudCallback;

    public AiuiScheduler(Context context, Looper looper, String params, Callback listener) {
        super(looper);
        // Keeps the application context so this long-lived handler does not retain a shorter-lived
        // one.
        this.context = context.getApplicationContext();
        this.params = params;
        this.listener = listener;
        // Each helper gets this scheduler back. All four must exist before the handleCommand call
        // below, because creating a session goes through appStates and sessionHelper.
        this.appStates = new AiuiAgent(this);
        this.sessionHelper = new AiuiWrapScheduler(this);
        this.commandDispatcher = new AiuiSession(this);
        this.cloudCallback = new SyncDataModule(this.context, this);
        // Handled directly on the calling thread, not via the looper. Errors raised here still
        // reach the listener later, because sendError posts them as messages.
        Command cmd = new Command(10, 0, 0, new Bundle());
        cmd.data.putString("params", this.params);
        this.handleCommand(cmd);

    }

    /**
     * Returns true only if it just (re)created the session. A session still being created is left
     * alone; a created one is reused unless MscUtil asks for a reset.
     */
    public final boolean checkAndKeepAlive(String appid, String key) throws AiuiError {

        Logger2.info("AiuiWrap_AIUIScheduler", "checkAndKeepAlive | appid: " + appid);
        String msg = null;
        AiuiAgent.AppState state = this.appStates.getState(appid);
        boolean resetRequired = false;

        if(AiuiAgent.AppState.STATE_CREATING == state){
            msg = "state: creating, ignore";
            Logger2.info("AiuiWrap_AIUIScheduler", msg);
            return false;
        }
        // The reinit check comes before the created check, so a session that is already created is
        // destroyed and rebuilt when MscUtil asks for it. A failed destroy is only logged, and
        // creation still goes ahead.
        if(MscUtil.isAiuiNeedReinit(appid)){
            resetRequired = true;
        }else if(AiuiAgent.AppState.STATE_CREATED == state){
            msg = "state: created";
            Logger2.info("AiuiWrap_AIUIScheduler", msg);
            return false;
        }

        if(resetRequired){
            try{
                this.resetSession(appid);
            }catch (AiuiError error){
                Logger2.warn("AiuiWrap_AIUIScheduler", "", error);
            }

        }
        // Reached after a reset, or when the state is neither creating nor created.
        this.startSession(appid);
        return true;
    }

    public void clearMessages(){
        if(3 >= Logger2.getLogLevel()){
            Logger2.debug("AiuiWrap_AIUIScheduler", "clear all messages.");
        }
        // Removes pending what codes 1 to 5: queued commands (1), results (2, 4), errors (3), and
        // code 5.
        for(int what = 1; what < 6; ++what){
            this.removeMessages(what);
        }
    }

    public final void startSession(String appid) throws AiuiError {
        String params = this.buildParams();
        this.appStates.create(appid, params, this.sessionHelper.getAiuiListener());
    }

    public void release(){

        // Pending messages are cleared first so nothing still queued runs against the dispatcher
        // or the sessions being torn down next.
        this.clearMessages();
        this.commandDispatcher.destroy();
        this.appStates.releaseAll();
    }

    public final void resetSession(String appid) throws AiuiError {
        this.appStates.destroy(appid);
    }

    /**
     * Cases that end in break fall through to postCommand at the bottom: 10 after a valid parse,
     * 4, 5 and any unlisted type. Cases that return never reach the dispatcher.
     */
    public final void handleCommand(Command cmd){
        String msgLog;
        String info = null;
        String tag = null;
        boolean restartRequired = false;
        String msg;

        switch(cmd.type) {
            case 10:
                Bundle args = cmd.data;
                // A null bundle, or params that SpeechConfig rejects, is reported as error 10106
                // and nothing is forwarded.
                if (null == args) {
                    info = "invalid set params, null.";
                    sendError(10106, info);
                    return;
                } else {
                    String config = args.getString("params");
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("AiuiWrap_AIUIScheduler", "CMD_SET_PARAMS, params: " + LogUtils2.maskKeys(config));
                    }

                    if (SpeechConfig.parseParams(config)) {
                        this.reloadAppInfo();
                        try {
                            // A true result means a session was just created with buildParams
                            // already applied, so no update is posted to it.
                            if (this.checkAndKeepAlive(this.appId, this.appKey)) {
                                restartRequired = true;
                            }

                            if (!restartRequired) {
                                // For a session that already exists, a type-5 message (the code
                                // this switch logs as CMD_START) is posted before the fresh
                                // params. The two are kept in that order.
                                this.appStates.postMessage(this.appId, new MscApi.AiuiMessageData(5, 0, 0, null, null));
                                String params = this.buildParams();
                                this.appStates.postMessage(this.appId, new MscApi.AiuiMessageData(cmd.type, cmd.arg1, cmd.arg2, params, null));
                            }
                        } catch (AiuiError e) {
                            Logger2.error("AiuiWrap_AIUIScheduler", "", e);
                            this.sendError(e.getErrorCode(), e.getDescription());
                            return;
                        }
                    } else {
                        info = "invalid params json format.";
                        this.sendError(10106, info);
                        return;
                    }
                }
                break;
            case 5:
                Logger2.info("AiuiWrap_AIUIScheduler", "CMD_START");
                try {
                    this.checkAndKeepAlive(this.appId, this.appKey);
                } catch (AiuiError e) {
                    Logger2.error("AiuiWrap_AIUIScheduler", "", e);
                    this.sendError(e.getErrorCode(), e.getDescription());
                    return;
                }
                break;
            case 4:
                Logger2.info("AiuiWrap_AIUIScheduler", "CMD_RESET");
                try {
                    this.checkAndKeepAlive(this.appId, this.appKey);
                } catch (AiuiError e) {
                    Logger2.error("AiuiWrap_AIUIScheduler", "", e);
                    this.sendError(e.getErrorCode(), e.getDescription());
                    return;
                }
                break;
            // Codes 16, 17 and 11 are only logged. No error reaches the listener and the
            // dispatcher never sees them.
            case 16:
                msgLog = "CMD_BUILD_GRAMMAR unsupported";
                Logger2.error("AiuiWrap_AIUIScheduler", msgLog);
                return;
            case 17:
                msgLog = "CMD_UPDATE_LOCAL_LEXICON unsupported";
                Logger2.error("AiuiWrap_AIUIScheduler", msgLog);
                return;
            case 11:
                msgLog = "CMD_UPLOAD_LEXICON unsupported";
                Logger2.error("AiuiWrap_AIUIScheduler", msgLog);
                return;
            case 12:
                // Goes straight to the session, skipping the dispatcher. A failure is reported and
                // the command stops there.
                try {
                    this.appStates.postMessage(this.appId, new MscApi.AiuiMessageData(cmd));
                } catch (AiuiError e) {
                    Logger2.error("AiuiWrap_AIUIScheduler", "", e);
                    this.sendError(e.getErrorCode(), e.getDescription());
                }
                return;
            case 13:
                Logger2.info("AiuiWrap_AIUIScheduler", "CMD_SYNC");

                AiuiMessage errMsg;
                try {
                    msg = cmd.data.getString("params");
                    // The tag is optional. Empty params or malformed JSON leave it null, and the
                    // sync still proceeds.
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            JSONObject json = new JSONObject(msg);
                            tag = json.optString("tag", (String) null);
                        } catch (JSONException e) {
                            Logger2.warn("AiuiWrap_AIUIScheduler", "", e);
                        }
                    }

                    // Uses the appid and key from the command bundle, not the scheduler fields, so
                    // sync can target another app's session.
                    String appid = cmd.data.getString("appid");
                    this.checkAndKeepAlive(appid, cmd.data.getString("key"));
                    if (null != this.cloudCallback) {
                        this.cloudCallback.prepareSyncData(appid, cmd, tag);
                    }
                    return;
                } catch (AiuiError aiuiError) {
                    Logger2.error("AiuiWrap_AIUIScheduler", "", aiuiError);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tag);
                    bundle.putString("info", aiuiError.getDescription());
                    // Sync failures go out as a type-8 message carrying the tag, sent as what=4.
                    // handleMessage therefore hands it to the listener like a normal result.
                    errMsg = new AiuiMessage(8, cmd.type, aiuiError.getErrorCode(), bundle);
                    this.sendMessage(this.obtainMessage(4, errMsg));
                    return;
                }
            case 24:
                // Same flow as CMD_SYNC, except the prepared command goes to forwardSyncData.
                Logger2.info("AiuiWrap_AIUIScheduler", "CMD_QUERY_SYNC_STATUS");

                AiuiMessage errMsg1;
                try {
                    String paramsStr = cmd.data.getString("params");
                    if (!TextUtils.isEmpty(paramsStr)) {
                        try {
                            JSONObject json = new JSONObject(paramsStr);
                            tag = json.optString("tag", (String) null);
                        } catch (JSONException e) {
                            Logger2.warn("AiuiWrap_AIUIScheduler", "", e);
                        }
                    }

                    String appid = cmd.data.getString("appid");
                    this.checkAndKeepAlive(appid, cmd.data.getString("key"));
                    if (null != this.cloudCallback) {
                        this.cloudCallback.forwardSyncData(appid, cmd, tag);
                    }
                    return;
                } catch (AiuiError aiuiError) {
                    Logger2.error("AiuiWrap_AIUIScheduler", "", aiuiError);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tag);
                    bundle.putString("info", aiuiError.getDescription());
                    errMsg1 = new AiuiMessage(8, cmd.type, aiuiError.getErrorCode(), bundle);
                    this.sendMessage(this.obtainMessage(4, errMsg1));
                    return;
                }
            default:
                break;
        }

        this.commandDispatcher.postCommand(cmd);
    }

    /**
     * Builds the session JSON from SpeechConfig's per-section map. speech, vad and interact are
     * re-parsed copies with forced values, so the map's own objects are left unchanged. ivw and
     * asr are left out, and any other section is passed by reference. Example:
     * {"speech":{"sample_rate":"16000"},"asr":{}} gives
     * {"speech":{"data_source":"user","wakeup_mode":"off","intent_engine_type":"cloud"}}.
     */
    public final String buildParams() throws AiuiError {
        Map<String, JSONObject> configMap = SpeechConfig.getParamsMap();
        JSONObject params = new JSONObject();

        try {
            for (Map.Entry<String, JSONObject> entry : configMap.entrySet()) {
                String key = entry.getKey();
                JSONObject copy;
                if ("speech".equals(key)) {
                    if (null == entry.getValue()) {
                        copy = new JSONObject();
                    } else {
                        copy = new JSONObject(entry.getValue().toString());
                    }

                    copy.put("data_source", "user");
                    copy.put("wakeup_mode", "off");
                    copy.put("intent_engine_type", "cloud");
                    // sample_rate is stripped from the speech section after the forced keys are
                    // set.
                    copy.remove("sample_rate");
                } else if (!"ivw".equals(key) && !"asr".equals(key)) {
                    if ("vad".equals(key)) {
                        if (null == entry.getValue()) {
                            copy = new JSONObject();
                        } else {
                            copy = new JSONObject(entry.getValue().toString());
                        }

                        // Turns local VAD off and sets a cloud gap of 800 and a cloud
                        // end-of-speech value of 60000.
                        copy.put("vad_enable", "0");
                        copy.put("cloud_vad_gap", "800");
                        copy.put("cloud_vad_eos", 60000);
                    } else {
                        if (!"interact".equals(key)) {
                            copy = entry.getValue();
                            params.put(key, copy);
                            continue;
                        }

                        if (null == entry.getValue()) {
                            copy = new JSONObject();
                        } else {
                            copy = new JSONObject(entry.getValue().toString());
                        }

                        // Interaction timeout is forced to -1.
                        copy.put("interact_timeout", -1);
                    }
                } else {
                    // ivw 与 asr 参数不下发
                    continue;
                }

                params.put(key, copy);
            }

            return params.toString();
        } catch (JSONException e) {
            Logger2.error("AiuiWrap_AIUIScheduler", "", e);
            // Any JSON failure is turned into the same 10106 error that invalid params produce.
            throw new AiuiError(10106, "invalid params json format.");
        }
    }

    public AiuiAgent getAppStates() {
        return this.appStates;
    }

    @Override
    public void handleMessage(Message aiuiMessage) {
        // what codes: 1 is a command, 2 and 4 are results, 3 is an error raised by sendError.
        switch (aiuiMessage.what) {
            case 1:
                this.handleCommand((Command)aiuiMessage.obj);
                break;
            case 2:
            case 4:
                this.dispatchResult((AiuiMessage)aiuiMessage.obj);
                break;
            case 3:
                AiuiMessage message = (AiuiMessage)aiuiMessage.obj;
                this.dispatchResult(message);
                // After the error reaches the listener, code 11216 queues a type-6 command as a
                // what=1 message. That command runs after the current message rather than inside
                // it.
                if(11216 == message.arg1){
                    this.sendMessage(this.obtainMessage(1, new Command(6, 0, 0, null)));
                }
                break;
            default:
                break;
        }
    }

    public String getAppId() {
        return this.appId;
    }

    public Context getContext() {
        return this.context;
    }

    public AiuiWrapScheduler getSessionHelper() {
        return this.sessionHelper;
    }

    public final void dispatchResult(AiuiMessage message) {
        if (null != this.listener) {
            this.listener.onResult(message);
        }
    }

    public final void reloadAppInfo(){
        this.appId = SpeechConfig.getAppId();
        this.appKey = SpeechConfig.getAppKey();
    }

    public void sendError(int errorCode, String info){
        Bundle bundle = new Bundle();
        bundle.putString("info", info);

        // Posted as what=3 so handleMessage can check the code for 11216.
        this.sendMessage(this.obtainMessage(3, new AiuiMessage(2, errorCode, 0, bundle)));
    }

}
