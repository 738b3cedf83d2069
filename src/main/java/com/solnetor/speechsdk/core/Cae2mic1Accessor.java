/*
 * Adapts the static native Cae2mic1 bindings to the BaseEngine contract, so each lifecycle,
 * parameter and audio call becomes a guarded native call. Most methods first check that the native
 * library is loaded, then forward to Cae2mic1 and turn any Throwable into a logged error value
 * rather than letting it escape. loadLibrary must succeed first, and setCallback must supply a
 * listener before start will run; audio then goes in through writeAudio and ends with flush.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;

import com.solnetor.yd.cae.Cae2mic1;

/**
 * JNI封装
 */
public class Cae2mic1Accessor extends BaseEngine {
    @Override
    public int create() {
        // Like the other guarded int methods, this returns 21002 when the library isn't loaded,
        // 22003 when the native call throws (linkage errors included, since Throwable is caught),
        // and otherwise the native status.
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "create | jni not loaded");
            return 21002;
        }
        try {
            return Cae2mic1.nativeCreate(null);
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
            return 22003;
        }
    }

    @Override
    public int destroy() {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "destroy | jni not loaded");
            return 21002;
        }
        try {
            return Cae2mic1.nativeDestroy();
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
            return 22003;
        }
    }

    @Override
    public int flush() {
        if (!isJniLoaded()) {
            // flush forwards to the native end-of-audio call, which is why the log text names
            // endAudio.
            Logger2.error("Cae2mic1Accessor", "endAudio | jni not loaded");
            return 21002;
        }
        try {
            return Cae2mic1.nativeEndAudio();
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
            return 22003;
        }
    }

    @Override
    public String getParam(String param) {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "getParam | jni not loaded");
            return null;
        }
        // Names are translated through paramNameMap, so an unmapped name never reaches native
        // code: null here, 20012 in setParam.
        String key = paramNameMap.get(param);
        if (key == null) {
            Logger2.error("Cae2mic1Accessor", "unknown key = " + param);
            return null;
        }
        try {
            return Cae2mic1.nativeGetParam(key);
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
        }
        return null;
    }

    @Override
    public float getFloatParam(int cmd, int param) {
        return 0.0F;
    }

    @Override
    public String getVersion() {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "getVersion | jni not loaded");
            return null;
        }
        // Stays null when the native call throws, so a null result means either an unloaded
        // library or a failed query.
        String version = null;
        try {
            version = Cae2mic1.nativeGetVersion();
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
        }
        return version;
    }

    @Override
    public boolean loadLibrary(Context context) {
        // After a successful load, the native side receives the current Java log level as a
        // decimal string (level 3 becomes "3"); the status is logged only at level 3 or lower.
        boolean ret = Cae2mic1.loadLibrary("cae2mic1", false);
        if (ret) {
            String logLvl = "" + Logger2.getLogLevel();
            int retParam = Cae2mic1.nativeSetParam("log_lvl", logLvl);
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Cae2mic1Accessor", "nativeSetParam key = log_lvl, value = " + logLvl + ", status = " + retParam);
            }
        }
        return ret;
    }

    @Override
    public void setCallback(BaseEngine.AudioListener listener) {
        // Native code gets this accessor's own listener, not the caller's, and a null argument
        // also clears it natively; callback keeps the caller's listener for start to check.
        Cae2mic1.setListener(listener != null ? this.listener : null);
        callback = listener;
    }

    @Override
    public int setParam(String param, String value) {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "setParam | jni not loaded");
            return 21002;
        }
        String key = paramNameMap.get(param);
        if (key == null) {
            Logger2.error("Cae2mic1Accessor", "unknown key = " + param);
            return 20012;
        }
        // Matching ignores case, so "TRUE" becomes "1" and "False" becomes "0"; any other value
        // passes through unchanged.
        if ("true".equalsIgnoreCase(value)) {
            value = "1";
        } else if ("false".equalsIgnoreCase(value)) {
            value = "0";
        }
        try {
            return Cae2mic1.nativeSetParam(key, value);
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
            return 22003;
        }
    }

    @Override
    public int start() {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "start | jni not loaded");
            return 21002;
        }
        // Refused with 20012 until setCallback has stored a non-null listener.
        if (callback == null) {
            Logger2.error("Cae2mic1Accessor", "start | AccessorListener = null");
            return 20012;
        }
        try {
            return Cae2mic1.nativeStart();
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
            return 22003;
        }
    }

    @Override
    public int setMode(boolean external) {
        return 0;
    }

    @Override
    public int stop() {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "stop | jni not loaded");
            return 21002;
        }
        try {
            return Cae2mic1.nativeStop();
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
            return 22003;
        }
    }

    @Override
    public int writeAudio(byte[] data, int length) {
        if (!isJniLoaded()) {
            Logger2.error("Cae2mic1Accessor", "writeAudio | jni not loaded");
            return 21002;
        }
        try {
            return Cae2mic1.nativeWriteAudio(data, length);
        } catch (Throwable throwable) {
            Logger2.error("Cae2mic1Accessor", "", throwable);
        }
        // Reached only when the native write threw; a successful write returns its own status
        // inside the try.
        return 22003;
    }

    public boolean isJniLoaded() {
        return Cae2mic1.isJniLoaded();
    }
}
