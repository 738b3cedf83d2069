/*
 * Holds one session message as four public mutable fields that the constructor sets; the Bundle is
 * stored as given, not copied.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

/**
 * One message to a cloud agent session: its code, sequence number, flag and extra data (the
 * "params" text and "data" bytes).
 */
public class AudioChunk {
    public int code;
    public int seq;
    public int flag;
    public Bundle extra;

    public AudioChunk(int code, int seq, int flag, Bundle extra) {
        this.code = code;
        this.seq = seq;
        this.flag = flag;
        this.extra = extra;
    }
}
