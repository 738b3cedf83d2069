/*
 * Sends data-sync commands to the agent obtained from the inherited config. Before sending,
 * prepareSyncData fills in a missing appid inside schema payloads (type 3) and user dictionary
 * payloads (type 5). Each send is a pair of messages: one built from 5 and zeros, then the command
 * itself. Send and parse failures do not propagate; they become error messages that notifyError
 * posts back through the same config, tagged with the caller's session id.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataModule extends ContextHolder {


    public SyncDataModule(Context config, AiuiScheduler scheduler) {
        super(config, scheduler);
    }

    /**
     * Sends the command without reading or rewriting its payload; an AiuiError from either send is
     * reported with the error's own code and description.
     */
    public void forwardSyncData(String sid, Command cmd, String aiuiSessionId) {
        try {
            AiuiAgent agent = this.config.getAgent();

            // This message goes out before the command, the same order that prepareSyncData uses.
            agent.sendMessage(sid, new MscApi.AiuiMessageData(5, 0, 0, null, null));

            agent.sendMessage(sid, new MscApi.AiuiMessageData(cmd));
        } catch (AiuiError e) {
            Logger2.error("AiuiWrap_SyncDataModule", "", e);
            notifyError(
                    cmd.id,
                    e.getErrorCode(),
                    e.getDescription(),
                    aiuiSessionId);
        }
    }

    /**
     * 通知错误
     *
     * @param cmdId
     * @param errCode
     * @param description
     */
    public final void notifyError(int cmdId, int errCode, String description, String aiuiSessionId) {
        // With no config the error is dropped; otherwise a pooled Message with what 4 carries an
        // AiuiMessage of 8, the command id and the error code, plus the session id as "tag" and
        // the text as "info".
        if (config != null) {
            Message msg = Message.obtain();

            msg.what = 4;
            Bundle bundle = new Bundle();
            bundle.putString("tag", aiuiSessionId);
            bundle.putString("info", description);

            msg.obj = new AiuiMessage(
                    8,
                    cmdId,
                    errCode,
                    bundle);

            config.sendMessage(msg);
        }
    }

    /**
     * 向aiui核心预同步数据
     *
     * @param sid
     * @param cmd
     */
    public void prepareSyncData(String sid, Command cmd, String aiuiSessionId) {
        // Errors map to codes as follows: a bad encoding gives 10103, bad JSON (including a
        // missing "param" object) gives 10107, and a missing nlp_user_data gives 10106 without
        // sending anything.
        try {
            //同步数据填充appid
            byte[] data = cmd.params.getByteArray("data");
            int dataType = cmd.type;
            // Types other than 3 and 5 skip the rewrite and are sent with their data as stored,
            // even when it is null.
            if ((3 == dataType || 5 == dataType) && null == data) {
                throw new JSONException("sync data: no data");
            }
            //schema
            if (3 == dataType) {
                // A null data array has already been rejected above and is reported as invalid
                // data json.
                JSONObject jsData = new JSONObject(new String(data, "utf-8"));
                JSONObject jsParams = jsData.getJSONObject("param");
                String appId;
                // The appid comes from the first non-empty source: the existing "param" appid,
                // then caller.appid, then sid. For example, with no appid, an empty caller.appid
                // and sid "abc", "abc" is inserted.
                if (!jsParams.has("appid")) {
                    appId = cmd.params.getString("caller.appid");

                    if (TextUtils.isEmpty(appId)) {
                        appId = sid;
                    }

                    if (!TextUtils.isEmpty(appId)) {
                        jsParams.put("appid", appId);
                    }
                } else {
                    appId = jsParams.optString("appid");
                }

                // id_value is filled with the resolved appid only when id_name is "appid" and
                // id_value is absent or empty.
                if (jsParams.has("id_name")) {
                    String idName = jsParams.getString("id_name");
                    String idValue = jsParams.optString("id_value");
                    if ("appid".equals(idName)) {
                        if (TextUtils.isEmpty(idValue)) {
                            jsParams.put("id_value", appId);
                        }
                    }
                }

                String strData = jsData.toString();
                data = strData.getBytes("utf-8");
                // Debug output happens only when the logger level is at most 3.
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("AiuiWrap_SyncDataModule", "schema data:" + strData);
                }
            }
            //用户词典
            else if (5 == dataType) {
                JSONObject jsData = new JSONObject(new String(data, "utf-8"));
                // A user dictionary payload must contain an nlp_user_data object that receives the
                // same appid fallback.
                if (jsData.has("nlp_user_data")) {

                    JSONObject jsUserData = jsData.getJSONObject("nlp_user_data");
                    if (!jsUserData.has("appid")) {
                        String appId = cmd.params.getString("caller.appid");
                        if (TextUtils.isEmpty(appId)) {
                            appId = sid;
                        }
                        if (!TextUtils.isEmpty(appId)) {
                            jsUserData.put("appid", appId);
                        }
                    } else {
                        jsUserData.optString("appid");

                    }

                    data = jsData.toString().getBytes("utf-8");
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("AiuiWrap_SyncDataModule", "nlp_user_data:" + jsUserData.toString());
                    }

                } else {
                    Logger2.warn("AiuiWrap_SyncDataModule", "sync data: data not has nlp_user_data");
                    notifyError(cmd.id, 10106, "sync data: data not has nlp_user_data", aiuiSessionId);
                    return;
                }
            }
            // The rewritten bytes replace the original, so the command sent next carries the
            // injected appid.
            cmd.params.putByteArray("data", data);

            AiuiAgent agent = this.config.getAgent();

            agent.sendMessage(sid, new MscApi.AiuiMessageData(5, 0, 0, null, null));

            agent.sendMessage(sid, new MscApi.AiuiMessageData(cmd));
        } catch (UnsupportedEncodingException e) {
            Logger2.error("AiuiWrap_SyncDataModule", "", e);
            notifyError(
                    cmd.id,
                    10103,
                    e.getMessage(),
                    aiuiSessionId);
        } catch (AiuiError e) {
            Logger2.error("AiuiWrap_SyncDataModule", "", e);
            notifyError(
                    cmd.id,
                    e.getErrorCode(),
                    e.getDescription(),
                    aiuiSessionId);
        } catch (JSONException e) {
            Logger2.error("AiuiWrap_SyncDataModule", "", e);
            notifyError(
                    cmd.id,
                    10107,
                    "sync data error, invalid data json.",
                    aiuiSessionId);
        }
    }
}
