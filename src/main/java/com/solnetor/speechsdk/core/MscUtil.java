/*
 * Static registry that builds one shared MscApi accessor, logs each appid in through it, and hands
 * out single recognizer and TTS engine instances. The accessor is either a direct MscAccessor or a
 * process-backed AppidClient, chosen by accessorType. appidInfoMap keeps login and reinit flags
 * per appid; it is created together with the accessor and set to null when the accessor is
 * released. getMscAccessor must therefore run before getAppidInfo. Releasing the last agent tears
 * the accessor down. All shared state changes happen under the MscUtil.class lock.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 语音云接入工厂
 */

public class MscUtil {
	/**
	 * Never touches AppidInfo; checkAndLogin records the outcome. Returns 21002 when JNI is not
	 * loaded, 20012 when user is null, 10103 on an encoding failure, and otherwise the qmspLogin
	 * result.
	 */
	public static int login(MscApi api, String appid, String authInfo) {
		int code;
		Logger2.info("MscFactory", "login | begin, appid = " + appid);
		
		if (!api.isJniLoaded(appid)) {
			Logger2.error("MscFactory", "login | jni not loaded");
			return 21002;
		}
		String ver = AiuiVersion.getMscVersion(api, appid);
		Logger2.info("MscFactory", "login | mscVersion: " + ver);
		
		// Logout is issued on every call, before the login attempt.
		api.qmspLogout(appid);
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("MscFactory", "login | mspLogOut");
		}
		
		String user = UploadData.getEmptyString();
		if (user == null) {
			Logger2.warn("MscFactory", "login | user is null");
			return 20012;
		}
		api.setDebugLog(appid, 3 >= Logger2.getLogLevel());
		ParamMap params = UploadData.createRequestParams();
		
		params.put("appid", appid);
		params.put("key", authInfo);
		
		// init is taken from the unmasked params, so qmspLogin gets the real key; the masked copy
		// below feeds only the debug log.
		String init = params.toString();
		if (3 >= Logger2.getLogLevel()) {
			String plain = params.toString();
			plain = LogUtils2.maskKeys(plain);
			// Device ids are masked as well, unless sensitive logging is enabled.
			if (!LogUtils2.isSensitiveLogEnable()) plain = LogUtils2.maskDeviceIds(plain);
			Logger2.debug("MscFactory", "mspLogin params: " + plain + ", user: " + user);
		}
		
		// A null context is passed to qmspLogin as a null array rather than being encoded.
		String usrContext = UploadData.getNullString();
		try {
			code = api.qmspLogin(appid, user.getBytes("utf-8"), (usrContext == null ? null
					: usrContext.getBytes("utf-8")), init.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			Logger2.error("MscFactory", "", e);
			code = 10103;
		}
		
		Logger2.info("MscFactory", "login | end, errorCode = " + code);
		
		return code;
	}
	
	/**
	 * Sets both flags, so the next checkAndLogin logs in again and isAiuiNeedReinit reports true.
	 * Returns 20012 for an empty appid. Returns 0 with no effect while no accessor exists, because
	 * the map is null then.
	 */
	public static int setNeedReinit(boolean isNeedReinit, String appid) {
		synchronized (MscUtil.class) {
			if (TextUtils.isEmpty(appid)) {
				Logger2.error("MscFactory", "setIsNeedReinit | appid: empty");
				return 20012;
			}
			
			if (appidInfoMap == null) {
				Logger2.warn("MscFactory", "setNeedReinit | AppidInfoMap null");
				return 0;
			}
			
			Logger2.info("MscFactory", "setNeedReinit | isNeedReinit = " + isNeedReinit + ", appid = " + appid);
			AppidInfo info = getAppidInfo(appid);
			info.needReinit = isNeedReinit;
			info.aiuiNeedReinit = isNeedReinit;
			return 0;
		}
	}
	
	/**
	 * Changes only the aiui flag and leaves login state alone.
	 */
	public static int setIsAiuiNeedReinit(boolean isNeedReinit, String appid) {
		synchronized (MscUtil.class) {
			if (TextUtils.isEmpty(appid)) {
				Logger2.error("MscFactory", "setIsAiuiNeedReinit | appid: empty");
				return 20012;
			}
			
			if (appidInfoMap == null) {
				Logger2.warn("MscFactory", "setIsAiuiNeedReinit | AppidInfoMap: null");
				return 0;
			}
			
			getAppidInfo(appid).aiuiNeedReinit = isNeedReinit;
			return 0;
		}
	}
	
