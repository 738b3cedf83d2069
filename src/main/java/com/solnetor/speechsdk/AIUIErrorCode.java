/*
 * Defines a flat table of integer status codes as public static final int constants, so code that
 * gets a numeric result can compare it by name instead of by literal. Zero marks success and two
 * negative values mark generic failures. Every other code is a positive number from 10000 to
 * 25999, and the block comments group them into numeric bands such as 20000–22999, 23000–23099 and
 * 10000–10999. Only the 14000 band builds its members from a base constant; every other value is
 * written as a literal. There are no methods and no mutable state, so nothing here depends on call
 * order.
 */
package com.solnetor.speechsdk;

/**
 * The class is final, so it cannot be subclassed. It still has the implicit public constructor, so
 * it can be instantiated, but an instance holds nothing. Every field is a constant variable, so
 * javac copies each number into the bytecode of the classes that use it; a renumbered code takes
 * effect only in classes that are recompiled. Values are not unique: ERROR_AISOUND_BASE and
 * ERROR_AISOUND_UNIMPEMENTED are both 24100, so a switch can use only one of them as a case label.
 * Nothing here maps a number back to a name.
 */
public final class AIUIErrorCode {

    /**成功**/
    public static final int SUCCESS = 0;

    /* 通用错误 20000~22999*/
    /**无网络连接**/
    public static final int ERROR_NO_NETWORK = 20001;
    /**网络连接超时**/
    public static final int ERROR_NETWORK_TIMEOUT = 20002;
    /**网络异常**/
    public static final int ERROR_NET_EXCEPTION = 20003;
    /**无效的结果**/
    public static final int ERROR_INVALID_RESULT = 20004;
    /**无匹配结果**/
    public static final int ERROR_NO_MATCH = 20005;
    /**录音失败**/
    public static final int ERROR_AUDIO_RECORD = 20006;
    /**未检测到语音**/
    public static final int ERROR_NO_SPEECH = 20007;
    /**音频输入超时**/
    public static final int ERROR_SPEECH_TIMEOUT = 20008;
    /**无效的文本输入**/
    public static final int ERROR_EMPTY_UTTERANCE = 20009;
    /**文件读写失败**/
    public static final int ERROR_FILE_ACCESS = 20010;
    /**音频播放失败**/
    public static final int ERROR_PLAY_MEDIA = 20011;
    /**无效的参数**/
    public static final int ERROR_INVALID_PARAM = 20012;
    /**文本溢出**/
    public static final int ERROR_TEXT_OVERFLOW = 20013;
    /**无效数据**/
    public static final int ERROR_INVALID_DATA = 20014;
    /**用户未登录**/
    public static final int ERROR_LOGIN = 20015;
    /**无效授权**/
    public static final int ERROR_PERMISSION_DENIED = 20016;
    /**被异常打断**/
    public static final int ERROR_INTERRUPT = 20017;
    /**版本过低**/
    public static final int ERROR_VERSION_LOWER = 20018;
    /**系统预置版本错误**/
    public static final int ERROR_SYSTEM_PREINSTALL = 20020;
    /**未加载本地库**/
    public static final int ERROR_UNSATISFIED_LINK = 20021;
    /**未知错误**/
    public static final int ERROR_UNKNOWN = 20999;
    /**组件未安装**/
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    /**引擎不支持**/
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21002;
    /**引擎初始化失败**/
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;
    /**调用失败**/
    public static final int ERROR_ENGINE_CALL_FAIL = 21004;
    /**引擎繁忙**/
    public static final int ERROR_ENGINE_BUSY = 21005;
    /**服务已断开**/
    public static final int ERROR_SERVICE_BINDER_DIED = 21020;
    /**IO异常**/
    public static final int ERROR_IO_EXCEPTION = 21021;
    /**未在工作状态**/
    public static final int ERROR_NOT_WORKING = 21022;
    /**本地引擎未初始化**/
    public static final int ERROR_LOCAL_NO_INIT = 22001;
    /**本地资源错误**/
    public static final int ERROR_LOCAL_RESOURCE = 22002;
    /**本地引擎错误**/
    public static final int ERROR_LOCAL_ENGINE = 22003;

	/* TormeVan */
    /**资源版本不匹配**/
    public static final int ERROR_IVW_RESVER_NOMATCH = 25001;
	/** 唤醒被打断 **/
	public static final int ERROR_IVW_INTERRUPT = 22004;
    /**无效参数**/
    public static final int ERROR_IVW_INVALID_CALL = 25101;
    /**参数错误**/
    public static final int ERROR_IVW_INVALID_ARG = 25102;
    /**TellSize参数错误**/
    public static final int ERROR_IVW_TELL_SIZE = 25103;
    /**分配内存失败**/
    public static final int ERROR_IVW_OUT_OF_MEMORY = 25104;
    /**缓冲区满**/
    public static final int ERROR_IVW_OUT_BUFFER_FULL = 25105;
    /**缓冲区为空**/
    public static final int ERROR_IVW_OUT_BUFFER_EMPTY = 25106;
    /**资源错误**/
    public static final int ERROR_IVW_INVALID_RESOURCE = 25107;
    /**重复进入**/
    public static final int ERROR_IVW_REPETITIOPN_ENTER = 25108;
    /**不支持该功能**/
    public static final int ERROR_IVW_NOT_SUPPORT = 25109;
    /*** 找不到指定的session或者句柄**/
    public static final int ERROR_IVW_NOT_FOUND = 25110;
    /**无效的SN**/
    public static final int ERROR_IVW_INVALID_SN = 25111;
    /**引擎使用量超过限定的使用量**/
    public static final int ERROR_IVW_LIMITTED = 25112;
    /**超时**/
    public static final int ERROR_IVW_TIME_OUT = 25113;
    /**注册第一遍成功**/
    public static final int ERROR_IVW_ENROLL1_SUCESS = 25114;
    /**注册第一遍失败**/
    public static final int ERROR_IVW_ENROLL1_FAILED = 25115;
    /**注册第二遍成功**/
    public static final int ERROR_IVW_ENROLL2_SUCESS = 25116;
    /**注册第二遍失败**/
    public static final int ERROR_IVW_ENROLL2_FAILED = 25117;
    /**注册第三遍成功**/
    public static final int ERROR_IVW_ENROLL3_SUCESS = 25118;
    /**注册第三遍失败**/
    public static final int ERROR_IVW_ENROLL3_FAILED = 25119;
    /**语音太短**/
    public static final int ERROR_IVW_SPEECH_TOO_SHORT = 25120;
    /**出现新的语音，对唤醒操作无影响**/
    public static final int ERROR_IVW_SPEECH_STOP = 25121;
    /**引擎未初始化**/
    public static final int ERROR_IVW_ENGINE_UNINI = 25000;
    /**资源类型不匹配**/
    public static final int SPEECH_ERROR_IVW_INVALID_RESTYPE = 25002;



