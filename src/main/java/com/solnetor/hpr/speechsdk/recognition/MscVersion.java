/*
 * Reads the native library version for an appid and caches it in a static field for the process.
 * getVersion returns the cached value when one is set, otherwise checks the accessor and appid and
 * asks getMscVersion, which returns "0" on any failure. Only non-"0" results are cached, so a
 * failed lookup is tried again on the next call.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import com.solnetor.msc.MSCSessionInfo;

public class MscVersion
{
    public static String version;
    
    static
    {
        DeviceType deviceType = DeviceType.MOBILE_PHONE;
    }
    
    public static String getMscVersion(MscApi mscAccessor, String appid)
    {
        // "0" doubles as the failure marker: returned when the session check fails, on a non-zero
        // error code or on any Throwable.
        String oldversion = "0";
        try {
            if (!mscAccessor.hasSession(appid)) {
                SpeechLog.error("AiuiWrap_Version",
                        "getMscVersion | jni not load");
                return oldversion;
            }
            
            MSCSessionInfo sessionInfo = new MSCSessionInfo();
            // Both the query key and the returned bytes use gb2312.
            byte[] results = mscAccessor.getSessionBytes(appid,
                    "ver_msc".getBytes("gb2312"), sessionInfo);
            
            if (sessionInfo.errorcode != 0) {
                SpeechLog.error("AiuiWrap_Version",
                         "getMscVersion | errorCode = " + sessionInfo.errorcode);
                return oldversion;
            }
            
            String str = new String(results, "gb2312");
            oldversion = str;
        } catch (Throwable e) {
            SpeechLog.errorThrowable("AiuiWrap_Version", "", e);
        }
        return oldversion;
    }
    
    public static String getVersion(MscApi mscAccessor, String appid)
    {
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        
        if (mscAccessor == null) {
            SpeechLog.warn("AiuiWrap_Version",
                    "getVersion | mscAccessor = null");
            return null;
        }
        
        if (TextUtils.isEmpty(appid)) {
            SpeechLog.warn("AiuiWrap_Version", "getVersion | appid empty");
            return null;
        }

        String v = getMscVersion(mscAccessor, appid);
        // A "0" result is returned to the caller but not cached.
        if (!"0".equalsIgnoreCase(v)) {
            version = v;
        }
        return v;
    }
    
    public static enum DeviceType
    {
        MOBILE_PHONE, INTELLIGENT_HDW;
    }
}
