/*
 * Stand-in for the two-mic phone audio front end (libcae2micphone) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.cae.Cae2micphone), which can't be had. It takes 16-bit interleaved audio
 * of 4 channels (two mics and two reference channels, "channels" changes the count), keeps the
 * first mic channel as the processed mono output and hands it back at once through
 * Cae2micphone.onNativeOutputAudio; nativeEndAudio calls onNativeEndAudio.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int g_created, g_started, g_channels = 4;
static jclass g_cls;

static void remember_class(JNIEnv *env, jclass cls) {
    if (!g_cls && cls) {
        g_cls = (jclass) (*env)->NewGlobalRef(env, cls);
    }
}

static int key_is(JNIEnv *env, jstring key, const char *name) {
    if (!key) {
        return 0;
    }
    const char *c = (*env)->GetStringUTFChars(env, key, NULL);
    int eq = c && strcmp(c, name) == 0;
    if (c) {
        (*env)->ReleaseStringUTFChars(env, key, c);
    }
    return eq;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeCreate(JNIEnv *env, jclass cls, jstring params) {
    remember_class(env, cls);
    g_created = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeDestroy(JNIEnv *env, jclass cls) {
    g_created = g_started = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeStart(JNIEnv *env, jclass cls) {
    if (!g_created) {
        return 10000;
    }
    g_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeStop(JNIEnv *env, jclass cls) {
    g_started = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeEndAudio(JNIEnv *env, jclass cls) {
    remember_class(env, cls);
    jmethodID m = (*env)->GetStaticMethodID(env, g_cls, "onNativeEndAudio", "()V");
    if (m) {
        (*env)->CallStaticVoidMethod(env, g_cls, m);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_cae_Cae2micphone_nativeSetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    if (key_is(env, key, "channels") && value) {
        const char *c = (*env)->GetStringUTFChars(env, value, NULL);
        int n = c ? atoi(c) : 0;
        if (c) {
            (*env)->ReleaseStringUTFChars(env, value, c);
        }
        if (n > 0) {
            g_channels = n;
        }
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
    remember_class(env, cls);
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
    jbyteArray out = (*env)->NewByteArray(env, frames * 2);
    (*env)->SetByteArrayRegion(env, out, 0, frames * 2, mono);
    free(mono);
    jmethodID m = (*env)->GetStaticMethodID(env, g_cls, "onNativeOutputAudio", "([BI)V");
    if (m) {
        (*env)->CallStaticVoidMethod(env, g_cls, m, out, frames * 2);
    }
    (*env)->DeleteLocalRef(env, out);
    return 0;
}