	/* AITalk 23100~23499*/
	/**false**/
	public static final int ERROR_AITALK_FALSE = 23100;
	/**报错没有权限**/
	public static final int ERROR_AITALK_PERMISSION_DENIED = 23101;
	/**报错非法参数**/
	public static final int ERROR_AITALK_INVALID_PARA = 23102;
	/**报错数据越界**/
	public static final int ERROR_AITALK_BUFFER_OVERFLOW = 23103;
	/**操作失败**/
	public static final int ERROR_AITALK_FAILED = 23104;
	/**不被支持的功能**/
	public static final int ERROR_AITALK_NOT_SUPPORTED = 23105;
	/**内存请求错误**/
	public static final int ERROR_AITALK_OUT_OF_MEMORY = 23106;
	/**请求无效资源**/
	public static final int ERROR_AITALK_INVALID_RESOURCE = 23107;
	/**找不到请求**/
	public static final int ERROR_AITALK_NOT_FOUND = 23108;
	/**无效的语法**/
	public static final int ERROR_AITALK_INVALID_GRAMMAR = 23109;
	/**无效的操作**/
	public static final int ERROR_AITALK_INVALID_CALL = 23110;
	/**语法错误**/
	public static final int ERROR_AITALK_SYNTAX_ERROR = 23111;
	/**重置**/
	public static final int ERROR_AITALK_RESET = 23112;
	/**已结束**/
	public static final int ERROR_AITALK_ENDED = 23113;
	/**闲置状态**/
	public static final int ERROR_AITALK_IDLE = 23114;
	/**无法保存文件**/
	public static final int ERROR_AITALK_CANNOT_SAVE_FILE = 23115;
	/**无效的语法名称**/
	public static final int ERROR_AITALK_INVALID_GRAMMAR_NAME = 23116;
	/**Buffer空**/
	public static final int ERROR_AITALK_BUFFER_EMPTY = 23117;
	/**获取结果**/
	public static final int ERROR_AITALK_GET_RESULT = 23118;
	/**等待超时**/
	public static final int ERROR_AITALK_REACT_OUT_TIME = 23119;
	/**讲话时间太长**/
	public static final int ERROR_AITALK_SPEECH_OUT_TIME = 23120;
	/**音频太短**/
	public static final int ERROR_AITALK_AUDIO_CUT = 23121;
	/**声音太小**/
	public static final int ERROR_AITALK_AUDIO_LOWER = 23122;
	/**权限不足**/
	public static final int ERROR_AITALK_INSUFFICIENT_PERMISSIONS = 23123;
	/**识别结果有错误**/
	public static final int ERROR_AITALK_RESULT_ERROR = 23124;
	/**短停顿**/
	public static final int ERROR_AITALK_SHORT_PAUSE = 23125;
	/**报错正在忙碌**/
	public static final int ERROR_AITALK_BUSY = 23126;
	/**语法未能更新**/
	public static final int ERROR_AITALK_GRM_NOT_UPDATE = 23127;
	/**TTS开始进行业务**/
	public static final int ERROR_AITALK_STARTED = 23128;
	/**TTS停止进行业务**/
	public static final int ERROR_AITALK_STOPPED = 23129;
	/**TTS已经开始进行业务**/
	public static final int ERROR_AITALK_ALREADY_STARTED = 23130;
	/**TTS停止业务**/
	public static final int ERROR_AITALK_ALREADY_STOPPED = 23131;
	/**命令太多**/
	public static final int ERROR_AITALK_TOO_MANY_COMMAND = 23132;
	/**等待中**/
	public static final int ERROR_AITALK_WAIT = 23133;
	/**发音人操作没有权限**/
	public static final int ERROR_AITALK_MAE_RIGHT = 23134;
	/**当前状态不支持该命令操作**/
	public static final int ERROR_AITALK_MAE_WRONG = 23135;
	/**语法错误**/
	public static final int ERROR_AITALK_GRM_ERR = 23300;


    /* ASR 23000~23099*/
    /**错误的客户端/服务器端错误**/
    public static final int ERROR_ASR_CLIENT = 23000;
    /**非法参数**/
    public static final int ERROR_ASR_INVALID_PARA = 23001;
    /**非法参数取值**/
    public static final int ERROR_ASR_INVALID_PARA_VALUE = 23002;
    /**内存请求错误**/
    public static final int ERROR_ASR_OUT_OF_MEMORY = 23003;
    /**创建会话失败**/
    public static final int ERROR_ASR_CREATE_HANDLE_FAILED = 23004;
    /**初始化本地引擎失败**/
    public static final int ERROR_ASR_ENGINE_INIT_FAILED = 23005;
    /**本地引擎已经打开**/
    public static final int ERROR_ASR_ENGINE_STARTED = 23006;
    /**本地引擎未初始化**/
    public static final int ERROR_ASR_ENGINE_UNINIT = 23007;
    /**没有讲话**/
    public static final int ERROR_ASR_SPEECH_TIMEOUT = 23008;
    /**无匹配结果**/
    public static final int ERROR_ASR_NO_RECOGNIZED_RESULT = 23009;
    /**无效的会话**/
    public static final int ERROR_ASR_INVALID_HANDLE = 23010;
    /**文件访问错误**/
    public static final int ERROR_ASR_FILE_ACCESS = 23011;


    /* TTS 24000~24099*/
    /**非法参数**/
	public static final int ERROR_TTS_INVALID_PARA = 24000;
	/**非法参数取值**/
	public static final int ERROR_TTS_INVALID_PARA_VALUE = 24001;
	/**内存请求错误**/
	public static final int ERROR_TTS_OUT_OF_MEMORY = 24002;
	/**无效会话**/
	public static final int ERROR_TTS_INVALID_HANDLE = 24003;
	/**创建会话失败**/
	public static final int ERROR_TTS_CREATE_HANDLE_FAILED = 24004;
	/**错误的资源号**/
	public static final int ERROR_TTS_INVALID_RESOURCE = 24005;
	/**不合法的发音人**/
	public static final int ERROR_TTS_INVALID_VOICE_NAME = 24006;
	/**引擎未初始化**/
	public static final int ERROR_TTS_ENGINE_UNINIT = 24007;
	/**引擎初始化错误**/
	public static final int ERROR_TTS_ENGINE_INIT_FAILED = 24008;
	/**引擎忙碌**/
	public static final int ERROR_TTS_ENGINE_BUSY = 24009;


