/*
 * Keeps one process-wide environment object built on BaseEnvironment, holding a SystemInfo object,
 * a free-form cached string and the inherited locale, plus two static network probes. getInstance
 * creates the object lazily with double-checked locking on the volatile instance field and passes
 * the application context to the constructor. The network helpers query system services on every
 * call and keep no state of their own.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class EnvironmentInfo extends BaseEnvironment
{
  public static volatile EnvironmentInfo instance;

  public SystemInfo systemInfo;
  public String cachedValue;

  /**
   * SystemInfo is assigned before init runs, so if init throws, the error is only logged and
   * systemInfo stays set, possibly only partly filled.
   */
  public EnvironmentInfo(Context context)
  {
    super(context);
    this.cachedValue = null;
    this.systemInfo = new SystemInfo(context);
    try {
      this.systemInfo.init(context);
    } catch (Throwable th) {
      Logger2.error("Environment", "", th);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig, Context context)
  {
    // Hands the base class the application context instead of the context the caller passed in.
    super.onConfigurationChanged(newConfig, context.getApplicationContext());
  }

  public static EnvironmentInfo getInstance(Context context) {
    // The outer check skips the lock once the instance exists; the inner one, made under the lock,
    // stops two threads that both saw null from each building an instance.
    if (instance == null) {
      synchronized (EnvironmentInfo.class) {
        if (instance == null) {
          instance = new EnvironmentInfo(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public SystemInfo getSystemInfo() {
    return this.systemInfo;
  }

  public String getCachedValue() {
    return this.cachedValue;
  }

  public String getLocale() {
    return this.locale;
  }

  public void setCachedValue(String cachedValue) {
    this.cachedValue = cachedValue;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService("connectivity");
    NetworkInfo netWorkInfo = connectMgr.getActiveNetworkInfo();
    // Returns true only when there is an active network and its type is 1; having no active
    // network gives false.
    if ((netWorkInfo != null) && (netWorkInfo.getType() == 1)) {
      return true;
    }
    return false;
  }

  public static String getNetworkTypeName(Context context)
  {
    // Stays 0 when the telephony service is unavailable, which falls to the default branch and
    // yields "UNKNOWN;0".
    int type = 0;
    if (context == null) {
      return "";
    }
    TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getSystemService("phone");

    if (tm != null)
      type = tm.getNetworkType();

    String typeName = null;
    switch (type)
    {
    case 1:
      typeName = "GPRS";
      break;
    case 2:
      typeName = "EDGE";
      break;
    case 3:
      typeName = "UMTS";
      break;
    case 8:
      typeName = "HSDPA";
      break;
    case 9:
      typeName = "HSUPA";
      break;
    case 10:
      typeName = "HSPA";
      break;
    case 4:
      typeName = "CDMA";
      break;
    case 5:
      typeName = "EVDO_0";
      break;
    case 6:
      typeName = "EVDO_A";
      break;
    case 7:
      typeName = "1xRTT";
      break;
    case 11:
      typeName = "IDEN";
      break;
    case 12:
      typeName = "EVDO_B";
      break;
    case 14:
      typeName = "EHRPD";
      break;
    case 15:
      typeName = "HSPAP";
      break;
    case 13:
      typeName = "LTE";
      break;
    default:
      typeName = "UNKNOWN";
    }

    // Unless the context is null, the numeric type is appended to the name, so type 13 gives
    // "LTE;13" and an unlisted 20 gives "UNKNOWN;20".
    typeName = typeName + ";" + type;
    return typeName;
  }
}
