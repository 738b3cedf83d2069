package com.solnetor.hpr.speechsdk.recognition;

public enum Carrier {
    /**
     * Any MNC that is not listed maps to Unknown instead.
     */
    Null, // When mnc is null or empty.
    China_Mobile,
    China_Unicom,
    China_Telecom,
    Unknown,
}
