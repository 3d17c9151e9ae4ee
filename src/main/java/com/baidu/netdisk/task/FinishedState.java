/*
 * Final state for a completed transfer: start, pause and remove all do nothing, so the task stays
 * here.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.util.Common;

public class FinishedState extends TaskState {
    public FinishedState(TransferTask task) {
        super(task);
        value = Common.STATE_TASK_DONE;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void remove() {
    }
}
