/*
 * Collects the string keys, string values and integer codes shared by the speech SDK. These cover
 * parameter keys with their allowed values, message command codes, event types, state codes,
 * result sub-codes and sync data types. The class holds only static final constants, with no state
 * and no methods. Callers pair a key with a value, or put a code into a message, and a listener
 * compares event fields against these codes. The integer groups reuse the same small numbers, so a
 * code means something only within its own group.
 */
package com.solnetor.speechsdk;

/**
 * Every member is public static final and read as AIUIConstant.NAME. Numbers overlap across
 * groups: for example, 1 is CMD_GET_STATE, EVENT_RESULT and STATE_IDLE. Among the commands from 1
 * to 24, the codes 9, 14 and 15 are unused, and event code 10 is skipped.
 */
public class AIUIConstant {
	/************************************************************************
	 * AIUIAgent
	 ************************************************************************/
	/**
	 * 发送AIUI消息的类型key
	 */
	public static final String KEY_TAG = "tag";
	/**
	 * 音频编码格式
	 */
	public static final String KEY_AUDIO_ENCODE = "data_encoding";
	/**
	 * 录音器
	 */
	public static final String KEY_AUDIO_CAPTOR = "audio_captor";

	/** 自动 */
	public static final String AUTO = "auto";
	/** 录音器：标准语音录音 */
	public static final String AUDIO_CAPTOR_SYSTEM = "system";
	/** 录音器：语音板录音 */
	public static final String AUDIO_CAPTOR_ALSA = "alsa";


	/**
	 * 语音板声卡
	 */
	public static final String KEY_SOUND_CARD = "sound_card";
	/**
	 * 音频编码格式的编码器
	 */
	public static final String AUDIO_ICO_ENCODE = "ico;-1";

	/**
	 * Key for the push node URL setting. This key and the two below are plain strings naming URL
	 * settings, and each is separate from KEY_SERVER_URL.
	 */
	public static final String KEY_AIUI_PUSHNODE_URL = "aiui_pushnode_url";

	/**
	 * Key for the chid URL setting.
	 */
	public static final String KEY_AIUI_CHID_URL = "aiui_chid_url";

	/**
	 * Key for the up URL setting.
	 */
	public static final String KEY_AIUI_UP_URL = "aiui_up_url";
	/************************************************************************
	 * sdk API data par
	 ************************************************************************/

	/**
	 * 清除对话历史
	 */
	public static final String KEY_CLEAN_DIALOG_HISTORY = "clean_dialog_history";
	/**
	 * 上传数据类型
	 */
	public static final String KEY_DATA_TYPE = "data_type";
	/**
	 * 语法ID
	 */
	public static final String KEY_GRAMMAR_ID = "grammar_id";
	/**
	 * 数据来源
	 */
	public static final String KEY_DATA_SOURCE = "data_source";
	/**
	 * 经度
	 */
	public static final String KEY_LONGITUDE = "msc.lng";
	/**
	 * 纬度
	 */
	public static final String KEY_LATITUDE = "msc.lat";
	/************************************************************************
	 * sdk API cmd
	 ************************************************************************/

	/**
	 * result validation Ack
	 */
	public static final int CMD_RESULT_VALIDATION_ACK = 20;
	/**
	 * clean dialog history
	 */
	public static final int CMD_CLEAN_DIALOG_HISTORY = 21;
	/**
	 * start record
	 */
	public static final int CMD_START_RECORD = 22;
	/**
	 * stop record
	 */
	public static final int CMD_STOP_RECORD = 23;
	/**
	 * query status of syncData
	 */
	public static final int CMD_QUERY_SYNC_STATUS = 24;
	/**
	 * 同步数据类型：schema
	 */
	public static final int SYNC_DATA_SCHEMA = 3;
	/**
	 * 数据
	 */
	public static final String KEY_DATA = "data";

	/**
	 * Generic field key. Unlike the numeric codes, these keys work by their text, so changing the
	 * string changes what any reader of the field looks up.
	 */
	public static final String KEY_CONTENT = "content";

	/**
	 * Field key whose text matches the info field named in the listener's event description.
	 */
	public static final String KEY_INFO = "info";

	/**
	 * Field key for a name entry.
	 */
	public static final String KEY_NAME = "name";
	/************************************************************************
	 * AIUIMessage
	 ************************************************************************/
	/**
	 * 消息参数key
	 */
	public static final String KEY_PARAMS = "params";