    /* AISOUND 24100~24499*/
    /**AISOUND错误基值**/
	public static final int ERROR_AISOUND_BASE = 24100;
    /**未实现的功能**/
	public static final int ERROR_AISOUND_UNIMPEMENTED = 24100;
	/**报错不支持格式或功能**/
	public static final int ERROR_AISOUND_UNSUPPORTED = 24101;
	/**句柄无效**/
	public static final int ERROR_AISOUND_INVALID_HANDLE = 24102;
	/**非法参数**/
	public static final int ERROR_AISOUND_INVALID_PARA = 24103;
	/**内存不足**/
	public static final int ERROR_AISOUND_INSUFFICIENT_HEAP = 24104;
	/**状态拒绝**/
	public static final int ERROR_AISOUND_STATE_REFUSE = 24105;
	/**无效参数ID**/
	public static final int ERROR_AISOUND_INVALID_PARA_ID = 24106;
	/**无效参数值**/
	public static final int ERROR_AISOUND_INVALID_PARA_VALUE = 24107;
	/**没有音源的id**/
	public static final int ERROR_AISOUND_RESOURCE = 24108;
	/**资源读取**/
	public static final int ERROR_AISOUND_RESOURCE_READ = 24109;
	/**小端出错**/
	public static final int ERROR_AISOUND_LBENDIAN = 24110;

	/**索引错误**/
	public static final int ERROR_AISOUND_HEADFILE = 24111;
	/**缓冲区溢出**/
	public static final int ERROR_AISOUND_BUFFER_OVERFLOW = 24112;
	/**无效的ISAMPA**/
	public static final int ERROR_AISOUND_INVALID_ISAMPA = 24113;
	/**无效的CSSML**/
	public static final int ERROR_AISOUND_INVALID_CSSML = 24114;

    /* MSP assistant api 10000 ~ 10999*/
    /** 客户端关闭 **/
    public static final int MSP_ERROR_CLIENT_CLOSE = 10219;

    /** 客户端重新登录 **/
    public static final int MSP_ERROR_CLIENT_AREA_CHANGE = 10220;

    /** SSL握手过程失败 **/
    public static final int MSP_ERROR_NET_SSL_HANDSHAKE = 10221;

    /** 不合法的root证书 **/
    public static final int MSP_ERROR_NET_INVALID_ROOT_CERT = 10222;

    /** 不合法的client证书 **/
    public static final int MSP_ERROR_NET_INVALID_CLIENT_CERT = 10223;

    /** 不合法的server证书 **/
    public static final int MSP_ERROR_NET_INVALID_SERVER_CERT = 10224;

    /** 不合法的密钥（包括证书，私钥均不合法） **/
    public static final int MSP_ERROR_NET_INVALID_KEY = 10225;

    /** general error**/
    public static final int MSP_ERROR_GENERAL = 10100;

    /** out of memory**/
    public static final int MSP_ERROR_OUT_OF_MEMORY = 10101;

    /** file access error **/
    public static final int MSP_ERROR_FILE_NOT_FOUND = 10102;

    /** feature not supported**/
    public static final int MSP_ERROR_NOT_SUPPORT = 10103;

    /** feature not implemented**/
    public static final int MSP_ERROR_NOT_IMPLEMENT = 10104;

    /** access denied **/
    public static final int MSP_ERROR_ACCESS = 10105;

    /**invalid parameter **/
    public static final int MSP_ERROR_INVALID_PARA = 10106;

    /**invalid parameter value **/
    public static final int MSP_ERROR_INVALID_PARA_VALUE = 10107;

    /**invalid handle **/
    public static final int MSP_ERROR_INVALID_HANDLE = 10108;

    /**invalid data**/
    public static final int MSP_ERROR_INVALID_DATA = 10109;

    /**no license **/
    public static final int MSP_ERROR_NO_LICENSE = 10110;

    /**did not initialized **/
    public static final int MSP_ERROR_NOT_INIT = 10111;

    /***NULL handle **/
    public static final int MSP_ERROR_NULL_HANDLE = 10112;

    /** overflow **/
    public static final int MSP_ERROR_OVERFLOW = 10113;

    /** time out**/
    public static final int MSP_ERROR_TIME_OUT = 10114;

    /** can't open file **/
    public static final int MSP_ERROR_OPEN_FILE = 10115;

    /**not found**/
    public static final int MSP_ERROR_NOT_FOUND = 10116;

    /**no enough buffer**/
    public static final int MSP_ERROR_NO_ENOUGH_BUFFER = 10117;

    /** no data **/
    public static final int MSP_ERROR_NO_DATA = 10118;

    /**no more data**/
    public static final int MSP_ERROR_NO_MORE_DATA = 10119;

    /**no respond data**/
    public static final int MSP_ERROR_NO_RESPONSE_DATA = 10120;

    /**already exist**/
    public static final int MSP_ERROR_ALREADY_EXIST = 10121;

    /**load module**/
    public static final int MSP_ERROR_LOAD_MODULE = 10122;

    /**busy**/
    public static final int MSP_ERROR_BUSY = 10123;

    /**invalid configuration**/
    public static final int MSP_ERROR_INVALID_CONFIG = 10124;

    /**version check**/
    public static final int MSP_ERROR_VERSION_CHECK = 10125;

    /**Cancelled**/
    public static final int MSP_ERROR_CANCELED = 10126;

    /**invalid media type**/
    public static final int MSP_ERROR_INVALID_MEDIA_TYPE = 10127;

    /**config initialize**/
    public static final int MSP_ERROR_CONFIG_INITIALIZE = 10128;

    /**create handle**/
    public static final int MSP_ERROR_CREATE_HANDLE = 10129;

    /** coding lib not loaded**/
    public static final int MSP_ERROR_CODING_LIB_NOT_LOAD = 10130;

    /** user cancelled**/
    public static final int MSP_ERROR_USER_CANCELLED = 10131;

    /**Invalid operation**/
    public static final int MSP_ERROR_INVALID_OPERATION = 10132;

    /**message not complete**/
    public static final int MSP_ERROR_MESSAGE_NOT_COMPLETE = 10133;

    /**user active abort*/
    public static final int MSP_ERROR_USER_ACTIVE_ABORT = 10136;

