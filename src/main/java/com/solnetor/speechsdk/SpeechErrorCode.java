/*
 * Defines integer error codes as public static final int fields, with no state and no methods
 * other than a private constructor, so callers compare a returned int against these names. The
 * codes fall into numeric bands: SUCCESS is 0, MSP_ERROR_FAIL and MSP_ERROR_EXCEPTION are
 * negative, the other MSP_-prefixed codes lie between 10100 and 18000, plain ERROR_ codes lie
 * between 20001 and 25121, and SUITE_ codes start at 100001. Several families are written as a
 * base plus an offset, so changing a base moves every member derived from it. Source order does
 * not follow numeric order, and at least one value, 24100, has two names.
 */
package com.solnetor.speechsdk;

/**
 * 错误码定义
 *
 */
public final class SpeechErrorCode {
    /**
     * The private constructor and the final class keep anyone from creating or subclassing this
     * holder, so it is used only through its static fields. Every field is a compile-time
     * constant, so Java copies its value into each class that reads it; changing a number here has
     * no effect on those classes until they are recompiled. Because two codes are negative, a
     * check such as code > 0 misses -1 and -2, while code != SUCCESS catches both. Since 24100 has
     * two names, a switch cannot list both as cases, and a lookup from value back to name cannot
     * tell them apart.
     */
    private SpeechErrorCode()
    {

    }

    /** 成功 **/
    public static final int SUCCESS = 0;

    /**
     * MSPError error codes.
     *
     */
    /** 执行失败 **/
    public static final int MSP_ERROR_FAIL = -1;

    /** 异常 **/
    public static final int MSP_ERROR_EXCEPTION = -2;

    /** 无效参数 **/
    public static final int MSP_ERROR_INVALID_PARA = 10106;

    /** 参数值无效 **/
    public static final int MSP_ERROR_INVALID_PARA_VALUE = 10107;

    /** 执行异常 **/
    public static final int MSP_ERROR_GENERAL = 10100;

    /** 内存分配失败 **/
    public static final int MSP_ERROR_OUT_OF_MEMORY = 10101;

    /** 文件找不到 **/
    public static final int MSP_ERROR_FILE_NOT_FOUND = 10102;

    /** 不支持 **/
    public static final int MSP_ERROR_NOT_SUPPORT = 10103;

    /** 未实现 **/
    public static final int MSP_ERROR_NOT_IMPLEMENT = 10104;

    /** 访问被拒绝 **/
    public static final int MSP_ERROR_ACCESS = 10105;

    /** 句柄无效 **/
    public static final int MSP_ERROR_INVALID_HANDLE = 10108;

    /** 数据无效 **/
    public static final int MSP_ERROR_INVALID_DATA = 10109;

    /** 无授权信息 **/
    public static final int MSP_ERROR_NO_LICENSE = 10110;

    /** 未初始化 **/
    public static final int MSP_ERROR_NOT_INIT = 10111;

    /** 句柄为空 **/
    public static final int MSP_ERROR_NULL_HANDLE = 10112;

    /** 缓冲区溢出 **/
    public static final int MSP_ERROR_OVERFLOW = 10113;

    /** 超时 **/
    public static final int MSP_ERROR_TIME_OUT = 10114;

    /** 打开文件失败 **/
    public static final int MSP_ERROR_OPEN_FILE = 10115;

    /** 未找到对应资源 **/
    public static final int MSP_ERROR_NOT_FOUND = 10116;

    /** 缓冲区空间不足 **/
    public static final int MSP_ERROR_NO_ENOUGH_BUFFER = 10117;

    /** 数据未准备好 **/
    public static final int MSP_ERROR_NO_DATA = 10118;

    /** 数据传输已完成，执行被终止 **/
    public static final int MSP_ERROR_NO_MORE_DATA = 10119;

    /** 听写等待会话结果返回 **/
    public static final int MSP_ERROR_NO_RESPONSE_DATA = 10120;

    /** 数据已经存在 **/
    public static final int MSP_ERROR_ALREADY_EXIST = 10121;

    /** 模块加载失败 **/
    public static final int MSP_ERROR_LOAD_MODULE = 10122;

    /** 执行太忙 **/
    public static final int MSP_ERROR_BUSY = 10123;

    /** 配置无效 **/
    public static final int MSP_ERROR_INVALID_CONFIG = 10124;

    /** 版本未检查 **/
    public static final int MSP_ERROR_VERSION_CHECK = 10125;

    /** 操作被取消 **/
    public static final int MSP_ERROR_CANCELED = 10126;

    /** 无效的媒体类型 **/
    public static final int MSP_ERROR_INVALID_MEDIA_TYPE = 10127;

    /** 配置未初始化 **/
    public static final int MSP_ERROR_CONFIG_INITIALIZE = 10128;

    /** 创建句柄错误 **/
    public static final int MSP_ERROR_CREATE_HANDLE = 10129;

    /** 编解码库未加载 **/
    public static final int MSP_ERROR_CODING_LIB_NOT_LOAD = 10130;

    /** 用户中途取消 **/
    public static final int MSP_ERROR_USER_CANCELLED = 10131;

    /** 无效的操作 **/
    public static final int MSP_ERROR_INVALID_OPERATION = 10132;

    /** 消息不完整 **/
    public static final int MSP_ERROR_MESSAGE_NOT_COMPLETE = 10133;

    /** 语法构建中 **/
    public static final int MSP_ERROR_BUSY_GRMBUILDING = 10137;

    /** 识别库正在更新 **/
    public static final int MSP_ERROR_BUSY_LEXUPDATING = 10138;

    /** NLP服务器应答超时 **/
    public static final int MSP_ERROR_NLP_TIMEOUT = 10146;

    /** BOS服务应答超时 **/
    public static final int MSP_ERROR_BOS_TIMEOUT = 10140;

    /** 用户主动终止 **/
    public static final int MSP_ERROR_USER_ACTIVE_ABORT = 10136;

    /** 网络通用错误 **/
    public static final int MSP_ERROR_NET_GENERAL = 10200;

    /** 创建连接失败 **/
    public static final int MSP_ERROR_NET_OPENSOCK = 10201;

    /** 连接超时 **/
    public static final int MSP_ERROR_NET_CONNECTSOCK = 10202;

    /** 建立socket失败 **/
    public static final int MSP_ERROR_NET_ACCEPTSOCK = 10203;

    /** 发送数据失败 **/
    public static final int MSP_ERROR_NET_SENDSOCK = 10204;

    /** 接收数据失败 **/
    public static final int MSP_ERROR_NET_RECVSOCK = 10205;

    /** 无效的socket **/
    public static final int MSP_ERROR_NET_INVALIDSOCK = 10206;

    /** 不支持的地址 **/
    public static final int MSP_ERROR_NET_BADADDRESS = 10207;

    /** Bind操作失败 **/
    public static final int MSP_ERROR_NET_BINDSEQUENCE = 10208;

    /** 未创建连接 **/
    public static final int MSP_ERROR_NET_NOTOPENSOCK = 10209;

