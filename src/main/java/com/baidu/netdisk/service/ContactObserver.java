/*
 * Debounces changes to contact data into one sync run: each onChange cancels any pending timer
 * task and schedules a new one 10 seconds out, so a burst of changes yields a single run after the
 * last one. When the timer fires, the task posts a message to a handler on a dedicated background
 * thread, which creates a proxy and calls handle() there. The instance is a lazily created
 * singleton, built together with that handler and its thread.
 */
package com.baidu.netdisk.service;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.netdisk.pim.ProcesserHandlerProxy;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.Timer;
import java.util.TimerTask;

public class ContactObserver extends ContentObserver {

    private static ContactObserver mContactObserver = null;
    
    /**
     * Daemon timer, so it does not keep the process's threads alive on its own; all scheduled
     * tasks share it.
     */
    private Timer mTimer = new Timer(true);

    private MyTimerTask mTimerTask;

    private static Handler mHandler = null;

    private static final int EVENT_START_PROCESS = 1;

    private static final String TAG = "ContactObserver";

    private ContactObserver(Handler handler) {
        super(handler);
    }

    public static ContactObserver getInstance() {
        if (mContactObserver == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {

                    if (msg.what == EVENT_START_PROCESS) {
                        NetDiskLog.i(TAG, "通讯录变化，启动同步流程");
                        ProcesserHandlerProxy proxy = new ProcesserHandlerProxy();
                        proxy.handle();
                    }

                };
            };
            mContactObserver = new ContactObserver(mHandler);
        }

        return mContactObserver;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        startPimProcessTimer();
    }

    private void startPimProcessTimer() {
        if(mTimer != null){
            if(mTimerTask != null){
                mTimerTask.cancel();
            }
            mTimerTask = new MyTimerTask();
            // 10*1000 ms = 10 s; a change arriving within that window cancels this task and
            // restarts the full wait.
            mTimer.schedule(mTimerTask, 10*1000);
        }
    }
    
    class MyTimerTask extends TimerTask {    
        @Override   
        public void run() {
            // Runs on the timer thread; posting to the handler moves the sync work onto the
            // HandlerThread, so the shared timer is not held up by it.
            Message m = mHandler.obtainMessage(EVENT_START_PROCESS);
            m.sendToTarget();
        }  
    }
}
