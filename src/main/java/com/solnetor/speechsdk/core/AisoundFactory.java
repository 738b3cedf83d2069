/*
 * Maps a type string to an audio source: "aisound_6.0" yields a new Aisound6pAccessor, and any
 * other value yields null.
 */
package com.solnetor.speechsdk.core;

public class AisoundFactory {
    public static AudioSource createAisound(String type) {
        if (3 >= Logger2.getLogLevel())
            Logger2.debug("AisoundFactory", "createAisound : " + type);

        if ("aisound_6.0".equals(type))
            return new Aisound6pAccessor();
        else
            return null;
    }

}
