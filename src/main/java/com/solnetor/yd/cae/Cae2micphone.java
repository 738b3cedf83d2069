/*
 * Binds a native audio component whose start call takes a code string, with nativeGetBackgroundDB
 * and nativeGetSNR queries beside the create, parameter, write, stop and destroy calls.
 * loadLibrary takes a Context so that a bare name System.loadLibrary cannot resolve is retried as
 * a full path in the app's native library directory. Audio and the end signal return through
 * private callbacks to one static AudioSink, and no native call works until loading has succeeded.
 */
package com.solnetor.yd.cae;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.speechsdk.core.AudioSink;

/**
 * CAEJavacomponent native library JNI inside the
 *
 */
public final class Cae2micphone {

    private static final String TAG = Cae2micphone.class.getSimpleName();

    // 组件初始化
    public native static int nativeCreate(String jsonParams);

    // 设置组件运行参数
    public native static int nativeSetParam(String key, String value);

    // 获取组件运行参数
    public native static String nativeGetParam(String key);

    // 获取组件版本号
    public native static String nativeGetVersion();

    // 开始组件
    public native static int nativeStart(String engCode);

    // 写入音频
    public native static int nativeWriteAudio(byte[] text, int length);

    // 停止组件
    public native static int nativeStop();

    public native static int nativeEndAudio();

    // 销毁组件
    public native static int nativeDestroy();

    public native static int nativeGetBackgroundDB(int bytesPerSample,int numChannels,int size);
    public native static float nativeGetSNR(int mic, int noise);

    private static AudioSink sListener;

    /**
     * Goes true only after every listed name loaded, directly or through the fallback; once true,
     * later calls load nothing.
     */
    private static boolean sIsJniLoaded = false;
    public static boolean isJniLoaded()
    {
        return  sIsJniLoaded;
    }

    public static boolean loadLibrary(Context context,String name, boolean isFullLibPath)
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
                    String[] temp = name.split(";");
                    if (null == temp || temp.length == 0)
                    {
                        Log.e(TAG, "loadLibrary names is empty, name = " + name);
                    }
                    else
                    {
                        for (String jniName : temp)
                        {
                            // With a full path no fallback applies, so a failing System.load goes
                            // straight to the outer catch.
                            if(isFullLibPath)
                            {
                                System.load(jniName);
                            }
                            else
                            {
                                try {
                                    System.loadLibrary(jniName);
                                } catch (UnsatisfiedLinkError e) {
                                    // 回退到应用的 native 库目录按完整路径加载
                                    ApplicationInfo appInfo = context.getApplicationInfo();
                                    // The Context is used only on this fallback path, so it
                                    // matters just when a bare name fails to resolve.
                                    String targetAbi = appInfo.nativeLibraryDir;
                                    String pkgName = context.getPackageName();
                                    // If the directory is null, the path is built under the app's
                                    // data directory from its package name instead.
                                    if (targetAbi == null)
                                        targetAbi = "/data/data/" + pkgName + "/lib";
                                    // For name "foo" and directory "/data/app/x/lib/arm64" this
                                    // builds "/data/app/x/lib/arm64/libfoo.so"; if System.load
                                    // also fails, that error reaches the outer catch and the flag
                                    // stays false.
                                    jniName = String.format("%s/lib%s.so", targetAbi, jniName);
                                    System.load(jniName);
                                }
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
