/*
 * Task state for a paused transfer: start puts the task back in the pending queue instead of
 * running it, and pause and remove change nothing.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.Common;

public class PauseState extends TaskState {
    public PauseState(TransferTask task) {
        super(task);
        value = Common.STATE_TASK_TRANSACTION_PAUSE;
    }

    @Override
    public void start() {
        if (task != null) {
            task.setTaskState(task.getPendingState());
        }
    }

    @Override
    public void pause() {
        //do nothing
    }

    @Override
    public void remove() {
    }
}
