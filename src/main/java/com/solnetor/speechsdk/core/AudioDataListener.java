/*
 * Receiver contract for audio chunks with a boolean reply, progress pairs and text messages.
 */
package com.solnetor.speechsdk.core;

public abstract interface AudioDataListener {
    public abstract boolean onAudioData(byte[] paramArrayOfByte, int paramInt);

    public abstract void onProgress(int paramInt1, int paramInt2);

    public abstract void onMessage(String paramString);
}
