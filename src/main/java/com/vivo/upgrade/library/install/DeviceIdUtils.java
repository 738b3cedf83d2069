/*
 * Reads the phone's IMEI and tests whether a value can serve as an id. getDeviceId never throws: a
 * missing service, a missing permission or a null IMEI all give an empty result, which isValidImei
 * then rejects.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.SdkLog;

/**
 * Device id of the phone, read with the phone-state permission.
 */
public class DeviceIdUtils {
    /**
     * The IMEI, or "" without the permission or a modem.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei throws a SecurityException without the phone-state permission, and the catch
            // below turns that into the empty result.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            SdkLog.logException(e);
            return "";
        }
    }

    /**
     * An id is valid when it is not empty and not all zeros.
     */
    public static boolean isValidImei(String imei) {
        // matches tests the whole string, so "000000000000000" is rejected while "0012" is
        // accepted; null or empty fails the first test.
        return !TextUtils.isEmpty(imei) && !imei.matches("0+");
    }
}
