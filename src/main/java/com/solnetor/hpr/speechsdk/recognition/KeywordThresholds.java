/*
 * Two static lookup tables from keyword strings to float score thresholds, filled by double-brace
 * initialization when the class loads.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.HashMap;
import java.util.Map;

public final class KeywordThresholds {
    /**
     * Both tables hold the same three entries, with thresholds of 0.65 or 0.6.
     */
    public static final Map<String, Float> keywordThresholds = new HashMap<String, Float>() {
        {
            put("xiao3 v xiao3 v", Float.valueOf(0.65f));
            put("xvxv", Float.valueOf(0.65f));
            put("hi jovi", Float.valueOf(0.6f));
        }
    };
    public static final Map<String, Float> keywordThresholdsAlt = new HashMap<String, Float>() {
        {
            put("xiao3 v xiao3 v", Float.valueOf(0.65f));
            put("xvxv", Float.valueOf(0.65f));
            put("hi jovi", Float.valueOf(0.6f));
        }
    };
}
