/*
 * Stand-in for the keyword-spotting engine behind com.vivo.kwssdk.KeyWordSpot (libnative-kws, a
 * vendor engine that is not shipped). It spots a "keyword" as a run of speech found by frame
 * energy: 16 kHz 16-bit mono PCM is cut into 20 ms frames; a frame whose RMS is above the
 * threshold is speech; a run of at least MIN_SPEECH_FRAMES speech frames followed by
 * END_SILENCE_FRAMES quiet ones is a detection. proccess returns the score (1..100) on a
 * detection, 0 while listening and -1 when the engine is not initialised.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define FRAME_SAMPLES 320
#define SPEECH_RMS 500.0
#define MIN_SPEECH_FRAMES 10
#define END_SILENCE_FRAMES 5

static int kws_ready;
static int speech_frames;
static int silence_frames;
static double speech_energy;
static short pending[FRAME_SAMPLES];
static int pending_count;

static void kws_reset(void) {
    speech_frames = 0;
    silence_frames = 0;
    speech_energy = 0;
    pending_count = 0;
}

static int kws_frame(const short *frame) {
    double sum = 0;
    for (int i = 0; i < FRAME_SAMPLES; i++) {
        sum += (double) frame[i] * frame[i];
    }
    double rms = sqrt(sum / FRAME_SAMPLES);
    if (rms > SPEECH_RMS) {
        speech_frames++;
        speech_energy += rms;
        silence_frames = 0;
        return 0;
    }
    if (speech_frames == 0) {
        return 0;
    }
    if (++silence_frames < END_SILENCE_FRAMES) {
        return 0;
    }
    int score = 0;
    if (speech_frames >= MIN_SPEECH_FRAMES) {
        double mean = speech_energy / speech_frames;
        score = (int) (mean / 100.0);
        score = score < 1 ? 1 : (score > 100 ? 100 : score);
    }
    speech_frames = 0;
    speech_energy = 0;
    silence_frames = 0;
    return score;
}

JNIEXPORT void JNICALL Java_com_vivo_kwssdk_KeyWordSpot_nativeInit(JNIEnv *env, jclass clazz, jobject weak_self, jint mode) {
    kws_reset();
    kws_ready = 1;
}

JNIEXPORT void JNICALL Java_com_vivo_kwssdk_KeyWordSpot_nativeDeinit(JNIEnv *env, jclass clazz) {
    kws_reset();
    kws_ready = 0;
}

JNIEXPORT jshort JNICALL Java_com_vivo_kwssdk_KeyWordSpot_proccess(JNIEnv *env, jclass clazz, jbyteArray data, jint length) {
    if (!kws_ready || data == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, data);
    if (length > size) {
        length = size;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int result = 0;
    for (int i = 0; i + 1 < length; i += 2) {
        pending[pending_count++] = (short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8));
        if (pending_count == FRAME_SAMPLES) {
            pending_count = 0;
            int score = kws_frame(pending);
            if (score > 0 && result == 0) {
                result = score;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return (jshort) result;
}
