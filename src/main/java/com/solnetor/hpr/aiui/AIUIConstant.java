/*
 * Holds the shared integer and string constants that give meaning to the fields of AIUIMessage and
 * AIUIEvent. These cover message type codes for msgType, event type codes for eventType, arg1
 * values for specific commands and events, and string keys and values used in the params and info
 * text. Every field is a static final primitive or String literal, so Java inlines each one into
 * the classes that use it; changing a value means recompiling those classes. Several groups reuse
 * the same small numbers, so a value only has meaning together with the field it came from.
 */
package com.solnetor.hpr.aiui;

/**
 *
 * AIUI相关常量定义。
 *
 */
@SuppressWarnings("ALL")
public class AIUIConstant {

    /**
     * 通用错误码，用于AIUIListener#onEvent(AIUIEvent)返回
     */
    public static final int SUCCESS = 0;
    /**
     * SUCCESS and FAIL are the generic result pair reported through AIUIListener#onEvent.
     */
    public static final int FAIL = -1;
    
    /**
     * AIUIMessage中的Message类型定义
     */
    public static final int CMD_GET_STATE = 1; // 状态查询
    /**
     * Message types run 1 through 27 without gaps. msgType is the only field that tells commands
     * apart, so a new command needs a number outside this run.
     */
    public static final int CMD_WRITE     = 2; // 设置写入状态
    public static final int CMD_STOP_WRITE= 3; // 设置写入状态
    public static final int CMD_RESET     = 4; // 结果复位
    public static final int CMD_START     = 5; // 启动
    public static final int CMD_STOP     = 6; // 停止
    public static final int CMD_WAKEUP     = 7; // 唤醒
    public static final int CMD_RESET_WAKEUP     = 8; // 设置是否为手动休眠模式
	public static final int CMD_SET_BEAM = 9;//设置波达方向	
	public static final int CMD_SET_PARAMS = 10;//设置某个参数
	public static final int CMD_UPLOAD_LEXICON = 11;////上传用户词表
    public static final int CMD_SEND_LOG = 12;////send log事件
    public static final int CMD_SYNC = 13;// 打包上传整个用户数据
	public static final int CMD_START_SAVE = 14;//开始收集当前操作的音频
	public static final int CMD_STOP_SAVE = 15;//停止收集当前操作的音频
    public static final int CMD_BUILD_GRAMMAR = 16;// 构建语法
    public static final int CMD_UPDATE_LOCAL_LEXICON = 17;// 更新本地词典
    public static final int CMD_START_THROW_AUDIO = 18;// 开始收集ivw未唤醒音频
    public static final int CMD_STOP_THROW_AUDIO = 19;// 停止收集ivw未唤醒音频
    public static final int CMD_RESULT_VALIDATION_ACK = 20; //结果校对
    public static final int CMD_CLEAN_DIALOG_HISTORY = 21; //清除会话历史
    public static final int CMD_START_RECORD = 22; //写入音频，AIUI内部识别
    public static final int CMD_STOP_RECORD = 23; // 停止识别
    public static final int CMD_QUERY_SYNC_STATUS = 24;
    public static final int CMD_QUERY_PARAMS = 25; //查询某个参数
    public static final int CMD_SET_CAE_PARAMS = 26; //设置cae相关参数
    public static final int CMD_TTS = 27; // tts发布

    // 以下用于向cae库实例发送数据
    public static final int CMD_CAE_WRITE_DEVINFO = 1000;
    /**
     * The CAE commands sit at 1000 and up, away from the 1 to 27 run; a new CAE command continues
     * from 1002 without clashing with the ordinary commands.
     */
    public static final int CMD_CAE_WRITE_ENCRYPT = 1001;

    /**
     * AIUIListener事件常量定义
     */
    // 通用错误ID常量
    public static final int EVENT_RESULT = 1;
    /**
     * Event types reuse the numbers of the message types; EVENT_RESULT and CMD_GET_STATE are both
     * 1, for example. They stay apart only because one is read from AIUIEvent.eventType and the
     * other from AIUIMessage.msgType.
     */
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_STATE = 3;
    public static final int EVENT_WAKEUP = 4;
    public static final int EVENT_SLEEP = 5;
    public static final int EVENT_VAD = 6;
    public static final int EVENT_BIND_SUCCESS = 7; // 已绑定
    public static final int EVENT_CMD_RETURN = 8; // cmd类型回复
    public static final int EVENT_AUDIO = 9;

    // 预处理类型回复
    public static final int EVENT_PRE_SLEEP = 10; // AIUI进入待唤醒状态后回复

