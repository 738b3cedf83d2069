/*
 * Maps an engine type string to an Aisound; only "aisound_6.0" gives an AisoundEngine2, anything
 * else gives null.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class AisoundFactory {
    public static Aisound create(String type) {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("AisoundFactory", "createAisound : " + type);
        }
        if ("aisound_6.0".equals(type)) {
            return new AisoundEngine2();
        }
        return null;
    }
}
