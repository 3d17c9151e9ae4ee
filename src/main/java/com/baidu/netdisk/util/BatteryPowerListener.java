package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.baidu.netdisk.listener.PowerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps lowPower: true while the battery is not charging and at or below LOW_LEVEL percent. Album
 * backup holds its tasks while it is true; other transfers ignore it. The application registers
 * this for the battery broadcasts; the sticky ACTION_BATTERY_CHANGED sets lowPower at once.
 * Registered PowerListeners hear each change.
 */
public class BatteryPowerListener extends BroadcastReceiver {
    private static final String TAG = "BatteryPowerListener";

    /** Percent at or below which an unplugged battery counts as low (the platform's warning level). */
    private static final int LOW_LEVEL = 15;

    public static volatile boolean lowPower = false;

    private static final Map<String, PowerListener> mListeners = new HashMap<String, PowerListener>();

    /**
     * Registers l under key, replacing any listener registered under the same key.
     */
    public static void addPowerListener(String key, PowerListener l) {
        synchronized (mListeners) {
            mListeners.put(key, l);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean low = lowPower;
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            low = !plugged && level >= 0 && scale > 0 && level * 100 / scale <= LOW_LEVEL;
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            low = true;
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action) || Intent.ACTION_POWER_CONNECTED.equals(action)) {
            low = false;
        }
        // ACTION_POWER_DISCONNECTED changes nothing by itself: the ACTION_BATTERY_CHANGED that
        // follows it gives the level.
        if (low == lowPower) {
            return;
        }
        lowPower = low;
        NetDiskLog.d(TAG, "lowPower=" + low);
        List<PowerListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<PowerListener>(mListeners.values());
        }
        for (PowerListener l : listeners) {
            if (low) {
                l.powerLacked();
            } else {
                l.powerAdequated();
            }
        }
    }
}
