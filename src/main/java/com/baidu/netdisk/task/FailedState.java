/*
 * Task state for a failed transfer: start moves the task back to pending rather than running it
 * directly, while pause and remove change nothing.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.Common;

public class FailedState extends TaskState {
    public FailedState(TransferTask task) {
        super(task);
        value = Common.STATE_TASK_TRANSACTION_FAILED;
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
