package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

/**
 * <p>
 * Title: FileUtil
 * </p>
 * <p>
 * Description: IO操作工具类
 * </p>
 *
 */
final public class FileUtil {

    // 校验文件是否存在

    /**
     *
     * <p>
     * Title: checkFile
     * </p>
     * <p>
     * Description: 校验文件是否存在
     * </p>
     *
     * @param path file path
     * @return file exist
     */
    public static boolean checkFile(final String path) {
        // Null and empty paths are both rejected here, so File is never built from an empty
        // string.
        if (TextUtils.isEmpty(path)) {
            SpeechLog.error("IoUtil", "checkFile | path: empty");
            return false;
        }
        File file = new File(path);
        // A directory at the path counts as missing, because exists() alone would accept it.
        return file.exists() && file.isFile();
    }

    // 验证文件内容是否匹配

    /**
     *
     * <p>
     * Title: checkFile
     * </p>
     * <p>
     * Description: 验证文件内容是否匹配
     * </p>
     *
     * @param localPath     local path
     * @param rightContent  right content
     * @return data is right
     */
    public static boolean checkFile(final String localPath, final byte[] rightContent) {
        // A null expected content always counts as a mismatch, never as a match with an empty
        // file.
        if (null == rightContent) {
            SpeechLog.error("IoUtil", "checkFile | rightData: null");
            return false;
        }
        byte[] data = readByteArray(localPath);
        if (null == data) {
            SpeechLog.error("IoUtil", "checkFile | data: null");
            return false;
        }
        // Both sides are hashed with the same HexUtil call, so the result is equality of digests
        // rather than a byte-by-byte comparison.
        String rightMd = HexUtil.md5(rightContent);
        String md = HexUtil.md5(data);
        // A null digest from either side is reported as a mismatch rather than compared.
        if (null == rightMd || null == md) {
            SpeechLog.error("IoUtil", "checkFile | rightMd: null or md: null");
            return false;
        }
        return rightMd.equals(md);
    }

    /**
     *
     * <p>
     * Title: closeQuietly
     * </p>
     * <p>
     * Description: 关闭资源，忽略异常
     * </p>
     *
     * @param resource resource 传参
     */
    public static void closeQuietly(final Closeable resource) {
        if (null == resource) {
            return;
        }
        try {
            // The parameter is already typed Closeable, so this branch is always taken and the
            // reflective else path is never reached.
            if (resource instanceof Closeable) {
                ((Closeable) resource).close();
            } else {
                SpeechLog.warn("IoUtil", resource + " not instanceof Closeable");
                Method close = resource.getClass().getMethod("close");
                close.invoke(resource);
            }
        } catch (Throwable t) { // NOSONAR
            SpeechLog.warnThrowable("IoUtil", "", t);
        }
    }

    // 复制文件, 不支持文件夹复制