	/**
	 * Calls login only when the appid is not logged in or is flagged for reinit; otherwise it
	 * returns 10132 without touching native code. Example: a fresh AppidInfo (loggedIn false,
	 * needReinit true) logs in; if that returns 0, the next call returns 10132, and after
	 * setNeedReinit(true) a further call logs in again.
	 */
	public static int checkAndLogin(String appid, String authInfo) {
		int code;
		synchronized (MscUtil.class) {
			if (TextUtils.isEmpty(appid)) {
				Logger2.error("MscFactory", "checkAndLogin | appid: empty");
				return 20012;
			}
			
			MscApi accessor = getMscAccessor();
			AppidInfo info = getAppidInfo(appid);
			
			if (info.loggedIn && !info.needReinit) {
				if (3 >= Logger2.getLogLevel()) {
					Logger2.debug("MscFactory", "already logined");
				}
				
				code = 10132;
			} else {
				// A failed login leaves loggedIn false, so clearing the flag here still lets the
				// next call retry.
				info.needReinit = false;
				code = login(accessor, appid, authInfo);
				// A 10132 result from login also counts as logged in.
				info.loggedIn = (code == 0 || 10132 == code);
				// Listeners are notified after every attempt, whether it succeeded or failed.
				notifyLoginEvents();
			}
		}
		return code;
	}
	
	/**
	 * Returns true for an empty appid or a missing map, so unknown state is treated as needing
	 * reinit.
	 */
	public static boolean isAiuiNeedReinit(String appid) {
		synchronized (MscUtil.class) {
			if (TextUtils.isEmpty(appid)) {
				Logger2.error("MscFactory", "isAiuiNeedReinit | appid: empty");
				return true;
			}
			
			if (appidInfoMap == null) {
				Logger2.warn("MscFactory", "isAiuiNeedReinit | AppidInfoMap: null");
				return true;
			}
			
			AppidInfo info = getAppidInfo(appid);
			return info.aiuiNeedReinit;
		}
	}
	
	public static String getMscLibName() {
		return mscLibName;
	}
	
	public static void setMscLibName(String name) {
		mscLibName = name;
	}
	
	/**
	 * Uses double-checked locking on the volatile field. Throws NullPointerException when
	 * accessorType is neither "direct" nor "process". Each new accessor gets a fresh empty
	 * appidInfoMap, so login flags from before a release are dropped.
	 */
	public static MscApi getMscAccessor() {
		if (mscAccessor == null) {
			synchronized (MscUtil.class) {
				if (mscAccessor == null) {
					if (3 >= Logger2.getLogLevel()) {
						Logger2.debug("MscFactory", "createMscAccessor | MscAccessorType = " + accessorType);
					}
					
					if ("direct".equals(accessorType)) {
						mscAccessor = new MscAccessor(SpeechFactory.mAppCtx);
					} else if ("process".equals(accessorType)) {
						// A service error in the process accessor flags that appid for re-login.
						processCallback = new AppidClient.AppidListener() {
							@Override
							public void onServiceError(String appid) {
								setNeedReinit(true, appid);
							}
						};
						mscAccessor = new AppidClient(SpeechFactory.mAppCtx, processCallback);
					}
					
					if (null == mscAccessor) {
						throw new NullPointerException("MscAccessorType invalid, = " + accessorType);
					}
					
					appidInfoMap = new HashMap<String, AppidInfo>();
				}
			}
		}
		
		return mscAccessor;
	}
	
