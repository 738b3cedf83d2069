/*
 * Maps an engine configuration name to a new engine: "aitalk_one_2.0v2" gives AsrEngineAccessor,
 * "esr" gives EsrAccessor, and any other string or null gives null.
 */
package com.solnetor.speechsdk.core;

public class EngineFactory2 {

    public static WakeupEngine2 createEngine(String conf) {

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("AitalkFactory", "createAitalk : " + conf);
        }

        if ("aitalk_one_2.0v2".equals(conf)) {
            return new AsrEngineAccessor();
        } else if ("esr".equals(conf)) {
            return new EsrAccessor();
        } else {
            return null;
        }
    }
}
