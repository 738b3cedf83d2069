/*
 * JNI bridge to the native-kws library, which loads when the class initializes; the constructor
 * passes native init a weak self-reference and the mode.
 */
package com.vivo.kwssdk;

import java.lang.ref.WeakReference;

public class KeyWordSpot {
    public KeyWordSpot(int mode) {
        nativeInit(new WeakReference(this), mode);
    }

    public void release() {
        nativeDeinit();
    }

    private static native void nativeDeinit();

    private static native void nativeInit(Object weakSelf, int mode);

    public static native short proccess(byte[] data, int length);

    static {
        System.loadLibrary("native-kws");
    }
}
