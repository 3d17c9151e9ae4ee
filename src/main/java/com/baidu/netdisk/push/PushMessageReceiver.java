/*
 * Handles two push-service broadcasts. For a MESSAGE action the message extra is decoded as UTF-8,
 * and PimService is started unless the text contains this device's id; for a RECEIVE action the
 * method, error code and content are only logged.
 */
package com.baidu.netdisk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.netdisk.service.PimService;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.UnsupportedEncodingException;

public class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        NetDiskLog.i(TAG, "PushMessageReceiver onReceive");
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {

            NetDiskLog.i(TAG, "PushMessageReceiver ACTION_MESSAGE");
            Bundle bundle = intent.getExtras();
            // A missing bundle or message extra leaves response null, and the broadcast is
            // ignored.
            byte[] response = bundle != null ? bundle.getByteArray("message") : null;
            if (response != null) {
                try {
                    String msgcontent = new String(response, "UTF-8");
                    NetDiskLog.i(TAG, "onMessage: " + msgcontent);
                    // Substring test: a payload naming another device, or no device at all, starts
                    // PimService; one containing DeviceManager.getDeviceId() is skipped.
                    if (!msgcontent.contains(DeviceManager.getDeviceId())) {
                        Intent service = new Intent(context, PimService.class);
                        context.startService(service);
                    } else {
                        NetDiskLog.i(TAG, "sync skip");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
            // Nothing in this branch starts work; the values reach only the log.
            String method = intent
                    .getStringExtra("method");
            int errorCode = intent.getIntExtra("error_msg",
                    0);
            byte[] contentBytes = intent.getByteArrayExtra("content");
            // Decoded with the platform default charset, unlike the explicit UTF-8 decoding above.
            String content = contentBytes != null ? new String(
                    contentBytes) : null;

            NetDiskLog.i(TAG, "onMessage: method : " + method);
            NetDiskLog.i(TAG, "onMessage: result : " + errorCode);
            NetDiskLog.i(TAG, "onMessage: content : " + content);
        }
    }
}
