/*
 * Volatile static holder, null until a version is stored.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * Facts about the local recognition engine of this device: its version, recorded when its library
 * loads.
 */
public final class WvcPlatformSettings {
    public static volatile String version = null;
}
