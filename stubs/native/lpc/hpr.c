/*
 * Stand-in for the low-power wake engine library (liblpc) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.ivw.LPC), which can't be had. It needs its two models (mlp and filler)
 * to be created, takes 16-bit mono audio, one 10 ms frame per JniIvwWrite, and treats a run of
 * loud frames (at least 300 ms, ended by 150 ms of quiet or cut at 1.5 s) as the wake word:
 * it calls LPC.onWakeup with {"rlt":[{"ncm":score,"istart":frame,"iduration":frames}]}, where
 * istart is the first frame of the run, iduration its length in frames, and the score grows with
 * the run's level.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

static int g_created, g_started;
static long g_frame_no;
static int g_run, g_quiet;
static long g_run_start;
static double g_run_level;
static jclass g_cls;
static const double LOUD = 500.0;

static double frame_level(const jbyte *pcm, int bytes) {
    int n = bytes / 2;
    double sum = 0;
    for (int i = 0; i < n; i++) {
        short s = (short) (((unsigned char) pcm[2 * i]) | (((unsigned char) pcm[2 * i + 1]) << 8));
        sum += fabs((double) s);
    }
    return n > 0 ? sum / n : 0;
}

static void report(JNIEnv *env) {
    int frames = g_run;
    double mean = g_run_level / (frames > 0 ? frames : 1);
    int score = (int) (800 + 400 * log10(1 + mean / LOUD));
    if (score > 3000) {
        score = 3000;
    }
    char json[160];
    snprintf(json, sizeof(json), "{\"rlt\":[{\"ncm\":%d,\"istart\":%ld,\"iduration\":%d}]}",
             score, g_run_start, (int) (g_frame_no - g_run_start + 1));
    g_run = g_quiet = 0;
    g_run_level = 0;
    if (!g_cls) {
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, g_cls, "onWakeup", "(Ljava/lang/Object;Ljava/lang/String;)I");
    if (m) {
        jstring s = (*env)->NewStringUTF(env, json);
        (*env)->CallStaticIntMethod(env, g_cls, m, NULL, s);
        (*env)->DeleteLocalRef(env, s);
    }
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniCreate(JNIEnv *env, jclass cls, jbyteArray mlp, jbyteArray filler) {
    if (!g_cls) {
        g_cls = (jclass) (*env)->NewGlobalRef(env, cls);
    }
    if (!mlp || !filler || (*env)->GetArrayLength(env, mlp) <= 0 || (*env)->GetArrayLength(env, filler) <= 0) {
        return 10107;
    }
    g_created = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniIvwStart(JNIEnv *env, jclass cls) {
    if (!g_created) {
        return 10000;
    }
    g_started = 1;
    g_frame_no = 0;
    g_run = g_quiet = 0;
    g_run_level = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniIvwWrite(JNIEnv *env, jclass cls, jbyteArray buffer, jint len) {
    if (!g_started) {
        return 10000;
    }
    if (!buffer || len <= 0) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (len > n) {
        len = n;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    double level = frame_level(data, len);
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    g_frame_no++;
    if (level >= LOUD) {
        if (g_run == 0) {
            g_run_start = g_frame_no;
        }
        g_run += 1 + g_quiet;
        g_quiet = 0;
        g_run_level += level;
        if (g_run >= 150) {
            report(env);
        }
    } else if (g_run > 0) {
        if (++g_quiet >= 15) {
            g_quiet = 0;
            if (g_run >= 30) {
                report(env);
            } else {
                g_run = 0;
                g_run_level = 0;
            }
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniIvwStop(JNIEnv *env, jclass cls) {
    g_started = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniDestroy(JNIEnv *env, jclass cls) {
    g_created = g_started = 0;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "lpc-stand-in-1.0");
}
