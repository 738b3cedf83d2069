/*
 * Holds a shared key name for the vehicle work mode setting.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class ParamKeys {
    // 工作模式标识
    public static String workmodeKey = "is_vehicle_workmode";
}
