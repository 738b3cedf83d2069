package com.solnetor.hpr.speechsdk.recognition;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @brief LOG文件管理类
 */
public class FileLogger {
    public static Object lock = new Object();
    public static String logTag = "LogSave";
    public static boolean isEnabled = false;
    public static RandomAccessFile logFile;
    public static RandomAccessFile backupLogFile;
    /**
     * @brief 关闭文件
     */
    public static void closeFile() {
        Log.d(logTag, "closeFile");

        // Files are only closed while logging is enabled; otherwise the handles are left open.
        synchronized (lock) {
            if (isEnabled) {
                if (logFile != null) {
                    try {
                        logFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        logFile = null;
                    }
                }

                if (backupLogFile != null) {
                    try {
                        backupLogFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        backupLogFile = null;
                    }
                }
            }
        }
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @brief 获取当前时间
     */
    public static String formatNow() {
        Date date = new Date();
        // A new formatter per call, since SimpleDateFormat is not thread safe.
        SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return dfm.format(date);
    }

    /**
     * @brief 打开文件
     */
    public static void openFile() {
        Log.d(logTag, "openFile");
        File folder = new File("/sdcard/solnetor/");
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The doubled slash is harmless and gives the same file that writeLog deletes on rollover.
        String fileFullPath = "/sdcard/solnetor/" + "/" + "speechsuite_logcat.log";
        Log.d(logTag, " file = " + fileFullPath);
        try {
            logFile = new RandomAccessFile(fileFullPath, "rw");
            long fp = logFile.length();

            // Appends after existing content instead of overwriting it.
            logFile.seek(fp);
        } catch (IOException e) {
            Log.e(logTag, "", e);
        }
    }

    /**
     * @brief 生成日志行内容
     */
    public static String formatLine(String tag, String msg, String f1) {
        String now = formatNow();
        int myPid = android.os.Process.myPid();
        int myTid = android.os.Process.myTid();
        String line = "" + now + '\t' + myPid + '\t' + myTid + ' ' + f1 + ' ' + tag + ": " + msg + "\n";
        return line;
    }

    /**
     * @brief 写文件
     */
    public static void writeLog(String tag, String msg, String level) {
        // Unsynchronized early exit; the check is repeated under the lock.
        if (logFile == null) {
            return;
        }

        synchronized (lock) {
            if (logFile != null) {
                try {
                    long fp = logFile.length();
                    // Rolls over at 10 MiB (10485760 bytes): the file is deleted and reopened
                    // empty, with no backup kept.
                    if (10485760L <= fp) {
                        // closeFile only closes while isEnabled, and openFile replaces logFile
                        // either way.
                        closeFile();
                        // 删除旧log文件
                        File file = new File("/sdcard/solnetor//speechsuite_logcat.log");
                        boolean succ = file.delete();
                        Log.i(logTag, "log file max, del ret = " + succ);

                        // 打开新log文件
                        openFile();
                    }

                    String line = formatLine(tag, msg, level);
                    byte[] b = line.getBytes("utf-8");
                    int num = b.length;

                    // If reopening failed, logFile may be null here and the write throws outside
                    // the IOException catch.
                    logFile.write(b, 0, num);
                } catch (IOException e) {
                    Log.e(logTag, "", e);
                }
            }
        }
    }

}
