/*
 * Collects the string keys, fixed option values and integer event codes that SDK parameter maps
 * and callbacks are built from, for cloud, local, wake and vpr engines. The class is final, has
 * only static constants and a private constructor, so it is never instantiated and all access is
 * static. Because it implements LPCConfig, IVWConfig and VPRConfig, their interface constants are
 * also reachable as SpeechConstant members. A field declared here hides one of the same name from
 * those interfaces, while a name declared in two of them and not here becomes an ambiguous
 * reference that fails to compile.
 */
package com.solnetor.speechsdk;

import com.solnetor.yd.ivw.IVWConfig;
import com.solnetor.yd.ivw.LPCConfig;
import com.solnetor.yd.vpr.VPRConfig;

/**
 * 语音类常量定义
 */
public final class SpeechConstant implements LPCConfig, IVWConfig, VPRConfig {
    /**
     * Kept as a String rather than a char, so it can be concatenated or passed wherever a String
     * separator is expected.
     */
    public static final String SEMICOLON = ";";

    /**
     * 唯一标识SDK
     */
    public static final String KEY_AUTH_ID = "auth_id";

    /**
     * 开发者key
     */
    public static final String KEY_APP_KEY = "key";

    /**
     * appid
     */
    public static final String KEY_APPID = "appid";

    /**
     * 开发者imsi
     */
    public static final String KEY_IMSI = "imsi";

    /**
     * 开发者imei
     */
    public static final String KEY_IMEI = "imei";

    /**
     * 开发者mac
     */
    public static final String KEY_MAC = "mac";

    /**
     * 应用版本号
     */
    public static final String KEY_VERSION_CODE = "version_code";

    /**
     * SDK工作目录
     */
    public static final String KEY_WORK_DIR_PATH = "work_dir_path";

    /**
     * 日志等级
     */
    public static final String KEY_LOG_LVL = "log_lvl";

    /**
     * Integer levels declared right after KEY_LOG_LVL, numbered 0 to 8. VERBOSE (2) through FATAL
     * (7) rise in severity, SILENT takes the highest number (8) and UNKNOWN the lowest (0), so a
     * level filter can compare them numerically.
     */
    public static final int LOG_LVL_UNKNOWN = 0;
    public static final int LOG_LVL_DEFAULT = 1;
    public static final int LOG_LVL_VERBOSE = 2;
    public static final int LOG_LVL_DEBUG = 3;
    public static final int LOG_LVL_INFO = 4;
    public static final int LOG_LVL_WARN = 5;
    public static final int LOG_LVL_ERROR = 6;
    public static final int LOG_LVL_FATAL = 7;
    public static final int LOG_LVL_SILENT = 8;

    /**
     * 云端引擎场景
     */
    public static final String KEY_CLOUD_SCENE = "cloud_scene";

    /**
     * 自动生成的文件夹路径
     */
    public static final String KEY_GEN_DIR_PATH = "gen_dir_path";

    /**
     * 引擎类型
     */
    public static final String KEY_ENGINE_TYPE = "engine_type";

    /**
     * Lowercase option strings grouped under KEY_ENGINE_TYPE. "cloud" and "local" are the same
     * text as MIX_PRIOR_CLOUD and MIX_PRIOR_LOCAL, so a value alone does not tell which key it
     * belongs to; compare with equals and the intended key.
     */
    public static final String ENGINE_TYPE_NONE = "none";
    public static final String ENGINE_TYPE_CLOUD = "cloud";
    public static final String ENGINE_TYPE_LOCAL = "local";
    public static final String ENGINE_TYPE_WAKE = "wake";
    public static final String ENGINE_TYPE_VPR = "vpr";

    /**
     * 音频源
     */
    public static final String KEY_AUDIO_SOURCE = "audio_source";

    public static final String KEY_INTERRUPT_WAKE_UP_SCENE = "interrupt_wake_up_scene";

    /**
     * 是否接入CAE,ture -- 使用
     */
    public static final String KEY_IS_USE_CAE = "is_use_cae";

    /**
     * 是否接入双麦通道,ture -- 使用
     */
    public static final String KEY_IS_USE_DOUBLE_CM = "is_use_double_cm";

