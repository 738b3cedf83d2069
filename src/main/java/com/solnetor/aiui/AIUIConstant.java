/*
 * Groups integer and string constants into families by name prefix. Integer values repeat across
 * families: 0 appears as VAD_BOS, SUCCESS, NLP_SUCCESS, RESET_RIGHT_NOW, TYPE_AUTO,
 * SYNC_DATA_STATUS and SYNC_DATA_MANUALLY. A number therefore only has meaning together with the
 * family it came from. The string constants are literal key and value texts, and several differ in
 * spelling from their constant names, so a search by value must use the literal text.
 */
package com.solnetor.aiui;

public class AIUIConstant {

    /**
     * START to CANCEL run 1 to 4 and have no 0 entry.
     */
    public static final int START = 1;
    public static final int PAUSE = 2;
    public static final int RESUME = 3;
    public static final int CANCEL = 4;

    /**
     * VAD codes run 0 to 3, the same range used by the SUCCESS and NLP families below.
     */
    public static final int VAD_BOS = 0;
    public static final int VAD_VOL = 1;
    public static final int VAD_EOS = 2;
    public static final int VAD_BOS_TIMEOUT = 3;

    /**
     * FAIL is the only negative value in the class; SUCCESS shares 0 with NLP_SUCCESS.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;

    /**
     * NLP outcomes run 0 to 4; NLP_SUCCESS_NO_DATA is 3, a value separate from NLP_SUCCESS, so a
     * success check on 0 alone does not match it.
     */
    public static final int NLP_SUCCESS = 0;
    public static final int NLP_ILLEGAL = 1;
    public static final int NLP_SCHEDULER_FAILED = 2;
    public static final int NLP_SUCCESS_NO_DATA = 3;
    public static final int NLP_UNKNOWN = 4;

    /**
     * States start at 1, so an int field left at its default 0 matches none of them.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_WORKING = 3;

    /**
     * This pair and the TYPE pair below each use only 0 and 1.
     */
    public static final int RESET_RIGHT_NOW = 0;
    public static final int RESET_LATER = 1;

    public static final int TYPE_AUTO = 0;
    public static final int TYPE_COMPEL = 1;

    /**
     * Command codes run 1 to 27 without gaps, then jump to 1000 and 1001 for the two CMD_CAE
     * entries.
     */
    public static final int CMD_GET_STATE = 1;
    public static final int CMD_WRITE = 2;
    public static final int CMD_STOP_WRITE = 3;
    public static final int CMD_RESET = 4;
    public static final int CMD_START = 5;
    public static final int CMD_STOP = 6;
    public static final int CMD_WAKEUP = 7;
    public static final int CMD_RESET_WAKEUP = 8;
    public static final int CMD_SET_BEAM = 9;
    public static final int CMD_SET_PARAMS = 10;
    public static final int CMD_UPLOAD_LEXICON = 11;
    public static final int CMD_SEND_LOG = 12;
    public static final int CMD_SYNC = 13;
    public static final int CMD_START_SAVE = 14;
    public static final int CMD_STOP_SAVE = 15;
    public static final int CMD_BUILD_GRAMMAR = 16;
    public static final int CMD_UPDATE_LOCAL_LEXICON = 17;
    public static final int CMD_START_THROW_AUDIO = 18;
    public static final int CMD_STOP_THROW_AUDIO = 19;
    public static final int CMD_RESULT_VALIDATION_ACK = 20;
    public static final int CMD_CLEAN_DIALOG_HISTORY = 21;
    public static final int CMD_START_RECORD = 22;
    public static final int CMD_STOP_RECORD = 23;
    public static final int CMD_QUERY_SYNC_STATUS = 24;
    public static final int CMD_QUERY_PARAMS = 25;
    public static final int CMD_SET_CAE_PARAMS = 26;
    public static final int CMD_TTS = 27;
    public static final int CMD_CAE_WRITE_DEVINFO = 1000; // 写入DEVINFO
    /**
     * Shares the value 1001 with EVENT_PUSH_MESSAGE, so the two are told apart only by whether the
     * code is read as a command or as an event.
     */
    public static final int CMD_CAE_WRITE_ENCRYPT = 1001;
    /**
     * Event codes are numbered apart from commands: 1 to 15, then 1000 and 1001, the same two
     * values the CMD_CAE pair uses.
     */
    public static final int EVENT_RESULT = 1;
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_STATE = 3;
    public static final int EVENT_WAKEUP = 4;
    public static final int EVENT_SLEEP = 5;
    public static final int EVENT_VAD = 6;
    public static final int EVENT_BIND_SUCCESS = 7;
    public static final int EVENT_CMD_RETURN = 8;
    public static final int EVENT_AUDIO = 9;
    public static final int EVENT_PRE_SLEEP = 10;
    public static final int EVENT_START_RECORD = 11;
    public static final int EVENT_STOP_RECORD = 12;
    public static final int EVENT_CONNECTED_TO_SERVER = 13;
    public static final int EVENT_SERVER_DISCONNECTED = 14;
    public static final int EVENT_TTS = 15;
    public static final int EVENT_CAE_PLAIN_TEXT = 1000;
    public static final int EVENT_PUSH_MESSAGE = 1001; // 推送消息

