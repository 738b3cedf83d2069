/*
 * Stand-in for Mobvoi's hotword engine callback (com.mobvoi.be.speech.hotword.jni), a vendor
 * library of the device. The native stand-in (stubs/native/hotword) calls it on a detection.
 */
package com.mobvoi.be.speech.hotword.jni;

public abstract class HotwordEventInterface {
    /** frameIndex: the 10 ms frame at which the hotword ended. */
    public abstract void OnHotwordDetected(int frameIndex, String hotword, float confidence);
}