    /**grammar building**/
    public static final int MSP_ERROR_BUSY_GRMBUILDING = 10137;

    /**lext building**/
    public static final int MSP_ERROR_BUSY_LEXUPDATING = 10138;

    /**bos timeout**/
    public static final int MSP_ERROR_BOS_TIMEOUT = 10140;

    /**Group empty**/
    public static final int MSP_ERROR_GROUP_EMPTY = 10141;

    /**没有用户**/
    public static final int MSP_ERROR_NO_USER = 10142;

    /**没有分组**/
    public static final int MSP_ERROR_NO_GROUP = 10143;

    /**over flow in group**/
    public static final int MSP_ERROR_OVERFLOW_IN_GROUP = 10144;

    /**nlp timeout**/
    public static final int MSP_ERROR_NLP_TIMEOUT = 10146;


    /* error codes for result resource*/

    /**result res load error**/
    public static final int MSP_ERROR_RES_GENERAL = 10500;
    /**
     * 10501 is MSP_ERROR_RES_GENERAL plus one (10500 + 1). The result-resource codes run from
     * 10500 to 10511 with no gap, so the test 10500 <= code && code <= 10511 matches exactly this
     * group.
     */
    public static final int MSP_ERROR_RES_LOAD = 10501;
    /**
     * 10502 must stay distinct from its neighbours, because two case labels with equal constant
     * values in one switch will not compile.
     */
    public static final int MSP_ERROR_RES_FREE = 10502;

    /**
     * 10503 follows 10502 directly. The blank line above only separates declarations and does not
     * skip a number.
     */
    public static final int MSP_ERROR_RES_MISSING = 10503;
    public static final int MSP_ERROR_RES_INVALID_NAME = 10504;
    /**
     * Each code in this run is a literal, not an offset from 10500. Adding a code means picking an
     * unused number by hand; changing MSP_ERROR_RES_GENERAL would not shift 10505 or the others.
     */
    public static final int MSP_ERROR_RES_INVALID_ID = 10505;
    public static final int MSP_ERROR_RES_INVALID_IMG = 10506;
    /**
     * 10507 is seven above the 10500 base, matching its place in the run.
     */
    public static final int MSP_ERROR_RES_WRITE = 10507;

    /**
     * 10508 continues the run after the blank line; no value between 10500 and 10511 is left out.
     */
    public static final int MSP_ERROR_RES_LEAK = 10508;
    public static final int MSP_ERROR_RES_HEAD = 10509;

    /**
     * 10510 is ten above the base, so code minus MSP_ERROR_RES_GENERAL gives 10 for this entry.
     */
    public static final int MSP_ERROR_RES_DATA = 10510;
    /**
     * 10511 is the highest result-resource value, eleven above the base. The next declared value
     * above it is 10600.
     */
    public static final int MSP_ERROR_RES_SKIP = 10511;

    /* error codes for MSS*/
    //client time out

    public static final int MSP_ERROT_CLIENT_TIME_OUT		= 10218;

    /**MSS最大容纳的session超时**/
    public static final int MSP_ERROR_MSS_TIME_OUT = 10217;

    /* error for application interface*/

    // NFL inner error.
    public static final int MSP_ERROR_NFL_INNER_ERROR                  = 10216;

    //Domain name has not been parsed.
    public static final int MSP_ERROR_NET_DNS                   = 10214;

    // network init error.
    public static final int MSP_ERROR_NET_INIT                  = 10215;

    /* error codes for protocol layer */
    public static final int MSP_ERROR_NET_GENERAL		   = 10200;

    /**
     * 10201 is MSP_ERROR_NET_GENERAL plus one. The protocol-layer codes here, plus 10214–10218
     * declared just above and 10219–10225 at the top of the MSP section, fill 10200 through 10225
     * with no gap even though they are declared out of order.
     */
    public static final int MSP_ERROR_NET_OPENSOCK		   = 10201;

    /**
     * 10202 follows 10201. Extra tabs and spaces before the equals sign only change layout and
     * have no effect on the value.
     */
    public static final int MSP_ERROR_NET_CONNECTSOCK	   = 10202;

    public static final int MSP_ERROR_NET_ACCEPTSOCK	   = 10203;

    /**
     * 10204 is four above the protocol-layer base, following declaration order inside this run.
     */
    public static final int MSP_ERROR_NET_SENDSOCK         = 10204;

    public static final int MSP_ERROR_NET_RECVSOCK         = 10205;

    public static final int MSP_ERROR_NET_INVALIDSOCK      = 10206;

    /**
     * 10207 is a plain literal, not MSP_ERROR_NET_GENERAL + 7. Changing the base constant would
     * leave this value and its neighbours as they are, unlike the 14000 group further down.
     */
    public static final int MSP_ERROR_NET_BADADDRESS       = 10207;

    public static final int MSP_ERROR_NET_BINDSEQUENCE	   = 10208;

    /**
     * 10209 sits between 10208 and 10210, so the socket codes still rise by one for each line in
     * this block.
     */
    public static final int MSP_ERROR_NET_NOTOPENSOCK	   = 10209;

    public static final int MSP_ERROR_NET_NOTBIND		   = 10210;

    /**
     * 10211 keeps the step of one; a range check of 10200 to 10213 covers just this protocol-layer
     * block.
     */
    public static final int MSP_ERROR_NET_NOTLISTEN		   = 10211;

    public static final int MSP_ERROR_NET_CONNECTCLOSE	   = 10212;

    /**
     * 10213 is the last value of this block. 10214 and 10215, declared earlier in the file,
     * continue the numeric sequence from here.
     */
    public static final int MSP_ERROR_NET_NOTDGRAMSOCK	   = 10213;

    /* error for exception */
    /**unknown excpetion*/
    public static final int MSP_ERROR_EXCEPTION            = -2;

    /* general failure */
    public static final int MSP_ERROR_FAIL                 = -1;

    // MSS成功
    public static final int MSP_ERROR_LOGIN_SUCCESS        = 11000;
    // 尚未签发license
    public static final int MSP_ERROR_LOGIN_NO_LICENSE     = 11001;
    // 无效的sessionID
    public static final int MSP_ERROR_LOGIN_SESSIONID_INVALID = 11002;
    // sessionID出错
    public static final int MSP_ERROR_LOGIN_SESSIONID_ERROR = 11003;
    // 未登录
    public static final int MSP_ERROR_LOGIN_UNLOGIN        = 11004;
    // 无效USER
    public static final int MSP_ERROR_LOGIN_INVALID_USER   = 11005;
    // 无效密码
    public static final int MSP_ERROR_LOGIN_INVALID_PWD    = 11006;

