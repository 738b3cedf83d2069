/*
 * Declares the operations an engine implementation provides: configuration through ParamMap and
 * setParam, audio written in and results read out as byte buffers with lengths, enrollment and
 * verification calls returning int codes, and queries or deletion of enroll resources by name.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;

/**
 * Engine lifecycle: init, then startWithOptions, then write audio and read results; release ends it.
 */
public interface SpeechEngine4 {
    int enrollStop();

    void init(ParamMap params, ErrorCallback callback);

    void startWithOptions(AitalkEngine engine, SpeechListener2 listener, Bundle options);

    void release();

    int write(byte[] data, int length);

    int read(byte[] buffer, int length);

    int setLevel(int level);

    void setListener(ResultListener3 listener);

    int setParam(String name, String value);

    String getParam(String name);

    int verifyFlush();

    int getVersion();

    boolean deleteEnrollRes(String name);

    String[] queryEnrollRes(String name);

    int verifyStart(ParamMap params);

    int enroll(ParamMap params);

    int verifyStop();

    void setCallback(VolumeHelper callback);
}
