/*
 * Fixed default parameters for mode and feature settings; LinkedHashMap keeps the three entries in
 * insertion order.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigParams {
    public static final Map<String, String> DEFAULT_PARAMS = new LinkedHashMap<String, String>() {
        {
            put("wivw_param_mode", "0");
            put("wfea_param_feaType", "4");
            put("wfea_param_isLogFb", "false");
        }
    };

}
