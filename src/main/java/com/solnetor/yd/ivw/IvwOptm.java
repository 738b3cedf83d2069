/*
 * Loads one native library and keeps the result in a static flag, falling back to the app's native
 * library directory when the plain name is not found. Binds native methods to set parameters,
 * initialize, pass byte data with a length and path, and uninitialize.
 */
package com.solnetor.yd.ivw;

import android.content.Context;

import com.solnetor.speechsdk.core.Logger2;

public class IvwOptm {
	private static final String TAG = IvwOptm.class.getSimpleName();
	
	private static boolean mIsJniLoaded = false;
	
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
					String pkgName = ctxt.getPackageName();
					// Takes a single name only, with no ';' splitting here, so "a;b" is treated as
					// one library name.
					System.load(String.format("%s/lib%s.so", 
							libPath == null ? "/data/data/" + pkgName + "/lib" : libPath, 
							libName));
				}
			}
			// Stays false after any Throwable, including a failed fallback load.
			mIsJniLoaded = true;
		} catch (Throwable t) {
			Logger2.error(TAG, "loadLibrary error", t);
		}
		return mIsJniLoaded;
	}
    
	public static native String JniGetVersion();
	public static native int JniSetParam(String path, String resInfo);
	public static native int JniIvwOptimizeInit(String params, String path);
	public static native int JniIvwOptimizeUpload(byte[] wav, int length, String path);
	public static native int JniIvwOptimizeUninit();
}