    /**
     * A resource type and path pair for the CAE model, following the same TYPE/PATH split used by
     * every other *_RES_TYPE key in this class.
     */
    public static final String KEY_CAE_TD_MODEL_RES_TYPE = "cae_td_model_res_type";
    public static final String KEY_CAE_TD_MODEL_RES_PATH = "cae_td_model_res_path";

    /**
     * Boolean-style switch keys, named with the is_ prefix like the other on/off keys here.
     */
    public static final String KEY_IS_AEC_ENABLE = "is_aec_enable";
    public static final String KEY_IS_AGC_ENABLE = "is_agc_enable";
    public static final String KEY_IS_MAE_ENABLE = "is_mae_enable";

    public static final String KEY_IS_VAD_ENABLE = "is_vad_enable";

    /**
     * 是否在唤醒成功后输出唤醒音频,ture -- 输出
     */
    public static final String KEY_IS_OUTPUT_WAKEUP_AUDIO = "is_output_wakeup_audio";

    /**
     * 是否在唤醒成功后播放声音,true -- 播放
     */
    public static final String KEY_IS_PLAY_SOUND = "is_play_sound";

    public static final String KEY_VAD_SPEECH_TIMEOUT = "vad_speech_timeout";

    /**
     * 是否记录音频日志
     */
    public static final String KEY_IS_LOG_AUDIO = "is_log_audio";

    /**
     * 音频日志路径
     */
    public static final String KEY_AUDIO_LOG_PATH = "audio_log_path";

    /**
     * 音频日志最大保存数量
     */
    public static final String KEY_AUDIO_LOG_MAX_COUNT = "audio_log_max_count";
    /**
     * The only DEF_-prefixed default in the class: an int that sits beside KEY_AUDIO_LOG_MAX_COUNT
     * and holds 10.
     */
    public static final int DEF_AUDIO_LOG_MAX_COUNT = 10;

    /**
     * 是否开启敏感数据log
     */
    public static final String KEY_IS_SENSITIVE_LOG_ENABLE = "is_sensitive_log_enable";

    /**
     * 公共事件回调
     */
    public static final int EVENT_CAE_AUDIO_DATA = 10302;
    /**
     * Event codes are ints and every one in this class is distinct (10002, 10101, 10102, 10302,
     * 10701), so a listener can switch on them. Keep new codes unique, because a duplicate would
     * make two events take the same branch.
     */
    public static final int EVENT_ASR_SESSION_INFO = 10701;
    public static final int EVENT_RECORD_AUDIO_DATA = 10002;
    public static final String KEY_EVENT_SID = "sid";
    public static final String KEY_EVENT_CONTENT = "content";

    /**
     * CAE回调中输出的音频
     */
    public static final String KEY_CAE_OUT_AUDIO = "key_cae_out_audio";
    /**
     * 原始音频
     */
    public static final String KEY_RAW_AUDIO = "key_raw_audio";

    /**
     * The key string is "audio_data", which differs from the key_-prefixed audio keys above, so
     * the two sets cannot be swapped by pattern.
     */
    public static final String KEY_EVENT_AUDIO_DATA = "audio_data";

    /**
     * 执行会话超时时间
     */
    public static final String KEY_SESSION_TIMEOUT = "session_timeout";

    /**
     * 音频焦点持续时间类型
     */
    public static final String KEY_FOCUS_DURATION_HINT = "focus_duration_hint";

    /**
     * 是否申请音频焦点
     */
    public static final String KEY_IS_REQUEST_AUDIO_FOCUS = "is_request_audio_focus";
    /**
     * 是否保持引擎实例在线(跳过销毁)
     */
    public static final String KEY_KEEP_ALIVE = "keep_alive";

    /**
     * 云端模块事件回调
     */
    public static final int EVENT_TTS_SESSION_INFO = 10101;
    /**
     * Pairs with EVENT_TTS_SESSION_INFO (10101) as the TTS code for audio payloads rather than
     * session information.
     */
    public static final int EVENT_TTS_AUDIO_DATA = 10102;

