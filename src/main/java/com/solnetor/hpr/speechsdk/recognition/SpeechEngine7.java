/*
 * Abstract base for a native speech engine. Subclasses implement library loading, the global and
 * per-instance lifecycle, resource add, update, save and delete, and data writing, and they pass
 * native status codes through checkResult. The base holds a map from native status to SDK error
 * code, the IvwStrategy host, and a SparseArray of float thresholds that VprUtil reads when
 * scoring.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.util.SparseArray;

import com.solnetor.hpr.yd.common.ResSet;

import java.util.HashMap;
import java.util.Map;

public abstract class SpeechEngine7 {
    public Map<Integer, Integer> errorCodeMap;
    public IvwStrategy host;
    public SparseArray<Float> thresholds;

    /**
     * Unmapped codes become 20999. Mapped codes may collapse together, e.g. 10006, 10007 and 10008
     * all give 25102, and 10003 maps to 0, so it counts as success.
     */
    public int mapErrorCode(int i) {
        Integer num = this.errorCodeMap.get(Integer.valueOf(i));
        if (num == null) {
            return 20999;
        }
        return num.intValue();
    }

    public abstract int deleteResource(ResSet resSet);

    public abstract String getIvectorName();

    public abstract String getLibDir();

    public abstract String getVprName();

    public abstract int init();

    public abstract int initGlobal(String path);

    public abstract boolean isReady();

    public abstract boolean loadLibrary(Context context);

    public abstract int release();

    public abstract int saveResource(ResSet resSet, byte[][] data);

    public abstract void setCallback(ResultCallback callback);

    public abstract int startInstance(ResSet[] resSets);

    public abstract int stopInstance();

    public abstract int uninitGlobal();

    public abstract int updateResource(ResSet resSet, byte[] data, int i, ResSet[] resSets);

    public abstract int writeData(byte[] data, int i);

    public abstract int addResource(ResSet resSet, byte[] data, int i);

    /**
     * Translates a native status and, at debug log level, logs the label, the raw status and the
     * mapped code under getLibDir() as the tag; e.g. status 10004 returns 21004.
     */
    public int checkResult(int i, String str) {
        int mapErrorCode = mapErrorCode(i);
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(getLibDir(), String.format("%s, status %d, errorCode %d", str, Integer.valueOf(i), Integer.valueOf(mapErrorCode)));
        }
        return mapErrorCode;
    }

    /**
     * Native 0 maps to 0; subclasses may add entries once this constructor has run.
     */
    public SpeechEngine7(IvwStrategy ivwStrategy, SparseArray<Float> sparseArray) {
        HashMap hashMap = new HashMap();
        this.errorCodeMap = hashMap;
        hashMap.put(0, 0);
        this.errorCodeMap.put(10001, 22003);
        this.errorCodeMap.put(10002, 25000);
        this.errorCodeMap.put(10003, 0);
        this.errorCodeMap.put(10004, 21004);
        this.errorCodeMap.put(10005, 25107);
        this.errorCodeMap.put(10006, 25102);
        this.errorCodeMap.put(10007, 25102);
        this.errorCodeMap.put(10008, 25102);
        this.errorCodeMap.put(10009, 25105);
        this.errorCodeMap.put(10010, 25107);
        this.errorCodeMap.put(10011, 22003);
        this.errorCodeMap.put(10012, 22003);
        this.errorCodeMap.put(10013, 100601);
        this.errorCodeMap.put(10014, 25109);
        this.errorCodeMap.put(60007, 25107);
        this.errorCodeMap.put(60011, 25107);
        this.errorCodeMap.put(40019, 100607);
        this.host = ivwStrategy;
        this.thresholds = sparseArray;
    }

    /**
     * onResult receives the status and the VerifyResult built for it, and its int is handed back
     * to the native caller.
     */
    public interface ResultCallback {
        int onResult(int status, VerifyResult verifyResult);
    }
}