	/************************************************************************
	 * AIUIAgent
	 ************************************************************************/
	/**
	 * 消息命令：读状态
	 */
	public static final int CMD_GET_STATE = 1;

	/**
	 * 消息命令：写入数据
	 */
	public static final int CMD_WRITE = 2;
	/**
	 * 消息命令：停止写入
	 */
	public static final int CMD_STOP_WRITE = 3;

	/**
	 * 消息命令：软件重置
	 */
	public static final int CMD_RESET = 4;
	/**
	 * 消息命令：启动
	 */
	public static final int CMD_START = 5;
	/**
	 * 消息命令：停止
	 */
	public static final int CMD_STOP = 6;
	/**
	 * 消息命令：唤醒
	 */
	public static final int CMD_WAKEUP = 7;
	/**
	 * 消息命令：重置唤醒
	 */
	public static final int CMD_RESET_WAKEUP = 8;
	/**
	 * 消息命令：设置参数
	 */
	public static final int CMD_SET_PARAMS = 10;
	/**
	 * 消息命令：上传词表
	 */
	public static final int CMD_UPLOAD_LEXICON = 11;
	/**
	 * 消息命令：上传日志
	 */
	public static final int CMD_SEND_LOG = 12;
	/**
	 * 消息命令：数据同步
	 */
	public static final int CMD_SYNC = 13;
	/**
	 * 消息命令：构建语法
	 */
	public static final int CMD_BUILD_GRAMMAR = 16;
	/**
	 * 消息命令：更新本地词表
	 */
	public static final int CMD_UPDATE_LOCAL_LEXICON = 17;
	/**
	 * 消息命令：启动PCM流输入
	 */
	public static final int CMD_START_THROW_AUDIO = 18;
	/**
	 * 消息命令：停止PCM流输入
	 */
	public static final int CMD_STOP_THROW_AUDIO = 19;

	////////////////////////////////////////////////////////////////////////////

	/**
	 * 事件类型：结果类型
	 */
	public static final int EVENT_RESULT = 1;
	/**
	 * 事件类型：错误类型
	 */
	public static final int EVENT_ERROR = 2;
	/**
	 * 事件类型：状态类型
	 */
	public static final int EVENT_STATE = 3;
	/**
	 * 事件类型：唤醒事件
	 */
	public static final int EVENT_WAKEUP = 4;
	/**
	 * 事件类型：休眠事件
	 */
	public static final int EVENT_SLEEP = 5;
	/**
	 * 事件类型：vad事件
	 */
	public static final int EVENT_VAD = 6;
	/**
	 * 事件类型：绑定成功
	 */
	public static final int EVENT_BIND_SUCCESS = 7;
	/**
	 * 事件类型：命令执行结果
	 */
	public static final int EVENT_CMD_RETURN = 8;
	/**
	 * 事件类型：有音频信息
	 */
	public static final int EVENT_AUDIO = 9;
	/**
	 * 事件类型：开始录音
	 */
	public static final int EVENT_START_RECORD = 11;

	/**
	 * 事件类型：停止录音
	 */
	public static final int EVENT_STOP_RECORD = 12;

	/**
	 * 事件类型： 连上服务器
	 */
	public static final int EVENT_CONNECTED_TO_SERVER = 13;

	/**
	 * 事件类型：服务器断开
	 */
	public static final int EVENT_SERVER_DISCONNECTED = 14;

	/**
	 * 事件类型：CAE 识别结果
	 */
	public static final int EVENT_CAE_PLAIN_TEXT = 1000;

	/**
	 * 事件类型：push message
	 */
	public static final int EVENT_PUSH_MESSAGE = 1001;
	/**
	 * state of aiui
	 ***********************************************************************/

	/**
	 * 状态类型：空闲状态
	 */
	public static final int STATE_IDLE = 1;

	/**
	 * 状态类型：准备就绪
	 */
	public static final int STATE_READY = 2;

	/**
	 * 状态类型：正在工作
	 */
	public static final int STATE_WORKING = 3;

	/************************************************************************
	 * code of event nlp
	 ************************************************************************/

	/**
	 * EVENT_RESULT类型事件：语义结果处理成功
	 */
	public static final int NLP_SUCCESS = 0;

