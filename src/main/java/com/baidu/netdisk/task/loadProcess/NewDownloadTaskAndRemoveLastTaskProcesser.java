package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

/**
 * Replaces an earlier task for the same file with a fresh download.
 */
public class NewDownloadTaskAndRemoveLastTaskProcesser extends LoadProcesser {

    private static final String TAG = "NewDownloadTaskAndRemoveLastTaskProcesser";

    private FileWrapper fileWrapper;
    private TransferTask oldTask;

    public NewDownloadTaskAndRemoveLastTaskProcesser(final FileWrapper fileWrapper, final TransferTask oldTask) {
        this.fileWrapper = fileWrapper;
        this.oldTask = oldTask;
    }

    @Override
    public void loadProcess() {
        // The old task is cancelled before the new one is created. The factory picks this only
        // when an old task exists, so oldTask is non-null here.
        TaskManager manager = TaskManager.getInstance(NetDiskApplication.mContext);
        manager.cancelTask(oldTask.mTaskId);
        TransferTask task = manager.createDownloadTaskWithFileWrapper(NetDiskApplication.mContext, fileWrapper);
        if (task != null) {
            manager.addDownloadFile(NetDiskApplication.mContext, task);
        }
    }

}
