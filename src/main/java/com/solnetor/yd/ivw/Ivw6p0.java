/*
 * Binds static native methods for wake-word and voiceprint work over global state, instances
 * addressed by long handles, and resources described by ResSet. loadLibrary loads one or more
 * libraries and records success in a shared static flag. Native calls need that success first,
 * since unbound native methods throw UnsatisfiedLinkError. Two independent static callbacks
 * receive results: onVpr forwards to a KeyValueSetter and onWakeup to an IWakeupCallback, and each
 * returns 0 when nothing is set.
 */
package com.solnetor.yd.ivw;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.speechsdk.core.KeyValueSetter;
import com.solnetor.yd.common.ResSet;

public class Ivw6p0 {
	private static final String TAG = Ivw6p0.class.getSimpleName();
	
	public interface IWakeupCallback {
		/**
		 * @param param: user define
		 * @param jsonString: wakeup info string from SDK
		 */
		int onWakeup(Object param, String jsonString);
	}

	/**
	 * Registered separately from mWakeupCallback, and each setter replaces only its own field.
	 */
	private static KeyValueSetter mVprCallback = null;
	private static IWakeupCallback mWakeupCallback = null;

	public static void setVprCallback(KeyValueSetter callback) {
		mVprCallback = callback;
	}

	public static void setWakeupCallback(IWakeupCallback callback) {
		mWakeupCallback = callback;
	}
	
	private static boolean mIsJniLoaded = false;

	public static boolean isJniLoaded() {
		return mIsJniLoaded;
	}
	
	public static boolean loadLibrary(Context context, String libName, boolean libNameWithPath) {
		if (mIsJniLoaded) {
			return mIsJniLoaded;
		}
		try {
			do {
				if (TextUtils.isEmpty(libName)) {
					Log.e(TAG, "loadLibrary name is empty");
					break;
				}
				// Splitting on ';' makes "a;b" load a and then b; if b throws, a stays loaded and
				// the flag stays false.
				String[] names = libName.split(";");
				if (names == null || names.length == 0) {
					Log.e(TAG, "loadLibrary names is empty, name = " + libName);
					break;
				}
				for (String name : names) {
					if (libNameWithPath) {
						System.load(name);
					} else {
						try {
							System.loadLibrary(name);
						} catch (UnsatisfiedLinkError e) {
							// fall back to the app's native library directory
							String lib_path = context.getApplicationInfo().nativeLibraryDir;
							String pkg_name = context.getPackageName();
							// Builds "<dir>/lib<name>.so", so "foo" in "/x/lib" becomes
							// "/x/lib/libfoo.so"; reassigning the loop variable affects only this
							// iteration.
							name = String.format("%s/lib%s.so",
									lib_path == null ? "/data/data/" + pkg_name + "/lib" : lib_path,
									name);
							System.load(name);
						}
					}
				}
			} while (false);
			mIsJniLoaded = true;
		} catch (Throwable t) {
			Log.e(TAG, "loadLibrary error", t);
		}
		return mIsJniLoaded;
	}

	private static int onVpr(Object param, String result) {
		// A single read means a concurrent setVprCallback cannot swap the object between the null
		// check and the call.
		KeyValueSetter callback = mVprCallback;
		if (callback != null) {
			return callback.setValue(param, result);
		}
		return 0;
	}
	private static int onWakeup(Object object, String json) {
		IWakeupCallback callback = mWakeupCallback;
		if (callback != null) {
			return callback.onWakeup(object, json);
		}
		return 0;
	}
	
	public static native String JniGetVersion();

	/**
	 * Takes a long[] where the later instance methods take a long; the callee can write into an
	 * array slot, and the caller can read that value back.
	 */
	public static native int JniGlobalCreateInst(boolean loadModel, long[] inst);

	public static native int JniGlobalDestroyInst(long inst);

	public static native int JniGlobalSetParam(String params, String data);

	public static native String JniGlobalGetParam(String key);

	public static native int JniGlobalResAdd(ResSet resSet, byte[] res, int len);

	public static native int JniGlobalResSave(ResSet resSet, byte[][] res);

	public static native int JniGlobalResDelete(ResSet resSet);

	public static native int JniGlobalResUpdate(ResSet resSet, byte[] res, int resLen, ResSet[] newSet);

	public static native int JniGlobalResSetParam(ResSet resSet, String params, String data);

	public static native String JniGlobalResGetParam(ResSet resSet, String key);

	public static native int JniInitGlobal(String path, int mode);

	public static native int JniUninitGlobal();

	public static native int JniInstStart(long inst, ResSet[] set);

	public static native int JniInstStop(long inst);

	public static native int JniInstWrite(long inst, byte[] speech, int len);

	public static native int JniInstSetParam(long inst, String params, String data);

	public static native String JniInstGetParam(long inst, String key);

}
