/*
 * Writes debug PCM audio to separate per-recording files for the raw input, the VAD-processed
 * output and the wake-up audio, each a RandomAccessFile opened on its first write. A recording
 * starts with open(), which advances the index and sets filePath and postFilePath. Each write
 * method then derives its own file name by inserting a tag and the index before the extension.
 * closeFiles() closes all three files and then trims the log directory. The static fields share
 * the base directory and the most recent path and index across instances, which getIvwFilePath
 * reads.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * VadAudioFileWriter is a class for logging VAD data.
 */
public class VadAudioFileWriter {
    private static final String LOG_TAG = "SPEECH_VadFileLog";

    /**
     * Shared by all instances. open() reads it each time it builds a path, so setBaseDir affects
     * later recordings of every writer.
     */
    public static String baseDir;
    /**
     * Set by the latest enabled open() on any instance and read by getIvwFilePath.
     */
    public static String lastFilePath;
    public static int lastIndex;
    public static boolean debug;

    /**
     * Starts at -1 so that the first open() yields index 0. setEnabled resets it the same way.
     */
    public int index = -1; 
    /**
     * Copied from the static debug flag when the object is built, so it defaults to false.
     * Changing debug later does not affect writers that already exist.
     */
    public boolean enabled = debug; 
    public String subDir = null;
    public String filePath = null; 
    /**
     * When true, open() points postFilePath at the base path, so VAD audio is written. When false,
     * open() leaves postFilePath as it was.
     */
    public boolean keepOriginal = true; 
    public RandomAccessFile originalFile = null; 
    public RandomAccessFile postFile = null; 
    public RandomAccessFile wakeUpFile = null; 
    /**
     * The number of "_original_" files that trimOldLogs keeps. setLogMaxCount never lets it go
     * below 1.
     */
    public int logMaxCount = 10; 
    public String logDir = null;
    public String postFilePath = null;
    public String wakeUpSuffix = "_lpc_";
    static {
        baseDir = "/sdcard/solnetor/SpeechSdk";
        debug = false;
    }

    public static String getBaseDir() {
        return baseDir;
    }

    /**
     * Builds the wake-up (ivw) PCM file path from the last opened file path and index.
     */
    public static String getIvwFilePath() {
        // Requires open() to have run first so lastFilePath is set. For example, "/d/r.pcm" with
        // lastIndex 2 gives "/d/r_ivw_2.pcm", and "/d/r" with lastIndex 2 gives the same name. The
        // dot is searched over the whole path, so a dot in a directory name counts as the split
        // point.
        int i = lastFilePath.lastIndexOf(".");
        String ivwFilePath = "";
        if (i != -1) {
            String prev = lastFilePath.substring(0,i);
            String last = lastFilePath.substring(i,lastFilePath.length());
            ivwFilePath = prev + "_ivw_" + lastIndex +  last;
        } else {
            ivwFilePath = lastFilePath+"_ivw_" + lastIndex + ".pcm";
        }
        return ivwFilePath;
    }

    public static void setBaseDir(String baseDir) {
        VadAudioFileWriter.baseDir = baseDir;
    }

    /**
     * write wake-up audio
     */
    public void writeWakeUpAudio(byte[] audio, int offset, int length) {
        if (!enabled) {
            return;
        }

        // Opens the file only on the first call of a recording, and later calls append at the file
        // pointer. This depends on open() having set filePath, which openWakeUpFile uses without
        // an emptiness check.
        openWakeUpFile();
        if (wakeUpFile != null) {
            try {
                wakeUpFile.write(audio,offset,length);
            } catch (Exception e) {
            	// Write failures are logged and swallowed, and the file stays open for later
            	// writes.
            	SpeechLog.warnException(LOG_TAG, e);
            }
        }
    }

    /**
     * write original audio
     */
    public void writeOriginalAudio(byte[] audio, int offset, int length) {
        if (!enabled) {
            return;
        }

        openOriginalFile();
        if (originalFile != null) {
            try {
                originalFile.write(audio, offset, length);
            } catch (Exception e) {
            	SpeechLog.warnException(LOG_TAG, e);
            }
        }
    }

    /**
     * write audio after VAD processing
     */
    public void writePostAudio(byte[] audio, int offset, int length) {
        if (!enabled) {
            return;
        }

        openPostFile();
        if (postFile != null) {
            try {
                postFile.write(audio, offset, length);
            } catch (Exception e) {
            	SpeechLog.warnException(LOG_TAG, e);
            }
        }
    }