    /**
     * SYNC_DATA_STATUS to SYNC_DATA_SPEAKABLE run 0 to 5.
     */
    public static final int SYNC_DATA_STATUS = 0;
    public static final int SYNC_DATA_AUTO = 1;
    public static final int SYNC_DATA_ACCOUNT = 2;
    public static final int SYNC_DATA_SCHEMA = 3;
    public static final int SYNC_DATA_QUERY = 4;
    public static final int SYNC_DATA_SPEAKABLE = 5;
    /**
     * These two reuse 0 and 1, the values of SYNC_DATA_STATUS and SYNC_DATA_AUTO, so by value
     * alone the two sets cannot be told apart.
     */
    public static final int SYNC_DATA_MANUALLY = 0;
    public static final int SYNC_DATA_INDIVIDUAL = 1;

    /**
     * Speech codes run 1 to 5 with no 0 entry.
     */
    public static final int TTS_SPEAK_BEGIN = 1;
    public static final int TTS_SPEAK_PAUSED = 2;
    public static final int TTS_SPEAK_RESUMED = 3;
    public static final int TTS_SPEAK_PROGRESS = 4;
    public static final int TTS_SPEAK_COMPLETED = 5;

    /**
     * Each KEY_ constant holds a literal key text, in most cases the lower-case form of the name
     * after KEY_, e.g. KEY_RES_PATH holds res_path.
     */
    public static final String KEY_RES_PATH = "res_path";
    public static final String KEY_LIB_IVW = "lib_ivw";
    public static final String KEY_LIB_CAE = "lib_cae";
    public static final String KEY_CLEAN_DIALOG_HISTORY = "clean_dialog_history";
    public static final String KEY_CARD_SAMPLE_RATE = "card_sample_rate";
    public static final String KEY_IAT_USER_DATA = "iat_user_data";
    public static final String KEY_NLP_USER_DATA = "nlp_user_data";
    public static final String KEY_UID = "uid";
    public static final String KEY_TAG = "tag";
    public static final String KEY_DATA_TYPE = "data_type";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_SYNC_TAG = "sync_tag";
    public static final String KEY_NAME = "name";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_LANGUAGE = "language";
    /**
     * The text data_encoding does not follow the constant name, an exception to the pattern above.
     */
    public static final String KEY_AUDIO_ENCODE = "data_encoding";
    public static final String KEY_LEXICON_ID = "lexicon_id";
    public static final String KEY_INTERACT_MODE = "interact_mode";
    public static final String KEY_BUILD_PATH = "build_path";
    public static final String KEY_ENGINE_TYPE = "engine_type";
    public static final String KEY_APPID = "appid";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_RESULT_TIMEOUT = "result_timeout";
    public static final String KEY_ACCENT = "accent";
    public static final String KEY_ASR_PTT = "asr_ptt";
    public static final String KEY_WORK_MODE = "work_mode";
    public static final String KEY_RES_TYPE = "res_type";
    public static final String KEY_IVW_PARAMS = "ivw_params";
    public static final String KEY_GRAMMAR_ID = "grammar_id";
    public static final String KEY_DATA_SOURCE = "data_source";
    public static final String KEY_VAD_ENABLE = "vad_enable";
    public static final String KEY_VAD_BOS = "vad_bos";
    public static final String KEY_VAD_EOS = "vad_eos";
    public static final String KEY_VAD_TYPE = "vad_type";
    public static final String KEY_INTERACT_TIMEOUT = "interact_timeout";
    public static final String KEY_NETWORK_TIMEOUT = "network_timeout";
    public static final String KEY_SOUND_CARD = "sound_card";
    public static final String KEY_AUDIO_CAPTOR = "audio_captor";
    public static final String KEY_WAKEUP_MODE = "wakeup_mode";
    public static final String KEY_SAMPLE_RATE = "sample_rate";
    public static final String KEY_THRESHOLD = "threshold";
    public static final String KEY_INTENT_ENGINE_TYPE = "intent_engine_type";
    /**
     * The four KEY_TTS_ keys drop the tts part in their texts; KEY_TTS_VOLUME, for example, holds
     * only volume.
     */
    public static final String KEY_TTS_VOICE_NAME = "voice_name";
    public static final String KEY_TTS_VOLUME = "volume";
    public static final String KEY_TTS_PITCH = "pitch";
    public static final String KEY_TTS_SPEED = "speed";
    public static final String KEY_AIUI_UP_URL = "aiui_up_url";
    public static final String KEY_AIUI_PUSHNODE_URL = "aiui_pushnode_url";
    public static final String KEY_AIUI_CHID_URL = "aiui_chid_url";
    /**
     * Holds the short text ent, which is unrelated in spelling to the constant name.
     */
    public static final String KEY_TTS_CLOUD_ENGINE_TYPE = "ent";
    public static final String KEY_CAE_PARAMS = "cae_params";
    public static final String PARAMS_TYPE = "params_type";
    /**
     * The RES_TYPE_ strings share their prefix with KEY_RES_TYPE, the same pairing of names that
     * AUDIO_CAPTOR_, INTERACT_MODE_, WORK_MODE_ and ENGINE_TYPE_ below show with their KEY_
     * counterparts.
     */
    public static final String RES_TYPE_PATH = "path";
    public static final String RES_TYPE_ASSETS = "assets";
    public static final String PARAM_SPEECH = "speech";

    public static final String AUDIO_CAPTOR_SYSTEM = "system";
    public static final String AUDIO_CAPTOR_ALSA = "alsa";
    public static final String USER = "user";
    public static final String AUDIO_ICO_ENCODE = "ico;-1";

    public static final String INTERACT_MODE_ONESHOT = "oneshot";
    public static final String INTERACT_MODE_CONTINUOUS = "continuous";

    public static final String WORK_MODE_REC_ONLY = "rec_only";
    public static final String WORK_MODE_INTENT = "intent";

    /**
     * Three engine type texts; the TTS_CLOUD_ENGINE_TYPE_ strings below are a separate pair that
     * shares its prefix with KEY_TTS_CLOUD_ENGINE_TYPE.
     */
    public static final String ENGINE_TYPE_LOCAL = "local";
    public static final String ENGINE_TYPE_CLOUD = "cloud";
    public static final String ENGINE_TYPE_MIXED = "mixed";

    public static final String AUTO = "auto";
    public static final String XTTS_VOICE_CHONGCHONG = "x_chongchong";

    public static final String TTS_CLOUD_ENGINE_TYPE_XTTS = "xtts";
    public static final String TTS_CLOUD_ENGINE_TYPE_AISOUND = "aisound";


}