    // 登陆服务器系统错误
    public static final int MSP_ERROR_LOGIN_SYSTEM_ERROR   = 11099;

    /* error code域*/
    public static final int MSP_ERROR_HCR_GENERAL            = 11100;
    public static final int MSP_ERROR_HCR_RESOURCE_NOT_EXIST = 11101;    /**< 没有找到识别相关的资源 **/
    public static final int MSP_ERROR_HCR_CREATE             = 11102;    /**< 会话没有被创建 **/
    /**
     * 11103 is MSP_ERROR_HCR_GENERAL plus three. The HCR codes run from 11100 to 11110 without a
     * gap.
     */
    public static final int MSP_ERROR_HCR_DESTROY            = 11103;
    /**
     * Each HCR value is the base 11100 plus its position in the run. For example, 11104 is the
     * fourth after the base.
     */
    public static final int MSP_ERROR_HCR_START              = 11104;
    public static final int MSP_ERROR_HCR_APPEND_STROKES     = 11105;
    /**
     * 11106 continues the step-of-one pattern, so code minus 11100 gives its offset, here 6.
     */
    public static final int MSP_ERROR_HCR_INIT               = 11106;
    public static final int MSP_ERROR_HCR_POINT_DECODE       = 11107;
    /**
     * 11108 is eight above the base and two below the highest HCR value, 11110.
     */
    public static final int MSP_ERROR_HCR_DISPATCH           = 11108;
    /**
     * 11109 leaves room only for 11110 before this group ends; there is no HCR constant at 11111
     * or above.
     */
    public static final int MSP_ERROR_HCR_GETRESULT          = 11109;
    public static final int MSP_ERROR_HCR_RESOURCE           = 11110;    /**< 识别相关的资源存在但不可用 **/

    /* error of IVW*/
    public static final int MSP_ERROR_IVW_MODEL_TRAINING     = 11501;

    /**
     * 11502 follows 11501. No constant is declared at 11500, so this group starts one above a
     * round value rather than at a base as most other groups do.
     */
    public static final int MSP_ERROR_IVW_MODEL_NO_FOUND     = 11502;
    /**
     * 11503 is the highest value in this group. Nothing is declared from 11504 to 11599, so the
     * next higher code is 11600 in the voiceprint group.
     */
    public static final int MSP_ERROR_IVW_BUSY               = 11503;

    /* error code for LM*/
    public static final int MSP_ERROR_LMOD_BASE              = 16000;

    /**
     * 16001 equals MSP_ERROR_LMOD_BASE + 1 but is written as a literal. Unlike the 14000 group
     * below, it would not follow a change to its base.
     */
    public static final int MSP_ERROR_LMOD_NOT_FOUND         = 16001;

    /**
     * 16002 follows on after the blank line; blank lines in this group do not stand for skipped
     * numbers.
     */
    public static final int MSP_ERROR_LMOD_UNEXPECTED_BIN    = 16002;
    public static final int MSP_ERROR_LMOD_LOADCODE          = 16003;

    /**
     * 16004 is four above the 16000 base.
     */
    public static final int MSP_ERROR_LMOD_PRECALL           = 16004;
    public static final int MSP_ERROR_LMOD_RUNTIME_EXCEPTION = 16005;
    /**
     * 16006 closes the contiguous run from 16000 to 16006.
     */
    public static final int MSP_ERROR_LMOD_ALREADY_LOADED    = 16006;

    /* error of AIUI*/
    public static final int MSP_ERROR_AIUI_NO_ENOUGH_LICENSE = 11216;

    /* face recognition error codes */
    public static final int MSP_ERROR_FACE_IMAGE_FULL_LEFT             = 11701;
    /**
     * 11702 follows 11701. The face group spans 11700 to 11712 with no gap once the 11700 entry at
     * the end of the block is counted.
     */
    public static final int MSP_ERROR_FACE_IMAGE_FULL_RIGHT            = 11702;
    public static final int MSP_ERROR_IMAGE_CLOCKWISE_WHIRL            = 11703;
    /**
     * 11704 is one above the code declared on the previous line, keeping the step of one.
     */
    public static final int MSP_ERROR_IMAGE_COUNTET_CLOCKWISE_WHIRL    = 11704;
    public static final int MSP_ERROR_VALID_IMAGE_SIZE                 = 11705;
    /**
     * 11706 continues the run from 11700 in order.
     */
    public static final int MSP_ERROR_ILLUMINATION                     = 11706;
    public static final int MSP_ERROR_FACE_OCCULTATION                 = 11707;
    public static final int MSP_ERROR_FACE_INVALID_MODEL               = 11708;
    /**
     * 11709 begins a stretch of three values, 11709 to 11711, whose names carry FUSION. They sit
     * in the middle of the face numbers, not in a band of their own.
     */
    public static final int MSP_ERROR_FUSION_INVALID_INPUT_TYPE        = 11709;
    public static final int MSP_ERROR_FUSION_NO_ENOUGH_DATA            = 11710;//不够数据进行fusion
    public static final int MSP_ERROR_FUSION_ENOUGH_DATA               = 11711;//数据足够进行fusion或recognition
    /**
     * 11712 is the highest face value. The tab before the equals sign is layout only.
     */
    public static final int MSP_ERROR_FACE_MODEL_NOT_FOUND_IN_HBASE	   = 11712;
    /**
     * 11700 is declared after 11712 but is the lowest face value. Code that orders or range-checks
     * these constants must go by value, not by declaration order.
     */
    public static final int MSP_ERROR_IFR_NOT_FACE_IMAGE               = 11700;//not face image

    /* voiceprint error codes */
    public static final int MSP_ERROR_IVP_GENERAL            = 11600;
    /**
     * 11601 is MSP_ERROR_IVP_GENERAL plus one, written as a literal.
     */
    public static final int MSP_ERROR_IVP_EXTRA_RGN_SOPPORT  = 11601;
    public static final int MSP_ERROR_IVP_TRUNCATED          = 11602;
    public static final int MSP_ERROR_IVP_MUCH_NOISE         = 11603;
    public static final int MSP_ERROR_IVP_TOO_LOW            = 11604;
    /**
     * 11605 is five above the voiceprint base.
     */
    public static final int MSP_ERROR_IVP_ZERO_AUDIO         = 11605;
    public static final int MSP_ERROR_IVP_UTTER_TOO_SHORT    = 11606;
    public static final int MSP_ERROR_IVP_TEXT_NOT_MATCH     = 11607;
    /**
     * 11608 ends the contiguous part of the voiceprint group that starts at 11600.
     */
    public static final int MSP_ERROR_IVP_NO_ENOUGH_AUDIO    = 11608;
    /**
     * 11610 skips 11609, which no constant here holds. The voiceprint values are 11600–11608 plus
     * 11610, so a plain range test from 11600 to 11610 would also accept the undeclared 11609.
     */
    public static final int MSP_ERROR_IVP_MODEL_NOT_FOUND_IN_HBASE	   = 11610;

