/*
 * Base for a transfer task's states, holding the owning task and a value; subclasses implement
 * start, pause and remove.
 */
package com.baidu.netdisk.task;

public abstract class TaskState {
    protected TransferTask task;

    protected int value;

    public TaskState(TransferTask tsk) {
        task = tsk;
    }

    public int getValue() {
        return value;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void remove();

}
