/*
 * Builds descriptor strings of the form fo|file|offset|length that locate resource data. A plain
 * file gets offset 0; an asset or raw resource is a byte range inside the application package
 * file. getSourceInfo picks the builder by ResourceSource, and joinPair joins two values with a
 * semicolon.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import java.io.File;

public class ResourceUtil {
    public static enum ResourceSource {
        assets,
        res,
        path
    }

    public static String joinPair(String s1, String s2) {
        return s1 + ";" + s2;
    }

    public static String getPathInfo(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return null;
        }
        File file = new File(resource);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        // For example, a 2048-byte file at /sdcard/a.bin gives fo|/sdcard/a.bin|0|2048. A missing
        // path or a directory gives null.
        return "fo" + "|" + resource + "|" + "0" + "|" + file.length();
    }

    public static String getResourceInfo(Context context, ResourceSource resSource, String resource) {
        if (TextUtils.isEmpty(resource) || context == null) {
            return null;
        }

        String info = null;
        // Assets and raw resources are read from inside the installed package file. So the path
        // written is the package path, and the offset and length come from the descriptor.
        String fileName = context.getPackageResourcePath();
        AssetFileDescriptor afd = null;
        try {
            if (resSource == ResourceSource.assets) {
                afd = context.getAssets().openFd(resource);
            } else {
                // Any source other than assets treats resource as a numeric resource id. A
                // non-numeric string throws, the error is logged and null is returned.
                int resId = Integer.valueOf(resource);
                afd = context.getResources().openRawResourceFd(resId);
            }
            long offset = afd.getStartOffset();
            info = "fo" + "|" + fileName + "|" + offset
                    + "|" + afd.getLength();
        } catch (Exception e1) {
            SpeechLog.errorThrowable("ResourceUtil", "", e1);
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                    SpeechLog.errorThrowable("ResourceUtil", "", e);
                }
            }
        }
        return info;
    }

    public static String getSourceInfo(Context context, ResourceSource resSource, String resource) {
        if (resSource == ResourceSource.path) {
            return getPathInfo(resource);
        } else {
            return getResourceInfo(context, resSource, resource);
        }
    }
}
