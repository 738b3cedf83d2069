/*
 * Static settings holder. rootDir starts under the external storage directory and setRootDir can
 * replace it. Every log setting is passed straight to AudioDump, which also answers isLogEnabled.
 */
package com.solnetor.speechsdk.core;

import android.os.Environment;

public final class SdkConfig2 {
    public static String rootDir = Environment.getExternalStorageDirectory() + "/AIUI/";

    public static String getRootDir() {
        return rootDir;
    }

    public static boolean isLogEnabled() {
        return AudioDump.isEnabled();
    }

    public static void setRootDir(String rootDir) {
        SdkConfig2.rootDir = rootDir;
    }

    public static void setReserved(String str) {
    }

    public static void setLogEnabled(boolean enabled) {
        // Forwards only the flag; the file size and retention arguments are fixed values passed
        // through to AudioDump.
        setLogConfig(enabled, -1L, 0L, 0);
    }

    public static void setLogConfig(boolean enabled, long logFileSize, long logDeleteAfterDays, int reserved) {
        AudioDump.setConfig(enabled, logFileSize, logDeleteAfterDays, reserved);
    }

    public static void setLogFileName(String fileName) {
        AudioDump.setFileName(fileName);
    }
}
