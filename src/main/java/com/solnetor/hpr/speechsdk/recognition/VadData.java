/*
 * Holds one indexed audio segment: its bytes and its start and end offsets.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class VadData
{

    public int index = -1;

    public long startOffset = 0;

    public long endOffset = 0;

    public byte[] data = null;
}
