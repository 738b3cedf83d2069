/*
 * Stand-in for the voiceprint engine library (libivpr) of the speech SDK's plain copy
 * (com.solnetor.yd.ivpr.Ivpr), which can't be had. A voiceprint is a spectral shape: the mean log
 * energy of 32 bands of 125 Hz from 125 Hz to 4125 Hz (where the pitch harmonics and the first
 * resonances of a voice lie) over the loud 16 ms frames of 16-bit mono 16 kHz audio, less its own
 * mean, scaled to unit length.
 *
 * Resources are kept by id. An "IVPR_IVECTOR" resource is a voiceprint: added empty it is an
 * enrollment slot, JniGlobalResUpdate adds the shape of one take to it, and JniGlobalResSave hands
 * it out as bytes ("IVPR", take count, a float per band), which JniGlobalResAdd reads back. Other
 * resources (the models) are accepted when they carry data.
 *
 * An instance started with voiceprint resources takes audio through JniInstWrite; JniInstStop
 * scores that audio against each voiceprint by the cosine of their spectral envelopes (the 2nd to
 * 12th cosine-transform coefficients of the shapes: where the resonances lie, without the overall
 * tilt from voice to quiet bands and without the pitch ripple), floored at 0, and calls
 * Ivpr.onVpr with {"rlt":[{"ret":0},{"vid":[{"ivectorId":id,"score":s}]}]} for the best one.
 */
#include "common.h"

#define V_MAX_INST 4
#define V_MAX_RES 64
#define V_MAX_SETS 16
#define V_BANDS 32
#define V_BAND_BINS 2  /* 125 Hz of a 256-point transform at 16 kHz */
#define V_FRAME 256
#define V_ENV_FIRST 2
#define V_ENV_LAST 12

typedef struct {
    double sum[V_BANDS];
    int frames;
    short part[V_FRAME];
    int part_len;
} v_acc_t;

typedef struct {
    int used, id, is_vector, takes;
    double shape[V_BANDS];
} v_res_t;

typedef struct {
    int used;
    int sets[V_MAX_SETS];
    int set_count;
    v_acc_t acc;
} v_inst_t;

static v_res_t v_res[V_MAX_RES];
static v_inst_t v_inst[V_MAX_INST];
static double v_cos[V_FRAME / 2][V_FRAME], v_sin[V_FRAME / 2][V_FRAME], v_win[V_FRAME];
static int v_tables;

static void v_init_tables(void) {
    if (v_tables) {
        return;
    }
    for (int n = 0; n < V_FRAME; n++) {
        v_win[n] = 0.5 - 0.5 * cos(2 * M_PI * n / (V_FRAME - 1));
    }
    for (int k = 0; k < V_FRAME / 2; k++) {
        for (int n = 0; n < V_FRAME; n++) {
            v_cos[k][n] = cos(2 * M_PI * k * n / V_FRAME);
            v_sin[k][n] = sin(2 * M_PI * k * n / V_FRAME);
        }
    }
    v_tables = 1;
}

/* Adds the band log energies of one frame when it is loud. */
static void v_frame(v_acc_t *acc, const short *pcm) {
    if (frame_level(pcm, 2 * V_FRAME) < LOUD) {
        return;
    }
    v_init_tables();
    double x[V_FRAME];
    for (int n = 0; n < V_FRAME; n++) {
        x[n] = pcm[n] * v_win[n];
    }
    double band[V_BANDS] = {0};
    for (int k = 2; k < 2 + V_BAND_BINS * V_BANDS; k++) {
        double re = 0, im = 0;
        for (int n = 0; n < V_FRAME; n++) {
            re += x[n] * v_cos[k][n];
            im -= x[n] * v_sin[k][n];
        }
        band[(k - 2) / V_BAND_BINS] += re * re + im * im;
    }
    for (int b = 0; b < V_BANDS; b++) {
        acc->sum[b] += log(band[b] + 1.0);
    }
    acc->frames++;
}

static void v_feed(v_acc_t *acc, const unsigned char *bytes, int len) {
    for (int i = 0; i + 1 < len; i += 2) {
        acc->part[acc->part_len++] = (short) (bytes[i] | (bytes[i + 1] << 8));
        if (acc->part_len == V_FRAME) {
            v_frame(acc, acc->part);
            acc->part_len = 0;
        }
    }
}

static void v_normalize(double *shape) {
    double norm = 0;
    for (int b = 0; b < V_BANDS; b++) {
        norm += shape[b] * shape[b];
    }
    norm = sqrt(norm);
    for (int b = 0; b < V_BANDS; b++) {
        shape[b] = norm > 0 ? shape[b] / norm : 0;
    }
}

