package com.baidu.netdisk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Checks for a connected network before a request. When there is none, checkNetworkException tells
 * the user through NetdiskService: the first time (again after each logout) a dialog that leads to
 * the wireless settings when the context is an Activity, otherwise a toast.
 */
public class NetworkException {
    private static final String TAG = "NetworkException";

    private Context mContext;

    public NetworkException(Context context) {
        mContext = context;
    }

    /**
     * Returns true when a network is connected; otherwise shows the tip and returns false.
     */
    public boolean checkNetworkException() {
        if (checkNetworkExceptionNoTip()) {
            return true;
        }
        NetDiskLog.d(TAG, "no network");
        if (mContext instanceof Activity && UtilConfig.getBoolean(Common.NETWORK_EXCEPTION_SWITCHER, true)) {
            Setting.setNetworkExceptionDialogSwitcher(false);
            MessageServerError.send_msg(MessageServerError.NETWORK_EXCEPTION_DIALOG, 0, 0, mContext);
        } else {
            MessageServerError.send_msg(MessageServerError.NETWORK_EXCEPTION_TOAST, 0, 0);
        }
        return false;
    }

    /**
     * Returns true when a network is connected, without telling the user anything.
     */
    public boolean checkNetworkExceptionNoTip() {
        return NetDiskUtils.hasNetWork(mContext);
    }
}
