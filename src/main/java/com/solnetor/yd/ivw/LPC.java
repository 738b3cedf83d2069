package com.solnetor.yd.ivw;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * LPC JNI接口类
 */
public class LPC {
	private static final String TAG = LPC.class.getSimpleName();

	/**
	 * Static callback shared by all users; setCallback replaces it.
	 */
	private static LpcWakeupCallback mCallback = null;
	private static boolean mIsJniLoaded = false;
	/** JNI库是否已经加载完毕 */
	public static boolean isJniLoaded() {
		return mIsJniLoaded;
	}
	/**
	 * 加载JNI库
	 * @param context  Android Context
	 * @param name  库名称，注意多个库名称以;分割
	 * @param isAbsolutePath  是否绝对路径，如果是绝对路径则name项没有libxxx.so格式，只有/data/.../data/xxx/libxxx.so
	 * @return true，成功；false，失败。
	 */
	public static boolean loadLibrary(Context context, String name, boolean isAbsolutePath) {
		// Only success is cached, so a failed load can be retried.
		if (mIsJniLoaded) return mIsJniLoaded;
		try {
			// The do/while(false) lets an empty name break out, and the flag is still set to true
			// afterwards.
			do {
				if (TextUtils.isEmpty(name)) {
					Log.e(TAG, "loadLibrary name is empty");
					break;
				}
				String[] names = name.split(";");
				if (names == null || names.length == 0) {
					Log.e(TAG, "loadLibrary names is empty, name = " + name);
					break;
				}
				for (String each : names) {
					if (isAbsolutePath) System.load(each);
					else {
						// If the plain name is not found, this retries with the app's native
						// library directory.
						try {
							System.loadLibrary(each);
						} catch (UnsatisfiedLinkError e) {
							// fall back to the app's native library directory
							String lib_path = context.getApplicationInfo().nativeLibraryDir;
							String pkg_name = context.getPackageName();
							// For example, "abc" becomes "<nativeLibraryDir>/libabc.so". If
							// nativeLibraryDir is null, the /data/data/<package>/lib path is used
							// instead.
							each = String.format("%s/lib%s.so",
									lib_path == null ? "/data/data/" + pkg_name + "/lib" : lib_path,
									each);
							System.load(each);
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

	public static interface LpcWakeupCallback {
		/**
		 * 唤醒成功回调
		 * @param param : 用户传入的自定义参数
		 * @param extra : 唤醒SDK返回的唤醒信息
		 */
		int onWakeup(Object param, String extra);
	}
	/**
	 * 唤醒成功的回调，用于监听唤醒成功的结果
	 * @param param : 用户传入的自定义参数
	 * @param extra : 唤醒SDK返回的唤醒信息
	 * @return 回调的返回值，未设置回调时为0
	 */
	private static int onWakeup(Object param, String extra) {
		// Reads the field once into a local so a concurrent setCallback cannot null it between the
		// check and the call.
		LpcWakeupCallback callback = mCallback;
		if (callback != null) {
			return callback.onWakeup(param, extra);
		}
		return 0;
	}

	/**
	 * Passing null disables forwarding, so wakeups return 0 to the native side.
	 */
	public static void setCallback(LpcWakeupCallback callback) {
		mCallback = callback;
	}

	/* VERSION    ----------------------------------------------------------------------------------------------- */
	/**
	 * 获取当前版本信息
	 * @return 当前版本信息
	 */
	public static native String JniGetVersion();

	/* BASE    ----------------------------------------------------------------------------------------------- */
	/**
	 * 创建唤醒对象
	 * @param unlic_arg : 无授权唤醒的模型数据
	 * @param lic_arg : 有授权唤醒的模型数据
	 */
	public static native int JniCreate(byte[] unlic_arg, byte[] lic_arg);

	/**
	 * 销毁唤醒对象
	 */
	public static native int JniDestroy();

	/**
	 * 开始唤醒
	 */
	public static native int JniIvwStart();

	/**
	 * 结束唤醒
	 */
	public static native int JniIvwStop();

	/**
	 * 唤醒音频写入
	 * @param audio : 音频数据
	 * @param len : 音频长度
	 */
	public static native int JniIvwWrite(byte[] audio, int len);

}
