package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;

/**
 * Creates a plain download task for the wrapped file, stores and queues it; the caller
 * (TaskManager.asyncProcessDownloadFile) starts the scheduler once for the whole batch.
 */
public class NewDownloadTaskProcesser extends LoadProcesser {

    private static final String TAG = "NewDownloadTaskProcesser";

    private FileWrapper fileWrapper;

    public NewDownloadTaskProcesser(final FileWrapper fileWrapper) {
        this.fileWrapper = fileWrapper;
    }

    @Override
    public void loadProcess() {
        TaskManager manager = TaskManager.getInstance(NetDiskApplication.mContext);
        TransferTask task = manager.createDownloadTaskWithFileWrapper(NetDiskApplication.mContext, fileWrapper);
        // A null task means nothing was created, so nothing is added.
        if (task != null) {
            manager.addDownloadFile(NetDiskApplication.mContext, task);
        }
    }

}
