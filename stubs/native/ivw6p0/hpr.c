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
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_INST 8
#define MAX_RES 32
#define FRAME_BYTES 320

typedef struct {
    int used, started;
    long frame_no;
    int run, quiet;
    long run_start;
    double run_level;
    int last_score;
    unsigned char part[FRAME_BYTES];
    int part_len;
} inst_t;

static inst_t g_inst[MAX_INST];
static int g_res_ids[MAX_RES];
static int g_res_count;
static int g_cm = 0;
static int g_inited;
static jclass g_cls;
static const double LOUD = 500.0;

static void remember_class(JNIEnv *env, jclass cls) {
    if (!g_cls && cls) {
        g_cls = (jclass) (*env)->NewGlobalRef(env, cls);
    }
}

static int res_id(JNIEnv *env, jobject res) {
    if (!res) {
        return -1;
    }
    jclass rc = (*env)->GetObjectClass(env, res);
    jfieldID f = (*env)->GetFieldID(env, rc, "mId", "I");
    return f ? (*env)->GetIntField(env, res, f) : -1;
}

static int has_res(int id) {
    for (int i = 0; i < g_res_count; i++) {
        if (g_res_ids[i] == id) {
            return 1;
        }
    }
    return 0;
}

static inst_t *inst_of(jlong handle) {
    if (handle < 1 || handle > MAX_INST || !g_inst[handle - 1].used) {
        return NULL;
    }
    return &g_inst[handle - 1];
}

static double frame_level(const unsigned char *pcm, int bytes) {
    int n = bytes / 2;
    double sum = 0;
    for (int i = 0; i < n; i++) {
        short s = (short) (pcm[2 * i] | (pcm[2 * i + 1] << 8));
        sum += fabs((double) s);
    }
    return n > 0 ? sum / n : 0;
}

static void end_run(JNIEnv *env, inst_t *in, jlong handle) {
    int frames = in->run;
    double mean = in->run_level / (frames > 0 ? frames : 1);
    int score = (int) (1000 + 600 * log10(1 + mean / LOUD));
    in->last_score = score;
    long start = in->run_start;
    long dur = in->frame_no - in->run_start + 1;
    in->run = in->quiet = 0;
    in->run_level = 0;
    if (frames < 30 || score < g_cm || !g_cls) {
        return;
    }
    char json[256];
    snprintf(json, sizeof(json),
             "{\"rlt\":[{\"iresIndex\":0,\"ncm\":%d,\"istart\":%ld,\"iduration\":%ld,\"ibos\":%ld,\"ieos\":%ld}]}",
             score, start, dur, start * 10, (start + frames) * 10);
    jmethodID m = (*env)->GetStaticMethodID(env, g_cls, "onWakeup", "(Ljava/lang/Object;Ljava/lang/String;)I");
    jclass longCls = (*env)->FindClass(env, "java/lang/Long");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, longCls, "valueOf", "(J)Ljava/lang/Long;");
    if (m && valueOf) {
        jobject h = (*env)->CallStaticObjectMethod(env, longCls, valueOf, handle);
        jstring s = (*env)->NewStringUTF(env, json);
        (*env)->CallStaticIntMethod(env, g_cls, m, h, s);
        (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, h);
    }
}

static void feed_frame(JNIEnv *env, inst_t *in, jlong handle, const unsigned char *frame) {
    double level = frame_level(frame, FRAME_BYTES);
    in->frame_no++;
    if (level >= LOUD) {
        if (in->run == 0) {
            in->run_start = in->frame_no;
        }
        in->run += 1 + in->quiet;
        in->quiet = 0;
        in->run_level += level;
        if (in->run >= 150) {
            end_run(env, in, handle);
        }
    } else if (in->run > 0 && ++in->quiet >= 15) {
        in->quiet = 0;
        end_run(env, in, handle);
    }
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ivw-stand-in-1.0");
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInitGlobal(JNIEnv *env, jclass cls, jstring config) {
    remember_class(env, cls);
    g_inited = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniUninitGlobal(JNIEnv *env, jclass cls) {
    g_inited = 0;
    g_res_count = 0;
    g_cm = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalCreateInst(JNIEnv *env, jclass cls, jboolean enroll, jlongArray handle) {
    remember_class(env, cls);
    for (int i = 0; i < MAX_INST; i++) {
        if (!g_inst[i].used) {
            memset(&g_inst[i], 0, sizeof(inst_t));
            g_inst[i].used = 1;
            jlong h = i + 1;
            if (handle && (*env)->GetArrayLength(env, handle) > 0) {
                (*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
            }
            return 0;
        }
    }
    return 10010;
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
    const char *k = (*env)->GetStringUTFChars(env, id, NULL);
    const char *v = (*env)->GetStringUTFChars(env, params, NULL);
    if (k && v && strcmp(k, "wres_keyword_ncm") == 0) {
        const char *colon = strchr(v, ':');
        g_cm = atoi(colon ? colon + 1 : v);
    }
    (*env)->ReleaseStringUTFChars(env, id, k);
    (*env)->ReleaseStringUTFChars(env, params, v);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResGetParam(JNIEnv *env, jclass cls, jobject res, jstring id) {
    char buf[64];
    snprintf(buf, sizeof(buf), "0:%d\n", g_cm);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResAdd(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint length) {
    int id = res_id(env, res);
    if (id < 0 || !data || length <= 0 || (*env)->GetArrayLength(env, data) < length) {
        return 10107;
    }
    if (!has_res(id) && g_res_count < MAX_RES) {
        g_res_ids[g_res_count++] = id;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResDelete(JNIEnv *env, jclass cls, jobject res) {
    int id = res_id(env, res);
    for (int i = 0; i < g_res_count; i++) {
        if (g_res_ids[i] == id) {
            g_res_ids[i] = g_res_ids[--g_res_count];
            break;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResSave(JNIEnv *env, jclass cls, jobject res, jobjectArray data) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniGlobalResUpdate(JNIEnv *env, jclass cls, jobject res, jbyteArray data, jint length, jobjectArray list) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_Ivw6p0_JniInstStart(JNIEnv *env, jclass cls, jlong handle, jobjectArray resList) {
    remember_class(env, cls);
    inst_t *in = inst_of(handle);
    if (!in) {
        return 10008;
    }
    int n = resList ? (*env)->GetArrayLength(env, resList) : 0;
    int found = 0;
    for (int i = 0; i < n; i++) {
        jobject r = (*env)->GetObjectArrayElement(env, resList, i);
        found |= has_res(res_id(env, r));
        (*env)->DeleteLocalRef(env, r);
    }
    if (!found) {
        return 10107;
    }
    in->started = 1;
    in->frame_no = 0;
    in->run = in->quiet = in->part_len = 0;
    in->run_level = 0;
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
        if (in->run >= 30) {
            end_run(env, in, handle);
        }
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (length > n) {
        length = n;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    int pos = 0;
    while (pos < length) {
        int take = FRAME_BYTES - in->part_len;
        if (take > length - pos) {
            take = length - pos;
        }
        memcpy(in->part + in->part_len, data + pos, take);
        in->part_len += take;
        pos += take;
        if (in->part_len == FRAME_BYTES) {
            feed_frame(env, in, handle, in->part);
            in->part_len = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    return 0;
}
