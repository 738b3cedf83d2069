/*
 * Wraps the static native calls of IvwOptm for an optimizer. loadLibrary must succeed first and
 * then pushes the current log level to the native side. Each of the other native calls checks
 * isLoaded and returns -101, or null for getVersion, when the library is absent. Native status
 * codes are passed through unchanged.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.solnetor.yd.ivw.IvwOptm;

public class IvwOptmAccessor {
    public String getVersion() {
        if (!isLoaded()) {
            return null;
        }
        return IvwOptm.JniGetVersion();
    }

    public boolean isLoaded() {
        return IvwOptm.isJniLoaded();
    }

    public int initOptimizer(String language, String desAssets) {
        if (!isLoaded()) {
            return -101;
        }
        return IvwOptm.JniIvwOptimizeInit(language, desAssets);
    }

    public int uninitOptimizer() {
        if (!isLoaded()) {
            return -101;
        }
        return IvwOptm.JniIvwOptimizeUninit();
    }

    public int uploadData(byte[] binaryData, int dataLength, String inFilePath) {
        if (!isLoaded()) {
            return -101;
        }
        return IvwOptm.JniIvwOptimizeUpload(binaryData, dataLength, inFilePath);
    }

    public boolean loadLibrary(Context context, String desLib) {
        // A null or empty library name falls back to "ivwoptm".
        desLib = TextUtils.isEmpty(desLib) ? "ivwoptm" : desLib;
        boolean ret = IvwOptm.loadLibrary(context, desLib, false);
        if (ret) {
            // The numeric level becomes its decimal text, for example 3 becomes "3".
            String value = "" + Logger2.getLogLevel();
            int status = IvwOptm.JniSetParam("log_lvl", value);
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug(TAG, "JniSetParam key = log_lvl, value = " + value + ", status = " + status);
            }
        }
        return ret;
    }

    public int setParam(String key, String value) {
        if (!isLoaded()) {
            return -101;
        }
        int ret;
        // Only "log_lvl" reaches native code; any other key returns 1001 with a warning.
        if ("log_lvl".equals(key)) {
            ret = IvwOptm.JniSetParam("log_lvl", value);
        } else {
            ret = 1001;
            Logger2.warn(TAG, "unsupported key = " + key);
        }
        return ret;
    }
    private static final String TAG = "IvwOptmAccessor";
}
