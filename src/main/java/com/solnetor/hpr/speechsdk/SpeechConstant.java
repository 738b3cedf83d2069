/*
 * Collects the speech SDK's parameter keys, their candidate values, log levels and event codes as
 * constants in a class that cannot be instantiated. KEY_* strings name a parameter, and the other
 * strings are values for those keys, as the doc comments pair them.
 * SpeechSynthesizerExt.setParameter stores such pairs, and startSpeaking renames the keys through
 * its KEY_MAP before the engine sees them. Because the class implements LPCConfig, IVWConfig and
 * VPRConfig, any constant fields those interfaces declare are also reachable as SpeechConstant
 * members, and a field of the same name here hides the inherited one.
 */
package com.solnetor.hpr.speechsdk;

import com.solnetor.hpr.yd.ivw.IVWConfig;
import com.solnetor.hpr.yd.ivw.LPCConfig;
import com.solnetor.hpr.yd.vpr.VPRConfig;

/**
 * 参数关键字集合
 */
public final class SpeechConstant implements LPCConfig, IVWConfig, VPRConfig {

    /**
     * 分隔符
     */
    public static final String SEMICOLON = ";";

    /**
     * 日志等级: 未知
     */
    public static final int LOG_LVL_UNKNOWN = 0;
    /**
     * 日志等级: 默认
     */
    public static final int LOG_LVL_DEFAULT = 1;
    /**
     * 日志等级: verbose
     */
    public static final int LOG_LVL_VERBOSE = 2;
    /**
     * 日志等级: debug
     */
    public static final int LOG_LVL_DEBUG = 3;
    /**
     * 日志等级: info
     */
    public static final int LOG_LVL_INFO = 4;
    /**
     * 日志等级: warn
     */
    public static final int LOG_LVL_WARN = 5;
    /**
     * 日志等级: error
     */
    public static final int LOG_LVL_ERROR = 6;
    /**
     * 日志等级: fatal
     */
    public static final int LOG_LVL_FATAL = 7;
    /**
     * 日志等级: 静默
     */
    public static final int LOG_LVL_SILENT = 8;

    /**
     * 应用id
     */
    public static final String KEY_APPID = "appid";

    /**
     * appkey
     */
    public static final String KEY_APP_KEY = "key";

    /**
     * 设备串号
     */
    public static final String KEY_AUTH_ID = "auth_id";

    /**
     * 设备imei
     */
    public static final String KEY_IMEI = "imei";

    /**
     * 用户imsi
     */
    public static final String KEY_IMSI = "imsi";

    /**
     * mac地址
     */
    public static final String KEY_MAC = "mac";

    /**
     * 日志等级
     */
    public static final String KEY_LOG_LVL = "log_lvl";

    /**
     * 版本号
     */
    public static final String KEY_VERSION_CODE = "version_code";


    /**
     * 是否开启敏感日志
     */
    public static final String KEY_IS_SENSITIVE_LOG_ENABLE = "is_sensitive_log_enable";

    /**
     * CAE输出音频
     */
    public static final String KEY_CAE_OUT_AUDIO = "key_cae_out_audio";

    /**
     * vpr注册过程输出音频目录路径
     */
    public static final String KEY_VPR_ENROLL_OUTPUT_AUDIO_DIR_PATH = "vpr_enroll_output_audio_dir_path";

    /**
     * 录音音频
     */
    public static final String KEY_RAW_AUDIO = "key_raw_audio";

    /**
     * 唤醒音频
     */
    public static final String KEY_IVW_AUDIO = "key_ivw_audio";

    /**
     * 识别结果类型
     * <p>候选值:RESULT_TYPE_JSON/RESULT_TYPE_XML</p>
     */
    public static final String KEY_RESULT_TYPE = "result_type";

    /**
     * 词典内容
     */
    public static final String KEY_LEXICON_CONTENT = "lexicon_content";

    /**
     * 词典名
     */
    public static final String KEY_LEXICON_NAME = "lexicon_name";

    /**
     * 语法名
     */
    public static final String KEY_GRAMMAR_NAME = "grammar_name";

    /**
     * 唤醒模式
     * <p>候选值:WAKE_MODE_XXX</p>
     */
    public static final String KEY_WAKE_MODE = "wake_mode";

    /**
     * 混合识别优先级
     * <p>候选值:MIX_PRIOR_LOCAL/MIX_PRIOR_CLOUD</p>
     */
    public static final String KEY_MIX_PRIOR = "mix_prior";

    /**
     * 混合识别等待超时时间
     */
    public static final String KEY_MIX_WAIT_TIMEOUT = "mix_wait_timeout";

