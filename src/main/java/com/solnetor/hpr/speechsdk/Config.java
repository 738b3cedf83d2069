/*
 * Holds process-wide SDK settings in static fields and applies them once to the speech components.
 * Callers store values through setParam, or by writing the fields, before init. init needs
 * workDirPath and builds a CallerInfo from the app package. It then registers that CallerInfo and
 * chooses an identity: authId if it is set, otherwise imei, imsi and mac, each falling back to a
 * default. Later, fillSdkParams copies the registered caller info into per-request parameter maps,
 * and getGenDirPath derives file paths under the work directory.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.AiuiConfig;
import com.solnetor.hpr.speechsdk.recognition.BaseResultAnalyser;
import com.solnetor.hpr.speechsdk.recognition.CallerInfo;
import com.solnetor.hpr.speechsdk.recognition.ConfigManager;
import com.solnetor.hpr.speechsdk.recognition.DeviceUtils2;
import com.solnetor.hpr.speechsdk.recognition.DeviceInfo;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.hpr.speechsdk.recognition.MscConfig;
import com.solnetor.hpr.speechsdk.recognition.MscFactory;
import com.solnetor.hpr.speechsdk.recognition.ParamMap;
import com.solnetor.hpr.speechsdk.recognition.ResultsAnalyser;
import com.solnetor.hpr.speechsdk.recognition.VadAudioFileWriter;

import java.io.File;

public final class Config
{
  /**
   * getParam returns this as text for "version_code", and init and CryWakeuperExt.startListening
   * log it.
   */
  public static final int sdkVersionCode = 3350;
  /**
   * Must be non-empty before init. It is the root for the log and AIUI output directories and for
   * the default gen directory.
   */
  public static String workDirPath = null;
  /**
   * Stays null until set through setParam or first filled in by getGenDirPath.
   */
  public static String genDirPath = null;
  public static String appId = "YOUR_APP_ID";
  public static String key = "YOUR_APP_KEY";
  /**
   * When non-empty at init, it wins over imei, imsi and mac, which are then not applied at all.
   */
  public static String authId = null;
  public static String imei = null;
  public static String imsi = null;
  public static String mac = null;

  /**
   * Set only as the last step of init, so a failed init leaves it false and a later call runs the
   * whole setup again.
   */
  public static volatile boolean initialized = false;

  public static void init(Context context)
    throws SpeechException
  {
    // The class lock makes concurrent callers run the setup at most once. CryWakeuperExt's
    // constructor is one such caller.
    synchronized (Config.class)
    {
      if (!initialized)
      {
        SpeechLog.info("Config", "SDK VERSION_CODE: " + sdkVersionCode);
        SpeechLog.info("Config", "SDK LATEST SHORT ID : 6c03576f");
        // Thrown before any shared state is touched. The caller can set work_dir_path and call
        // init again.
        if (TextUtils.isEmpty(workDirPath))
          throw new SpeechException(20012, "WorkDirPath is empty");
        CallerInfo localCallerInfo = new CallerInfo();
        localCallerInfo.name = "speech_sdk";
        localCallerInfo.appId = appId;
        localCallerInfo.userId = "";
        localCallerInfo.packageName = context.getPackageName();
        // Each package lookup is guarded on its own. A failure is only logged, and the version
        // field keeps whatever CallerInfo starts with.
        try
        {
          // The int is turned into text by concatenation; for example, 42 becomes "42".
          localCallerInfo.versionCode = ("" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (Throwable localThrowable1)
        {
          SpeechLog.warnException("Config", localThrowable1);
        }
        try
        {
          localCallerInfo.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Throwable localThrowable2)
        {
          SpeechLog.warnException("Config", localThrowable2);
        }
        // fillSdkParams reads this CallerInfo back through MscConfig.getListener, so it depends on
        // init having run.
        MscConfig.setListener(localCallerInfo);
        SpeechFactory.sAppid = appId;
        MscConfig.setAppId("YOUR_MSC_APP_ID");
        MscFactory.setMscSdkTag("msc5_suit_1081");
        ConfigManager localConfigManager = ConfigManager.getInstance(context);
        localConfigManager.setCacheDir("18010096");
        ParamMap localParams = new ParamMap();
        localParams.put("work_dir", workDirPath);
        MscConfig.setDefaultParams(localParams);
        if (!TextUtils.isEmpty(authId))
        {
          localConfigManager.setLabel(authId);
          String str = authId;
          SpeechFactory.sDid = str;
        }
        else
        {
          DeviceInfo localDeviceInfo = localConfigManager.getSettings();
          if (!TextUtils.isEmpty(imei))
            localDeviceInfo.setImei(imei);
          else
            localDeviceInfo.useDefaultImei();
          if (!TextUtils.isEmpty(imsi))
            localDeviceInfo.setImsi(imsi);
          else
            localDeviceInfo.useDefaultImsi();
          if (!TextUtils.isEmpty(mac))
            localDeviceInfo.setMac(mac);
          else
            localDeviceInfo.useDefaultMac();
        }
        BaseResultAnalyser.implClass = ResultsAnalyser.class;
        // With workDirPath "/w" on Android, the audio log base becomes "/w/log" and the AIUI
        // output "/w/aiui/wrap/".
        VadAudioFileWriter.setBaseDir(workDirPath + File.separator + "log");
        AiuiConfig.setOutputDir(workDirPath + "/aiui/wrap/");
        initialized = true;
      }
    }
  }

  public static String getKey()
  {
    return key;
  }

  /**
   * The first call with genDirPath empty stores workDirPath + "/gen" and keeps it. With
   * workDirPath "/w" and "a.bin", the result is "/w/gen/a.bin". A later change to workDirPath does
   * not move the cached directory.
   */
  public static String getGenDirPath(String paramString)
  {
    if (TextUtils.isEmpty(genDirPath))
      genDirPath = workDirPath + File.separator + "gen";
    return genDirPath + File.separator + paramString;
  }

  /**
   * A null map is ignored. appid, user id, caller name, package and version come from the
   * CallerInfo registered by init, but the key is read from the current static field.
   */
  public static void fillSdkParams(ParamMap paramParams)
  {
    if (paramParams == null)
      return;
    CallerInfo localCallerInfo = MscConfig.getListener();
    paramParams.putValue("appid", localCallerInfo.appId, false);
    paramParams.putValue("key", key, false);
    paramParams.putValue("usrid", localCallerInfo.userId, false);
    paramParams.putValue("caller.name", localCallerInfo.name, false);
    paramParams.putValue("caller.pkg", localCallerInfo.packageName, false);
    paramParams.putValue("caller.ver.code", localCallerInfo.versionCode, false);
    paramParams.putValue("caller.ver.name", localCallerInfo.versionName, false);
  }

  /**
   * Supports only "version_code", which returns "3350". Any other key, empty or unknown, returns
   * null with an error log.
   */
  public static String getParam(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
    {
      SpeechLog.error("Config", "getParam | key: empty");
      return null;
    }
    if ("version_code".equals(paramString))
    {
      String str1 = "" + sdkVersionCode;
      SpeechLog.info("Config", "getParam | key: " + paramString + ", value: " + str1);
      return str1;
    }
    String str3 = paramString;
    SpeechLog.error("Config", "getParam | unsupported key: " + str3);
    return null;
  }

  /**
   * Returns 0 on success and 20012 for an empty or unknown key or a rejected value. The log shows
   * "xxx" in place of the value of "key". init runs only once, so values stored after it are not
   * pushed into what init configured.
   */
  public static int setParam(String paramString1, String paramString2)
  {
    SpeechLog.info("Config", new StringBuilder().append("setParam | key = ").append(paramString1).append(", value = ").append(!"key".equals(paramString1) ? paramString2 : "xxx").toString());
    if (TextUtils.isEmpty(paramString1))
    {
      SpeechLog.error("Config", "setParam | key is empty");
      return 20012;
    }
    if ("log_lvl".equals(paramString1))
    {
      SpeechLog.getLogLevel();
      int i;
      try
      {
        // A non-numeric value such as "abc" returns 20012 and leaves the log level as it was.
        i = Integer.parseInt(paramString2);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        SpeechLog.errorThrowable("Config", "", localNumberFormatException);
        return 20012;
      }
      SpeechLog.setLogLevel(i);
      return 0;
    }
    if ("is_sensitive_log_enable".equals(paramString1))
    {
      DeviceUtils2.isSensitiveLogEnabled();
      boolean bool;
      // Case-insensitive: "TRUE" and "1" give true, "False" and "0" give false, and anything else,
      // such as "yes", returns 20012.
      if (("true".equalsIgnoreCase(paramString2)) || ("1".equalsIgnoreCase(paramString2)))
        bool = true;
      else if (("false".equalsIgnoreCase(paramString2)) || ("0".equalsIgnoreCase(paramString2)))
        bool = false;
      else
      {
        SpeechLog.error("Config", "setParam | unsupported value = " + paramString2);
        return 20012;
      }
      DeviceUtils2.setSensitiveLogEnabled(bool);
      return 0;
    }
    if ("work_dir_path".equals(paramString1))
    {
      if (TextUtils.isEmpty(paramString2))
      {
        SpeechLog.error("Config", "setParam | value is empty");
        return 20012;
      }
      workDirPath = paramString2;
      return 0;
    }
    if ("gen_dir_path".equals(paramString1))
    {
      if (TextUtils.isEmpty(paramString2))
      {
        SpeechLog.error("Config", "setParam | value is empty");
        return 20012;
      }
      genDirPath = paramString2;
      return 0;
    }
    // appid, key and auth_id take any value, including empty or null, unlike the path and
    // device-identifier keys.
    if ("appid".equals(paramString1))
    {
      appId = paramString2;
      return 0;
    }
    if ("key".equals(paramString1))
    {
      key = paramString2;
      return 0;
    }
    if ("auth_id".equals(paramString1))
    {
      authId = paramString2;
      return 0;
    }
    if ("imei".equals(paramString1))
    {
      if (TextUtils.isEmpty(paramString2))
      {
        SpeechLog.error("Config", "setParam | value is empty");
        return 20012;
      }
      // A value of 14 characters or more is accepted and 13 or fewer are rejected. The characters
      // themselves are not checked.
      if (14 > paramString2.length())
      {
        SpeechLog.error("Config", "setParam | 14 > value.length() = " + paramString2.length());
        return 20012;
      }
      imei = paramString2;
      return 0;
    }
    if ("imsi".equals(paramString1))
    {
      if (TextUtils.isEmpty(paramString2))
      {
        SpeechLog.error("Config", "setParam | value is empty");
        return 20012;
      }
      // Same length rule as imei: at least 14 characters.
      if (14 > paramString2.length())
      {
        SpeechLog.error("Config", "setParam | 14 > value.length() = " + paramString2.length());
        return 20012;
      }
      imsi = paramString2;
      return 0;
    }
    if ("mac".equals(paramString1))
    {
      if (TextUtils.isEmpty(paramString2))
      {
        SpeechLog.error("Config", "setParam | value is empty");
        return 20012;
      }
      // Only the length is checked, and it must be exactly 17, as in "AA:BB:CC:DD:EE:FF".
      if (17 != paramString2.length())
      {
        SpeechLog.error("Config", "setParam | 17 != value.length() = " + paramString2.length());
        return 20012;
      }
      mac = paramString2;
      return 0;
    }
    SpeechLog.error("Config", "setParam | unsupported key = " + paramString1);
    return 20012;
  }
}
