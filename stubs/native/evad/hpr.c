/*
 * Stand-in for the VAD engine library (libevad) of the speech SDK's hpr copy
 * (com.solnetor.hpr.yd.vad.EVad), which can't be had. It finds speech by frame energy: 16 kHz
 * 16-bit mono audio is cut into 10 ms frames; a run of loud frames starts speech (status 1, then
 * 2 for each frame), a run of quiet frames as long as vad_end_time ends it (status 3); a flush
 * ends a running speech and the stream (status 4). nativeRead hands out one frame per call and
 * status 0 when nothing is pending. Volumes are 0..30 from the frame level.
 */
#include "common.h"

static int g_inited, g_created, g_started, g_has_res;
static int g_speech, g_loud_run, g_quiet_run, g_frame_no, g_ended;
static int g_begin_frames = 10;   /* 100 ms of loud frames start speech */
static int g_end_frames = 200;    /* vad_end_time in 10 ms frames */
static double g_threshold = LOUD; /* mean absolute level of a loud frame */
static int g_last_volume;
static unsigned char g_part[FRAME_BYTES];
static int g_part_len;
static unsigned char g_run[FRAME_BYTES * 10];
static int g_run_len;
static vad_queue g_queue = {.size = 6000};

static int level_to_volume(double level) {
    if (level < 1) {
        return 0;
    }
    int v = (int) (20.0 * log10(level / 100.0) * 30.0 / 50.0);
    return v < 0 ? 0 : (v > 30 ? 30 : v);
}

/* Queues one frame (a silent one when audio is null). */
static void push(int status, const unsigned char *audio, float confidence) {
    vad_push(&g_queue, status, g_frame_no, confidence, audio, FRAME_BYTES);
}

static void reset_state(void) {
    g_speech = g_loud_run = g_quiet_run = g_frame_no = g_ended = 0;
    g_part_len = g_run_len = 0;
    g_queue.head = g_queue.tail = 0;
}

static void process_frame(JNIEnv *env, jclass cls, void *state, const unsigned char *frame) {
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
    if (!res || bytes_len(env, res, "resUri") <= 0) {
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
    cut_frames(env, cls, NULL, audio, len, g_part, &g_part_len, process_frame);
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
        vad_push(&g_queue, 4, g_frame_no, 0.f, NULL, 0);
        g_ended = 1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeRead(JNIEnv *env, jclass cls, jobject st) {
    if (!st) {
        return 10000;
    }
    vad_out *o = vad_pop(&g_queue);
    set_int(env, st, "nVadStatus", o ? o->status : 0);
    set_int(env, st, "nFrame", o ? o->frame : g_frame_no);
    if (o) {
        jfieldID fConf = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, st), "fVadConfidence", "F");
        (*env)->SetFloatField(env, st, fConf, o->confidence);
    }
    set_bytes(env, st, "audios", o ? o->pcm : NULL, o ? o->len : 0);
    set_int(env, st, "size", o ? o->len : 0);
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
        int ms = str_int(env, value, 2000);
        g_end_frames = ms / 10 > 0 ? ms / 10 : 1;
    } else if (key_is(env, key, "wvad_param_energy_threshold")) {
        int t = str_int(env, value, 500);
        g_threshold = t > 0 ? t : 500;
    }
    return 0;
}

/* Volume of the given audio, or of the last frame when none is given. */
JNIEXPORT jint JNICALL Java_com_solnetor_hpr_yd_vad_EVad_nativeCalcVol(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!audio || len <= 0) {
        return g_last_volume;
    }
    return level_to_volume(array_level(env, audio, len));
}