    /**
     * 唤醒cm值
     */
    public static final String KEY_WAKE_CM = "wake_cm";

    /**
     * vpr cm值
     */
    public static final String KEY_VPR_CM = "vpr_cm";

    /**
     * 会话保持
     */
    public static final String KEY_KEEP_ALIVE = "keep_alive";

    /**
     * vad后端点
     */
    public static final String KEY_VAD_EOS = "vad_eos";

    /**
     * vad前端点
     */
    public static final String KEY_VAD_BOS = "vad_bos";

    /**
     * vad语音超时时间
     */
    public static final String KEY_VAD_SPEECH_TIMEOUT = "vad_speech_timeout";

    /**
     * 引擎类型
     * <p>候选值：ENGINE_TYPE_LOCAL/ENGINE_TYPE_CLOUD/ENGINE_TYPE_VPR/ENGINE_TYPE_WAKE/ENGINE_TYPE_NONE</p>
     */
    public static final String KEY_ENGINE_TYPE = "engine_type";

    /**
     * TTS本地发音人语言
     * <p>候选值：TTS_LOCAL_LANGUAGE_XXX</p>
     */
    public static final String KEY_TTS_LOCAL_LANGUAGE = "tts_local_language";

    /**
     * 输入音频文件路径
     */
    public static final String KEY_INPUT_AUDIO_PATH = "input_audio_path";

    /**
     * 音频来源
     */
    public static final String KEY_AUDIO_SOURCE = "audio_source";

    /**
     * 是否使用CAE降噪模块
     */
    public static final String KEY_IS_USE_CAE = "is_use_cae";

    /**
     * 唤醒词
     * <p>多个唤醒词用分号隔开，如： “唤醒词1;唤醒词2"</p>
     */
    public static final String KEY_IVW_KEYWORD = "ivw_keyword";

    /**
     * 是否输出唤醒音频
     */
    public static final String KEY_IS_OUTPUT_WAKEUP_AUDIO = "is_output_wakeup_audio";

    /**
     * 唤醒引擎版本
     */
    public static final String KEY_IVW_VERSION = "ivw_version";

    /**
     * 是否保存唤醒音频
     */
    public static final String KEY_IS_SAVE_WAKEUP_AUDIO = "is_save_wakeup_audio";

    /**
     * 保存唤醒音频目录
     */
    public static final String KEY_SAVE_WAKEUP_AUDIO_PATH = "is_save_wakeup_audio_path";

    /**
     * 唤醒是否需要二次确认
     */
    public static final String KEY_IS_SECOND_VERIFY = "is_ivw_second_verify";

    /**
     * 离线asr候选结果个数
     */
    public static final String KEY_LOCAL_NBEST = "local_nbest";

    /**
     * 离线asr门限
     */
    public static final String KEY_LOCAL_THRESHOLD = "local_threshold";

    /**
     * ASR模型资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_ASR_MODEL_RES_TYPE = "asr_model_res_type";

    /**
     * ASR模型资源路径
     */
    public static final String KEY_ASR_MODEL_RES_PATH = "asr_model_res_path";


    /**
     * ASR本地引擎要加载的模型版本
     */
    public static final String KEY_ASR_LOCAL_VERSION = "asr_local_version";
    /**
     * VAD模型资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_VAD_MODEL_RES_TYPE = "vad_model_res_type";

    /**
     * VAD模型资源路径
     */
    public static final String KEY_VAD_MODEL_RES_PATH = "vad_model_res_path";

    /**
     * 唤醒模型资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_WAKE_MODEL_RES_TYPE = "wake_model_res_type";

    /**
     * 唤醒模型资源路径
     */
    public static final String KEY_WAKE_MODEL_RES_PATH = "wake_model_res_path";

    /**
     * VPR模型资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_VPR_MODEL_RES_TYPE = "vpr_model_res_type";

    /**
     * VPR模型资源路径
     */
    public static final String KEY_VPR_MODEL_RES_PATH = "vpr_model_res_path";

    /**
     * ASR云端场景参数
     */
    public static final String KEY_CLOUD_SCENE = "cloud_scene";

    /**
     * ASR本地场景参数
     */
    public static final String KEY_LOCAL_SCENE = "local_scene";

    /**
     * 打断唤醒场景
     */
    public static final String KEY_INTERRUPT_WAKE_UP_SCENE = "interrupt_wake_up_scene";

    /**
     * 自由说模型资源路径
     */
    public static final String KEY_IVW_UD_MODEL_RES_PATH = "ivw_ud_model_res_path";

