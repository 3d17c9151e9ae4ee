/*
 * Action that adds one remote file to the task manager's list of downloads whose MD5 changed, when
 * loadProcess runs.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TaskManager;

public class Add2ChangedDownloadFileListProcesser extends LoadProcesser {
    private static final String TAG = "Add2ChangedDownloadFileListProcesser";

    private FileWrapper fileWrapper;

    public Add2ChangedDownloadFileListProcesser(FileWrapper fileWrapper) {
        this.fileWrapper = fileWrapper;
    }

    @Override
    public void loadProcess() {
        TaskManager.getInstance(NetDiskApplication.mContext).insertChangedDownloadFile2List(fileWrapper);
    }

}
