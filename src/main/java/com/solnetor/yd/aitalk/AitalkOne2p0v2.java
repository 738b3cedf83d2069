/*
 * Static bridge to one or more native libraries named in a semicolon-separated string. loadLibrary
 * loads them once, the Jni methods call into them, and onCallMessage and onCallResult hand native
 * events to one listener. Load state and the listener are static and shared process-wide. The
 * native entry points cover networks, grammars, lexicons and hot words, streaming data through
 * JniStart, JniAppendData, JniEndData and JniStop, and reading result items and slots by index.
 */
package com.solnetor.yd.aitalk;

import android.text.TextUtils;

import com.solnetor.speechsdk.core.Logger2;

public class AitalkOne2p0v2 {

    private final static String TAG = AitalkOne2p0v2.class.getSimpleName();
    /**
     * Set only after every named library loads without throwing; never reset.
     */
    private static boolean mIsJniLoaded = false;
    private static AitalkCallback mCallback;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * 载入so库
     *
     * @param isAbsolutePath so库是否是绝对路径
     */
    public static boolean loadLibrary(String name,boolean isAbsolutePath) {
        if (mIsJniLoaded) {
            return mIsJniLoaded;
        }
        try {
            // A null or empty name returns false without attempting a load.
            if (TextUtils.isEmpty(name)) {
                Logger2.error(TAG, "loadLibrary name is empty");
                return mIsJniLoaded;
            }
            // With isAbsolutePath each part goes to System.load as a file path, otherwise to
            // System.loadLibrary as a library name; "a;b" loads a, then b.
            String[] names = name.split(";");
            // A name made only of separators, such as ";", splits to an empty array and is
            // rejected here.
            if (names == null || names.length == 0) {
                Logger2.error(TAG, "loadLibrary names is empty, name = " + name);
                return mIsJniLoaded;
            }
            for (String temp : names) {
                // If one library throws, those loaded before it stay loaded, the rest are skipped,
                // and the flag stays false.
                if (isAbsolutePath) {
                    System.load(temp);
                } else {
                    System.loadLibrary(temp);
                }
            }
            mIsJniLoaded = true;
        } catch (Throwable throwable) {
            Logger2.error(TAG, "loadLibrary error", throwable);
        }
        return mIsJniLoaded;
    }

    /**
     * Always returns 0; the listener's own int result is discarded.
     */
    public static int onCallMessage(int code) {
        if (mCallback != null) {
            mCallback.onCallMessage2(code);
        }
        return 0;
    }

    /**
     * Like onCallMessage, forwards to onCallResult2 and returns 0 regardless of the listener.
     */
    public static int onCallResult(boolean result) {
        if (mCallback != null) {
            mCallback.onCallResult2(result);
        }
        return 0;
    }

    public static void setCallback(AitalkCallback callback) {
        mCallback = callback;
    }

    public native static String JniGetVersion();

    public native static int JniLoadNetwork(String path, int codepage);

    public native static int JniCommitNetwork(String destination, int codepage);

    public native static int JniUnloadNetwork(String path, int flag);

    public native static int JniDestroy();

    public native static int JniSetHotWords(String fileName, String[] slotNames, int count);

    public native static int JniSetRecogGrammarPath(String name);

    public native static int JniAddLexiconItem(String items, int itemId);

    public native static int JniBeginLexicon(String slotId, int slotType);

    public native static int JniUpdateGrammar(String name, int itemId);

    public native static int JniEndLexicon(String slotId);

    public native static int JniGetResCount();

    public native static String JniGetBuiltGrmName();

    public native static int JniSetGrmGrammarPath(String path);

    public native static int JniGrmCreate(int engineId, int grmType, String grmData);

    public native static int JniSetParam(String type, String str);

    public native static int JniStart(String slotId, int contextId);

    public native static int JniAppendData(byte[] data, int length);

    public native static int JniEndData();

    public native static int JniStop();

    public native static int JniBuildGrammar(byte[] buffer, int grmType, int engineId);

    public native static int JniGetItemId(int resultId, int recogIndex, int itemIndex);

    public native static int JniGetItemNumber(int resultId, int recogIndex);

    public native static int JniGetSlotNumber(int recogIndex);

    public native static int JniGetSlotConfidence(int recogIndex, int slotIndex);

    public native static String JniGetSlotName(int recogIndex, int slotIndex);

    public native static String JniGetItemText(int resultId, int recogIndex, int itemIndex);

    public native static int JniGetConfidence(int resultId);

    public native static int JniGetSlotType(int recogIndex, int slotIndex);

    public native static int JniRecogCreate(int id, int type, String cfg);

    public interface AitalkCallback {
        int onCallResult2(boolean state);

        int onCallMessage2(int msgId);
    }
}
