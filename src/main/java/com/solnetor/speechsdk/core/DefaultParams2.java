/*
 * Holds three default engine parameters as string key-value pairs in a LinkedHashMap, so iteration
 * follows insertion order.
 */
package com.solnetor.speechsdk.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultParams2 {

    public static final Map<String, String> values = new LinkedHashMap<String, String>() {
        {
            put("wivw_param_mode", "0");
            put("wfea_param_feaType", "4");
            put("wfea_param_isLogFb", "false");
        }
    };
}
