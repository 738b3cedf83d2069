/*
 * Declares what a wake engine offers: create, init, start and release, parameter get, set and
 * update, listener wiring, raw data reads and writes, list lookups, a support check, and queries
 * for status, state, version and error code.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

public interface WakeEngine {
    int create(ParamMap params);

    void release();

    int update(ParamMap params);

    void setListener(EngineListener listener);

    int setFlag(int flag);

    int getVersion();

    int getStatus();

    String getParam(String key);

    int setParam(String key, String value);

    String[] getList(String key);

    int readData(byte[] buffer, int length);

    int writeData(byte[] data, int length);

    int getErrorCode();

    int getState();

    void init(EngineApi api, AsrListener listener, Bundle extras);

    void start(ParamMap params, InitListener listener);

    boolean isSupported(String name);
}
