package com.baidu.netdisk.util;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts UI events to the handlers of the live activities. BaseActivity registers the handler
 * from initHandler in onCreate and removes it in onDestroy; null handlers are ignored.
 */
public class UIEvent {
    private static final String TAG = "UIEvent";

    private static UIEvent mInstance;

    private final List<Handler> mHandlers = new ArrayList<Handler>();

    public static synchronized UIEvent getInstance() {
        if (mInstance == null) {
            mInstance = new UIEvent();
        }
        return mInstance;
    }

    public void register(Handler handler) {
        if (handler == null) {
            return;
        }
        synchronized (mHandlers) {
            if (!mHandlers.contains(handler)) {
                mHandlers.add(handler);
            }
        }
    }

    public void remove(Handler handler) {
        if (handler == null) {
            return;
        }
        synchronized (mHandlers) {
            mHandlers.remove(handler);
        }
    }

    public void notifications(int what) {
        notifications(what, 0, 0, null, null);
    }

    /**
     * Sends a message with these fields (and data, when not null) to every registered handler.
     */
    public void notifications(int what, int arg1, int arg2, Object obj, Bundle data) {
        NetDiskLog.d(TAG, "notifications what=" + what);
        synchronized (mHandlers) {
            for (Handler handler : mHandlers) {
                android.os.Message msg = handler.obtainMessage(what, arg1, arg2, obj);
                if (data != null) {
                    msg.setData(data);
                }
                handler.sendMessage(msg);
            }
        }
    }
}