    /** 未绑定用户socket **/
    public static final int MSP_ERROR_NET_NOTBIND = 10210;

    /** 未建立连接 **/
    public static final int MSP_ERROR_NET_NOTLISTEN = 10211;

    /** 连接关闭 **/
    public static final int MSP_ERROR_NET_CONNECTCLOSE = 10212;

    /** 非数据文档 **/
    public static final int MSP_ERROR_NET_NOTDGRAMSOCK = 10213;

    /** 获取DNS失败 **/
    public static final int MSP_ERROR_NET_DNS = 10214;

    /** 初始化socket失败 **/
    public static final int MSP_ERROR_NET_INIT = 10215;

    /** 读取内部数据初始值失败 **/
    public static final int MSP_ERROR_NFL_INNER_ERROR = 10216;

    /** 接收服务器端发送超时 **/
    public static final int MSP_ERROR_MSS_TIME_OUT = 10217;

    /** 接收客户端发送超时 **/
    public static final int MSP_ERROT_CLIENT_TIME_OUT = 10218;

    /** 客户端主动关闭连接 **/
    public static final int MSP_ERROR_CLIENT_CLOSE = 10219;

    /** 客户端改变连接 **/
    public static final int MSP_ERROR_CLIENT_AREA_CHANGE = 10220;

    /** SSL握手错误 **/
    public static final int MSP_ERROR_NET_SSL_HANDSHAKE = 10221;

    /** 无效的根证书 **/
    public static final int MSP_ERROR_NET_INVALID_ROOT_CERT = 10222;

    /** 无效的客户端证书 **/
    public static final int MSP_ERROR_NET_INVALID_CLIENT_CERT = 10223;

    /** 无效的服务器证书 **/
    public static final int MSP_ERROR_NET_INVALID_SERVER_CERT = 10224;

    /** 无效的密钥文件 **/
    public static final int MSP_ERROR_NET_INVALID_KEY = 10225;

    /** MSG通用 **/
    public static final int MSP_ERROR_MSG_GENERAL = 10300;

    /** ##parse##开始标记错误 **/
    public static final int MSP_ERROR_MSG_PARSE_ERROR = 10301;

    /** 生成消息错误 **/
    public static final int MSP_ERROR_MSG_BUILD_ERROR = 10302;

    /** 参数错误 **/
    public static final int MSP_ERROR_MSG_PARAM_ERROR = 10303;

    /** 消息内容为空 **/
    public static final int MSP_ERROR_MSG_CONTENT_EMPTY = 10304;

    /** 消息类型无法识别 **/
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_TYPE = 10305;

    /** MSG长度超过指定限制 **/
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_LENGTH = 10306;

    /** 消息编码无效或无法识别 **/
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_ENCODE = 10307;

    /** 无效的content_key **/
    public static final int MSP_ERROR_MSG_INVALID_KEY = 10308;

    /** Content_key字段为空 **/
    public static final int MSP_ERROR_MSG_KEY_EMPTY = 10309;

    /** Session_id字段为空 **/
    public static final int MSP_ERROR_MSG_SESSION_ID_EMPTY = 10310;

    /** Login_id字段为空 **/
    public static final int MSP_ERROR_MSG_LOGIN_ID_EMPTY = 10311;

    /** Sync_id字段为空 **/
    public static final int MSP_ERROR_MSG_SYNC_ID_EMPTY = 10312;

    /** App_id字段为空 **/
    public static final int MSP_ERROR_MSG_APP_ID_EMPTY = 10313;

    /** Extern_id字段为空 **/
    public static final int MSP_ERROR_MSG_EXTERN_ID_EMPTY = 10314;

    /** 无效的cmd字段 **/
    public static final int MSP_ERROR_MSG_INVALID_CMD = 10315;

    /** 无效的SUBJECT字段 **/
    public static final int MSP_ERROR_MSG_INVALID_SUBJECT = 10316;

    /** 无效的版本字段 **/
    public static final int MSP_ERROR_MSG_INVALID_VERSION = 10317;

    /** CMD字段为空 **/
    public static final int MSP_ERROR_MSG_NO_CMD = 10318;

    /** SUBJECT字段为空 **/
    public static final int MSP_ERROR_MSG_NO_SUBJECT = 10319;

    /** 版本号字段为空 **/
    public static final int MSP_ERROR_MSG_NO_VERSION = 10320;

    /** Mssp开始标记为空 **/
    public static final int MSP_ERROR_MSG_MSSP_EMPTY = 10321;

    /** 无法定位新消息结果 **/
    public static final int MSP_ERROR_MSG_NEW_RESPONSE = 10322;

    /** 无法定位新消息内容 **/
    public static final int MSP_ERROR_MSG_NEW_CONTENT = 10323;

    /** Session_id无效 **/
    public static final int MSP_ERROR_MSG_INVALID_SESSION_ID = 10324;

    /** Mssp_key无效 **/
    public static final int MSP_ERROR_MSG_INVALID_CONTENT = 10325;

    /** 资源打包相关错误码 **/
    /** 资源通用 **/
    public static final int MSP_ERROR_RES_GENERAL = 10500;

    /** 资源加载失败 **/
    public static final int MSP_ERROR_RES_LOAD = 10501;

    /** 资源释放失败 **/
    public static final int MSP_ERROR_RES_FREE = 10502;

    /** 资源缺失 **/
    public static final int MSP_ERROR_RES_MISSING = 10503;

    /** 名字或路径无效 **/
    public static final int MSP_ERROR_RES_INVALID_NAME = 10504;

    /** 文件ID无效 **/
    public static final int MSP_ERROR_RES_INVALID_ID = 10505;

    /** Skin无效 **/
    public static final int MSP_ERROR_RES_INVALID_IMG = 10506;

    /** 写操作失败 **/
    public static final int MSP_ERROR_RES_WRITE = 10507;

    /** 资源泄露 **/
    public static final int MSP_ERROR_RES_LEAK = 10508;

    /** allrc完整性校验失败 **/
    public static final int MSP_ERROR_RES_HEAD = 10509;

    /** Data结构完整性校验失败 **/
    public static final int MSP_ERROR_RES_DATA = 10510;

    /** 无法识别的跳过数据 **/
    public static final int MSP_ERROR_RES_SKIP = 10511;

    /** LTTS错误 **/
    public static final int MSP_ERROR_TTS_GENERAL = 10600;

    /** 文本太长 **/
    public static final int MSP_ERROR_TTS_TEXTEND = 10601;

    /** 合成文本为空 **/
    public static final int MSP_ERROR_TTS_TEXT_EMPTY = 10602;

    /** LTTS引擎报错 **/
    public static final int MSP_ERROR_TTS_LTTS_ERROR = 10603;

    /** REC错误 **/
    public static final int MSP_ERROR_REC_GENERAL = 10700;

    /** 识别未初始化 **/
    public static final int MSP_ERROR_REC_INACTIVE = 10701;

