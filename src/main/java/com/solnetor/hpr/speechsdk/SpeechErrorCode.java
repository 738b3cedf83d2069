/*
 * Collects the integer result codes that the SDK reports, as compile-time int constants on a class
 * that can be neither instantiated nor subclassed. The codes fall into numeric bands. Zero means
 * success and the two negative values mark a generic failure and an exception. Five-digit bands
 * from 10100 upward cover the service, network, message, resource, licensing and local-engine
 * groups, and six-digit 100xxx values cover the suite groups. A few bands are written as a base
 * constant plus an offset. The class holds no state and no behaviour: callers compare a returned
 * int against these names, so each number acts as part of a contract and should not be renumbered
 * lightly.
 */
package com.solnetor.hpr.speechsdk;

/**
 * @ClassName:  SpeechErrorCode   
 * @Description: 错误码
 *  
 */
public final class SpeechErrorCode {
    /**
     * The private constructor and the final class modifier together mean that no instance or
     * subclass can exist, so every member is reached statically, for example
     * SpeechErrorCode.SUCCESS.
     */
    private SpeechErrorCode() {

    }

    /**
     * Zero is held by this constant alone. MSP_ERROR_LOGIN_SUCCESS (11000) and the
     * ERROR_IVW_ENROLL*_SUCESS codes are non-zero despite their names, so an equality test against
     * SUCCESS does not match them.
     */
    public static final int SUCCESS = 0;

    /**
     * 基础错误码,映射到原msc中的错误码
     */

    // 错误码
    public static final int MSP_ERROR_FAIL = -1;
    /**
     * This code and MSP_ERROR_FAIL above are the only negative values in the class, so a sign
     * check alone separates them from every positive band.
     */
    public static final int MSP_ERROR_EXCEPTION = -2;
    /**
     * The general band spans 10100 to 10146 but has gaps: 10134, 10135, 10139 and 10141 through
     * 10145 are not assigned. A value inside that span is therefore not necessarily one of these
     * names.
     */
    public static final int MSP_ERROR_GENERAL = 10100;// 一般错误码
    public static final int MSP_ERROR_OUT_OF_MEMORY = 10101;// 内存不足
    public static final int MSP_ERROR_FILE_NOT_FOUND = 10102;// 文件没有找到
    public static final int MSP_ERROR_NOT_SUPPORT = 10103;// 功能不支持
    public static final int MSP_ERROR_NOT_IMPLEMENT = 10104;// 功能没有实现
    public static final int MSP_ERROR_ACCESS = 10105;// 访问非法
    public static final int MSP_ERROR_INVALID_PARA = 10106;// 无效参数
    public static final int MSP_ERROR_INVALID_PARA_VALUE = 10107;// 参数值非法
    public static final int MSP_ERROR_INVALID_HANDLE = 10108;// 无效句柄
    public static final int MSP_ERROR_INVALID_DATA = 10109;// 无效数据
    public static final int MSP_ERROR_NO_LICENSE = 10110;// 无授权
    public static final int MSP_ERROR_NOT_INIT = 10111;// 没有初始化

    public static final int MSP_ERROR_NULL_HANDLE = 10112;// 句柄为空
    public static final int MSP_ERROR_OVERFLOW = 10113;// 溢出
    public static final int MSP_ERROR_TIME_OUT = 10114;// 超时
    public static final int MSP_ERROR_OPEN_FILE = 10115;// 打开文件出错
    public static final int MSP_ERROR_NOT_FOUND = 10116;// 无结果
    public static final int MSP_ERROR_NO_ENOUGH_BUFFER = 10117;
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int MSP_ERROR_NO_MORE_DATA = 10119;
    public static final int MSP_ERROR_NO_RESPONSE_DATA = 10120;// 引擎未获取到数据
    public static final int MSP_ERROR_ALREADY_EXIST = 10121;
    public static final int MSP_ERROR_LOAD_MODULE = 10122;
    public static final int MSP_ERROR_BUSY = 10123;// 设备忙碌
    public static final int MSP_ERROR_INVALID_CONFIG = 10124;
    public static final int MSP_ERROR_VERSION_CHECK = 10125;// 版本校验
    public static final int MSP_ERROR_CANCELED = 10126;// 操作取消
    public static final int MSP_ERROR_INVALID_MEDIA_TYPE = 10127;// 无效的数据类型
    public static final int MSP_ERROR_CONFIG_INITIALIZE = 10128;// 配置初始化
    public static final int MSP_ERROR_CREATE_HANDLE = 10129;
    public static final int MSP_ERROR_CODING_LIB_NOT_LOAD = 10130;// 编码库没有加载
    public static final int MSP_ERROR_USER_CANCELLED = 10131;// 用户主动取消
    public static final int MSP_ERROR_INVALID_OPERATION = 10132;// 无效操作
    public static final int MSP_ERROR_MESSAGE_NOT_COMPLETE = 10133;// 消息不完整
    public static final int MSP_ERROR_USER_ACTIVE_ABORT = 10136;
    public static final int MSP_ERROR_BUSY_GRMBUILDING = 10137;// 正在进行语法编译
    public static final int MSP_ERROR_BUSY_LEXUPDATING = 10138;// 正在进行词典更新操作
    public static final int MSP_ERROR_BOS_TIMEOUT = 10140;// 静音超时，用户长时间未说话

    public static final int MSP_ERROR_NLP_TIMEOUT = 10146;// nlp服务请求超时


    /**
     * This base stands alone: no constant in this class is computed from it, unlike the MMP, EP,
     * LUA and LMOD bases further down.
     */
    public static final int MSP_ERROR_HTTP_BASE = 12000;// .NET HTTP服务

