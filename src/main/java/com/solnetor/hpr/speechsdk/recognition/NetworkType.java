package com.solnetor.hpr.speechsdk.recognition;

/**
 * UNKNOWN covers any connection not matched to one of the named types.
 */
public enum NetworkType {
    // 无移动网络; 有WIFI网络
    WIFI,
    // China Mobile; WAP
    CMWAP,
    // China Telecom; WAP
    CTWAP,
    // China Uni; WAP
    UNIWAP,
    // China Mobile; NET
    CMNET,
    // China Uni; NET
    UNINET,
    // China Telecom; NET
    CTNET,

    UNKNOWN;
}
