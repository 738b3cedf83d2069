/*
 * Trims a directory once its total size goes over a limit by deleting its oldest files. Files are
 * sorted newest first by modification time, and the loop walks back from the end of the array. At
 * most keepCount of the oldest entries are removed this way, whatever size is left afterwards.
 * Subdirectories sort with the files and use up a slot, but they are never deleted.
 */
package app.voice;

import app.util.FileUtil;
import app.util.TormeVanLog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 目录大小超过maxSize时，按修改时间删除最旧的文件
 */
public class LimitFileDumpTask implements Runnable {
    private final String tag = "LimitFileDumpTask";
    private long maxSize;
    private String dirPath;
    private int keepCount;

    public LimitFileDumpTask(long maxSize, String dirPath, int keepCount) {
        this.maxSize = maxSize;
        this.dirPath = dirPath;
        this.keepCount = keepCount;
    }

    @Override
    public void run() {
        File lastFile = new File(dirPath);
        if (lastFile.exists() && lastFile.isDirectory()) {
            File[] files = lastFile.listFiles();
            // Nothing happens unless FileUtil.getDirSize reports more than maxSize. A null
            // listing, for example on an I/O error, also ends the run.
            if (files != null && FileUtil.getDirSize(lastFile) > maxSize) {
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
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
