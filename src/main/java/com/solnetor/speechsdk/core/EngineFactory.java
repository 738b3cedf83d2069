/*
 * Returns a new IcwAccessor on each create call, exposed only as an EngineAccessor.
 */
package com.solnetor.speechsdk.core;

public class EngineFactory {
    public static EngineAccessor create() {
        return new IcwAccessor();
    }
}
