/*
 * Holds one mutable public static version string, set to 702.
 */
package com.solnetor.speechsdk.core;

public class VersionConstants {
    public static String version = "702";
}