    /**
     * The licensing codes run from 11200 to 11216, with 11213 to 11215 unassigned. The
     * device-licence variants sit separately from 11300, and MSP_ERROR_AUTH_ERROR_END (11250)
     * falls between the two groups.
     */
    public static final int MSP_ERROR_AUTH_NO_LICENSE = 11200;
    public static final int MSP_ERROR_AUTH_NO_ENOUGH_LICENSE = 11201;
    public static final int MSP_ERROR_AUTH_INVALID_LICENSE = 11202;
    public static final int MSP_ERROR_AUTH_LICENSE_EXPIRED = 11203;
    public static final int MSP_ERROR_AUTH_NEED_MORE_DATA = 11204;
    public static final int MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED = 11205;
    public static final int MSP_ERROR_AUTH_INVALID_MACHINE_ID = 11206;
    public static final int MSP_ERROR_AUTH_LOCAL_ASR_FORBIDDEN = 11207;
    public static final int MSP_ERROR_AUTH_LOCAL_TTS_FORBIDDEN = 11208;
    public static final int MSP_ERROR_AUTH_LOCAL_IVW_FORBIDDEN = 11209;
    public static final int MSP_ERROR_AUTH_APPID_NOT_MATCH = 11210;
    public static final int MSP_ERROR_AUTH_UID_NOT_MATCH = 11211;
    public static final int MSP_ERROR_AUTH_TRIAL_EXPIRED = 11212;
    public static final int MSP_ERROR_AIUI_NO_ENOUGH_LICENSE = 11216;

    /**
     * The HCR codes run contiguously from 11100 to 11110, directly above the login group's top
     * value of 11099.
     */
    public static final int MSP_ERROR_HCR_GENERAL = 11100;
    public static final int MSP_ERROR_HCR_RESOURCE_NOT_EXIST = 11101;
    public static final int MSP_ERROR_HCR_CREATE = 11102;
    public static final int MSP_ERROR_HCR_DESTROY = 11103;
    public static final int MSP_ERROR_HCR_START = 11104;
    public static final int MSP_ERROR_HCR_APPEND_STROKES = 11105;
    public static final int MSP_ERROR_HCR_INIT = 11106;
    public static final int MSP_ERROR_HCR_POINT_DECODE = 11107;
    public static final int MSP_ERROR_HCR_DISPATCH = 11108;
    public static final int MSP_ERROR_HCR_GETRESULT = 11109;
    public static final int MSP_ERROR_HCR_RESOURCE = 11110;

    /**
     * The login group spans 11000 to 11099, with 11001 to 11006 in use between the two ends and
     * nothing between 11007 and 11098.
     */
    public static final int MSP_ERROR_LOGIN_SUCCESS = 11000;
    public static final int MSP_ERROR_LOGIN_SYSTEM_ERROR = 11099;
    public static final int MSP_ERROR_LOGIN_NO_LICENSE = 11001;
    public static final int MSP_ERROR_LOGIN_SESSIONID_INVALID = 11002;
    public static final int MSP_ERROR_LOGIN_SESSIONID_ERROR = 11003;
    public static final int MSP_ERROR_LOGIN_UNLOGIN = 11004;
    public static final int MSP_ERROR_LOGIN_INVALID_USER = 11005;
    public static final int MSP_ERROR_LOGIN_INVALID_PWD = 11006;

    /**
     * 语音专项错误码
     */
    public static final int MSP_ERROR_ASE_EXCEP_SILENCE = 11401;
    /**
     * The speech-specific band is contiguous from 11401 to 11408; it starts at 11401, not at
     * 11400.
     */
    public static final int MSP_ERROR_ASE_EXCEP_SNRATIO = 11402;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERDATA = 11403;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERCONTENTS = 11404;
    public static final int MSP_ERROR_ASE_EXCEP_NOTMONO = 11405;
    public static final int MSP_ERROR_ASE_EXCEP_OTHERS = 11406;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERFMT = 11407;
    public static final int MSP_ERROR_ASE_EXCEP_ULISTWORD = 11408;

    /**
     * 语音合成错误码
     */
    public static final int MSP_ERROR_TTS_GENERAL = 10600;
    /**
     * These service-side synthesis codes (10600 to 10603) are separate from the local synthesis
     * codes at 24000 to 24009 further down. A range test written for one group does not cover the
     * other.
     */
    public static final int MSP_ERROR_TTS_TEXTEND = 10601;
    public static final int MSP_ERROR_TTS_TEXT_EMPTY = 10602;
    public static final int MSP_ERROR_TTS_LTTS_ERROR = 10603;

    /**
     * 识别相关
     */
    public static final int MSP_ERROR_REC_GENERAL = 10700;
    /**
     * The recognition codes fill 10700 to 10710 without gaps. They are distinct from the local ASR
     * codes at 23000 to 23011.
     */
    public static final int MSP_ERROR_REC_INACTIVE = 10701;
    public static final int MSP_ERROR_REC_GRAMMAR_ERROR = 10702;
    public static final int MSP_ERROR_REC_NO_ACTIVE_GRAMMARS = 10703;
    public static final int MSP_ERROR_REC_DUPLICATE_GRAMMAR = 10704;
    public static final int MSP_ERROR_REC_INVALID_MEDIA_TYPE = 10705;
    public static final int MSP_ERROR_REC_INVALID_LANGUAGE = 10706;
    public static final int MSP_ERROR_REC_URI_NOT_FOUND = 10707;
    public static final int MSP_ERROR_REC_URI_TIMEOUT = 10708;
    public static final int MSP_ERROR_REC_URI_FETCH_ERROR = 10709;
    public static final int MSP_ERROR_REC_PROC_MOD = 10710;