    /**
     * 会话超时时间
     */
    public static final String KEY_SESSION_TIMEOUT = "session_timeout";

    /**
     * TTS发音人角色名
     */
    public static final String KEY_ROLE_NAME = "role_name";

    /**
     * CAE是否输出音频数据
     */
    public static final String KEY_IS_CAE_OUTPUT_AUDIO_DATA = "is_cae_output_audio_data";

    /**
     * TTS是否输出音频数据
     */
    public static final String KEY_IS_TTS_OUTPUT_AUDIO_DATA = "is_tts_output_audio_data";

    /**
     * 注册期望文本
     */
    public static final String KEY_ENROLL_EXPECT_CONTENT = "enroll_expect_content";

    /**
     * 是否播放声音
     */
    public static final String KEY_IS_PLAY_SOUND = "is_play_sound";

    /**
     * 是否保存音频日志
     */
    public static final String KEY_IS_LOG_AUDIO = "is_log_audio";

    /**
     * 语速
     */
    public static final String KEY_SPEED = "speed";

    /**
     * tts音频流类型
     */
    public static final String KEY_STREAM_TYPE = "stream_type";

    /**
     * 音调
     */
    public static final String KEY_PITCH = "pitch";

    /**
     * 音量
     */
    public static final String KEY_VOLUME = "volume";

    /**
     * 音频日志保存目录
     */
    public static final String KEY_AUDIO_LOG_PATH = "audio_log_path";

    /**
     * 工作目录
     */
    public static final String KEY_WORK_DIR_PATH = "work_dir_path";

    /**
     * 音频日志最大数量
     */
    public static final String KEY_AUDIO_LOG_MAX_COUNT = "audio_log_max_count";

    /**
     * 音效
     */
    public static final String KEY_EFFECT = "effect";

    /**
     * CAE TD模型资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_CAE_TD_MODEL_RES_TYPE = "cae_td_model_res_type";

    /**
     * CAE TD模型资源路径
     */
    public static final String KEY_CAE_TD_MODEL_RES_PATH = "cae_td_model_res_path";

    /**
     * tts播放超时时间
     */
    public static final String KEY_TTS_PLAY_TIMEOUT = "tts_play_timeout";

    /**
     * 向语音识别引擎传递的设置参数
     */
    public static final String KEY_IVW_ASR_PARAMS = "ivw_asr_params";

    /**
     * 自由说引擎类型
     * <p>候选值：IVW_UD_ENGINE_TYPE_AP/IVW_UD_ENGINE_TYPE_DSP</p>
     */
    public static final String KEY_IVW_UD_ENGINE_TYPE = "ivw_ud_engine_type";

    /**
     * 自由说词典hanzi
     */
    public static final String KEY_IVW_UD_HANZI = "ivw_ud_hanzi";

    /**
     * 自由说词典pinyin
     */
    public static final String KEY_IVW_UD_PINYIN = "ivw_ud_pinyin";

    /**
     * 汉字转拼音资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_IVW_UD_HANZI_TO_PINYIN_RES_TYPE = "ivw_ud_hanzi_to_pinyin_res_type";

    /**
     * 汉字转拼音资源路径
     */
    public static final String KEY_IVW_UD_HANZI_TO_PINYIN_RES_PATH = "ivw_ud_hanzi_to_pinyin_res_path";

    /**
     * 自由说MLP资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_IVW_UD_MLP_RES_TYPE = "ivw_ud_mlp_res_type";

    /**
     * 自由说MLP资源路径
     */
    public static final String KEY_IVW_UD_MLP_RES_PATH = "ivw_ud_mlp_res_path";

    /**
     * 自由说Filler资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_IVW_UD_FILLER_RES_TYPE = "ivw_ud_filler_res_type";

    /**
     * 自由说Filler资源路径
     */
    public static final String KEY_IVW_UD_FILLER_RES_PATH = "ivw_ud_filler_res_path";

    /**
     * 自由说语法文件资源类型
     * <p>候选值：RES_TYPE_PATH(sd卡等外部存储路径)，RES_TYPE_ASSETS(assets资源目录)</p>
     */
    public static final String KEY_IVW_UD_GRAM_RES_TYPE = "ivw_ud_gram_res_type";

    /**
     * VPR注册最大时长
     */
    public static final String KEY_VPR_ENROLL_MAX_TIME = "vpr_enroll_max_time";

    /**
     * VPR注册最小时长
     */
    public static final String KEY_VPR_ENROLL_MIN_TIME = "vpr_enroll_min_time";

