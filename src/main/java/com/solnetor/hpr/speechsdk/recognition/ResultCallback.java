/*
 * Single-method callback that receives each ResultHolder its caller delivers.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface ResultCallback {
    public void onResult(ResultHolder result);
}