    /**
     *  MMP服务错误码范围:15000-15999
     */

    public static final int MSP_ERROR_MMP_BASE = 15000;
    /**
     * Each MMP code is MSP_ERROR_MMP_BASE plus an offset; for example,
     * MSP_ERROR_MMP_MAIL_SESSION_FAIL is 15000 + 6 = 15006. Because the base is itself a constant,
     * these sums are constant expressions, and javac copies such values into the classes that use
     * them. Changing a number here therefore means recompiling those classes as well.
     */
    public static final int MSP_ERROR_MMP_MYSQL_INITFAIL = MSP_ERROR_MMP_BASE + 1;
    public static final int MSP_ERROR_MMP_REDIS_INITFAIL = MSP_ERROR_MMP_BASE + 2;
    public static final int MSP_ERROR_MMP_NETDSS_INITFAIL = MSP_ERROR_MMP_BASE + 3;
    public static final int MSP_ERROR_MMP_TAIR_INITFAIL = MSP_ERROR_MMP_BASE + 4;
    /**
     * Offset 5 is skipped, so the band runs 15001 to 15004 and then continues from 15006.
     */
    public static final int MSP_ERROR_MMP_MAIL_SESSION_FAIL = MSP_ERROR_MMP_BASE + 6;
    public static final int MSP_ERROR_MMP_MAIL_LOGON_FAIL = MSP_ERROR_MMP_BASE + 7;
    public static final int MSP_ERROR_MMP_MAIL_USER_ILLEGAL = MSP_ERROR_MMP_BASE + 8;
    public static final int MSP_ERROR_MMP_MAIL_PWD_ERR = MSP_ERROR_MMP_BASE + 9;
    public static final int MSP_ERROR_MMP_MAIL_SOCKET_ERR = MSP_ERROR_MMP_BASE + 10;
    public static final int MSP_ERROR_MMP_MAIL_INIT_FAIL = MSP_ERROR_MMP_BASE + 11;
    public static final int MSP_ERROR_MMP_STORE_MNR_NO_INIT = MSP_ERROR_MMP_BASE + 12;
    public static final int MSP_ERROR_MMP_STORE_MNR_POOL_FULL = MSP_ERROR_MMP_BASE + 13;
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_ILLEGAL = MSP_ERROR_MMP_BASE + 14;
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_TOOLOOG = MSP_ERROR_MMP_BASE + 15;
    public static final int MSP_ERROR_MMP_PARAM_NULL = MSP_ERROR_MMP_BASE + 16;
    public static final int MSP_ERROR_MMP_ERR_MORE_TOTAL = MSP_ERROR_MMP_BASE + 17;
    public static final int MSP_ERROR_MMP_PROC_THRESHOLD = MSP_ERROR_MMP_BASE + 18;
    public static final int MSP_ERROR_MMP_SERVER_THRESHOLD = MSP_ERROR_MMP_BASE + 19;
    public static final int MSP_ERROR_MMP_PYTHON_NO_EXIST = MSP_ERROR_MMP_BASE + 20;
    public static final int MSP_ERROR_MMP_PYTHON_IMPORT_FAILED = MSP_ERROR_MMP_BASE + 21;
    public static final int MSP_ERROR_MMP_PYTHON_BAD_FUNC = MSP_ERROR_MMP_BASE + 22;
    public static final int MSP_ERROR_MMP_DB_DATA_ILLEGAL = MSP_ERROR_MMP_BASE + 23;
    public static final int MSP_ERROR_MMP_REDIS_NOT_CONN = MSP_ERROR_MMP_BASE + 24;
    public static final int MSP_ERROR_MMP_PMA_NOT_FOUND_STRATEGY = MSP_ERROR_MMP_BASE + 25;
    public static final int MSP_ERROR_MMP_TAIR_CONNECT = MSP_ERROR_MMP_BASE + 26;
    public static final int MSP_ERROR_MMP_ALARM_GROUP_NULL = MSP_ERROR_MMP_BASE + 28;
    public static final int MSP_ERROR_MMP_ALARM_CONTXT_NULL = MSP_ERROR_MMP_BASE + 29;
    /**
     * This constant is declared after offsets 28 and 29 but holds offset 27 (15027), so the
     * listing is not in numeric order. Together the MMP codes cover 15001 to 15029 except 15005.
     */
    public static final int MSP_ERROR_MMP_PMC_SERVINFO_INVALID = MSP_ERROR_MMP_BASE + 27;

    /**
     * 网络相关
     */
    public final static int MSP_ERROR_NET_GENERAL = 10200;
    /**
     * The network codes fill 10200 to 10216 contiguously. Putting the modifiers in the order final
     * static instead of static final makes no difference in Java.
     */
    public final static int MSP_ERROR_NET_OPENSOCK = 10201;
    public final static int MSP_ERROR_NET_CONNECTSOCK = 10202;
    public final static int MSP_ERROR_NET_ACCEPTSOCK = 10203;
    public final static int MSP_ERROR_NET_SENDSOCK = 10204;
    public final static int MSP_ERROR_NET_RECVSOCK = 10205;
    public final static int MSP_ERROR_NET_INVALIDSOCK = 10206;
    public final static int MSP_ERROR_NET_BADADDRESS = 10207;
    public final static int MSP_ERROR_NET_BINDSEQUENCE = 10208;
    public final static int MSP_ERROR_NET_NOTOPENSOCK = 10209;
    public final static int MSP_ERROR_NET_NOTBIND = 10210;
    public final static int MSP_ERROR_NET_NOTLISTEN = 10211;
    public final static int MSP_ERROR_NET_CONNECTCLOSE = 10212;
    public final static int MSP_ERROR_NET_NOTDGRAMSOCK = 10213;
    public final static int MSP_ERROR_NET_DNS = 10214;
    public final static int MSP_ERROR_NET_INIT = 10215;
    public final static int MSP_ERROR_NFL_INNER_ERROR = 10216;

