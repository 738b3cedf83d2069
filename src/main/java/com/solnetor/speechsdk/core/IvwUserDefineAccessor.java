/*
 * Wraps the native IvwUserDefine calls that build wake resources, convert hanzi to pinyin, read
 * the version and set the log level. Each call first checks that the JNI library is loaded (21002
 * if not), then maps the native status to an SDK error code through a lookup table, with 20999 for
 * any status not in the table and 22003 when the native call throws. loadNativeLibrary must
 * succeed before any other call does useful work.
 */
package com.solnetor.speechsdk.core;

import com.solnetor.yd.ivw.IvwUserDefine;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class IvwUserDefineAccessor {
    /**
     * Native status to SDK code; status 0 maps to success.
     */
    public final Map<Integer, Integer> apErrorCodes = new HashMap<Integer, Integer>() {
        {
            this.put(0, 0);
            this.put(1003, 25102);
            this.put(1006, 25104);
            this.put(2001, 20010);
            this.put(2002, 22003);
            this.put(2003, 25107);
            this.put(2004, 22003);
            this.put(3000, 20009);
            this.put(3003, 25102);
            this.put(3004, 25110);
            this.put(3005, 25107);
        }
    };

    public final Map<Integer, Integer> dspErrorCodes = new HashMap<Integer, Integer>() {
        {
            this.put(0, 0);
            // Most DSP statuses collapse to 22003; only 3 and 16 give 25102, and 17 gives 25104.
            this.put(1, 22003);
            this.put(2, 22003);
            this.put(3, 25102);
            this.put(4, 22003);
            this.put(5, 22003);
            this.put(6, 22003);
            this.put(7, 22003);
            this.put(8, 22003);
            this.put(9, 22003);
            this.put(10, 22003);
            this.put(11, 22003);
            this.put(12, 22003);
            this.put(13, 22003);
            this.put(14, 22003);
            this.put(15, 22003);
            this.put(16, 25102);
            this.put(17, 25104);
        }
    };

    public final Map<Integer, Integer> hanziErrorCodes = new HashMap<Integer, Integer>() {
        {
            this.put(0, 0);
            this.put(10001, 22003);
            this.put(10002, 25000);
            // Status 10003 maps to 0, so it counts as success just like 0.
            this.put(10003, 0);
            this.put(10004, 21004);
            this.put(10005, 25107);
            this.put(10006, 25102);
            this.put(10007, 25102);
            this.put(10008, 25102);
            this.put(10009, 25105);
            this.put(10010, 25107);
            this.put(10011, 22003);
            this.put(10012, 22003);
            this.put(10013, 100601);
            this.put(10014, 25109);
            this.put(60007, 25107);
            this.put(60011, 25107);
        }
    };

    public IvwUserDefineAccessor() {
    }

    /**
     * The native call fills wakeRes as an output array; on failure both the mapped code and the
     * raw status are logged.
     */
    public int generateApWakeRes(String keyword, String tlg, byte[] ph, String name, byte[] head, byte[] hlg, byte[][] wakeRes) {
        if (!this.isJniLoaded()) {
            Logger2.error("IvwUserDefineAccessor", "apGenWakeRes | jni not load");
            return 21002;
        } else {
            try {
                int result = IvwUserDefine.nativeApGenWakeRes(keyword, tlg, ph, name, head, hlg, wakeRes);
                int errorCode = this.mapApErrorCode(result);
                if (errorCode != 0) {
                    Logger2.error("IvwUserDefineAccessor", "apGenWakeRes | nativeApGenWakeRes fail, errorCode: " + errorCode + ", status: " + result);
                }

                return errorCode;
            } catch (Throwable e) {
                Logger2.error("IvwUserDefineAccessor", "", e);
                return 22003;
            }
        }
    }

    public final int mapApErrorCode(int status) {
        Integer errorCode = this.hanziErrorCodes.get(status);
        // A status absent from the table, such as 9999, yields 20999.
        return errorCode == null ? 20999 : errorCode;
    }

    public int generateDspWakeRes(String tlg, String words, byte[][] wakeRes) {
        if (!this.isJniLoaded()) {
            Logger2.error("IvwUserDefineAccessor", "dspGenWakeRes | jni not load");
            return 21002;
        } else {
            try {
                // wakeRes receives the generated resource; failures are logged with both codes.
                int result = IvwUserDefine.nativeDspGenWakeRes(tlg, words, wakeRes);
                int errorCode = this.mapDspErrorCode(result);
                if (errorCode != 0) {
                    Logger2.error("IvwUserDefineAccessor", "dspGenWakeRes | nativeDspGenWakeRes fail, errorCode: " + errorCode + ", status: " + result);
                }

                return errorCode;
            } catch (Throwable e) {
                Logger2.error("IvwUserDefineAccessor", "", e);
                return 22003;
            }
        }
    }

    public final int mapDspErrorCode(int status) {
        Integer errorCode = this.dspErrorCodes.get(status);
        return errorCode == null ? 20999 : errorCode;
    }

    public String getVersion() {
        if (!this.isJniLoaded()) {
            Logger2.error("IvwUserDefineAccessor", "getVersion | jni not load");
            return null;
        } else {
            // One-element array that the native call fills with the version string.
            String[] version = new String[1];

            try {
                int result = IvwUserDefine.nativeGetParam("version", version);
                if (result != 0) {
                    Logger2.error("IvwUserDefineAccessor", "getVersion | status: " + result);
                    // null is returned when the library is not loaded, the status is nonzero or
                    // the call throws.
                    return null;
                } else {
                    return version[0];
                }
            } catch (Throwable e) {
                Logger2.error("IvwUserDefineAccessor", "", e);
                return null;
            }
        }
    }

    public int hanziToPinyin(byte[] hanzi, String pinyin, String[] stringArray) {
        if (!this.isJniLoaded()) {
            Logger2.error("IvwUserDefineAccessor", "hanziToPinyin | jni not load");
            return 21002;
        } else {
            try {
                // The pinyin text is passed as GBK bytes; a null pinyin throws before the native
                // call and is caught below as 22003.
                int result = IvwUserDefine.nativeHanziToPinyin(hanzi, pinyin.getBytes("gbk"), stringArray);
                int errorCode = this.mapHanziErrorCode(result);
                if (errorCode != 0) {
                    Logger2.error("IvwUserDefineAccessor", "hanziToPinyin | nativeHanziToPinyin fail, errorCode: " + errorCode + ", status: " + result);
                }

                return errorCode;
            } catch (UnsupportedEncodingException e) {
                Logger2.error("IvwUserDefineAccessor", "", e);
                // A missing GBK charset is reported as 10103, distinct from the 22003 used for
                // other failures.
                return 10103;
            } catch (Throwable e) {
                Logger2.error("IvwUserDefineAccessor", "", e);
                return 22003;
            }
        }
    }

    public final int mapHanziErrorCode(int status) {
        Integer errorCode = this.apErrorCodes.get(status);
        return errorCode == null ? 20999 : errorCode;
    }

    public boolean isJniLoaded() {
        return com.solnetor.yd.ivw.IvwUserDefine.isJniLoaded();
    }

    public boolean loadNativeLibrary() {
        // After a successful load, the native side gets the current Logger2 level; that call's
        // status is only logged and does not change the return value.
        boolean init = com.solnetor.yd.ivw.IvwUserDefine.loadLibrary("ivwuserdefine", false);
        if (init) {
            String logLvl = Logger2.getLogLevel() + "";
            int status = com.solnetor.yd.ivw.IvwUserDefine.nativeSetParam("log_lvl", logLvl);
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("IvwUserDefineAccessor", "nativeSetParam key = log_lvl, value = " + logLvl + ", status = " + status);
            }
        }

        return init;
    }

    public int setParam(String key, String value) {
        if (!this.isJniLoaded()) {
            Logger2.error("IvwUserDefineAccessor", "setParam | jni not load");
            return 21002;
        } else {
            try {
                // Only log_lvl is forwarded; any other key returns 25102 without calling native
                // code.
                if ("log_lvl".equals(key)) {
                    int result = IvwUserDefine.nativeSetParam(key, value);
                    int errorCode = this.mapApErrorCode(result);
                    if (errorCode != 0) {
                        Logger2.error("IvwUserDefineAccessor", "setParam | nativeSetParam fail, errorCode: " + errorCode + ", status: " + result);
                    }

                    return errorCode;
                } else {
                    Logger2.error("IvwUserDefineAccessor", "setParam | unsupported key: " + key);
                    return 25102;
                }
            } catch (Throwable e) {
                Logger2.error("IvwUserDefineAccessor", "", e);
                return 22003;
            }
        }
    }
}
