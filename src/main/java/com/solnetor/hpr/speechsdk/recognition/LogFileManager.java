/*
 * Keeps an msc folder under a work directory and manages the msc.cfg file and the msc.log files in
 * it. procMscCfg finds the folder once, from the default "work_dir" parameter or else external
 * storage, and creates it. It then deletes or fills msc.cfg depending on the control value and
 * stores that value in mscLogCtrl. procMscLog reads the stored control value and folder path, so
 * it does nothing until procMscCfg has set control to 1. Both methods lock on the class and return
 * at once when logEnabled is false.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 日志文件管理
 *
 */

public final class LogFileManager {
    private static final String TAG = "LogFileMgr";
    public static final String mscConfigPath = "config" + File.separator + "msc.cfg";
    /**
     * Read once when the class loads, and used as the fallback work directory.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static boolean logEnabled = true;
    public static String mscDirPath = null;
    /**
     * The default 2 matches neither the delete nor the copy branch, so procMscLog stays idle until
     * procMscCfg stores 1.
     */
    public static int mscLogCtrl = 2;

    /**
     * 处理MSC配置文件
     */
    public static void procMscCfg(int logMscCtrl) {
        synchronized (LogFileManager.class) {
            if (!logEnabled) {
                return;
            }

            // Debug output appears only when the log level is 3 or lower; the same check guards
            // every debug call below except the one that reports deleted logs.
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "procMscCfg | logMscCtrl = " + logMscCtrl);
            }

            //  配置
            if (TextUtils.isEmpty(mscDirPath)) {
                // The folder is found only while mscDirPath is empty, so a later change to
                // work_dir has no effect once a path is stored.
                String workDir = null;

                ParamMap params = MscConfig.getDefaultParams();
                if (params != null) {
                    workDir = params.get("work_dir");
                }


                if (TextUtils.isEmpty(workDir)) {
                    workDir = externalStorageDir;
                }

                String dirPath = workDir + File.separator + "msc";
                File dir = new File(dirPath);
                // The result of mkdirs is ignored, and the path is stored even if the folder could
                // not be created.
                dir.mkdirs();
                mscDirPath = dirPath;
            }

            //  根据 logMscCtrl 删除或拷贝配置文件
            String cfgPath = mscDirPath + File.separator + "msc.cfg";
            File cfgFile = new File(cfgPath);

            if (logMscCtrl == 0) { // log ctrl
                if (cfgFile.exists()) {
                    cfgFile.delete();
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "delete " + cfgPath);
                    }

                } else {
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, cfgPath + " not exist");
                    }

                }
            } else if (1 == logMscCtrl) {
                // A zero-length msc.cfg is treated as missing, so an empty file is filled again.
                if (!cfgFile.exists() || 0L == cfgFile.length()) {
                    Context context = SpeechFactory.mAppCtx;
                    boolean succ = FileUtils.copyFile(context, cfgPath, mscConfigPath);
                    if (3 >= SpeechLog.getLogLevel()) {
                        SpeechLog.debug(TAG, "copy " + cfgPath + " isSucceeded = " + succ);
                    }

                } else if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, cfgPath + " exists");
                }
            }

            // Stored after the file handling, so any control value other than 0 or 1 is recorded
            // but leaves msc.cfg untouched.
            mscLogCtrl = logMscCtrl;
        }

    }

    /**
     * 处理MSC日志 ，大于最大创建数量 ,就删除多余的
     */
    public static void procMscLog(int mscLogMaxCount) {
        synchronized (LogFileManager.class) {
            if (!logEnabled) {
                return;
            }

            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "procMscLog | LogMscCtrl = " + mscLogCtrl + ", mscLogMaxCount = " + mscLogMaxCount);
            }

            if (1 != mscLogCtrl) {
                return;
            }


            if (TextUtils.isEmpty(mscDirPath)) {
                SpeechLog.error(TAG, "procMscLog | MscDirPath is empty");
                return;
            }

            int sizeMin = 1;
            // A count below 1 is raised to 1; for example, 0 becomes 1, so at least one log is
            // kept.
            if (sizeMin > mscLogMaxCount) { // 最小创建数量
                SpeechLog.warn(TAG, "procMscLog | mscLogMaxCount " + sizeMin + " > " + mscLogMaxCount + ", set to " + sizeMin);
                mscLogMaxCount = sizeMin;
            }


            // 文件夹内所有文件
            File mscDir = new File(mscDirPath);
            File[] files = mscDir.listFiles();

            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(TAG, "procMscLog | files.length = " + (null == files ? 0 : files.length));
            }

            if (null != files && 0 != files.length) {


                List<File> mscLogFiles = new ArrayList<File>();

                File file;
                String fileName;

                // Files whose names start with msc.log are collected. Folders and msc.cfg are
                // skipped, and every other plain file in the folder is deleted.
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    fileName = file.getName();
                    if (fileName.startsWith("msc.log")) {
                        mscLogFiles.add(file);
                        continue;
                    }

                    if (file.isDirectory() || "msc.cfg".equals(fileName)) {
                        continue;
                    }

                    file.delete();
                }

                int mscLogFilesSize = mscLogFiles.size();
                if (3 >= SpeechLog.getLogLevel()) {
                    SpeechLog.debug(TAG, "procMscLog | mscLogFilesSize = " + mscLogFilesSize);
                }

                if (mscLogMaxCount >= mscLogFilesSize) { // 没有超过上限则返回
                    return;
                }

                // Sorts by pathname. Because all files share the folder, a file named exactly
                // msc.log is a prefix of the others and sorts to index 0.
                Collections.sort(mscLogFiles);
                // Starts at index 1, so the first sorted file is always kept, and deletes size
                // minus max files. For example, with 5 logs and max 2, indexes 1 to 3 are deleted
                // and indexes 0 and 4 remain.
                for (int index = 1; index < mscLogFilesSize - mscLogMaxCount + 1; index++) {
                    file = mscLogFiles.get(index);
                    file.delete();
                    SpeechLog.debug(TAG, "procMscLog | delete " + file);
                }

            }
        }

    }

}