    /**
     * 自由说语法文件资源路径
     */
    public static final String KEY_IVW_UD_GRAM_RES_PATH = "ivw_ud_gram_res_path";

    /**
     * 唤醒识别模式
     * <p>候选值：IVW_ASR_MODE_ZERO_SHOT/IVW_ASR_MODE_ONE_SHOT</p>
     */
    public static final String KEY_IVW_ASR_MODE = "ivw_asr_mode";

    /**
     * VPR注册名
     */
    public static final String KEY_VPR_ENROLL_NAME = "vpr_enroll_name";

    /**
     * 生成目录路径
     */
    public static final String KEY_GEN_DIR_PATH = "gen_dir_path";

    /**
     * 音频日志最大数量默认值
     */
    public static final int DEF_AUDIO_LOG_MAX_COUNT = 10;

    /**
     * 请求音频焦点
     */
    public static final String KEY_IS_REQUEST_AUDIO_FOCUS = "is_request_audio_focus";

    /**
     * 音频焦点模式
     */
    public static final String KEY_FOCUS_DURATION_HINT = "focus_duration_hint";

    /**
     * 音频采样率
     */
    public static final String KEY_SAMPLE_RATE = "sample_rate";

    /**
     * TTS模型资源类型
     */
    public static final String KEY_TTS_MODEL_RES_TYPE = "tts_model_res_type";

    /**
     * TTS模型资源目录路径
     */
    public static final String KEY_TTS_MODEL_RES_DIR_PATH = "tts_model_res_dir_path";

    /**
     * 是否开启前处理AEC
     */
    public static final String KEY_IS_AEC_ENABLE = "is_aec_enable";

    /**
     * 是否开启前处理AGC
     */
    public static final String KEY_IS_AGC_ENABLE = "is_agc_enable";

    /**
     * 是否开启VAD
     */
    public static final String KEY_IS_VAD_ENABLE = "is_vad_enable";

    /**
     * 语法资源类型
     */
    public static final String KEY_GRAMMAR_RES_TYPE = "grammar_res_type";

    /**
     * 语法资源路径
     */
    public static final String KEY_GRAMMAR_RES_PATH = "grammar_res_path";

    /**
     * VPR模式
     * <p>候选值：VPR_MODE_VERIFY/VPR_MODE_ENROLL</p>
     */
    public static final String KEY_VPR_MODE = "vpr_mode";

    /**
     * VPR是否自适应
     */
    public static final String KEY_IS_VPR_SELF_ADAPT = "is_vpr_self_adapt";

    /**
     * VPR自适应调试
     */
    public static final String KEY_IS_VPR_SELF_ADAPT_DEBUG = "is_vpr_self_adapt_debug";

    /**
     * VPR模式：验证
     */
    public static final String VPR_MODE_VERIFY = "verify";
    /**
     * VPR模式：注册
     */
    public static final String VPR_MODE_ENROLL = "enroll";

    /**
     * 引擎类型：在线
     */
    public static final String ENGINE_TYPE_CLOUD = "cloud";

    /**
     * 引擎类型：离线
     */
    public static final String ENGINE_TYPE_LOCAL = "local";

    /**
     * 引擎类型: 唤醒
     */
    public static final String ENGINE_TYPE_WAKE = "wake";

    /**
     * 引擎类型: 声纹
     */
    public static final String ENGINE_TYPE_VPR = "vpr";

    /**
     * 引擎类型: 无
     */
    public static final String ENGINE_TYPE_NONE = "none";

    /**
     * 资源类型：外部存储路径
     */
    public static final String RES_TYPE_PATH = "path";

    /**
     * 资源类型：assets资源目录
     */
    public static final String RES_TYPE_ASSETS = "assets";

    /**
     * tts本地发音人语言：英文
     */
    public static final String TTS_LOCAL_LANGUAGE_ENGLISH = "english";

    /**
     * tts本地发音人语言：中文
     */
    public static final String TTS_LOCAL_LANGUAGE_CHINESE = "chinese";

    /**
     * tts本地发音人语言：自动
     */
    public static final String TTS_LOCAL_LANGUAGE_AUTO = "auto";

    /**
     * 本地优先
     */
    public static final String MIX_PRIOR_LOCAL = "local";

    /**
     * 云端优先
     */
    public static final String MIX_PRIOR_CLOUD = "cloud";

    /**
     * 结果格式：xml
     */
    public static final String RESULT_TYPE_XML = "xml";

    /**
     * 结果格式：json
     */
    public static final String RESULT_TYPE_JSON = "json";