    /***
     *
     * 顶点请求相关错误码
     */
    public final static int MSP_ERROT_CLIENT_TIME_OUT = 10218;
    public final static int MSP_ERROR_MSS_TIME_OUT = 10217;
    public final static int MSP_ERROR_CLIENT_CLOSE = 10219;
    public final static int MSP_ERROR_CLIENT_AREA_CHANGE = 10220;
    public final static int MSP_ERROR_NET_SSL_HANDSHAKE = 10221;
    public final static int MSP_ERROR_NET_INVALID_ROOT_CERT = 10222;
    public final static int MSP_ERROR_NET_INVALID_CLIENT_CERT = 10223;
    public final static int MSP_ERROR_NET_INVALID_SERVER_CERT = 10224;
    public final static int MSP_ERROR_NET_INVALID_KEY = 10225;

    /**
     * 云数据相关
     *
     */
    public static final int MSP_ERROR_DB_GENERAL = 10400;
    public static final int MSP_ERROR_DB_EXCEPTION = 10401;
    public static final int MSP_ERROR_DB_NO_RESULT = 10402;
    public static final int MSP_ERROR_DB_INVALID_USER = 10403;
    public static final int MSP_ERROR_DB_INVALID_PWD = 10404;
    public static final int MSP_ERROR_DB_CONNECT = 10405;
    public static final int MSP_ERROR_DB_INVALID_SQL = 10406;
    public static final int MSP_ERROR_DB_INVALID_APPID = 10407;
    public static final int MSP_ERROR_DB_NO_UID = 10408;


    /**
     *
     * 客户端架包时的云端异常提示
     */

    public static final int MSP_ERROR_MSG_GENERAL = 10300;// 通用异常
    /**
     * The message codes cover every value from 10300 to 10325.
     */
    public static final int MSP_ERROR_MSG_PARSE_ERROR = 10301;// 消息解析异常
    public static final int MSP_ERROR_MSG_BUILD_ERROR = 10302;// 消息构装异常
    public static final int MSP_ERROR_MSG_PARAM_ERROR = 10303;// 参数未赋值
    public static final int MSP_ERROR_MSG_CONTENT_EMPTY = 10304;// 数据为空

    public static final int MSP_ERROR_MSG_INVALID_CONTENT_TYPE = 10305;// 无效的数据类型
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_LENGTH = 10306;// 无效的数据长度
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_ENCODE = 10307;// 无效的数据编码方式
    public static final int MSP_ERROR_MSG_INVALID_KEY = 10308;// 无效的key
    public static final int MSP_ERROR_MSG_KEY_EMPTY = 10309;//key值为空
    public static final int MSP_ERROR_MSG_SESSION_ID_EMPTY = 10310;// sessionId为空
    public static final int MSP_ERROR_MSG_LOGIN_ID_EMPTY = 10311;// loginId为空
    public static final int MSP_ERROR_MSG_SYNC_ID_EMPTY = 10312;// id为空
    /**
     * The codes at 10312, 10313 and 10314 carry the same trailing note but are distinct values, so
     * the notes alone do not tell them apart.
     */
    public static final int MSP_ERROR_MSG_APP_ID_EMPTY = 10313;// id为空
    public static final int MSP_ERROR_MSG_EXTERN_ID_EMPTY = 10314;// id为空
    public static final int MSP_ERROR_MSG_INVALID_CMD = 10315;// 指令名为空
    public static final int MSP_ERROR_MSG_INVALID_SUBJECT = 10316;// 无效的subject字段
    public static final int MSP_ERROR_MSG_INVALID_VERSION = 10317;// 无效的version字段
    public static final int MSP_ERROR_MSG_NO_CMD = 10318;// 无cmd字段
    public static final int MSP_ERROR_MSG_NO_SUBJECT = 10319;// 无subject字段
    public static final int MSP_ERROR_MSG_NO_VERSION = 10320;// 无version字段
    public static final int MSP_ERROR_MSG_MSSP_EMPTY = 10321;// MSSP内部错误
    /**
     * This code and the next (10322 and 10323) share one note yet remain separate values.
     */
    public static final int MSP_ERROR_MSG_NEW_RESPONSE = 10322; //客户端sdk内部错误
    public static final int MSP_ERROR_MSG_NEW_CONTENT = 10323; //客户端sdk内部错误
    public static final int MSP_ERROR_MSG_INVALID_SESSION_ID = 10324;// 无效的sessionId
    public static final int MSP_ERROR_MSG_INVALID_CONTENT = 10325;// 无内容或者无效的内容





    /**
     * 资源相关
     *
     */
    public static final int MSP_ERROR_RES_GENERAL = 10500;// 资源异常
    /**
     * The resource codes run contiguously from 10500 to 10511.
     */
    public static final int MSP_ERROR_RES_LOAD = 10501;// 资源加载异常
    public static final int MSP_ERROR_RES_FREE = 10502;// 资源释放异常
    public static final int MSP_ERROR_RES_MISSING = 10503;// 资源丢失
    public static final int MSP_ERROR_RES_INVALID_NAME = 10504;// 无效的资源名称
    public static final int MSP_ERROR_RES_INVALID_ID = 10505;// 无效的资源标识
    public static final int MSP_ERROR_RES_INVALID_IMG = 10506;// 无效的资源图片
    public static final int MSP_ERROR_RES_WRITE = 10507;// 资源不可写
    public static final int MSP_ERROR_RES_LEAK = 10508;// 资源泄漏
    public static final int MSP_ERROR_RES_HEAD = 10509;	// 资源文件头部解析异常
    public static final int MSP_ERROR_RES_DATA = 10510;	// 资源文件数据异常
    public static final int MSP_ERROR_RES_SKIP = 10511; // 资源可以跳过


