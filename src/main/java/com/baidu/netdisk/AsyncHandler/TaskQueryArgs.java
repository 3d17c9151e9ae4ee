package com.baidu.netdisk.AsyncHandler;

/**
 * Asks TaskQueryHandler how many tasks of a type are in a state, and carries the count back.
 * Type 1 stands for both album types (2 photo, 3 video); state 10 for running plus pending.
 */
public class TaskQueryArgs extends WorkArgs {

    private int taskType;
    private int taskState;
    private int count;

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