    /** 语法处理失败 **/
    public static final int MSP_ERROR_REC_GRAMMAR_ERROR = 10702;

    /** 无有效激活的语法 **/
    public static final int MSP_ERROR_REC_NO_ACTIVE_GRAMMARS = 10703;

    /** 语法重复 **/
    public static final int MSP_ERROR_REC_DUPLICATE_GRAMMAR = 10704;

    /** 无效的音频格式 **/
    public static final int MSP_ERROR_REC_INVALID_MEDIA_TYPE = 10705;

    /** 无效的语音种类 **/
    public static final int MSP_ERROR_REC_INVALID_LANGUAGE = 10706;

    /** URI not found **/
    public static final int MSP_ERROR_REC_URI_NOT_FOUND = 10707;

    /** URI timeout **/
    public static final int MSP_ERROR_REC_URI_TIMEOUT = 10708;

    /** URI fetch error **/
    public static final int MSP_ERROR_REC_URI_FETCH_ERROR = 10709;

    /** 识别找不到语法模块 **/
    public static final int MSP_ERROR_REC_PROC_MOD = 10710;

    /** 声纹引擎通用错误码 **/
    public static final int MSP_ERROR_TUV_GENERAL = 10900;

    /** 获取参数错误 **/
    public static final int MSP_ERROR_TUV_GETHIDPARAM = 10901;

    /** Token错误 **/
    public static final int MSP_ERROR_TUV_TOKEN = 10902;

    /** 获取配置文件失败 **/
    public static final int MSP_ERROR_TUV_CFGFILE = 10903;

    /** 云端返回失败 **/
    public static final int MSP_ERROR_TUV_RECV_CONTENT = 10904;

    /** 声纹验证分数低于门限值 **/
    public static final int MSP_ERROR_TUV_VERFAIL = 10905;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_SUCCESS = 11000;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_NO_LICENSE = 11001;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_SESSIONID_INVALID = 11002;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_SESSIONID_ERROR = 11003;

    /** 用户尚未登陆 **/
    public static final int MSP_ERROR_LOGIN_UNLOGIN = 11004;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_INVALID_USER = 11005;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_INVALID_PWD = 11006;

    /** 登陆模块错误 **/
    public static final int MSP_ERROR_LOGIN_SYSTEM_ERROR = 11099;
    
    /**
     * Opens a run of codes starting at 11200. Its name looks like MSP_ERROR_NO_LICENSE (10110) and
     * MSP_ERROR_LOGIN_NO_LICENSE (11001), but all three values differ, so code that treats any "no
     * license" result alike must compare against each of the three separately.
     */
    public static final int MSP_ERROR_AUTH_NO_LICENSE = 11200;
    
    /**
     * The 112xx codes rise one at a time from 11200 to 11212 with no gap, then skip to 11216. A
     * range test such as 11200 <= code && code <= 11212 therefore covers exactly the thirteen
     * AUTH-prefixed codes declared before the jump.
     */
    public static final int MSP_ERROR_AUTH_NO_ENOUGH_LICENSE = 11201;
    
    /**
     * Each of the first six 112xx codes has a DVC-named twin exactly 100 higher. For example,
     * 11202 + 100 = 11302, which is MSP_ERROR_AUTH_DVC_INVALID_LICENSE. The pairing holds from
     * 11200 through 11205 only, so mapping one family to the other by adding 100 must stop there.
     */
    public static final int MSP_ERROR_AUTH_INVALID_LICENSE = 11202;
    
    /**
     * Kept apart from MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED (11205). An equality check against
     * 11203 does not match 11205, so code that reacts to both must test both values.
     */
    public static final int MSP_ERROR_AUTH_LICENSE_EXPIRED = 11203;
    
    /**
     * The name is close to MSP_ERROR_NO_DATA (10118) and MSP_ERROR_NO_MORE_DATA (10119), but the
     * value lies in the 112xx run. Code that sorts errors by numeric band places this one with the
     * other AUTH codes, not with those two.
     */
    public static final int MSP_ERROR_AUTH_NEED_MORE_DATA = 11204;
    
    /**
     * Twin of MSP_ERROR_AUTH_DVC_LICENSE_TO_BE_EXPIRED: 11205 + 100 = 11305. This is the last
     * 112xx code whose twin 100 higher also carries the same name ending.
     */
    public static final int MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED = 11205;
    
    /**
     * The first 112xx code with no DVC-named twin. Adding 100 gives 11306, which is
     * MSP_ERROR_AUTH_DVC_EXCEED_LICENSE, a name with a different ending, so the +100 mapping used
     * for the codes above does not carry over to this one.
     */
    public static final int MSP_ERROR_AUTH_INVALID_MACHINE_ID = 11206;
    
    /**
     * Begins three consecutive _FORBIDDEN codes, 11207 to 11209. A single range check over those
     * three values catches all of them, and no other constant in this class falls inside that
     * range.
     */
    public static final int MSP_ERROR_AUTH_LOCAL_ASR_FORBIDDEN = 11207;
    
    /**
     * Middle value of the 11207 to 11209 _FORBIDDEN run. Moving it would break any range check
     * that relies on the three values being adjacent.
     */
    public static final int MSP_ERROR_AUTH_LOCAL_TTS_FORBIDDEN = 11208;
    
    /**
     * Closes the _FORBIDDEN run at 11209. Its suffix matches the IVW-named codes in the 25000
     * band, but the value belongs to the 112xx run, and 11209 equals none of those codes.
     */
    public static final int MSP_ERROR_AUTH_LOCAL_IVW_FORBIDDEN = 11209;
    
    /**
     * Kept separate from MSP_ERROR_DB_INVALID_APPID (10407), which uses a similar term in the
     * 104xx band. An equality check against one does not match the other.
     */
    public static final int MSP_ERROR_AUTH_APPID_NOT_MATCH = 11210;
    
    /**
     * Kept separate from MSP_ERROR_DB_NO_UID (10408). The two come from different bands, so a test
     * against 11211 does not cover 10408.
     */
    public static final int MSP_ERROR_AUTH_UID_NOT_MATCH = 11211;
    
    /**
     * Last of the consecutive AUTH codes. None of 11213, 11214 or 11215 is assigned in this class,
     * so a code returned with one of those values matches no name here.
     */
    public static final int MSP_ERROR_AUTH_TRIAL_EXPIRED = 11212;
    
    /**
     * Its value lies inside the 112xx run, but it is the only code there whose name does not start
     * with MSP_ERROR_AUTH_. A search of the constants by name prefix misses it, while a numeric
     * range check up to 11216 includes it.
     */
    public static final int MSP_ERROR_AIUI_NO_ENOUGH_LICENSE = 11216;
    

    /** 授权错误码定义 **/
    public static final int MSP_ERROR_AUTH_DVC_NO_LICENSE = 11300;
    
    /**
     * Second of the DVC-named codes, which run from 11300 to 11306 without gaps. It is the +100
     * twin of MSP_ERROR_AUTH_NO_ENOUGH_LICENSE: 11201 + 100 = 11301.
     */
    public static final int MSP_ERROR_AUTH_DVC_NO_ENOUGH_LICENSE = 11301;
    
