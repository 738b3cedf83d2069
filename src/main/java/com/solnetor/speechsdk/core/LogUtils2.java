/*
 * Masks keys and device ids inside strings, holds a flag for sensitive logging, and splits long
 * text into 2048-character debug lines. setLogLevel and registerLogSink both lead to
 * setEngineLogLevel. It pushes one log_lvl value to every engine whose getter returns non-null,
 * and always to MscUtil. After registerLogSink, each later Logger2 level change is pushed the same
 * way.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.speechsdk.pro.MscNative;

public final class LogUtils2 {
	/**
	 * Public and mutable, so it can also change without the setter's log line.
	 */
	public static boolean sensitiveLogEnabled = true;

	public static void setLogLevel(final int logLevel) {
		setEngineLogLevel(logLevel);
	}

	public static String maskKeys(String s) {
		// Masks "key":"ab12" and key=ab12 to xxx; \w+ stops at non-word characters, so key=ab-cd
		// becomes key=xxx-cd.
		return TextUtils.isEmpty(s)?s:s.replaceAll("\"key\":\"\\w+\"", "\"key\":\"xxx\"").replaceAll("key=\\w+", "key=xxx");
	}

	public static String maskDeviceIds(String s) {
		if(TextUtils.isEmpty(s)) {
			return s;
		} else {
			try {
				// Masks up to the next comma, e.g. imei=123,mac=aa:bb becomes imei=xxx,mac=xxx; on
				// an exception the result is null.
				s = s.replaceAll("((imei|imsi|mac)=)[^,]+", "$1xxx");
				return s;
			} catch (Throwable e) {
				Logger2.error("DebugLog", "", e);
				return null;
			}
		}
	}

	/**
	 * Keeps engine log levels in step with later Logger2 level changes.
	 */
	public static void registerLogSink() {
		Logger2.addListener(new Logger2.LogLevelListener() {
			public void onLogLevelChanged(int logLevel) {
				setLogLevel(logLevel);
			}
		});
	}

	public static boolean isSensitiveLogEnable() {
		return sensitiveLogEnabled;
	}

	public static void printLog(String tag, String str) {
		long splitLegth = 2048L;
		// A null string gets length -1 and skips splitting, then goes to Logger2.debug as is.
		long sl = str == null?-1L:(long)str.length();
		// A 5000-character string logs two 2048-character chunks here and the last 904 below.
		if(sl > splitLegth) {
			while(str.length() > (int)splitLegth) {
				String logContent = str.substring(0, (int)splitLegth);
				str = str.substring((int)splitLegth);
				Logger2.debug(tag, logContent);
			}
		}

		Logger2.debug(tag, str);
	}

	public static void setEngineLogLevel(final int logLvl) {
		Logger2.info("DebugLog", "setEngineLogLvl | logLvl = " + logLvl);
		CaeEngine caeEngine = CaeEngine.peekInstance();
		if(caeEngine != null) {
			caeEngine.setParam("log_lvl", "" + logLvl);
		}

		VadEngine vadEngine = VadEngine.getExistingInstance();
		if(vadEngine != null) {
			vadEngine.setParam("log_lvl", "" + logLvl);
		}

		SpeechEngine4 speechEngine4 = AitalkLoader.getIvwEngine();
		if(speechEngine4 != null) {
			speechEngine4.setParam("log_lvl", "" + logLvl);
			// MscNative is updated only when the ivw engine exists.
			MscNative caeMsc = MscNative.peekInstance();
			if(caeMsc != null) {
				caeMsc.setParam("log_lvl", "" + logLvl);
			}
		}

		KwsLogSink kws = AitalkLoader.getUserDefineEngine();
		if(kws != null) {
			kws.setParam("log_lvl", "" + logLvl);
		}

		AitalkEngine aitalkEngine = AitalkLoader.getAsrEngine();
		if(aitalkEngine != null) {
			aitalkEngine.setParam("log_lvl", "" + logLvl);
		}

		MscUtil.setParam("log_lvl", "" + logLvl, (String)null);
		SpeechEngine speechEngine = AitalkLoader.getWakeEngine();
		if(speechEngine != null) {
			speechEngine.setParam("log_lvl", "" + logLvl);
		}

	}


	public static void setSensitiveLogEnable(boolean isEnable) {
		Logger2.info("DebugLog", "setIsSensitiveLogEnable | isEnable = " + isEnable);
		sensitiveLogEnabled = isEnable;
	}

}
