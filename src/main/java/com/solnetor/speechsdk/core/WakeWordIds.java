/*
 * Maps wake-word strings to integer ids through a HashMap filled in an anonymous subclass
 * initializer. Looking up any other string returns null, and both default constants are null.
 */
package com.solnetor.speechsdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 唤醒词ID常量类
 */
public final class WakeWordIds {

    public static final String DEFAULT_WAKE_WORD = null;
    public static final String DEFAULT_WAKE_WORD_PARAMS = null;

    /**
     * 唤醒关键词与ID的映射表
     */
    public static final Map<String, Integer> WAKE_WORD_IDS = new HashMap<String, Integer>() {{
        put("xiao3-wei1-xiao3-wei1", 1338);
        put("xiao3-v-xiao3-v", 1319);
        put("hijovi1", 1537);
        put("hijovi2", 1540);
        put("hijovi3", 1438);
        put("hijovi4", 1460);
    }};
}
