/*
 * Runs as one LoadProcesser step: loadProcess builds a download task for the wrapped file through
 * the TaskManager singleton, adds it to the manager's download list and then sets it to its own
 * finished state.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

public class NewFinishedDownloadTaskProcesser extends LoadProcesser {

    private static final String TAG = "NewFinishedTaskProcesser";

    private FileWrapper fileWrapper;

    public NewFinishedDownloadTaskProcesser(final FileWrapper fileWrapper) {
        this.fileWrapper = fileWrapper;
    }

    @Override
    public void loadProcess() {
        TransferTask task = TaskManager.getInstance(NetDiskApplication.mContext)
                .createDownloadTaskWithFileWrapper(NetDiskApplication.mContext, fileWrapper);
        // When no task can be built from the wrapper, the step ends quietly and nothing is added
        // or marked.
        if (task != null) {
            TaskManager.getInstance(NetDiskApplication.mContext).addDownloadFile(NetDiskApplication.mContext, task);
            task.setTaskState(task.getFinishedState());
        }
    }

}
