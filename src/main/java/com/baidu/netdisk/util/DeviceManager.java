/*
 * Supplies device identifiers according to Common.SYSTEM. Value 0 uses the telephony device ID;
 * value 1 asks a class loaded by name through reflection and falls back to the telephony ID if
 * that fails. getDeviceId and getDeviceKey turn null or ERROR_INFO into "", and any other SYSTEM
 * value gives "". Two device-type checks are also offered.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * 正常情况下，此值不应该存在
     */
    public static final String DEFAULT_DEVICE_ID = "000000011234564";
    private static final String GET_DEVICE_ID_METHOD = "getDeviceId";
    private static final String GET_DEVICE_KEY_METHOD = "getDeviceKey";
    private static final String ERROR_INFO = "error_info";
    private static final String SYSTEM_APP_BAIDU_CAMERA = "/system/app/BaiduCamera.apk";

    /**
     * With SYSTEM 0, an empty telephony ID is replaced by the software UUID. DEFAULT_DEVICE_ID is
     * returned only when no TelephonyManager is available.
     */
    public static String getDeviceId() {
        String info = "";

        if (Common.SYSTEM == 0) {
            TelephonyManager tm = (TelephonyManager) NetDiskApplication.mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                info = tm.getDeviceId();
                if (TextUtils.isEmpty(info)) {
                    info = NetDiskUtils.getSoftwareUUID(NetDiskApplication.mContext);
                }
            } else {
                info = DEFAULT_DEVICE_ID;
            }
        } else if (Common.SYSTEM == 1) {
            try {
                info = getDeviceTagReflect(GET_DEVICE_ID_METHOD);
                if (info == null || info.equals(ERROR_INFO)) {
                    info = "";
                }
            } catch (Exception e) {
                NetDiskLog.d(TAG, e.getLocalizedMessage());
            }
        }

        return info;
    }
    
    /**
     * Only SYSTEM 1 can give a non-empty key; SYSTEM 0 always returns "".
     */
    public static String getDeviceKey() {
        String info = "";
        
        try {
            if (Common.SYSTEM == 0) {
                info = "";   
            } else if (Common.SYSTEM == 1) {
                info = getDeviceTagReflect(GET_DEVICE_KEY_METHOD);
                if (info == null || info.equals(ERROR_INFO)) {
                    info = "";
                }
            }
        } catch (Exception e) {
            NetDiskLog.d(TAG, e.getLocalizedMessage());   
        }
        
        return info;
    }
    
    /**
     * Builds yi.util.DeviceManager with the application Context and calls the named method with no
     * arguments, returning a String result as it is. A missing class, any reflection error or a
     * non-String result falls through to the telephony device ID, or to "" when that service is
     * unavailable.
     */
    private static String getDeviceTagReflect(final String methodName) {
        try {
            Class<?> yidmc = Class.forName("yi.util.DeviceManager");
            Constructor<?> construct = yidmc.getConstructor(new Class[] {Context.class});
            if (construct != null) {
                Object yidmo = construct.newInstance(NetDiskApplication.mContext);
                if (yidmo != null) {
                    Method m = yidmc.getMethod(methodName);
                    if (m != null) {
                        Object ret = m.invoke(yidmo);
                        if (ret != null && ret instanceof String) {
                            return (String)ret;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NetDiskLog.d(TAG, e.getLocalizedMessage());   
        }

        TelephonyManager tm = (TelephonyManager) NetDiskApplication.mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        
        return (tm != null) ? tm.getDeviceId() : "";
    }
    
    /**
     * Always returns false.
     */
    public static boolean isYiDevice() {
        return false;
    }
    
    //判断设备是否为小米设备
    public static boolean isXiaomiDevice(){
    	NetDiskLog.v(TAG, "build.version=" + Build.VERSION.RELEASE);
    	// Checks whether the lowercased release string contains the marker substring.
    	return Build.VERSION.RELEASE.toLowerCase().contains("miui");
    }
}
