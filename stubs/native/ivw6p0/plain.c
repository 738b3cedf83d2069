/*
 * Stand-in for the wake word engine library (libivw6p0) of the speech SDK's plain copy
 * (com.solnetor.yd.ivw.Ivw6p0), which can't be had. Resources are kept by id; a keyword resource
 * ("IVW_KEYWORD") keeps its text, one keyword a line, which "wres_keyword_ncm" returns, and the
 * per-keyword thresholds set through "wres_keyword_ncm" ("index:cm"). An instance takes 16-bit
 * mono 16 kHz audio and treats a run of loud 10 ms frames (at least 300 ms, ended by 150 ms of
 * quiet, or by a zero-length write, or cut at 3 s) as a spoken keyword. Its score grows with the
 * run's level; the keyword with the lowest threshold the score reaches wakes: Ivw6p0.onWakeup is
 * then called with {"rlt":[{"iresIndex":k,"ncm":score,"istart":bosMs,"iend":eosMs}]} (ms since
 * JniInstStart). "wdec_param_keyword_score" gives the best score of the session as
 * {"rlt":[{"iresIndex":0,"ncm":score}]}.
 */
#include "common.h"

#define P_MAX_INST 8
#define P_MAX_RES 64
#define P_MAX_WORDS 8

typedef struct {
    int used, id;
    char type[32];
    char *text;
    int cm[P_MAX_WORDS];
} p_res_t;

typedef struct {
    int used;
    long frame_no;
    int run, quiet;
    long run_start, last_loud;
    double run_sum;
    int best_score;
    int cm[P_MAX_WORDS];
    int words;
    unsigned char part[FRAME_BYTES];
    int part_len;
} p_inst_t;

static p_res_t p_res[P_MAX_RES];
static p_inst_t p_inst[P_MAX_INST];

static p_res_t *p_find_res(JNIEnv *env, jobject res) {
    return res_slot(p_res, sizeof *p_res, P_MAX_RES, res_id(env, res, NULL, 0), 0);
}

static p_inst_t *p_inst_of(jlong handle) {
    return slot_of(p_inst, sizeof *p_inst, P_MAX_INST, handle);
}

static int p_score(double level) {
    if (level <= 0) {
        return 0;
    }
    int score = (int) (1000.0 + 400.0 * log10(level / LOUD));
    return score < 0 ? 0 : (score > 3000 ? 3000 : score);
}

/* Ends the current run: a run long enough whose score reaches a keyword threshold wakes. */
static void p_end_run(JNIEnv *env, jclass cls, p_inst_t *in) {
    int frames = in->run;
    double level = frames > 0 ? in->run_sum / frames : 0;
    long start = in->run_start, end = in->last_loud + 1;
    in->run = 0;
    in->quiet = 0;
    in->run_sum = 0;
    if (frames < 30) {
        return;
    }
    int score = p_score(level);
    if (score > in->best_score) {
        in->best_score = score;
    }
    int word = -1;
    for (int k = 0; k < in->words; k++) {
        if (score >= in->cm[k] && (word < 0 || in->cm[k] < in->cm[word])) {
            word = k;
        }
    }
    if (in->words == 0) {
        word = 0;
    }
    if (word < 0) {
        return;
    }
    char json[256];
    snprintf(json, sizeof json, "{\"rlt\":[{\"iresIndex\":%d,\"ncm\":%d,\"istart\":%ld,\"iend\":%ld}]}",
             word, score, start * 10, end * 10);
    call_json(env, cls, "onWakeup", 0, json);
}

