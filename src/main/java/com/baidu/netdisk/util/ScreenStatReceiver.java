package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the application for screen on, screen off and user present. Nothing in the app
 * reads the screen state, so it is only logged.
 */
public class ScreenStatReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStatReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetDiskLog.d(TAG, "screen " + intent.getAction());
    }
}