    /**
     * Twin of MSP_ERROR_AUTH_INVALID_LICENSE: 11202 + 100 = 11302. The matching name endings and
     * the fixed offset make it easy to map one family to the other, but only for these first six
     * pairs.
     */
    public static final int MSP_ERROR_AUTH_DVC_INVALID_LICENSE = 11302;
    
    /**
     * Twin of MSP_ERROR_AUTH_LICENSE_EXPIRED: 11203 + 100 = 11303. As in the 112xx run, it stays
     * separate from the TO_BE_EXPIRED code, here 11305.
     */
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_EXPIRED = 11303;
    
    /**
     * Twin of MSP_ERROR_AUTH_NEED_MORE_DATA: 11204 + 100 = 11304. Code that folds both families
     * together can reach it by subtracting 100 from 11304 and comparing the result with 11204.
     */
    public static final int MSP_ERROR_AUTH_DVC_NEED_MORE_DATA = 11304;
    
    /**
     * Last DVC code with a 112xx twin: 11305 - 100 = 11205, which is
     * MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED.
     */
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_TO_BE_EXPIRED = 11305;
    
    /**
     * Highest DVC code and the only one with no 112xx twin; 11306 - 100 = 11206 is
     * MSP_ERROR_AUTH_INVALID_MACHINE_ID, a name with a different ending.
     */
    public static final int MSP_ERROR_AUTH_DVC_EXCEED_LICENSE = 11306;
    
    /**
     * Declared after the DVC codes, but its value 11250 is above every 112xx code here (the
     * highest is 11216) and below every 113xx code. Tracing the numbers, a test such as code <
     * 11250 takes in 11200 to 11216 but none of 11300 to 11306, so the name's place in the source
     * does not match its place in numeric order.
     */
    public static final int MSP_ERROR_AUTH_ERROR_END = 11250;

    /** HCR错误 **/
    public static final int MSP_ERROR_HCR_GENERAL = 11100;

    /** 手写资源未初始化 **/
    public static final int MSP_ERROR_HCR_RESOURCE_NOT_EXIST = 11101;

    /** 手写资源创建失败 **/
    public static final int MSP_ERROR_HCR_CREATE = 11102;

    /** 手写资源释放失败 **/
    public static final int MSP_ERROR_HCR_DESTROY = 11103;

    /** 手写引擎开始失败 **/
    public static final int MSP_ERROR_HCR_START = 11104;

    /** 手写追加笔迹失败 **/
    public static final int MSP_ERROR_HCR_APPEND_STROKES = 11105;

    /** 手写引擎init失败 **/
    public static final int MSP_ERROR_HCR_INIT = 11106;

    /** 手写点串到笔迹解析失败 **/
    public static final int MSP_ERROR_HCR_POINT_DECODE = 11107;

    /** dispatch失败 **/
    public static final int MSP_ERROR_HCR_DISPATCH = 11108;

    /** getresult失败 **/
    public static final int MSP_ERROR_HCR_GETRESULT = 11109;

    /** 手写资源加载失败 **/
    public static final int MSP_ERROR_HCR_RESOURCE = 11110;

    /** 静音音频 **/
    public static final int MSP_ERROR_ASE_EXCEP_SILENCE = 11401;

    /** 信噪比低，空音频 **/
    public static final int MSP_ERROR_ASE_EXCEP_SNRATIO = 11402;

    /** 音频文件读不了 **/
    public static final int MSP_ERROR_ASE_EXCEP_PAPERDATA = 11403;

    /** 文件没有内容 **/
    public static final int MSP_ERROR_ASE_EXCEP_PAPERCONTENTS = 11404;

    /** 音频文件双声道 **/
    public static final int MSP_ERROR_ASE_EXCEP_NOTMONO = 11405;

    /** 其它错误 **/
    public static final int MSP_ERROR_ASE_EXCEP_OTHERS = 11406;

    /** 音频文件格式，解析不出来它的信号 **/
    public static final int MSP_ERROR_ASE_EXCEP_PAPERFMT = 11407;

    /** 音频文件存在非法的词语 **/
    public static final int MSP_ERROR_ASE_EXCEP_ULISTWORD = 11408;

    /** 声纹模型未找到 **/
    public static final int MSP_ERROR_IVP_MODEL_NOT_FOUND_IN_HBASE = 11610;

    /**  MMP 错误码 **/
    public static final int MSP_ERROR_MMP_BASE = 15000;

    /**
     * Its value equals MSP_ERROR_MMP_BASE + 1, but it is written as the literal 15001, not as base
     * plus offset the way the LUA and LMOD families are. Changing MSP_ERROR_MMP_BASE therefore
     * leaves this code and the other MMP codes where they are.
     */
    public static final int MSP_ERROR_MMP_MYSQL_INITFAIL = 15001;

    /**
     * The four _INITFAIL codes fill 15001 to 15004 in a row, so one range check over those values
     * catches every MMP init failure named here.
     */
    public static final int MSP_ERROR_MMP_REDIS_INITFAIL = 15002;

    /**
     * Third of the _INITFAIL run, at 15003. Like its neighbours, it is a literal, so renumbering
     * the MMP base does not shift it.
     */
    public static final int MSP_ERROR_MMP_NETDSS_INITFAIL = 15003;

    /**
     * Closes the _INITFAIL run at 15004. 15005 has no name in this class, and the next MMP code is
     * 15006. A separate connection code, MSP_ERROR_MMP_TAIR_CONNECT, sits at 15026, so the two
     * tair-named results are told apart by value.
     */
    public static final int MSP_ERROR_MMP_TAIR_INITFAIL = 15004;

    /** mail session failed **/
    public static final int MSP_ERROR_MMP_MAIL_SESSION_FAIL = 15006;

    /** mail logon failed **/
    public static final int MSP_ERROR_MMP_MAIL_LOGON_FAIL = 15007;

    /** mail user ILLEGAL **/
    public static final int MSP_ERROR_MMP_MAIL_USER_ILLEGAL = 15008;

    /** mail password error  **/
    public static final int MSP_ERROR_MMP_MAIL_PWD_ERR = 15009;

    /** mail socket error  **/
    public static final int MSP_ERROR_MMP_MAIL_SOCKET_ERR = 15010;

    /** mail init failed **/
    public static final int MSP_ERROR_MMP_MAIL_INIT_FAIL = 15011;

    /** store mnr processor not init**/
    public static final int MSP_ERROR_MMP_STORE_MNR_NO_INIT = 15012;

    /** store mnr processor pool is full**/
    public static final int MSP_ERROR_MMP_STORE_MNR_POOL_FULL = 15013;

    /** alarm strategy param illegal**/
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_ILLEGAL = 15014;

    /** alarm strategy param too log**/
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_TOOLOOG = 15015;

    /** alarm param is null**/
    public static final int MSP_ERROR_MMP_PARAM_NULL = 15016;

