/*
 * Stand-in for the low-power wake engine library (liblpc) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.ivw.LPC), which can't be had. It needs its two models (mlp and filler)
 * to be created, takes 16-bit mono audio, one 10 ms frame per JniIvwWrite, and treats a run of
 * loud frames (at least 300 ms, ended by 150 ms of quiet or cut at 1.5 s) as the wake word:
 * it calls LPC.onWakeup with {"rlt":[{"ncm":score,"istart":frame,"iduration":frames}]}, where
 * istart is the first frame of the run, iduration its length in frames, and the score grows with
 * the run's level.
 */
#include "common.h"

static int g_created, g_started;
static run_t g_run;
static jclass g_cls;

static void report(JNIEnv *env) {
    int score = (int) (800 + 400 * log10(1 + run_mean(&g_run) / LOUD));
    if (score > 3000) {
        score = 3000;
    }
    char json[160];
    snprintf(json, sizeof(json), "{\"rlt\":[{\"ncm\":%d,\"istart\":%ld,\"iduration\":%d}]}",
             score, g_run.run_start, (int) (g_run.frame_no - g_run.run_start + 1));
    run_clear(&g_run);
    if (g_cls) {
        call_json(env, g_cls, "onWakeup", 0, json);
    }
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniCreate(JNIEnv *env, jclass cls, jbyteArray mlp, jbyteArray filler) {
    keep_class(env, &g_cls, cls);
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
    g_run.frame_no = 0;
    run_clear(&g_run);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_ivw_LPC_JniIvwWrite(JNIEnv *env, jclass cls, jbyteArray buffer, jint len) {
    if (!g_started) {
        return 10000;
    }
    if (!buffer || len <= 0) {
        return 0;
    }
    if (run_step(&g_run, array_level(env, buffer, len))) {
        if (g_run.run >= 30) {
            report(env);
        } else {
            run_clear(&g_run);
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
