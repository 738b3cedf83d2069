/*
 * Caches package details and device build properties for a Context, loading each on first use.
 * Each package getter calls loadPackageInfo while its field is still empty, or while versionCode
 * is still -1. That call fills all package fields at once from PackageManager; after a failure the
 * fields stay at their defaults, so each later getter call tries again. getDeviceInfo builds a
 * Bundle of Build values once and looks keys up in it. updateConfiguration tracks the screen size
 * and keeps a copy of the last Configuration.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AppInfo
{
    public String packageName = null;
    /**
     * -1 means not loaded yet; getVersionCode reloads while it stays -1.
     */
    public int versionCode = -1;
    public String versionName = null;
    public String appLabel = null;
    public String dataDir = null;
    public String info = null;
    public String platformName = null;
    public Bundle deviceInfo = null; // 设备特征信息
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Starts as an empty Configuration, so the first updateConfiguration compares against its
     * default orientation.
     */
    public Configuration configuration = new Configuration();
    public Context context = null;
    
    public AppInfo(Context context)
    {
        this.context = context;
    }
    
    public String getDataDir()
    {
        if (TextUtils.isEmpty(dataDir))
        {
            loadPackageInfo();
        }
        return dataDir;
    }
    
    public String getAppLabel()
    {
        if (TextUtils.isEmpty(appLabel))
        {
            loadPackageInfo();
        }
        return appLabel;
    }
    
    /**
     * Keys are the "os.*" names below; an unknown key returns null. "os.version" holds an Integer
     * and the rest hold Strings.
     */
    public Object getDeviceInfo(final String key)
    {
        if (null == deviceInfo)
        {
            // 获取设备信息
            deviceInfo = new Bundle();
            deviceInfo.putString("os.manufact", Build.MANUFACTURER);
            deviceInfo.putString("os.model", Build.MODEL);
            deviceInfo.putString("os.product", Build.PRODUCT);
            deviceInfo.putString("os.display", Build.DISPLAY);
            deviceInfo.putInt("os.version", Build.VERSION.SDK_INT);
            deviceInfo.putString("os.release", Build.VERSION.RELEASE);
            deviceInfo.putString("os.incremental", Build.VERSION.INCREMENTAL);
        }
        return deviceInfo.get(key);
    }
    
    public String getPackageName()
    {
        if (TextUtils.isEmpty(packageName))
        {
            loadPackageInfo();
        }
        return packageName;
    }
    
    public int getVersionCode()
    {
        if (-1 == versionCode)
        {
            loadPackageInfo();
        }
        return versionCode;
    }
    
    public String getVersionName()
    {
        if (TextUtils.isEmpty(versionName))
        {
            loadPackageInfo();
        }
        return versionName;
    }
    
    /**
     * 更新配置信息。
     * @param config
     *            配置对象
     * @param ctx
     *            上下文环境
     */
    public void updateConfiguration(final Configuration config, final Context ctx)
    {
        
        // 更新屏幕尺寸
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display)
        {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // The stored size is read again only when the orientation changes or no positive size
            // is stored yet; otherwise the old values stay.
            if (configuration.orientation != config.orientation || screenWidth <= 0
                || screenHeight <= 0)
            {
                // 获取当前屏幕的逻辑尺寸
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
        }
        
        // 设置配置值
        configuration.updateFrom(config);
    }

    // 加载应用程序信息
    public final void loadPackageInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            if (null == pm) {
                SpeechLog.error("BaseEnvironment", "procPackageInfo | pm is null");
                return;
            }
            // A missing package makes getPackageInfo throw NameNotFoundException, which the catch
            // below logs.
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (null == pkgInfo) {
                SpeechLog.error("BaseEnvironment", "procPackageInfo | pkgInfo is null");
                return;
            }
            // The version fields are set before the application info lookup, so a failure there
            // leaves the version set but packageName, appLabel and dataDir empty.
            versionCode = pkgInfo.versionCode;
            versionName = pkgInfo.versionName;
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            if (null == appInfo) {
                SpeechLog.error("BaseEnvironment", "procPackageInfo | appInfo is null");
                return;
            }
            packageName = appInfo.packageName;
            appLabel = appInfo.loadLabel(pm).toString();
            dataDir = appInfo.dataDir;
        } catch (Throwable tr) {
            // Any throwable is logged and swallowed; callers see only the unchanged defaults.
            SpeechLog.errorThrowable("BaseEnvironment", "", tr);
        }
    }
}
