/*
 * Holds the integer codes and string keys shared between callers and the agent: states, event
 * types, commands and their argument values, VAD and sync sub-codes, and the names and values used
 * in the parameter JSON. Command codes travel as an AIUIMessage's msgType, and event codes as the
 * first field of an AIUIEvent. The string keys name entries in the parameter JSON or the extra
 * Bundle. AIUIAgentExt uses CMD_SET_PARAMS, EVENT_ERROR, KEY_DATA, KEY_INFO and RES_TYPE_PATH from
 * here.
 */
package com.solnetor.hpr.speechsdk;

public class AIUIConstant {

    /** 状态 **/
    public static final int  STATE_IDLE= 1 ;         // 闲置状态，AIUI未开启
    public static final int  STATE_READY= 2 ;        // AIUI已就绪，等待唤醒
    public static final int  STATE_WORKING= 3;       // AIUI工作中，可进行交互

    /** 事件 **/
    public static final int  EVENT_RESULT= 1 ;             // 结果事件
    public static final int  EVENT_ERROR= 2;               // 错误事件
    public static final int  EVENT_STATE= 3;               // 状态事件
    public static final int  EVENT_WAKEUP= 4 ;             // 唤醒事件
    public static final int  EVENT_SLEEP= 5;               // 休眠事件
    public static final int  EVENT_VAD= 6;                 // VAD事件
    public static final int  EVENT_BIND_SUCCESS= 7;        // 绑定成功事件
    public static final int  EVENT_CMD_RETURN= 8;          // 通用动作返回事件
    public static final int  EVENT_AUDIO= 9;               // 音频事件
    public static final int  EVENT_START_RECORD= 11;       // 开始录音事件
    public static final int  EVENT_STOP_RECORD= 12;        // 停止录音事件
    public static final int  EVENT_CONNECTED_TO_SERVER= 13;// 已连接服务器
    public static final int  EVENT_SERVER_DISCONNECTED= 14;// 与服务器断连

    public static final int  EVENT_CAE_PLAIN_TEXT= 1000;
    public static final int  EVENT_PUSH_MESSAGE= 1001;

    /** 一级动作 **/
    public static final int  CMD_GET_STATE= 1;           // 获取状态
    public static final int  CMD_WRITE= 2;               // 数据写入
    public static final int  CMD_STOP_WRITE= 3;          // 数据写入结束
    public static final int  CMD_RESET= 4;               // 重置
    public static final int  CMD_START= 5;               // 开启
    public static final int  CMD_STOP= 6;                // 关闭
    public static final int  CMD_WAKEUP= 7;              // 唤醒
    public static final int  CMD_RESET_WAKEUP= 8;        // 返回待唤醒状态
    public static final int  CMD_SEND_LOG= 12;           // 上传日志
    public static final int  CMD_SYNC= 13;               // 数据同步
    public static final int  CMD_BUILD_GRAMMAR= 16;      // 构建语法
    public static final int  CMD_UPDATE_LOCAL_LEXICON= 17;
    public static final int  CMD_RESULT_VALIDATION_ACK= 20;
    public static final int  CMD_CLEAN_DIALOG_HISTORY= 21;

    /** 二级动作（云+端）**/
    public static final int  CMD_SET_PARAMS= 10;         // 设置AIUI参数（具体参数设置参考下方的【常用参数配置项】）
    public static final int  CMD_UPLOAD_LEXICON= 11;     // 上传用户词表
    public static final int  CMD_START_THROW_AUDIO= 18;  // 开始抛出音频
    public static final int  CMD_STOP_THROW_AUDIO= 19;   // 停止抛出音频
    public static final int  CMD_QUERY_SYNC_STATUS= 24;  // 查询同步状态
    public static final int  CMD_START_RECORD= 22;       // 主动开启录音
    public static final int  CMD_STOP_RECORD= 23;        // 主动停止录音

    // CMD_RESET/CMD_STOP 参数
    public static final int RESET_RIGHT_NOW = 0; // 立即停止
    public static final int RESET_LATER = 1; // 延迟停止

    // NLP语义状态
    public static final int NLP_SUCCESS = 0; // 成功返回
    public static final int NLP_ILLEGAL = 1; // 非法请求。
    public static final int NLP_SCHEDULER_FAILED = 2; // 调度失败。
    public static final int NLP_SUCCESS_NO_DATA = 3; // 成功返回，但无数据。
    public static final int NLP_UNKNOWN = 4; // 未知。

    // EVENT_VAD 参数
    public static final int VAD_VOL = 1;         // 音量
    public static final int VAD_BOS = 0;         // 检测到语音前端点
    public static final int VAD_EOS = 2;         // 检测到语音后端点
    public static final int VAD_BOS_TIMEOUT = 3; // 前端点超时

    // SYNC 类型
    public static final int SYNC_DATA_STATUS = 0; // 数据同步状态
    public static final int SYNC_DATA_INDIVIDUAL = 1; // 个性化数据同步
    public static final int SYNC_DATA_ACCOUNT = 2; // 账户数据同步
    public static final int SYNC_DATA_SCHEMA = 3; // Schema数据同步
    public static final int SYNC_DATA_QUERY = 4; // 查询数据同步
    public static final int SYNC_DATA_SPEAKABLE = 5; // 可说数据同步

    /** 系统参数 **/
    // 引擎种类
    public static final String ENGINE_TYPE_CLOUD = "cloud";
    public static final String ENGINE_TYPE_LOCAL = "local";
    public static final String ENGINE_TYPE_MIXED = "mixed";

