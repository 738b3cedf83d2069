package com.solnetor.hpr.speechsdk.recognition;

import java.security.MessageDigest;

/**
 * Hex text of bytes, and the hex MD5 digest used to compare file contents.
 */
public final class HexUtil {

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(data.length * 2);
        for (byte b : data) {
            buf.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return buf.toString();
    }

    /**
     * Returns null for null data or when the digest is unavailable.
     */
    public static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            SpeechLog.errorThrowable("HexUtil", "", e);
            return null;
        }
    }
}
