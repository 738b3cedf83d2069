/*
 * Stand-in for the two-mic front end library (libcae2micphone) of the speech SDK's plain copy
 * (com.solnetor.yd.cae.Cae2micphone), which can't be had. It takes 16-bit 16 kHz audio of four
 * interleaved channels (two mics, two references) and hands the mean of the two mics back as mono
 * through Cae2micphone.onNativeOutputAudio in frames of 512 samples (32 ms, the frame that the
 * SDK's VolumeHelper counts once per wake engine write), keeping a partial frame for the next
 * write; nativeEndAudio hands back what it still holds, then calls onNativeEndAudio. It keeps the
 * quietest and loudest 10 ms level seen since nativeStart: the background is the quietest in dB,
 * the SNR ("snr") the ratio of the two in dB.
 */
#include "common.h"

#define C_CHANNELS 4
#define C_FRAME 160
#define C_OUT_FRAME 512

static int c_created;
static unsigned char c_out[C_OUT_FRAME * 2];
static int c_out_len;
static double c_min_level = -1, c_max_level;
static double c_sum;
static int c_count;

static void c_level(double level) {
    if (c_min_level < 0 || level < c_min_level) {
        c_min_level = level;
    }
    if (level > c_max_level) {
        c_max_level = level;
    }
}

static double c_snr(void) {
    if (c_min_level < 0 || c_max_level <= 0) {
        return 0;
    }
    return 20.0 * log10(c_max_level / (c_min_level > 1 ? c_min_level : 1));
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeCreate(JNIEnv *env, jclass cls, jstring params) {
    c_created = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeDestroy(JNIEnv *env, jclass cls) {
    c_created = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeSetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    return c_created ? 0 : 10002;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeGetParam(JNIEnv *env, jclass cls, jstring key) {
    if (!key_is(env, key, "snr")) {
        return NULL;
    }
    char buf[32];
    snprintf(buf, sizeof buf, "%.2f", c_snr());
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "cae2micphone-standin-1");
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeStart(JNIEnv *env, jclass cls, jstring code) {
    if (!c_created) {
        return 10002;
    }
    c_min_level = -1;
    c_max_level = 0;
    c_sum = 0;
    c_count = 0;
    c_out_len = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeWriteAudio(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!c_created) {
        return 10002;
    }
    int frames = len / (2 * C_CHANNELS);
    if (!audio || frames <= 0) {
        return 0;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, audio, NULL);
    unsigned char *src = (unsigned char *) in;
    for (int i = 0; i < frames; i++) {
        const unsigned char *f = src + i * 2 * C_CHANNELS;
        int a = (short) (f[0] | (f[1] << 8));
        int b = (short) (f[2] | (f[3] << 8));
        int m = (a + b) / 2;
        c_out[c_out_len++] = (unsigned char) (m & 0xff);
        c_out[c_out_len++] = (unsigned char) ((m >> 8) & 0xff);
        c_sum += fabs((double) m);
        if (++c_count == C_FRAME) {
            c_level(c_sum / C_FRAME);
            c_sum = 0;
            c_count = 0;
        }
        if (c_out_len == (int) sizeof c_out) {
            call_audio(env, cls, c_out, c_out_len);
            c_out_len = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, audio, in, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeStop(JNIEnv *env, jclass cls) {
    return c_created ? 0 : 10002;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeEndAudio(JNIEnv *env, jclass cls) {
    if (!c_created) {
        return 10002;
    }
    call_audio(env, cls, c_out, c_out_len);
    c_out_len = 0;
    call_void(env, cls, "onNativeEndAudio");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeGetBackgroundDB(JNIEnv *env, jclass cls, jint begin, jint end, jint channel) {
    if (c_min_level < 0) {
        return -1;
    }
    return (jint) (20.0 * log10(c_min_level > 1 ? c_min_level : 1));
}

JNIEXPORT jfloat JNICALL Java_com_solnetor_yd_cae_Cae2micphone_nativeGetSNR(JNIEnv *env, jclass cls, jint begin, jint end) {
    return (jfloat) c_snr();
}
