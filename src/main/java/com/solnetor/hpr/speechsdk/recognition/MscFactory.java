/*
 * Keeps process-wide, lock-guarded state for the MSC layer. One lazily created MscApi accessor
 * runs in either direct or process mode, and a per-appid map of login and reinit flags is created
 * and cleared together with it. login consults those flags and calls mscLogin only when needed,
 * then notifies the login listeners. The recognizer and TTS accessors are lazy singletons, and
 * releasing either one frees the MscApi accessor once no consumer is left. Every method that
 * touches the map holds the class lock.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MscFactory
{
    private static final String CLASS_TAG = "MscFactory";

    /**
     * Created by getMscAccessor together with appidInfoMap and cleared with it in
     * releaseMscAccessor, so the map exists whenever the accessor does.
     */
    public static volatile MscApi mscAccessor;

    public static Map<String, AppidInfo> appidInfoMap;

    public static volatile MscRecognizer aiuiAccessor;
    public static volatile MscTtsEngine ivwAccessor;
    public static volatile Set<EventListener> loginListeners = new HashSet<EventListener>();
    public static volatile Set<EventListener> logoutListeners = new HashSet<EventListener>();

    public static AppidClient.ServiceLostListener processCallback;

    /**
     * Read only when the accessor is created; "direct" and "process" are the accepted values, and
     * any other value makes getMscAccessor throw.
     */
    public static String accessorType = "direct";

    public static String mscSdkTag = "msc5_lx_1081";

    public static void setMscSdkTag(String tag)
    {
        mscSdkTag = tag;
    }

    public static String getMscSdkTag()
    {
        return mscSdkTag;
    }

    /**
     * 检查登录状态, 未登录或需要重新初始化时执行登录
     */
    public static int login(String appid, String key)
    {
        // Calls getMscAccessor before getAppidInfo, which guarantees appidInfoMap exists before it
        // is indexed.
        synchronized (MscFactory.class)
        {
            int errorCode = 20012;
            if (!TextUtils.isEmpty(appid))
            {
                MscApi accessor = getMscAccessor();
                AppidInfo appidInfo = getAppidInfo(appid);
                // A fresh entry has loggedIn false and needReinit true, so the first login for an
                // appid always reaches mscLogin.
                if (!appidInfo.loggedIn || appidInfo.needReinit)
                {
                    appidInfo.needReinit = false;
                    errorCode = mscLogin(accessor, appid, key);
                    // 10132 counts as logged in, the same code this method returns for an appid
                    // that is already logged in. Listeners are notified after every attempt,
                    // including failed ones.
                    appidInfo.loggedIn = 0 == errorCode || 10132 == errorCode;
                    notifyLoginListeners();
                }
                else
                {
                    errorCode = 10132;
                    if (3 >= SpeechLog.getLogLevel())
                    {
                        SpeechLog.debug("MscFactory", "already logined");
                    }
                }
            }
            else
            {
                SpeechLog.error("MscFactory", "checkAndLogin | appid: empty");
            }
            return errorCode;
        }
    }

    /**
     * 执行登录操作
     */
    public static int mscLogin(MscApi accessor, String appid, String key)
    {
        SpeechLog.info("MscFactory", "login | begin, appid = " + appid);
        int result;
        // Returns 21002 without touching the session when the accessor reports none for this
        // appid.
        if (!accessor.hasSession(appid))
        {
            SpeechLog.error("MscFactory", "login | jni not loaded");
            return 21002;
        }

        SpeechLog.info("MscFactory", "login | mscVersion: " + MscVersion.getVersion(accessor, appid));

        // The old session is ended before logging in again, so a repeated login replaces the
        // earlier one.
        accessor.endSession(appid);

        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("MscFactory", "login | mspLogOut");
        }

        String user = MscConfig.getPlaceholder();
        if (user == null)
        {
            SpeechLog.warn("MscFactory", "login | user is null");
            return 20012;
        }

        // The session flag follows whether the log level is 3 or lower, the same test setParam
        // uses for "log_lvl".
        accessor.setSessionFlag(appid, 3 >= SpeechLog.getLogLevel());

        ParamMap params = MscConfig.buildParams();
        params.put("appid", appid);
        params.put("key", key);
        String paramStr = params.toString();

        if (3 >= SpeechLog.getLogLevel())
        {
            String paramsStr = params.toString();
            // Only the logged copy is masked; paramStr, sent to the accessor, keeps the real key.
            paramsStr = DeviceUtils2.maskKey(paramsStr);
            if (!DeviceUtils2.isSensitiveLogEnabled())
            {
                paramsStr = DeviceUtils2.maskDeviceIds(paramsStr);
            }
            SpeechLog.debug("MscFactory", "mspLogin params: " + paramsStr + ", user: " + user);
        }
        String pwd = MscConfig.getUnusedValue();
        try
        {
            // User, password and params go out as UTF-8 bytes, with a null password passed as
            // null. An encoding failure returns 10103.
            result = accessor.writeBatch(appid, user.getBytes("utf-8"),
                    pwd == null ? null : pwd.getBytes("utf-8"),
                    paramStr.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            SpeechLog.errorThrowable(CLASS_TAG, "", e);
            result = 10103;
        }
        SpeechLog.info("MscFactory", "login | end, errorCode = " + result);
        return result;
    }

    public static int notifyLoginListeners()
    {
        // Iterates under the set's own lock, so listeners must not add or remove themselves from
        // inside onEvent on another thread. Always returns 0.
        synchronized (loginListeners)
        {
            for (EventListener listener : loginListeners)
            {
                listener.onEvent(1001, 0, 0, null);
            }
            return 0;
        }
    }

    public static int notifyLogoutListeners()
    {
        synchronized (logoutListeners)
        {
            for (EventListener listener : logoutListeners)
            {
                listener.onEvent(1002, 0, 0, null);
            }
            return 0;
        }
    }

    public static MscApi getMscAccessor()
    {
        if (mscAccessor == null)
        {
            synchronized (MscFactory.class)
            {
                if (mscAccessor == null)
                {
                    if (3 >= SpeechLog.getLogLevel())
                    {
                        SpeechLog.debug("MscFactory", "createMscAccessor | MscAccessorType = " + accessorType);
                    }
                    if ("direct".equals(accessorType))
                    {
                        mscAccessor = new AgentImpl(SpeechFactory.mAppCtx);
                    }
                    else if ("process".equals(accessorType))
                    {
                        // In process mode a lost service marks that appid for reinit, so the next
                        // login logs in again.
                        processCallback = new AppidClient.ServiceLostListener()
                        {
                            @Override
                            public void onServiceLost(String appid)
                            {
                                MscFactory.setNeedReinit(true, appid);
                            }
                        };
                        mscAccessor = new AppidClient(SpeechFactory.mAppCtx, processCallback);
                    }

                    if (mscAccessor == null)
                    {
                        throw new NullPointerException("MscAccessorType invalid, = " + accessorType);
                    }
                    // A new accessor starts with an empty map, so every appid must log in again
                    // after a release.
                    appidInfoMap = new HashMap<String, AppidInfo>();
                }
            }
        }
        return mscAccessor;
    }

    public static void releaseMscAccessor()
    {
        SpeechLog.info("MscFactory", "releaseMscAccessor");
        synchronized (MscFactory.class)
        {
            if (mscAccessor != null)
            {
                // Called both directly and from releaseMscIfUnused, which already holds the same
                // class lock; Java monitors are reentrant.
                appidInfoMap = null;
                mscAccessor.release();
                mscAccessor = null;
                processCallback = null;
            }
        }
    }

    public static MscRecognizer getAiuiAccessor(MscConfig config, DeviceInfo dina)
    {
        if (null == aiuiAccessor)
        {
            synchronized (MscFactory.class)
            {
                if (null == aiuiAccessor)
                {
                    aiuiAccessor = new MscRecognizer(config, dina);
                }
            }
        }
        return aiuiAccessor;
    }

    public static void releaseAiuiAccessor()
    {
        synchronized (MscFactory.class)
        {
            if (null != aiuiAccessor)
            {
                aiuiAccessor.uninitialize();
                aiuiAccessor = null;
                // Frees the MscApi accessor only if the TTS accessor and the AIUI agent are also
                // gone.
                releaseMscIfUnused();
            }
        }
    }

    public static RecognizerEngine getIvwAccessor(int mode, MscConfig config)
    {
        if (null == ivwAccessor)
        {
            synchronized (MscFactory.class)
            {
                if (null == ivwAccessor)
                {
                    // Makes sure the MscApi accessor and its map exist before the engine is built.
                    getMscAccessor();
                    ivwAccessor = new MscTtsEngine(mode, config);
                }
            }
        }
        return ivwAccessor;
    }

    public static void releaseIvwAccessor()
    {
        synchronized (MscFactory.class)
        {
            if (null != ivwAccessor)
            {
                ivwAccessor.destroy();
                ivwAccessor = null;
                releaseMscIfUnused();
            }
        }
    }

    public static void releaseMscIfUnused()
    {
        synchronized (MscFactory.class)
        {
            // The accessor is released only when no recognizer, TTS accessor or AIUI agent still
            // uses it.
            if (null != mscAccessor
                    && null == aiuiAccessor
                    && null == ivwAccessor
                    && null == SpeechFactory.getAIUIAgent())
            {
                releaseMscAccessor();
            }
        }
    }

    public static boolean isAiuiNeedReinit(String appid)
    {
        synchronized (MscFactory.class)
        {
            // An empty appid or a missing map returns true, so callers reinit when in doubt.
            if (!TextUtils.isEmpty(appid))
            {
                if (null != appidInfoMap)
                {
                    AppidInfo info = getAppidInfo(appid);
                    return info.aiuiNeedReinit;
                }
                else
                {
                    SpeechLog.warn("MscFactory", "isAiuiNeedReinit | AppidInfoMap: null");
                    return true;
                }
            }
            else
            {
                SpeechLog.error("MscFactory", "isAiuiNeedReinit | appid: empty");
                return true;
            }
        }
    }

    /**
     * Sets both reinit flags. Returns 0 for any non-empty appid even when the map is null and
     * nothing is stored; only an empty appid returns 20012.
     */
    public static int setNeedReinit(boolean isNeedReinit, String appid)
    {
        int ret = 20012;
        synchronized (MscFactory.class)
        {
            if (!TextUtils.isEmpty(appid))
            {
                if (null != appidInfoMap)
                {
                    SpeechLog.info("MscFactory", "setNeedReinit | isNeedReinit = " + isNeedReinit + ", appid = " + appid);
                    AppidInfo info = getAppidInfo(appid);
                    info.needReinit = isNeedReinit;
                    info.aiuiNeedReinit = isNeedReinit;
                }
                else
                {
                    SpeechLog.warn("MscFactory", "setNeedReinit | AppidInfoMap null");
                }
                ret = 0;
            }
            else
            {
                SpeechLog.error("MscFactory", "setIsNeedReinit | appid: empty");
            }
        }
        return ret;
    }

    // 按appid获取AppidInfo, 不存在时创建
    public static AppidInfo getAppidInfo(String appid)
    {
        AppidInfo appidInfo = appidInfoMap.get(appid);
        if (null == appidInfo)
        {
            appidInfo = new AppidInfo();
            appidInfoMap.put(appid, appidInfo);
        }
        return appidInfo;
    }

    /**
     * Same return rules as setNeedReinit, but only the AIUI flag changes.
     */
    public static int setIsAiuiNeedReinit(boolean needReinit, String appid)
    {
        synchronized (MscFactory.class)
        {
            if (!TextUtils.isEmpty(appid))
            {
                if (null != appidInfoMap)
                {
                    AppidInfo info = getAppidInfo(appid);
                    info.aiuiNeedReinit = needReinit;
                }
                else
                {
                    SpeechLog.warn("MscFactory", "setIsAiuiNeedReinit | AppidInfoMap: null");
                }
                return 0;
            }
            else
            {
                SpeechLog.error("MscFactory", "setIsAiuiNeedReinit | appid: empty");
            }
        }
        return 20012;
    }

    public static int setParam(String key, String value, String appid)
    {
        // An empty key or value returns 20012 before any lock is taken.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            synchronized (MscFactory.class)
            {
                int ret = 0;

                if (!TextUtils.isEmpty(appid))
                {
                    MscApi accessor = getMscAccessor();
                    try
                    {
                        // Key and value go out as UTF-8 bytes; a nonzero code is logged and
                        // returned, and any thrown error becomes 20999.
                        ret = accessor.writeAudioData(appid, key.getBytes("utf-8"), value.getBytes("utf-8"));
                        if (ret != 0)
                        {
                            SpeechLog.error(CLASS_TAG, "setParam | mspSetParam err errorCode = " + ret + ", key = " + key + ", value = " + value + ", appid = " + appid);
                        }
                    }
                    catch (Throwable e)
                    {
                        SpeechLog.errorThrowable(CLASS_TAG, "", e);
                        ret = 20999;
                    }
                }
                else
                {
                    // msc set global param
                    if ("log_lvl".equals(key))
                    {
                        if (mscAccessor != null)
                        {
                            Set<String> appids = appidInfoMap.keySet();
                            if (null != appids && !appids.isEmpty())
                            {
                                boolean flag = 3 >= SpeechLog.getLogLevel();
                                for (String appidItem : appids)
                                {
                                    ret = mscAccessor.setSessionFlag(appidItem, flag);
                                }
                            }
                        }
                        else
                        {
                            SpeechLog.warn(CLASS_TAG, "setParam | MscAccessor = null");
                        }
                    }
                }
                return ret;
            }
        }
        else
        {
            SpeechLog.error(CLASS_TAG, "setParam | key or value is empty");
            return 20012;
        }
    }

    /**
     * New entries need login and both reinits, which drives the first call through mscLogin.
     */
    public static class AppidInfo
    {
        public boolean loggedIn = false;
        public boolean needReinit = true;
        public boolean aiuiNeedReinit = true;
    }

    public interface EventListener
    {
        int onEvent(int eventType, int arg1, int arg2, Bundle data);
    }
}
