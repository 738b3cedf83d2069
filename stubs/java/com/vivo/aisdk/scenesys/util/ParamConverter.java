/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): turns request parameters into the JSON
 * the scene service reads.
 */
package com.vivo.aisdk.scenesys.util;

import org.json.JSONObject;

import java.util.Map;

public final class ParamConverter {
    private ParamConverter() {
    }

    public static String convert(Map<String, Object> params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }
}
