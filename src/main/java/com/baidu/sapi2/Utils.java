/*
 * Holds two static helpers: one tells whether a string has at least one character, and the other
 * reads the device identifier from the system telephony service.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Utils {

    /**
     * True for a non-null, non-empty string.
     */
    public static boolean isValid(String value) {
        return value != null && value.length() > 0;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
