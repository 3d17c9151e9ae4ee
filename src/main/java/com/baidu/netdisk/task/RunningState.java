/*
 * Task state for an active transfer: pause switches the task to paused and then calls
 * performPause, remove calls performRemove without changing state, and start does nothing.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.Common;

public class RunningState extends TaskState {
    public RunningState(TransferTask task) {
        super(task);
        value = Common.STATE_TASK_TRANSACTION;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
        if (task != null) {
            task.setTaskState(task.getPauseState());
            task.performPause();
        }
    }

    @Override
    public void remove() {
        if (task != null) {
            task.performRemove();
        }
    }
}
