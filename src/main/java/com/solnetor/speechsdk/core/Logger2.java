/*
 * Wraps android.util.Log with a global threshold and also copies each written message to
 * FileLogger while it is enabled. error, warn and info write only when their Android priority (6,
 * 5 and 4) is at or above logLevel, while debug writes regardless of it. setLogLevel notifies the
 * registered LogLevelListeners, under a lock on the listener set, whenever the level actually
 * changes.
 */
package com.solnetor.speechsdk.core;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Logger2 {
    /**
     * Compared against Android priorities; the default 8 is above ERROR (6), so error, warn and
     * info emit nothing until a lower level is set.
     */
    public static int logLevel = 8;
    /**
     * Guarded by synchronizing on the set itself; being a HashSet, it keeps one entry when the
     * same listener is added twice.
     */
    public static final Set<LogLevelListener> listeners = new HashSet<>();

    public static void addListener(LogLevelListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static int debug(String tag, String message) {
        int ret = Log.d(tag, message);
        if (FileLogger.isEnabled()) {
            FileLogger.writeLog(tag, message, "d");
        }

        return ret;
    }

    public static int error(String tag, String message) {
        int ret = 0;
        if (6 >= logLevel) {
            ret = Log.e(tag, message);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, message, "e");
            }
        }

        return ret;
    }

    public static int error(String tag, String message, Throwable throwable) {
        int ret = 0;
        if (6 >= logLevel) {
            ret = Log.e(tag, message, throwable);
            if (FileLogger.isEnabled()) {
                // The stack trace is appended after a newline so the file entry holds the whole
                // trace, not just the message.
                FileLogger.writeLog(tag, message + "\n" + Log.getStackTraceString(throwable), "e");
            }
        }

        return ret;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static int info(String tag, String message) {
        int ret = 0;
        if (4 >= logLevel) {
            ret = Log.i(tag, message);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, message, "i");
            }
        }

        return ret;
    }

    public static void setLogLevel(int newLogLevel) {
        // Written through Log.i directly, so this line appears whatever the threshold is.
        Log.i("Logging", "setLogLvl | logLvl = " + newLogLevel);
        int oldLogLevel = logLevel;
        logLevel = newLogLevel;
        // Only real changes notify; setting the same level again calls nobody. Listeners run on
        // the caller's thread while the set is locked.
        if (oldLogLevel != newLogLevel) {
            synchronized (listeners) {
                for (LogLevelListener listener : listeners) {
                    listener.onLogLevelChanged(newLogLevel);
                }
            }
        }
    }

    public static int warn(String tag, String message) {
        int ret = 0;
        if (5 >= logLevel) {
            ret = Log.w(tag, message);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, message, "w");
            }
        }

        return ret;
    }

    public static int warn(String tag, String message, Throwable throwable) {
        int ret = 0;
        if (5 >= logLevel) {
            ret = Log.w(tag, message, throwable);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, message + "\n" + Log.getStackTraceString(throwable), "w");
            }
        }

        return ret;
    }

    public static int warn(String tag, Throwable throwable) {
        int ret = 0;
        if (5 >= logLevel) {
            ret = Log.w(tag, throwable);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, Log.getStackTraceString(throwable), "w");
            }
        }

        return ret;
    }

    public interface LogLevelListener {
        void onLogLevelChanged(int level);
    }
}
