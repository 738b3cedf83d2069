package com.solnetor.yd.icw;

import android.text.TextUtils;

import com.solnetor.speechsdk.core.Logger2;

/**
 * Icw JNI接口类
 */
public class Icw {
    private static final String TAG = Icw.class.getSimpleName();

    private static boolean mIsJniLoaded = false;
    private static ICallback mCallback = null;

    /** JNI库是否已经加载完毕 */
    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * 加载JNI库
     * @param name  库名称，注意多个库名称以;分割
     * @param isAbsolutePath  是否绝对路径，如果是绝对路径则name项没有libxxx.so格式，只有/data/.../data/xxx/libxxx.so
     * @return true，成功；false，失败。
     */
    public static boolean loadLibrary(String name, boolean isAbsolutePath) {
        // Only a successful load is cached, so after a failure a later call retries the whole
        // list.
        if (mIsJniLoaded) return mIsJniLoaded;
        try {
            // The do/while(false) lets each check break out early, but a break still falls through
            // to mark the library as loaded.
            do {
                // 判断参数，如果参数为空是不允许的
                if (TextUtils.isEmpty(name)) {
                    Logger2.error(TAG, "loadLibrary name is empty");
                    break;
                }
                // 进行库名称分割
                String[] libNames = name.split(";");
                // String.split never returns null, and a non-empty name yields at least one
                // element, so this branch is not reached in practice.
                if (libNames == null || libNames.length == 0) {
                    Logger2.error(TAG, "loadLibrary names is empty, name = " + name);
                    break;
                }
                // 最终，挨个加载库文件
                for (String libName : libNames) {
                    if (isAbsolutePath) System.load(libName);
                    else System.loadLibrary(libName);
                }
            } while (false);
            mIsJniLoaded = true;
        } catch (Throwable e) {
            Logger2.error(TAG, "loadLibrary error", e);
        }
        return mIsJniLoaded;
    }

    /** 由native层回调，转发给已设置的回调对象 */
    private static int onWakeup(Object param, String extra) {
        // Reads the field once into a local so a concurrent setCallback(null) cannot null it
        // between the check and the call.
        ICallback callback = mCallback;
        // Returns 0 when no callback is set.
        return callback != null ? callback.onWakeup(param, extra) : 0;
    }

    /**
     * Passing null disables forwarding. The callback is held in a static field, so it outlives any
     * single instance.
     */
    public static void setCallback(ICallback callback) {
        mCallback = callback;
    }

    /**
     * Nested copy of the handle type used by this class's native methods, separate from
     * com.solnetor.yd.common.ResSet, so the two are not interchangeable.
     */
    public static class ResSet {
        /** 资源句柄ID */
        public int mId = 0;
        /** 资源句柄类型 */
        public String mType = null;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResSet {");
            builder.append("Id = " + mId);
            builder.append(", Type = " + mType);
            builder.append("}");
            return builder.toString();
        }
    }

    public static interface ICallback {
        /**
         * 唤醒成功回调
         * @param param : 用户传入的自定义参数
         * @param extra : 唤醒SDK返回的唤醒信息
         */
        int onWakeup(Object param, String extra);
    }

    /* VERSION    ----------------------------------------------------------------------------------------------- */
    /**
     * 获取当前Icw版本信息
     * @return 当前Icw版本信息
     */
    public static native String JniGetVersion();


    /* BASE    ----------------------------------------------------------------------------------------------- */
    /**
     * 初始化全局对象
     * @param params : 输入的模型信息
     */
    public static native int JniInitGlobal(String params);

    /**
     * 销毁全局对象
     */
    public static native int JniUninitGlobal();

    /**
     * 创建实例验证对象
     */
    public static native int JniGlobalCreateInst(long[] hdl);

    /**
     * 销毁实例验证对象
     * @param hdl : 实例验证句柄
     */
    public static native int JniGlobalDestroyInst(long hdl);

    /**
     * 设置全局对象参数
     * @param params : 参数名
     * @param data   : 设置参数存储的具体内容
     */
    public static native int JniGlobalSetParam(String params, String data);

    /**
     * 获取全局对象参数
     * @param params : 参数名
     */
    public static native String JniGlobalGetParam(String params);

    /**
     * 实例验证开始
     * @param hdl    : 实例验证句柄
     */
    public static native int JniInstStart(long hdl, ResSet[] resSets);

    /**
     * 实例验证结束
     * @param hdl    : 实例验证句柄
     */
    public static native int JniInstStop(long hdl);

    /**
     * 实例验证对象设置参数
     * @param hdl    : 实例验证句柄
     * @param params : 参数名
     * @param data   : 设置参数存储的具体内容
     */
    public static native int JniInstSetParam(long hdl, String params, String data);

    /**
     * 实例验证对象获取参数
     * @param hdl    : 实例验证句柄
     * @param params : 参数名
     */
    public static native String JniInstGetParam(long hdl, String params);

    /**
     * 实例验证对象写数据
     * @param hdl    : 实例验证句柄
     * @param speech : 语音数据
     * @param audio_len : 语音数据长度
     */
    public static native int JniInstWrite(long hdl, byte[] speech, int audio_len);

    /**
     * 全局对象添加资源
     * @param resSet : 资源句柄
     * @param res : 资源数据
     * @param res_len : 资源数据长度
     */
    public static native int JniGlobalResAdd(ResSet resSet, byte[] res, int res_len);

    /**
     * 全局对象删除资源
     * @param resSet : 资源句柄
     */
    public static native int JniGlobalResDelete(ResSet resSet);

    /**
     * 全局对象设置资源参数
     * @param resSet : 资源句柄
     * @param params : 参数名
     * @param data   : 设置参数存储的具体内容
     */
    public static native int JniGlobalResSetParam(ResSet resSet, String params, String data);

    /**
     * 全局对象获取资源参数
     * @param resSet : 资源句柄
     * @param params : 参数名
     */
    public static native String JniGlobalResGetParam(ResSet resSet, String params);
}
