/*
 * A broadcast receiver that reduces Android connectivity broadcasts to two facts, whether any
 * network is up and whether Wi-Fi is connected, and calls a listener when either fact changes.
 * onReceive acts only on the connectivity action and compares the new state with what this
 * instance last reported. On the first broadcast, or on any change, it updates the static fields,
 * may clear TransferTask.signalNetwork, and notifies the listener. A registered instance stays
 * attached until unregisterMonitor is called.
 */
package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TransferTask;

/**
 * Public state is static, so it is shared by every instance; each instance keeps its own last seen
 * state and tells its own listener. The
 * constructor that takes a listener also registers with the application context.
 */
public class NetWorkMonitor extends BroadcastReceiver {
    public static final String TAG = "NetWorkMonitor";
    private NetWorkChangeListener mNetWorkChangeListener;
    /**
     * Set from EXTRA_IS_FAILOVER on each connectivity broadcast that reaches an instance with a
     * listener, after that listener has run.
     */
    public static boolean isWifi3GChanging = false;

    public interface NetWorkChangeListener {
        public void networkStateChanged(boolean isEnable, boolean isWifiEnable);
    }

    private static enum MessageType {
        InitailState, ConnectState, BreakState
    };

    /**
     * Static copy of the last reported state, written by whichever instance saw the newest change;
     * the m-prefixed fields below hold each instance's own view.
     */
    private static MessageType messageType = MessageType.InitailState;
    public static boolean isWifiConnected = false;
    /**
     * Overwritten on every connectivity broadcast, even one that triggers no callback.
     */
    private static boolean isBreak = true;
    private MessageType mMessageType = MessageType.InitailState;
    private boolean mWifiConnected = false;
    
    public NetWorkMonitor(NetWorkChangeListener callback) {
        mNetWorkChangeListener = callback;
        registerMonitor();
    }
    
    /**
     * Registers nothing and sets no listener, so onReceive stays inert.
     */
    public NetWorkMonitor() {
        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetDiskLog.d(TAG, "onReceive::" + intent.getAction());
        if (mNetWorkChangeListener != null) {
        	
        	boolean isWifiEnabled = NetDiskUtils.isWifiEnabled(context);//wifi Connected
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            	NetDiskLog.d(TAG, "onReceive::NETWORK_STATE_CHANGED");
            	boolean currentWifiState = isWifiEnabled;
                // A missing extra defaults to false, so a broadcast without it counts as
                // connected.
                isBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // The first connectivity broadcast after construction always reaches the listener,
                // so it learns the current state once.
                if (mMessageType == MessageType.InitailState) {// 初始化时通知回调
                    if (isBreak) {
                        messageType = MessageType.BreakState;
                        isBreak  = true;
                    } else {
                        messageType = MessageType.ConnectState;
                        isBreak  = false;
                    }
                    isWifiConnected = isWifiEnabled;
                    mMessageType = messageType;
                    mWifiConnected = isWifiEnabled;
                	if (isWifiConnected) {//当连接wifi时,在初始化也需要通知
                    	NetDiskLog.d(TAG, "onReceive::TransferTask.signalNetwork::" + isWifiConnected);
                    	// This runs only while Wi-Fi is connected, so here the flag can only be
                    	// set to false, never back to true.
                    	TransferTask.signalNetwork = !isWifiConnected;
                    }

                    // The first argument is !isBreak, so true means some network is available.
                    mNetWorkChangeListener.networkStateChanged(isBreak ? false : true, isWifiConnected);
                } else if ((isBreak && mMessageType == MessageType.ConnectState)
                        || (!isBreak && mMessageType == MessageType.BreakState)
                        || (mWifiConnected != currentWifiState)) {// connectivity or wifi state changed
                    // Example: with a stored ConnectState and Wi-Fi on, a broadcast with no
                    // connectivity and Wi-Fi off moves to BreakState and calls
                    // networkStateChanged(false, false); repeating that broadcast matches the
                    // stored state and calls nothing.
                    messageType = isBreak ? MessageType.BreakState : MessageType.ConnectState;
                    isWifiConnected = isWifiEnabled;
                    mMessageType = messageType;
                    mWifiConnected = isWifiEnabled;
                    if (isWifiConnected) {
                    	TransferTask.signalNetwork = !isWifiConnected;
                    }
                    mNetWorkChangeListener.networkStateChanged(isBreak ? false : true, isWifiConnected);
                }
            }
            
            // WIFI_STATE_CHANGED broadcasts fail both action checks, so they only produce the log
            // line and the Wi-Fi query above.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                isWifi3GChanging = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            	NetDiskLog.d("TransferTask", " isFailover " + isWifi3GChanging);
            }
        }
    }
    
    private void registerMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the application context, so it keeps receiving broadcasts after an
        // activity ends, until unregisterMonitor runs.
        NetDiskApplication.getInstance().registerReceiver(this, filter);
    }
    
    public void unregisterMonitor() {
        // Throws IllegalArgumentException if this receiver is not registered, as happens for an
        // instance built with no arguments or on a second call.
        NetDiskApplication.getInstance().unregisterReceiver(this);
    }
    
}
