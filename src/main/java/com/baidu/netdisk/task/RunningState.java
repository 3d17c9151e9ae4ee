package com.baidu.netdisk.task;

public class RunningState extends TaskState {
    public RunningState(TransferTask task) {
        super(task);
        value = 104;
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

    /**
     * Of these states, only a running task acts on remove; pending and paused ignore it.
     */
    @Override
    public void remove() {
        if (task != null) {
            task.performRemove();
        }
    }
}
