/*
 * Decides where a launch of the app goes, based on stored config and account state. onCreate
 * records the display density and height in Common and marks whether a first install is happening.
 * It then stores the current apk version and calls route. route either opens the sign-in or bind
 * screen and waits for its result, or opens the main screen and finishes. onActivityResult runs
 * route again only when Common.APP_STATE_RESULT is true at that point. Otherwise it closes the
 * launcher.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk.util.VersionHistory;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.ArrayList;

/**
 * The launcher: sends a signed-out user to sign in, a Yi system to binding, then opens the main
 * screen (with the user guide on top at the first run of a version) and finishes. Text or files
 * shared into the app are queued as uploads once signed in.
 */
public class Navigate extends Activity {
    private static final String TAG = "Navigate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Common.PIXEL_DENSITY = dm.density;
        Common.SCREEN_HEIGHT = dm.heightPixels;
        // This must run before the version is stored below. Once SP_APK_VERSION exists, hasKey is
        // true and the flag would always read false.
        UtilConfig.putBoolean(Common.IS_FIRST_INSTALL, !UtilConfig.hasKey(Common.SP_APK_VERSION));
        if (NetDiskUtils.isNeedReset(this)) {
            FileDiffOperator.instance.initDiffConfig();
        }
        UtilConfig.putString(Common.SP_APK_VERSION, NetDiskUtils.getApkVersionName(this));
        UtilConfig.commit();
        route();
    }

    private void route() {
        if (!AccountUtils.isLogin(this)) {
            Common.APP_STATE = Common.APP_STATE_LOG;
            // The flag is cleared before the sign-in screen starts, so a stale true cannot make
            // onActivityResult run route again by itself. Only a true set while that screen is
            // open leads on to the next step.
            Common.APP_STATE_RESULT = false;
            startActivityForResult(new Intent(this, LoginActivity.class), Common.APP_STATE_LOG);
            return;
        }
        if (!Setting.getBindFlag(this)) {
            Common.APP_STATE = Common.APP_STATE_BIND;
            Common.APP_STATE_RESULT = false;
            startActivityForResult(new Intent(this, BindActivity.class), Common.APP_STATE_BIND);
            return;
        }
        Common.APP_STATE = Common.APP_STATE_MAIN;
        startActivity(new Intent(this, MyNetdiskActivity.class));
        // The guide is started after the main screen, so it sits above it and returning from the
        // guide shows the main screen.
        if (!VersionHistory.isLatestVersion(null, this)) {
            startActivity(new Intent(this, UserGuideActivity.class).putExtra(Common.IS_FIRST_INSTALL,
                    UtilConfig.getBoolean(Common.IS_FIRST_INSTALL)));
        }
        // This step is reached only once signed in and bound. A share that arrives while signed
        // out is queued after sign-in, because route runs again with the same launch intent.
        uploadShared(getIntent());
        // Finishing here keeps the launcher out of the back stack. The screens it started stay
        // open.
        finish();
    }

    private void uploadShared(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // A single share is read from EXTRA_STREAM. Without a Uri there, nothing is added and no
        // upload starts.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri instanceof Uri) {
                uris.add((Uri) uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        }
        if (!uris.isEmpty()) {
            NetDiskLog.i(TAG, "upload shared files: " + uris);
            TaskManager.getInstance(this).addToUploadList(this, uris, Common.UPLOAD_PATH, true, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored. Whether to go on depends only on the shared
        // APP_STATE_RESULT flag.
        if (Common.APP_STATE_RESULT) {
            route();
        } else {
            finish();
        }
    }
}
