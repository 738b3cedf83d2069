package com.solnetor.hpr.speechsdk.recognition;

/**
 * Scales values by 256/64 in either direction.
 */
public final class CodecUtils
{

    /**
     * Divides before multiplying, so remainders are lost: scaleUp(100) = 100/64*256 = 256, not
     * 400.
     */
    public static long scaleUp(long value) {
        return value / 64 * 256;
    }

    public static long scaleDown(long value) {
        return value / 256 * 64;
    }
}
