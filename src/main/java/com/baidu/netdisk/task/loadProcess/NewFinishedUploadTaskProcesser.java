/*
 * Records an upload of a local file to a remote path as already finished: loadProcess builds an
 * UploadTask, stores it through TaskDBManager, adds it to the TaskManager upload list and only
 * then switches it to its finished state.
 */
package com.baidu.netdisk.task.loadProcess;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.UploadTask;

public class NewFinishedUploadTaskProcesser extends LoadProcesser {

    private static final String TAG = "NewFinishedUploadTaskProcesser";

    private Uri localUri;
    private String remoteUrl;

    public NewFinishedUploadTaskProcesser(Uri localUri, String remoteUrl) {
        this.localUri = localUri;
        this.remoteUrl = remoteUrl;
    }

    @Override
    public void loadProcess() {
        UploadTask up = new UploadTask(NetDiskApplication.mContext, localUri.getPath(), remoteUrl);
        // The task is written to the database before it is handed to the manager, the same order
        // the other upload steps use.
        TaskDBManager.createTask(NetDiskApplication.mContext, up);
        TaskManager.getInstance(NetDiskApplication.mContext).addUploadFile(NetDiskApplication.mContext, up, false);
        up.setTaskState(up.getFinishedState());
    }

}