    /**
     * The TUV codes are contiguous from 10900 to 10905.
     */
    public static final int MSP_ERROR_TUV_GENERAL =	10900;	//Text Unrelative Voiceprint general error code
    public static final int MSP_ERROR_TUV_GETHIDPARAM = 10901;
    public static final int MSP_ERROR_TUV_TOKEN	= 10902;
    public static final int MSP_ERROR_TUV_CFGFILE = 10903;
    public static final int MSP_ERROR_TUV_RECV_CONTENT = 10904;
    public static final int MSP_ERROR_TUV_VERFAIL =	10905;	//声纹验证失败

    /**
     * This six-digit suite code sits between unrelated groups. All SUITE_ values in this class lie
     * between 100001 and 100703, well clear of the five-digit MSP_ and ERROR_ ranges.
     */
    public static final int SUITE_ERROR_FILE_WRITE_DAMAGED = 100001;
    /**
     * 端到端加密相关
     */
    public static final int MSP_ERROR_EP_GENERAL = 10800;
    /**
     * The EP codes are the base plus 1, 2 and 3, giving 10801, 10802 and 10803. That places them
     * between the recognition codes (107xx) and the TUV codes (109xx).
     */
    public static final int MSP_ERROR_EP_NO_SESSION_NAME = MSP_ERROR_EP_GENERAL + 1;
    public static final int MSP_ERROR_EP_INACTIVE = MSP_ERROR_EP_GENERAL + 2;
    public static final int MSP_ERROR_EP_INITIALIZED = MSP_ERROR_EP_GENERAL + 3;

    /**
     * NGX_LOG日志相关
     */
    public static final int MSP_ERROR_NGX_LOG_MORE_TOTEL_SIZE = 18000;

    /**
     * ISV
     */
    public static final int MSP_ERROR_ISV_NO_USER = 13000;

    /**
     * This base is another lone value at 17000, and nothing in this class is derived from it. The
     * ISV code at 13000 and the NGX_LOG code at 18000 are likewise single values in otherwise
     * empty thousands.
     */
    public static final int MSP_ERROR_BIZ_BASE = 17000;

    /**
     * 说话人核身错误码
     */
    public static final int SUITE_ERROR_TTS_PLAY_TIMEOUT = 100101;// 播放超时
    /**
     * 降噪错误码
     */
    public static final int SUITE_ERROR_CAE_SWATH		= 100301;
    /**
     * 识别错误码
     */
    public static final int SUITE_ERROR_ASR_LOCAL_VERSION_CHANGED = 100701;
    /**
     * The suite recognition codes are 100701 to 100703, contiguous.
     */
    public static final int SUITE_ERROR_ASR_AUTH_FAIL = 100702;
    public static final int SUITE_ERROR_ASR_AUTH_ERR = 100703;
    /**
     * 热词唤醒错误码
     */
    public static final int SUITE_ERROR_IVW_VERSION_CHANGED = 100501;
    /**
     * 声纹错误码
     */
    public static final int SUITE_ERROR_VPR_NOT_MATCH = 100601;// 声纹校验失败
    /**
     * The voiceprint suite codes run from 100601 to 100606 and then jump to 100610; 100607 to
     * 100609 are not assigned.
     */
    public static final int SUITE_ERROR_VPR_NO_SPEECH = 100602;// 无语音
    public static final int SUITE_ERROR_VPR_VOL_TOO_HIGH = 100603;// 音量过大
    public static final int SUITE_ERROR_VPR_VOL_TOO_LOW = 100604;// 音量过小
    public static final int SUITE_ERROR_VPR_TOO_FAST = 100605;// 语速太快
    public static final int SUITE_ERROR_VPR_TOO_SLOW = 100606;// 语速太慢
    public static final int SUITE_ERROR_VPR_ENROLL_RES_INVALID = 100610;// 注册资源不正确


    /**
     * Each of the first six device-licence codes is its AUTH counterpart plus 100, with the same
     * suffix. For example, MSP_ERROR_AUTH_LICENSE_EXPIRED is 11203 and
     * MSP_ERROR_AUTH_DVC_LICENSE_EXPIRED is 11303. The extra code
     * MSP_ERROR_AUTH_DVC_EXCEED_LICENSE takes 11306.
     */
    public static final int MSP_ERROR_AUTH_DVC_NO_LICENSE = 11300;
    public static final int MSP_ERROR_AUTH_DVC_NO_ENOUGH_LICENSE = 11301;
    public static final int MSP_ERROR_AUTH_DVC_INVALID_LICENSE = 11302;
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_EXPIRED = 11303;
    public static final int MSP_ERROR_AUTH_DVC_NEED_MORE_DATA = 11304;
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_TO_BE_EXPIRED = 11305;
    public static final int MSP_ERROR_AUTH_DVC_EXCEED_LICENSE = 11306;
    /**
     * The value 11250 lies above every AUTH code (the highest is 11216) and below every DVC code
     * (11300 and up). A value that is at least 11200 and below this constant therefore picks out
     * the AUTH group but none of the DVC group.
     */
    public static final int MSP_ERROR_AUTH_ERROR_END = 11250;