    /** alarm report too much**/
    public static final int MSP_ERROR_MMP_ERR_MORE_TOTAL = 15017;

    /** alarm report process threshold**/
    public static final int MSP_ERROR_MMP_PROC_THRESHOLD = 15018;

    /** alarm report server threshold**/
    public static final int MSP_ERROR_MMP_SERVER_THRESHOLD = 15019;

    /** python script no exist**/
    public static final int MSP_ERROR_MMP_PYTHON_NO_EXIST = 15020;

    /** python script error**/
    public static final int MSP_ERROR_MMP_PYTHON_IMPORT_FAILED = 15021;

    /** python script don't function**/
    public static final int MSP_ERROR_MMP_PYTHON_BAD_FUNC = 15022;

    /** db result unillegal**/
    public static final int MSP_ERROR_MMP_DB_DATA_ILLEGAL = 15023;

    /** redis is not connect**/
    public static final int MSP_ERROR_MMP_REDIS_NOT_CONN = 15024;

    /** media pusher alarm dismiss strategy is not found**/
    public static final int MSP_ERROR_MMP_PMA_NOT_FOUND_STRATEGY = 15025;

    /** tair is not connect**/
    public static final int MSP_ERROR_MMP_TAIR_CONNECT = 15026;

    /** pmc alarm servinfo is invalid**/
    public static final int MSP_ERROR_MMP_PMC_SERVINFO_INVALID = 15027;

    /** pmc alarm group is null**/
    public static final int MSP_ERROR_MMP_ALARM_GROUP_NULL = 15028;

    /** pmc alarm context is null**/
    public static final int MSP_ERROR_MMP_ALARM_CONTXT_NULL = 15029;

    /** ============ Biz Error Code ================ **/

    /** Login Service Run Error CODE  **/
    public static final int MSP_ERROR_BIZ_BASE = 17000;

    /** HTTP ERROR CODE  **/
    public static final int MSP_ERROR_HTTP_BASE  = 12000;

    /** ============ NGX Service Error CODE==========  **/
    public static final int MSP_ERROR_NGX_LOG_MORE_TOTEL_SIZE = 18000;

    /** lua脚本运行错误码  **/
    public static final int MSP_ERROR_LUA_BASE = 14000;
    /** lua脚本yield **/
    public static final int MSP_ERROR_LUA_YIELD = MSP_ERROR_LUA_BASE + 1;
    /** lua脚本运行错误 **/
    public static final int MSP_ERROR_LUA_ERRRUN = MSP_ERROR_LUA_BASE + 2;
    /** 不正确的lua字节码 **/
    public static final int MSP_ERROR_LUA_ERRSYNTAX = MSP_ERROR_LUA_BASE + 3;
    /** 内存申请错误 **/
    public static final int MSP_ERROR_LUA_ERRMEM = MSP_ERROR_LUA_BASE + 4;
    /** 错误处理错误 **/
    public static final int MSP_ERROR_LUA_ERRERR = MSP_ERROR_LUA_BASE + 5;
    /** 非法的参数 **/
    public static final int MSP_ERROR_LUA_INVALID_PARAM = MSP_ERROR_LUA_BASE + 6;

    /** ===== LModule ERROR ===== **/
    /** Lmodule运行错误码 **/
    public static final int MSP_ERROR_LMOD_BASE = 16000;
    /** 函数未找到 **/
    public static final int MSP_ERROR_LMOD_NOT_FOUND = MSP_ERROR_LMOD_BASE + 1;
    /** 非期望的调用 **/
    public static final int MSP_ERROR_LMOD_UNEXPECTED_BIN = MSP_ERROR_LMOD_BASE + 2;
    /** 加载lua脚本失败 **/
    public static final int MSP_ERROR_LMOD_LOADCODE = MSP_ERROR_LMOD_BASE + 3;
    /** 前置函数调用失败 **/
    public static final int MSP_ERROR_LMOD_PRECALL = MSP_ERROR_LMOD_BASE + 4;
    /** 运行时异常 **/
    public static final int MSP_ERROR_LMOD_RUNTIME_EXCEPTION = MSP_ERROR_LMOD_BASE + 5;
    /** 已加载过该函数 **/
    public static final int MSP_ERROR_LMOD_ALREADY_LOADED = MSP_ERROR_LMOD_BASE + 6;

    /** ===== ISV ERROR ===== **/
    /** ISV运行错误码 **/
    public static final int MSP_ERROR_ISV_NO_USER = 13000;

    /** ===== EP ERROR =====*/
    /**  EP错误基值 **/
    public static final int MSP_ERROR_EP_GENERAL = 10800;
    /** 没有Session名字 **/
    public static final int MSP_ERROR_EP_NO_SESSION_NAME = 10801;
    /** EP已经inactive **/
    public static final int MSP_ERROR_EP_INACTIVE = 10802;
    /** EP已经initialize**/
    public static final int MSP_ERROR_EP_INITIALIZED = 10803;

    /** ===== DB ERROR ===== **/
    /** DB错误基值 **/
    public static final int MSP_ERROR_DB_GENERAL = 10400;
    /** DB错误 **/
    public static final int MSP_ERROR_DB_EXCEPTION = 10401;
    /** 数据库返回值为空 **/
    public static final int MSP_ERROR_DB_NO_RESULT = 10402;
    /** 无效的db_user **/
    public static final int MSP_ERROR_DB_INVALID_USER = 10403;
    /** 无效的db_pwd **/
    public static final int MSP_ERROR_DB_INVALID_PWD = 10404;
    /** DB连接失败 **/
    public static final int MSP_ERROR_DB_CONNECT = 10405;
    /** 错误的sql **/
    public static final int MSP_ERROR_DB_INVALID_SQL = 10406;
    /** 无效的appid **/
    public static final int MSP_ERROR_DB_INVALID_APPID = 10407;
    /** 该appid没有绑定uid **/
    public static final int MSP_ERROR_DB_NO_UID = 10408;

    /** ======== SPEECH ERROR CODE ======= **/

    /**  未知错误 */
    public static final int ERROR_UNKNOWN = 20999;

    /** 无网络连接 **/
    public static final int ERROR_NO_NETWORK = 20001;

    /** 网络识别超时 **/
    public static final int ERROR_NETWORK_TIMEOUT = 20002;

    /** 网络连接异常**/
    public static final int ERROR_NET_EXCEPTION = 20003;

    /** 无效结果 **/
    public static final int ERROR_INVALID_RESULT = 20004;

    /** 语音录制失败 **/
    public static final int ERROR_AUDIO_RECORD = 20006;

    /** 没有匹配结果 **/
    public static final int ERROR_NO_MATCH = 20005;

    /** 未检测到语音 **/
    public static final int ERROR_NO_SPEECH = 20007;

    /** 语音输入超时 **/
    public static final int ERROR_SPEECH_TIMEOUT = 20008;

    /** Utterance 为空**/
    public static final int ERROR_EMPTY_UTTERANCE = 20009;

