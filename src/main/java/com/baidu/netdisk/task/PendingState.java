/*
 * Task state for a queued transfer: start and pause each swap the task's state object and then
 * call the matching perform action, while remove does nothing.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.Common;

public class PendingState extends TaskState {
    public PendingState(TransferTask task) {
        super(task);
        value = Common.STATE_TASK_PENDING;
    }

    @Override
    public void start() {
        if (task != null) {
            // The state is switched first, so the task already holds its running state when
            // performStart is called.
            task.setTaskState(task.getRunningState());
            task.performStart();
        }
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
        //do nothing
    }
}