    /**************** IVP error code  ***************/
    public static final int MSP_ERROR_IVP_MODEL_NOT_FOUND_IN_HBASE	= 11610;


    /**
     * The Lua codes are this base plus 1 through 6, giving 14001 to 14006; the base itself is not
     * given any other name.
     */
    public static final int MSP_ERROR_LUA_BASE = 14000;
    /*
     * lua yield code
     */
    public static final int MSP_ERROR_LUA_YIELD = MSP_ERROR_LUA_BASE+1;
    /*
     * lua exec err
     */
    public static final int MSP_ERROR_LUA_ERRRUN = MSP_ERROR_LUA_BASE+2;
    /*
     * lua err syntax
     */
    public static final int MSP_ERROR_LUA_ERRSYNTAX = MSP_ERROR_LUA_BASE+3;
    /*
     * lua err mem
     */
    public static final int MSP_ERROR_LUA_ERRMEM = MSP_ERROR_LUA_BASE+4;
    /*
     * lua err error,no traceback
     */
    public static final int MSP_ERROR_LUA_ERRERR = MSP_ERROR_LUA_BASE+5;

    /*
     * invalid param
     */
    public static final int MSP_ERROR_LUA_INVALID_PARAM = MSP_ERROR_LUA_BASE + 6;

    /**
     * lmod error code
     */
    public static final int MSP_ERROR_LMOD_BASE = 16000;
    /**
     * The LMOD codes are the base plus 1 through 6, giving 16001 to 16006, in declaration order.
     */
    public static final int MSP_ERROR_LMOD_NOT_FOUND = MSP_ERROR_LMOD_BASE + 1;
    public static final int MSP_ERROR_LMOD_UNEXPECTED_BIN = MSP_ERROR_LMOD_BASE + 2;
    public static final int MSP_ERROR_LMOD_LOADCODE = MSP_ERROR_LMOD_BASE + 3;
    public static final int MSP_ERROR_LMOD_PRECALL = MSP_ERROR_LMOD_BASE + 4;
    public static final int MSP_ERROR_LMOD_RUNTIME_EXCEPTION = MSP_ERROR_LMOD_BASE + 5;
    public static final int MSP_ERROR_LMOD_ALREADY_LOADED = MSP_ERROR_LMOD_BASE + 6;


	/*
        错误码 25000~25999
	 */
    public static final int ERROR_IVW_ENGINE_UNINIT = 25000; //引擎未初始化或者已反初始化
    /**
     * The IVW band uses 25000 and 25001, then jumps to 25101 and continues contiguously to 25121.
     * The values 25002 to 25100 are not assigned.
     */
    public static final int ERROR_IVW_RESVER_NOMATCH = 25001;//资源版本号不匹配
    public static final int ERROR_IVW_INVALID_CALL = 25101;//非法的调用顺序或调用时机
    public static final int ERROR_IVW_INVALID_ARG = 25102; //非法的函数参数
    public static final int ERROR_IVW_TELL_SIZE = 25103; //Tell的偏移量大小与真实所收的数据大小不一致
    public static final int ERROR_IVW_OUT_OF_MEMORY = 25104; //内存不足
    public static final int ERROR_IVW_OUT_BUFFER_FULL = 25105; //缓存已满
    public static final int ERROR_IVW_OUT_BUFFER_EMPTY = 25106;//无可获取数据时被调用
    public static final int ERROR_IVW_INVALID_RESOURCE = 25107; //获取的资源信息不匹配
    public static final int ERROR_IVW_REPETITIOPN_ENTER = 25108; //重复进入的步骤
    public static final int ERROR_IVW_NOT_SUPPORT = 25109;//功能无法支持
    public static final int ERROR_IVW_NOT_FOUND = 25110;//获取不到对应结果
    public static final int ERROR_IVW_INVALID_SN = 25111; //非法的session number，在零碎的调用期间，能访问得到
    public static final int ERROR_IVW_LIMITTED = 25112;	//超过了thefile的限定
    public static final int ERROR_IVW_TIME_OUT		= 	25113; //操作超时

    /**
     * These six codes alternate success and failure for each enrollment round. Round n success is
     * 25114 + 2 × (n − 1) and its failure is one more; round 3, for example, gives 25118 and
     * 25119. Every one of them is non-zero, including the successes.
     */
    public static final int ERROR_IVW_ENROLL1_SUCESS=25114; //第一次声纹注册成功
    public static final int ERROR_IVW_ENROLL1_FAILED=25115; //第一次声纹注册失败
    public static final int ERROR_IVW_ENROLL2_SUCESS=25116; //第二次声纹注册成功
    public static final int ERROR_IVW_ENROLL2_FAILED=25117; //第二次声纹注册失败
    public static final int ERROR_IVW_ENROLL3_SUCESS=25118; //第三次声纹注册成功
    public static final int ERROR_IVW_ENROLL3_FAILED=25119; //第三次声纹注册失败
    public static final int ERROR_IVW_SPEECH_TOO_SHORT = 25120; //说话时间太短
    public final static int ERROR_IVW_SPEECH_STOP = 25121;//唤醒停止
	/*
		错误码 22000~22999	 
	 */
    public static final int ERROR_LOCAL_NO_INIT = 22001;//本地引擎未初始化
    public static final int ERROR_LOCAL_RESOURCE = 22002;//本地资源错误
    public static final int ERROR_LOCAL_ENGINE = 22003;//本地引擎错误
    /**
     * This IVW-named code lives in the 22000 band, not the 25000 band, so a range test on 25000 to
     * 25999 does not include it.
     */
    public static final int ERROR_IVW_INTERRUPT = 22004;	//阻塞的IVW模块被打断

