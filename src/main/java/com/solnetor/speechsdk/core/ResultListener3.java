/*
 * Callback for the begin, end, error and result events of a session.
 */
package com.solnetor.speechsdk.core;

public interface ResultListener3 {
    void onBegin(ParamConfig config);
    void onEnd(ParamConfig config);
    void onError(ParamConfig config);
    void onResult(VoiceConfig result);
}
