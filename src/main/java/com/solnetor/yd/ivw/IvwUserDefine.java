/*
 * Binds native methods for generating DSP and AP wakeup resources from names and byte data, a
 * pinyin conversion, and parameter access by key. All of them depend on loadLibrary having
 * succeeded, and its flag is static and shared across the process. Loading splits a ';'-separated
 * list and uses either full paths or bare library names.
 */
package com.solnetor.yd.ivw;

import android.text.TextUtils;

import com.solnetor.speechsdk.core.Logger2;

public final class IvwUserDefine {
  private static final String TAG = IvwUserDefine.class.getSimpleName();
  private static boolean sIsJniLoaded = false;

  /**
   * The private constructor, together with the final class, blocks instantiation and subclassing,
   * so only static members are used.
   */
  private IvwUserDefine() {}

  public static boolean isJniLoaded() {
    return sIsJniLoaded;
  }

  public static boolean loadLibrary(String userDefineWithPath,
      boolean libNameWithPath) {
    // After one success, every later call returns true without loading again.
    if (sIsJniLoaded) {
      return sIsJniLoaded;
    }
    try {
      do {
        if (TextUtils.isEmpty(userDefineWithPath)) {
          Logger2.error(TAG, "loadLibrary name is empty");
          break;
        }
        // Names load in order with no fallback directory; if one fails partway, earlier libraries
        // stay loaded and the flag stays false.
        String[] names = userDefineWithPath.split(";");
        if (names == null || names.length == 0) {
          Logger2.error(TAG, "loadLibrary names is empty, name = " +
              userDefineWithPath);
          break;
        }
        for (String name : names) {
          if (libNameWithPath) {
            System.load(name);
          } else {
            System.loadLibrary(name);
          }
        }
      } while (false);
      // Not reached if System.load or System.loadLibrary throws, so calling again retries every
      // name.
      sIsJniLoaded = true;
    } catch (Throwable t) {
      Logger2.error(TAG, "loadLibrary error", t);
    }
    return sIsJniLoaded;
  }

  /*****************************************************************************
   *******************************Wakeup Resource Make**************************
   ****************************************************************************/
  /**
   * Generate DSP wakeup resource.
   */
  public static native int nativeDspGenWakeRes(String appId, String name, byte[][] dspResMem);

  /**
   * Generate AP wakeup resource.
   *
   * @param appId : appid
   * @param name : asr net name
   * @param asrMem : asr net file content
   * @param vpName : phoneme net name
   * @param vpMem : phoneme net content
   * @param func_jet_id: indicates which kind of wakeup model to use
   * @param wakeup_res_mem: output wakeup resource
   */
  public static native int nativeApGenWakeRes(String appId, String name, byte[] asrMem,
      String vpName, byte[] vpMem, byte[] func_jet_id,
      byte[][] wakeup_res_mem);

  /*****************************************************************************
   **********************************Pinyin*************************************
   *****************************************************************************/
  public static native int nativeHanziToPinyin(byte[] net_id, byte[] sms_txt,
                                               String[] unsupported_keywords);

  /*****************************************************************************
   ************************************Others************************************
   *****************************************************************************/
  public static native int nativeSetParam(String hci_key, String hci_val);

  /**
   * Takes a String[] rather than a String; the callee can write into an array slot, and the caller
   * can read that value back.
   */
  public static native int nativeGetParam(String hci_key,
                                          String[] provideToSI);

}
