/*
 * Binds static native methods for global setup, handle-based instances, ResSet resources and noise
 * mixing, behind a one-time library loader and one static result callback. loadLibrary must
 * succeed before any native method is called, because an unbound native method throws
 * UnsatisfiedLinkError. The loaded flag and the callback are static, so every caller in the
 * process shares them. Results passed to onVpr go to the registered KeyValueSetter.
 */
package com.solnetor.yd.ivpr;

import android.content.Context;

import com.solnetor.speechsdk.core.KeyValueSetter;
import com.solnetor.yd.common.ResSet;

public class Ivpr {
	private static final String TAG = "Ivpr";

	/**
	 * Each setCallback replaces this rather than adding to it; while it is null, onVpr drops the
	 * result and returns 0.
	 */
	private static KeyValueSetter mCallback = null;

	public static void setCallback(KeyValueSetter callback) {
		mCallback = callback;
	}
	
	private static boolean mIsJniLoaded = false;

	public static String getVersion() {
		// Guards the native call so that, before loading, the caller gets an empty string instead
		// of an UnsatisfiedLinkError.
		if (mIsJniLoaded) {
			return JniGetVersion();
		}
		return "";
	}

	public static boolean isJniLoaded() {
		return mIsJniLoaded;
	}
	
	public static boolean loadLibrary(Context ctxt, String libName, boolean libNameWithPath) {
		if (mIsJniLoaded) {
			return mIsJniLoaded;
		}
		try {
			if (libNameWithPath) {
				System.load(libName);
			} else {
				try {
					System.loadLibrary(libName);
				} catch (UnsatisfiedLinkError e) {
					// fall back to the app's native library directory
					String libPath = ctxt.getApplicationInfo().nativeLibraryDir;
					// For example, libName "foo" with a native directory of "/x/lib" loads
					// "/x/lib/libfoo.so"; a null directory switches to "/data/data/<package>/lib".
					String pkgName = ctxt.getPackageName();
					System.load(String.format("%s/lib%s.so", 
							libPath == null ? "/data/data/" + pkgName + "/lib" : libPath, 
							libName));
				}
			}
			// Only reached when a load returns normally; any Throwable skips it, so a later call
			// tries again.
			mIsJniLoaded = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return mIsJniLoaded;
	}

    private static int onVpr(Object userData, String result) {
		// A local copy keeps the null check and the call on the same object if setCallback runs at
		// the same time.
		KeyValueSetter callback = mCallback;
		if (callback != null) {
			return callback.setValue(userData, result);
		}
		return 0;
	}
	
	public static native String JniGetVersion();
	
	public static native int JniGlobalCreateInst(boolean loadModel, long[] inst);
	public static native int JniGlobalDestroyInst(long inst);
	public static native int JniGlobalSetParam(String params, String data);
	public static native String JniGlobalGetParam(String key);
	
	public static native int JniGlobalResAdd(ResSet resSet, byte[] speech, int len);
	public static native int JniGlobalResSave(ResSet resSet, byte[][] speech);
	public static native int JniGlobalResDelete(ResSet resSet);
	public static native int JniGlobalResSetParam(ResSet resSet, String params, String data);
	public static native String JniGlobalResGetParam(ResSet resSet, String key);
    public static native int JniGlobalResUpdate(ResSet resSet, byte[] res, int resLen, ResSet[] newSet);
	
    public static native int JniInitGlobal(String path);
    public static native int JniUninitGlobal();
    
    public static native int JniInstStart(long inst, ResSet[] set);
    public static native int JniInstStop(long inst);
    public static native int JniInstWrite(long inst, byte[] speech, int len);
    public static native int JniInstSetParam(long inst, String params, String data);
    public static native String JniInstGetParam(long inst, String key);
    
    public static native int JniNoiseMix(float ratio, short[] ivector1, short[] ivector2, short[] ovector);
    public static native byte[] JniNoiseQuery(int is_dt);
}