	/**
	 * EVENT_RESULT类型事件：语义结果处理失败（非法的语义结果）
	 */
	public static final int NLP_ILLEGAL = 1;

	/**
	 * 语义结果拒绝（未通过校验）
	 **/
	public static final int NLP_SCHEDULER_FAILED = 2;

	/**
	 * EVENT_RESULT类型事件：语义结果正常，但是用户不希望结果回传出来。
	 */
	public static final int NLP_SUCCESS_NO_DATA = 3;

	/**
	 * EVENT_RESULT类型事件：语义结果未知。
	 */
	public static final int NLP_UNKNOWN = 4;

	/**
	 * 应用ID
	 */
	public static final String KEY_APPID = "appid";

	/**
	 * 用户ID，用于数据同步
	 */
	public static final String KEY_UID = "uid";
	/**
	 * 服务器地址，用于改变默认服务器地址
	 */
	public static final String KEY_SERVER_URL = "server_url";

	/**
	 * 语法路径，用于本地语法文件地址
	 */
	public static final String KEY_BUILD_PATH = "build_path";
	/**
	 * 工作模式
	 **/
	public static final String KEY_WORK_MODE = "work_mode";

	/**
	 * Parameter key for the scene; no constants for its values are defined here.
	 */
	public static final String KEY_SCENE = "scene";

	/**
	 * Sample rate key, a separate string from KEY_CARD_SAMPLE_RATE's "card_sample_rate", so each
	 * rate is set on its own.
	 */
	public static final String KEY_SAMPLE_RATE = "sample_rate";

	/**
	 * Value for KEY_WORK_MODE. Together with WORK_MODE_REC_ONLY, it gives the only two work modes
	 * defined here.
	 */
	public static final String WORK_MODE_INTENT = "intent";

	/**
	 * The second KEY_WORK_MODE value.
	 */
	public static final String WORK_MODE_REC_ONLY = "rec_only";

	/**
	 * vad开关
	 */
	public static final String KEY_VAD_ENABLE = "vad_enable";
	/**
	 * 交互模式
	 */
	public static final String KEY_INTERACT_MODE = "interact_mode";

	/**
	 * 交互模式：连续
	 */
	public static final String INTERACT_MODE_CONTINUOUS = "continuous";
	/**
	 * 交互模式：一问一答
	 */
	public static final String INTERACT_MODE_ONESHOT = "oneshot";
	/**
	 * 语义引擎类型
	 */
	public static final String KEY_INTENT_ENGINE_TYPE = "intent_engine_type";

	/**
	 * Engine type key, distinct from KEY_INTENT_ENGINE_TYPE. The values ENGINE_TYPE_MIXED,
	 * ENGINE_TYPE_LOCAL and ENGINE_TYPE_CLOUD are declared beside it.
	 */
	public static final String KEY_ENGINE_TYPE = "engine_type";

	/**
	 * Engine type value "mixed", one of three engine type strings along with local and cloud.
	 */
	public static final String ENGINE_TYPE_MIXED = "mixed";
	/**
	 * 语义引擎类型：本地
	 */
	public static final String ENGINE_TYPE_LOCAL = "local";

	/**
	 * Engine type value "cloud".
	 */
	public static final String ENGINE_TYPE_CLOUD = "cloud";


	/**
	 * Reset timing code 0. Paired with RESET_LATER as 0 and 1, it lets a caller pick one of two
	 * timings.
	 */
	public final static int RESET_RIGHT_NOW = 0;

	/**
	 * Reset timing code 1.
	 */
	public final static int RESET_LATER = 1;

	/**
	 * Plain "user" string; nothing in this class ties it to a particular key.
	 */
	public static final String USER = "user";

	/**
	 * Key for the network timeout; this class does not fix the unit of its value.
	 */
	public static final String KEY_NETWORK_TIMEOUT = "network_timeout";

	/**
	 * Key for the result timeout, separate from both the network timeout and KEY_INTERACT_TIMEOUT.
	 */
	public static final String KEY_RESULT_TIMEOUT = "result_timeout";

	/**
	 * Key for iat user data. Its nlp counterpart below is a separate key, so both can be set at
	 * once.
	 */
	public static final String KEY_IAT_USER_DATA = "iat_user_data";

	/**
	 * Key for nlp user data.
	 */
	public static final String KEY_NLP_USER_DATA = "nlp_user_data";

