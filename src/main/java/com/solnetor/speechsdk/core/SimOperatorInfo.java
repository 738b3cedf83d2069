/*
 * Reads the SIM operator code from the telephony service and splits it into country and network
 * parts, then maps the network part to a Carrier constant.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimOperatorInfo {
    public TelephonyManager telephonyManager;

    public SimOperatorInfo(Context context) {
        super();
        // "phone" is the string value of Context.TELEPHONY_SERVICE.
        this.telephonyManager =(TelephonyManager) context.getSystemService("phone");
    }


    //该方法用于获取移动国家码，为3位数字
    public String getMcc() {
        String operator = this.getSimOperator();
        return operator != null && operator.length() >= 5 ? operator.substring(0, 3) : null;
    }

    public String getMnc() {
        String operator = this.getSimOperator();
        // Any operator code shorter than five characters yields null; for "12345" this returns
        // "45".
        return operator != null && operator.length() >= 5 ? operator.substring(3, 5) : null;
    }

    public String getSimOperator() {
        String output = null;

        try {
          // Without the needed permission the exception is swallowed and null is returned, which
          // leads getOperatorType to Carrier.Null.
          output = this.telephonyManager.getSimOperator();
        } catch (SecurityException e) {
        }

        return output;
    }

    public Carrier getOperatorType() {
        String mnc = this.getMnc();
        Carrier ret = Carrier.Unknown;
        if (mnc != null && !mnc.equals("")) {
            // Codes 00, 02 and 07 share one constant, 01 gets another, and 03 and 05 a third. Any
            // other code, such as "45", stays Unknown.
            if (!mnc.equals("00") && !mnc.equals("02") && !mnc.equals("07")) {
                if (mnc.equals("01")) {
                    ret = Carrier.China_Unicom;
                } else if (!mnc.equals("03") && !mnc.equals("05")) {

                } else {
                    ret = Carrier.China_Telecom;
                }
            } else {
                ret = Carrier.China_Mobile;
            }
            return ret;
        } else {
            return Carrier.Null;
        }
    }
}