    /**
     *
     * <p>
     * Title: copyFile
     * </p>
     * <p>
     * Description: 复制文件, 不支持文件夹复制
     * </p>
     *
     * @param srcPath
     * @param dstPath
     * @return file is copy ok
     */
    public static boolean copyFile(final String srcPath, final String dstPath) {
        if (TextUtils.isEmpty(srcPath)) {
            SpeechLog.error("IoUtil", "copyFile | srcPath is empty");
            return false;
        } else if (TextUtils.isEmpty(dstPath)) {
            SpeechLog.error("IoUtil", "copyFile | dstPath is empty");
            return false;
        }
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            SpeechLog.error("IoUtil", "copyFile | srcFile not exist, srcPath = " + srcPath);
            return false;
        } else if (!srcFile.isFile()) {
            SpeechLog.error("IoUtil", "copyFile | srcFile not file, srcPath = " + srcPath);
            return false;
        } else if (!srcFile.canRead()) {
            SpeechLog.error("IoUtil", "copyFile | srcFile can't read, srcPath = " + srcPath);
            return false;
        }
        File dstFile = new File(dstPath);
        File dstParentFile = dstFile.getParentFile();
        // Missing parent directories are created first; a false result from mkdirs is ignored and
        // only shows up when the output stream fails to open.
        if (null != dstParentFile && !dstParentFile.exists()) {
            dstParentFile.mkdirs();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            // FileOutputStream truncates an existing destination file, so the copy replaces it
            // rather than appending.
            fos = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 only at end of stream; a short read writes just byteCount bytes of
            // the 1024-byte buffer.
            while ((byteCount = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            return true;
        } catch (Throwable t) { // NOSONAR
            SpeechLog.errorThrowable("IoUtil", "", t);
        } finally {
            // The output is closed before the input, and both closes run on success and on failure
            // alike.
            closeQuietly(fos);
            closeQuietly(fis);
        }
        // Reached only when an exception was caught, since the success path returns inside the
        // try.
        return false;
    }

    // 从文件对读取字节数组

    /**
     *
     * <p>
     * Title: readByteArray
     * </p>
     * <p>
     * Description: 从文件对读取字节数组
     * </p>
     *
     * @param path
     * @return byte array
     */
    public static byte[] readByteArray(final String path) {
        if (TextUtils.isEmpty(path)) {
            SpeechLog.error("IoUtil", "readByteArray | path: empty");
            return null;
        }
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // The buffer is sized from available(), which for a local file is normally its
            // remaining length; a 0-byte file yields an empty array, not null.
            data = new byte[fis.available()];
            // The count returned by a single read is not checked, so the array is returned even if
            // fewer bytes were filled.
            fis.read(data);
        } catch (IOException e) {
            // On an IO failure a partly filled array is dropped, so callers get null and never
            // partial data.
            data = null;
            SpeechLog.errorThrowable("IoUtil", "", e);
        } finally {
            closeQuietly(fis);
        }
        return data;
    }

    // 读取字符串

    /**
     *
     * <p>
     * Title: readFileAsString
     * </p>
     * <p>
     * Description: 读取字符串
     * </p>
     *
     * @param path
     * @param encoding
     * @return string
     */
    public static String readFileAsString(final String path, final String encoding) {
        try {
            byte[] data = readByteArray(path);
            if (null == data) {
                SpeechLog.error("IoUtil", "readFileAsString | data: null");
                return null;
            }
            // With an empty encoding the platform default charset is used.
            if (TextUtils.isEmpty(encoding)) {
                return new String(data);
            } else {
                // An unknown charset name ends in a null return, the same result as a failed read.
                return new String(data, encoding);
            }
        } catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable("IoUtil", "", e);
        }
        return null;
    }

    // 向文件中写入字节数组

    /**
     *
     * <p>
     * Title: writeFile
     * </p>
     * <p>
     * Description: 向文件中写入字节数组
     * </p>
     *
     * @param path
     * @param append
     * @param data
     * @return write OK
     */
    public static boolean writeFile(String path, boolean append, byte[] data) {
        if (TextUtils.isEmpty(path)) {
            SpeechLog.error("IoUtil", "writeFile | path: empty");
            return false;
        }

        if (null == data) {
            // Null data is treated as empty, so a non-append call still truncates the file to zero
            // length.
            data = new byte[0];
        }

        RandomAccessFile rf = null;
        try {
            // Mode "rw" creates the file if it is missing, but not its parent directories.
            rf = new RandomAccessFile(path, "rw");

            if (!append) {
                // Overwrite means cutting the file to zero length first; without this, old bytes
                // past the new data's end would remain.
                rf.setLength(0);
            } else {
                // In append mode writing starts at the current end of the file.
                rf.seek(rf.length());
            }
            rf.write(data);
            return true;
        } catch (IOException e) {
            SpeechLog.errorThrowable("IoUtil", "", e);
        } finally {
            closeQuietly(rf);
        }

        return false;
    }

    /**
     * Copies an asset of the app to a file, replacing it; false when the asset can't be read or
     * the file can't be written.
     */
    public static boolean copyAssetFile(android.content.Context context, String assetPath, String dstPath) {
        java.io.InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            File dst = new File(dstPath);
            File dir = dst.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(dst);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Throwable t) {
            SpeechLog.errorThrowable("IoUtil", "", t);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
}
