/*
 * Static bridge to a native library that has no Java-side callbacks. loadLibrary loads
 * semicolon-separated library names once, and the native methods take and return raw byte arrays
 * for parameter names, values, paths and keywords. Methods are grouped by prefix into Global ones,
 * which include resource add, update, delete and save, and Inst ones, which start, process and
 * stop. The nested Result, ResultElem and ResSet classes are plain holders with public fields that
 * are passed to these methods, and they keep text as byte arrays, leaving the encoding to callers.
 */
package com.solnetor.yd.aitalk;

import android.text.TextUtils;
import android.util.Log;

public class Esr {
    private static final String TAG = Esr.class.getSimpleName();
    /**
     * This flag is the only shared state; it is set after all names load and is never reset.
     */
    private static boolean mIsJniLoaded = false;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * 载入so库
     *
     * @param isAbsolutePath so库是否是绝对路径
     */
    public static boolean loadLibrary(String name, boolean isAbsolutePath) {
        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }
        try {
            // A null or empty name returns false with no load attempted.
            if (TextUtils.isEmpty(name)) {
                Log.e(TAG, "loadLibrary name is empty");
                return mIsJniLoaded;
            }
            // A name such as ";" splits to an empty array and is rejected below, while "a;b" loads
            // a, then b.
            String[] names = name.split(";");
            if (names == null || names.length == 0) {
                Log.e(TAG, "loadLibrary names is empty, name = " + name);
                return mIsJniLoaded;
            }
            // A failure partway leaves earlier libraries loaded but the flag false. This class
            // logs through android.util.Log, not Logger2.
            for (String temp : names) {
                if (isAbsolutePath) {
                    System.load(temp);
                } else {
                    System.loadLibrary(temp);
                }
            }
            mIsJniLoaded = true;
        } catch (Throwable throwable) {
            Log.e(TAG, "loadLibrary error", throwable);
        }
        return mIsJniLoaded;
    }

    public native static byte[] nativeGlobalGetParam(byte[] target);

    public native static int nativeInstSetParam(byte[] aszParamName, byte[] aszParamVal);

    public native static byte[] nativeInstGetParam(byte[] target);

    public native static int nativeInstStart(ResSet[] pResSets);

    public native static int nativeInstProcess(byte[] pcAudio, int len, int hasEnd, Result aEsrRet, byte[] aszOrigin);

    public native static int nativeInstStop();

    public native static int nativeGlobalResAdd(ResSet atId, byte[] pKeyWords, byte[] szPath, int len, int flag, ResSet[] ppNewResSet);

    public native static int nativeGlobalResUpdate(ResSet pResSets, byte[] pKeyWords, byte[] szPath, int len, int flag);

    public native static int nativeGlobalResDelete(ResSet pResSets);

    public native static int nativeGlobalResSetParam(ResSet pResSets, byte[] aszParamName, byte[] aszParamVal);

    public native static int nativeGlobalResSave(ResSet pResSets, byte[] aszParamName);

    public native static int nativeInitGlobal(byte[] config);

    public native static int nativeGlobalSetParam(byte[] param, byte[] value);

    public native static String nativeGetVersion();

    public native static int nativeUninitGlobal();

    public native static int nativeGlobalCreateInst();

    public native static int nativeGlobalDestroyInst();

    /**
     * Pairs a status code with an array of elements; both fields are public and mutable, and the
     * array is kept as given.
     */
    public static class Result {
        public Result(int mResultStatus, ResultElem[] mElems) {
            this.mResultStatus = mResultStatus;
            this.mElems = mElems;
        }

        public int mResultStatus;

        public ResultElem[] mElems;
    }

    /**
     * One element: raw bytes for key, sub-key and value, plus a segment id; the constructor keeps
     * the arrays it is given rather than copying them.
     */
    public static class ResultElem
    {
        public ResultElem(byte[] mKey, byte[] mSubKey, byte[] mValue, int mSegId) {
            this.mKey = mKey;
            this.mSubKey = mSubKey;
            this.mValue = mValue;
            this.mSegId = mSegId;
        }

        public byte[] mKey;
        public byte[] mSubKey;
        public byte[] mValue;
        public int mSegId;
    }

    /**
     * Identifies a resource set by a numeric id and a byte-array type; passed to nativeInstStart
     * and the nativeGlobalRes methods.
     */
    public static class ResSet {
        public ResSet(int mId, byte[] mType) {
            this.mId = mId;
            this.mType = mType;
        }

        public int mId;
        public byte[] mType;
    }
}