    // 资源所有者
    public static final String USER = "user"; // 用户资源

    /** 常用参数配置项 **/
    // 整体规定
    public static final String KEY_INFO = "info";   // 附加信息
    public static final String KEY_CONTENT = "content";

    // 常用参数
    public static final String KEY_ENGINE_TYPE = "engine_type"; //引擎种类
    public static final String KEY_WAKEUP_MODE = "wakeup_mode"; //唤醒模式
    public static final String KEY_INTERACT_MODE = "interact_mode"; //交互模式
    public static final String KEY_SCENE = "scene"; // 场景
    public static final String KEY_ASR_PTT = "asr_ptt"; //结果标点符号
    public static final String KEY_WORK_MODE = "work_mode"; //工作模式（intent：语义模式，rec_only：听写模式）
    public static final String KEY_VAD_ENABLE = "vad_enable"; //是否开启本地vad
    public static final String KEY_NLP_USER_DATA = "nlp_user_data"; //用户个性化数据
    public static final String KEY_INTENT_ENGINE_TYPE = "intent_engine_type"; //语义模式的引擎类型
    public static final String KEY_IAT_USER_DATA = "iat_user_data"; //听写用户数据
    public static final String KEY_SAMPLE_RATE = "sample_rate"; //采样率
    public static final String KEY_CAE_PARAMS = "cae_params"; //CAE参数

    //log
    public static final String KEY_TAG = "tag"; // 标识
    public static final String KEY_NAME = "name";

    //离线构建语法
    public static final String KEY_GRAMMAR_ID = "grammar_id";
    public static final String KEY_LEXICON_ID = "lexicon_id";
    /**
     * The same key that getAIUIParams writes into the asr object, holding the asr build directory
     * with a trailing separator.
     */
    public static final String KEY_BUILD_PATH = "build_path";

    // 网络参数
    public static final String KEY_AIUI_UP_URL = "aiui_up_url";
    public static final String KEY_AIUI_CHID_URL = "aiui_chid_url";
    public static final String KEY_AIUI_PUSHNODE_URL = "aiui_pushnode_url";
    public static final String KEY_NETWORK_TIMEOUT = "network_timeout";
    public static final String KEY_RESULT_TIMEOUT = "result_timeout";

    // WRITE 数据类型
    public static final String KEY_DATA_TYPE = "data_type";
    /**
     * sendMessage stores an AIUIMessage's data bytes in the extra Bundle under this key.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_DATA_SOURCE = "data_source";

    /** 交互模式 **/
    public static final String INTERACT_MODE_ONESHOT = "oneshot"; // 单次交互
    public static final String INTERACT_MODE_CONTINUOUS = "continuous"; // 持续交互

    /** 工作模式参数 **/
    public static final String WORK_MODE_INTENT = "intent"; // 语义
    public static final String WORK_MODE_REC_ONLY = "rec_only"; //听写

    /** 交互的一些参数 **/
    public static final String KEY_VAD_TYPE = "vad_type"; //vad的类型
    public static final String KEY_THRESHOLD = "threshold"; // 阈值
    public static final String KEY_INTERACT_TIMEOUT = "interact_timeout"; // 交互超时
    public static final String KEY_VAD_EOS = "vad_eos"; //后端点检测时长
    public static final String KEY_VAD_BOS = "vad_bos"; //前端点检测时长
    public static final String KEY_AUDIO_CAPTOR = "audio_captor"; //音频采集方式
    public static final String KEY_SOUND_CARD = "sound_card"; //声卡序号
    public static final String KEY_CARD_SAMPLE_RATE = "card_sample_rate"; // 声卡采样率
    public static final String KEY_AUDIO_ENCODE = "data_encoding"; // 数据编码

    /** 语言 **/
    public static final String KEY_LANGUAGE = "language"; // 语言类型
    public static final String AUTO = "auto"; // 自动

    public static final String KEY_ACCENT = "accent";     // 口音
    /**
     * Unlike the other keys, the latitude and longitude keys carry a "msc." prefix.
     */
    public static final String KEY_LATITUDE = "msc.lat";  //纬度
    public static final String KEY_LONGITUDE = "msc.lng"; //经度

    /** 类型 **/
    public static final int TYPE_AUTO = 0; // 自动
    public static final int TYPE_COMPEL = 1; // 强制

    public static final String AUDIO_ICO_ENCODE = "ico;-1"; // ico编码

    /** 资源类型 **/
    public static final String RES_TYPE_ASSETS = "assets"; //assets资源
    /**
     * getAIUIParams treats only this exact value as a file path; any other non-empty res_type,
     * including RES_TYPE_ASSETS or a misspelling, is read as an assets resource.
     */
    public static final String RES_TYPE_PATH = "path"; //文件路径

    /** captor 类型 **/
    public static final String AUDIO_CAPTOR_SYSTEM = "system";  //系统录音
    /**
     * Values for KEY_AUDIO_CAPTOR.
     */
    public static final String AUDIO_CAPTOR_ALSA = "alsa";    //alsa录音

    /** CAE 动态链接库 **/
    public static final String KEY_LIB_CAE = "lib_cae";
    public static final String KEY_LIB_IVW = "lib_ivw";
    /** 唤醒参数 **/
    public static final String KEY_IVW_PARAMS = "ivw_params";
}
