/*
 * Static file helpers. copyAsset copies one asset into a file on disk, and the delete methods
 * remove single files or whole directory trees. deletePath picks between deleteFile and the
 * recursive deleteDirectory by what the path is. Failures are logged and returned as false or
 * dropped, not thrown.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileManager {

    /**
     * 将Asset中的文件拷贝到指定的目录.
     *
     * @param context   上下文
     * @param destfile  拷贝到指定的目录下的名字
     * @param assetfile asset中文件的名字
     * @return 是否拷贝成功 true为是，false为拷贝失败
     */
    public static boolean copyAsset(Context context, String destfile, String assetfile) {
        SpeechLog.debug("ViaFly_FileManager", "desc file = " + destfile + ", asset file = " + assetfile);
        FileOutputStream out = null;
        InputStream fis = null;
        boolean ret = false;
        try {
            fis = context.getAssets().open(assetfile);
            // The buffer is sized from available() and the whole asset is held in one array before
            // anything is written.
            int size = fis.available();
            byte[] buffer = new byte[size];
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so off advances until the buffer is full
            // or read reports no data. Only the bytes actually read are written.
            while (off < size && (n = fis.read(buffer, off, size - off)) > 0) {
                off += n;
            }
            // The destination is opened only after reading succeeds, so an asset that fails to
            // open leaves no output file behind.
            out = new FileOutputStream(destfile);
            out.write(buffer, 0, off);
            ret = true;
        } catch (Exception e) {
            SpeechLog.errorThrowable("ViaFly_FileManager", "", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed close also makes the result false, even after a complete write.
                    ret = false;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }

    public static boolean deleteFile(String fileName) {
        if (fileName == null) {
            SpeechLog.debug("ViaFly_FileManager", "filePath is null");
            return false;
        }

        boolean b = false;
        try {
            File file = new File(fileName);
            // Only regular files are deleted. A directory or a missing path returns false without
            // throwing.
            if (file.exists() && file.isFile()) {
                b = file.delete();
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable("ViaFly_FileManager", "", e);
        }
        return b;
    }

    /**
     * 删除文件夹和文件夹下面的所有文件
     *
     * @param sPath 要删除的文件夹的所在位置
     * @return 是否删除成功 true是，失败为false
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Entries are removed depth first, files through deleteFile and subdirectories by
        // recursion. The loop stops at the first failure, so later entries stay in place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件名为sourceFilePath的文件.
     * 如果sourceFilePath指定的时文件夹，则删除整个文件夹
     *
     * @param sourceFilePath 为要删除的路径，可能是文件夹，也可能是文件
     */
    public static void deletePath(String sourceFilePath) {
        if (sourceFilePath == null) {
            SpeechLog.debug("ViaFly_FileManager", "sourceFilePath is null");
            return;
        }
        try {
            File file = new File(sourceFilePath);
            if (file.exists()) {
                // Missing paths are skipped quietly, and the result of either delete is not
                // returned to the caller.
                if (file.isDirectory()) {
                    deleteDirectory(sourceFilePath);
                } else {
                    deleteFile(sourceFilePath);
                }
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable("ViaFly_FileManager", "", e);
        }
    }

}