    /**
     * TTS Local模块参数
     */
    public static final String KEY_TTS_MODEL_RES_TYPE = "tts_model_res_type";

    public static final String KEY_TTS_MODEL_RES_DIR_PATH = "tts_model_res_dir_path";
    public static final String KEY_IS_CHECK_ENROLL_VOL = "is_check_enroll_vol";
    public static final String KEY_ENROLL_VOL_CM = "enroll_vol_cm";
    /**
     * Constant names here are not a reliable guide to their strings. This one maps to
     * "key_swath_rate_threshold", which has a key_ prefix and no enroll part, so always pass the
     * constant and never retype the text.
     */
    public static final String KEY_ENROLL_SWATH_RATE_THRESHOLD = "key_swath_rate_threshold";
    public static final String KEY_ENROLL_SWATH_DETECT_INTERVAL = "key_swath_interval";
    public static final String KEY_ENROLL_SWATH_SAMPLE_AMPLITUDE_THRESHOLD = "key_swath_sample_amplitude_threshold";
    public static final String KEY_ENROLL_EXPECT_CONTENT = "enroll_expect_content";

    /**
     * The string matches the constant's spelling exactly. Changing either side changes the
     * parameter name that callers send.
     */
    public static final String KEY_ENROLL_SNR_QUITE_BACKGROUND_THRESHOLD = "key_enroll_snr_quite_background_threshold";

    public static final String KEY_IS_VPR_SELF_ADAPT = "is_vpr_self_adapt";//vpr自适应总开关
    /**
     * Numeric interval settings under the self-adapt switch on the line above.
     */
    public static final String KEY_VPR_SELF_ADAPT_SAVE_TIME_INTERVAL_MIN = "vpr_self_adapt_save_time_interval_min";
    public static final String KEY_VPR_SELF_ADAPT_ACTIVE_TIME_INTERVAL_MIN = "vpr_self_adapt_active_time_interval_min";
    public static final String KEY_IS_VPR_SELF_ADAPT_DEBUG = "is_vpr_self_adapt_debug";


    /**
     * ASR Local模块参数
     */
    public static final String KEY_ASR_LOCAL_VERSION = "asr_local_version";
    public static final String KEY_ASR_MODEL_RES_TYPE = "asr_model_res_type";
    public static final String KEY_ASR_MODEL_RES_PATH = "asr_model_res_path";

    /**
     * Local(CAE和VAD)父类参数
     */
    public static final String KEY_VAD_MODEL_RES_TYPE = "vad_model_res_type";
    public static final String KEY_VAD_MODEL_RES_PATH = "vad_model_res_path";
    public static final String KEY_VAD_BOS = "vad_bos";
    public static final String KEY_VAD_EOS = "vad_eos";
    public static final String KEY_IS_CAE_OUTPUT_AUDIO_DATA = "is_cae_output_audio_data";
    /**
     * Local(IVW)参数
     */
    public static final String KEY_WAKE_MODE = "wake_mode";
    /**
     * The string adds an ivw_ part that the constant name lacks: "is_ivw_second_verify".
     */
    public static final String KEY_IS_SECOND_VERIFY = "is_ivw_second_verify";
    public static final String KEY_IVW_ASR_MODE = "ivw_asr_mode";
    public static final String KEY_IVW_KEYWORD = "ivw_keyword";
    public static final String KEY_IVW_ASR_PARAMS = "ivw_asr_params";
    public static final String KEY_GRAMMAR_NAME = "grammar_name";
    public static final String KEY_IVW_VERSION = "ivw_version";
    public static final String KEY_IVW_UD_ENGINE_TYPE = "ivw_ud_engine_type";

    /**
     * Although this key names a path, its string starts with is_, like the boolean keys. Rely on
     * the constant, not on the prefix, to tell the kind of value.
     */
    public static final String KEY_SAVE_WAKEUP_AUDIO_PATH = "is_save_wakeup_audio_path";
    public static final String KEY_IS_SAVE_WAKEUP_AUDIO = "is_save_wakeup_audio";
    public static final String KEY_IVW_UD_HANZI = "ivw_ud_hanzi";
    public static final String KEY_IVW_UD_PINYIN = "ivw_ud_pinyin";

