package com.solnetor.speechsdk.core;

import android.os.Bundle;

/**
 * Engine lifecycle: init, then startWithOptions, then write audio and read results; release ends it.
 */
public interface SpeechEngine4 {
    int getState();

    void init(ParamMap params, ErrorCallback callback);

    void startWithOptions(AitalkEngine engine, SpeechListener2 listener, Bundle options);

    void release();

    int write(byte[] data, int length);

    int read(byte[] buffer, int length);

    int setLevel(int level);

    void setListener(ResultListener3 listener);

    int getParam(String name, String defValue);

    String getString(String name);

    int getResultCount();

    int getVersion();

    boolean isEnabled(String name);

    String[] getStringArray(String name);

    int load(ParamMap params);

    int enroll(ParamMap params);

    int getErrorCode();

    void setCallback(VolumeHelper callback);
}
