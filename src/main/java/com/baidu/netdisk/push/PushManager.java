/*
 * Talks to the push service through broadcasts. Bind and unbind each send an intent from
 * Internal.createBdussInent carrying a method name, the app id and the RSA-encrypted bduss, and
 * bind also adds the device model as the bind name and a status of 0. startService starts
 * PushService directly.
 */
package com.baidu.netdisk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushService;
import com.baidu.android.pushservice.util.Internal;

public class PushManager {
    private static final String TAG = "PushManager";

    private static final String APP_ID = "YOUR_PUSH_APP_ID";

    public static void bind(Context context, String bduss) {

        Intent bindIntent = Internal.createBdussInent(context);
        bindIntent.putExtra("method", "method_bind");
        bindIntent.putExtra("bind_name", Build.MODEL);
        bindIntent.putExtra("bind_status", 0);
        bindIntent.putExtra("appid", APP_ID);
        // Only the rsaEncrypt output of bduss goes into the intent, in both bind and unbind.
        bindIntent.putExtra("bduss", PushConstants.rsaEncrypt(bduss));
        context.sendBroadcast(bindIntent);
    }

    public static void unbind(Context context, String bduss) {
        Intent bindIntent = Internal.createBdussInent(context);
        bindIntent.putExtra("method", "method_unbind");
        bindIntent.putExtra("bduss", PushConstants.rsaEncrypt(bduss));
        bindIntent.putExtra("appid", APP_ID);
        context.sendBroadcast(bindIntent);
    }

    public static void startService(Context context) {
        Intent stupidIntent = new Intent(context, PushService.class);
        context.startService(stupidIntent);
    }
}
