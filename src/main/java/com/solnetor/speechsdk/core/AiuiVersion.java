/*
 * Reads the MSC native library version for an app id and caches it in a static field. getVersion
 * returns the cached value when present, otherwise asks getMscVersion, which queries the native
 * side with the ver_msc key and decodes the answer as GB2312. The placeholder "0" returned on
 * failure is never cached, so later calls retry.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.msc.MSCSessionInfo;

public class AiuiVersion {
    public enum DeviceType {
        MOBILE_PHONE,
        INTELLIGENT_HDW
    }
    static {
        DeviceType deviceType = DeviceType.MOBILE_PHONE;
    }
    /**
     * Process-wide cache, set only from a query that returned something other than "0".
     */
    public static String version = null;

    /**
     * An unloaded library, a nonzero session error code or any thrown error all yield "0".
     */
    public static String getMscVersion(MscApi mscAccessor, String appId) {
        String ret = "0";

        try {
            if(!mscAccessor.isJniLoaded(appId)) {
                Logger2.error("AiuiWrap_Version", "getMscVersion | jni not load");
                return ret;
            }

            String key = "ver_msc";
            MSCSessionInfo sessionInfo = new MSCSessionInfo();
            byte[] data = mscAccessor.qmspGetVersion(appId, key.getBytes("gb2312"), sessionInfo);
            if (0 != sessionInfo.errorcode) {
                Logger2.error("AiuiWrap_Version", "getMscVersion | errorCode = " + sessionInfo.errorcode);
                return ret;
            }

            ret = new String(data, "gb2312");
        } catch (Throwable e) {
            Logger2.error("AiuiWrap_Version", "", e);
        }

        return ret;
    }

    public static String getVersion(MscApi mscAccessor, String appId) {
        if(!TextUtils.isEmpty(version)) {
            return version;
        }

        // A null accessor or an empty app id returns null instead of "0", and nothing is cached.
        if(null == mscAccessor) {
            Logger2.warn("AiuiWrap_Version", "getVersion | mscAccessor = null");
            return null;
        }

        String newVersion = null;
        if(TextUtils.isEmpty(appId)) {
            Logger2.warn("AiuiWrap_Version", "getVersion | appid empty");
            return newVersion;
        }

        newVersion = getMscVersion(mscAccessor, appId);
        if(!"0".equalsIgnoreCase(newVersion)) {
            version = newVersion;
        }
        return newVersion;
    }
}