    /* Auth error codes */
    public static final int MSP_ERROR_AUTH_ERROR_END                   = 11250;
    /**
     * MSP_ERROR_AUTH_ERROR_END (11250) is declared first but is the highest auth value. The other
     * auth codes run from 11200 to 11212. In the span 11213–11249 the only value declared in this
     * class is MSP_ERROR_AIUI_NO_ENOUGH_LICENSE, at 11216.
     */
    public static final int MSP_ERROR_AUTH_NO_LICENSE                  = 11200;
    public static final int MSP_ERROR_AUTH_NO_ENOUGH_LICENSE           = 11201;
    public static final int MSP_ERROR_AUTH_INVALID_LICENSE             = 11202;
    /**
     * 11203 is three above MSP_ERROR_AUTH_NO_LICENSE, keeping the step of one.
     */
    public static final int MSP_ERROR_AUTH_LICENSE_EXPIRED             = 11203;
    public static final int MSP_ERROR_AUTH_NEED_MORE_DATA              = 11204;
    public static final int MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED       = 11205;
    /**
     * 11206 is six above the 11200 start.
     */
    public static final int MSP_ERROR_AUTH_INVALID_MACHINE_ID          = 11206;
    public static final int MSP_ERROR_AUTH_LOCAL_ASR_FORBIDDEN         = 11207;
    public static final int MSP_ERROR_AUTH_LOCAL_TTS_FORBIDDEN         = 11208;
    /**
     * 11209 follows 11208 and 11207, which all end in FORBIDDEN and take three adjacent values.
     */
    public static final int MSP_ERROR_AUTH_LOCAL_IVW_FORBIDDEN         = 11209;
    public static final int MSP_ERROR_AUTH_APPID_NOT_MATCH             = 11210;
    public static final int MSP_ERROR_AUTH_UID_NOT_MATCH              =11211;
    /**
     * 11212 ends the contiguous auth run, twelve above 11200. The different spacing around the
     * equals sign has no effect on the value.
     */
    public static final int MSP_ERROR_AUTH_TRIAL_EXPIRED                       =11212;

    /* dvc auth error codes */
    public static final int MSP_ERROR_AUTH_DVC_NO_LICENSE              = 11300;
    /**
     * The dvc codes sit 100 above their same-named auth codes: 11300 pairs with 11200, 11301 with
     * 11201, and so on up to 11305 with 11205.
     */
    public static final int MSP_ERROR_AUTH_DVC_NO_ENOUGH_LICENSE       = 11301;
    public static final int MSP_ERROR_AUTH_DVC_INVALID_LICENSE         = 11302;
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_EXPIRED         = 11303;
    /**
     * 11304 pairs with 11204 under the +100 match (11204 + 100 = 11304).
     */
    public static final int MSP_ERROR_AUTH_DVC_NEED_MORE_DATA          = 11304;
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_TO_BE_EXPIRED   = 11305;
    /**
     * 11306 has no same-named auth code at 11206, which is MSP_ERROR_AUTH_INVALID_MACHINE_ID, so
     * the +100 pairing ends at 11305.
     */
    public static final int MSP_ERROR_AUTH_DVC_EXCEED_LICENSE		  = 11306;

    /* Audio save error codes */
    public static final int MSP_ERROR_ASE_EXCEP_SILENCE                      = 11401;
    /**
     * The audio-save codes start at 11401. No 11400 base is declared, and the codes run one by one
     * up to 11408.
     */
    public static final int MSP_ERROR_ASE_EXCEP_SNRATIO                      = 11402;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERDATA                    = 11403;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERCONTENTS                = 11404;
    /**
     * 11405 is the fifth audio-save value counted from 11401.
     */
    public static final int MSP_ERROR_ASE_EXCEP_NOTMONO                      = 11405;
    public static final int MSP_ERROR_ASE_EXCEP_OTHERS                       = 11406;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERFMT                     = 11407;
    /**
     * 11408 is the last of the eight audio-save values. Nothing else in this class falls between
     * 11409 and 11499.
     */
    public static final int MSP_ERROR_ASE_EXCEP_ULISTWORD                    = 11408;

    /* 用户与语法管理 */
    public static final int MSP_ERROR_ISV_NO_USER      = 13000;

    /* model needs update */
    public static final int MSP_MODEL_NEED_UPDATE     = 10031;

    /*  business服务基类  */
    public static final int MSP_ERROR_BIZ_BASE                    = 17000;

    /* HTTP错误基类	*/
    public static final int MSP_ERROR_HTTP_BASE                = 12000;

    /** mobilelog error code for nginx  */
    public static final int MSP_ERROR_NGX_LOG_MORE_TOTEL_SIZE    = 18000;

