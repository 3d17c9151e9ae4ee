/*
 * Shows toasts through one shared Toast, so a new message replaces the current one instead of
 * stacking. Each show call runs initToast, which creates the Toast on first use and then sets the
 * text and a short duration; the long variants raise the duration after that.
 */
package com.baidu.netdisk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;

public class ToastHelper {
    private static Toast toast;

    public static void showToast(Context context, int resId) {
        initToast(resId);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        initToast(text);
        toast.show();
    }

    public static void showLengthLongToast(Context context, int resId) {
        initToast(resId);
        // The long duration is set on the shared toast. initToast sets it back to short for later
        // calls.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLengthLongToast(Context context, String text) {
        initToast(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows a long toast for the given string resource.
     * 
     * @param resId
     */
    public static void showToast(int resId) {
        showLengthLongToast(NetDiskApplication.getInstance(), resId);
    }

    private static void initToast(int resId) {

        initToast(NetDiskApplication.getInstance().getResources().getString(resId));

    }

    private static void initToast(String str) {
        // The first Toast is built from the top activity's application context when an activity
        // exists, otherwise from the application; later calls reuse it.
        Activity activityContext = BaseActivity.getTopActivity();
        if (activityContext != null) {
            if (toast == null) {
                toast = Toast.makeText(activityContext.getApplicationContext(), str, Toast.LENGTH_SHORT);
            }
        } else {
            if (toast == null) {
                toast = Toast.makeText(NetDiskApplication.getInstance(), str, Toast.LENGTH_SHORT);
            }
        }
        toast.setText(str);
        toast.setDuration(Toast.LENGTH_SHORT);
        // When Common.version is 10 or less, the showing toast is cancelled first so the following
        // show starts over with the new text.
        if (Common.version <= 10) {
            toast.cancel();
        }
    }

}
