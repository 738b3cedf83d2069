/*
 * Returns a new IcwAccessor as the SpeechEngine on every call.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class IvwAccessorFactory {
    public static SpeechEngine createRecognizer() {
        return new IcwAccessor();
    }
}
