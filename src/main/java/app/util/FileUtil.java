/*
 * Static helpers for local files: copying, deleting, measuring and renaming directory trees,
 * reading files or app assets into byte arrays or ByteBuffers, writing bytes or buffers back to
 * disk, and zipping a file or a directory. The recursive walkers call themselves on each
 * subdirectory and hand each regular file to a per-file step. Failures are mostly caught and
 * logged through TormeVanLog, then reported as a false or null result or not reported at all.
 * Streams and channels are closed in finally blocks, and the class keeps no fields, so calls share
 * no state.
 */
package app.util;

import com.vivo.tormevan.app.TormeVanApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /**
     * Skips null and swallows any exception from close(), so the finally blocks below can release
     * several streams in a row without one failed close hiding the method's result or stopping the
     * remaining closes.
     */
    @SuppressWarnings("PMD.EmptyCatchBlock")
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirrors src into dst: directories are created with mkdirs and walked, and each regular file
     * goes to copyFile. copyFile's boolean is ignored, so a file that fails to copy is only logged
     * and the walk carries on. A src that does not exist is not a directory and so reaches
     * copyFile, which fails and logs.
     */
    public static void copyRecursively(File src, File dst) {

        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }

            // list() gives null when src cannot be read as a directory; nothing inside is copied
            // then, though dst has already been created.
            String[] files = src.list();
            if (files != null) {
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    File src1 = new File(src, files[i]);
                    File dst1 = new File(dst, files[i]);

                    copyRecursively(src1, dst1);
                }
            }
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Copies in 1 KB chunks and returns true only after every byte is written and the timestamp
     * has been set. The parent of dst must already exist, since no directories are made here, and
     * an existing dst is overwritten.
     */
    public static boolean copyFile(File src, File dst) {
        boolean ret = false;
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        try {
            fileInputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int i;
            while ((i = fileInputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, i);
            }
            // Gives the copy the source's modification time; the boolean from setLastModified is
            // not checked.
            dst.setLastModified(src.lastModified());
            ret = true;
        } catch (Exception e) {
            TormeVanLog.logError("FileUtil", "copyFile Exception:" + e.getMessage());
        } finally {
            FileUtil.closeQuietly(fileInputStream);
            FileUtil.closeQuietly(outputStream);
        }

        return ret;
    }

    /**
     * Deletes each direct child of dst whose name also appears directly in src, one level deep
     * only. For example, src holding a.txt and b.txt with dst holding b.txt and c.txt deletes only
     * dst/b.txt. A matching child that is a non-empty directory stays, because File.delete removes
     * only empty directories.
     */
    public static void deleteSameNameFiles(File src, File dst) {
        if (dst.exists() && src.exists()) {
            // An empty listing, or null when either path is not a readable directory, leaves dst
            // untouched.
            if (ArrayUtils.isEmpty(src.listFiles()) || ArrayUtils.isEmpty(dst.listFiles())) {
                TormeVanLog.logDebug("FileUtil", "delSameNameFiles dir is empty!");
            } else {
                Set<String> sameNameHash = new HashSet<>();
                for (File f : src.listFiles()) {
                    sameNameHash.add(f.getName());
                }
                for (File f : dst.listFiles()) {
                    final String name = f.getName();
                    if (sameNameHash.contains(name)) {
                        f.delete();
                        TormeVanLog.logDebug("FileUtil", "delete same name file:" + name);
                    }
                }
            }
        }
    }

    /**
     * 递归删除文件或文件夹
     */
    @SuppressWarnings("PMD.AvoidArrayLoops")
    public static boolean deleteRecursively(File file) {
        // Children go first so the directory itself is empty when it is deleted below. Failures on
        // individual children are ignored, and then the final delete fails and the method returns
        // false.
        if (file.exists()) {
            File[] files = file.listFiles();

            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        // The result reflects only this last delete, so a path that did not exist returns false.
        return file.delete();
    }

    /**
     * 获取文件的后缀名
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            return "";
        }
        // The returned extension keeps its dot and takes only the last one: "rec.tar.wav" gives
        // ".wav", "notes" gives "", ".profile" gives ".profile".
        int dot = fileName.lastIndexOf('.');
        if ((dot > -1) && (dot < (fileName.length()))) {
            return fileName.substring(dot);
        }
        return "";
    }

    /**
     * Adds the lengths of all regular files below dir, recursing into subdirectories; directory
     * entries add nothing themselves. An unreadable or non-directory dir gives 0, and an exception
     * stops the walk at that level and returns the sum so far.
     */
    @SuppressWarnings({"PMD.AvoidArrayLoops", "PMD.AvoidRecursion"})
    public static long getDirSize(File dir) {
        long size = 0;
        try {
            File[] subFiles = dir.listFiles();
            if (subFiles != null) {
                for (int i = 0; i < subFiles.length; i++) {
                    if (subFiles[i].isDirectory()) {
                        size += getDirSize(subFiles[i]);
                    } else {
                        size += subFiles[i].length();
                    }
                }
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("FileUtil", "", e);
        }
        return size;
    }

    private static String getFileName(String url) {
        // Takes the last "/" segment, as in "a/b/c.wav" giving "c.wav". String.split drops
        // trailing empty parts, so "a/b/" gives "b" and "/" gives an empty array, hence the
        // empty-string result.
        String[] parts = url.split("/");
        if (parts.length == 0) return "";
        final String res = parts[parts.length - 1];
        return res;
    }

    public static String getCurrentTimeString() {
        long currentTime = System.currentTimeMillis();
        Date t = new Date(currentTime);
        // Builds a new formatter on every call, so threads share no SimpleDateFormat state. The
        // pattern has no colons or spaces, which keeps the result usable inside file names.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        return simple.format(t);
    }

    /**
     * Opens the asset through the application context, sizes the array from available(), reads it
     * in one call and copies it into a direct buffer. After put the buffer's position sits at its
     * end, which is the state saveByteBufferToFile expects, since it flips before writing. Any
     * failure is logged and null is returned.
     */
    @SuppressWarnings("PMD.AssignmentInOperand")
    public static ByteBuffer readAssetToByteBuffer(String filename) {
        InputStream ins = null;
        ByteBuffer retBuff = null;
        try {
            ins = TormeVanApp.getAppContext().getAssets().open(filename);
            long bufLen = ins.available();
            if ((int) bufLen != bufLen) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] buffer = new byte[(int) bufLen];

            ins.read(buffer);
            retBuff = ByteBuffer.allocateDirect(buffer.length);
            retBuff.put(buffer);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("FileUtil", "", e);
        } finally {
            closeQuietly(ins);
        }

        return retBuff;
    }

    /**
     * Wraps the bytes of the given file in a heap byte buffer.
     */
    public static ByteBuffer readFileToByteBuffer(String filename) {
        // If readFileBytes fails and returns null, null is returned as well.
        byte[] bytes = readFileBytes(filename);
        // ByteBuffer.wrap leaves position 0 and limit at the array length, so the buffer is ready
        // to read without a flip.
        return bytes == null ? null : ByteBuffer.wrap(bytes);
    }

    /**
     * The array is sized from available() and filled by one read call. If opening fails the result
     * is null; if read throws after the array was allocated, that array is still returned.
     */
    @SuppressWarnings("PMD.AssignmentInOperand")
    public static byte[] readFileBytes(String filename) {
        byte[] bytes = null;
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(new File(filename));
            bytes = new byte[ins.available()];
            ins.read(bytes);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("FileUtil", "", e);
        } finally {
            closeQuietly(ins);
        }

        return bytes;
    }

    @SuppressWarnings("PMD.AvoidRecursion")
    public static void renameAudioFilesInDir(String dir) {
        File f = new File(dir);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        renameAudioFilesInDir(file.getAbsolutePath());
                    } else {
                        renameAudioFileToTar(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Renames one audio file in place within its parent directory; a missing path or a directory
     * is only logged.
     */
    public static void renameAudioFileToTar(String path) {

        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            TormeVanLog.logDebug("FileUtil", "renameFileExt file.exist:" + file.exists() + ", dir:" + file.isDirectory());
            return;
        }

        String filePathStr = file.getName();
        String ext = FileUtil.getFileExtension(filePathStr);
        // The comparison is case-sensitive, so "take.WAV" keeps its name. "take.wav" becomes
        // "take.tar".
        if (ext.equals(".wav") || ext.equals(".pcm") || ext.equals(".raw")) {
            // only the extension of the file name is replaced, not matches elsewhere in the path
            String tarName = filePathStr.substring(0, filePathStr.length() - ext.length()) + ".tar";
            boolean ret = file.renameTo(new File(file.getParent(), tarName));
            TormeVanLog.logDebug("FileUtil", "renameFileExt ret:" + ret + ", file:" + file.getAbsolutePath() + ", length:" + file.length());
        }
    }

    /**
     * Writes the bytes between 0 and the buffer's current position, truncating any existing file,
     * and returns false for a null buffer or when opening or writing throws. For example, a buffer
     * of capacity 100 with 40 bytes put is flipped to position 0 and limit 40, and those 40 bytes
     * are written. The parent directory is not created here, and a failed close is only logged
     * while true is still returned.
     */
    public static boolean saveByteBufferToFile(ByteBuffer byteBuffer, String savePath) {
        if (byteBuffer == null) {
            return false;
        }
        FileChannel fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(savePath, false).getChannel();
            ((Buffer) byteBuffer).flip();
            fileOutputStream.write(byteBuffer);
        } catch (FileNotFoundException e) {
            TormeVanLog.logDebug("FileUtil", "saveByteBufferToFile: FileNotFoundException " + e.getMessage());
            return false;
        } catch (IOException e) {
            TormeVanLog.logDebug("FileUtil", "saveByteBufferToFile: IOException " + e.getMessage());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    TormeVanLog.logDebug("FileUtil", "saveByteBufferToFile: IOException " + e.getMessage());
                }
            }
        }

        return true;

    }

    /**
     * Creates any missing parent directories, overwrites the file and returns true only after
     * write and flush succeed. A null bytes array throws inside the try, so it is logged and
     * returns false.
     */
    public static boolean saveBytesToFile(byte[] bytes, String path) {
        FileOutputStream fileOutputStream = null;
        boolean ret = false;

        try {
            File file = new File(path);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {

                parentFile.mkdirs();
            }

            fileOutputStream = new FileOutputStream(path, false);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            ret = true;
            TormeVanLog.logDebug("FileUtil", "saveByteBufferToFile:  " + bytes.length);
        } catch (Exception e) {
            TormeVanLog.logError("FileUtil", "saveByteBufferToFile:  " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(fileOutputStream);
        }

        return ret;

    }

    /**
     * Zips a single file, or every file under a directory by its path inside that directory, into
     * zipfile; returns false when an exception was logged.
     */
    public static boolean zipFilesByPath(String sourceFilePath, String zipfile) {
        File sourceFile = new File(sourceFilePath);
        ZipOutputStream zipout = null;
        BufferedOutputStream buffFileOut = null;
        FileOutputStream fileOut = null;
        BufferedInputStream buffFileIn = null;
        FileInputStream fileIn = null;
        try {
            fileOut = new FileOutputStream(zipfile);
            buffFileOut = new BufferedOutputStream(fileOut);
            zipout = new ZipOutputStream(buffFileOut);

            // A directory's own name is left out of entry names: zipping "logs" holding logs/a.txt
            // and logs/sub/b.txt yields entries "a.txt" and "sub/b.txt". A single file becomes one
            // entry named by its last path segment.
            if (sourceFile.isDirectory()) {
                zipSubFolder(zipout, sourceFile, "");
            } else {
                byte[] data = new byte[2048];
                fileIn = new FileInputStream(sourceFilePath);
                buffFileIn = new BufferedInputStream(fileIn, 2048);

                ZipEntry zipEntry = new ZipEntry(getFileName(sourceFilePath));
                zipEntry.setTime(sourceFile.lastModified());
                zipout.putNextEntry(zipEntry);
                int len;
                while ((len = buffFileIn.read(data, 0, 2048)) != -1) {
                    zipout.write(data, 0, len);
                }
            }
        } catch (Exception e) {
            TormeVanLog.logError("FileUtil", "zipFilesByPath " + e.getMessage());
            return false;
        } finally {
            // The ZipOutputStream is closed first so it finishes the archive and flushes through
            // the buffered and file streams it wraps; the closes after it repeat on streams
            // already closed through that chain.
            closeQuietly(zipout);
            closeQuietly(buffFileOut);
            closeQuietly(fileOut);
            closeQuietly(buffFileIn);
            closeQuietly(fileIn);
        }
        return true;
    }

    /**
     * Adds every regular file below sourceFile, with entryPath growing by one "name/" per level.
     * Empty directories produce no entry. A file that fails is logged and skipped, so the rest are
     * still added and zipFilesByPath still returns true.
     */
    private static void zipSubFolder(ZipOutputStream zipout, File sourceFile, String entryPath) {

        if (zipout == null || sourceFile == null) {
            return;
        }

        File[] files = sourceFile.listFiles();
        // Covers both an empty directory and a null listing from one that cannot be read.
        if (ArrayUtils.isEmpty(files)) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                zipSubFolder(zipout, file, entryPath + file.getName() + "/");
            } else {
                BufferedInputStream buffFileIn = null;
                ZipEntry zipEntry = null;
                FileInputStream fileIn = null;
                try {
                    byte[] data = new byte[2048];
                    String sourceFilePath = file.getPath();
                    fileIn = new FileInputStream(sourceFilePath);
                    buffFileIn = new BufferedInputStream(fileIn, 2048);

                    zipEntry = new ZipEntry(entryPath + getFileName(sourceFilePath));
                    zipEntry.setTime(file.lastModified());
                    // putNextEntry first closes the entry written before it, so entries are
                    // written one after another on the shared stream.
                    zipout.putNextEntry(zipEntry);
                    int len;
                    while ((len = buffFileIn.read(data, 0, 2048)) != -1) {
                        zipout.write(data, 0, len);
                    }
                } catch (Exception e) {
                    TormeVanLog.logError("FileUtil", "zipSubFolder " + e.getMessage());
                } finally {
                    closeQuietly(buffFileIn);
                    closeQuietly(fileIn);
                }
            }

        }
    }
}
