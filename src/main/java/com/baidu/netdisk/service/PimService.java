/*
 * Ties contact syncing to this service's lifecycle. Creation registers the shared contact observer
 * on phone-number data, each start request runs the sync proxy at once, and destruction
 * unregisters that same observer. Because the observer is a singleton, registration and
 * unregistration act on the same object.
 */
package com.baidu.netdisk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.pim.ProcesserHandlerProxy;
import com.baidu.netdisk.util.NetDiskLog;

public class PimService extends Service {

    private static final String TAG = "PimService";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // With notifyForDescendants false, only changes reported exactly on the phone content URI
        // reach the observer.
        NetDiskApplication.getInstance().getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, ContactObserver.getInstance());
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        NetDiskLog.d(TAG, "ProcesserHandlerProxy.handle()");
        ProcesserHandlerProxy proxy = new ProcesserHandlerProxy();
        proxy.handle();
    }
    
    @Override
    public void onDestroy() {
        NetDiskApplication.getInstance().getContentResolver().unregisterContentObserver(ContactObserver.getInstance());
        super.onDestroy();
    }
}
