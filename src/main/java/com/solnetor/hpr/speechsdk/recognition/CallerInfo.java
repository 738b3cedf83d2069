/*
 * Plain data holder with public mutable fields and no checks; every field stays null until
 * assigned.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * The app that calls the SDK, as Config.init fills it and the request parameters report it.
 */
public class CallerInfo {
    public String name;
    public String appId;
    public String userId;
    public String packageName;
    public String versionCode;
    public String versionName;
}
