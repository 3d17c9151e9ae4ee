/*
 * Resumes an existing transfer task: loadProcess asks the TaskManager singleton to start the task
 * by its id; the upload factory chooses it for a paused old task when no remote MD5 is found.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

public class SetTaskStateToPendingProcesser extends LoadProcesser {

    private static final String TAG = "SetTaskStateToPendingProcesser";

    private TransferTask task;

    public SetTaskStateToPendingProcesser(TransferTask task) {
        this.task = task;
    }

    @Override
    public void loadProcess() {
        TaskManager.getInstance(NetDiskApplication.mContext).startTask(task.mTaskId);
    }
}