static void p_feed_frame(JNIEnv *env, jclass cls, void *state, const unsigned char *frame) {
    p_inst_t *in = state;
    double level = frame_level(frame, FRAME_BYTES);
    if (level >= LOUD) {
        if (in->run == 0) {
            in->run_start = in->frame_no;
        }
        in->run++;
        in->last_loud = in->frame_no;
        in->run_sum += level;
        in->quiet = 0;
        if (in->run >= 300) {
            p_end_run(env, cls, in);
        }
    } else if (in->run > 0) {
        if (++in->quiet >= 15) {
            p_end_run(env, cls, in);
        }
    }
    in->frame_no++;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "6.0.6-standin");
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniInitGlobal(JNIEnv *env, jclass cls, jstring path, jint mode) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniUninitGlobal(JNIEnv *env, jclass cls) {
    for (int i = 0; i < P_MAX_RES; i++) {
        free(p_res[i].text);
    }
    memset(p_res, 0, sizeof p_res);
    memset(p_inst, 0, sizeof p_inst);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalCreateInst(JNIEnv *env, jclass cls, jboolean load, jlongArray handle) {
    return slot_new(env, p_inst, sizeof *p_inst, P_MAX_INST, handle);
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalDestroyInst(JNIEnv *env, jclass cls, jlong handle) {
    p_inst_t *in = p_inst_of(handle);
    if (!in) {
        return 10010;
    }
    in->used = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalSetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalGetParam(JNIEnv *env, jclass cls, jstring key) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalResAdd(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint len) {
    char type[32];
    int id = res_id(env, res, type, sizeof type);
    if (id < 0 || !data || len <= 0) {
        return 10005;
    }
    p_res_t *r = res_slot(p_res, sizeof *p_res, P_MAX_RES, id, 1);
    if (!r) {
        return 10010;
    }
    free(r->text);
    memset(r, 0, sizeof *r);
    r->used = 1;
    r->id = id;
    snprintf(r->type, sizeof r->type, "%s", type);
    if (strcmp(type, "IVW_KEYWORD") == 0) {
        r->text = calloc(1, len + 1);
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) r->text);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalResDelete(JNIEnv *env, jclass cls, jobject res) {
    p_res_t *r = p_find_res(env, res);
    if (!r) {
        return 10005;
    }
    free(r->text);
    memset(r, 0, sizeof *r);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalResSave(JNIEnv *env, jclass cls, jobject res, jobjectArray out) {
    return p_find_res(env, res) ? 0 : 10005;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalResUpdate(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint len, jobjectArray sets) {
    return p_find_res(env, res) ? 0 : 10005;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalResSetParam(JNIEnv *env, jclass cls, jobject res, jstring key, jstring value) {
    p_res_t *r = p_find_res(env, res);
    if (!r || !key || !value) {
        return 10005;
    }
    if (!key_is(env, key, "wres_keyword_ncm")) {
        return 0;
    }
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    int index = 0, cm = 0;
    int ok = sscanf(v, "%d:%d", &index, &cm) == 2 && index >= 0 && index < P_MAX_WORDS;
    if (ok) {
        r->cm[index] = cm;
    }
    (*env)->ReleaseStringUTFChars(env, value, v);
    return ok ? 0 : 10006;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniGlobalResGetParam(JNIEnv *env, jclass cls, jobject res, jstring key) {
    p_res_t *r = p_find_res(env, res);
    return r && r->text && key_is(env, key, "wres_keyword_ncm") ? (*env)->NewStringUTF(env, r->text) : NULL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniInstStart(JNIEnv *env, jclass cls, jlong handle, jobjectArray sets) {
    p_inst_t *in = p_inst_of(handle);
    if (!in) {
        return 10010;
    }
    in->frame_no = 0;
    in->run = in->quiet = 0;
    in->run_sum = 0;
    in->best_score = 0;
    in->part_len = 0;
    in->words = 0;
    int n = sets ? (*env)->GetArrayLength(env, sets) : 0;
    for (int i = 0; i < n; i++) {
        jobject set = (*env)->GetObjectArrayElement(env, sets, i);
        p_res_t *r = p_find_res(env, set);
        (*env)->DeleteLocalRef(env, set);
        if (r && r->text) {
            int lines = 0;
            for (const char *p = r->text; *p; p++) {
                if (*p == '\n' || p[1] == 0) {
                    lines++;
                }
            }
            for (int k = 0; k < lines && in->words < P_MAX_WORDS; k++) {
                in->cm[in->words++] = r->cm[k];
            }
        }
    }
    return n > 0 ? 0 : 10005;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniInstStop(JNIEnv *env, jclass cls, jlong handle) {
    return p_inst_of(handle) ? 0 : 10010;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniInstWrite(JNIEnv *env, jclass cls, jlong handle, jbyteArray speech, jint len) {
    p_inst_t *in = p_inst_of(handle);
    if (!in) {
        return 10010;
    }
    if (len <= 0) {
        if (in->run > 0) {
            p_end_run(env, cls, in);
        }
        return 0;
    }
    cut_frames(env, cls, in, speech, len, in->part, &in->part_len, p_feed_frame);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniInstSetParam(JNIEnv *env, jclass cls, jlong handle, jstring key, jstring value) {
    return p_inst_of(handle) ? 0 : 10010;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivw_Ivw6p0_JniInstGetParam(JNIEnv *env, jclass cls, jlong handle, jstring key) {
    p_inst_t *in = p_inst_of(handle);
    if (!in || !key_is(env, key, "wdec_param_keyword_score")) {
        return NULL;
    }
    char json[96];
    snprintf(json, sizeof json, "{\"rlt\":[{\"iresIndex\":0,\"ncm\":%d}]}", in->best_score);
    return (*env)->NewStringUTF(env, json);
}
