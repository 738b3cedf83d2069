/*
 * Stand-in for Mobvoi's native hotword engine behind
 * com.mobvoi.be.speech.hotword.jni.HotwordController. Plain work from its input: the hotword
 * is the first line of the model file; while detecting, 10 ms frames of 16 kHz audio with an
 * RMS over 500 are speech, and 0.2 s or more of speech followed by 0.3 s of silence is a
 * detection, reported to the Java listener with a confidence from the speech length; speech
 * that long still open when detection ends is reported then.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME 160
#define MIN_SPEECH 20
#define END_SILENCE 30

typedef struct {
    int detecting;
    int pending;
    double pending_sum;
    int speech;
    int silence;
    int frame;
    char word[256];
} hotword_state;

static hotword_state *get_state(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    return (hotword_state *) (intptr_t) (*env)->GetLongField(env, self, fid);
}

JNIEXPORT jlong JNICALL
Java_com_mobvoi_be_speech_hotword_jni_HotwordController_nativeCreate(JNIEnv *env, jobject self) {
    hotword_state *state = calloc(1, sizeof(hotword_state));
    return (jlong) (intptr_t) state;
}

JNIEXPORT jint JNICALL
Java_com_mobvoi_be_speech_hotword_jni_HotwordController_LoadModelFile(JNIEnv *env, jobject self, jstring path) {
    hotword_state *state = get_state(env, self);
    if (state == NULL || path == NULL) {
        return -1;
    }
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(cpath, "r");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (file == NULL) {
        return -1;
    }
    if (fgets(state->word, sizeof(state->word), file) == NULL) {
        state->word[0] = '\0';
    }
    fclose(file);
    state->word[strcspn(state->word, "\r\n")] = '\0';
    return 0;
}

static void report(JNIEnv *env, jobject self, hotword_state *state);

static void reset(hotword_state *state) {
    state->pending = 0;
    state->pending_sum = 0;
    state->speech = 0;
    state->silence = 0;
}

JNIEXPORT void JNICALL
Java_com_mobvoi_be_speech_hotword_jni_HotwordController_StartDetecting(JNIEnv *env, jobject self) {
    hotword_state *state = get_state(env, self);
    if (state != NULL) {
        reset(state);
        state->detecting = 1;
    }
}

JNIEXPORT void JNICALL
Java_com_mobvoi_be_speech_hotword_jni_HotwordController_EndDetecting(JNIEnv *env, jobject self) {
    hotword_state *state = get_state(env, self);
    if (state != NULL) {
        if (state->detecting && state->speech >= MIN_SPEECH) {
            report(env, self, state);
        }
        state->detecting = 0;
    }
}

static void report(JNIEnv *env, jobject self, hotword_state *state) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "listener",
                                      "Lcom/mobvoi/be/speech/hotword/jni/HotwordEventInterface;");
    jobject listener = (*env)->GetObjectField(env, self, fid);
    if (listener == NULL) {
        return;
    }
    jclass lcls = (*env)->GetObjectClass(env, listener);
    jmethodID mid = (*env)->GetMethodID(env, lcls, "OnHotwordDetected", "(ILjava/lang/String;F)V");
    float confidence = state->speech >= 50 ? 1.0f : state->speech / 50.0f;
    jstring word = (*env)->NewStringUTF(env, state->word);
    (*env)->CallVoidMethod(env, listener, mid, (jint) state->frame, word, (jfloat) confidence);
}

JNIEXPORT void JNICALL
Java_com_mobvoi_be_speech_hotword_jni_HotwordController_SendSpeechFrame(JNIEnv *env, jobject self,
                                                                       jshortArray samples, jint length) {
    hotword_state *state = get_state(env, self);
    if (state == NULL || samples == NULL || !state->detecting) {
        return;
    }
    jsize size = (*env)->GetArrayLength(env, samples);
    if (length > size) {
        length = size;
    }
    jshort *data = (*env)->GetShortArrayElements(env, samples, NULL);
    for (jint i = 0; i < length; i++) {
        state->pending_sum += (double) data[i] * data[i];
        if (++state->pending < FRAME) {
            continue;
        }
        int speech = sqrt(state->pending_sum / FRAME) > 500.0;
        state->pending = 0;
        state->pending_sum = 0;
        state->frame++;
        if (speech) {
            state->speech++;
            state->silence = 0;
        } else if (state->speech > 0 && ++state->silence >= END_SILENCE) {
            if (state->speech >= MIN_SPEECH) {
                report(env, self, state);
            }
            state->speech = 0;
            state->silence = 0;
        }
    }
    (*env)->ReleaseShortArrayElements(env, samples, data, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_com_mobvoi_be_speech_hotword_jni_HotwordController_delete(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    hotword_state *state = (hotword_state *) (intptr_t) (*env)->GetLongField(env, self, fid);
    (*env)->SetLongField(env, self, fid, 0);
    free(state);
}
