/*
 * Helpers shared by the native stand-ins: each .c file of stubs/native/<lib>/ includes it, and
 * build.sh puts this folder on the include path. Everything here is static and keeps no state of
 * its own: each .c file, and so each SDK copy, keeps its own. Audio is 16-bit little-endian mono
 * 16 kHz, cut into 10 ms frames.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_BYTES 320 /* 10 ms */
#define LOUD 500.0      /* mean absolute level of a loud frame */

/* Mean absolute sample level of bytes of audio. */
static inline double frame_level(const void *audio, int bytes) {
    const unsigned char *pcm = audio;
    int n = bytes / 2;
    double sum = 0;
    for (int i = 0; i < n; i++) {
        short s = (short) (pcm[2 * i] | (pcm[2 * i + 1] << 8));
        sum += fabs((double) s);
    }
    return n > 0 ? sum / n : 0;
}

/* Level of the first len bytes of a Java byte array. */
static inline double array_level(JNIEnv *env, jbyteArray audio, int len) {
    jsize n = (*env)->GetArrayLength(env, audio);
    jbyte *data = (*env)->GetByteArrayElements(env, audio, NULL);
    double level = frame_level(data, len > n ? n : len);
    (*env)->ReleaseByteArrayElements(env, audio, data, JNI_ABORT);
    return level;
}

/* Collects len bytes of a Java byte array into whole frames in part (a partial one waits there for
 * the next write) and hands each whole frame to fn(env, cls, state, frame). */
typedef void (*frame_fn)(JNIEnv *env, jclass cls, void *state, const unsigned char *frame);

static inline void cut_frames(JNIEnv *env, jclass cls, void *state, jbyteArray audio, int len,
                              unsigned char *part, int *part_len, frame_fn fn) {
    jsize n = (*env)->GetArrayLength(env, audio);
    len = len > n ? n : len;
    jbyte *data = (*env)->GetByteArrayElements(env, audio, NULL);
    for (int pos = 0; pos < len;) {
        int take = FRAME_BYTES - *part_len < len - pos ? FRAME_BYTES - *part_len : len - pos;
        memcpy(part + *part_len, data + pos, take);
        *part_len += take;
        pos += take;
        if (*part_len == FRAME_BYTES) {
            *part_len = 0;
            fn(env, cls, state, part);
        }
    }
    (*env)->ReleaseByteArrayElements(env, audio, data, JNI_ABORT);
}

/* A run of loud frames, in which quiet gaps shorter than 150 ms count. */
typedef struct {
    long frame_no, run_start;
    int run, quiet;
    double run_level;
} run_t;

/* Takes the level of the next frame; 1 when the run is over: 150 ms of quiet after it, or 1.5 s
 * long. The caller reads the run, then clears it with run_clear. */
static inline int run_step(run_t *r, double level) {
    r->frame_no++;
    if (level >= LOUD) {
        if (r->run == 0) {
            r->run_start = r->frame_no;
        }
        r->run += 1 + r->quiet;
        r->quiet = 0;
        r->run_level += level;
        return r->run >= 150;
    }
    if (r->run > 0 && ++r->quiet >= 15) {
        r->quiet = 0;
        return 1;
    }
    return 0;
}

static inline void run_clear(run_t *r) {
    r->run = r->quiet = 0;
    r->run_level = 0;
}

/* Mean level of the run's loud frames over its length. */
static inline double run_mean(const run_t *r) {
    return r->run_level / (r->run > 0 ? r->run : 1);
}

/* Keeps a global reference to the Java class that the callbacks go to. */
static inline void keep_class(JNIEnv *env, jclass *kept, jclass cls) {
    if (!*kept && cls) {
        *kept = (jclass) (*env)->NewGlobalRef(env, cls);
    }
}

/* Calls cls's static int method(Object, String) with the instance handle (boxed as a Long, or
 * null when 0) and a JSON result. */
static inline void call_json(JNIEnv *env, jclass cls, const char *method, jlong handle, const char *json) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, method, "(Ljava/lang/Object;Ljava/lang/String;)I");
    if (!m) {
        return;
    }
    jobject h = NULL;
    if (handle) {
        jclass longCls = (*env)->FindClass(env, "java/lang/Long");
        jmethodID valueOf = (*env)->GetStaticMethodID(env, longCls, "valueOf", "(J)Ljava/lang/Long;");
        if (!valueOf) {
            return;
        }
        h = (*env)->CallStaticObjectMethod(env, longCls, valueOf, handle);
    }
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallStaticIntMethod(env, cls, m, h, s);
    (*env)->DeleteLocalRef(env, s);
    if (h) {
        (*env)->DeleteLocalRef(env, h);
    }
}

/* Calls cls's static void method(). */
static inline void call_void(JNIEnv *env, jclass cls, const char *method) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, method, "()V");
    if (m) {
        (*env)->CallStaticVoidMethod(env, cls, m);
    }
}

/* Hands len bytes of audio to cls's static onNativeOutputAudio(byte[], int). */
static inline void call_audio(JNIEnv *env, jclass cls, const void *data, int len) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "onNativeOutputAudio", "([BI)V");
    if (m && len > 0) {
        jbyteArray arr = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
        (*env)->CallStaticVoidMethod(env, cls, m, arr, len);
        (*env)->DeleteLocalRef(env, arr);
    }
}

