/*
 * Three keyword-to-score tables keyed by keyword spellings. In the first, every entry is 0.00; the
 * other two hold identical values.
 */
package com.solnetor.speechsdk.core;

import java.util.HashMap;
import java.util.Map;

public final class KeywordThresholds {
    /**
     * Each map is a mutable HashMap filled in an anonymous subclass initializer, so any caller can
     * change these shared tables.
     */
    public static final Map<String, Float> xvxvThresholds = new HashMap<String, Float>() {{
        put("xvxv", 0.00f);
        put("xiao3 v xiao3 v", 0.00f);
        put("hi jovi", 0.00f);
    }};

    public static final Map<String, Float> thresholdsSetB = new HashMap<String, Float>() {{
        put("xiao3 v xiao3 v", 0.67f);
        put("xvxv", 0.67f);
        put("hi jovi", 0.49f);
    }};

    public static final Map<String, Float> thresholdsSetC = new HashMap<String, Float>() {{
        put("xiao3 v xiao3 v", 0.67f);
        put("xvxv", 0.67f);
        put("hi jovi", 0.49f);
    }};
}
