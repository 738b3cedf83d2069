/*
 * Wake session callbacks: start, stop and error get the WakeupConfig, and results get a
 * VerifyResult.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface EngineListener
{
    void onSessionError(WakeupConfig config);

    void onSessionResult(VerifyResult result);

    void onSessionStart(WakeupConfig config);

    void onSessionStop(WakeupConfig config);
}