/* The unit-length, zero-mean shape of the accumulated frames; 0 when there were none. */
static int v_shape(const v_acc_t *acc, double *shape) {
    if (acc->frames == 0) {
        return 0;
    }
    double mean = 0;
    for (int b = 0; b < V_BANDS; b++) {
        shape[b] = acc->sum[b] / acc->frames;
        mean += shape[b] / V_BANDS;
    }
    for (int b = 0; b < V_BANDS; b++) {
        shape[b] -= mean;
    }
    v_normalize(shape);
    return 1;
}

/* The spectral envelope of a shape: its cosine-transform coefficients V_ENV_FIRST..V_ENV_LAST, unit length. */
static void v_envelope(const double *shape, double *env) {
    for (int q = V_ENV_FIRST; q <= V_ENV_LAST; q++) {
        double c = 0;
        for (int b = 0; b < V_BANDS; b++) {
            c += shape[b] * cos(M_PI * q * (b + 0.5) / V_BANDS);
        }
        env[q - V_ENV_FIRST] = c;
    }
    double norm = 0;
    for (int i = 0; i <= V_ENV_LAST - V_ENV_FIRST; i++) {
        norm += env[i] * env[i];
    }
    norm = sqrt(norm);
    for (int i = 0; i <= V_ENV_LAST - V_ENV_FIRST; i++) {
        env[i] = norm > 0 ? env[i] / norm : 0;
    }
}

static v_res_t *v_find(JNIEnv *env, jobject res) {
    return res_slot(v_res, sizeof *v_res, V_MAX_RES, res_id(env, res, NULL, 0), 0);
}

