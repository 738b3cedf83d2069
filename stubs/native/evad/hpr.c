/*
 * Stand-in for the VAD engine library (libevad) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.vad.EVad), which can't be had. It finds speech by frame energy: 16 kHz
 * 16-bit mono audio is cut into 10 ms frames; a run of loud frames starts speech (status 1, then
 * 2 for each frame), a run of quiet frames as long as vad_end_time ends it (status 3); a flush
 * ends a running speech and the stream (status 4). nativeRead hands out one frame per call and
 * status 0 when nothing is pending. Volumes are 0..30 from the frame level.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_BYTES 320
#define MAX_PENDING 6000

typedef struct {
    int status;
    int frame;
    float confidence;
    unsigned char audio[FRAME_BYTES];
} vad_out;

static int g_inited, g_created, g_started, g_has_res;
static int g_speech, g_loud_run, g_quiet_run, g_frame_no, g_ended;
static int g_begin_frames = 10;   /* 100 ms of loud frames start speech */
static int g_end_frames = 200;    /* vad_end_time in 10 ms frames */
static double g_threshold = 500.0; /* mean absolute level of a loud frame */
static int g_last_volume;
static unsigned char g_part[FRAME_BYTES];
static int g_part_len;
static unsigned char g_run[FRAME_BYTES * 10];
static int g_run_len;
static vad_out *g_queue;
static int g_q_head, g_q_tail;

static double frame_level(const unsigned char *pcm, int bytes) {
    int n = bytes / 2;
    double sum = 0;
    for (int i = 0; i < n; i++) {
        short s = (short) (pcm[2 * i] | (pcm[2 * i + 1] << 8));
        sum += fabs((double) s);
    }
    return n > 0 ? sum / n : 0;
}

static int level_to_volume(double level) {
    if (level < 1) {
        return 0;
    }
    int v = (int) (20.0 * log10(level / 100.0) * 30.0 / 50.0);
    return v < 0 ? 0 : (v > 30 ? 30 : v);
}

static void push(int status, const unsigned char *audio, float confidence) {
    if (!g_queue) {
        g_queue = calloc(MAX_PENDING, sizeof(vad_out));
    }
    int next = (g_q_tail + 1) % MAX_PENDING;
    if (next == g_q_head) {
        return; /* reader too slow: drop */
    }
    vad_out *o = &g_queue[g_q_tail];
    o->status = status;
    o->frame = g_frame_no;
    o->confidence = confidence;
    if (audio) {
        memcpy(o->audio, audio, FRAME_BYTES);
    } else {
        memset(o->audio, 0, FRAME_BYTES);
    }
    g_q_tail = next;
}

static void reset_state(void) {
    g_speech = g_loud_run = g_quiet_run = g_frame_no = g_ended = 0;
    g_part_len = g_run_len = 0;
    g_q_head = g_q_tail = 0;
}

static void process_frame(const unsigned char *frame) {
    double level = frame_level(frame, FRAME_BYTES);
    g_last_volume = level_to_volume(level);
    g_frame_no++;
    int loud = level >= g_threshold;
    float conf = (float) (level / (level + g_threshold));
    if (!g_speech) {
        if (loud) {
            memcpy(g_run + g_run_len, frame, FRAME_BYTES);
            g_run_len += FRAME_BYTES;
            if (++g_loud_run >= g_begin_frames) {
                g_speech = 1;
                g_quiet_run = 0;
                for (int i = 0; i < g_run_len; i += FRAME_BYTES) {
                    push(i == 0 ? 1 : 2, g_run + i, conf);
                }
                g_run_len = 0;
            }
        } else {
            g_loud_run = 0;
            g_run_len = 0;
        }
        return;
    }
    if (loud) {
        g_quiet_run = 0;
        push(2, frame, conf);
    } else if (++g_quiet_run >= g_end_frames) {
        push(3, frame, conf);
        g_speech = 0;
        g_loud_run = 0;
    } else {
        push(2, frame, conf);
    }
}

