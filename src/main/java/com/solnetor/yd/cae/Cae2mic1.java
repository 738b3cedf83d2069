/*
 * Declares the JNI entry points of a native audio component, from nativeCreate with a parameter
 * string through nativeDestroy, plus two private callbacks through which native code pushes audio
 * chunks and an end signal to the registered AudioSink. Native calls work only after loadLibrary
 * has loaded the library list. The loaded flag and the listener are static and so shared by every
 * caller in the process.
 */
package com.solnetor.yd.cae;

import android.text.TextUtils;
import android.util.Log;

import com.solnetor.speechsdk.core.AudioSink;

/**
 * CAEJavacomponent native library JNI inside the
 *
 */
public final class Cae2mic1 {

    private static final String TAG = Cae2mic1.class.getSimpleName();

    // 组件初始化
    public native static int nativeCreate(String jsonParams);

    // 设置组件运行参数
    public native static int nativeSetParam(String key, String value);

    // 获取组件运行参数
    public native static String nativeGetParam(String key);

    // 获取组件版本号
    public native static String nativeGetVersion();

    // 开始组件
    public native static int nativeStart();

    // 写入音频
    public native static int nativeWriteAudio(byte[] text, int length);

    // 停止组件
    public native static int nativeStop();

    public native static int nativeEndAudio();

    // 销毁组件
    public native static int nativeDestroy();

    private static AudioSink sListener;

    /**
     * Turns true only when the try block in loadLibrary completes; after that loadLibrary skips
     * all loading and just returns true.
     */
    private static boolean sIsJniLoaded = false;
    public static boolean isJniLoaded()
    {
        return  sIsJniLoaded;
    }

    public static boolean loadLibrary(String name, boolean isFullLibPath)
    {
        if( sIsJniLoaded == false )
        {
            try
            {
                if (TextUtils.isEmpty(name))
                {
                    Log.e(TAG, "loadLibrary name is empty");
                } else
                {
                    // Trailing empty entries are dropped by split, so "a;b;" still loads only a
                    // and b.
                    String[] temp = name.split(";");
                    if (null == temp || temp.length == 0)
                    {
                        Log.e(TAG, "loadLibrary names is empty, name = " + name);
                    }
                    else
                    {
                        for (String jniName : temp)
                        {
                            if(isFullLibPath)
                            {
                                // System.load takes an absolute file path, whereas loadLibrary
                                // maps a bare name such as "x" to the platform file name, libx.so
                                // on Android.
                                System.load(jniName);
                            }
                            else
                            {
                                System.loadLibrary(jniName);
                            }
                        }
                    }
                }
                sIsJniLoaded = true;

            } catch (Throwable e)
            {
                Log.e(TAG, "loadLibrary error", e);
            }
        }
        return  sIsJniLoaded;
    }

    /**
     * 对内使用, 供组件调用语音消息
     */
    private static void onNativeOutputAudio(byte[] data, int length) {
        if (sListener != null) {
            sListener.onData(data, length);
        }
    }

    private static void onNativeEndAudio() {
        if (sListener != null) {
            sListener.onEnd();
        }
    }

    public static void setListener(AudioSink listener) {
        sListener = listener;
    }

}
