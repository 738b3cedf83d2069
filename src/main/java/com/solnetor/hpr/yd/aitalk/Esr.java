/*
 * Loads native libraries once per process and declares native entry points in two groups:
 * nativeGlobal calls that take no instance argument, and nativeInst calls, with init, uninit and
 * version calls beside them. Keys, values, names, checksums and paths cross the boundary as byte
 * arrays rather than Strings. The nested classes are data holders with public fields: ResSet pairs
 * an id with a type, and Result pairs a status with an array of ResultElem entries, each holding a
 * key, a sub-key, a value and a segment id.
 */
package com.solnetor.hpr.yd.aitalk;

import android.text.TextUtils;
import android.util.Log;

public class Esr {
    private static final String TAG = Esr.class.getSimpleName();
    /**
     * Once it is true, loadLibrary returns without loading anything more. An empty name also sets
     * it.
     */
    private static boolean mIsJniLoaded = false;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    public static boolean loadLibrary(String name, boolean relPath) {
        if (isJniLoaded()) {
            return isJniLoaded();
        }

        try {
            // 名称为空时同样会被标记为已加载
            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "loadLibrary name is empty");
            } else {
                // Entries load left to right. A lone ";" splits to an empty array, which is
                // logged, and the flag is still set.
                String[] names = name.split(";");
                if (names == null || names.length == 0) {
                    Log.e(TAG, "loadLibrary names is empty, name = " + name);
                } else {
                    for (String libName : names) {
                        if (relPath) {
                            System.load(libName);
                        } else {
                            System.loadLibrary(libName);
                        }
                    }
                }
            }

            mIsJniLoaded = true;
        } catch (Throwable tr) {
            // A failed load throws UnsatisfiedLinkError, which is an Error, and that is why
            // Throwable is caught. The flag stays false, so the next call retries every entry.
            Log.e(TAG, "loadLibrary error", tr);
        }

        return isJniLoaded();
    }

    public static native int nativeGlobalCreateInst();

    public static native int nativeGlobalDestroyInst();

    public static native int nativeInitGlobal(byte[] szConfig);

    public static native int nativeUninitGlobal();

    public static native byte[] nativeGlobalGetParam(byte[] szName);

    public static native int nativeGlobalResAdd(ResSet r, byte[] szName, byte[] szChecksum,
            int max, int size, ResSet s[]);

    public static native int nativeGlobalResDelete(ResSet r);

    public static native int nativeGlobalResSave(ResSet r, byte[] szPath);

    public static native int nativeGlobalResSetParam(ResSet r, byte[] szKey, byte[] szValue);

    public static native int nativeGlobalResUpdate(ResSet r, byte[] szName, byte[] szChecksum,
            int max, int size);

    public static native int nativeGlobalSetParam(byte[] szKey, byte[] szValue);

    public static native byte[] nativeInstGetParam(byte[] szName);

    public static native int nativeInstProcess(byte[] source, int size, int flag, Result algorithm,
            byte[] result);

    public static native int nativeInstSetParam(byte[] szKey, byte[] szValue);

    public static native int nativeInstStart(ResSet[] ef);

    public static native int nativeInstStop();

    public static native String nativeGetVersion();

    // 算法资源的信息
    public static class ResSet {
        public int mId;
        public byte[] mType = null;

        public ResSet(int id, byte[] type) {
            mId = id;
            mType = type;
        }
    }

    public static class Result {
        public int mResultStatus = 0;
        public ResultElem[] mElems = null;

        public Result(int resultStatus, ResultElem[] elems) {
            mResultStatus = resultStatus;
            mElems = elems;
        }
    }

    public static class ResultElem {
        public byte[] mKey = null;
        public byte[] mSubKey = null;
        public byte[] mValue = null;
        public int mSegId = 0;

        public ResultElem(byte[] key, byte[] subKey, byte[] value, int segId) {
            mKey = key;
            mSubKey = subKey;
            mValue = value;
            mSegId = segId;
        }
    }
}
