/*
 * Holds one public, mutable static String field with a fixed initial value.
 */
package com.solnetor.hpr.speechsdk.recognition;

public final class IvwDefaults {
    public static String blank = "";
}
