/*
 * Listens for media broadcasts and tells a StateChangeListener whether the SD card or the primary
 * external storage changed. Building a monitor registers it on the application context at once, so
 * each instance gets broadcasts until unregisterMonitor is called. Only mounted and unmounted
 * events reach the listener; the other registered media actions arrive but are ignored.
 */
package com.baidu.netdisk.pickfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskLog;

public class StorageStatusMonitor extends BroadcastReceiver
{
    private static final String TAG = "UI";
    
    private StateChangeListener mStorageStateChangeCallback;

    /**
     * 构造函数
     * 
     * @param aCallback 回调对象
     */
    public StorageStatusMonitor(StateChangeListener aCallback)
    {
        mStorageStateChangeCallback = aCallback;
        registerMonitor();
    }


    @Override
    // 监听sdcard状态的变化
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
        {
            // The intent data is a file URI naming the volume. Its path is checked against the SD
            // card path first, so if both paths are equal only onSDCardStateChanged fires, and a
            // path matching neither is ignored.
            if (intent.getData().getPath().equals(FileUtility.getSdCardPath()))
            {
                NetDiskLog.i(TAG, "SD card state changed");

                mStorageStateChangeCallback.onSDCardStateChanged();
            }
            else if (intent.getData().getPath().equals(Environment.getExternalStorageDirectory().getPath()))
            {
                NetDiskLog.i(TAG, "internal storage state changed");

                mStorageStateChangeCallback.onPhoneMemoryStateChanged();
            }
        }
    }

    public void onDestroy()
    {
    }

    /**
     * 注册sdcard状态检测
     */
    private void registerMonitor()
    {
        IntentFilter SDCardFilter = new IntentFilter();
        SDCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        SDCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file-scheme data URI, and an IntentFilter with no data scheme
        // does not match intents that have data, so without this line none of the actions above
        // would arrive.
        SDCardFilter.addDataScheme("file");

        NetDiskApplication.getInstance().registerReceiver(this, SDCardFilter);
    }

    /**
     * 取消sdcard状态检测
     */
    public void unregisterMonitor()
    {
        // Pairs with the registration done in the constructor; Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        NetDiskApplication.getInstance().unregisterReceiver(this);
    }
    
    /**
     * 存储状态改变的回调
     */
    public interface StateChangeListener
    {
        void onSDCardStateChanged();
        
        void onPhoneMemoryStateChanged();
    }
}
