/*
 * Process-wide log settings kept in static volatile fields; the setters overwrite them and the
 * getters read them with no further logic.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Settings of the agent's data logs: whether they are written, the directory they go to, and the
 * limits of their size (bytes), age (ms) and file count, where 0 or less means no limit.
 */
public final class FileLogWriter {
    private static volatile boolean enabled = false;
    private static volatile String logDir = AiuiConfig.getOutputDir();
    private static volatile long maxBytes = -1;
    private static volatile long maxAgeMillis = 0;
    private static volatile int maxFiles = 0;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The directory always ends with a separator, so names can be appended to it.
     */
    public static String getLogDir() {
        return logDir;
    }

    public static void setDataPath(String path) {
        if (path != null && !path.isEmpty()) {
            // A null or empty path leaves the directory unchanged; "/data/logs" becomes
            // "/data/logs/", and "/data/logs/" is kept as is.
            logDir = path.endsWith("/") ? path : path + "/";
        }
    }

    public static void setLogOptions(boolean enabled, long maxBytes, long maxAgeMillis, int maxFiles) {
        // Each field is written separately, so a thread reading during this call may see a mix of
        // old and new options.
        FileLogWriter.enabled = enabled;
        FileLogWriter.maxBytes = maxBytes;
        FileLogWriter.maxAgeMillis = maxAgeMillis;
        FileLogWriter.maxFiles = maxFiles;
    }
}
