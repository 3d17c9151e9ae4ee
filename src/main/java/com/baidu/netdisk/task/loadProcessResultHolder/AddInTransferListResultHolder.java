/*
 * Shows the outcome of adding files to the transfer list: doResultProcess posts a toast with the
 * stored text to the UI thread and, outside cover mode, may follow it with a tip dialog offering
 * wifi-only transfers on the current top activity. The dialog's buttons record the user's choice
 * in UtilConfig and in statistics counters.
 */
package com.baidu.netdisk.task.loadProcessResultHolder;

import android.app.Activity;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

public class AddInTransferListResultHolder extends LoadProcessResultHolder {

    private static final String TAG = "AddInTransferListResultHolder";

    private String toastString;
    /**
     * When true only the toast is shown and the wifi tip is skipped.
     */
    private boolean isCoverMode = false;

    public AddInTransferListResultHolder(String toastString, boolean isCoverMode) {
        this.toastString = toastString;
        this.isCoverMode = isCoverMode;
    }

    @Override
    public void doResultProcess(Activity activity) {
        final Activity context = activity;
        // The work is posted to the UI thread because toasts and dialogs must be shown from it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(context, toastString);
                // 非覆盖模式下才显示wifi设置提示
                if (!isCoverMode && BaseActivity.getTopActivity() != null
                        && !BaseActivity.getTopActivity().isFinishing()) {
                    // The dialog is attached to the top activity, which may differ from the one
                    // passed in, and only while that activity is not finishing.
                    showWifiConfigDialog(BaseActivity.getTopActivity());
                }
            }
        });
    }

    private void showWifiConfigDialog(final Activity activity) {
        if (NetDiskUtils.isShowWifiConfigDialog(activity)) {
            // The tips flag is cleared and committed before the dialog is built, so it is stored
            // whichever button the user picks.
            UtilConfig.putBoolean("on_wifi_config_switch_tips", false);
            UtilConfig.commit();
            DialogUtils.buildTipsDialog(activity, 1, R.string.alert_title,
                    R.string.on_wifi_dialog_users_guide, R.string.on_wifi_dialog_confirm,
                    R.string.on_wifi_dialog_cancel);
            DialogUtils.setOnDialogCtrListener(new DialogCtrListener() {

                @Override
                public void onOkBtnClick(int dialogType) {
                    // 选中仅在Wifi下下载禁止上传复选框
                    UtilConfig.putBoolean(AccountUtils.getUsername()
                            + "download_at_wifi", true);
                    UtilConfig.commit();
                    // 统计：点击“接受”按钮
                    NetdiskStatisticsLog.updateCount(
                            "accept_wifionly");
                    ToastHelper.showToast(activity,
                            R.string.wifi_download_upload_only_open_toast);
                }

                @Override
                public void onDialogDismiss(int dialogType) {

                }

                @Override
                public void onCancelBtnClick(int dialogType) {
                    // 统计：点击“拒绝”按钮
                    NetdiskStatisticsLog.updateCount(
                            "reject_wifionly");
                }
            }, 1);
        }
    }
}
