package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.File;

/**
 * The file was already downloaded by a finished task into another directory than the current save
 * directory. Its copy is put into the save directory and recorded as a new finished task; the old
 * task stays. When the old file is gone or cannot be copied, the file is downloaded again.
 */
public class NewFinishedDownloadTaskAndCopyToNewPathProcesser extends LoadProcesser {

    private static final String TAG = "NewFinishedDownloadTaskAndCopyToNewPathProcesser";

    private FileWrapper fileWrapper;
    private TransferTask oldTask;

    public NewFinishedDownloadTaskAndCopyToNewPathProcesser(final FileWrapper fileWrapper, final TransferTask oldTask) {
        this.fileWrapper = fileWrapper;
        this.oldTask = oldTask;
    }

    @Override
    public void loadProcess() {
        TaskManager manager = TaskManager.getInstance(NetDiskApplication.mContext);
        TransferTask task = manager.createDownloadTaskWithFileWrapper(NetDiskApplication.mContext, fileWrapper);
        if (task == null) {
            return;
        }
        String from = oldTask.getLocalFilePath();
        String to = task.getLocalFilePath();
        NetDiskLog.d(TAG, "copy " + from + " to " + to);
        boolean copied = new File(from).exists() && FileHelper.copyFile(NetDiskApplication.mContext, from, to);
        manager.addDownloadFile(NetDiskApplication.mContext, task);
        if (copied) {
            // Marked finished only after the copy exists, because finishing hashes the local file.
            task.setTaskState(task.getFinishedState());
        }
    }

}
