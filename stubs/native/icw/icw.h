/*
 * Stand-in for the cry wakeup engine library (libicw) of the speech SDK, which can't be had; its
 * body, included by hpr.c (com.solnetor.hpr.yd.icw.Icw) and plain.c (com.solnetor.yd.icw.Icw),
 * each of which names its exports through ICW(name) and so keeps its own engine state.
 * Resources are kept by id when they carry data; an instance needs one of them to start. Each
 * instance takes 16-bit mono 16 kHz audio in 10 ms frames; a frame is cry-like when it is loud
 * and voiced with a pitch of 250 Hz to 1 kHz: a normalised autocorrelation of at least 0.5 at a
 * lag of 16 to 64 samples (the accessor's gain, which leaves every third and fourth sample as it
 * is, keeps lags that are multiples of four intact, and faint noise it lifts stays unvoiced).
 * A run of such frames of at least 300 ms (ended by 150 ms without them, by JniInstStop, or cut
 * at 1.5 s) is a cry: Icw.onWakeup is called with the instance handle and
 * {"rlt":[{"sid":"icw-<instance>-<count>"},{"BBC":[{"score":"<score>"}]}]}, the score growing
 * with the run's level.
 */
#include "common.h"

#define MAX_INST 8

typedef struct {
    int used, started, cries;
    run_t r;
    unsigned char part[FRAME_BYTES];
    int part_len;
} inst_t;

static inst_t g_inst[MAX_INST];
static id_set_t g_res;
static jclass g_cls;

static inst_t *inst_of(jlong handle) {
    return slot_of(g_inst, sizeof *g_inst, MAX_INST, handle);
}

/* Highest normalised autocorrelation of a frame over the lags of a 250 Hz to 1 kHz pitch. */
static double voicing(const unsigned char *frame) {
    int n = FRAME_BYTES / 2;
    double x[FRAME_BYTES / 2], best = 0;
    for (int i = 0; i < n; i++) {
        x[i] = (short) (frame[2 * i] | (frame[2 * i + 1] << 8));
    }
    for (int lag = 16; lag <= 64; lag++) {
        double xy = 0, xx = 0, yy = 0;
        for (int i = 0; i + lag < n; i++) {
            xy += x[i] * x[i + lag];
            xx += x[i] * x[i];
            yy += x[i + lag] * x[i + lag];
        }
        if (xx > 0 && yy > 0 && xy / sqrt(xx * yy) > best) {
            best = xy / sqrt(xx * yy);
        }
    }
    return best;
}

static void end_run(JNIEnv *env, inst_t *in) {
    run_t *r = &in->r;
    int frames = r->run;
    int score = (int) (1000 + 600 * log10(1 + run_mean(r) / LOUD));
    run_clear(r);
    if (frames < 30 || !g_cls) {
        return;
    }
    char json[160];
    snprintf(json, sizeof(json), "{\"rlt\":[{\"sid\":\"icw-%d-%d\"},{\"BBC\":[{\"score\":\"%d\"}]}]}",
             (int) (in - g_inst + 1), ++in->cries, score);
    call_json(env, g_cls, "onWakeup", in - g_inst + 1, json);
}

static void feed_frame(JNIEnv *env, jclass cls, void *state, const unsigned char *frame) {
    inst_t *in = state;
    double level = frame_level(frame, FRAME_BYTES);
    if (run_step(&in->r, level >= LOUD && voicing(frame) >= 0.5 ? level : 0)) {
        end_run(env, in);
    }
}

JNIEXPORT jstring JNICALL ICW(JniGetVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "icw-stand-in-1.0");
}

JNIEXPORT jint JNICALL ICW(JniInitGlobal)(JNIEnv *env, jclass cls, jstring config) {
    keep_class(env, &g_cls, cls);
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniUninitGlobal)(JNIEnv *env, jclass cls) {
    g_res.count = 0;
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniGlobalCreateInst)(JNIEnv *env, jclass cls, jlongArray handle) {
    keep_class(env, &g_cls, cls);
    return slot_new(env, g_inst, sizeof *g_inst, MAX_INST, handle);
}

JNIEXPORT jint JNICALL ICW(JniGlobalDestroyInst)(JNIEnv *env, jclass cls, jlong handle) {
    inst_t *in = inst_of(handle);
    if (in) {
        in->used = 0;
    }
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniGlobalSetParam)(JNIEnv *env, jclass cls, jstring id, jstring params) {
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniGlobalResAdd)(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint length) {
    int id = res_id(env, res, NULL, 0);
    if (id < 0 || !data || length <= 0 || (*env)->GetArrayLength(env, data) < length) {
        return 10005;
    }
    ids_add(&g_res, id);
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniGlobalResDelete)(JNIEnv *env, jclass cls, jobject res) {
    ids_drop(&g_res, res_id(env, res, NULL, 0));
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniInstStart)(JNIEnv *env, jclass cls, jlong handle, jobjectArray resList) {
    keep_class(env, &g_cls, cls);
    inst_t *in = inst_of(handle);
    if (!in) {
        return 10008;
    }
    if (!ids_any(env, &g_res, resList)) {
        return 10005;
    }
    in->started = 1;
    in->r.frame_no = 0;
    run_clear(&in->r);
    in->part_len = 0;
    return 0;
}

/* A cry still running when the audio stops is reported. */
JNIEXPORT jint JNICALL ICW(JniInstStop)(JNIEnv *env, jclass cls, jlong handle) {
    inst_t *in = inst_of(handle);
    if (in) {
        if (in->started && in->r.run >= 30) {
            end_run(env, in);
        }
        in->started = 0;
    }
    return 0;
}

JNIEXPORT jint JNICALL ICW(JniInstWrite)(JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint length) {
    inst_t *in = inst_of(handle);
    if (!in || !in->started) {
        return 10008;
    }
    if (buffer && length > 0) {
        cut_frames(env, cls, in, buffer, length, in->part, &in->part_len, feed_frame);
    }
    return 0;
}
