package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.telephony.TelephonyManager;

/*
 * 1. 获取数字型的 SIM 卡运营商 MCC/MNC.
 * 2. 获取中国大陆三个运营商的 Carrier 枚举值.
 *
 */
public class SimInfo { // 实现获取SimInfo的mcc, mnc, carrier

    public TelephonyManager tm;

    public SimInfo(Context context) {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /*
     * @return null if unable to get.
     */
    public String getMcc() {
        String operator = getSimOperator(); // MCC+MNC
        // Operators shorter than five characters hold no full MCC plus MNC, so both getters return
        // null for them.
        if (operator == null || operator.length() < 5) {
            return null;
        }
        // The MCC is always the first three digits, e.g. "46000" gives "460".
        return operator.substring(0, 3);
    }

    /*
     * @return null if unable to get.
     */
    public String getMnc() {
        String operator = getSimOperator(); // MCC+MNC
        if (operator == null || operator.length() < 5) {
            return null;
        }
        // Only a two-digit MNC is read; "46000" gives "00", and any digits past the fifth are
        // dropped.
        return operator.substring(3, 5);
    }

    /*
     * Get SIM Operator.
     */
    public String getSimOperator() {
        String operator = null;
        try {
            // A SecurityException is swallowed here, so callers see null the same as for a missing
            // SIM.
            operator = tm.getSimOperator(); // MCC+MNC
        } catch (SecurityException e) {
            // The system doesn't allow applications to access getSimOperator(), return null
        }
        return operator;
    }

    /*
     * Return Carrier enumeration.
     */
    public Carrier getCarrier() {
        String mnc = getMnc();

        // The MNC is matched on its own, without checking the MCC, so a foreign SIM with a
        // matching MNC maps to one of these carriers.
        if ((mnc == null) || (mnc.equals(""))) {
            return Carrier.Null;
        } else if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07")){
            return Carrier.China_Mobile;
        } else if (mnc.equals("01")) {
            return Carrier.China_Unicom;
        } else if (mnc.equals("03") || mnc.equals("05")) {
            return Carrier.China_Telecom;
        } else {
            return Carrier.Unknown;
        }
    }
}
