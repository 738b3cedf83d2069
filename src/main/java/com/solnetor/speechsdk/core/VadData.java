/*
 * Filled by VadEngine.processAudio; status stays -1 and audio null until then.
 */
package com.solnetor.speechsdk.core;

public class VadData {
    public int status = -1;

    public byte[] audio = null;

    public long beginOffset;

    public long endOffset;
}
