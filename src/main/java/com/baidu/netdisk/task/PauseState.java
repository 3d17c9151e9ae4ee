package com.baidu.netdisk.task;

public class PauseState extends TaskState {
    public PauseState(TransferTask task) {
        super(task);
        value = 105;
    }

    @Override
    public void start() {
        // Resuming puts the task back in the queue as pending instead of running it straight away.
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