	/**
	 * 词表ID
	 */
	public static final String KEY_LEXICON_ID = "lexicon_id";

	/**
	 * 识别结果标点控制
	 */
	public static final String KEY_ASR_PTT = "asr_ptt";

	/**
	 * VAD类型
	 */
	public static final String KEY_VAD_TYPE = "vad_type";

	/**
	 * Integer type code 0, declared right after KEY_VAD_TYPE; with TYPE_COMPEL it forms a 0/1
	 * pair.
	 */
	public static final int TYPE_AUTO = 0;

	/**
	 * Integer type code 1, the other half of the pair with TYPE_AUTO.
	 */
	public static final int TYPE_COMPEL = 1;
	/**
	 * 前端点超时
	 */
	public static final String KEY_VAD_BOS = "vad_bos";

	/**
	 * 后端点超时
	 */
	public static final String KEY_VAD_EOS = "vad_eos";

	/**
	 * VAD code 1. The four VAD codes cover 0 to 3 with no gaps (BOS 0, VOL 1, EOS 2, BOS_TIMEOUT
	 * 3), though they are declared out of numeric order.
	 */
	public static final int VAD_VOL = 1;

	/**
	 * VAD code 0. It is an int and must not be confused with the string key KEY_VAD_BOS, whose
	 * text is "vad_bos".
	 */
	public static final int VAD_BOS = 0;

	/**
	 * VAD code 3, the highest of the four.
	 */
	public static final int VAD_BOS_TIMEOUT = 3;

	/**
	 * VAD code 2. Like VAD_BOS, it has a similarly named string key, KEY_VAD_EOS, of a different
	 * type.
	 */
	public static final int VAD_EOS = 2;

	/**
	 * 唤醒模式
	 */
	public static final String KEY_WAKEUP_MODE = "wakeup_mode";

	/**
	 * 门限值
	 */
	public static final String KEY_THRESHOLD = "threshold";

	/***********************************************************************
	 * agent 交互超时数据key
	 ************************************************************************/

	/**
	 * 交互超时时间
	 */
	public static final String KEY_INTERACT_TIMEOUT = "interact_timeout";

	/**
	 * 唤醒引擎参数
	 */
	public static final String KEY_IVW_PARAMS = "ivw_params";

	/**
	 * cae 引擎参数
	 */
	public static final String KEY_CAE_PARAMS = "cae_params";

	/**
	 * 开启关闭 ivw 引擎
	 */
	public static final String KEY_LIB_IVW = "lib_ivw";

	/**
	 * 开启关闭 cae 引擎
	 */
	public static final String KEY_LIB_CAE = "lib_cae";

	/**
	 * sdcard cae 资源路径
	 */
	public static final String KEY_RES_PATH = "res_path";

	/**
	 * cae 资源类型 assets->cae资源存放于assets目录方式 path->cae资源存放于sdcard路径方式
	 */
	public static final String KEY_RES_TYPE = "res_type";

	/**
	 * cae 资源存放于assets目录
	 */
	public static final String RES_TYPE_ASSETS = "assets";

	/**
	 * cae 资源存放于sdcard路径
	 */
	public static final String RES_TYPE_PATH = "path";

	/**
	 * 声卡采样率
	 */
	public static final String KEY_CARD_SAMPLE_RATE = "card_sample_rate";

	/**
	 * 语言
	 */
	public static final String KEY_LANGUAGE = "language";

	/**
	 * 方言
	 */
	public static final String KEY_ACCENT = "accent";

	/**
	 * Sync data type 2. Together with SYNC_DATA_SCHEMA, the six SYNC_DATA_ codes cover 0 to 5
	 * exactly once each.
	 */
	public static final int SYNC_DATA_ACCOUNT = 2;

	/**
	 * Sync data type 5, the highest.
	 */
	public static final int SYNC_DATA_SPEAKABLE = 5;

	/**
	 * Sync data type 0, the lowest. It shares the word status with CMD_QUERY_SYNC_STATUS (24), but
	 * it is a data type, not a command.
	 */
	public static final int SYNC_DATA_STATUS = 0;

	/**
	 * Sync data type 4.
	 */
	public static final int SYNC_DATA_QUERY = 4;

	/**
	 * Sync data type 1.
	 */
	public static final int SYNC_DATA_INDIVIDUAL = 1;

}
