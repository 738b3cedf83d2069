/*
 * Writes raw, post-VAD and wake-up PCM audio to per-session files when enabled, and prunes old
 * recordings. open() must run before writes: it advances fileIndex and fixes the base path, either
 * timestamped under baseDir/subDir or one set by the caller. Each write then opens its file
 * lazily, inserting a tag and the index before the extension. close() closes the files, then
 * deletes the oldest "_original_" recordings beyond logMaxCount together with their "_vad_" files.
 * Static sourcePath and currentIndex hold the last opened path and index for getIvwFilePath.
 */
package com.solnetor.speechsdk.core;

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
 * VAD相关的录音文件日志
 */
public class AudioLogger {
    /**
     * Static, so setBaseDir changes the directory for every instance that opens afterwards.
     */
    public static String baseDir = "/sdcard/solnetor/SpeechSdk";

    public static boolean defaultEnabled = false;


    /**
     * Copies defaultEnabled once, when the instance is created; changing the static later does not
     * affect existing loggers.
     */
    public boolean enabled = defaultEnabled;

    public String subDir = null;

    public String filePath = null;

    public boolean postEnabled = true;

    public RandomAccessFile originalFile = null;

    public RandomAccessFile postFile = null;

    public RandomAccessFile wakeUpFile = null;

    /**
     * Starts at -1 so the first open() yields index 0. setEnabled resets it to -1.
     */
    public int fileIndex = -1;

    /**
     * Maximum number of "_original_" files kept by trimLogFiles; setLogMaxCount keeps it at least
     * 1.
     */
    public int logMaxCount = 10;

    /**
     * Set only when open() builds a timestamped path. If it stays null, trimLogFiles does nothing.
     */
    public String logDir = null;

    public String postFilePath = null;

    /**
     * Written by every open() from any instance, so it reflects the last logger opened.
     */
    public static String sourcePath;

    public static int currentIndex = 0;

    public String wakeUpTag = "_lpc_";

    public static String getBaseDir() {
        return baseDir;
    }

    public static void setBaseDir(String audioBaseDir) {
        baseDir = audioBaseDir;
    }

    /**
     * Does nothing when disabled. If the file cannot be opened, the bytes are silently dropped and
     * only the open error is logged.
     */
    public void writeWakeUpAudio(byte[] vadBuf, int offset, int size){
        if (!this.enabled)
        {
            return;
        }

        openWakeUpFile();

        if (null != this.wakeUpFile)
        {
            try {

                this.wakeUpFile.write(vadBuf, offset, size);
            } catch (Exception e) {
                Logger2.warn("SPEECH_VadFileLog", e);
            }
        }
    }

    public void writeOriginalAudio(byte[] vadBuf, int offset, int size){

        if (!this.enabled)
        {
            return;
        }

        openOriginalFile();

        if (null != this.originalFile)
        {
            try {
                this.originalFile.write(vadBuf, offset, size);
            } catch (Exception e) {
                Logger2.warn("SPEECH_VadFileLog", e);
            }
        }
    }

    public void writePostAudio(byte[] vadBuf, int offset, int size){
        if (!this.enabled)
        {
            return;
        }

        openPostFile();

        if (null != this.postFile)
        {
            try {
                this.postFile.write(vadBuf, offset, size);
            } catch (Exception e) {
                Logger2.warn("SPEECH_VadFileLog", e);
            }
        }
    }

