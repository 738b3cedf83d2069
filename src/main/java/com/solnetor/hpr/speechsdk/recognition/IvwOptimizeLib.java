/*
 * Wraps the native IvwOptm library; load must succeed first, since every other call checks
 * isLoaded and otherwise returns null or -101. A successful load also pushes the current log level
 * to the native side.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.text.TextUtils;

import com.solnetor.hpr.yd.ivw.IvwOptm;

public class IvwOptimizeLib {
	public String getVersion() {
		if (!isLoaded())
			return null;
		return IvwOptm.JniGetVersion();
	}
	
	public boolean isLoaded() {
		return IvwOptm.isJniLoaded();
	}
	
	public int init(String user, String passwd) {
		if (!isLoaded())
			return -101;
		return IvwOptm.JniIvwOptimizeInit(user, passwd);
	}
	
	public int uninit() {
		if (!isLoaded())
			return -101;
		return IvwOptm.JniIvwOptimizeUninit();
	}
	
	public int upload(byte[] data, int len, String param) {
		if (!isLoaded())
			return -101;
		return IvwOptm.JniIvwOptimizeUpload(data, len, param);
	}

	public boolean load(Context context, String libName) {
		// A null or empty libName falls back to "ivwoptm".
		boolean ret = IvwOptm.loadLibrary(context, 
				(TextUtils.isEmpty(libName) ? "ivwoptm" : libName),
				false);
		if (ret) {
			final String key = "log_lvl";
			// The log level is sent as its decimal string, e.g. level 3 becomes "3".
			String value = "" + SpeechLog.getLogLevel();
			int status = IvwOptm.JniSetParam(key, value);
			if (3 >= SpeechLog.getLogLevel())
				SpeechLog.debug("IvwOptmAccessor", "JniSetParam key = " + key + ", value = " + value + ", status = " + status);
		}
		return ret;
	}
	
	public int setParam(final String key, final String value) {
		if (!isLoaded())
			return -101;
		
		// Stays 1001 for any key other than "log_lvl", which is the only key forwarded to native
		// code.
		int status = 1001;
		if ("log_lvl".equals(key)) {
			status = IvwOptm.JniSetParam(key, value);
		}
		else {
			SpeechLog.warn("IvwOptmAccessor", "unsupported key = " + key);
		}
		
		return status;
	}
}