    /** 文件读写失败 **/
    public static final int ERROR_FILE_ACCESS = 20010;

    /** 播放器出错 **/
    public static final int ERROR_PLAY_MEDIA = 20011;

    /** 无效参数 **/
    public static final int ERROR_INVALID_PARAM = 20012;

    /** 文字太长 **/
    public static final int ERROR_TEXT_OVERFLOW = 20013;

    /** 发送数据异常**/
    public static final int ERROR_INVALID_DATA = 20014;

    /** 登录失败 **/
    public static final int ERROR_LOGIN = 20015;

    /**未经授权**/
    public static final int ERROR_PERMISSION_DENIED = 20016;

    /** 操作中断**/
    public static final int ERROR_INTERRUPT = 20017;

    /** 版本不匹配**/
    public static final int ERROR_VERSION_LOWER = 20018;

    /** 组件依赖系统应用未安装**/
    public static final int ERROR_SYSTEM_PREINSTALL = 20020;

    /** java链接Native方法错误**/
    public static final int ERROR_UNSATISFIED_LINK = 20021;

    /** ======== ASR SPEECH ERROR =========== **/
    /** ASR 服务基值 **/
    public static final int ERROR_ASR_CLIENT = 23000;
    /** ASR 无效参数 **/
    public static final int ERROR_ASR_INVALID_PARA  = ERROR_ASR_CLIENT + 1;
    /** ASR 参数值无效 **/
    public static final int ERROR_ASR_INVALID_PARA_VALUE = ERROR_ASR_CLIENT + 2;
    /** 内存分配失败 **/
    public static final  int ERROR_ASR_OUT_OF_MEMORY = ERROR_ASR_CLIENT + 3;
    /** 创建句柄错误 **/
    public static final int ERROR_ASR_CREATE_HANDLE_FAILED = ERROR_ASR_CLIENT + 4;
    /** ASR引擎初始化失败 */
    public static final int ERROR_ASR_ENGINE_INIT_FAILED = ERROR_ASR_CLIENT + 5;
    /** ASR引擎已开始运行 **/
    public static final int ERROR_ASR_ENGINE_STARTED = ERROR_ASR_CLIENT + 6;
    /** ASR引擎未初始化 **/
    public static final int ERROR_ASR_ENGINE_UNINIT = ERROR_ASR_CLIENT + 7;
    /** ASR超时 */
    public static final int ERROR_ASR_SPEECH_TIMEOUT = ERROR_ASR_CLIENT + 8;
    /** 没有识别到结果 **/
    public static final int ERROR_ASR_NO_RECOGNIZED_RESULT = ERROR_ASR_CLIENT + 9;
    /** 无效的ASR句柄 **/
    public static final int ERROR_ASR_INVALID_HANDLE = ERROR_ASR_CLIENT + 10;
    /** ASR文件访问错误 **/
    public static final int ERROR_ASR_FILE_ACCESS = ERROR_ASR_CLIENT + 11;


    /** === 语音合成错误码 === **/
    /** TTS 无效参数 **/
    public static final int ERROR_TTS_INVALID_PARA= 24000;
    /** TTS 参数值无效 **/
    public static final int ERROR_TTS_INVALID_PARA_VALUE = ERROR_TTS_INVALID_PARA + 1;
    /** 内存分配失败 **/
    public static final  int ERROR_TTS_OUT_OF_MEMORY = ERROR_TTS_INVALID_PARA + 2;
    /** 句柄无效 **/
    public static final int ERROR_TTS_INVALID_HANDLE = ERROR_TTS_INVALID_PARA + 3;
    /** 创建句柄错误 **/
    public static final int ERROR_TTS_CREATE_HANDLE_FAILED = ERROR_TTS_INVALID_PARA + 4;
    /** 无效的语音资源 **/
    public static final int ERROR_TTS_INVALID_RESOURCE = ERROR_TTS_INVALID_PARA + 5;
    /** 无效的合成发言人名字 **/
    public static final int ERROR_TTS_INVALID_VOICE_NAME = ERROR_TTS_INVALID_PARA + 6;
    /** 语音引擎未初始化 **/
    public static final int ERROR_TTS_ENGINE_UNINIT = ERROR_TTS_INVALID_PARA + 7;
    /** 语音引擎初始化错误 **/
    public static final int ERROR_TTS_ENGINE_INIT_FAILED = ERROR_TTS_INVALID_PARA + 8;
    /** 语音引擎正忙 **/
    public static final int ERROR_TTS_ENGINE_BUSY = ERROR_TTS_INVALID_PARA + 9;




    /** AITALK_GRM_ERROR_TYPE 错误码 **/
    public static final int ERROR_AITALK_GRM_ERR = 23300;

