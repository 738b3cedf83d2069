/*
 * Callback interface that receives each engine message through onResult.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface ResultListener {
    void onResult(EngineMessage msg);
}
