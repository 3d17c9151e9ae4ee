/*
 * Shows an account-expired alert. onCreate() sets a bare layout and, 30 ms later, either opens the
 * managed login dialog or finishes at once. Common.account_expire_count decides which, and the
 * dialog's OK button raises that count, so later launches close without showing the alert again.
 * OK also finishes every activity, sets Common.APP_STATE and logs out, while cancelling only
 * closes this screen.
 */
package com.baidu.netdisk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

public class AlertActivity extends BaseActivity {
    private static final String TAG = "AlertActivity";

    private static final int DIALOG_LOGIN = 0;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(final Context context) {

    }

    @Override
    protected void initParam(final Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(final Context context) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView(), because window features must precede content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_activity);

        final View r = findViewById(R.id.alert_root);
        r.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A count of 0 means no earlier alert was confirmed; any higher count closes this
                // activity without a dialog.
                if (Common.account_expire_count == 0)
                    showDialog(DIALOG_LOGIN);
                else
                    AlertActivity.this.finish();
            }
        }, 30);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dlg = null;
        switch (id) {
        case DIALOG_LOGIN:
            final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    // Other activities are finished before the state change and logout, and this
                    // one is finished last.
                    ActivityStackHelper.finishAll(AlertActivity.this);
                    Common.APP_STATE = 6;
                    Common.account_expire_count++;
                    NetDiskLog.i(TAG, "Common.APP_STATE_RESULT = " + Common.APP_STATE_RESULT);
                    NetDiskUtils.logout(AlertActivity.this, true);
                    AlertActivity.this.finish();
                }
            };
            dlg = new AlertDialog.Builder(this).setTitle(R.string.account_expire_title)
                    .setMessage(R.string.account_expire_text).setPositiveButton(R.string.ok, click).create();
            // Cancelling just closes the screen and leaves the count and login unchanged, so the
            // alert can appear again next time.
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    AlertActivity.this.finish();
                }
            });
            break;
        default:
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }
}
