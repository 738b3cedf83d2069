/*
 * Stand-in for the local grammar recognizer's JNI library (libaitalkone2p0v2jni) of the speech
 * SDK's plain copy (com.solnetor.yd.aitalk.AitalkOne2p0v2), which can't be had and which no
 * package here serves. It loads, takes settings and paths, and answers every recognition,
 * grammar, network and lexicon call with the engine's "not supported" status (6, which the SDK
 * turns into 23105); ending a lexicon that was never begun, or audio that was never started,
 * answers "invalid call" (11). It never calls back with a result.
 */
#include "common.h"

#define NOT_SUPPORTED 6
#define INVALID_CALL 11

JNIEXPORT jstring JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "aitalk-stand-in-1.0");
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniSetParam(JNIEnv *env, jclass cls, jstring key, jstring value) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniSetGrmGrammarPath(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniSetRecogGrammarPath(JNIEnv *env, jclass cls, jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniRecogCreate(JNIEnv *env, jclass cls, jint id, jint frameSize, jstring res) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniBuildGrammar(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniCommitNetwork(JNIEnv *env, jclass cls, jstring name, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniLoadNetwork(JNIEnv *env, jclass cls, jstring name, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniUnloadNetwork(JNIEnv *env, jclass cls, jstring name, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniUpdateGrammar(JNIEnv *env, jclass cls, jstring name, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniBeginLexicon(JNIEnv *env, jclass cls, jstring name, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniAddLexiconItem(JNIEnv *env, jclass cls, jstring word, jint id) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniEndLexicon(JNIEnv *env, jclass cls, jstring name) {
    return INVALID_CALL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniStart(JNIEnv *env, jclass cls, jstring scenes, jint frameSize) {
    return NOT_SUPPORTED;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniAppendData(JNIEnv *env, jclass cls, jbyteArray data, jint len) {
    return INVALID_CALL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniEndData(JNIEnv *env, jclass cls) {
    return INVALID_CALL;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniStop(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_solnetor_yd_aitalk_AitalkOne2p0v2_JniDestroy(JNIEnv *env, jclass cls) {
    return 0;
}
