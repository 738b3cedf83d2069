/*
 * Holds a public, mutable static empty-text value.
 */
package com.solnetor.speechsdk.core;

public final class SdkStrings {
    public static String emptyText = "";
}
