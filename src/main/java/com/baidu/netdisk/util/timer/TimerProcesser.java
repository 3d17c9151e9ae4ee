/*
 * Callback whose doProcess TimerHelper runs on its timer thread once the delay elapses.
 */
package com.baidu.netdisk.util.timer;

public abstract class TimerProcesser {

    public abstract void doProcess();
}
