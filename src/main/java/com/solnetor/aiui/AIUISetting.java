/*
 * Keeps AIUI options in static fields that the setters overwrite. The defaults are no logging, no
 * directory and location allowed.
 */
package com.solnetor.aiui;

/**
 * Process-wide AIUI settings: whether it logs, the directory of its files, and whether it may use
 * the location.
 */
public class AIUISetting {
    private static boolean sShowLog = false;
    /**
     * Stays null until setAIUIDir is called.
     */
    private static String sAIUIDir = null;
    private static boolean sLocationEnable = true;

    public static void setShowLog(boolean show) {
        sShowLog = show;
    }

    public static void setAIUIDir(String dir) {
        sAIUIDir = dir;
    }

    public static void setLocationEnable(boolean enable) {
        sLocationEnable = enable;
    }
}
