/*
 * Holds one public, mutable static version code string.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class IvwConstants {
    public static String versionCode = "702";
}
