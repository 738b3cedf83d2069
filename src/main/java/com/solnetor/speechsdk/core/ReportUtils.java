/*
 * Builds fixed JSON payloads for local recognition results: a result descriptor whose only
 * variable part is the lrst flag, and an intent object marking a local engine with rc 4.
 */
package com.solnetor.speechsdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {

    /**
     * The descriptor is re-serialised through JSONObject, so its spacing is normalised; a parse
     * failure is logged and an empty string returned.
     */
    public static String buildResultJson(boolean lrst) {
        try {
            /** {"data": [{"params": {"sub": "asr", "lrst": true}, "content": [{"dte": "utf8", "dtf": "json", "cnt_id": "0"}]}]} */
            String jsonResult = "{\"data\": [{\"params\": {\"sub\": \"asr\", \"lrst\": " + lrst + "},\"content\": [{\"dte\": \"utf8\", \"dtf\": \"json\", \"cnt_id\": \"0\" }]}]}";
            JSONObject	jObject = new	JSONObject(	jsonResult);
            jsonResult = jObject.toString();
            return jsonResult;
        } catch (JSONException e) {
            Logger2.error("ResultUtil", "", e);
        }

        return "";
    }

    /**
     * If a put fails the error is logged and the object built so far is returned.
     */
    public static JSONObject buildIntentJson() {
        JSONObject intentJson = new JSONObject();

        /** {"intent":{"engine":"local","rc":4}} */
        JSONObject intentJo = new JSONObject();
        try {
            intentJo.put("engine", "local");
            intentJo.put("rc", 4);
            intentJson.put("intent", intentJo);
        } catch (JSONException e) {
            Logger2.error("ResultUtil", "", e);
        }

        return intentJson;
    }
}