/* Whether a Java string equals name (0 for null). */
static inline int key_is(JNIEnv *env, jstring key, const char *name) {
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

/* The number in a Java string, or def for null or "". */
static inline int str_int(JNIEnv *env, jstring s, int def) {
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

/* Field access by name; a field that is missing is left alone (or reads as empty). */
static inline void set_int(JNIEnv *env, jobject obj, const char *name, int v) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    if (f) {
        (*env)->SetIntField(env, obj, f, v);
    }
}

/* Sets a byte[] field to a copy of len bytes, or to null when len is 0. */
static inline void set_bytes(JNIEnv *env, jobject obj, const char *name, const void *data, int len) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[B");
    if (f) {
        jbyteArray arr = NULL;
        if (len > 0) {
            arr = (*env)->NewByteArray(env, len);
            (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
        }
        (*env)->SetObjectField(env, obj, f, arr);
    }
}

/* Length of a byte[] field, 0 when it is null. */
static inline int bytes_len(JNIEnv *env, jobject obj, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[B");
    jbyteArray data = f ? (jbyteArray) (*env)->GetObjectField(env, obj, f) : NULL;
    return data ? (*env)->GetArrayLength(env, data) : 0;
}

/* Results of a VAD waiting for nativeRead, in a ring that is allocated at the first push. */
typedef struct {
    int status, frame, len;
    float confidence;
    unsigned char pcm[FRAME_BYTES * 3];
} vad_out;

typedef struct {
    vad_out *q;
    int size, head, tail;
} vad_queue;

/* Queues a result with len bytes of audio (zeros when pcm is null); dropped when the ring is full. */
static inline void vad_push(vad_queue *vq, int status, int frame, float confidence, const void *pcm, int len) {
    if (!vq->q) {
        vq->q = calloc(vq->size, sizeof *vq->q);
    }
    int next = (vq->tail + 1) % vq->size;
    if (next == vq->head) {
        return;
    }
    vad_out *o = &vq->q[vq->tail];
    o->status = status;
    o->frame = frame;
    o->confidence = confidence;
    o->len = len;
    if (pcm) {
        memcpy(o->pcm, pcm, len);
    } else {
        memset(o->pcm, 0, len);
    }
    vq->tail = next;
}

/* The oldest result, or null when none waits. */
static inline vad_out *vad_pop(vad_queue *vq) {
    if (vq->head == vq->tail) {
        return NULL;
    }
    vad_out *o = &vq->q[vq->head];
    vq->head = (vq->head + 1) % vq->size;
    return o;
}

/* Engine instances and resources live in tables of count slots of size bytes; each slot starts
 * with its int "used" (and, for resources, its int id). An instance handle is its index + 1. */
static inline jint slot_new(JNIEnv *env, void *table, size_t size, int count, jlongArray handle) {
    for (int i = 0; i < count; i++) {
        int *used = (int *) ((char *) table + i * size);
        if (!*used) {
            memset(used, 0, size);
            *used = 1;
            jlong h = i + 1;
            if (handle && (*env)->GetArrayLength(env, handle) > 0) {
                (*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
            }
            return 0;
        }
    }
    return 10010;
}

static inline void *slot_of(void *table, size_t size, int count, jlong handle) {
    int *used = handle >= 1 && handle <= count ? (int *) ((char *) table + (handle - 1) * size) : NULL;
    return used && *used ? used : NULL;
}

/* The resource slot with this id, else (when free is set) the first free slot, else null. */
static inline void *res_slot(void *table, size_t size, int count, int id, int free) {
    int *spare = NULL;
    for (int i = 0; i < count; i++) {
        int *slot = (int *) ((char *) table + i * size);
        if (slot[0] && slot[1] == id) {
            return slot;
        }
        if (free && !slot[0] && !spare) {
            spare = slot;
        }
    }
    return spare;
}

/* The mId of a ResSet (-1 for null), and its mType into type when type is given. */
static inline int res_id(JNIEnv *env, jobject res, char *type, int type_len) {
    if (type) {
        type[0] = 0;
    }
    if (!res) {
        return -1;
    }
    jclass rc = (*env)->GetObjectClass(env, res);
    jfieldID fid = (*env)->GetFieldID(env, rc, "mId", "I");
    jfieldID ftype = type ? (*env)->GetFieldID(env, rc, "mType", "Ljava/lang/String;") : NULL;
    jstring js = ftype ? (jstring) (*env)->GetObjectField(env, res, ftype) : NULL;
    if (js) {
        const char *s = (*env)->GetStringUTFChars(env, js, NULL);
        snprintf(type, type_len, "%s", s);
        (*env)->ReleaseStringUTFChars(env, js, s);
    }
    return fid ? (*env)->GetIntField(env, res, fid) : -1;
}

/* The resource ids of an engine that keeps a resource by its id alone. */
#define MAX_IDS 32

typedef struct {
    int ids[MAX_IDS];
    int count;
} id_set_t;

static inline int ids_has(const id_set_t *s, int id) {
    for (int i = 0; i < s->count; i++) {
        if (s->ids[i] == id) {
            return 1;
        }
    }
    return 0;
}

static inline void ids_add(id_set_t *s, int id) {
    if (!ids_has(s, id) && s->count < MAX_IDS) {
        s->ids[s->count++] = id;
    }
}

static inline void ids_drop(id_set_t *s, int id) {
    for (int i = 0; i < s->count; i++) {
        if (s->ids[i] == id) {
            s->ids[i] = s->ids[--s->count];
            break;
        }
    }
}

/* Whether a ResSet of the list is in the set. */
static inline int ids_any(JNIEnv *env, const id_set_t *s, jobjectArray list) {
    int n = list ? (*env)->GetArrayLength(env, list) : 0;
    int found = 0;
    for (int i = 0; i < n; i++) {
        jobject r = (*env)->GetObjectArrayElement(env, list, i);
        found |= ids_has(s, res_id(env, r, NULL, 0));
        (*env)->DeleteLocalRef(env, r);
    }
    return found;
}
