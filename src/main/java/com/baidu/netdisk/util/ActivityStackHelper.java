/*
 * Keeps a list of Handlers from live screens and performs the navigation steps used when the
 * session ends. finishAll clears account data and the saved token, sends message 200 to each
 * registered Handler and then empties the list. backToLogin opens Navigate in a new task.
 * backToLoginPending resets the account and shows AlertActivity only when this app's task is in
 * front on a screen other than Navigate, login or the alert itself.
 */
package com.baidu.netdisk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.ui.AlertActivity;
import com.baidu.netdisk.ui.Navigate;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackHelper {
    private static final String TAG = "ActivityStackHelper";

    /**
     * Filled through reg and unreg; finishAll and backToLogin empty it, so earlier registrations
     * do not survive them.
     */
    static List<Handler> mHandler = new ArrayList<Handler>();

    public static void reg(Handler h) {
        for (Handler handler : mHandler) {
            if (handler.equals(h)) {
                return;
            }
        }

        mHandler.add(h);
    }

    public static void unreg(Handler h) {
        for (Handler handler : mHandler) {
            if (handler.equals(h)) {
                // Breaking right after remove is required, because continuing the for-each over a
                // modified ArrayList would throw ConcurrentModificationException.
                mHandler.remove(h);
                break;
            }
        }
    }

    public static void finishAll(Context context) {
        AccountUtils.clearData();
        Common.APP_STATE = 0;
        Common.PUBLIC_FLAG = 0;
        NetDiskLog.v("token_debug", "in ActivityStackHelper finishAll token = null");
        Setting.setToken(context, "");
        for (Handler handler : mHandler) {
            Message msg = handler.obtainMessage();
            msg.what = 200;
            msg.sendToTarget();
        }
        NetDiskLog.i(TAG, "--------finish all");
        // Cleared only after the loop, so each Handler registered at the time gets one message
        // 200.
        mHandler.clear();
    }

    public static void backToLogin(Context context) {
        AccountUtils.clearData();
        Intent navi = new Intent(context, Navigate.class);
        navi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(navi);
        NetDiskLog.i(TAG, "---------back to login");
        mHandler.clear();
    }

    public static void backToLoginPending(Context context, int taskType) {
        NetDiskLog.i(TAG, "---------back to login");
        AccountUtils.resetAccountInfo(context);

        boolean hasVisibleActivity = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the foreground task is requested, and package names are matched with contains.
        List<RunningTaskInfo> runningApp = am.getRunningTasks(1);
        String myPkgName = context.getPackageName();

        for (RunningTaskInfo tempApp : runningApp) {
            String pkgName = tempApp.baseActivity.getPackageName();
            if (!pkgName.contains(myPkgName))
                continue;
            NetDiskLog.d(TAG, "Activity is running:" + pkgName);
            String baseName = tempApp.baseActivity.getClassName();
            String nav = Navigate.class.getName();
            String login = LoginActivity.class.getName();
            String alter = AlertActivity.class.getName();
            // Entry, login and alert screens do not count as visible content, so no alert is
            // stacked on top of them.
            if (!baseName.equals(nav) && !baseName.equals(login) && !baseName.equals(alter)) {
                hasVisibleActivity = true;
            }
            break;
        }

        if (hasVisibleActivity) {
            Intent intent = new Intent(context, AlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
