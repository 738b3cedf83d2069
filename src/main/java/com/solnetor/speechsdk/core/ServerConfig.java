/*
 * Holds one static, mutable field shared across the process, read and replaced directly with no
 * locking.
 */
package com.solnetor.speechsdk.core;

/**
 * Address of the cloud speech server that requests are sent to. Empty: no server is set.
 */
public class ServerConfig {
    public static String serverUrl = "";
}