static int get_int(JNIEnv *env, jstring s, int def) {
    if (!s) {
        return def;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int v = c && *c ? atoi(c) : def;
    if (c) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return v;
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

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeInit(JNIEnv *env, jclass cls, jstring args) {
    g_inited = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeCreateInst(JNIEnv *env, jclass cls) {
    if (!g_inited) {
        return 10000;
    }
    g_created = 1;
    reset_state();
    return 0;
}

/* A resource is usable when it carries model bytes. */
JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeAddResource(JNIEnv *env, jclass cls, jobject res) {
    if (!res) {
        return 10000;
    }
    jclass rc = (*env)->GetObjectClass(env, res);
    jfieldID f = (*env)->GetFieldID(env, rc, "resUri", "[B");
    jbyteArray uri = f ? (jbyteArray) (*env)->GetObjectField(env, res, f) : NULL;
    if (!uri || (*env)->GetArrayLength(env, uri) <= 0) {
        return 10000;
    }
    g_has_res = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeDeleteResource(JNIEnv *env, jclass cls, jobject res) {
    g_has_res = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeStart(JNIEnv *env, jclass cls, jobject res) {
    if (!g_created || !g_has_res) {
        return 10000;
    }
    g_started = 1;
    reset_state();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeStop(JNIEnv *env, jclass cls) {
    g_started = 0;
    reset_state();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeUninit(JNIEnv *env, jclass cls) {
    g_inited = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeDestroyInst(JNIEnv *env, jclass cls) {
    g_created = g_started = 0;
    reset_state();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeWriteAudio(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!g_started) {
        return 10000;
    }
    if (!audio || len <= 0) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, audio);
    if (len > n) {
        len = n;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, audio, NULL);
    int pos = 0;
    while (pos < len) {
        int take = FRAME_BYTES - g_part_len;
        if (take > len - pos) {
            take = len - pos;
        }
        memcpy(g_part + g_part_len, data + pos, take);
        g_part_len += take;
        pos += take;
        if (g_part_len == FRAME_BYTES) {
            process_frame(g_part);
            g_part_len = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, audio, data, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeFlush(JNIEnv *env, jclass cls) {
    if (!g_started) {
        return 10000;
    }
    if (g_speech) {
        push(3, NULL, 0.f);
        g_speech = 0;
    }
    if (!g_ended) {
        push(4, NULL, 0.f);
        g_ended = 1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeRead(JNIEnv *env, jclass cls, jobject st) {
    if (!st) {
        return 10000;
    }
    jclass sc = (*env)->GetObjectClass(env, st);
    jfieldID fFrame = (*env)->GetFieldID(env, sc, "nFrame", "I");
    jfieldID fStatus = (*env)->GetFieldID(env, sc, "nVadStatus", "I");
    jfieldID fConf = (*env)->GetFieldID(env, sc, "fVadConfidence", "F");
    jfieldID fAudio = (*env)->GetFieldID(env, sc, "audios", "[B");
    jfieldID fSize = (*env)->GetFieldID(env, sc, "size", "I");
    if (!g_queue || g_q_head == g_q_tail) {
        (*env)->SetIntField(env, st, fStatus, 0);
        (*env)->SetIntField(env, st, fFrame, g_frame_no);
        (*env)->SetIntField(env, st, fSize, 0);
        (*env)->SetObjectField(env, st, fAudio, NULL);
        return 0;
    }
    vad_out *o = &g_queue[g_q_head];
    g_q_head = (g_q_head + 1) % MAX_PENDING;
    (*env)->SetIntField(env, st, fStatus, o->status);
    (*env)->SetIntField(env, st, fFrame, o->frame);
    (*env)->SetFloatField(env, st, fConf, o->confidence);
    if (o->status == 4) {
        (*env)->SetObjectField(env, st, fAudio, NULL);
        (*env)->SetIntField(env, st, fSize, 0);
    } else {
        jbyteArray arr = (*env)->NewByteArray(env, FRAME_BYTES);
        (*env)->SetByteArrayRegion(env, arr, 0, FRAME_BYTES, (const jbyte *) o->audio);
        (*env)->SetObjectField(env, st, fAudio, arr);
        (*env)->SetIntField(env, st, fSize, FRAME_BYTES);
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeGetParameter(JNIEnv *env, jclass cls, jstring key) {
    if (key_is(env, key, "wvad_param_model_type")) {
        return (*env)->NewStringUTF(env, "energy");
    }
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeSetParameter(JNIEnv *env, jclass cls, jstring key, jstring value) {
    if (key_is(env, key, "vad_end_time")) {
        int ms = get_int(env, value, 2000);
        g_end_frames = ms / 10 > 0 ? ms / 10 : 1;
    } else if (key_is(env, key, "wvad_param_energy_threshold")) {
        int t = get_int(env, value, 500);
        g_threshold = t > 0 ? t : 500;
    }
    return 0;
}

/* Volume of the given audio, or of the last frame when none is given. */
JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeCalcVol(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!audio || len <= 0) {
        return g_last_volume;
    }
    jsize n = (*env)->GetArrayLength(env, audio);
    if (len > n) {
        len = n;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, audio, NULL);
    int v = level_to_volume(frame_level((const unsigned char *) data, len));
    (*env)->ReleaseByteArrayElements(env, audio, data, JNI_ABORT);
    return v;
}
