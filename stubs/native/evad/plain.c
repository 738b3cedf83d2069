/*
 * Stand-in for the voice activity detector library (libevad) of the speech SDK's plain copy
 * (com.solnetor.yd.vad.EVad), which can't be had. It needs its model resource (any non-empty
 * bytes) before an instance can be created. It takes 16-bit mono 16 kHz audio in 10 ms frames and
 * finds speech by frame level: 3 loud frames start speech, 50 quiet frames (500 ms) end it.
 * nativeRead hands the frames back one at a time with their status: 1 the first frame of speech
 * (with the frames that started it), 2 speech, 3 the end of speech, then 4 once; 0 when it has
 * nothing more to give. nativeCalcVol gives the level of a buffer (0-30), or with no buffer the
 * bytes still waiting to be read.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define E_FRAME 320
#define E_LOUD 500.0
#define E_QUEUE 4096

typedef struct {
    int status;
    long frame;
    int len;
    unsigned char pcm[E_FRAME * 3];
} e_out_t;

static int e_has_res, e_inst, e_started;
static long e_frame_no;
static int e_loud_run, e_quiet_run, e_in_speech, e_end_sent;
static unsigned char e_part[E_FRAME];
static int e_part_len;
static unsigned char e_lead[E_FRAME * 3];
static e_out_t *e_queue;
static int e_head, e_tail;

static double e_level(const unsigned char *pcm, int bytes) {
    int n = bytes / 2;
    double sum = 0;
    for (int i = 0; i < n; i++) {
        short s = (short) (pcm[2 * i] | (pcm[2 * i + 1] << 8));
        sum += fabs((double) s);
    }
    return n > 0 ? sum / n : 0;
}

static void e_push(int status, const unsigned char *pcm, int len) {
    if (!e_queue) {
        e_queue = calloc(E_QUEUE, sizeof *e_queue);
    }
    int next = (e_tail + 1) % E_QUEUE;
    if (next == e_head) {
        return;
    }
    e_queue[e_tail].status = status;
    e_queue[e_tail].frame = e_frame_no;
    e_queue[e_tail].len = len;
    if (len > 0) {
        memcpy(e_queue[e_tail].pcm, pcm, len);
    }
    e_tail = next;
}

static void e_reset(void) {
    e_frame_no = 0;
    e_loud_run = e_quiet_run = e_in_speech = e_end_sent = 0;
    e_part_len = 0;
    e_head = e_tail = 0;
}

static void e_feed_frame(const unsigned char *frame) {
    int loud = e_level(frame, E_FRAME) >= E_LOUD;
    if (e_end_sent) {
        e_frame_no++;
        return;
    }
    if (!e_in_speech) {
        if (loud) {
            memcpy(e_lead + e_loud_run * E_FRAME, frame, E_FRAME);
            if (++e_loud_run == 3) {
                e_in_speech = 1;
                e_push(1, e_lead, 3 * E_FRAME);
            }
        } else {
            e_loud_run = 0;
        }
    } else if (loud) {
        e_quiet_run = 0;
        e_push(2, frame, E_FRAME);
    } else if (++e_quiet_run >= 50) {
        e_push(3, frame, E_FRAME);
        e_push(4, NULL, 0);
        e_end_sent = 1;
    } else {
        e_push(2, frame, E_FRAME);
    }
    e_frame_no++;
}

static void e_set_int(JNIEnv *env, jobject obj, jclass c, const char *name, int v) {
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    if (f) {
        (*env)->SetIntField(env, obj, f, v);
    }
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeInit(JNIEnv *env, jclass cls, jstring args) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeUninit(JNIEnv *env, jclass cls) {
    e_has_res = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeAddResource(JNIEnv *env, jclass cls, jobject res) {
    if (!res) {
        return 10005;
    }
    jclass rc = (*env)->GetObjectClass(env, res);
    jfieldID f = (*env)->GetFieldID(env, rc, "resUri", "[B");
    jbyteArray data = f ? (jbyteArray) (*env)->GetObjectField(env, res, f) : NULL;
    if (!data || (*env)->GetArrayLength(env, data) == 0) {
        return 10005;
    }
    e_has_res = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeDeleteResource(JNIEnv *env, jclass cls, jobject res) {
    e_has_res = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeCreateInst(JNIEnv *env, jclass cls) {
    if (!e_has_res) {
        return 10005;
    }
    e_inst = 1;
    e_reset();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeDestroyInst(JNIEnv *env, jclass cls) {
    e_inst = 0;
    e_started = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeStart(JNIEnv *env, jclass cls, jobject res) {
    if (!e_inst) {
        return 10002;
    }
    e_reset();
    e_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeStop(JNIEnv *env, jclass cls) {
    e_started = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeWriteAudio(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!e_started) {
        return 10002;
    }
    if (!audio || len <= 0) {
        return 0;
    }
    jbyte *buf = (*env)->GetByteArrayElements(env, audio, NULL);
    for (int pos = 0; pos < len;) {
        int take = E_FRAME - e_part_len;
        if (take > len - pos) {
            take = len - pos;
        }
        memcpy(e_part + e_part_len, buf + pos, take);
        e_part_len += take;
        pos += take;
        if (e_part_len == E_FRAME) {
            e_part_len = 0;
            e_feed_frame(e_part);
        }
    }
    (*env)->ReleaseByteArrayElements(env, audio, buf, JNI_ABORT);
    return 0;
}

/* Ends the audio: speech still open ends here. */
JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeFlush(JNIEnv *env, jclass cls) {
    if (!e_started) {
        return 10002;
    }
    if (!e_end_sent) {
        if (e_in_speech) {
            e_push(3, NULL, 0);
        }
        e_push(4, NULL, 0);
        e_end_sent = 1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeRead(JNIEnv *env, jclass cls, jobject status) {
    if (!status) {
        return 10005;
    }
    jclass sc = (*env)->GetObjectClass(env, status);
    if (e_head == e_tail) {
        e_set_int(env, status, sc, "nVadStatus", 0);
        e_set_int(env, status, sc, "size", 0);
        return 0;
    }
    e_out_t *o = &e_queue[e_head];
    e_head = (e_head + 1) % E_QUEUE;
    e_set_int(env, status, sc, "nVadStatus", o->status);
    e_set_int(env, status, sc, "nFrame", (int) o->frame);
    e_set_int(env, status, sc, "size", o->len);
    jfieldID fa = (*env)->GetFieldID(env, sc, "audios", "[B");
    if (fa) {
        jbyteArray arr = NULL;
        if (o->len > 0) {
            arr = (*env)->NewByteArray(env, o->len);
            (*env)->SetByteArrayRegion(env, arr, 0, o->len, (jbyte *) o->pcm);
        }
        (*env)->SetObjectField(env, status, fa, arr);
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_vad_EVad_nativeGetParameter(JNIEnv *env, jclass cls, jstring key) {
    if (!key) {
        return NULL;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int model = strcmp(k, "wvad_param_model_type") == 0;
    (*env)->ReleaseStringUTFChars(env, key, k);
    return model ? (*env)->NewStringUTF(env, "energy") : NULL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeSetParameter(JNIEnv *env, jclass cls, jstring key, jstring value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeCalcVol(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!audio || len <= 0) {
        int pending = 0;
        for (int i = e_head; i != e_tail; i = (i + 1) % E_QUEUE) {
            pending += e_queue[i].len;
        }
        return pending;
    }
    jbyte *buf = (*env)->GetByteArrayElements(env, audio, NULL);
    double level = e_level((const unsigned char *) buf, len);
    (*env)->ReleaseByteArrayElements(env, audio, buf, JNI_ABORT);
    int vol = level <= 1 ? 0 : (int) (20.0 * log10(level) / 3.0);
    return vol > 30 ? 30 : vol;
}