    /** mmp错误基类 **/
    public static final int MSP_ERROR_MMP_BASE                  = 15000;
    /** mysql**/
    public static final int MSP_ERROR_MMP_MYSQL_INITFAIL             = 15001;
    /** redis**/
    public static final int MSP_ERROR_MMP_REDIS_INITFAIL             = 15002;
    /** netdss**/
    public static final int MSP_ERROR_MMP_NETDSS_INITFAIL            = 15003;
    /** tair**/
    public static final int MSP_ERROR_MMP_TAIR_INITFAIL              = 15004;
    /** mail curl_easy_init**/
    public static final int MSP_ERROR_MMP_MAIL_SESSION_FAIL          = 15006;
    /** mail login fail, may be connect timeout**/
    public static final int MSP_ERROR_MMP_MAIL_LOGON_FAIL            = 15007;
    /** mail user name/passwd illegal**/
    public static final int MSP_ERROR_MMP_MAIL_USER_ILLEGAL          = 15008;
    /** mail email passwd error**/
    public static final int MSP_ERROR_MMP_MAIL_PWD_ERR               = 15009;
    /** mail socket error**/
    public static final int MSP_ERROR_MMP_MAIL_SOCKET_ERR            = 15010;
    /** mail  mail_login error**/
    public static final int MSP_ERROR_MMP_MAIL_INIT_FAIL             = 15011;
    /** mnr no initialize**/
    public static final int MSP_ERROR_MMP_STORE_MNR_NO_INIT          = 15012;
    /** mnr pool full**/
    public static final int MSP_ERROR_MMP_STORE_MNR_POOL_FULL        = 15013;
    /** strategy param **/
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_ILLEGAL      = 15014;
    /** strategy param too long * */
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_TOOLOOG      = 15015;
    /** param null pointer **/
    public static final int MSP_ERROR_MMP_PARAM_NULL                 = 15016;
    /**
     * 15017 follows 15016. In the span 15000–15029 the only number no constant holds is 15005,
     * between MSP_ERROR_MMP_TAIR_INITFAIL and MSP_ERROR_MMP_MAIL_SESSION_FAIL.
     */
    public static final int MSP_ERROR_MMP_ERR_MORE_TOTAL             = 15017;
    public static final int MSP_ERROR_MMP_PROC_THRESHOLD             = 15018;
    /**
     * 15019 is nineteen above MSP_ERROR_MMP_BASE and is written as a literal, not as an offset.
     */
    public static final int MSP_ERROR_MMP_SERVER_THRESHOLD           = 15019;

    /**
     * 15020 follows 15019 directly; the blank line does not skip a number.
     */
    public static final int MSP_ERROR_MMP_PYTHON_NO_EXIST             = 15020;
    public static final int MSP_ERROR_MMP_PYTHON_IMPORT_FAILED        = 15021;
    /**
     * 15022 ends the three-value stretch whose names carry PYTHON.
     */
    public static final int MSP_ERROR_MMP_PYTHON_BAD_FUNC             = 15022;

    /**
     * 15023 continues the mmp run after the blank line.
     */
    public static final int MSP_ERROR_MMP_DB_DATA_ILLEGAL             = 15023;
    public static final int MSP_ERROR_MMP_REDIS_NOT_CONN             = 15024;
    public static final int MSP_ERROR_MMP_PMA_NOT_FOUND_STRATEGY             = 15025;
    /**
     * 15026 keeps the step of one and is twenty-six above the mmp base.
     */
    public static final int MSP_ERROR_MMP_TAIR_CONNECT             = 15026;
    public static final int MSP_ERROR_MMP_PMC_SERVINFO_INVALID             = 15027;
    public static final int MSP_ERROR_MMP_ALARM_GROUP_NULL             = 15028;
    /**
     * 15029 is the highest mmp value, twenty-nine above MSP_ERROR_MMP_BASE.
     */
    public static final int MSP_ERROR_MMP_ALARM_CONTXT_NULL             = 15029;

    /** EP错误基类**/
    public static final int MSP_ERROR_EP_GENERAL                 = 10800;

    /**
     * 10801 is MSP_ERROR_EP_GENERAL plus one, written as a literal. The EP group has four values,
     * 10800 to 10803.
     */
    public static final int MSP_ERROR_EP_NO_SESSION_NAME         = 10801;

    /**
     * 10802 sits between the two other EP codes above the base.
     */
    public static final int MSP_ERROR_EP_INACTIVE                = 10802;

    /**
     * 10803 ends the EP run. No constant is declared from 10804 to 10899; the next value up is
     * 10900.
     */
    public static final int MSP_ERROR_EP_INITIALIZED            = 10803;

    /** LUA错误基类**/
    public static final int MSP_ERROR_LUA_BASE                  = 14000;
    /** 没有错误 **/
    public static final int MSP_ERROR_LUA_YIELD                = MSP_ERROR_LUA_BASE + 1;

	/** 运行时错误 **/
    public static final int MSP_ERROR_LUA_ERRRUN               = MSP_ERROR_LUA_BASE + 2;

	/** 脚本语法错误 **/
    public static final int MSP_ERROR_LUA_ERRSYNTAX            = MSP_ERROR_LUA_BASE + 3;

	/** 内存分配错误 **/
    public static final int MSP_ERROR_LUA_ERRMEM               = MSP_ERROR_LUA_BASE + 4;

	/** 错误处理函数运行时错误 **/
    public static final int MSP_ERROR_LUA_ERRERR               = MSP_ERROR_LUA_BASE + 5;

	/** 无效参数 **/
    public static final int MSP_ERROR_LUA_INVALID_PARAM = MSP_ERROR_LUA_BASE + 6;

    /*  MSG errcode  */
    public static final int MSP_ERROR_MSG_GENERAL                = 10300; 	   /* general err code. */

    /**
     * 10301 is MSP_ERROR_MSG_GENERAL plus one. The MSG codes form one unbroken run from 10300 to
     * 10325, so the last value is the base plus 25.
     */
    public static final int MSP_ERROR_MSG_PARSE_ERROR            = 10301;    /* parse error, msg format error. */

    public static final int MSP_ERROR_MSG_BUILD_ERROR            = 10302; 	   /* build error, msg format error. */

    public static final int MSP_ERROR_MSG_PARAM_ERROR            = 10303;    /* param error. */

    /**
     * 10304 is four above the MSG base.
     */
    public static final int MSP_ERROR_MSG_CONTENT_EMPTY          = 10304;    /* content is empty. */

    public static final int MSP_ERROR_MSG_INVALID_CONTENT_TYPE   = 10305;	/* invalid content type.*/

    public static final int MSP_ERROR_MSG_INVALID_CONTENT_LENGTH = 10306;	/* invalid content length.*/

    /**
     * 10307 follows the two other codes whose names start with MSG_INVALID_CONTENT_ (10305,
     * 10306), so those three take adjacent values.
     */
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_ENCODE = 10307;	/* invalid content encode.*/

    public static final int MSP_ERROR_MSG_INVALID_KEY            = 10308;	/* invalid key. */

    public static final int MSP_ERROR_MSG_KEY_EMPTY              = 10309;	/* key is empty. */

    /**
     * 10310 starts four adjacent codes, 10310 to 10313, whose names end in ID_EMPTY; 10314
     * continues the pattern.
     */
    public static final int MSP_ERROR_MSG_SESSION_ID_EMPTY       = 10310;	/* session id is empty. */

    public static final int MSP_ERROR_MSG_LOGIN_ID_EMPTY         = 10311;	/* login id is empty. */

    public static final int MSP_ERROR_MSG_SYNC_ID_EMPTY          = 10312;	/* sync id is empty. */

