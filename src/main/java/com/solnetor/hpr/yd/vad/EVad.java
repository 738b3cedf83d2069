/*
 * Wraps the native VAD library in static methods, so one loaded library and one loaded flag serve
 * the whole process. Resource carries a model's id, types, URI bytes and authorization info into
 * the add, start and delete calls, and ReadStatus receives the frame, status, confidence and audio
 * of a read. Every native method returns an int status, except nativeGetParameter, which returns a
 * String.
 */
package com.solnetor.hpr.yd.vad;

import android.content.Context;
import android.util.Log;

/**
 * Static JNI bindings for the VAD engine. The native methods can only be called after loadLibrary
 * has returned true.
 */
public class EVad {
    /**
     * Set only after a load succeeds, and never cleared.
     */
    private static boolean mIsJniLoaded;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    public static class Resource {
        public int id;
        public String resType;
        public String resLoadType;
        public byte[] resUri;
        public String AuthorizationInfo;

        public Resource(int id, String resType, String resLoadType, byte[] resUri, String authorizationInfo) {
            this.id = id;
            this.resType = resType;
            this.resLoadType = resLoadType;
            this.resUri = resUri;
            AuthorizationInfo = authorizationInfo;
        }
    }

    /**
     * Output holder that nativeRead fills in.
     */
    public static class ReadStatus {
        public int nFrame;
        public int nVadStatus;
        public float fVadConfidence;
        public byte[] audios;
        public int size;

        public ReadStatus(int nFrame, int nVadStatus, float fVadConfidence, byte[] audios, int size) {
            this.nFrame = nFrame;
            this.nVadStatus = nVadStatus;
            this.fVadConfidence = fVadConfidence;
            this.audios = audios;
            this.size = size;
        }

        /**
         * Empty holder for nativeRead to fill; its fields start at 0 and null.
         */
        public ReadStatus() {
        }
    }

    private static final String TAG = "EVad";

    public static native int nativeCreateInst();


    public static native int nativeInit(String args);

    public static native int nativeDeleteResource(Resource res);

    public static native int nativeAddResource(Resource res);

    public static native int nativeStart(Resource res);
    public static native int nativeStop();
    public static native int nativeUninit();
    public static native int nativeDestroyInst();

    public static native int nativeWriteAudio(byte[] audio, int len);

    public static native int nativeFlush();
    public static native int nativeRead(ReadStatus status);
    public static native String nativeGetParameter(String args);
    public static native int nativeSetParameter(String key, String value);

    public static native int nativeCalcVol(byte[] audio, int length);

    /**
     * When load is true, libName must be a full file path. Otherwise it is a bare name such as
     * "foo", which resolves to libfoo.so. Returns true at once if the library is already loaded.
     * Failures are logged rather than thrown.
     */
    public static boolean loadLibrary(Context ctx, String libName, boolean load) {
        // A second call returns true without touching libName or ctx.
        if(mIsJniLoaded) return mIsJniLoaded;
        try {
            if(load) {
                // Any failure here, including a wrong path, goes straight to the outer catch with
                // no fallback.
                System.load(libName);
            } else {
                try {
                    // Searches the app's and the system's library paths for lib<libName>.so.
                    System.loadLibrary(libName);
                } catch (UnsatisfiedLinkError e) {
                    // Falls back to the app's native library directory when the system search path
                    // misses the library.
                    String nativeLibDir = ctx.getApplicationInfo().nativeLibraryDir;
                    String pkgName = ctx.getPackageName();
                    if(nativeLibDir == null) {
                        // Used only if the application info gives no directory. Example: package
                        // a.b gives /data/data/a.b/lib.
                        nativeLibDir = "/data/data/" + pkgName + "/lib";
                    }

                    // Example: directory /x and name vad give /x/libvad.so.
                    String libFn = String.format("%s/lib%s.so", nativeLibDir, libName);
                    // A failure of this fallback is caught by the outer catch.
                    System.load(libFn);
                }
            }
            // Reached only when one of the loads returned without throwing.
            mIsJniLoaded = true;
        } catch (Throwable e) {
            // Throwable is caught, so an UnsatisfiedLinkError, a SecurityException or a null ctx
            // in the fallback all return false instead of propagating.
            Log.e(TAG, "loadLibrary error", e);
        }
        return mIsJniLoaded;
    }
}
