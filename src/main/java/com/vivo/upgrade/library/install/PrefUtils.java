/*
 * Groups three kinds of helper: access to one private preferences file, null-tolerant field reads
 * from JSON objects, and a streaming SHA-256 of a file returned as lowercase hex. The digest
 * returns null instead of throwing, so its callers must treat null as an unreadable file.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.vivo.upgrade.library.common.log.SdkLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The library's stored values, JSON field reads and file digests.
 */
public class PrefUtils {
    /**
     * Name of the single preferences file that holds every value stored here.
     */
    private static final String PREFS = "vivo_upgrade_prefs";

    public static long getLong(Context context, String key, long def) {
        // The context must not be null; def is returned only when the key has no stored value.
        return prefs(context).getLong(key, def);
    }

    /**
     * Stores the time of the first start (st1) once.
     */
    public static void saveFirstStart(Context context) {
        SharedPreferences prefs = prefs(context);
        // Zero marks the value as unset, so the first stored time is kept across later calls.
        if (prefs.getLong("st1", 0) == 0) {
            // elapsedRealtime counts milliseconds since boot, so the stored value is relative to
            // the boot it was taken in and is not a calendar time; apply writes to disk
            // asynchronously.
            prefs.edit().putLong("st1", SystemClock.elapsedRealtime()).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The field as an int, 0 when it is missing or not a number.
     */
    public static int getInt(String key, JSONObject json) {
        // optInt also converts numeric strings, so "12" gives 12 while "abc" gives 0.
        return json == null ? 0 : json.optInt(key, 0);
    }

    /**
     * The field as a string, null when it is missing or null.
     */
    public static String getString(String key, JSONObject json) {
        // isNull is also true for an explicit JSON null, which optString alone would turn into the
        // text "null".
        if (json == null || json.isNull(key)) {
            return null;
        }
        // Non-string values such as numbers come back in their text form, so 5 gives "5".
        return json.optString(key, null);
    }

    /**
     * Digest of a downloaded file, compared with the server's apkSha256/patchSha256: the SHA-256
     * hex, or null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        return file == null ? null : sha256(file.getAbsolutePath());
    }

    public static String sha256(String path) {
        // try-with-resources closes the stream even when reading or hashing fails.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks so memory use stays flat however large the package is; only the
            // n bytes actually read are fed to the digest.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two lowercase digits and the result is 64 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            SdkLog.error("PrefUtils", "sha256 failed", path, e.getMessage());
            return null;
        }
    }
}
