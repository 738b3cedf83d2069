/*
 * Holds pending audio blocks in a concurrent queue with a timestamp; reset empties the queue and
 * zeroes the timestamp together.
 */
package com.solnetor.speechsdk.core;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PendingQueue {
    public ConcurrentLinkedQueue<AudioBlock> pending = new ConcurrentLinkedQueue<>();

    public PendingQueue(int i) {

    }

    public void reset() {
        pending.clear();
        timestamp = 0;
    }

    public long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
