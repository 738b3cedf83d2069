/*
 * Wraps the static native calls of IvwUserDefine in methods that return SDK status codes. Each
 * operation method first checks isJniLoaded and returns 21002 (getVersion returns null) when the
 * library is absent. It then calls the native function and maps the raw status through one of
 * three lookup tables (getVersion only tests for 0), logging any nonzero result. The methods that
 * return codes turn any Throwable into 22003. loadNativeLibrary must succeed before the others
 * reach native code; on success it passes the current SpeechLog level to the native side as
 * "log_lvl".
 */
package com.solnetor.hpr.speechsdk.recognition;

import com.solnetor.hpr.yd.ivw.IvwUserDefine;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class NativeLib {

    // 内部错误码映射表
    public final Map<Integer,Integer> hanziErrorCodes = new HashMap<Integer,Integer>(){
        {
            this.put(0,0);
            this.put(1003,25102);
            this.put(1006,25104);
            this.put(2001,20010);
            this.put(2002,22003);
            this.put(2003,25107);
            this.put(2004,22003);
            this.put(3000,20009);
            this.put(3003,25102);
            this.put(3004,25110);
            this.put(3005,25107);
        }
    };

    // 内部错误码映射表
    public final Map<Integer,Integer> dspWakeErrorCodes = new HashMap<Integer,Integer>(){
        {
            this.put(0,0);
            this.put(1,22003);
            this.put(2,22003);
            this.put(3,25102);
            this.put(4,22003);
            this.put(5,22003);
            this.put(6,22003);
            this.put(7,22003);
            this.put(8,22003);
            this.put(9,22003);
            this.put(10,22003);
            this.put(11,22003);
            this.put(12,22003);
            this.put(13,22003);
            this.put(14,22003);
            this.put(15,22003);
            this.put(16,25102);
            this.put(17,25104);
        }
    };

    // 内部错误码映射表
    public final Map<Integer,Integer> apWakeErrorCodes = new HashMap<Integer,Integer>(){
        {
            this.put(0,0);
            this.put(10001,22003);
            this.put(10002,25000);
            this.put(10003,0);
            this.put(10004,21004);
            this.put(10005,25107);
            this.put(10006,25102);
            this.put(10007,25102);
            this.put(10008,25102);
            this.put(10009,25105);
            this.put(10010,25107);
            this.put(10011,22003);
            this.put(10012,22003);
            this.put(10013,100601);
            this.put(10014,25109);
            this.put(60007,25107);
            this.put(60011,25107);
        }
    };

    public NativeLib() {
    }

    public int generateApWakeRes(String srcPath, String modelPath, byte[] srcAudio, String engId, byte[] configBuff, byte[] modelBuff, byte[][] resBuff) {
        if(!this.isJniLoaded()) {
            SpeechLog.error("IvwUserDefineAccessor", "apGenWakeRes | jni not load");
            return 21002;
        } else {
            try {
                int e = IvwUserDefine.nativeApGenWakeRes(srcPath, modelPath, srcAudio, engId, configBuff, modelBuff, resBuff);
                // A raw status missing from the table becomes 20999 in mapApErrorCode.
                int errorCode = this.mapApErrorCode(e);
                if(errorCode != 0) {
                    SpeechLog.error("IvwUserDefineAccessor", "apGenWakeRes | nativeApGenWakeRes fail, errorCode: " + errorCode + ", status: " + e);
                }

                return errorCode;
            } catch (Throwable th) {
                SpeechLog.errorThrowable("IvwUserDefineAccessor", "", th);
                return 22003;
            }
        }
    }

    public final int mapApErrorCode(int status) {
        Integer errorCode = this.apWakeErrorCodes.get(Integer.valueOf(status));
        // Example: 10004 gives 21004, while a status not in the table, such as 12345, gives 20999.
        return errorCode == null?20999:errorCode.intValue();
    }

    public int generateDspWakeRes(String srcPath, String modelPath, byte[][] resBuffer) {
        if(!this.isJniLoaded()) {
            SpeechLog.error("IvwUserDefineAccessor", "dspGenWakeRes | jni not load");
            return 21002;
        } else {
            try {
                int e = IvwUserDefine.nativeDspGenWakeRes(srcPath, modelPath, resBuffer);
                int errorCode = this.mapDspErrorCode(e);
                if(errorCode != 0) {
                    SpeechLog.error("IvwUserDefineAccessor", "dspGenWakeRes | nativeDspGenWakeRes fail, errorCode: " + errorCode + ", status: " + e);
                }

                return errorCode;
            } catch (Throwable th) {
                SpeechLog.errorThrowable("IvwUserDefineAccessor", "", th);
                return 22003;
            }
        }
    }

    public final int mapDspErrorCode(int nativeDspGenWakeRes) {
        Integer errorCode = this.dspWakeErrorCodes.get(Integer.valueOf(nativeDspGenWakeRes));
        // Same lookup as mapApErrorCode, using the DSP table.
        return errorCode == null?20999:errorCode.intValue();
    }

    public String getVersion() {
        if(!this.isJniLoaded()) {
            SpeechLog.error("IvwUserDefineAccessor", "getVersion | jni not load");
            return null;
        } else {
            try {
                String[] e = new String[1];
                // The one-element array receives the value; it is returned only when the status is
                // 0.
                int status = IvwUserDefine.nativeGetParam("version", e);
                if(status != 0) {
                    SpeechLog.error("IvwUserDefineAccessor", "getVersion | status: " + status);
                    return null;
                } else {
                    return e[0];
                }
            } catch (Throwable th) {
                SpeechLog.errorThrowable("IvwUserDefineAccessor", "", th);
                return null;
            }
        }
    }

    public int convertHanziToPinyin(byte[] pinyin, String hanziText, String[] dspResBinary) {
        if(!this.isJniLoaded()) {
            SpeechLog.error("IvwUserDefineAccessor", "hanziToPinyin | jni not load");
            return 21002;
        } else {
            try {
                // The text reaches native code as GBK bytes. A null hanziText throws here and ends
                // in the Throwable branch as 22003.
                byte[] e = hanziText.getBytes("gbk");
                int errorCode = IvwUserDefine.nativeHanziToPinyin(pinyin, e, dspResBinary);
                int mappedErrorCode = this.mapHanziErrorCode(errorCode);
                if(mappedErrorCode != 0) {
                    SpeechLog.error("IvwUserDefineAccessor", "hanziToPinyin | nativeHanziToPinyin fail, errorCode: " + mappedErrorCode + ", status: " + errorCode);
                }

                return mappedErrorCode;
            } catch (UnsupportedEncodingException uee) {
                SpeechLog.errorThrowable("IvwUserDefineAccessor", "", uee);
                // 10103 is returned when the runtime does not support the GBK charset.
                return 10103;
            } catch (Throwable th) {
                SpeechLog.errorThrowable("IvwUserDefineAccessor", "", th);
                return 22003;
            }
        }
    }

    public final int mapHanziErrorCode(int hanziError) {
        Integer errorCode = this.hanziErrorCodes.get(Integer.valueOf(hanziError));
        // Hanzi statuses missing from the table also give 20999.
        return errorCode == null?20999:errorCode.intValue();
    }

    public boolean isJniLoaded() {
        return IvwUserDefine.isJniLoaded();
    }

    public boolean loadNativeLibrary() {
        boolean result = IvwUserDefine.loadLibrary("ivwuserdefine", false);
        if(result) {
            String logValue = SpeechLog.getLogLevel() + "";
            // This status is only logged; the return value depends only on whether the library
            // loaded.
            int nativeStatus = IvwUserDefine.nativeSetParam("log_lvl", logValue);
            if(3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("IvwUserDefineAccessor", "nativeSetParam key = log_lvl, value = " + logValue + ", status = " + nativeStatus);
            }
        }

        return result;
    }

    public int setParam(String key, String value) {
        if(!this.isJniLoaded()) {
            SpeechLog.error("IvwUserDefineAccessor", "setParam | jni not load");
            return 21002;
        } else {
            try {
                // Only "log_lvl" reaches native code, and its status is mapped through the AP
                // table. Any other key gets 25102 without a native call.
                if("log_lvl".equals(key)) {
                    int e = IvwUserDefine.nativeSetParam(key, value);
                    int errorCode = this.mapApErrorCode(e);
                    if(errorCode != 0) {
                        SpeechLog.error("IvwUserDefineAccessor", "setParam | nativeSetParam fail, errorCode: " + errorCode + ", status: " + e);
                    }

                    return errorCode;
                } else {
                    SpeechLog.error("IvwUserDefineAccessor", "setParam | unsupported key: " + key);
                    return 25102;
                }
            } catch (Throwable th) {
                SpeechLog.errorThrowable("IvwUserDefineAccessor", "", th);
                return 22003;
            }
        }
    }
}
