/*
 * Defines a flat table of named int result codes. SUCCESS is 0, MSP_ERROR_FAIL and
 * MSP_ERROR_EXCEPTION are negative, and every other code is a positive number. Codes with MSP_
 * names fall in 10031–18000 and codes with ERROR_ names fall in 20001–25121. Nothing here computes
 * or converts codes; callers compare an int result against these fields. The fields are sorted by
 * name rather than value, so one numeric block is scattered across the listing. Each field is a
 * compile-time constant, so Java copies its value into every class that uses it, and changing a
 * value here has no effect on callers until they are recompiled.
 */
package com.solnetor.hpr.speechsdk;

/**
 * Declared final so no subclass can add to or shadow these codes. Every member is a static int, so
 * callers read the fields through the class name and never need an instance. Because the fields
 * are constant expressions, they can be used directly as case labels in a switch on a result code.
 */
public final class AIUIErrorCode {
    /**
     * ERROR_AISOUND_BASE and ERROR_AISOUND_UNIMPEMENTED both hold 24100. A switch cannot list both
     * as case labels, and any table keyed by value gets one entry for the two names. The other
     * ERROR_AISOUND_ codes run from 24101 to 24114, so code >= ERROR_AISOUND_BASE && code <= 24114
     * selects the whole group.
     */
    public static final int ERROR_AISOUND_BASE = 24100;
    public static final int ERROR_AISOUND_BUFFER_OVERFLOW = 24112;
    public static final int ERROR_AISOUND_HEADFILE = 24111;
    public static final int ERROR_AISOUND_INSUFFICIENT_HEAP = 24104;
    public static final int ERROR_AISOUND_INVALID_CSSML = 24114;
    public static final int ERROR_AISOUND_INVALID_HANDLE = 24102;
    public static final int ERROR_AISOUND_INVALID_ISAMPA = 24113;
    public static final int ERROR_AISOUND_INVALID_PARA = 24103;
    public static final int ERROR_AISOUND_INVALID_PARA_ID = 24106;
    public static final int ERROR_AISOUND_INVALID_PARA_VALUE = 24107;
    public static final int ERROR_AISOUND_LBENDIAN = 24110;
    public static final int ERROR_AISOUND_RESOURCE = 24108;
    public static final int ERROR_AISOUND_RESOURCE_READ = 24109;
    public static final int ERROR_AISOUND_STATE_REFUSE = 24105;
    public static final int ERROR_AISOUND_UNIMPEMENTED = 24100;
    public static final int ERROR_AISOUND_UNSUPPORTED = 24101;
    /**
     * The ERROR_AITALK_ group runs from 23100 (ERROR_AITALK_FALSE) to 23135. ERROR_AITALK_GRM_ERR
     * is set apart at 23300, so a range check that stops at 23135 misses the grammar code.
     */
    public static final int ERROR_AITALK_ALREADY_STARTED = 23130;
    public static final int ERROR_AITALK_ALREADY_STOPPED = 23131;
    public static final int ERROR_AITALK_AUDIO_CUT = 23121;
    public static final int ERROR_AITALK_AUDIO_LOWER = 23122;
    public static final int ERROR_AITALK_BUFFER_EMPTY = 23117;
    public static final int ERROR_AITALK_BUFFER_OVERFLOW = 23103;
    public static final int ERROR_AITALK_BUSY = 23126;
    public static final int ERROR_AITALK_CANNOT_SAVE_FILE = 23115;
    public static final int ERROR_AITALK_ENDED = 23113;
    public static final int ERROR_AITALK_FALSE = 23100;
    public static final int ERROR_AITALK_FAILED = 23104;
    public static final int ERROR_AITALK_GET_RESULT = 23118;
    public static final int ERROR_AITALK_GRM_ERR = 23300;
    public static final int ERROR_AITALK_GRM_NOT_UPDATE = 23127;
    public static final int ERROR_AITALK_IDLE = 23114;
    public static final int ERROR_AITALK_INSUFFICIENT_PERMISSIONS = 23123;
    public static final int ERROR_AITALK_INVALID_CALL = 23110;
    public static final int ERROR_AITALK_INVALID_GRAMMAR = 23109;
    public static final int ERROR_AITALK_INVALID_GRAMMAR_NAME = 23116;
    public static final int ERROR_AITALK_INVALID_PARA = 23102;
    public static final int ERROR_AITALK_INVALID_RESOURCE = 23107;
    /**
     * ERROR_AITALK_MAE_RIGHT (23134) and ERROR_AITALK_MAE_WRONG (23135) are adjacent values. Both
     * are nonzero, so a check against SUCCESS alone treats the RIGHT outcome as a failure too.
     */
    public static final int ERROR_AITALK_MAE_RIGHT = 23134;
    public static final int ERROR_AITALK_MAE_WRONG = 23135;
    public static final int ERROR_AITALK_NOT_FOUND = 23108;
    public static final int ERROR_AITALK_NOT_SUPPORTED = 23105;
    public static final int ERROR_AITALK_OUT_OF_MEMORY = 23106;
    public static final int ERROR_AITALK_PERMISSION_DENIED = 23101;
    public static final int ERROR_AITALK_REACT_OUT_TIME = 23119;
    public static final int ERROR_AITALK_RESET = 23112;
    public static final int ERROR_AITALK_RESULT_ERROR = 23124;
    public static final int ERROR_AITALK_SHORT_PAUSE = 23125;
    public static final int ERROR_AITALK_SPEECH_OUT_TIME = 23120;
    public static final int ERROR_AITALK_STARTED = 23128;
    public static final int ERROR_AITALK_STOPPED = 23129;
    public static final int ERROR_AITALK_SYNTAX_ERROR = 23111;
    public static final int ERROR_AITALK_TOO_MANY_COMMAND = 23132;
    public static final int ERROR_AITALK_WAIT = 23133;
    /**
     * The twelve ERROR_ASR_ codes fill 23000 through 23011 without a gap, directly below the
     * ERROR_AITALK_ block. A test of 23000 <= code <= 23011 therefore covers exactly this group.
     */
    public static final int ERROR_ASR_CLIENT = 23000;
    public static final int ERROR_ASR_CREATE_HANDLE_FAILED = 23004;
    public static final int ERROR_ASR_ENGINE_INIT_FAILED = 23005;
    public static final int ERROR_ASR_ENGINE_STARTED = 23006;
    public static final int ERROR_ASR_ENGINE_UNINIT = 23007;
    public static final int ERROR_ASR_FILE_ACCESS = 23011;
    public static final int ERROR_ASR_INVALID_HANDLE = 23010;
    public static final int ERROR_ASR_INVALID_PARA = 23001;
    public static final int ERROR_ASR_INVALID_PARA_VALUE = 23002;
    public static final int ERROR_ASR_NO_RECOGNIZED_RESULT = 23009;
    public static final int ERROR_ASR_OUT_OF_MEMORY = 23003;
    public static final int ERROR_ASR_SPEECH_TIMEOUT = 23008;
    /**
     * The general ERROR_ codes occupy 20001–20021. ERROR_UNKNOWN is placed far above them at
     * 20999, so a range check ending at 20021 does not include it.
     */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /**
     * 21001–21005 hold the component and engine codes, and 21020–21022 hold the binder, IO and
     * not-working codes. Both runs share the 21xxx block.
     */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    public static final int ERROR_EMPTY_UTTERANCE = 20009;
    public static final int ERROR_ENGINE_BUSY = 21005;
    public static final int ERROR_ENGINE_CALL_FAIL = 21004;
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 21002;
    public static final int ERROR_FILE_ACCESS = 20010;
    public static final int ERROR_INTERRUPT = 20017;
    public static final int ERROR_INVALID_DATA = 20014;
    public static final int ERROR_INVALID_PARAM = 20012;
    public static final int ERROR_INVALID_RESULT = 20004;
    public static final int ERROR_IO_EXCEPTION = 21021;
    /**
     * ERROR_IVW_ENGINE_UNINI (25000), ERROR_IVW_RESVER_NOMATCH (25001) and
     * SPEECH_ERROR_IVW_INVALID_RESTYPE (25002) form a low 250xx run. The remaining ERROR_IVW_
     * codes fill 25101–25121.
     */
    public static final int ERROR_IVW_ENGINE_UNINI = 25000;
    /**
     * Each enrolment stage n has a SUCESS code of 25112 + 2n and a FAILED code of 25113 + 2n. For
     * stage 2 that gives 25116 and 25117. Both outcomes are nonzero, so neither equals SUCCESS;
     * callers must compare against the specific SUCESS constant.
     */
    public static final int ERROR_IVW_ENROLL1_FAILED = 25115;
    public static final int ERROR_IVW_ENROLL1_SUCESS = 25114;
    public static final int ERROR_IVW_ENROLL2_FAILED = 25117;
    public static final int ERROR_IVW_ENROLL2_SUCESS = 25116;
    public static final int ERROR_IVW_ENROLL3_FAILED = 25119;
    public static final int ERROR_IVW_ENROLL3_SUCESS = 25118;
    /**
     * ERROR_IVW_INTERRUPT holds 22004, which sits beside the ERROR_LOCAL_ codes at 22001–22003
     * rather than in the 25xxx block. Filtering IVW results by a 25xxx range therefore skips it.
     */
    public static final int ERROR_IVW_INTERRUPT = 22004;
    public static final int ERROR_IVW_INVALID_ARG = 25102;
    public static final int ERROR_IVW_INVALID_CALL = 25101;
    public static final int ERROR_IVW_INVALID_RESOURCE = 25107;
    public static final int ERROR_IVW_INVALID_SN = 25111;
    public static final int ERROR_IVW_LIMITTED = 25112;
    public static final int ERROR_IVW_NOT_FOUND = 25110;
    public static final int ERROR_IVW_NOT_SUPPORT = 25109;
    public static final int ERROR_IVW_OUT_BUFFER_EMPTY = 25106;
    public static final int ERROR_IVW_OUT_BUFFER_FULL = 25105;
    public static final int ERROR_IVW_OUT_OF_MEMORY = 25104;
    public static final int ERROR_IVW_REPETITIOPN_ENTER = 25108;
    public static final int ERROR_IVW_RESVER_NOMATCH = 25001;
    public static final int ERROR_IVW_SPEECH_STOP = 25121;
    public static final int ERROR_IVW_SPEECH_TOO_SHORT = 25120;
    public static final int ERROR_IVW_TELL_SIZE = 25103;
    public static final int ERROR_IVW_TIME_OUT = 25113;
    /**
     * The ERROR_LOCAL_ codes are 22001–22003. Together with ERROR_IVW_INTERRUPT at 22004, they are
     * the only values in the 22xxx block.
     */
    public static final int ERROR_LOCAL_ENGINE = 22003;
    public static final int ERROR_LOCAL_NO_INIT = 22001;
    public static final int ERROR_LOCAL_RESOURCE = 22002;
    public static final int ERROR_LOGIN = 20015;
    public static final int ERROR_NETWORK_TIMEOUT = 20002;
    public static final int ERROR_NET_EXCEPTION = 20003;
    public static final int ERROR_NOT_WORKING = 21022;
    public static final int ERROR_NO_MATCH = 20005;
    public static final int ERROR_NO_NETWORK = 20001;
    public static final int ERROR_NO_SPEECH = 20007;
    public static final int ERROR_PERMISSION_DENIED = 20016;
    public static final int ERROR_PLAY_MEDIA = 20011;
    public static final int ERROR_SERVICE_BINDER_DIED = 21020;
    public static final int ERROR_SPEECH_TIMEOUT = 20008;
    public static final int ERROR_SYSTEM_PREINSTALL = 20020;
    public static final int ERROR_TEXT_OVERFLOW = 20013;
    /**
     * The ERROR_TTS_ codes fill 24000–24009, just under the ERROR_AISOUND_ block at 24100–24114.
     * Within 24xxx, a code below 24100 belongs to this group and a code at or above 24100 belongs
     * to the other.
     */
    public static final int ERROR_TTS_CREATE_HANDLE_FAILED = 24004;
    public static final int ERROR_TTS_ENGINE_BUSY = 24009;
    public static final int ERROR_TTS_ENGINE_INIT_FAILED = 24008;
    public static final int ERROR_TTS_ENGINE_UNINIT = 24007;
    public static final int ERROR_TTS_INVALID_HANDLE = 24003;
    public static final int ERROR_TTS_INVALID_PARA = 24000;
    public static final int ERROR_TTS_INVALID_PARA_VALUE = 24001;
    public static final int ERROR_TTS_INVALID_RESOURCE = 24005;
    public static final int ERROR_TTS_INVALID_VOICE_NAME = 24006;
    public static final int ERROR_TTS_OUT_OF_MEMORY = 24002;
    /**
     * 20999 is the highest value among the general 20xxx codes. An unrecognised result can be
     * compared against it without clashing with any listed code.
     */
    public static final int ERROR_UNKNOWN = 20999;
    public static final int ERROR_UNSATISFIED_LINK = 20021;
    public static final int ERROR_VERSION_LOWER = 20018;
    /**
     * The general MSP_ERROR_ codes run from 10100 to 10146. MSP_MODEL_NEED_UPDATE lies below them
     * at 10031.
     */
    public static final int MSP_ERROR_ACCESS = 10105;
    /**
     * MSP_ERROR_AIUI_NO_ENOUGH_LICENSE (11216) has a different prefix but sits among the
     * MSP_ERROR_AUTH_ codes at 11200–11212. It also lies below MSP_ERROR_AUTH_ERROR_END, so a
     * range check on the AUTH block includes it.
     */
    public static final int MSP_ERROR_AIUI_NO_ENOUGH_LICENSE = 11216;
    public static final int MSP_ERROR_ALREADY_EXIST = 10121;
    /**
     * The MSP_ERROR_ASE_EXCEP_ codes fill 11401–11408, alone in the 114xx block.
     */
    public static final int MSP_ERROR_ASE_EXCEP_NOTMONO = 11405;
    public static final int MSP_ERROR_ASE_EXCEP_OTHERS = 11406;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERCONTENTS = 11404;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERDATA = 11403;
    public static final int MSP_ERROR_ASE_EXCEP_PAPERFMT = 11407;
    public static final int MSP_ERROR_ASE_EXCEP_SILENCE = 11401;
    public static final int MSP_ERROR_ASE_EXCEP_SNRATIO = 11402;
    public static final int MSP_ERROR_ASE_EXCEP_ULISTWORD = 11408;
    public static final int MSP_ERROR_AUTH_APPID_NOT_MATCH = 11210;
    /**
     * The MSP_ERROR_AUTH_DVC_ codes fill 11300–11306. This is above MSP_ERROR_AUTH_ERROR_END, so
     * they are not part of the 11200-based AUTH range.
     */
    public static final int MSP_ERROR_AUTH_DVC_EXCEED_LICENSE = 11306;
    public static final int MSP_ERROR_AUTH_DVC_INVALID_LICENSE = 11302;
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_EXPIRED = 11303;
    /**
     * The two LICENSE_TO_BE_EXPIRED codes (11205 and 11305) are nonzero like any error. A caller
     * that treats every value other than SUCCESS as fatal also stops on these.
     */
    public static final int MSP_ERROR_AUTH_DVC_LICENSE_TO_BE_EXPIRED = 11305;
    public static final int MSP_ERROR_AUTH_DVC_NEED_MORE_DATA = 11304;
    public static final int MSP_ERROR_AUTH_DVC_NO_ENOUGH_LICENSE = 11301;
    public static final int MSP_ERROR_AUTH_DVC_NO_LICENSE = 11300;
    /**
     * 11250 lies above every 112xx constant here, which run from 11200 to 11216. The test code >=
     * MSP_ERROR_AUTH_NO_LICENSE && code < MSP_ERROR_AUTH_ERROR_END accepts 11212 and 11216, but
     * rejects the DVC code 11306 at the second clause.
     */
    public static final int MSP_ERROR_AUTH_ERROR_END = 11250;
    public static final int MSP_ERROR_AUTH_INVALID_LICENSE = 11202;
    public static final int MSP_ERROR_AUTH_INVALID_MACHINE_ID = 11206;
    public static final int MSP_ERROR_AUTH_LICENSE_EXPIRED = 11203;
    public static final int MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED = 11205;
    public static final int MSP_ERROR_AUTH_LOCAL_ASR_FORBIDDEN = 11207;
    public static final int MSP_ERROR_AUTH_LOCAL_IVW_FORBIDDEN = 11209;
    public static final int MSP_ERROR_AUTH_LOCAL_TTS_FORBIDDEN = 11208;
    public static final int MSP_ERROR_AUTH_NEED_MORE_DATA = 11204;
    public static final int MSP_ERROR_AUTH_NO_ENOUGH_LICENSE = 11201;
    public static final int MSP_ERROR_AUTH_NO_LICENSE = 11200;
    public static final int MSP_ERROR_AUTH_TRIAL_EXPIRED = 11212;
    public static final int MSP_ERROR_AUTH_UID_NOT_MATCH = 11211;
    /**
     * MSP_ERROR_BIZ_BASE (17000), MSP_ERROR_HTTP_BASE (12000), MSP_ERROR_ISV_NO_USER (13000) and
     * MSP_ERROR_NGX_LOG_MORE_TOTEL_SIZE (18000) are the only values listed in their thousand
     * blocks.
     */
    public static final int MSP_ERROR_BIZ_BASE = 17000;
    public static final int MSP_ERROR_BOS_TIMEOUT = 10140;
    public static final int MSP_ERROR_BUSY = 10123;
    public static final int MSP_ERROR_BUSY_GRMBUILDING = 10137;
    public static final int MSP_ERROR_BUSY_LEXUPDATING = 10138;
    public static final int MSP_ERROR_CANCELED = 10126;
    /**
     * MSP_ERROR_CLIENT_CLOSE (10219) and MSP_ERROR_CLIENT_AREA_CHANGE (10220) lie inside the 102xx
     * run used by the MSP_ERROR_NET_ codes. A check on 10200–10225 therefore catches them as well.
     */
    public static final int MSP_ERROR_CLIENT_AREA_CHANGE = 10220;
    public static final int MSP_ERROR_CLIENT_CLOSE = 10219;
    public static final int MSP_ERROR_CODING_LIB_NOT_LOAD = 10130;
    public static final int MSP_ERROR_CONFIG_INITIALIZE = 10128;
    public static final int MSP_ERROR_CREATE_HANDLE = 10129;
    /**
     * The MSP_ERROR_DB_ codes fill 10400–10408 with no other prefix in that block.
     */
    public static final int MSP_ERROR_DB_CONNECT = 10405;
    public static final int MSP_ERROR_DB_EXCEPTION = 10401;
    public static final int MSP_ERROR_DB_GENERAL = 10400;
    public static final int MSP_ERROR_DB_INVALID_APPID = 10407;
    public static final int MSP_ERROR_DB_INVALID_PWD = 10404;
    public static final int MSP_ERROR_DB_INVALID_SQL = 10406;
    public static final int MSP_ERROR_DB_INVALID_USER = 10403;
    public static final int MSP_ERROR_DB_NO_RESULT = 10402;
    public static final int MSP_ERROR_DB_NO_UID = 10408;
    /**
     * The MSP_ERROR_EP_ codes fill 10800–10803.
     */
    public static final int MSP_ERROR_EP_GENERAL = 10800;
    public static final int MSP_ERROR_EP_INACTIVE = 10802;
    public static final int MSP_ERROR_EP_INITIALIZED = 10803;
    public static final int MSP_ERROR_EP_NO_SESSION_NAME = 10801;
    /**
     * MSP_ERROR_EXCEPTION (-2) and MSP_ERROR_FAIL (-1) are the only negative values here, so code
     * < 0 selects exactly these two. Like every other non-SUCCESS value, both also fail a code ==
     * SUCCESS test.
     */
    public static final int MSP_ERROR_EXCEPTION = -2;
    /**
     * Values 11700–11712 hold every face and image code, but under mixed prefixes: IFR_, FACE_,
     * IMAGE_, FUSION_, ILLUMINATION and VALID_IMAGE_SIZE. Grouping these by value range is more
     * reliable than grouping by name.
     */
    public static final int MSP_ERROR_FACE_IMAGE_FULL_LEFT = 11701;
    public static final int MSP_ERROR_FACE_IMAGE_FULL_RIGHT = 11702;
    public static final int MSP_ERROR_FACE_INVALID_MODEL = 11708;
    public static final int MSP_ERROR_FACE_MODEL_NOT_FOUND_IN_HBASE = 11712;
    public static final int MSP_ERROR_FACE_OCCULTATION = 11707;
    public static final int MSP_ERROR_FAIL = -1;
    public static final int MSP_ERROR_FILE_NOT_FOUND = 10102;
    /**
     * MSP_ERROR_FUSION_ENOUGH_DATA (11711) and MSP_ERROR_FUSION_NO_ENOUGH_DATA (11710) differ by
     * one yet name opposite conditions. An off-by-one in a comparison swaps their meaning.
     */
    public static final int MSP_ERROR_FUSION_ENOUGH_DATA = 11711;
    public static final int MSP_ERROR_FUSION_INVALID_INPUT_TYPE = 11709;
    public static final int MSP_ERROR_FUSION_NO_ENOUGH_DATA = 11710;
    public static final int MSP_ERROR_GENERAL = 10100;
    public static final int MSP_ERROR_GROUP_EMPTY = 10141;
    /**
     * The MSP_ERROR_HCR_ codes fill 11100–11110, with 11100 as the general HCR code.
     */
    public static final int MSP_ERROR_HCR_APPEND_STROKES = 11105;
    public static final int MSP_ERROR_HCR_CREATE = 11102;
    public static final int MSP_ERROR_HCR_DESTROY = 11103;
    public static final int MSP_ERROR_HCR_DISPATCH = 11108;
    public static final int MSP_ERROR_HCR_GENERAL = 11100;
    public static final int MSP_ERROR_HCR_GETRESULT = 11109;
    public static final int MSP_ERROR_HCR_INIT = 11106;
    public static final int MSP_ERROR_HCR_POINT_DECODE = 11107;
    public static final int MSP_ERROR_HCR_RESOURCE = 11110;
    public static final int MSP_ERROR_HCR_RESOURCE_NOT_EXIST = 11101;
    public static final int MSP_ERROR_HCR_START = 11104;
    public static final int MSP_ERROR_HTTP_BASE = 12000;
    public static final int MSP_ERROR_IFR_NOT_FACE_IMAGE = 11700;
    public static final int MSP_ERROR_ILLUMINATION = 11706;
    public static final int MSP_ERROR_IMAGE_CLOCKWISE_WHIRL = 11703;
    public static final int MSP_ERROR_IMAGE_COUNTET_CLOCKWISE_WHIRL = 11704;
    public static final int MSP_ERROR_INVALID_CONFIG = 10124;
    public static final int MSP_ERROR_INVALID_DATA = 10109;
    public static final int MSP_ERROR_INVALID_HANDLE = 10108;
    public static final int MSP_ERROR_INVALID_MEDIA_TYPE = 10127;
    public static final int MSP_ERROR_INVALID_OPERATION = 10132;
    public static final int MSP_ERROR_INVALID_PARA = 10106;
    public static final int MSP_ERROR_INVALID_PARA_VALUE = 10107;
    public static final int MSP_ERROR_ISV_NO_USER = 13000;
    /**
     * The MSP_ERROR_IVP_ codes span 11600–11610, with 11600 as the general IVP code.
     */
    public static final int MSP_ERROR_IVP_EXTRA_RGN_SOPPORT = 11601;
    public static final int MSP_ERROR_IVP_GENERAL = 11600;
    public static final int MSP_ERROR_IVP_MODEL_NOT_FOUND_IN_HBASE = 11610;
    public static final int MSP_ERROR_IVP_MUCH_NOISE = 11603;
    public static final int MSP_ERROR_IVP_NO_ENOUGH_AUDIO = 11608;
    public static final int MSP_ERROR_IVP_TEXT_NOT_MATCH = 11607;
    public static final int MSP_ERROR_IVP_TOO_LOW = 11604;
    public static final int MSP_ERROR_IVP_TRUNCATED = 11602;
    public static final int MSP_ERROR_IVP_UTTER_TOO_SHORT = 11606;
    public static final int MSP_ERROR_IVP_ZERO_AUDIO = 11605;
    /**
     * The MSP_ERROR_IVW_ codes (11501–11503) are a separate block from the ERROR_IVW_ codes in
     * 22xxx and 25xxx. A check for one prefix does not cover the other.
     */
    public static final int MSP_ERROR_IVW_BUSY = 11503;
    public static final int MSP_ERROR_IVW_MODEL_NO_FOUND = 11502;
    public static final int MSP_ERROR_IVW_MODEL_TRAINING = 11501;
    /**
     * MSP_ERROR_LMOD_BASE is 16000, and the LMOD codes run from 16001 to 16006. code >
     * MSP_ERROR_LMOD_BASE && code <= 16006 selects the specific LMOD codes.
     */
    public static final int MSP_ERROR_LMOD_ALREADY_LOADED = 16006;
    public static final int MSP_ERROR_LMOD_BASE = 16000;
    public static final int MSP_ERROR_LMOD_LOADCODE = 16003;
    public static final int MSP_ERROR_LMOD_NOT_FOUND = 16001;
    public static final int MSP_ERROR_LMOD_PRECALL = 16004;
    public static final int MSP_ERROR_LMOD_RUNTIME_EXCEPTION = 16005;
    public static final int MSP_ERROR_LMOD_UNEXPECTED_BIN = 16002;
    public static final int MSP_ERROR_LOAD_MODULE = 10122;
    /**
     * The MSP_ERROR_LOGIN_ codes run from 11000 to 11099, with MSP_ERROR_LOGIN_SYSTEM_ERROR at the
     * top of the block.
     */
    public static final int MSP_ERROR_LOGIN_INVALID_PWD = 11006;
    public static final int MSP_ERROR_LOGIN_INVALID_USER = 11005;
    public static final int MSP_ERROR_LOGIN_NO_LICENSE = 11001;
    public static final int MSP_ERROR_LOGIN_SESSIONID_ERROR = 11003;
    public static final int MSP_ERROR_LOGIN_SESSIONID_INVALID = 11002;
    /**
     * MSP_ERROR_LOGIN_SUCCESS holds 11000, not 0. A caller testing code == SUCCESS treats a login
     * result carrying this value as an error.
     */
    public static final int MSP_ERROR_LOGIN_SUCCESS = 11000;
    public static final int MSP_ERROR_LOGIN_SYSTEM_ERROR = 11099;
    public static final int MSP_ERROR_LOGIN_UNLOGIN = 11004;
    /**
     * MSP_ERROR_LUA_BASE is 14000, and the LUA codes fill 14001–14006.
     */
    public static final int MSP_ERROR_LUA_BASE = 14000;
    public static final int MSP_ERROR_LUA_ERRERR = 14005;
    public static final int MSP_ERROR_LUA_ERRMEM = 14004;
    public static final int MSP_ERROR_LUA_ERRRUN = 14002;
    public static final int MSP_ERROR_LUA_ERRSYNTAX = 14003;
    public static final int MSP_ERROR_LUA_INVALID_PARAM = 14006;
    public static final int MSP_ERROR_LUA_YIELD = 14001;
    public static final int MSP_ERROR_MESSAGE_NOT_COMPLETE = 10133;
    /**
     * The MSP_ERROR_MMP_ codes span 15000–15029, with MSP_ERROR_MMP_BASE at 15000.
     */
    public static final int MSP_ERROR_MMP_ALARM_CONTXT_NULL = 15029;
    public static final int MSP_ERROR_MMP_ALARM_GROUP_NULL = 15028;
    public static final int MSP_ERROR_MMP_BASE = 15000;
    public static final int MSP_ERROR_MMP_DB_DATA_ILLEGAL = 15023;
    public static final int MSP_ERROR_MMP_ERR_MORE_TOTAL = 15017;
    public static final int MSP_ERROR_MMP_MAIL_INIT_FAIL = 15011;
    public static final int MSP_ERROR_MMP_MAIL_LOGON_FAIL = 15007;
    public static final int MSP_ERROR_MMP_MAIL_PWD_ERR = 15009;
    public static final int MSP_ERROR_MMP_MAIL_SESSION_FAIL = 15006;
    public static final int MSP_ERROR_MMP_MAIL_SOCKET_ERR = 15010;
    public static final int MSP_ERROR_MMP_MAIL_USER_ILLEGAL = 15008;
    public static final int MSP_ERROR_MMP_MYSQL_INITFAIL = 15001;
    public static final int MSP_ERROR_MMP_NETDSS_INITFAIL = 15003;
    public static final int MSP_ERROR_MMP_PARAM_NULL = 15016;
    public static final int MSP_ERROR_MMP_PMA_NOT_FOUND_STRATEGY = 15025;
    public static final int MSP_ERROR_MMP_PMC_SERVINFO_INVALID = 15027;
    public static final int MSP_ERROR_MMP_PROC_THRESHOLD = 15018;
    public static final int MSP_ERROR_MMP_PYTHON_BAD_FUNC = 15022;
    public static final int MSP_ERROR_MMP_PYTHON_IMPORT_FAILED = 15021;
    public static final int MSP_ERROR_MMP_PYTHON_NO_EXIST = 15020;
    public static final int MSP_ERROR_MMP_REDIS_INITFAIL = 15002;
    public static final int MSP_ERROR_MMP_REDIS_NOT_CONN = 15024;
    public static final int MSP_ERROR_MMP_SERVER_THRESHOLD = 15019;
    public static final int MSP_ERROR_MMP_STORE_MNR_NO_INIT = 15012;
    public static final int MSP_ERROR_MMP_STORE_MNR_POOL_FULL = 15013;
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_ILLEGAL = 15014;
    public static final int MSP_ERROR_MMP_STRATGY_PARAM_TOOLOOG = 15015;
    public static final int MSP_ERROR_MMP_TAIR_CONNECT = 15026;
    public static final int MSP_ERROR_MMP_TAIR_INITFAIL = 15004;
    /**
     * The MSP_ERROR_MSG_ codes span 10300–10325, with MSP_ERROR_MSG_GENERAL at 10300.
     */
    public static final int MSP_ERROR_MSG_APP_ID_EMPTY = 10313;
    public static final int MSP_ERROR_MSG_BUILD_ERROR = 10302;
    public static final int MSP_ERROR_MSG_CONTENT_EMPTY = 10304;
    public static final int MSP_ERROR_MSG_EXTERN_ID_EMPTY = 10314;
    public static final int MSP_ERROR_MSG_GENERAL = 10300;
    public static final int MSP_ERROR_MSG_INVALID_CMD = 10315;
    public static final int MSP_ERROR_MSG_INVALID_CONTENT = 10325;
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_ENCODE = 10307;
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_LENGTH = 10306;
    public static final int MSP_ERROR_MSG_INVALID_CONTENT_TYPE = 10305;
    public static final int MSP_ERROR_MSG_INVALID_KEY = 10308;
    public static final int MSP_ERROR_MSG_INVALID_SESSION_ID = 10324;
    public static final int MSP_ERROR_MSG_INVALID_SUBJECT = 10316;
    public static final int MSP_ERROR_MSG_INVALID_VERSION = 10317;
    public static final int MSP_ERROR_MSG_KEY_EMPTY = 10309;
    public static final int MSP_ERROR_MSG_LOGIN_ID_EMPTY = 10311;
    public static final int MSP_ERROR_MSG_MSSP_EMPTY = 10321;
    public static final int MSP_ERROR_MSG_NEW_CONTENT = 10323;
    public static final int MSP_ERROR_MSG_NEW_RESPONSE = 10322;
    public static final int MSP_ERROR_MSG_NO_CMD = 10318;
    public static final int MSP_ERROR_MSG_NO_SUBJECT = 10319;
    public static final int MSP_ERROR_MSG_NO_VERSION = 10320;
    public static final int MSP_ERROR_MSG_PARAM_ERROR = 10303;
    public static final int MSP_ERROR_MSG_PARSE_ERROR = 10301;
    public static final int MSP_ERROR_MSG_SESSION_ID_EMPTY = 10310;
    public static final int MSP_ERROR_MSG_SYNC_ID_EMPTY = 10312;
    /**
     * MSP_ERROR_MSS_TIME_OUT (10217) sits in the 102xx block along with MSP_ERROR_NFL_INNER_ERROR
     * (10216) and MSP_ERROT_CLIENT_TIME_OUT (10218). None of these carries the NET_ prefix.
     */
    public static final int MSP_ERROR_MSS_TIME_OUT = 10217;
    /**
     * The MSP_ERROR_NET_ codes span 10200–10215 and 10221–10225. The values between them belong to
     * other prefixes.
     */
    public static final int MSP_ERROR_NET_ACCEPTSOCK = 10203;
    public static final int MSP_ERROR_NET_BADADDRESS = 10207;
    public static final int MSP_ERROR_NET_BINDSEQUENCE = 10208;
    public static final int MSP_ERROR_NET_CONNECTCLOSE = 10212;
    public static final int MSP_ERROR_NET_CONNECTSOCK = 10202;
    public static final int MSP_ERROR_NET_DNS = 10214;
    public static final int MSP_ERROR_NET_GENERAL = 10200;
    public static final int MSP_ERROR_NET_INIT = 10215;
    public static final int MSP_ERROR_NET_INVALIDSOCK = 10206;
    public static final int MSP_ERROR_NET_INVALID_CLIENT_CERT = 10223;
    public static final int MSP_ERROR_NET_INVALID_KEY = 10225;
    public static final int MSP_ERROR_NET_INVALID_ROOT_CERT = 10222;
    public static final int MSP_ERROR_NET_INVALID_SERVER_CERT = 10224;
    public static final int MSP_ERROR_NET_NOTBIND = 10210;
    public static final int MSP_ERROR_NET_NOTDGRAMSOCK = 10213;
    public static final int MSP_ERROR_NET_NOTLISTEN = 10211;
    public static final int MSP_ERROR_NET_NOTOPENSOCK = 10209;
    public static final int MSP_ERROR_NET_OPENSOCK = 10201;
    public static final int MSP_ERROR_NET_RECVSOCK = 10205;
    public static final int MSP_ERROR_NET_SENDSOCK = 10204;
    public static final int MSP_ERROR_NET_SSL_HANDSHAKE = 10221;
    public static final int MSP_ERROR_NFL_INNER_ERROR = 10216;
    public static final int MSP_ERROR_NGX_LOG_MORE_TOTEL_SIZE = 18000;
    public static final int MSP_ERROR_NLP_TIMEOUT = 10146;
    public static final int MSP_ERROR_NOT_FOUND = 10116;
    public static final int MSP_ERROR_NOT_IMPLEMENT = 10104;
    public static final int MSP_ERROR_NOT_INIT = 10111;
    public static final int MSP_ERROR_NOT_SUPPORT = 10103;
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int MSP_ERROR_NO_ENOUGH_BUFFER = 10117;
    public static final int MSP_ERROR_NO_GROUP = 10143;
    public static final int MSP_ERROR_NO_LICENSE = 10110;
    public static final int MSP_ERROR_NO_MORE_DATA = 10119;
    public static final int MSP_ERROR_NO_RESPONSE_DATA = 10120;
    public static final int MSP_ERROR_NO_USER = 10142;
    public static final int MSP_ERROR_NULL_HANDLE = 10112;
    public static final int MSP_ERROR_OPEN_FILE = 10115;
    public static final int MSP_ERROR_OUT_OF_MEMORY = 10101;
    public static final int MSP_ERROR_OVERFLOW = 10113;
    public static final int MSP_ERROR_OVERFLOW_IN_GROUP = 10144;
    /**
     * The MSP_ERROR_REC_ codes fill 10700–10710, with 10700 as the general REC code.
     */
    public static final int MSP_ERROR_REC_DUPLICATE_GRAMMAR = 10704;
    public static final int MSP_ERROR_REC_GENERAL = 10700;
    public static final int MSP_ERROR_REC_GRAMMAR_ERROR = 10702;
    public static final int MSP_ERROR_REC_INACTIVE = 10701;
    public static final int MSP_ERROR_REC_INVALID_LANGUAGE = 10706;
    public static final int MSP_ERROR_REC_INVALID_MEDIA_TYPE = 10705;
    public static final int MSP_ERROR_REC_NO_ACTIVE_GRAMMARS = 10703;
    public static final int MSP_ERROR_REC_PROC_MOD = 10710;
    public static final int MSP_ERROR_REC_URI_FETCH_ERROR = 10709;
    public static final int MSP_ERROR_REC_URI_NOT_FOUND = 10707;
    public static final int MSP_ERROR_REC_URI_TIMEOUT = 10708;
    /**
     * The MSP_ERROR_RES_ codes fill 10500–10511, with 10500 as the general RES code.
     */
    public static final int MSP_ERROR_RES_DATA = 10510;
    public static final int MSP_ERROR_RES_FREE = 10502;
    public static final int MSP_ERROR_RES_GENERAL = 10500;
    public static final int MSP_ERROR_RES_HEAD = 10509;
    public static final int MSP_ERROR_RES_INVALID_ID = 10505;
    public static final int MSP_ERROR_RES_INVALID_IMG = 10506;
    public static final int MSP_ERROR_RES_INVALID_NAME = 10504;
    public static final int MSP_ERROR_RES_LEAK = 10508;
    public static final int MSP_ERROR_RES_LOAD = 10501;
    public static final int MSP_ERROR_RES_MISSING = 10503;
    public static final int MSP_ERROR_RES_SKIP = 10511;
    public static final int MSP_ERROR_RES_WRITE = 10507;
    public static final int MSP_ERROR_TIME_OUT = 10114;
    /**
     * The MSP_ERROR_TTS_ codes (10600–10603) are separate from the ERROR_TTS_ codes at
     * 24000–24009. A check on one block leaves the other out.
     */
    public static final int MSP_ERROR_TTS_GENERAL = 10600;
    public static final int MSP_ERROR_TTS_LTTS_ERROR = 10603;
    public static final int MSP_ERROR_TTS_TEXTEND = 10601;
    public static final int MSP_ERROR_TTS_TEXT_EMPTY = 10602;
    /**
     * The MSP_ERROR_TUV_ codes fill 10900–10905, with 10900 as the general TUV code.
     */
    public static final int MSP_ERROR_TUV_CFGFILE = 10903;
    public static final int MSP_ERROR_TUV_GENERAL = 10900;
    public static final int MSP_ERROR_TUV_GETHIDPARAM = 10901;
    public static final int MSP_ERROR_TUV_RECV_CONTENT = 10904;
    public static final int MSP_ERROR_TUV_TOKEN = 10902;
    public static final int MSP_ERROR_TUV_VERFAIL = 10905;
    /**
     * Three values carry cancel or abort names: MSP_ERROR_CANCELED (10126),
     * MSP_ERROR_USER_CANCELLED (10131) and MSP_ERROR_USER_ACTIVE_ABORT (10136). A check for a
     * stopped request must list each of them.
     */
    public static final int MSP_ERROR_USER_ACTIVE_ABORT = 10136;
    public static final int MSP_ERROR_USER_CANCELLED = 10131;
    public static final int MSP_ERROR_VALID_IMAGE_SIZE = 11705;
    public static final int MSP_ERROR_VERSION_CHECK = 10125;
    /**
     * The name begins with MSP_ERROT_, so a search or filter on the MSP_ERROR_ prefix does not
     * find it, although its value 10218 lies in the 102xx block.
     */
    public static final int MSP_ERROT_CLIENT_TIME_OUT = 10218;
    /**
     * At 10031, this is the lowest positive value here and the only MSP_ code whose name lacks
     * ERROR. A range check starting at 10100 excludes it.
     */
    public static final int MSP_MODEL_NEED_UPDATE = 10031;
    /**
     * The prefix differs from ERROR_IVW_, but the value 25002 continues the run begun by
     * ERROR_IVW_ENGINE_UNINI (25000) and ERROR_IVW_RESVER_NOMATCH (25001).
     */
    public static final int SPEECH_ERROR_IVW_INVALID_RESTYPE = 25002;
    /**
     * 0 is held by SUCCESS alone; every other field here is nonzero. code == SUCCESS is therefore
     * the single success test, and named successes such as 11000 or 25114 do not pass it.
     */
    public static final int SUCCESS = 0;
}
