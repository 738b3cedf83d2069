/*
 * Lists three named mobile carriers plus Null and Unknown markers.
 */
package com.solnetor.speechsdk.core;

public enum Carrier {
        Null,
        China_Mobile,
        China_Unicom,
        China_Telecom,
        Unknown;
    };
