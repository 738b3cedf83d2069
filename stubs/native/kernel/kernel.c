/*
 * Stand-in for the grammar recognizer's kernel library (libkernel), which the plain speech-SDK
 * copy loads before its JNI library ("kernel;aitalkone2p0v2jni", com.solnetor.yd.aitalk
 * .AitalkOne2p0v2) and which can't be had. The JNI stand-in (aitalkone2p0v2jni) needs nothing
 * from it, so it is empty: it only has to load.
 */
