package com.baidu.netdisk.task;

/**
 * This is the final state, so start, pause and remove all leave the task unchanged.
 */
public class FinishedState extends TaskState {
    public FinishedState(TransferTask task) {
        super(task);
        value = 110;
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
