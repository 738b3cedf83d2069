/*
 * Declares callbacks for begin, event and error, each receiving a SpeechException2 plus ids,
 * result text or codes.
 */
package com.solnetor.speechsdk.core;

public interface ResultCallback {
    void onBegin(SpeechException2 error);
    void onEvent2(String id,SpeechException2 error,String result);
    void onError(SpeechException2 error1,String id,int error2,String result);
}
