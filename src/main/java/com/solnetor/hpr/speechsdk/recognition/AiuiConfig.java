/*
 * Holds process-wide SDK settings in static state. The output directory is stored here. The
 * enabled flag, the data path and the log options are passed on to FileLogWriter, so reading and
 * changing them goes through its state.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Environment;

public final class AiuiConfig {
    public static String outputDir = Environment.getExternalStorageDirectory()+"/AIUI/";

    public static String getOutputDir() {
        return outputDir;
    }

    public static boolean isEnabled(){
        return FileLogWriter.isEnabled();
    }

    public static void setOutputDir(String outputDir) {
        AiuiConfig.outputDir = outputDir;
    }

    public static void setDataPath(String path){
        FileLogWriter.setDataPath(path);
    }

    public static void setReserved(String reserved) {
    }

    public static void setLogEnabled(boolean enabled){
        // Turns logging on or off, passing the fixed limit arguments -1, 0 and 0 unchanged to
        // setLogOptions.
        setLogOptions(enabled, -1, 0, 0);
    }

    public static void setLogOptions(boolean enabled, long maxBytes, long maxAgeMillis, int maxFiles){
        FileLogWriter.setLogOptions(enabled, maxBytes, maxAgeMillis, maxFiles);
    }
}