    /** AITALK 基值 **/
    public static final int ERROR_AITALK_FALSE = 23100;
    /** AITALK 无权限 **/
    public static final int ERROR_AITALK_PERMISSION_DENIED = ERROR_AITALK_FALSE + 1;
    /** AITALK 无效参数 **/
    public static final int ERROR_AITALK_INVALID_PARA = ERROR_AITALK_FALSE + 2;
    /** AITALK 语音缓存满 **/
    public static final int ERROR_AITALK_BUFFER_OVERFLOW = ERROR_AITALK_FALSE + 3;
    /** AITALK 操作失败 **/
    public static final int ERROR_AITALK_FAILED = ERROR_AITALK_FALSE + 4;
    /** AITALK 该功能尚未实现 **/
    public static final int ERROR_AITALK_NOT_SUPPORTED = ERROR_AITALK_FALSE + 5;
    /** AITALK 空间不足 **/
    public static final int ERROR_AITALK_OUT_OF_MEMORY = ERROR_AITALK_FALSE + 6;
    /** AITALK 缺少资源 **/
    public static final int ERROR_AITALK_INVALID_RESOURCE = ERROR_AITALK_FALSE + 7;
    /** AITALK 不存在 **/
    public static final int ERROR_AITALK_NOT_FOUND = ERROR_AITALK_FALSE + 8;
    /** AITALK 语法无效 **/
    public static final int ERROR_AITALK_INVALID_GRAMMAR = ERROR_AITALK_FALSE + 9;
    /** AITALK 调用错误 **/
    public static final int ERROR_AITALK_INVALID_CALL = ERROR_AITALK_FALSE + 10;
    /** AITALK 语法无效 **/
    public static final int ERROR_AITALK_SYNTAX_ERROR = ERROR_AITALK_FALSE + 11;
    /** AITALK 重置 **/
    public static final int ERROR_AITALK_RESET = ERROR_AITALK_FALSE + 12;
    /** AITALK 语音数据结束 **/
    public static final int ERROR_AITALK_ENDED = ERROR_AITALK_FALSE + 13;
    /** AITALK 尚未开始 **/
    public static final int ERROR_AITALK_IDLE = ERROR_AITALK_FALSE + 14;
    /** AITALK 无法保存文件 **/
    public static final int ERROR_AITALK_CANNOT_SAVE_FILE = ERROR_AITALK_FALSE + 15;
    /** AITALK 语法名称无效 **/
    public static final int ERROR_AITALK_INVALID_GRAMMAR_NAME = ERROR_AITALK_FALSE + 16;
    /** AITALK 缓存空 **/
    public static final int ERROR_AITALK_BUFFER_EMPTY = ERROR_AITALK_FALSE + 17;
    /** AITALK 获取结果错误 **/
    public static final int ERROR_AITALK_GET_RESULT = ERROR_AITALK_FALSE + 18;
    /** AITALK 回应超时 **/
    public static final int ERROR_AITALK_REACT_OUT_TIME = ERROR_AITALK_FALSE + 19;
    /** AITALK 会话超时 **/
    public static final int ERROR_AITALK_SPEECH_OUT_TIME = ERROR_AITALK_FALSE + 20;
    /** AITALK 音频切断 **/
    public static final int ERROR_AITALK_AUDIO_CUT = ERROR_AITALK_FALSE + 21;
    /** AITALK 音频过小 **/
    public static final int ERROR_AITALK_AUDIO_LOWER = ERROR_AITALK_FALSE + 22;
    /** AITALK 无权限 **/
    public static final int ERROR_AITALK_INSUFFICIENT_PERMISSIONS = ERROR_AITALK_FALSE + 23;
    /** AITALK 结果错误 **/
    public static final int ERROR_AITALK_RESULT_ERROR = ERROR_AITALK_FALSE + 24;
    /** AITALK 短停顿 **/
    public static final int ERROR_AITALK_SHORT_PAUSE = ERROR_AITALK_FALSE + 25;
    /** AITALK 忙 **/
    public static final int ERROR_AITALK_BUSY = ERROR_AITALK_FALSE + 26;
    /** AITALK 语法未更新 **/
    public static final int ERROR_AITALK_GRM_NOT_UPDATE = ERROR_AITALK_FALSE + 27;
    /** AITALK 已启动 **/
    public static final int ERROR_AITALK_STARTED = ERROR_AITALK_FALSE + 28;
    /** AITALK 已停止 **/
    public static final int ERROR_AITALK_STOPPED = ERROR_AITALK_FALSE + 29;
    /** AITALK 已经开始 **/
    public static final int ERROR_AITALK_ALREADY_STARTED = ERROR_AITALK_FALSE + 30;
    /** AITALK 已经停止 **/
    public static final int ERROR_AITALK_ALREADY_STOPPED = ERROR_AITALK_FALSE + 31;
    /** AITALK 过多命令 **/
    public static final int ERROR_AITALK_TOO_MANY_COMMAND = ERROR_AITALK_FALSE + 32;
    /** AITALK 等待 **/
    public static final int ERROR_AITALK_WAIT = ERROR_AITALK_FALSE + 33;
    /** AITALK MAE权限检查失败 **/
    public static final int ERROR_AITALK_MAE_RIGHT = ERROR_AITALK_FALSE + 34;
    /** AITALK MAE错误 **/
    public static final int ERROR_AITALK_MAE_WRONG = ERROR_AITALK_FALSE + 35;



    // 本地TTS
    /** 本地TTS基值 **/
    public static final int ERROR_AISOUND_BASE = 24100;
    /** 功能未实现 **/
    public static final int ERROR_AISOUND_UNIMPEMENTED = 24100;
    /** 功能不支持 **/
    public static final int ERROR_AISOUND_UNSUPPORTED =  ERROR_AISOUND_UNIMPEMENTED + 1;
    /** 句柄无效 **/
    public static final int ERROR_AISOUND_INVALID_HANDLE = ERROR_AISOUND_UNIMPEMENTED + 2;
    /** 参数无效 **/
    public static final int ERROR_AISOUND_INVALID_PARA = ERROR_AISOUND_UNIMPEMENTED + 3;
    /** 内存错误 **/
    public static final int ERROR_AISOUND_INSUFFICIENT_HEAP = ERROR_AISOUND_UNIMPEMENTED + 4;
    /** 语音服务状态错误 **/
    public static final int ERROR_AISOUND_STATE_REFUSE = ERROR_AISOUND_UNIMPEMENTED + 5;
    /** 参数ID号无效 **/
    public static final int ERROR_AISOUND_INVALID_PARA_ID = ERROR_AISOUND_UNIMPEMENTED + 6;
    /** 参数值无效 **/
    public static final int ERROR_AISOUND_INVALID_PARA_VALUE = ERROR_AISOUND_UNIMPEMENTED + 7;
    /** 资源无效 **/
    public static final int ERROR_AISOUND_RESOURCE = ERROR_AISOUND_UNIMPEMENTED + 8;
    /** 资源读取失败 **/
    public static final int ERROR_AISOUND_RESOURCE_READ = ERROR_AISOUND_UNIMPEMENTED + 9;
    /** 资源字节序错误 **/
    public static final int ERROR_AISOUND_LBENDIAN = ERROR_AISOUND_UNIMPEMENTED + 10;
    /** 资源的Head格式错误 **/
    public static final int ERROR_AISOUND_HEADFILE = ERROR_AISOUND_UNIMPEMENTED + 11;
    /** buffer size不够，准备的buffer不够大 **/
    public static final int ERROR_AISOUND_BUFFER_OVERFLOW = ERROR_AISOUND_UNIMPEMENTED + 12;
    /** CSSML参数无效 **/
    public static final int ERROR_AISOUND_INVALID_CSSML = ERROR_AISOUND_UNIMPEMENTED + 14;
    /** ISAMPA参数无效 **/
    public static final int ERROR_AISOUND_INVALID_ISAMPA = ERROR_AISOUND_UNIMPEMENTED + 13;


