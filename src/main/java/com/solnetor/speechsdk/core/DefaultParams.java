/*
 * Default values for speech parameters, kept as boxed constants, many of them aliases of earlier
 * ones.
 */
package com.solnetor.speechsdk.core;

/**
 * 语音参数默认值
 */
public final class DefaultParams {
    // 整型
    public static final Integer INITIAL_COUNT = 0;
    public static final Integer RETRY_COUNT = 3;
    public static final Integer PORT_NUMBER = 80;
    public static final Integer SESSION_ID = 3369;
    public static final Integer MIN_COUNT = INITIAL_COUNT;
    /**
     * MIN_COUNT and MAX_COUNT both resolve to INITIAL_COUNT, so each is 0.
     */
    public static final Integer MAX_COUNT = MIN_COUNT;

    // 布尔型
    public static final Boolean DEFAULT_ENABLED = true;
    public static final Boolean DEFAULT_DISABLED = false;
    public static final Boolean FALLBACK_DISABLED = DEFAULT_DISABLED;
    public static final Boolean PRIMARY_FLAG_OFF = FALLBACK_DISABLED;
    public static final Boolean ENABLE_CACHE = DEFAULT_ENABLED;
    /**
     * Resolves through PRIMARY_FLAG_OFF, FALLBACK_DISABLED and DEFAULT_DISABLED to false.
     * ENABLE_TRACE, ENABLE_DEBUG, ENABLE_NOISE_FILTER and ENABLE_AGC chain from it, so all of them
     * are false.
     */
    public static final Boolean ENABLE_LOG = PRIMARY_FLAG_OFF;
    public static final Boolean ENABLE_TRACE = ENABLE_LOG;
    public static final Boolean ENABLE_DEBUG = ENABLE_TRACE;
    /**
     * Resolves through ENABLE_CACHE to DEFAULT_ENABLED, so it is true.
     */
    public static final Boolean ENABLE_VAD = ENABLE_CACHE;
    public static final Boolean ENABLE_NOISE_FILTER = ENABLE_DEBUG;
    public static final Boolean ENABLE_AGC = ENABLE_NOISE_FILTER;

    // 浮点型
    public static final Float INITIAL_SCORE = 0.0f;
    public static final Float MIN_THRESHOLD = INITIAL_SCORE;
    /**
     * Both thresholds resolve to INITIAL_SCORE, so each is 0.0f.
     */
    public static final Float MAX_THRESHOLD = MIN_THRESHOLD;
}
