/*
 * Digests and hex formatting for byte arrays.
 */
package com.solnetor.speechsdk.core;

import java.security.MessageDigest;

/**
 * MD5 digests and hex dumps of byte data, for file checks and logs.
 */
public class Md5Util {

    /** The MD5 digest of data as lower-case hex, or null for null data. */
    public static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // The digest is always 16 bytes, so the result is 32 hex characters.
            return hexString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            Logger2.error("Md5Util", "", e);
            return null;
        }
    }

    public static String hexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xF discards sign extension: byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
