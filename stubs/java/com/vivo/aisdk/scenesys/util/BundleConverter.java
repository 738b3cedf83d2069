/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): turns event data given as a Bundle into
 * JSON; a Bundle is valid for an event when it is present and not empty.
 */
package com.vivo.aisdk.scenesys.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class BundleConverter {
    private BundleConverter() {
    }

    public static boolean isValid(int eventId, Bundle data) {
        return data != null && !data.isEmpty();
    }

    public static String convert(Bundle data) {
        JSONObject json = new JSONObject();
        for (String key : data.keySet()) {
            try {
                json.put(key, JSONObject.wrap(data.get(key)));
            } catch (JSONException e) {
                // A value JSON cannot hold is left out.
            }
        }
        return json.toString();
    }
}
