/*
 * Loads the engine's native libraries once per process, keeps a single static Callback that
 * onCallMessage and onCallResult forward to, and declares the native entry points. All state is
 * static, so every caller shares the loaded flag and the one callback. The result getters address
 * a value by result index, then by slot within that result, then by item within that slot.
 */
package com.solnetor.hpr.yd.aitalk;

import android.text.TextUtils;

import com.solnetor.hpr.speechsdk.recognition.SpeechLog;

public class AitalkOne2p0v2 {
    private static final String TAG = AitalkOne2p0v2.class.getSimpleName();
    /**
     * Set only when every listed library loads without throwing, or when the name is empty. Once
     * it is true, loadLibrary returns at once.
     */
    private static boolean mIsJniLoaded = false;
    private static Callback mCallback = null;

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    public native static int JniUpdateGrammar(String uri, int max);

    /**
     * 加载动态链接库，后续在使用对应的功能前，需要先调用该方法加载动态链接库
     *
     * @param name    库文件名称，多个库文件用';'分割
     * @param relPath true为绝对路径加载，false为相对路径加载
     * @return 加载结果，true为成功，false为失败
     */
    public static boolean loadLibrary(String name, boolean relPath) {
        if (isJniLoaded()) {
            return isJniLoaded();
        }

        try {
            // 名称为空时同样会被标记为已加载
            if (TextUtils.isEmpty(name)) {
                SpeechLog.error(TAG, "loadLibrary name is empty");
            } else {
                // For example, "a;b" loads a and then b, while a lone ";" splits to an empty
                // array, which is logged and is still marked as loaded below.
                String[] names = name.split(";");
                if (names == null || names.length == 0) {
                    SpeechLog.error(TAG, "loadLibrary names is empty, name = " + name);
                } else {
                    for (String libName : names) {

                        // When relPath is true, each entry goes to System.load, which needs a full
                        // file path; otherwise System.loadLibrary takes a bare library name.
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
            // Throwable is caught because a failed load throws UnsatisfiedLinkError, which is an
            // Error. The flag stays false, libraries loaded before the failure remain loaded, and
            // a later call walks the whole list again.
            SpeechLog.errorThrowable(TAG, "loadLibrary error", tr);
        }

        return isJniLoaded();
    }

    /**
     * 通知事件消息回调
     *
     * @param msg 回调消息
     * @return 总是返回0
     */
    public static int onCallMessage(int msg) {
        // Does nothing while no callback is set, drops the callback's own int result and returns 0
        // in every case.
        if (mCallback != null) {
            mCallback.onMessage(msg);
        }

        return 0;
    }

    /**
     * 通知结果消息回调
     *
     * @param success true为成功，false为失败
     * @return 总是返回0
     */
    public static int onCallResult(boolean success) {
        if (mCallback != null) {
            mCallback.onResult(success);
        }

        return 0;
    }

    public static native int JniCommitNetwork(String data, int len);

    // 设置回调函数
    public static void setCallback(Callback callback) {
        // Replaces any earlier callback; passing null turns both forwarders into no-ops.
        mCallback = callback;
    }

    public native static int JniDestroy();

    public static native int JniLoadNetwork(String uri, int max);

    public static native String JniGetBuiltGrmName();

    public static native int JniAddLexiconItem(String slotName, int id);

    public static native int JniEndData();

    public native static int JniGrmCreate(int cfg, int len, String res);

    public static native int JniAppendData(byte[] szGrammar, int max);

    public static native int JniUnloadNetwork(String uri, int max);

    public static native String JniGetVersion();

    public static native int JniSetHotWords(String id, String[] szWords, int max);

    public static native int JniBeginLexicon(String slotName, int id);

    public static native int JniGetConfidence(int max);

    public native static int JniSetParam(String key, String value);

    public static native int JniEndLexicon(String lexName);

    public native static int JniStart(String cfg, int max);

    public native static int JniSetRecogGrammarPath(String path);

    public native static int JniStop();

    public native static int JniSetGrmGrammarPath(String path);

    public native static int JniBuildGrammar(byte[] data, int len, int start);

    public native static int JniRecogCreate(int cfg, int len, String res);

    public static native int JniGetResCount();

    /**
     * The per-slot getters take a result index and a slot index and return a name, a type and a
     * confidence, the same kinds of values that AitalkContent.addSlot accepts.
     */
    public static native int JniGetSlotNumber(int index);

    public static native String JniGetSlotName(int index, int slot);

    public static native int JniGetSlotType(int index, int slot);

    public static native int JniGetSlotConfidence(int index, int slot);

    public static native int JniGetItemNumber(int index, int slot);

    public static native int JniGetItemId(int index, int slot, int item);

    public static native String JniGetItemText(int index, int slot, int item);

    /**
     * The int that each method returns is ignored by onCallMessage and onCallResult.
     */
    public interface Callback {
        /**
         * 通知事件消息回调
         *
         * @param msg 回调消息
         */
        int onMessage(int msg);

        /**
         * 通知结果消息回调
         *
         * @param success true为成功，false为失败
         */
        int onResult(boolean success);
    }

}
