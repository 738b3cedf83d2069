/*
 * Generic contract for turning a JSON object into a typed value.
 */
package com.vivo.aisdk.scenesys.json;

import org.json.JSONObject;

public interface JsonParser<T> {
    T parse(JSONObject json);
}