	/**
	 * With an appid, the pair is forwarded to native for that appid; the result is the native
	 * code, or 20999 on any Throwable. Without an appid, only "log_lvl" has an effect and every
	 * other key returns 0. An empty key or value returns 20012 before the lock is taken.
	 */
	public static int setParam(String key, String value, String appid) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			Logger2.error("MscFactory", "setParam | key or value is empty");
			return 20012;
		}
		
		synchronized (MscUtil.class) {
			if (!TextUtils.isEmpty(appid)) {
				int errCode = 0;
				MscApi accessor = getMscAccessor();
				try {
					errCode = accessor.qmspSetParam(appid, key.getBytes("utf-8"), value.getBytes("utf-8"));
					if (errCode != 0) {
						Logger2.error("MscFactory", "setParam | mspSetParam err errorCode = " + errCode
								+ ", key = " + key + ", value = " + value + ", appid = " + appid);
					}
				} catch (Throwable e) {
					Logger2.error("MscFactory", "", e);
					errCode = 20999;
				}
				
				return errCode;
			}
			
			if ("log_lvl".equals(key)) {
				if (mscAccessor == null) {
					Logger2.warn("MscFactory", "setParam | MscAccessor = null");
					return 0;
				}
				
				int code = 0;
				Set<String> appids = appidInfoMap.keySet();
				if (appids != null && !appids.isEmpty()) {
					for (String s : appids) {
						// value is not used; the flag comes from the current Logger2 level, and
						// only the last appid's result is returned.
						code = mscAccessor.setDebugLog(s, 3 >= Logger2.getLogLevel());
					}
				}
				
				return code;
			}
			
			return 0;
		}
	}
	
	/**
	 * The arguments matter only on first creation; later calls return the existing instance
	 * whatever is passed.
	 */
	public static SpeechEngine2 getAiuiAgent(UploadData uploadData, DeviceInfo deviceInfo) {
		if (aiuiAgent == null) {
			synchronized (MscUtil.class) {
				if (aiuiAgent == null) {
					aiuiAgent = new MscRecognizer(uploadData, deviceInfo);
				}
			}
		}
		
		return aiuiAgent;
	}
	
	public static void releaseAiuiAgent() {
		synchronized (MscUtil.class) {
			if (aiuiAgent != null) {
				aiuiAgent.uninitialize();
				aiuiAgent = null;
				// The accessor is freed only if no other agent still holds it.
				releaseIfUnused();
			}
		}
	}
	
	public static SpeechSession getIvwAgent(int type, UploadData uploadData) {
		if (ivwAgent == null) {
			synchronized (MscUtil.class) {
				if (ivwAgent == null) {
					// Runs first so the accessor and appidInfoMap exist before the engine is
					// built.
					getMscAccessor();
					ivwAgent = new TtsMscEngine(type, uploadData);
				}
			}
		}
		
		return ivwAgent;
	}
	
	public static void releaseIvwAgent() {
		synchronized (MscUtil.class) {
			if (ivwAgent != null) {
				ivwAgent.destroy();
				ivwAgent = null;
				releaseIfUnused();
			}
		}
	}
	
	public static void releaseIfUnused() {
		synchronized (MscUtil.class) {
			if (mscAccessor != null) {
				// All three agents must be absent, including the one held by SpeechFactory.
				if (aiuiAgent == null && ivwAgent == null && SpeechFactory.getAIUIAgent() == null) {
					releaseMscAccessor();
				}
			}
		}
	}
	
	public static void releaseMscAccessor() {
		Logger2.info("MscFactory", "releaseMscAccessor");
		synchronized (MscUtil.class) {
			if (mscAccessor != null) {
				// Once these references are cleared, the next getMscAccessor builds a new accessor
				// and a new map.
				appidInfoMap = null;
				mscAccessor.reset();
				mscAccessor = null;
				processCallback = null;
			}
		}
	}
	
	/**
	 * Sends event 1001 with zero arguments to each registered listener while holding the set lock;
	 * always returns 0.
	 */
	public static int notifyLoginEvents() {
		synchronized (eventListeners) {
			for (EventListener listener : eventListeners) {
				//MSP LOGIN Event
				listener.onEvent(1001, 0, 0, null);
			}
		}
		return 0;
	}
	
	
	/**
	 * Same as notifyLoginEvents, but sends event 1002 to the aiui listener set.
	 */
	public static int notifyAiuiEvents() {
		synchronized (aiuiEventListeners) {
			for (EventListener listener : aiuiEventListeners) {
				listener.onEvent(1002, 0, 0, null);
			}
		}
		return 0;
	}
	
	/**
	 * Needs appidInfoMap to be non-null. An unseen appid gets a default entry, which reads as not
	 * logged in and needing reinit.
	 */
	public static AppidInfo getAppidInfo(String appid) {
		AppidInfo info = appidInfoMap.get(appid);
		if (info == null) {
			info = new AppidInfo();
			appidInfoMap.put(appid, info);
		}
		
		return info;
	}
	
	public interface EventListener {
		public int onEvent(int eventType, int arg1, int arg2, Bundle bundle);
	}
	
	public static class AppidInfo {
		public boolean loggedIn = false;
		public boolean needReinit = true;
		public boolean aiuiNeedReinit = true;
	}
	
	public static String mscLibName = "msc5_lx_1081";
	/**
	 * Read only when an accessor is created, so a change takes effect after the next release.
	 */
	public static String accessorType = "direct";
	public static volatile MscApi mscAccessor;
	public static Map<String, AppidInfo> appidInfoMap;
	public static volatile TtsMscEngine ivwAgent;
	public static volatile MscRecognizer aiuiAgent;
	public static AppidClient.AppidListener processCallback;
	public static volatile Set<EventListener> eventListeners = new HashSet<EventListener>();
	public static volatile Set<EventListener> aiuiEventListeners = new HashSet<EventListener>();
}
