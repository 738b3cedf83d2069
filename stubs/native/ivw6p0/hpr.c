/*
 * Stand-in for the wake word engine library (libivw6p0) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.ivw.Ivw6p0), which can't be had. Resources are accepted when they carry
 * data; an instance needs at least one. Each instance takes 16-bit mono 16 kHz audio and treats a
 * run of loud 10 ms frames (at least 300 ms, ended by 150 ms of quiet or cut at 1.5 s) as the
 * keyword. Its score grows with the run's level; when it reaches the keyword threshold set
 * through "wres_keyword_ncm" ("index:cm"), Ivw6p0.onWakeup is called with the instance handle and
 * {"rlt":[{"iresIndex":0,"ncm":score,"istart":frame,"iduration":frames,"ibos":ms,"ieos":ms}]}.
 * "wdec_param_keyword_score" gives the last score as {"rlt":[{"iresIndex":0,"ncm":score}]}.
 */
#include "common.h"

#define MAX_INST 8

typedef struct {
    int used, started;
    run_t r;
    int last_score;
    unsigned char part[FRAME_BYTES];
    int part_len;
} inst_t;

static inst_t g_inst[MAX_INST];
static id_set_t g_res;
static int g_cm = 0;
static jclass g_cls;

static inst_t *inst_of(jlong handle) {
    return slot_of(g_inst, sizeof *g_inst, MAX_INST, handle);
}

static void end_run(JNIEnv *env, inst_t *in) {
    run_t *r = &in->r;
    int frames = r->run;
    int score = (int) (1000 + 600 * log10(1 + run_mean(r) / LOUD));
    in->last_score = score;
    long start = r->run_start;
    long dur = r->frame_no - r->run_start + 1;
    run_clear(r);
    if (frames < 30 || score < g_cm || !g_cls) {
        return;
    }
    char json[256];
    snprintf(json, sizeof(json),
             "{\"rlt\":[{\"iresIndex\":0,\"ncm\":%d,\"istart\":%ld,\"iduration\":%ld,\"ibos\":%ld,\"ieos\":%ld}]}",
             score, start, dur, start * 10, (start + frames) * 10);
    call_json(env, g_cls, "onWakeup", in - g_inst + 1, json);
}

static void feed_frame(JNIEnv *env, jclass cls, void *state, const unsigned char *frame) {
    inst_t *in = state;
    if (run_step(&in->r, frame_level(frame, FRAME_BYTES))) {
        end_run(env, in);
    }
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ivw-stand-in-1.0");
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInitGlobal(JNIEnv *env, jclass cls, jstring config) {
    keep_class(env, &g_cls, cls);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniUninitGlobal(JNIEnv *env, jclass cls) {
    g_res.count = 0;
    g_cm = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalCreateInst(JNIEnv *env, jclass cls, jboolean enroll, jlongArray handle) {
    keep_class(env, &g_cls, cls);
    return slot_new(env, g_inst, sizeof *g_inst, MAX_INST, handle);
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalDestroyInst(JNIEnv *env, jclass cls, jlong handle) {
    inst_t *in = inst_of(handle);
    if (in) {
        in->used = 0;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalSetParam(JNIEnv *env, jclass cls, jstring id, jstring params) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalGetParam(JNIEnv *env, jclass cls, jstring id) {
    return (*env)->NewStringUTF(env, "");
}

/* "wres_keyword_ncm" takes "index:cm"; the stand-in has one keyword, so the last cm counts. */
JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResSetParam(JNIEnv *env, jclass cls, jobject res, jstring id, jstring params) {
    if (!id || !params) {
        return 10106;
    }
    if (key_is(env, id, "wres_keyword_ncm")) {
        const char *v = (*env)->GetStringUTFChars(env, params, NULL);
        const char *colon = v ? strchr(v, ':') : NULL;
        g_cm = v ? atoi(colon ? colon + 1 : v) : g_cm;
        (*env)->ReleaseStringUTFChars(env, params, v);
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResGetParam(JNIEnv *env, jclass cls, jobject res, jstring id) {
    char buf[64];
    snprintf(buf, sizeof(buf), "0:%d\n", g_cm);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResAdd(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint length) {
    int id = res_id(env, res, NULL, 0);
    if (id < 0 || !data || length <= 0 || (*env)->GetArrayLength(env, data) < length) {
        return 10107;
    }
    ids_add(&g_res, id);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResDelete(JNIEnv *env, jclass cls, jobject res) {
    ids_drop(&g_res, res_id(env, res, NULL, 0));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResSave(JNIEnv *env, jclass cls, jobject res, jobjectArray data) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResUpdate(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint length, jobjectArray list) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInstStart(JNIEnv *env, jclass cls, jlong handle, jobjectArray resList) {
    keep_class(env, &g_cls, cls);
    inst_t *in = inst_of(handle);
    if (!in) {
        return 10008;
    }
    if (!ids_any(env, &g_res, resList)) {
        return 10107;
    }
    in->started = 1;
    in->r.frame_no = 0;
    run_clear(&in->r);
    in->part_len = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInstStop(JNIEnv *env, jclass cls, jlong handle) {
    inst_t *in = inst_of(handle);
    if (in) {
        in->started = 0;
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInstGetParam(JNIEnv *env, jclass cls, jlong handle, jstring id) {
    inst_t *in = inst_of(handle);
    char buf[96];
    snprintf(buf, sizeof(buf), "{\"rlt\":[{\"iresIndex\":0,\"ncm\":%d}]}", in ? in->last_score : 0);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInstSetParam(JNIEnv *env, jclass cls, jlong handle, jstring id, jstring params) {
    return inst_of(handle) ? 0 : 10008;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInstWrite(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length) {
    inst_t *in = inst_of(handle);
    if (!in || !in->started) {
        return 10008;
    }
    if (!buffer || length <= 0) {
        if (in->r.run >= 30) {
            end_run(env, in);
        }
        return 0;
    }
    cut_frames(env, cls, in, buffer, length, in->part, &in->part_len, feed_frame);
    return 0;
}
