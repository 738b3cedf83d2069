/*
 * Static logging front end that sends messages to Android Log and, when FileLogger is enabled,
 * also to a file with a one-letter level tag. error, warn and info print only when the Android
 * level constant is at least logLevel, while debug always prints, so callers guard debug calls
 * themselves by comparing Log.DEBUG with getLogLevel. setLogLevel notifies registered listeners
 * when the level changes.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.util.Log;
import com.solnetor.speechsdk.core.FileLogger;

import java.util.HashSet;
import java.util.Set;

public final class SpeechLog {

    // 高于 Log.ASSERT，默认不输出 info/warn/error 日志
    public static int logLevel = 8;

    /**
     * Guarded by its own lock in addListener and setLogLevel; being a set, adding the same
     * listener twice keeps one entry.
     */
    public static final Set<LogLevelListener> listeners = new HashSet<>();

    public interface LogLevelListener {
        void onLogLevelChanged(int level);
    }

    public static void addListener(LogLevelListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static int debug(String tag, String msg) {
        int ret = Log.d(tag, msg);

        if (FileLogger.isEnabled()) {
            FileLogger.writeLog(tag, msg, "d");
        }

        return ret;
    }

    public static int error(String tag, String msg) {
        int ret = 0;
        // With the default 8, Log.ERROR (6) fails this test; after setLogLevel(Log.WARN) warn and
        // error pass but info (4) does not.
        if (Log.ERROR >= logLevel) {
            ret = Log.e(tag, msg);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, msg, "e");
            }
        }

        return ret;
    }

    public static int errorThrowable(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (Log.ERROR >= logLevel) {
            ret = Log.e(tag, msg, tr);
            if (FileLogger.isEnabled()) {
                // The file copy joins the message and the stack trace text with a newline.
                FileLogger.writeLog(tag, msg + "\n" + Log.getStackTraceString(tr), "e");
            }
        }

        return ret;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static int info(String tag, String msg) {
        int ret = 0;
        if (Log.INFO >= logLevel) {
            ret = Log.i(tag, msg);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, msg, "i");
            }
        }

        return ret;
    }

    /**
     * The call itself is always logged through Android Log, bypassing the level check; listeners
     * run only when the value actually differs, inside the set's lock, and receive the new level.
     */
    public static void setLogLevel(int level) {
        Log.i("Logging", "setLogLvl | logLvl = " + level);
        int oldLogLevel = logLevel;
        logLevel = level;
        if (oldLogLevel != logLevel) {
            synchronized (listeners) {
                for (LogLevelListener listener : listeners) {
                    listener.onLogLevelChanged(level);
                }
            }
        }
    }

    public static int warn(String tag, String msg) {
        int ret = 0;
        if (Log.WARN >= logLevel) {
            ret =  Log.w(tag, msg);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, msg, "w");
            }
        }

        return ret;
    }

    public static int warnThrowable(String tag, String msg, Throwable tr) {
        int ret = 0;
        if (Log.WARN >= logLevel) {
            ret = Log.w(tag, msg, tr);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, msg + "\n" + Log.getStackTraceString(tr), "w");
            }
        }

        return ret;
    }

    public static int warnException(String tag, Throwable tr) {
        int ret = 0;
        if (Log.WARN >= logLevel) {
            ret = Log.w(tag, tr);
            if (FileLogger.isEnabled()) {
                FileLogger.writeLog(tag, Log.getStackTraceString(tr), "w");
            }
        }

        return ret;
    }
}