	/*
		错误码 24000~24999
	 */
    public static final int ERROR_TTS_INVALID_PARA = 24000;//非法参数
    public static final int ERROR_TTS_INVALID_PARA_VALUE = 24001;//非法参数值
    public static final int ERROR_TTS_OUT_OF_MEMORY = 24002;//内存不足
    public static final int ERROR_TTS_INVALID_HANDLE = 24003;//无效的handle
    public static final int ERROR_TTS_CREATE_HANDLE_FAILED = 24004;//创建句柄失败

    public static final int ERROR_TTS_INVALID_RESOURCE = 24005;//无效的资源文件
    public static final int ERROR_TTS_INVALID_VOICE_NAME = 24006;//无效的发言人
    public static final int ERROR_TTS_ENGINE_UNINIT = 24007;//引擎未初始化或者已反初始化
    public static final int ERROR_TTS_ENGINE_INIT_FAILED = 24008;//引擎初始化失败
    public static final int ERROR_TTS_ENGINE_BUSY = 24009;//引擎正忙

    /*
		错误码 24100~24199
	 */
    public static final int ERROR_AISOUND_UNIMPEMENTED = 24100;//功能尚未实现
    /**
     * This constant and ERROR_AISOUND_UNIMPEMENTED both equal 24100. Case labels in one switch
     * must differ, so only one of the two names can appear there, and a returned 24100 cannot be
     * told apart as one or the other.
     */
    public static final int ERROR_AISOUND_BASE = 24100;//基本错误码
    public static final int ERROR_AISOUND_UNSUPPORTED = 24101;//特性尚不支持
    public static final int ERROR_AISOUND_INVALID_HANDLE = 24102;//无效句柄
    public static final int ERROR_AISOUND_INVALID_PARA = 24103;//无效参数
    public static final int ERROR_AISOUND_INSUFFICIENT_HEAP = 24104;//堆空间不足
    public static final int ERROR_AISOUND_STATE_REFUSE = 24105;//当前状态暂不允许此操作
    public static final int ERROR_AISOUND_INVALID_PARA_ID = 24106;//无效参数标识
    public static final int ERROR_AISOUND_INVALID_PARA_VALUE = 24107;//无效参数值
    public static final int ERROR_AISOUND_RESOURCE = 24108;//资源异常
    public static final int ERROR_AISOUND_RESOURCE_READ = 24109;//资源读取异常
    public static final int ERROR_AISOUND_LBENDIAN = 24110;//大小端异常
    public static final int ERROR_AISOUND_HEADFILE = 24111;//头文件版本不匹配
    public static final int ERROR_AISOUND_BUFFER_OVERFLOW = 24112;//缓存溢出
    public static final int ERROR_AISOUND_INVALID_CSSML = 24114;//非法的CSSML文本
    /**
     * This code (24113) is declared after 24114. The AISOUND band still fills 24100 to 24114 with
     * no gaps.
     */
    public static final int ERROR_AISOUND_INVALID_ISAMPA = 24113;//非法的音标附加层

	/*
        错误码23100-23200
	*/
    public final static int ERROR_AITALK_FALSE				= 23100;		//（语音合成）接口调用失败
    public final static int ERROR_AITALK_PERMISSION_DENIED	= 23101;		//（语音合成）操作被拒绝
    public final static int ERROR_AITALK_INVALID_PARA		= 23102;		//（语音合成）参数不正确
    public final static int ERROR_AITALK_BUFFER_OVERFLOW	= 23103;		//（语音合成）缓存溢出
    public final static int ERROR_AITALK_FAILED				= 23104;		//（语音合成）操作失败
    public final static int ERROR_AITALK_NOT_SUPPORTED		= 23105;		//（语音合成）功能不支持
    public final static int ERROR_AITALK_OUT_OF_MEMORY		= 23106;		//（语音合成）内存不足
    public final static int ERROR_AITALK_INVALID_RESOURCE	= 23107;		//（语音合成）资源不正确
    public final static int ERROR_AITALK_NOT_FOUND			= 23108;		//（语音合成）未找到
    public final static int ERROR_AITALK_INVALID_GRAMMAR	= 23109;		//（语音合成）无效的语法
    public final static int ERROR_AITALK_INVALID_CALL		= 23110;		//（语音合成）无效的调用
    public final static int ERROR_AITALK_SYNTAX_ERROR		= 23111;		//（语音合成）语法错误
    public final static int ERROR_AITALK_RESET				= 23112;		//（语音合成）重置
    public final static int ERROR_AITALK_ENDED				= 23113;		//（语音合成）已结束
    public final static int ERROR_AITALK_IDLE				= 23114;		//（语音合成）空闲
    public final static int ERROR_AITALK_CANNOT_SAVE_FILE	= 23115;		//（语音合成）无法保存文件
    public final static int ERROR_AITALK_INVALID_GRAMMAR_NAME	= 23116;	//（语音合成）无效的文法名
    public final static int ERROR_AITALK_BUFFER_EMPTY		= 23117;		//（语音合成）空缓存
    public final static int ERROR_AITALK_GET_RESULT			= 23118;		//（语音合成）识别实例获取结果异常
    public final static int ERROR_AITALK_REACT_OUT_TIME		= 23119;		//（语音合成）识别超时
    public final static int ERROR_AITALK_SPEECH_OUT_TIME		= 23120;		//（语音合成）说话时间过长
    public final static int ERROR_AITALK_AUDIO_CUT			= 23121;		//（语音合成）声卡被抢失败
    public final static int ERROR_AITALK_AUDIO_LOWER			= 23122;	//（语音合成）声卡音量过低
    public final static int ERROR_AITALK_INSUFFICIENT_PERMISSIONS = 23123;	//（语音合成）录音权限不足
    public final static int ERROR_AITALK_RESULT_ERROR		= 23124;		//（语音合成）识别结果获取错误
    public final static int ERROR_AITALK_SHORT_PAUSE			= 23125;		//（语音合成）识别的换气音频长度过短