    public void close(){
        if (null != this.originalFile)
        {
            try {
                this.originalFile.close();
            } catch (Exception e) {
                Logger2.warn("SPEECH_VadFileLog", e);
            }

            this.originalFile = null;
        }

        if (null != this.postFile)
        {
            try {
                this.postFile.close();
            } catch (Exception e) {
                Logger2.warn("SPEECH_VadFileLog", e);
            }

            this.postFile = null;
        }
        if (null != this.wakeUpFile){
            try {
                this.wakeUpFile.close();
                this.wakeUpFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.trimLogFiles();
    }

    public final String getTimeStamp(){
        String time = null;
        try {
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            time = formatter.format(currentTime);

        } catch (Exception e) {
            Logger2.error("SPEECH_VadFileLog", "", e);
        }

        return time;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public void open(){
        if(!this.enabled){
            return;
        }

        // Only logs. Files already open stay in use, because the open*File methods return early
        // when a handle is non-null.
        if (null != this.originalFile || null != this.postFile) {
            Logger2.error("SPEECH_VadFileLog", "open | mOriginalFile or mPostFile not null");

        }
        this.fileIndex++;

        // Example: baseDir "/x", subDir "s", timestamp T gives logDir "/x/s" and filePath
        // "/x/s/T.pcm". After that filePath is non-empty, so later opens take the else branch and
        // reuse it.
        if(TextUtils.isEmpty(this.filePath)){
            this.logDir = baseDir + (TextUtils.isEmpty(this.subDir)?"": File.separator + this.subDir);
            String timeStamp = getTimeStamp();
            if(this.postEnabled){
                this.postFilePath = this.logDir + File.separator + timeStamp + ".pcm";
            }

            this.filePath = this.logDir + File.separator + timeStamp + ".pcm";
        }else
        {
            int pos = this.filePath.lastIndexOf("_original_");

            if (pos != -1)
            {
                // Cuts everything from "_original_" onwards, so a path that already carries the
                // tag is not tagged twice.
                this.filePath = this.filePath.substring(0, pos);
            }

            if (this.postEnabled)
            {
                // postFilePath is reset on every open because openPostFile overwrites it with the
                // "_vad_" form.
                this.postFilePath = this.filePath;
            }
        }

        sourcePath = this.filePath;
        currentIndex = this.fileIndex;

    }

    public final void openWakeUpFile(){
        if(null != this.wakeUpFile){
            return;
        }
        int pos = this.filePath.lastIndexOf(".");
        String filePath ;

        if (pos != -1)
        {
            filePath = this.filePath.substring(0, pos);
            String suffix = this.filePath.substring(pos, this.filePath.length());
            // Example: "/x/s/T.pcm" with fileIndex 0 and tag "_lpc_" gives "/x/s/T_lpc_0.pcm".
            filePath += this.wakeUpTag + this.fileIndex + suffix;
        }
        else
        {
            filePath = this.filePath + this.wakeUpTag + this.fileIndex + ".pcm";
        }
        if(3 >= Logger2.getLogLevel()){
            Logger2.debug("SPEECH_VadFileLog", "appendWakeUpAudio | wakeUpAudioPath = " + filePath);
        }

        File file = new File(filePath);
        File parent = file.getParentFile();

        if (null != parent){
            parent.mkdirs();
        }
        try{
            this.wakeUpFile = new RandomAccessFile(file, "rw");
            // Truncates any existing file of the same name so old data is overwritten, not
            // appended to.
            this.wakeUpFile.setLength(0);
        }catch (Exception e){
            Logger2.error("SPEECH_VadFileLog", "", e);
        }
    }

    public final void openOriginalFile()
    {
        if (null != this.originalFile)
        {
            return;
        }

        // With no path set, the file stays null and writeOriginalAudio drops its data.
        if (TextUtils.isEmpty(this.filePath))
        {
            return;
        }

        String filePath = this.filePath;
        int pos = filePath.lastIndexOf(".");

        if (pos != -1)
        {
            filePath = filePath.substring(0, pos);
            String suffix = this.filePath.substring(pos, this.filePath.length());
            // Example: "/x/s/T.pcm" with fileIndex 2 gives "/x/s/T_original_2.pcm".
            filePath += "_original_" + this.fileIndex + suffix;
        }
        else
        {
            filePath = this.filePath + "_original_" + this.fileIndex + ".pcm";
        }

        if (3 >= Logger2.getLogLevel())
        {
            Logger2.debug("SPEECH_VadFileLog", "open | originalFilePath = " + filePath);
        }

        File file = new File(filePath);
        File parent = file.getParentFile();

        if (null != parent)
        {
            parent.mkdirs();
        }

        try
        {
            this.originalFile = new RandomAccessFile(file, "rw");
            this.originalFile.setLength(0);
        }
        catch (Exception e)
        {
            Logger2.error("SPEECH_VadFileLog", "", e);
        }
    }

    public final void openPostFile()
    {
        if (null != this.postFile)
        {
            return;
        }

        if (TextUtils.isEmpty(this.postFilePath))
        {
            return;
        }

        int pos = this.postFilePath.lastIndexOf(".");

        if (pos != -1)
        {
            String s = this.postFilePath.substring(0, pos);
            String suffix = this.postFilePath.substring(pos, this.postFilePath.length());
            // Example: "/x/s/T.pcm" with fileIndex 0 becomes "/x/s/T_vad_0.pcm". Because the field
            // itself is rewritten, a second call needs open() to reset it first.
            this.postFilePath =  s + "_vad_" + this.fileIndex + suffix;
        }
        else
        {
            this.postFilePath +=  "_vad_" + this.fileIndex + ".pcm";
        }

        if (3 >= Logger2.getLogLevel())
        {
            Logger2.debug("SPEECH_VadFileLog", "open | postFilePath = " + this.postFilePath);
        }

        File file = new File(this.postFilePath);
        File parent = file.getParentFile();

        if (null != parent)
        {
            parent.mkdirs();
        }

        try
        {
            this.postFile = new RandomAccessFile(file, "rw");
            this.postFile.setLength(0);
        }
        catch (Exception e)
        {
            Logger2.error("SPEECH_VadFileLog", "", e);
        }
    }

    public final void trimLogFiles(){

        if(!this.enabled){
            return;
        }
        if (3 >= Logger2.getLogLevel())
        {
            Logger2.debug("SPEECH_VadFileLog", "procLogMaxCount | LogMaxCount = " + this.logMaxCount);
        }

        if (TextUtils.isEmpty(logDir))
        {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("SPEECH_VadFileLog", "procLogMaxCount | LogCtrlPath is empty");
            }
            return;
        }

        // 限制只取原始录音
        File[] files = new File(logDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains("_original_");
            }
        });

        int logCount = 0;

        if (null != files)
        {
            logCount = files.length;
        }

        if (3 >= Logger2.getLogLevel())
        {
            Logger2.debug("SPEECH_VadFileLog", "procLogMaxCount | logCount = " + logCount);
        }

        // Also returns when listing fails, since a null array gives a count of 0.
        if (this.logMaxCount >= logCount)
        {
            return;
        }

        // Names begin with a yyyyMMdd_HHmmssSSS stamp, so ascending name order is oldest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });

        // Example: logMaxCount 10 and 13 files deletes the first 3 after sorting.
        for (int i = 0; files.length - this.logMaxCount > i; ++i)
        {
            File file = files[i];

            file.delete();

            if (3 >= Logger2.getLogLevel())
            {
                Logger2.debug("SPEECH_VadFileLog", "procLogMaxCount | delete " + file);
            }

            // The matching post-VAD file is found by swapping the tag in the same path.
            File postFile = new File(file.getAbsolutePath().replace("_original_", "_vad_"));

            postFile.delete();

            if (3 >= Logger2.getLogLevel())
            {
                Logger2.debug("SPEECH_VadFileLog", "procLogMaxCount | delete " + postFile);
            }
        }
    }

    public void setLogMaxCount(int logMaxCount){
        if (1 > logMaxCount)
        {
            Logger2.warn("SPEECH_VadFileLog", "setLogMaxCount | 1 > " + logMaxCount + ", set to 1");
            logMaxCount = 1;
        }

        this.logMaxCount = logMaxCount;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        // Resetting the index makes the next open() start numbering at 0 again.
        this.fileIndex = -1;
    }

    public void setFilePath(String filePath){
        this.filePath = filePath;
    }

    public void setPostEnabled(boolean postEnabled){
        this.postEnabled = postEnabled;
    }

    public void setSubDir(String subDir){
        this.subDir = subDir;
    }

    public static String getIvwFilePath(){
        // Builds the path from the static state of the last open(). Example: "/x/s/T.pcm" with
        // index 1 gives "/x/s/T_ivw_1.pcm".
        int pos = sourcePath.lastIndexOf(".");
        String filePath;
        if(pos != -1){
            String s = sourcePath.substring(0, pos);
            String suffix = sourcePath.substring(pos,sourcePath.length());
            filePath = s + "_ivw_" + currentIndex + suffix;
        }else{
            filePath = sourcePath + "_ivw_" + currentIndex + ".pcm";
        }
        return filePath;
    }
}
