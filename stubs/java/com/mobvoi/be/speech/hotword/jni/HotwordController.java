/*
 * Stand-in for Mobvoi's hotword engine controller (com.mobvoi.be.speech.hotword.jni), a vendor
 * library of the device. Its work is done by the native stand-in libhotword
 * (stubs/native/hotword/hotword.c), which the app loads itself.
 */
package com.mobvoi.be.speech.hotword.jni;

public class HotwordController {
    private long handle;
    private final HotwordEventInterface listener;

    public HotwordController(HotwordEventInterface listener) {
        this.listener = listener;
        this.handle = nativeCreate();
    }

    private native long nativeCreate();

    /** Reads the hotword from the model file (its first line); 0 on success. */
    public native int LoadModelFile(String path);

    public native void StartDetecting();

    public native void EndDetecting();

    /** Feeds 16 kHz mono samples; a detection calls the listener on this thread. */
    public native void SendSpeechFrame(short[] samples, int length);

    public native void delete();
}