    public final static int ERROR_AITALK_BUSY				= 23126;		//（语音合成）asr引擎忙
    public final static int ERROR_AITALK_GRM_NOT_UPDATE		= 23127;		//（语音合成）语法或词典不完整

    public final static int ERROR_AITALK_STARTED				= 23128;		//（语音合成）引擎已经开始运行了
    public final static int ERROR_AITALK_STOPPED				= 23129;		//（语音合成）引擎已经停止运行了
    public final static int ERROR_AITALK_ALREADY_STARTED		= 23130;		//（语音合成）引擎已经启动
    public final static int ERROR_AITALK_ALREADY_STOPPED		= 23131;		//（语音合成）引擎已经停止
    public final static int ERROR_AITALK_TOO_MANY_COMMAND	= 23132;		//（语音合成）命令数目已达上限
    public final static int ERROR_AITALK_WAIT				= 23133;		//（语音合成）合成音频，未合成结束
    public final static int ERROR_AITALK_MAE_RIGHT			= 23134;		//（MAE）权限有问题
    public final static int ERROR_AITALK_MAE_WRONG			= 23135;		//（MAE）使用的资源和引擎的对应关系错误，一般为均衡器资源版本和效果器版本对应不上
    /**
     * The local ASR codes use 23001 to 23011, and ERROR_ASR_CLIENT supplies 23000. The group is
     * therefore contiguous from 23000 to 23011, just below the AITALK band.
     */
    public final static int ERROR_ASR_INVALID_PARA      = 23001;//非法参数
    public final static int ERROR_ASR_INVALID_PARA_VALUE= 23002;//非法参数值
    public final static int ERROR_ASR_OUT_OF_MEMORY     = 23003;  //内存不足
    public final static int ERROR_ASR_CREATE_HANDLE_FAILED= 23004;  //创建句柄失败
    public final static int ERROR_ASR_ENGINE_INIT_FAILED= 23005; //引擎初始化失败
    public final static int ERROR_ASR_ENGINE_STARTED    = 23006;//引擎已开始录音
    public final static int ERROR_ASR_ENGINE_UNINIT     = 23007;//引擎未初始化或者已反初始化
    public final static int ERROR_ASR_SPEECH_TIMEOUT    = 23008;//语音超时
    public final static int ERROR_ASR_NO_RECOGNIZED_RESULT=23009;//未识别到有效结果
    public final static int ERROR_ASR_INVALID_HANDLE    = 23010;//无效句柄
    public final static int ERROR_ASR_FILE_ACCESS       = 23011;//文件访问异常
    /**
     * This is the lowest local ASR value, even though it is declared last.
     */
    public final static int ERROR_ASR_CLIENT            = 23000;			//客户端问题


    /**
     ********* 错误码 20999-20000 ***********
     */

    public static final int ERROR_NO_NETWORK = 20001;// 无网络连接
    public static final int ERROR_NETWORK_TIMEOUT = 20002;// 网络超时
    public static final int ERROR_NET_EXCEPTION = 20003;// 网络连接异常
    public static final int ERROR_INVALID_RESULT = 20004;// 服务器端返回错误资源
    public static final int ERROR_NO_MATCH = 20005;// 没检测到输入语音

    public static final int ERROR_AUDIO_RECORD = 20006;// 录制错误
    /**
     * This code (20008) is declared ahead of ERROR_NO_SPEECH (20007); the order of the lines here
     * does not follow the values.
     */
    public static final int ERROR_SPEECH_TIMEOUT = 20008;// 语音输入超时
    public static final int ERROR_NO_SPEECH = 20007;// 无效语音输入
    public static final int ERROR_EMPTY_UTTERANCE = 20009;// 无效音频
    public static final int ERROR_FILE_ACCESS = 20010;// 音频文件读取错误
    public static final int ERROR_PLAY_MEDIA = 20011;// 音频播放错误
    public static final int ERROR_INVALID_PARAM = 20012;// 缺失必要参数
    public static final int ERROR_TEXT_OVERFLOW = 20013;// 超出最大字数限制
    public static final int ERROR_INVALID_DATA = 20014;// 无效数据

    public static final int ERROR_LOGIN = 20015;// 未登陆就调用需要登陆的服务
    public static final int ERROR_PERMISSION_DENIED = 20016;// 权限不足
    public static final int ERROR_INTERRUPT = 20017;// 当前调用被打断
    public static final int ERROR_VERSION_LOWER = 20018;// 当前版本过低
    public static final int ERROR_SYSTEM_PREINSTALL = 20020; // 无法在系统预装上使用

    /**
     * This is the highest assigned code below ERROR_UNKNOWN in the 20xxx band.
     */
    public static final int ERROR_UNSATISFIED_LINK = 20021; // 调用的函数不存在,在unity中使用dll接口可能引发的异常
    public static final int ERROR_UNKNOWN = 20999;// 未知错误

    /**
     ********* 组件错误码 21001-21999 ***********
     */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;// 所调用的组件未安装
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21002;// 所调用的组件不支持当前功能
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;// 组件初始化失败
    public static final int ERROR_ENGINE_CALL_FAIL = 21004;// 功能调用失败
    public static final int ERROR_ENGINE_BUSY = 21005;// 服务引擎忙

}
