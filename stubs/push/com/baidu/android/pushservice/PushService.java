/*
 * Stand-in for the push SDK's PushService (the SDK can't be had). It connects to no push server:
 * while it runs it answers the bind and unbind requests that the app broadcasts (see
 * util.Internal) with the broadcast com.baidu.android.pushservice.action.RECEIVE, extras
 * "method" (the request's method), "error_msg" (int result, 0 = done) and "content" (UTF-8 JSON
 * of what was done, or of the reason it was not). It keeps the bound tokens in memory while it runs.
 */
package com.baidu.android.pushservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.baidu.android.pushservice.util.Internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PushService extends Service {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    static final int RESULT_OK = 0;
    /** No token, a token that does not decrypt, or an unbind of a token that is not bound. */
    static final int RESULT_REFUSED = 1;
    static final int RESULT_UNKNOWN_METHOD = 2;

    /** Bound token -> the name it was bound with. */
    private final Map<String, String> mBound = new HashMap<String, String>();

    private final BroadcastReceiver mRequests = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answer(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mRequests, new IntentFilter(Internal.ACTION_METHOD));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mRequests);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void answer(Intent request) {
        String method = request.getStringExtra("method");
        String token = PushConstants.rsaDecrypt(request.getStringExtra("bduss"));
        JSONObject content = new JSONObject();
        int result;
        try {
            content.put("appid", request.getStringExtra("appid"));
            if (token == null || token.length() == 0) {
                result = RESULT_REFUSED;
                content.put("error", "no token");
            } else if ("method_bind".equals(method)) {
                mBound.put(token, request.getStringExtra("bind_name"));
                result = RESULT_OK;
                content.put("bind_name", request.getStringExtra("bind_name"));
            } else if ("method_unbind".equals(method)) {
                if (mBound.containsKey(token)) {
                    mBound.remove(token);
                    result = RESULT_OK;
                } else {
                    result = RESULT_REFUSED;
                    content.put("error", "not bound");
                }
            } else {
                result = RESULT_UNKNOWN_METHOD;
                content.put("error", "unknown method");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent reply = new Intent(ACTION_RECEIVE);
        reply.setPackage(getPackageName());
        reply.putExtra("method", method);
        reply.putExtra("error_msg", result);
        try {
            reply.putExtra("content", content.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        sendBroadcast(reply);
    }
}
