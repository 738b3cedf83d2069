/*
 * Stand-in for the two-mic phone audio front end (libcae2micphone) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.cae.Cae2micphone), which can't be had. It takes 16-bit interleaved audio
 * of 4 channels (two mics and two reference channels, "channels" changes the count), keeps the
 * first mic channel as the processed mono output and hands it back at once through
 * Cae2micphone.onNativeOutputAudio; nativeEndAudio calls onNativeEndAudio.
 */
#include "common.h"

static int g_created, g_channels = 4;
static jclass g_cls;

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeCreate(JNIEnv *env, jclass cls, jstring params) {
    keep_class(env, &g_cls, cls);
    g_created = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeDestroy(JNIEnv *env, jclass cls) {
    g_created = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeStart(JNIEnv *env, jclass cls) {
    if (!g_created) {
        return 10000;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeStop(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeEndAudio(JNIEnv *env, jclass cls) {
    keep_class(env, &g_cls, cls);
    call_void(env, g_cls, "onNativeEndAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeSetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    int n = key_is(env, key, "channels") ? str_int(env, value, 0) : 0;
    if (n > 0) {
        g_channels = n;
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeGetParam(JNIEnv *env, jclass cls, jstring key) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "cae-stand-in-1.0");
}

JNIEXPORT jfloat JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeGetSNR(JNIEnv *env, jclass cls, jint type, jint channel) {
    return 0.f;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeWriteAudio(JNIEnv *env, jclass cls, jbyteArray data, jint len) {
    keep_class(env, &g_cls, cls);
    if (!g_created) {
        return 10000;
    }
    if (!data || len <= 0) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    if (len > n) {
        len = n;
    }
    int frame = 2 * g_channels;
    int frames = len / frame;
    if (frames == 0) {
        return 0;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *mono = malloc(frames * 2);
    for (int i = 0; i < frames; i++) {
        mono[2 * i] = in[i * frame];
        mono[2 * i + 1] = in[i * frame + 1];
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    call_audio(env, g_cls, mono, frames * 2);
    free(mono);
    return 0;
}
