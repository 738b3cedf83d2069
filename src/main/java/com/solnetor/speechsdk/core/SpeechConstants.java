/*
 * Holds a shared string key for the vehicle work-mode setting.
 */
package com.solnetor.speechsdk.core;

/**
 * 常量类
 *
 */
public class SpeechConstants {

    public static String vehicleWorkModeKey = "is_vehicle_workmode";

}