    /**
     * Uses the same key_ prefix style as KEY_CAE_OUT_AUDIO and KEY_RAW_AUDIO, which are also audio
     * payload keys.
     */
    public static final String KEY_IVW_AUDIO = "key_ivw_audio";
    public static final String KEY_IVW_THRESHOLD_RATIO_ON_NOISE_SCENE = "ivw_threshold_ratio_on_noise";
    public static final String KEY_VERIFY_NOISE_SCENE_THRESHOLD = "verify_noise_scene_threshold";

    public static final String KEY_IS_TTS_OUTPUT_AUDIO_DATA = "is_tts_output_audio_data";

    /**
     * Values named for KEY_VPR_MODE. VPR_MODE_VERIFY and WAKE_MODE_VERIFY both hold "verify", so
     * only the key they are stored under tells them apart.
     */
    public static final String VPR_MODE_ENROLL = "enroll";
    public static final String VPR_MODE_VERIFY = "verify";
    /**
     * 用户自定义遵循的引擎类型
     */
    public static final String IVW_UD_ENGINE_TYPE_AP = "ap";
    /**
     * Second value for KEY_IVW_UD_ENGINE_TYPE, alongside IVW_UD_ENGINE_TYPE_AP.
     */
    public static final String IVW_UD_ENGINE_TYPE_DSP = "dsp";

    /**
     * Values named for KEY_WAKE_MODE.
     */
    public static final String WAKE_MODE_IVW_ASR = "ivw_asr";
    public static final String WAKE_MODE_VERIFY = "verify";
    /**
     * 识别模式
     */
    public static final String IVW_ASR_MODE_ONE_SHOT = "one_shot";
    /**
     * Second value for KEY_IVW_ASR_MODE, alongside IVW_ASR_MODE_ONE_SHOT.
     */
    public static final String IVW_ASR_MODE_ZERO_SHOT = "zero_shot";

    /**
     * IVW预制关键词
     */
    public static final String IVW_KEYWORD_HIJOVI = "ivw_keyword_hijovi";
    /**
     * Keyword values are ivw_keyword_-prefixed strings rather than the spoken words themselves.
     */
    public static final String IVW_KEYWORD_XVXV = "ivw_keyword_xvxv";
    /**
     * IVW自定义关键词(仅use用户自定义时生效)
     */
    public static final String IVW_KEYWORD_CUSTOM = "ivw_keyword_custom";
    /**
     * Each resource below comes as a TYPE and PATH key pair, except KEY_IVW_UD_MODEL_RES_PATH,
     * which has no matching TYPE key.
     */
    public static final String KEY_IVW_UD_MLP_RES_TYPE = "ivw_ud_mlp_res_type";
    public static final String KEY_IVW_UD_MLP_RES_PATH = "ivw_ud_mlp_res_path";
    public static final String KEY_IVW_UD_GRAM_RES_TYPE = "ivw_ud_gram_res_type";
    public static final String KEY_IVW_UD_GRAM_RES_PATH = "ivw_ud_gram_res_path";
    public static final String KEY_IVW_UD_MODEL_RES_PATH = "ivw_ud_model_res_path";
    public static final String KEY_IVW_UD_HANZI_TO_PINYIN_RES_TYPE = "ivw_ud_hanzi_to_pinyin_res_type";
    public static final String KEY_IVW_UD_HANZI_TO_PINYIN_RES_PATH = "ivw_ud_hanzi_to_pinyin_res_path";

    public static final String KEY_IVW_UD_FILLER_RES_TYPE = "ivw_ud_filler_res_type";
    public static final String KEY_IVW_UD_FILLER_RES_PATH = "ivw_ud_filler_res_path";

    public static final String KEY_TTS_LOCAL_LANGUAGE = "tts_local_language";

    /**
     * Values named for KEY_TTS_LOCAL_LANGUAGE.
     */
    public static final String TTS_LOCAL_LANGUAGE_AUTO = "auto";
    public static final String TTS_LOCAL_LANGUAGE_CHINESE = "chinese";
    public static final String TTS_LOCAL_LANGUAGE_ENGLISH = "english";