    /**
     * 事件会话id的key
     */
    public static final String KEY_EVENT_SID = "sid";

    /**
     * 唤醒模式：唤醒识别
     */
    public static final String WAKE_MODE_IVW_ASR = "ivw_asr";

    /**
     * 唤醒模式：确认
     */
    public static final String WAKE_MODE_VERIFY = "verify";

    /**
     * Event code for recorded audio data, held as a plain int. Listener code can compare it with
     * the eventType argument of onEvent, which SpeechSynthesizerExt.TtsCallbackAdapter passes from
     * the engine to ITtsListener unchanged. Like every field here, it is a static final primitive
     * or String set from a literal, so the compiler copies its value into each class that uses it.
     * After changing a value here, every caller must be recompiled, or it keeps the old number.
     */
    public static final int EVENT_RECORD_AUDIO_DATA = 10002;

    /**
     * Event code for TTS session info. The five EVENT_* codes all differ and are constant
     * expressions, so they can serve as separate case labels in a switch over eventType.
     */
    public static final int EVENT_TTS_SESSION_INFO = 10101;

    /**
     * Event code for TTS audio data. The related parameter KEY_IS_TTS_OUTPUT_AUDIO_DATA is
     * forwarded by SpeechSynthesizerExt under the same engine name, is_tts_output_audio_data. The
     * event Bundle's audio entry is named by KEY_EVENT_AUDIO_DATA, per that key's comment.
     */
    public static final int EVENT_TTS_AUDIO_DATA = 10102;

    /**
     * Event code for ASR session info. Its text payload, when present, is read from the event
     * Bundle under KEY_EVENT_CONTENT, the key documented as the event content key.
     */
    public static final int EVENT_ASR_SESSION_INFO = 10701;

    /**
     * Event code for CAE audio data. KEY_IS_CAE_OUTPUT_AUDIO_DATA and KEY_CAE_OUT_AUDIO are
     * parameter keys rather than event codes, so they go through setParameter and are not compared
     * with eventType.
     */
    public static final int EVENT_CAE_AUDIO_DATA = 10302;

    /**
     * 事件音频数据的key
     */
    public static final String KEY_EVENT_AUDIO_DATA = "audio_data";

    /**
     * 事件内容的key
     */
    public static final String KEY_EVENT_CONTENT = "content";

    /**
     * Candidate value for KEY_IVW_ASR_MODE, as that key's comment lists. setParameter stores the
     * value string exactly as given, so passing this constant rather than a hand-typed literal
     * keeps the spelling identical.
     */
    public static final String IVW_ASR_MODE_ZERO_SHOT = "zero_shot";

    /**
     * The other candidate for KEY_IVW_ASR_MODE. It differs from IVW_ASR_MODE_ZERO_SHOT only in its
     * first word, so the two strings never compare equal.
     */
    public static final String IVW_ASR_MODE_ONE_SHOT = "one_shot";

    /**
     * Keyword constant whose value begins with the same text as the KEY_IVW_KEYWORD key but is a
     * different string. A parameter lookup under one name therefore does not find an entry stored
     * under the other.
     */
    public static final String IVW_KEYWORD_CUSTOM = "ivw_keyword_custom";

    /**
     * Keyword constant of the same family as IVW_KEYWORD_CUSTOM, with its own distinct value.
     */
    public static final String IVW_KEYWORD_HIJOVI = "ivw_keyword_hijovi";

    /**
     * Keyword constant of the same family as IVW_KEYWORD_CUSTOM, with its own distinct value.
     */
    public static final String IVW_KEYWORD_XVXV = "ivw_keyword_xvxv";

    /**
     * Candidate value for KEY_IVW_UD_ENGINE_TYPE, per that key's comment, paired with
     * IVW_UD_ENGINE_TYPE_DSP.
     */
    public static final String IVW_UD_ENGINE_TYPE_AP = "ap";

    /**
     * Second candidate for KEY_IVW_UD_ENGINE_TYPE. Several value strings here repeat across
     * groups: ENGINE_TYPE_LOCAL and MIX_PRIOR_LOCAL are both "local", ENGINE_TYPE_CLOUD and
     * MIX_PRIOR_CLOUD are both "cloud", and VPR_MODE_VERIFY and WAKE_MODE_VERIFY are both
     * "verify". A value alone therefore cannot tell which constant was used; only the key it is
     * stored under can.
     */
    public static final String IVW_UD_ENGINE_TYPE_DSP = "dsp";

    /**
     * 私有化构造器
     */
    private SpeechConstant() {

    }
}