    /** IVT 引擎未初始化 **/
    public static final int ERROR_IVW_ENGINE_UNINIT = 25000;
    /** IVT 资源版本不匹配 **/
    public static final int ERROR_IVW_RESVER_NOMATCH = ERROR_IVW_ENGINE_UNINIT+1;
    /** IVT 无效调用 **/
    public static final int ERROR_IVW_INVALID_CALL = ERROR_IVW_ENGINE_UNINIT+101;
    /** IVT 无效参数 **/
    public static final int ERROR_IVW_INVALID_ARG = ERROR_IVW_ENGINE_UNINIT+102;
    /** IVT 自定义大小无效 **/
    public static final int ERROR_IVW_TELL_SIZE = ERROR_IVW_ENGINE_UNINIT+103;
    /** IVT 内存不够 **/
    public static final int ERROR_IVW_OUT_OF_MEMORY = ERROR_IVW_ENGINE_UNINIT+104;
    /** IVT 输出缓冲区满 **/
    public static final int ERROR_IVW_OUT_BUFFER_FULL = ERROR_IVW_ENGINE_UNINIT+105;
    /** IVT 输出缓冲区空 **/
    public static final int ERROR_IVW_OUT_BUFFER_EMPTY = ERROR_IVW_ENGINE_UNINIT+106;
    /** IVT 无效资源 **/
    public static final int ERROR_IVW_INVALID_RESOURCE = ERROR_IVW_ENGINE_UNINIT+107;
    /** IVT 重复输入 **/
    public static final int ERROR_IVW_REPETITIOPN_ENTER = ERROR_IVW_ENGINE_UNINIT+108;
    /** IVT 不支持操作 **/
    public static final int ERROR_IVW_NOT_SUPPORT = ERROR_IVW_ENGINE_UNINIT+109;
    /** IVT 找不到资源 **/
    public static final int ERROR_IVW_NOT_FOUND = ERROR_IVW_ENGINE_UNINIT+110;
    /** IVT 资源与引擎不匹配 **/
    public static final int ERROR_IVW_INVALID_SN = ERROR_IVW_ENGINE_UNINIT+111;
    /** IVT 受限 **/
    public static final int ERROR_IVW_LIMITTED = ERROR_IVW_ENGINE_UNINIT+112;
    /** IVT 超时 **/
    public static final int ERROR_IVW_TIME_OUT = ERROR_IVW_ENGINE_UNINIT+ 113;
    /** IVT 语音太短 **/
    public static final int ERROR_IVW_SPEECH_TOO_SHORT = ERROR_IVW_ENGINE_UNINIT+120;
    /** IVT 第一次注册 **/
    public static final int ERROR_IVW_ENROLL1_SUCESS = ERROR_IVW_ENGINE_UNINIT+114;
    /** IVT 第一次注册失败 **/
    public static final int ERROR_IVW_ENROLL1_FAILED = ERROR_IVW_ENGINE_UNINIT+115;
    /** IVT 第二次注册 **/
    public static final int ERROR_IVW_ENROLL2_SUCESS = ERROR_IVW_ENGINE_UNINIT+116;
    /** IVT 第二次注册失败 **/
    public static final int ERROR_IVW_ENROLL2_FAILED = ERROR_IVW_ENGINE_UNINIT+117;
    /** IVT 第三次注册 **/
    public static final int ERROR_IVW_ENROLL3_SUCESS = ERROR_IVW_ENGINE_UNINIT+118;
    /** IVT 第三次注册失败 **/
    public static final int ERROR_IVW_ENROLL3_FAILED = ERROR_IVW_ENGINE_UNINIT+119;
    /** IVT 语音停止 **/
    public static final int ERROR_IVW_SPEECH_STOP = ERROR_IVW_ENGINE_UNINIT+121;

    /** ======== local  ======= **/
    /** 本地引擎未初始化 **/
    public static final int ERROR_LOCAL_NO_INIT = 22001;
    /** 本地引擎资源未找到 **/
    public static final int ERROR_LOCAL_RESOURCE = 22002;
    /** 本地引擎出错 **/
    public static final int ERROR_LOCAL_ENGINE = 22003;
    /** 唤醒被中断 **/
    public static final int ERROR_IVW_INTERRUPT = 22004;

    /** ======== component ======= **/
    /** 组件未安装 **/
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    /** 引擎不支持 **/
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21002;

    /** 引擎初始化失败 **/
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;

    /** 引擎调用失败 **/
    public static final int ERROR_ENGINE_CALL_FAIL = 21004;

    /** 引擎忙 **/
    public static final int ERROR_ENGINE_BUSY = 21005;

    /** ======== suite ======= **/
    public static final int SUITE_ERROR_FILE_WRITE_DAMAGED = 100001;

    /**
     * Every SUITE_ code is six digits, above 100000, so none can match a five-digit code elsewhere
     * in this class, and a test of code >= 100000 separates the two sets. Integer division by 100
     * gives a group number that follows the name: 100101 / 100 = 1001 for this TTS code, against
     * 1000 for the file code above it.
     */
    public static final int SUITE_ERROR_TTS_PLAY_TIMEOUT = 100101;

    /**
     * Alone in its group: 100301 / 100 = 1003. No SUITE_ code uses group 1002 or 1004.
     */
    public static final int SUITE_ERROR_CAE_SWATH = 100301;

    /**
     * Group 1005 (100501 / 100). Its value is unrelated to the ERROR_IVW_ codes in the 25000 band,
     * so a check against those does not catch it.
     */
    public static final int SUITE_ERROR_IVW_VERSION_CHANGED = 100501;

    /**
     * Opens the VPR codes, which run from 100601 to 100606 in a row, then skip to 100610 and
     * 100650. All of them give 1006 when divided by 100, so that one test covers the whole VPR
     * group.
     */
    public static final int SUITE_ERROR_VPR_NOT_MATCH = 100601;

    /**
     * Kept separate from ERROR_NO_SPEECH (20007), which has a similar name. A test for one value
     * does not match the other.
     */
    public static final int SUITE_ERROR_VPR_NO_SPEECH = 100602;

    /**
     * Paired with SUITE_ERROR_VPR_VOL_TOO_LOW at the next value, 100604. The two are distinct, so
     * code that handles any volume problem must compare against both.
     */
    public static final int SUITE_ERROR_VPR_VOL_TOO_HIGH = 100603;

    /**
     * Second of the two volume codes. 100603 and 100604 are adjacent, so the range 100603 to
     * 100604 covers both.
     */
    public static final int SUITE_ERROR_VPR_VOL_TOO_LOW = 100604;

    /**
     * Paired with SUITE_ERROR_VPR_TOO_SLOW at 100606, in the same way as the volume pair just
     * above.
     */
    public static final int SUITE_ERROR_VPR_TOO_FAST = 100605;

    /**
     * Last of the consecutive VPR run. None of 100607, 100608 or 100609 has a name here, and the
     * next VPR code is 100610.
     */
    public static final int SUITE_ERROR_VPR_TOO_SLOW = 100606;

    /**
     * Sits apart from the consecutive VPR run, at 100610, yet 100610 / 100 is still 1006, so a
     * group test by division keeps it with the other VPR codes.
     */
    public static final int SUITE_ERROR_VPR_ENROLL_RES_INVALID = 100610;

    /**
     * Highest VPR code. It is one of three VERSION_CHANGED codes, along with 100501 and 100701,
     * each in a different group, so there is no single value that means a version change.
     */
    public static final int SUITE_ERROR_VPR_VERSION_CHANGED = 100650;

    /**
     * Opens group 1007 (100701 / 100), which holds three consecutive codes, 100701 to 100703.
     */
    public static final int SUITE_ERROR_ASR_LOCAL_VERSION_CHANGED = 100701;

    /**
     * Distinct from SUITE_ERROR_ASR_AUTH_ERR, one value higher. It is also unrelated to the
     * MSP_ERROR_AUTH_ codes in the 112xx run, so a check on that range does not catch it.
     */
    public static final int SUITE_ERROR_ASR_AUTH_FAIL = 100702;

    /**
     * Highest constant in the class, 100703, closing group 1007. Adding a new SUITE_ASR code above
     * it keeps the group test working only while the value stays below 100800.
     */
    public static final int SUITE_ERROR_ASR_AUTH_ERR = 100703;
}
