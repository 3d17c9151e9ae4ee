/*
 * Runs a TimerProcesser's doProcess once, delay milliseconds after startTimer, on a fresh daemon
 * Timer. stopTimer cancels a pending run and clears both references, so a second stop does
 * nothing.
 */
package com.baidu.netdisk.util.timer;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
    
    private Timer timer;
    
    private TimerTask timerTask;
    
    private int delay;
    
    private TimerProcesser processer;
    
    public TimerHelper (int delay, TimerProcesser processer) {
        this.processer = processer;
        this.delay = delay;
    }
    
    public void startTimer() {
        // A daemon thread, so a pending run does not keep the JVM alive.
        timer = new Timer(true);
        timerTask = new TimerTask(){
            @Override
            public void run() {
                processer.doProcess();
            }
        };
        timer.schedule(timerTask, delay);
    }
    
    public void stopTimer() {
       if(null != timer && null != timerTask) {
           timer.cancel();
           timerTask.cancel();
           timer = null;
           timerTask = null;
       }
    }
}