    public static final int EVENT_START_RECORD = 11; // 开始录音
    public static final int EVENT_STOP_RECORD = 12; // 停止录音
    public static final int EVENT_CONNECTED_TO_SERVER = 13; // 已连接到服务器
    public static final int EVENT_SERVER_DISCONNECTED = 14; // 与服务器断连
    public static final int EVENT_TTS = 15; // 用于TTS播放
    /**
     * Shares 1000 with CMD_CAE_WRITE_DEVINFO, and EVENT_PUSH_MESSAGE shares 1001 with
     * CMD_CAE_WRITE_ENCRYPT; no clash arises because these are event types.
     */
    public static final int EVENT_CAE_PLAIN_TEXT = 1000; // 用于接收cae实例发送来的数据
    public static final int EVENT_PUSH_MESSAGE = 1001;

	/**
     * 唤醒模式下VAD事件返回arg1常量定义
     */
	public static final int VAD_VOL         = 1;
	/**
	 * Declaration order differs from numeric order: VAD_BOS is 0, VAD_VOL 1, VAD_EOS 2 and
	 * VAD_BOS_TIMEOUT 3, so checks must compare against the named constant rather than rely on
	 * position.
	 */
	public static final int VAD_BOS         = 0;
	public static final int VAD_EOS         = 2;
	public static final int VAD_BOS_TIMEOUT = 3;
	
	/**
     * 唤醒模式下CMD类型回复arg1常量定义
     */
	public static final int TYPE_AUTO         = 0;
	/**
	 * TYPE_AUTO and TYPE_COMPEL reuse 0 and 1, the same numbers as RESET_RIGHT_NOW and
	 * RESET_LATER; each pair is meaningful only with its own event or command.
	 */
	public static final int TYPE_COMPEL        = 1;

    /**
     * CMD_RESET参数常量定义
     */
    public static final int RESET_RIGHT_NOW = 0;
    public static final int RESET_LATER = 1;

    /**
     * CMD_START参数常量定义
     */
    public static final int START = 1;
    /**
     * These are arg1 values carried by a CMD_START message, not message types. For example, the
     * message type CMD_START is 5, while the argument START is 1.
     */
    public static final int PAUSE = 2;
    public static final int RESUME = 3;
    public static final int CANCEL = 4;

    /**
     * 服务状态arg1常量定义
     */
    public static final int STATE_IDLE = 1;
    /**
     * The declared states are 1 to 3, so an arg1 of 0 is not any of these states.
     */
    public static final int STATE_READY = 2;
    public static final int STATE_WORKING	= 3;

    /**
     * AIUIEvent中的Info常量定义
     */
    //通用
    public static final String KEY_TAG = "tag";
    /**
     * These keys name entries inside the info text of an AIUIEvent, which may be JSON.
     */
    public static final String KEY_CONTENT = "content";
    public static final String KEY_DATA_TYPE = "data_type";
    public static final String KEY_DATA_SOURCE = "data_source";
    public static final String KEY_SAMPLE_RATE = "sample_rate";
    //用于边读边分析模式
    public static final String KEY_BUILD_PATH = "build_path";
    public static final String KEY_CAE_PARAMS = "cae_params"; //用于上传cae算法参数到RTS平台
    public static final String KEY_LIB_CAE = "lib_cae"; //用于AIUI Agent实例获取cae实例handle
    public static final String KEY_LIB_IVW = "lib_ivw"; //用于CAEngine获取IVW实例handle


    // AIUI_MessageType下的分类
    //INTENT：上传用户信息
    public static final String USER = "user";
    public static final String KEY_UID = "uid";
    //SYNC：上传用户数据词典
    public static final String KEY_LEXICON_ID = "lexicon_id";
    //BUILD_GRAMMAR：构建语法
    public static final String KEY_GRAMMAR_ID = "grammar_id";

    //事件返回参数
    public static final String KEY_INTENT_ENGINE_TYPE = "intent_engine_type";
    public static final String KEY_NLP_USER_DATA = "nlp_user_data";
    public static final String KEY_IAT_USER_DATA = "iat_user_data";

    /**
     * NLP结果数据中protocol字段的错误常量定义
     */
    public static final int NLP_SUCCESS = 0;
    public static final int NLP_ILLEGAL = 1;
    public static final int NLP_SCHEDULER_FAILED = 2;
    public static final int NLP_SUCCESS_NO_DATA = 3;
    public static final int NLP_UNKNOWN = 4;
    
    /**
     * AIUIEvent中的参数key
     */
    // 应用参数
    public static final String KEY_APPID = "appid";
    public static final String KEY_NAME = "name";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_ACCENT = "accent";
    public static final String KEY_RESULT_TIMEOUT = "result_timeout";
    public static final String KEY_INTERACT_TIMEOUT = "interact_timeout";
    public static final String KEY_ASR_PTT = "asr_ptt";
    public static final String KEY_NETWORK_TIMEOUT = "network_timeout";
    public static final String KEY_WORK_MODE = "work_mode";
    public static final String KEY_ENGINE_TYPE = "engine_type";
    public static final String KEY_INTERACT_MODE = "interact_mode";
    public static final String KEY_AIUI_UP_URL = "aiui_up_url";
    public static final String KEY_AIUI_CHID_URL = "aiui_chid_url";
    public static final String KEY_AIUI_PUSHNODE_URL = "aiui_pushnode_url";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_SOUND_CARD = "sound_card";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_WAKEUP_MODE = "wakeup_mode";

