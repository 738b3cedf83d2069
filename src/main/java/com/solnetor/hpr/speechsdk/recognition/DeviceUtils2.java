/*
 * Logging helpers: masking keys and device ids in text, splitting long messages, holding a
 * sensitive-logging flag, and pushing one log level to every speech engine that currently exists.
 * registerLogLevelListener links SpeechLog level changes to that push.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

public final class DeviceUtils2
{
  public static boolean sensitiveLogEnabled = true;
  
  public static void setLogLevel(int level)
  {
    setEngineLogLevel(level);
  }
  
  // Masks key values in JSON and query-style text
  public static String maskKey(String text)
  {
    if (!TextUtils.isEmpty(text)) {
      // Example: "key":"ab12" becomes "key":"xxx" and key=ab12 becomes key=xxx; only word
      // characters match, so key=ab-12 keeps -12.
      text = text.replaceAll("\"key\":\"\\w+\"", "\"key\":\"xxx\"").replaceAll("key=\\w+", "key=xxx");
    }
    return text;
  }
  
  // Masks imei, imsi and mac values
  public static String maskDeviceIds(String text)
  {
    if (TextUtils.isEmpty(text)) {
      return text;
    }
    try
    {
      // Each value runs up to the next comma: imei=123,mac=aa:bb becomes imei=xxx,mac=xxx. Null is
      // returned if the replace throws.
      return text.replaceAll("((imei|imsi|mac)=)[^,]+", "$1xxx");
    }
    catch (Throwable e)
    {
      SpeechLog.errorThrowable("DebugLog", "", e);
    }
    return null;
  }
  
  public static void registerLogLevelListener()
  {
    // Every later level change reaches the engines through setEngineLogLevel.
    SpeechLog.addListener(new SpeechLog.LogLevelListener()
    {
      @Override
      public void onLogLevelChanged(int level)
      {
        DeviceUtils2.setLogLevel(level);
      }
    });
  }
  
  public static void setEngineLogLevel(int level)
  {
    SpeechLog.info("DebugLog", "setEngineLogLvl | logLvl = " + level);
    // Each engine is updated only when its accessor returns non-null; the optimize manager is
    // checked only when a wake engine exists, and MscFactory is always updated.
    CaeEngine caeEngine = CaeEngine.peekInstance();
    if (caeEngine != null) {
      caeEngine.setParam("log_lvl", "" + level);
    }
    VadEngine vadEngine = VadEngine.getInstance();
    if (vadEngine != null) {
      vadEngine.setParam("log_lvl", "" + level);
    }
    WakeEngine wakeEngine = EngineFactory.getIvwEngine();
    if (wakeEngine != null)
    {
      wakeEngine.setParam("log_lvl", "" + level);
      IvwOptimizeManager optimizeManager = IvwOptimizeManager.peekInstance();
      if (optimizeManager != null) {
        optimizeManager.setParam("log_lvl", "" + level);
      }
    }
    IvwUserDefineEngine userDefineEngine = EngineFactory.getIvwUserDefineEngine();
    if (userDefineEngine != null) {
      userDefineEngine.checkWakeRes("log_lvl", "" + level);
    }
    EngineApi asrEngine = EngineFactory.getAsrEngine();
    if (asrEngine != null) {
      asrEngine.setParameter("log_lvl", "" + level);
    }
    MscFactory.setParam("log_lvl", "" + level, null);
    SpeechEngine6 logger = EngineFactory.getCae2Engine();
    if (logger != null) {
      logger.setParam("log_lvl", "" + level);
    }
  }
  
  public static boolean isSensitiveLogEnabled()
  {
    return sensitiveLogEnabled;
  }
  
  // Logs long messages in chunks of 2048 characters
  public static void printLongLog(String tag, String message)
  {
    // Null counts as length -1, so null is logged once. A 5000-character message logs as 2048,
    // 2048 and 904 characters; exactly 2048 takes one call.
    if ((message == null ? -1L : message.length()) > 2048L)
    {
      while (message.length() > 2048)
      {
        String chunk = message.substring(0, 2048);
        message = message.substring(2048);
        SpeechLog.debug(tag, chunk);
      }
    }
    SpeechLog.debug(tag, message);
  }
  
  public static void setSensitiveLogEnabled(boolean enabled)
  {
    SpeechLog.info("DebugLog", "setIsSensitiveLogEnable | isEnable = " + enabled);
    sensitiveLogEnabled = enabled;
  }
}