    public static final int MSP_ERROR_MSG_APP_ID_EMPTY           = 10313;	/* app id is empty. */

    public static final int MSP_ERROR_MSG_EXTERN_ID_EMPTY        = 10314;	/* extern id is empty. */

    /**
     * 10315 is fifteen above the MSG base. The value alone does not say which command was
     * involved.
     */
    public static final int MSP_ERROR_MSG_INVALID_CMD            = 10315;	/* invalid command [reg, login, log or nlp]. */

    public static final int MSP_ERROR_MSG_INVALID_SUBJECT        = 10316;	/* invalid subject. */

    public static final int MSP_ERROR_MSG_INVALID_VERSION        = 10317;	/* invalid version. */

    /**
     * 10318 begins three adjacent codes, 10318 to 10320, whose names start with MSG_NO_.
     */
    public static final int MSP_ERROR_MSG_NO_CMD                 = 10318;	/* no command. */

    public static final int MSP_ERROR_MSG_NO_SUBJECT             = 10319;	/* no subject. */

    public static final int MSP_ERROR_MSG_NO_VERSION             = 10320;	/* no version. */

    public static final int MSP_ERROR_MSG_MSSP_EMPTY             = 10321;	/* mssp is empty. */

    /**
     * 10322 and 10323 both have names starting with MSG_NEW_ and take adjacent values.
     */
    public static final int MSP_ERROR_MSG_NEW_RESPONSE           = 10322;	/* new response. */

    public static final int MSP_ERROR_MSG_NEW_CONTENT            = 10323;	/* new content. */

    public static final int MSP_ERROR_MSG_INVALID_SESSION_ID     = 10324;	/* invalid session id. */

    /**
     * 10325 is the last MSG code. Nothing is declared from 10326 to 10399, so the next value up is
     * 10400 in the db group.
     */
    public static final int MSP_ERROR_MSG_INVALID_CONTENT        = 10325;	/* invalid content. */

    /** rec业务错误码 */
    public static final int MSP_ERROR_REC_GENERAL = 10700;

    /**
     * 10701 is MSP_ERROR_REC_GENERAL plus one. The rec codes run from 10700 to 10710 with no gap.
     */
    public static final int MSP_ERROR_REC_INACTIVE = 10701;

    public static final int MSP_ERROR_REC_GRAMMAR_ERROR = 10702;

    public static final int MSP_ERROR_REC_NO_ACTIVE_GRAMMARS = 10703;

    /**
     * 10704 is four above the rec base.
     */
    public static final int MSP_ERROR_REC_DUPLICATE_GRAMMAR = 10704;

    public static final int MSP_ERROR_REC_INVALID_MEDIA_TYPE = 10705;

    public static final int MSP_ERROR_REC_INVALID_LANGUAGE = 10706;

    /**
     * 10707 starts three adjacent codes, 10707 to 10709, whose names start with REC_URI_.
     */
    public static final int MSP_ERROR_REC_URI_NOT_FOUND = 10707;

    public static final int MSP_ERROR_REC_URI_TIMEOUT = 10708;

    public static final int MSP_ERROR_REC_URI_FETCH_ERROR = 10709;

    /**
     * 10710 is ten above the rec base and the highest value in the group. The next declared value
     * up is 10800.
     */
    public static final int MSP_ERROR_REC_PROC_MOD = 10710;

    /**
     * 10600 starts a second set of TTS values in the MSP range, apart from ERROR_TTS_INVALID_PARA
     * and the other values from 24000 to 24009. Code that checks for TTS failures by number must
     * allow for both bands.
     */
    public static final int MSP_ERROR_TTS_GENERAL = 10600;    //	TTS 合成通用错误码

    public static final int MSP_ERROR_TTS_TEXTEND = 10601;      ///< 合成到文本结尾

    /**
     * 10602 is two above the 10600 base of this set.
     */
    public static final int MSP_ERROR_TTS_TEXT_EMPTY = 10602;   ///< 合成文本为空

    /**
     * 10603 ends this set. Nothing is declared from 10604 to 10699.
     */
    public static final int MSP_ERROR_TTS_LTTS_ERROR = 10603;   ///< 本地合成失败

    /**mobilegram parameter null**/
    public static final int MSP_ERROR_TUV_GENERAL            = 10900; //mobilegram parameter null

    /**mobilegram get hid param**/
    public static final int MSP_ERROR_TUV_GETHIDPARAM        = 10901; //mobilegram get hid param

    /**mobilegram token**/
    public static final int MSP_ERROR_TUV_TOKEN              = 10902; //mobilegram mobilegram token

    /**mobilegram Configuration file**/
    public static final int MSP_ERROR_TUV_CFGFILE            = 10903; //mobilegram Configuration file

    /**mobilegram receive**/
    public static final int MSP_ERROR_TUV_RECV_CONTENT       = 10904; //mobilegram receive broken or in valid

    /**mobilegram licence verfail**/
    public static final int MSP_ERROR_TUV_VERFAIL            = 10905; //mobilegram license verfail

    /**db base**/
    public static final int MSP_ERROR_DB_GENERAL             = 10400; // db base

    /**
     * 10401 is MSP_ERROR_DB_GENERAL plus one. The db codes run from 10400 to 10408 without a gap.
     */
    public static final int MSP_ERROR_DB_EXCEPTION           = 10401; // connect exception

    public static final int MSP_ERROR_DB_NO_RESULT           = 10402; // no result

    /**
     * 10403 and 10404 have names that mirror MSP_ERROR_LOGIN_INVALID_USER and
     * MSP_ERROR_LOGIN_INVALID_PWD, but the values are distinct, so a check against one pair never
     * matches the other.
     */
    public static final int MSP_ERROR_DB_INVALID_USER        = 10403; // invalid user

    public static final int MSP_ERROR_DB_INVALID_PWD         = 10404; // invalid password

    /**
     * 10405 is five above the db base.
     */
    public static final int MSP_ERROR_DB_CONNECT             = 10405; // connect error

    public static final int MSP_ERROR_DB_INVALID_SQL         = 10406; // invalid sql

    /**
     * 10407 is seven above the db base.
     */
    public static final int MSP_ERROR_DB_INVALID_APPID       = 10407; // invalid appid

    /**
     * 10408 is the last constant in the class, eight above the db base. The class has no lookup or
     * message methods, so turning a code into text is left to the code that uses it.
     */
    public static final int MSP_ERROR_DB_NO_UID              = 10408; // no uid

}
