/*
 * Holds a concurrent queue of audio frames awaiting processing and a running offset. reset empties
 * the queue and sets the offset to zero.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pending frames manager
 */
public class PendingFrames
{

    public ConcurrentLinkedQueue<AudioData> frameQueue;
    public long offset;

    public PendingFrames(int bufferSize) {
        frameQueue = new ConcurrentLinkedQueue<AudioData>();
    }

    public void reset() {
        frameQueue.clear();
        offset = 0;
    }

    public long getOffset() {
        return offset;
    }

}
