/*
 * Builds descriptor strings of the form "fo|file|offset|length" that locate a resource's bytes,
 * either a whole file on disk or an asset or raw resource inside the installed package file.
 * resource picks the builder by type, and both builders return null instead of throwing when the
 * input is empty, missing or cannot be opened.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import java.io.File;

public class ResourceUtil {

    public static enum ResourceType {
        assets,
        res,
        path;

        private ResourceType() {
        }
    }

    public static String resource(Context ct, ResourceType type, String path) {
        // Only the path type goes to the disk builder; assets and res both read from the package
        // file.
        return type == ResourceType.path ? buildFilePath(path) : buildAssetPath(ct, type, path);
    }

    public static String generate(String url, String path) {
        return url + ";" + path;
    }

    public static String buildFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        long length = file.length();
        // A disk file is described whole, so the offset is 0: a 2048-byte file at /sdcard/a.bin
        // gives "fo|/sdcard/a.bin|0|2048".
        return "fo|" + path + "|0|" + length;
    }

    public static String buildAssetPath(Context context, ResourceType type, String path) {
        AssetFileDescriptor asset = null;
        if (TextUtils.isEmpty(path) || context == null) {
            return null;
        }
        String strFile = context.getPackageResourcePath();
        String strRes = null;
        try {
            long offset;
            long length;
            if (type == ResourceType.assets) {
                asset = context.getAssets().openFd(path);
            } else {
                // For res the path must hold a decimal resource id; a non-numeric value throws
                // here, is logged below and the method returns null.
                int id = Integer.valueOf(path);
                asset = context.getResources().openRawResourceFd(id);
            }
            offset = asset.getStartOffset();
            length = asset.getLength();
            // The file is the package file, so the descriptor's start offset and length locate the
            // entry's bytes inside it.
            strRes = "fo|" + strFile + "|" + offset + "|" + length;
        } catch (Exception e) {
            Logger2.error("ResourceUtil", "", e);
        } finally {
            if (asset != null) {
                try {
                    asset.close();
                } catch (Exception e2) {
                    Logger2.error("ResourceUtil", "", e2);
                }
            }
        }
        return strRes;
    }
}