    /**
     * RESULT文本回调格式
     */
    public static final String KEY_RESULT_TYPE = "result_type";

    /**
     * Values for KEY_RESULT_TYPE, the format of result text in callbacks.
     */
    public static final String RESULT_TYPE_JSON = "json";
    public static final String RESULT_TYPE_XML = "xml";

    /**
     * 自定义语法资源参数
     */
    public static final String KEY_GRAMMAR_RES_TYPE = "grammar_res_type";
    public static final String KEY_GRAMMAR_RES_PATH = "grammar_res_path";

    /**
     * 用户自定义词典
     */
    public static final String KEY_LEXICON_NAME = "lexicon_name";
    public static final String KEY_LEXICON_CONTENT = "lexicon_content";

    /**
     * TTS Local Param
     */
    public static final String KEY_ROLE_NAME = "role_name";
    /**
     * Plain, unprefixed key strings such as "volume" and "speed", so they can clash with keys of
     * the same text from the implemented interfaces.
     */
    public static final String KEY_STREAM_TYPE = "stream_type";
    public static final String KEY_EFFECT = "effect";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_PITCH = "pitch";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_SAMPLE_RATE = "sample_rate";

    public static final String KEY_INPUT_AUDIO_PATH = "input_audio_path";
    public static final String KEY_TTS_PLAY_TIMEOUT = "tts_play_timeout";

    /**
     * Shared source kinds named to pair with the *_RES_TYPE keys: one selects packaged assets, the
     * other a filesystem location given by the matching *_RES_PATH key.
     */
    public static final String RES_TYPE_ASSETS = "assets";
    public static final String RES_TYPE_PATH = "path";

    /**
     * 云端和本地混合识别
     */
    public static final String KEY_VPR_MODEL_RES_TYPE = "vpr_model_res_type";
    public static final String KEY_VPR_MODEL_RES_PATH = "vpr_model_res_path";
    /**
     * Confidence keys for the mixed mode, one each for vpr and wake, declared beside their model
     * TYPE/PATH pairs.
     */
    public static final String KEY_VPR_CM = "vpr_cm";
    public static final String KEY_WAKE_MODEL_RES_TYPE = "wake_model_res_type";
    public static final String KEY_WAKE_MODEL_RES_PATH = "wake_model_res_path";
    public static final String KEY_WAKE_CM = "wake_cm";
    /**
     * The wait timeout and the priority key work together in mixed recognition. KEY_MIX_PRIOR
     * takes MIX_PRIOR_CLOUD or MIX_PRIOR_LOCAL.
     */
    public static final String KEY_MIX_WAIT_TIMEOUT = "mix_wait_timeout";
    public static final String KEY_MIX_PRIOR = "mix_prior";

    public static final String KEY_LOCAL_SCENE = "local_scene";
    public static final String KEY_LOCAL_NBEST = "local_nbest";
    public static final String KEY_LOCAL_THRESHOLD = "local_threshold";

    /**
     * Vpr counterpart of KEY_IVW_THRESHOLD_RATIO_ON_NOISE_SCENE.
     */
    public static final String KEY_VPR_THRESHOLD_RATIO_ON_NOISE_SCENE = "vpr_threshold_ratio_on_noise";

    public static final String MIX_PRIOR_CLOUD = "cloud";
    public static final String MIX_PRIOR_LOCAL = "local";

    /**
     * vpr注册参数
     */
    public static final String KEY_VPR_MODE = "vpr_mode";
    /**
     * Enrollment limits come as a max and min pair. The name and output directory keys follow
     * them.
     */
    public static final String KEY_VPR_ENROLL_MAX_TIME = "vpr_enroll_max_time";
    public static final String KEY_VPR_ENROLL_MIN_TIME = "vpr_enroll_min_time";
    public static final String KEY_VPR_ENROLL_NAME = "vpr_enroll_name";
    public static final String KEY_VPR_ENROLL_OUTPUT_AUDIO_DIR_PATH = "vpr_enroll_output_audio_dir_path";

    /**
     * Private so no instance can be made; all members are reached statically, such as
     * SpeechConstant.KEY_APPID.
     */
    private SpeechConstant() {
    }
}
