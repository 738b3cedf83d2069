/*
 * Stand-in for the voice activity detector library (libevad) of the speech SDK's plain copy
 * (com.solnetor.yd.vad.EVad), which can't be had. It needs its model resource (any non-empty
 * bytes) before an instance can be created. It takes 16-bit mono 16 kHz audio in 10 ms frames and
 * finds speech by frame level: 3 loud frames start speech, 50 quiet frames (500 ms) end it; when no
 * speech has started within the begin-of-speech time (wvad_param_vad_responsetimeout, in frames)
 * the stream ends without speech. nativeRead hands the frames back one at a time with their status:
 * 1 the first frame of speech (with the frames that started it), 2 speech, 3 the end of speech,
 * then 4 once; 0 when it has nothing more to give. nativeCalcVol gives the level of a buffer
 * (0-30), or with no buffer the bytes still waiting to be read.
 */
#include "common.h"

static int e_has_res, e_inst, e_started;
static long e_frame_no;
static int e_loud_run, e_quiet_run, e_in_speech, e_end_sent;
static int e_front_frames = 300;  /* begin-of-speech time in 10 ms frames */
static unsigned char e_part[FRAME_BYTES];
static int e_part_len;
static unsigned char e_lead[FRAME_BYTES * 3];
static vad_queue e_queue = {.size = 4096};

static void e_push(int status, const unsigned char *pcm, int len) {
    vad_push(&e_queue, status, (int) e_frame_no, 0.f, pcm, len);
}

static void e_reset(void) {
    e_frame_no = 0;
    e_loud_run = e_quiet_run = e_in_speech = e_end_sent = 0;
    e_part_len = 0;
    e_queue.head = e_queue.tail = 0;
}

static void e_feed_frame(JNIEnv *env, jclass cls, void *state, const unsigned char *frame) {
    int loud = frame_level(frame, FRAME_BYTES) >= LOUD;
    if (e_end_sent) {
        e_frame_no++;
        return;
    }
    if (!e_in_speech) {
        if (loud) {
            memcpy(e_lead + e_loud_run * FRAME_BYTES, frame, FRAME_BYTES);
            if (++e_loud_run == 3) {
                e_in_speech = 1;
                e_push(1, e_lead, 3 * FRAME_BYTES);
            }
        } else {
            e_loud_run = 0;
        }
        if (!e_in_speech && e_frame_no + 1 >= e_front_frames) {
            e_push(4, NULL, 0);
            e_end_sent = 1;
        }
    } else if (loud) {
        e_quiet_run = 0;
        e_push(2, frame, FRAME_BYTES);
    } else if (++e_quiet_run >= 50) {
        e_push(3, frame, FRAME_BYTES);
        e_push(4, NULL, 0);
        e_end_sent = 1;
    } else {
        e_push(2, frame, FRAME_BYTES);
    }
    e_frame_no++;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeInit(JNIEnv *env, jclass cls, jstring args) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeUninit(JNIEnv *env, jclass cls) {
    e_has_res = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeAddResource(JNIEnv *env, jclass cls, jobject res) {
    if (!res || bytes_len(env, res, "resUri") == 0) {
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
    cut_frames(env, cls, NULL, audio, len, e_part, &e_part_len, e_feed_frame);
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
    vad_out *o = vad_pop(&e_queue);
    set_int(env, status, "nVadStatus", o ? o->status : 0);
    if (o) {
        set_int(env, status, "nFrame", o->frame);
        set_bytes(env, status, "audios", o->pcm, o->len);
    }
    set_int(env, status, "size", o ? o->len : 0);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_vad_EVad_nativeGetParameter(JNIEnv *env, jclass cls, jstring key) {
    return key_is(env, key, "wvad_param_model_type") ? (*env)->NewStringUTF(env, "energy") : NULL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeSetParameter(JNIEnv *env, jclass cls, jstring key, jstring value) {
    if (key_is(env, key, "wvad_param_vad_responsetimeout")) {
        e_front_frames = str_int(env, value, e_front_frames);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_vad_EVad_nativeCalcVol(JNIEnv *env, jclass cls, jbyteArray audio, jint len) {
    if (!audio || len <= 0) {
        int pending = 0;
        for (int i = e_queue.head; i != e_queue.tail; i = (i + 1) % e_queue.size) {
            pending += e_queue.q[i].len;
        }
        return pending;
    }
    double level = array_level(env, audio, len);
    int vol = level <= 1 ? 0 : (int) (20.0 * log10(level) / 3.0);
    return vol > 30 ? 30 : vol;
}
