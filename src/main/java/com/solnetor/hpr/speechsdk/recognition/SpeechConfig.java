/*
 * Fixed defaults for recognition: log level, server port and feature flags. ITN reuses the
 * punctuation flag, so both are enabled, while VAD is disabled. The two Boolean constants give the
 * flag values shared names.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * 配置类
 *
 */

public final class SpeechConfig {
    public static final Integer LOG_LEVEL = 4;
    public static final Boolean FLAG_DISABLED = Boolean.FALSE;
    public static final Boolean FLAG_ENABLED = Boolean.TRUE;

    /**
     * 服务器端端口
     */
    public static final Integer SERVER_PORT = 3350;
    /**
     * 是否使用VAD（Voice Activity Detect），即智能语音端点检测，自动判断用户停止说话。
     */
    public static final Boolean ENABLE_VAD = FLAG_DISABLED;
    /**
     * 是否使用标点符号预测
     */
    public static final Boolean ENABLE_PUNCT = FLAG_ENABLED;
    /**
     * 是否使用ITN，一般用于将讲话时的汉字识别结果，转换为更适合阅读的阿拉伯数字写法，例如日期、时间、数值等
     */
    public static final Boolean ENABLE_ITN = ENABLE_PUNCT;
}
