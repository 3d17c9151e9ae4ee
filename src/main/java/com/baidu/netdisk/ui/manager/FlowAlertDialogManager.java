/*
 * Shows a warning overlay when transfers would use a 2G/3G connection and applies the user's
 * choice. A single shared instance builds the FlowAlertDialog once with fixed string resources and
 * registers itself as its button listener. showDialog attaches the view to the window manager, and
 * either button removes it again. The OK button stores a per-user wifi-only flag, notifies an
 * optional config listener and shows a toast. The cancel button starts the task scheduler instead.
 */
package com.baidu.netdisk.ui.manager;

import android.content.Context;
import android.view.WindowManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.widget.FlowAlertDialog;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

/**
 * 允许2g/3g网络同步，允许2g/3g网络分享时， 下载使用2g/3g网络时会弹出流量提醒框 该类负责弹出提醒框
 * 
 */
public class FlowAlertDialogManager implements DialogCtrListener {

    private Context mContext;
    /**
     * Once set, getInstance keeps returning this object and ignores the context of later calls, so
     * the first caller's context is the one kept.
     */
    public static FlowAlertDialogManager instance = null;
    private FlowAlertDialog mFlowAlertDialog;
    private WindowManager mWindowManager;
    private UtilConfig.onConfigChangeListener wifiUploadDownloadCheckboxListener;

    private FlowAlertDialogManager(Context context) {
        mContext = context;
        // showDialog and dismissDialog both use this one window manager, so the view is removed
        // from the same manager it was added to.
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mFlowAlertDialog = new FlowAlertDialog(context);
        initDialog();
    }

    public static FlowAlertDialogManager getInstance(Context context) {
        // The null check sits inside the class lock, so concurrent first calls create only one
        // manager.
        synchronized (FlowAlertDialogManager.class) {
            if (instance == null) {
                instance = new FlowAlertDialogManager(context);
            }
        }
        return instance;
    }

    private void initDialog() {
        // Passing this makes the manager the dialog's DialogCtrListener, so its button clicks
        // arrive at onOkBtnClick and onCancelBtnClick below.
        mFlowAlertDialog.setupDialog(R.string.netdisk, R.string.wifi_dialog_contents_2g3g, R.string.wifi_dialog_start_wifi_only, R.string.wifi_dialog_continue, this);
    }

    public void showDialog() {
        // The view can be attached only while it is not already attached, so every call must be
        // followed by one of the button handlers before the next showDialog.
        mWindowManager.addView(mFlowAlertDialog, mFlowAlertDialog.getWindowManagerParams());
    }

    /**
     * 关闭消息提示框
     */
    private void dismissDialog() {
        mWindowManager.removeView(mFlowAlertDialog);
    }

    public void setWifiUploadDownloadCheckboxListener(UtilConfig.onConfigChangeListener wifiUploadDownloadCheckboxListener){
        this.wifiUploadDownloadCheckboxListener = wifiUploadDownloadCheckboxListener;
    }

    @Override
    public void onOkBtnClick(int type) {
        NetdiskStatisticsLog.updateCount("reject_notwifi");

        // The key is prefixed with the current username, so the flag is stored per account: user
        // "u1" writes "u1download_at_wifi". It is committed before listeners are told.
        UtilConfig.putBoolean(AccountUtils.getUsername() + "download_at_wifi", true);
        UtilConfig.commit();
        if (wifiUploadDownloadCheckboxListener != null) {
            // Listeners get the unprefixed key name, which is the same for every account.
            wifiUploadDownloadCheckboxListener.onConfigChanged("download_at_wifi");
        }

        ToastHelper.showToast(NetDiskApplication.mContext, R.string.wifi_download_upload_only_open_toast);

        dismissDialog();
    }

    @Override
    public void onCancelBtnClick(int type) {
        NetdiskStatisticsLog.updateCount("accept_notwifi");

        dismissDialog();

        // Only this button starts the scheduler; the OK path does not restart transfers here.
        TaskManager.getInstance(NetDiskApplication.mContext).startScheduler();
    }

    @Override
    public void onDialogDismiss(int type) {
    }

}