static v_inst_t *v_inst_of(jlong handle) {
    return slot_of(v_inst, sizeof *v_inst, V_MAX_INST, handle);
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ivpr-standin-1");
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniInitGlobal(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniUninitGlobal(JNIEnv *env, jclass cls) {
    memset(v_res, 0, sizeof v_res);
    memset(v_inst, 0, sizeof v_inst);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalCreateInst(JNIEnv *env, jclass cls, jboolean load, jlongArray handle) {
    return slot_new(env, v_inst, sizeof *v_inst, V_MAX_INST, handle);
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalDestroyInst(JNIEnv *env, jclass cls, jlong handle) {
    v_inst_t *in = v_inst_of(handle);
    if (!in) {
        return 10010;
    }
    in->used = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalSetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalGetParam(JNIEnv *env, jclass cls, jstring key) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalResAdd(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint len) {
    char type[32];
    int id = res_id(env, res, type, sizeof type);
    int is_vector = strcmp(type, "IVPR_IVECTOR") == 0;
    if (id < 0 || (!is_vector && (!data || len <= 0))) {
        return 10005;
    }
    v_res_t *r = res_slot(v_res, sizeof *v_res, V_MAX_RES, id, 1);
    if (!r) {
        return 10010;
    }
    memset(r, 0, sizeof *r);
    r->used = 1;
    r->id = id;
    r->is_vector = is_vector;
    if (is_vector && data && len > 0) {
        if (len != 8 + 4 * V_BANDS) {
            r->used = 0;
            return 40008;
        }
        unsigned char buf[8 + 4 * V_BANDS];
        (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
        if (memcmp(buf, "IVPR", 4) != 0) {
            r->used = 0;
            return 40008;
        }
        int takes;
        memcpy(&takes, buf + 4, 4);
        r->takes = takes;
        for (int b = 0; b < V_BANDS; b++) {
            float f;
            memcpy(&f, buf + 8 + 4 * b, 4);
            r->shape[b] = f;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalResDelete(JNIEnv *env, jclass cls, jobject res) {
    v_res_t *r = v_find(env, res);
    if (!r) {
        return 10005;
    }
    r->used = 0;
    return 0;
}

/* Adds the shape of one take to an enrollment slot. */
JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalResUpdate(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint len, jobjectArray models) {
    v_res_t *r = v_find(env, res);
    if (!r || !r->is_vector || !data || len <= 0) {
        return 10005;
    }
    v_acc_t *acc = calloc(1, sizeof *acc);
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    v_feed(acc, (const unsigned char *) buf, len);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    double shape[V_BANDS];
    int ok = v_shape(acc, shape);
    free(acc);
    if (!ok) {
        return 10013;
    }
    for (int b = 0; b < V_BANDS; b++) {
        r->shape[b] = (r->shape[b] * r->takes + shape[b]) / (r->takes + 1);
    }
    r->takes++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalResSave(JNIEnv *env, jclass cls, jobject res, jobjectArray out) {
    v_res_t *r = v_find(env, res);
    if (!r || !r->is_vector || r->takes == 0 || !out) {
        return 10005;
    }
    unsigned char buf[8 + 4 * V_BANDS];
    double shape[V_BANDS];
    memcpy(shape, r->shape, sizeof shape);
    v_normalize(shape);
    memcpy(buf, "IVPR", 4);
    memcpy(buf + 4, &r->takes, 4);
    for (int b = 0; b < V_BANDS; b++) {
        float f = (float) shape[b];
        memcpy(buf + 8 + 4 * b, &f, 4);
    }
    jbyteArray arr = (*env)->NewByteArray(env, sizeof buf);
    (*env)->SetByteArrayRegion(env, arr, 0, sizeof buf, (jbyte *) buf);
    (*env)->SetObjectArrayElement(env, out, 0, arr);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalResSetParam(JNIEnv *env, jclass cls, jobject res, jstring key, jstring value) {
    return v_find(env, res) ? 0 : 10005;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniGlobalResGetParam(JNIEnv *env, jclass cls, jobject res, jstring key) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniInstStart(JNIEnv *env, jclass cls, jlong handle, jobjectArray sets) {
    v_inst_t *in = v_inst_of(handle);
    if (!in) {
        return 10010;
    }
    memset(&in->acc, 0, sizeof in->acc);
    in->set_count = 0;
    int n = sets ? (*env)->GetArrayLength(env, sets) : 0;
    for (int i = 0; i < n; i++) {
        jobject set = (*env)->GetObjectArrayElement(env, sets, i);
        v_res_t *r = v_find(env, set);
        (*env)->DeleteLocalRef(env, set);
        if (r && r->is_vector && r->takes > 0 && in->set_count < V_MAX_SETS) {
            in->sets[in->set_count++] = r->id;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniInstWrite(JNIEnv *env, jclass cls, jlong handle, jbyteArray speech, jint len) {
    v_inst_t *in = v_inst_of(handle);
    if (!in) {
        return 10010;
    }
    if (len > 0 && speech) {
        jbyte *buf = (*env)->GetByteArrayElements(env, speech, NULL);
        v_feed(&in->acc, (const unsigned char *) buf, len);
        (*env)->ReleaseByteArrayElements(env, speech, buf, JNI_ABORT);
    }
    return 0;
}

/* Scores the written audio against the started voiceprints and reports the best one. */
JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniInstStop(JNIEnv *env, jclass cls, jlong handle) {
    v_inst_t *in = v_inst_of(handle);
    if (!in) {
        return 10010;
    }
    double shape[V_BANDS], take[V_ENV_LAST - V_ENV_FIRST + 1];
    if (in->set_count == 0 || !v_shape(&in->acc, shape)) {
        return 0;
    }
    v_envelope(shape, take);
    int best_id = -1;
    double best = -2;
    for (int i = 0; i < in->set_count; i++) {
        v_res_t *r = res_slot(v_res, sizeof *v_res, V_MAX_RES, in->sets[i], 0);
        if (!r) {
            continue;
        }
        double ref[V_ENV_LAST - V_ENV_FIRST + 1], dot = 0;
        v_envelope(r->shape, ref);
        for (int k = 0; k <= V_ENV_LAST - V_ENV_FIRST; k++) {
            dot += ref[k] * take[k];
        }
        if (dot > best) {
            best = dot;
            best_id = r->id;
        }
    }
    if (best_id < 0) {
        return 0;
    }
    char json[160];
    snprintf(json, sizeof json, "{\"rlt\":[{\"ret\":0},{\"vid\":[{\"ivectorId\":%d,\"score\":%.4f}]}]}",
             best_id, best > 0 ? best : 0.0);
    call_json(env, cls, "onVpr", 0, json);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniInstSetParam(JNIEnv *env, jclass cls, jlong handle, jstring key, jstring value) {
    return v_inst_of(handle) ? 0 : 10010;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniInstGetParam(JNIEnv *env, jclass cls, jlong handle, jstring key) {
    return NULL;
}

/* Mixes the noise into the speech at the given level in dB: out = in + noise * 10^(ratio/20). */
JNIEXPORT jint JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniNoiseMix(JNIEnv *env, jclass cls, jfloat ratio, jshortArray in, jshortArray noise, jshortArray out) {
    if (!in || !noise || !out) {
        return 10005;
    }
    int n = (*env)->GetArrayLength(env, in);
    int m = (*env)->GetArrayLength(env, noise);
    int o = (*env)->GetArrayLength(env, out);
    if (m < n || o < n) {
        return 10005;
    }
    jshort *a = (*env)->GetShortArrayElements(env, in, NULL);
    jshort *b = (*env)->GetShortArrayElements(env, noise, NULL);
    jshort *c = (*env)->GetShortArrayElements(env, out, NULL);
    double gain = pow(10.0, ratio / 20.0);
    for (int i = 0; i < n; i++) {
        double v = a[i] + b[i] * gain;
        c[i] = (jshort) (v > 32767 ? 32767 : (v < -32768 ? -32768 : v));
    }
    (*env)->ReleaseShortArrayElements(env, in, a, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, noise, b, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, out, c, 0);
    return 0;
}

/* The engine ships no noise recordings: there is none to give. */
JNIEXPORT jbyteArray JNICALL Java_com_solnetor_yd_ivpr_Ivpr_JniNoiseQuery(JNIEnv *env, jclass cls, jint is_dt) {
    return NULL;
}