    public void closeFiles() {
        if (originalFile != null) {
            try {
                originalFile.close();
            } catch (Exception e) {
            	SpeechLog.warnException(LOG_TAG, e);
            }
            // Clearing the field makes the next write after open() create a new file instead of
            // reusing this closed handle.
            originalFile = null;
        }

        if (postFile != null) {
            try {
                postFile.close();
            } catch (Exception e) {
            	SpeechLog.warnException(LOG_TAG, e);
            }
            postFile = null;
        }

        if (wakeUpFile != null) {
            try {
                wakeUpFile.close();
                wakeUpFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after closing, so the files just finished are counted and can be kept.
        trimOldLogs();
    }

    public final String formatTimestamp() {
        String timestamp = null;

        try {
            Date date = new Date();
            // Names begin with date, time and milliseconds in fixed-width fields, so sorting them
            // as strings orders them by time, which trimOldLogs relies on.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            timestamp = format.format(date);
        } catch (Exception e) {
            SpeechLog.errorThrowable(LOG_TAG, "", e);
            return null;
        }
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Advances the index and prepares the file paths for the next recording.
     */
    public void open() {
        if (!enabled) {
            return;
        }
        // Only logs a warning. Files still open are not closed and keep receiving writes under
        // their old names.
        if (originalFile != null || postFile != null) {
            SpeechLog.error(LOG_TAG, "open | mOriginalFile or mPostFile not null");
        }
        ++index;

        // With no path set, a name is built from baseDir, the optional subDir and a timestamp, for
        // example baseDir "/b", subDir "asr" and timestamp T give "/b/asr/T.pcm". filePath is then
        // non-empty, so later recordings take the else branch and reuse that base name with a
        // higher index.
        if (TextUtils.isEmpty(filePath)) {
            logDir = baseDir + (TextUtils.isEmpty(subDir) ? "" : File.separator + subDir);
            String timestamp = formatTimestamp();
            if (keepOriginal) {
                postFilePath = logDir + File.separator + timestamp + ".pcm";
            }
            filePath =  logDir + File.separator + timestamp + ".pcm";
        } else {
            // Strips "_original_" and everything after it, so a path such as "/d/T_original_0.pcm"
            // becomes "/d/T" and the suffix is not stacked. logDir is not updated here.
            int i = filePath.lastIndexOf("_original_");
            if (i != -1) {
                filePath = filePath.substring(0,i);
            }
            if (keepOriginal) {
                // openPostFile rewrites postFilePath in place, so it is reset to the base path for
                // each recording.
                postFilePath = filePath;
            }
        }
        lastFilePath = filePath;
        lastIndex = index;
    }

    /**
     * open wake-up file
     */
    public final void openWakeUpFile() {
        if (wakeUpFile == null) {
            int i = filePath.lastIndexOf(".");
            String wakeUpAudioPath = "";
            if (i != -1) {
                String prev = filePath.substring(0,i);
                String last = filePath.substring(i,filePath.length());
                // For example, "/d/T.pcm" with index 0 gives "/d/T_lpc_0.pcm".
                wakeUpAudioPath = prev + wakeUpSuffix + index + last;
            } else {
                wakeUpAudioPath = filePath + wakeUpSuffix + index + ".pcm";
            }
            // Debug paths are logged only when the log level is 3 or lower.
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(LOG_TAG, "appendWakeUpAudio | wakeUpAudioPath = " + wakeUpAudioPath);
            }
            File rotateFile = new File(wakeUpAudioPath);
            File dir = rotateFile.getParentFile();
            if (dir != null) {
                // Creates any missing parent directories. If this fails, the open below throws and
                // the error is logged.
                dir.mkdirs();
            }
            try {
                wakeUpFile = new RandomAccessFile(rotateFile,"rw");
                // Truncates any existing file of the same name, so a reused index starts with
                // empty content.
                wakeUpFile.setLength(0);
            } catch (Exception e) {
            	// On failure the field stays null, so this write is skipped and the next write
            	// tries to open the file again.
            	SpeechLog.errorThrowable(LOG_TAG, "", e);
            }
        }
    }

    /**
     * open original file
     */
    public final void openOriginalFile() {
        if (originalFile != null) {
            return;
        }
        // With no filePath set, no original file is created and writes are dropped.
        if (!TextUtils.isEmpty(filePath)) {
            int i = filePath.lastIndexOf(".");
            String originalFilePath = "";
            if (i != -1) {
                String prev = filePath.substring(0,i);
                String last = filePath.substring(i,filePath.length());
                // For example, "/d/T.pcm" with index 1 gives "/d/T_original_1.pcm". trimOldLogs
                // later finds files by this tag.
                originalFilePath = prev + "_original_" + index + last;
            } else {
                originalFilePath = filePath+"_original_" + index + ".pcm";
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(LOG_TAG, "open | originalFilePath = " + originalFilePath);
            }
            File rotateFile = new File(originalFilePath);
            File dir = rotateFile.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try {
                originalFile = new RandomAccessFile(rotateFile,"rw");
                originalFile.setLength(0);
            } catch (Exception e) {
            	SpeechLog.errorThrowable(LOG_TAG, "", e);
            }
        }
    }

    /**
     * open post-VAD file
     */
    public final void openPostFile() {
        if (postFile != null) {
            return;
        }
        if (!TextUtils.isEmpty(postFilePath)) {
            int i = postFilePath.lastIndexOf(".");

            if (i != -1) {
                String prev = postFilePath.substring(0,i);
                String last = postFilePath.substring(i,postFilePath.length());
                // Stores the tagged name back, for example "/d/T.pcm" with index 0 becomes
                // "/d/T_vad_0.pcm". This lets trimOldLogs find the file by swapping "_original_"
                // for "_vad_".
                postFilePath = prev + "_vad_" + index + last;
            } else {
                postFilePath = postFilePath + "_vad_" + index + ".pcm";
            }
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(LOG_TAG, "open | postFilePath = " + postFilePath);
            }
            File rotateFile = new File(postFilePath);
            File dir = rotateFile.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try {
                postFile = new RandomAccessFile(rotateFile,"rw");
                postFile.setLength(0);
            } catch (Exception e) {
            	SpeechLog.errorThrowable(LOG_TAG, "", e);
            }
        }
    }

    public final void trimOldLogs() {
        if (!enabled) {
            return;
        }
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(LOG_TAG, "procLogMaxCount | LogMaxCount = " + logMaxCount);
        }
        // logDir is set only when open() generates a timestamp path, so writers given an explicit
        // filePath skip trimming unless an earlier open() set it.
        if (TextUtils.isEmpty(logDir)) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(LOG_TAG, "procLogMaxCount | LogCtrlPath is empty");
            }
            return;
        }

        File tempDir = new File(logDir);
        File[] temps = tempDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // Only original files are counted. VAD and wake-up files do not affect the limit.
                return filename.contains("_original_");
            }

        });
        int logCount = temps == null ? 0 : temps.length;
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(LOG_TAG, "procLogMaxCount | logCount = " + logCount);
        }
        // For example, a logMaxCount of 10 with 12 matching files deletes the 2 that sort first.
        if (logMaxCount >= logCount) {
            return;
        }
        // With timestamp names, sorting by name puts the oldest first. Among files sharing a base
        // name, the index is compared as text, so "_original_10" sorts before "_original_2".
        Arrays.sort(temps, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                String name1 = f1.getName();
                String name2 = f2.getName();
                return name1.compareTo(name2);
            }
        });

        for(int i=0;i<temps.length-logMaxCount;++i) {
            File temp = temps[i];
            temp.delete();
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(LOG_TAG, "procLogMaxCount | delete " + temp);
            }
            // Deletes the VAD sibling of each removed original. The replace acts on every
            // "_original_" in the absolute path, and wake-up files are left in place. Deletion
            // results are not checked.
            File vad = new File(temp.getAbsolutePath().replace("_original_", "_vad_"));
            vad.delete();
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug(LOG_TAG, "procLogMaxCount | delete " + vad);
            }
        }
    }

    public void setLogMaxCount(int count) {
        // A count of zero or less is raised to 1, so at least one recording is always kept.
        if (1 > count) {
            SpeechLog.warn(LOG_TAG, "setLogMaxCount | 1 > " + count + ", set to 1");
            count = 1;
        }
        logMaxCount = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Resets the index, so the next open() with the same filePath reuses index 0 and truncates
        // those files.
        this.index = -1;
    }

    public void setFilePath(String filePath) {
        // A non-empty path makes open() reuse it instead of generating a timestamp name, and
        // logDir is left unchanged.
        this.filePath = filePath;
    }

    public void setKeepOriginal(boolean keepOriginal) {
        this.keepOriginal = keepOriginal;
    }

    public void setSubDir(String subDir) {
        this.subDir = subDir;
    }
}
