package com.baidu.netdisk.task;

/**
 * Restarting a failed task puts it back in the queue as pending rather than running it.
 */
public class FailedState extends TaskState {
    public FailedState(TransferTask task) {
        super(task);
        value = 106;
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
