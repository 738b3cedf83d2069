/*
 * Callback interface that receives a ResultHolder through its onEvent method.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface SynthListener {
    void onEvent(ResultHolder holder);
}
