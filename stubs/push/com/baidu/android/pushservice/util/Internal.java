/*
 * Stand-in for the push SDK's util.Internal (the SDK can't be had): only what the app calls.
 * createBdussInent gives the broadcast that carries a bind or unbind request to the stand-in
 * PushService of this app.
 */
package com.baidu.android.pushservice.util;

import android.content.Context;
import android.content.Intent;

public class Internal {
    /** Action of the request broadcast that PushService listens for. */
    public static final String ACTION_METHOD = "com.baidu.android.pushservice.action.METHOD";

    public static Intent createBdussInent(Context context) {
        Intent intent = new Intent(ACTION_METHOD);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
