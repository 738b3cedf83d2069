/*
 * Deletes the oldest files of a directory when it holds more than maxCount entries. The entries
 * are sorted newest first by modification time, and keepCount of them are removed from the end of
 * the array. The two-argument constructor sets keepCount to 1, so each run removes a single file.
 * Entries counted for the limit include subdirectories, which are never deleted but still take one
 * of the keepCount slots.
 */
package app.voice;

import app.util.TormeVanLog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 目录保存的文件数目大于maxCount时，删除最旧的keepCount个文件
 */
public class LimitFileNumDumpTask implements Runnable {
    private final String tag = "LimitFileNumDumpTask";
    private int maxCount;
    private String dirPath;
    private int keepCount;

    public LimitFileNumDumpTask(int maxCount, String dirPath) {
        this(maxCount, dirPath, 1);
    }

    public LimitFileNumDumpTask(int maxCount, String dirPath, int keepCount) {
        this.maxCount = maxCount;
        this.dirPath = dirPath;
        this.keepCount = keepCount;
    }


    @Override
    public void run() {
        File lastFile = new File(dirPath);
        if (lastFile.exists() && lastFile.isDirectory()) {
            File[] files = lastFile.listFiles();
            // A count of exactly maxCount does nothing, and only a count above it triggers
            // deletion.
            if (files != null && files.length > maxCount) {
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // The comparator orders larger lastModified values first, so index 0 is
                        // the newest entry and the last index the oldest.
                        long diff = f1.lastModified() - f2.lastModified();
                        if (diff == 0)
                            return 0;
                        else if (diff < 0)
                            return 1;
                        else
                            return -1;
                    }
                });
                // 删除文件
                for (int i = files.length - 1; i >= files.length - keepCount; i--) {
                    if (i < 0) break;
                    if (files[i].isFile() && files[i].exists()) {
                        files[i].delete();
                        TormeVanLog.logDebug(tag, "LimitFileDump delete file :" + files[i].getName());
                    }
                }
            }
        }
    }
}
