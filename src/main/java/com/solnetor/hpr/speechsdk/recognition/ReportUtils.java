/*
 * Builds two fixed JSON payloads, one for results with a caller-chosen lrst flag and one for a
 * local intent whose rc is 4. Parse or put errors are logged, not thrown.
 */
package com.solnetor.hpr.speechsdk.recognition;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {
	/**
	 * islrst is placed into the template as a bare true or false, then parsed and serialized
	 * again; a parse failure returns "".
	 */
	public static String buildResultJson(boolean islrst) {
		String result = "";
		try {
			String template = "{\"data\": [{\"params\": {\"sub\": \"asr\", \"lrst\": "
					+ islrst
					+ "},\"content\": [{\"dte\": \"utf8\", \"dtf\": \"json\", \"cnt_id\": \"0\" }]}]}";
			JSONObject json = new JSONObject(template);
			result = json.toString();
		} catch (JSONException e) {
		    SpeechLog.errorThrowable("ResultUtil", "", e);
		}
		return result;
	}

	public static JSONObject buildIntentJson() {
		JSONObject intent = new JSONObject();

		JSONObject json = new JSONObject();
		try {
			json.put("engine", "local");
			json.put("rc", 4);
			// If a put fails, the object is returned with whatever was added before the failure.
			intent.put("intent", json);
		} catch (JSONException e) {
		    SpeechLog.errorThrowable("ResultUtil", "", e);
		}
		return intent;
	}
}
