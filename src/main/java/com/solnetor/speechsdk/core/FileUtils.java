/*
 * One helper that copies a bundled asset onto the file system.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

    /**
     * Copies the app asset at assetPath to the file dstPath, creating its directory; false when
     * the asset can't be read or the file can't be written.
     */
    public static boolean copyFile(Context context, String dstPath, String assetPath) {
        // A null context returns false before any file is created.
        if (context == null) {
            return false;
        }
        File dst = new File(dstPath);
        File dir = dst.getParentFile();
        if (dir != null) {
            // The mkdirs result is not checked; a missing directory makes FileOutputStream throw,
            // which returns false.
            dir.mkdirs();
        }
        // Both streams are closed on every path by try-with-resources.
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger2.warn("FileUtils", e);
            return false;
        }
    }
}
