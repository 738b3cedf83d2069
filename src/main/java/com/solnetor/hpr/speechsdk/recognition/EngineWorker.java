/*
 * Runs speech-recognition commands and their results on one Looper thread, and holds the per-app
 * agent session, the sync helper and the outbound listener. Callers post what-1 messages carrying
 * an AudioChunk. handleCommand then makes sure an agent exists through checkAndKeepAlive, and
 * either answers the command itself or hands it to the MessageDispatcher. handleMessage passes
 * EngineMessage objects that arrive as what 2, 3 or 4 to the ResultListener; this class posts its
 * own errors as what 3 and sync failures as what 4. deviceId and authKey are set only by
 * loadParams during a valid set-params command, and later start, reset and audio commands reuse
 * them.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineWorker extends Handler {
    public String appId = "";
    public Context appContext;
    public AiuiSdkManager sessionManager;
    public MessageDispatcher commandDispatcher;
    public SyncHandler syncHandler;
    /**
     * Starts empty and is replaced by loadParams. Reset, start, set-params and cmd-12 commands
     * address the agent by this id, while sync commands take their app id from the chunk's bundle.
     */
    public String deviceId;
    public String authKey;
    public AiuiResultScheduler configProvider;
    public ResultListener listener;

    /**
     * Builds the collaborators, each given this worker, then runs a set-params command (cmd 10)
     * whose params string is the app id. It calls handleCommand directly on the constructing
     * thread rather than posting, so SpeechConfig2.isValidParams must accept that string for any
     * device id to be loaded here.
     */
    public EngineWorker(Context context, Looper looper, String str, ResultListener resultListener) {
        super(looper);
        this.deviceId = "";
        this.appContext = context.getApplicationContext();
        this.appId = str;
        this.listener = resultListener;
        this.sessionManager = new AiuiSdkManager(this);
        this.configProvider = new AiuiResultScheduler(this);
        this.commandDispatcher = new MessageDispatcher(this);
        this.syncHandler = new SyncHandler(this.appContext, this);
        AudioChunk audioChunk = new AudioChunk(10, 0, 0, new Bundle());
        audioChunk.bundle.putString("params", this.appId);
        handleCommand(audioChunk);
    }

    /**
     * Returns true only when this call created an agent. If the state is CREATING, it returns
     * false and does nothing, even when a reinit is flagged. If the state is CREATED and no reinit
     * is flagged, it returns false. If a reinit is flagged, it destroys the old agent first, logs
     * and ignores any failure, then creates a new one and returns true. In any other state it
     * creates the agent and returns true. A failed create propagates as AiuiException.
     */
    public final boolean checkAndKeepAlive(String deviceId, String str) throws AiuiException {
        SpeechLog.info("AiuiWrap_AIUIScheduler", "checkAndKeepAlive | appid: " + deviceId);
        AiuiSdkManager.AgentState state = this.sessionManager.getState(deviceId);
        if (AiuiSdkManager.AgentState.STATE_CREATING == state) {
            SpeechLog.info("AiuiWrap_AIUIScheduler", "state: creating, ignore");
            return false;
        }
        boolean z = MscFactory.isAiuiNeedReinit(deviceId);
        if (!z && AiuiSdkManager.AgentState.STATE_CREATED == state) {
            SpeechLog.info("AiuiWrap_AIUIScheduler", "state: created");
            return false;
        }
        if (z) {
            try {
                releaseSession(deviceId);
            } catch (AiuiException e) {
                SpeechLog.warnThrowable("AiuiWrap_AIUIScheduler", "", e);
            }
        }
        startSession(deviceId);
        return true;
    }

    /**
     * Removes pending messages with what codes 1 through 5, which covers each code handleMessage
     * acts on; a message already being handled is not interrupted.
     */
    public void clearMessages() {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("AiuiWrap_AIUIScheduler", "clear all messages.");
        }
        for (int i = 1; i < 6; i++) {
            removeMessages(i);
        }
    }

    public final void startSession(String str) throws AiuiException {
        // The agent receives the merged config from buildConfigJson and the listener obtained from
        // configProvider.
        this.sessionManager.createAgent(str, buildConfigJson(), this.configProvider.getListener());
    }

    public void reset() {
        // Pending messages are cleared first so that no queued command reaches the dispatcher or
        // the manager after they are released.
        clearMessages();
        this.commandDispatcher.release();
        this.sessionManager.destroy();
    }

    public final void releaseSession(String str) throws AiuiException {
        this.sessionManager.destroyAgent(str);
    }

    /**
     * Commands 4 and 5 make sure the agent is alive, then go to the dispatcher. Commands 11, 16
     * and 17 are logged and dropped, and 10, 12, 13 and 24 are handled here. Any other cmd goes
     * straight to the dispatcher, for example the cmd 6 that handleMessage posts after result code
     * 11216. Agent failures stop the command and are reported through sendError, except in the two
     * sync paths.
     */
    public final void handleCommand(AudioChunk audioChunk) {
        int cmd = audioChunk.cmd;
        if (cmd != 4) {
            if (cmd != 5) {
                if (cmd == 16) {
                    SpeechLog.error("AiuiWrap_AIUIScheduler", "CMD_BUILD_GRAMMAR unsupported");
                    return;
                } else if (cmd == 17) {
                    SpeechLog.error("AiuiWrap_AIUIScheduler", "CMD_UPDATE_LOCAL_LEXICON unsupported");
                    return;
                } else if (cmd == 24) {
                    SpeechLog.info("AiuiWrap_AIUIScheduler", "CMD_QUERY_SYNC_STATUS");
                    // tag stays null when params is empty or not valid JSON, and the query still
                    // proceeds without a tag.
                    String tag = null;
                    String appid;
                    try {
                        String params = audioChunk.bundle.getString("params");
                        if (!TextUtils.isEmpty(params)) {
                            try {
                                tag = new JSONObject(params).optString("tag", null);
                            } catch (JSONException e) {
                                SpeechLog.warnThrowable("AiuiWrap_AIUIScheduler", "", e);
                            }
                        }
                        appid = audioChunk.bundle.getString("appid");
                        checkAndKeepAlive(appid, audioChunk.bundle.getString("key"));
                    } catch (AiuiException e) {
                        SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", tag);
                        bundle.putString("info", e.getDescription());
                        // The failure is posted as what 4 rather than through sendError, so the
                        // listener receives the failing cmd, the error code and the tag, and
                        // handleMessage does not apply its 11216 check.
                        EngineMessage engineMessage = new EngineMessage(8, audioChunk.cmd, e.getErrorCode(), bundle);
                        sendMessage(obtainMessage(4, engineMessage));
                        return;
                    }
                    SyncHandler syncHandler = this.syncHandler;
                    if (syncHandler != null) {
                        syncHandler.querySyncStatus(appid, audioChunk, tag);
                    }
                    return;
                }
            } else {
                SpeechLog.info("AiuiWrap_AIUIScheduler", "CMD_START");
                try {
                    checkAndKeepAlive(this.deviceId, this.authKey);
                } catch (AiuiException e) {
                    SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
                    sendError(e.getErrorCode(), e.getDescription());
                    return;
                }
                this.commandDispatcher.dispatch(audioChunk);
                return;
            }
        } else {
            SpeechLog.info("AiuiWrap_AIUIScheduler", "CMD_RESET");
            try {
                checkAndKeepAlive(this.deviceId, this.authKey);
            } catch (AiuiException e) {
                SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
                sendError(e.getErrorCode(), e.getDescription());
                return;
            }
            this.commandDispatcher.dispatch(audioChunk);
            return;
        }
        switch (audioChunk.cmd) {
            case 10:
                // A null bundle is rejected with 10106 before params is read.
                if (audioChunk.bundle == null) {
                    sendError(10106, "invalid set params, null.");
                    return;
                }
                String params = audioChunk.bundle.getString("params");
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug("AiuiWrap_AIUIScheduler", "CMD_SET_PARAMS, params: " + DeviceUtils2.maskKey(params));
                }
                if (SpeechConfig2.isValidParams(params)) {
                    // loadParams has to run before checkAndKeepAlive so that the agent is looked
                    // up or created under the newly configured device id.
                    loadParams();
                    try {
                        // an already running agent gets the new config pushed instead of being recreated
                        if (!checkAndKeepAlive(this.deviceId, this.authKey)) {
                            // Two messages go to the running agent: first one with code 5 and no
                            // payload, then one carrying this command's cmd and args together with
                            // the rebuilt config JSON.
                            this.sessionManager.sendMessage(this.deviceId, new AiuiMessages.ResultData(5, 0, 0, null, null));
                            this.sessionManager.sendMessage(this.deviceId, new AiuiMessages.ResultData(audioChunk.cmd, audioChunk.arg1, audioChunk.arg2, buildConfigJson(), null));
                        }
                    } catch (AiuiException e) {
                        SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
                        sendError(e.getErrorCode(), e.getDescription());
                        return;
                    }
                    this.commandDispatcher.dispatch(audioChunk);
                    return;
                }
                // Reached when isValidParams rejects the string; no params are loaded and the
                // agent is untouched.
                sendError(10106, "invalid params json format.");
                return;
            case 11:
                SpeechLog.error("AiuiWrap_AIUIScheduler", "CMD_UPLOAD_LEXICON unsupported");
                return;
            case 12:
                try {
                    // The chunk is sent to the deviceId agent without a liveness check, so a
                    // missing agent shows up only as an AiuiException reported through sendError.
                    this.sessionManager.sendMessage(this.deviceId, new AiuiMessages.ResultData(audioChunk));
                    return;
                } catch (AiuiException e) {
                    SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
                    sendError(e.getErrorCode(), e.getDescription());
                    return;
                }
            case 13:
                SpeechLog.info("AiuiWrap_AIUIScheduler", "CMD_SYNC");
                String tag = null;
                String appid;
                // Same flow as the query-sync-status command, except that the SyncHandler is asked
                // to sync instead of to query.
                try {
                    String syncParams = audioChunk.bundle.getString("params");
                    if (!TextUtils.isEmpty(syncParams)) {
                        try {
                            tag = new JSONObject(syncParams).optString("tag", null);
                        } catch (JSONException e) {
                            SpeechLog.warnThrowable("AiuiWrap_AIUIScheduler", "", e);
                        }
                    }
                    appid = audioChunk.bundle.getString("appid");
                    checkAndKeepAlive(appid, audioChunk.bundle.getString("key"));
                } catch (AiuiException e) {
                    SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tag);
                    bundle.putString("info", e.getDescription());
                    EngineMessage engineMessage = new EngineMessage(8, audioChunk.cmd, e.getErrorCode(), bundle);
                    sendMessage(obtainMessage(4, engineMessage));
                    return;
                }
                SyncHandler syncHandler = this.syncHandler;
                if (syncHandler != null) {
                    syncHandler.sync(appid, audioChunk, tag);
                }
                return;
            default:
                this.commandDispatcher.dispatch(audioChunk);
                return;
        }
    }

    /**
     * Merges every section from SpeechConfig2 into one JSON string. The vad, interact and speech
     * sections are copied through a string round trip before being overridden, so the stored
     * objects are left unchanged; other sections are inserted as the same objects. For example, a
     * speech section {"sample_rate":…,"x":1} becomes
     * {"x":1,"data_source":"user","wakeup_mode":"off","intent_engine_type":"cloud"}. Any
     * JSONException becomes AiuiException 10106.
     */
    public final String buildConfigJson() throws AiuiException {
        Map<String, JSONObject> configs = SpeechConfig2.getConfigs();
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, JSONObject> entry : configs.entrySet()) {
                String key = entry.getKey();
                JSONObject section;
                if ("vad".equals(key)) {
                    JSONObject source = entry.getValue();
                    // A missing vad, interact or speech section starts as an empty object, so the
                    // forced keys are always present.
                    section = source == null ? new JSONObject() : new JSONObject(source.toString());
                    section.put("vad_enable", "0");
                    section.put("cloud_vad_gap", "800");
                    section.put("cloud_vad_eos", 60000);
                } else if ("interact".equals(key)) {
                    JSONObject source = entry.getValue();
                    section = source == null ? new JSONObject() : new JSONObject(source.toString());
                    section.put("interact_timeout", -1);
                } else if ("ivw".equals(key) || "asr".equals(key)) {
                    // these sections are not passed on to the agent
                    continue;
                } else if ("speech".equals(key)) {
                    JSONObject source = entry.getValue();
                    section = source == null ? new JSONObject() : new JSONObject(source.toString());
                    section.put("data_source", "user");
                    section.put("wakeup_mode", "off");
                    section.put("intent_engine_type", "cloud");
                    section.remove("sample_rate");
                } else {
                    section = entry.getValue();
                }
                result.put(key, section);
            }
        } catch (JSONException e) {
            SpeechLog.errorThrowable("AiuiWrap_AIUIScheduler", "", e);
            throw new AiuiException(10106, "invalid params json format.");
        }
        return result.toString();
    }

    public AiuiSdkManager getSessionManager() {
        return this.sessionManager;
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        return;
                    }
                } else {
                    EngineMessage engineMessage = (EngineMessage) message.obj;
                    dispatchResult(engineMessage);
                    if (11216 != engineMessage.code) {
                        return;
                    }
                    sendMessage(obtainMessage(1, new AudioChunk(6, 0, 0, null)));
                    return;
                }
            }
            dispatchResult((EngineMessage) message.obj);
            return;
        }
        handleCommand((AudioChunk) message.obj);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public AiuiResultScheduler getConfigProvider() {
        return this.configProvider;
    }

    /**
     * With no listener set, results are dropped silently.
     */
    public final void dispatchResult(EngineMessage engineMessage) {
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onResult(engineMessage);
        }
    }

    public final void loadParams() {
        this.deviceId = SpeechConfig2.getDeviceId();
        this.authKey = SpeechConfig2.getAuthKey();
    }

    /**
     * The error goes through the queue as what 3, so it reaches the listener on the looper thread
     * and passes the 11216 check; the description travels under "info".
     */
    public void sendError(int i, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("info", str);
        sendMessage(obtainMessage(3, new EngineMessage(2, i, 0, bundle)));
    }
}
