/*
 * Keeps only a timestamp: the full constructor stores lastWorkTimestamp and ignores its other
 * arguments, and setEnabled does nothing.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

public class SystemProperties2 {
    public long timestamp;

    public SystemProperties2(String type, String name, String version, String manufacture, Bundle extras, long lastWorkTimestamp, boolean needWakeUp) {
        this.timestamp = lastWorkTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEnabled(boolean enable) {

    }

    public SystemProperties2() {
    }

}