    public static final String KEY_IVW_PARAMS = "ivw_params";

    // 本地资源参数
    public static final String KEY_RES_TYPE = "res_type";
    public static final String KEY_RES_PATH = "res_path";

    // 本地资源类型取值
    public static final String RES_TYPE_PATH = "path";
    public static final String RES_TYPE_ASSETS = "assets";
    
    // 音频数据编码取值
    public static final String KEY_AUDIO_ENCODE = "data_encoding";
    public static final String AUDIO_ICO_ENCODE = "ico;-1";
    
    // 工作模式取值
    public static final String WORK_MODE_REC_ONLY = "rec_only";
    public static final String WORK_MODE_INTENT = "intent";

    // 引擎类型取值
	public static final String ENGINE_TYPE_CLOUD = "cloud";
	/**
	 * Values for the engine_type key; KEY_INTENT_ENGINE_TYPE is a separate key that comes back in
	 * event parameters.
	 */
	public static final String ENGINE_TYPE_LOCAL = "local";
	public static final String ENGINE_TYPE_MIXED = "mixed";

    public static final String KEY_AUDIO_CAPTOR = "audio_captor";
    public static final String KEY_CARD_SAMPLE_RATE = "card_sample_rate";
    public static final String AUDIO_CAPTOR_SYSTEM = "system";
    public static final String AUDIO_CAPTOR_ALSA = "alsa";
    public static final String AUTO = "auto";
    
    // 会话类型取值
    public static final String INTERACT_MODE_ONESHOT = "oneshot";
    public static final String INTERACT_MODE_CONTINUOUS = "continuous";

    //VAD相关
    public static final String KEY_VAD_ENABLE = "vad_enable";
    public static final String KEY_VAD_BOS = "vad_bos";
    public static final String KEY_VAD_EOS = "vad_eos";
    public static final String KEY_VAD_TYPE = "vad_type";
    public static final String KEY_THRESHOLD = "threshold";

    //CMD_SYNC参数
    public static final String KEY_SYNC_TAG = "sync_tag";
    /**
     * Values for the sync_tag entry of a CMD_SYNC request, numbered 0 through 5.
     */
    public static final int SYNC_DATA_STATUS = 0;
    public static final int SYNC_DATA_AUTO = 1;
    public static final int SYNC_DATA_ACCOUNT = 2;
    public static final int SYNC_DATA_SCHEMA = 3;
    public static final int SYNC_DATA_QUERY = 4;
    public static final int SYNC_DATA_SPEAKABLE = 5;

    // CMD_SET_PARAMS参数
    public static final String PARAM_SPEECH = "speech";
    public static final String PARAMS_TYPE = "params_type";
    // NLP相关参数
    public static final String KEY_CLEAN_DIALOG_HISTORY = "clean_dialog_history";

    // 个性化同步/上传结束返回参数
    public static final int SYNC_DATA_MANUALLY = 0;
    /**
     * These reuse 0 and 1 from the CMD_SYNC group above, where SYNC_DATA_STATUS is 0 and
     * SYNC_DATA_AUTO is 1. A stored value is only readable together with whether it came from a
     * sync request or a sync-finished result.
     */
    public static final int SYNC_DATA_INDIVIDUAL = 1;

    //云端TTS引擎类型取值
    public static final String TTS_CLOUD_ENGINE_TYPE_AISOUND = "aisound";
    public static final String TTS_CLOUD_ENGINE_TYPE_XTTS = "xtts";
    //云端aisound引擎相关参数
    public static final String KEY_TTS_CLOUD_ENGINE_TYPE = "ent";
    public static final String KEY_TTS_VOICE_NAME = "voice_name";
    public static final String KEY_TTS_SPEED = "speed";
    public static final String KEY_TTS_PITCH = "pitch";
    public static final String KEY_TTS_VOLUME = "volume";

    // xtts发音人名称
    public static final String XTTS_VOICE_CHONGCHONG = "x_chongchong";

    // 文本合成事件参数
    public static final int TTS_SPEAK_BEGIN = 1;
    /**
     * The speak states 1 to 5 overlap numerically with other groups, such as the event types, so
     * they are meaningful only in the TTS context.
     */
    public static final int TTS_SPEAK_PAUSED = 2;
    public static final int TTS_SPEAK_RESUMED = 3;
    public static final int TTS_SPEAK_PROGRESS = 4;
    public static final int TTS_SPEAK_COMPLETED = 5;

}
