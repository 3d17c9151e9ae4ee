/*
 * Replaces an earlier transfer task with a fresh upload: loadProcess cancels the old task by its
 * id, then builds an UploadTask for the local path and remote URL, saves it through TaskDBManager
 * and adds it to the TaskManager upload list. The upload factory picks this step for a done or
 * failed old task when no remote MD5 exists, and for changed content in cover mode whenever an old
 * task exists.
 */
package com.baidu.netdisk.task.loadProcess;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.task.UploadTask;

public class NewUploadTaskAndRemoveLastTaskProcesser extends LoadProcesser {

    private static final String TAG = "NewUploadTaskAndRemoveLastTaskProcesser";

    private Uri localUri;
    private String remoteUrl;
    /**
     * Must not be null, because loadProcess reads its mTaskId without a check.
     */
    private TransferTask oldTask;

    public NewUploadTaskAndRemoveLastTaskProcesser(final Uri localUri, final String remoteUrl,
            final TransferTask oldTask) {
        this.localUri = localUri;
        this.remoteUrl = remoteUrl;
        this.oldTask = oldTask;
    }

    @Override
    public void loadProcess() {
        TaskManager.getInstance(NetDiskApplication.mContext).cancelTask(oldTask.mTaskId);
        UploadTask up = new UploadTask(NetDiskApplication.mContext, localUri.getPath(), remoteUrl);
        TaskDBManager.createTask(NetDiskApplication.mContext, up);
        TaskManager.getInstance(NetDiskApplication.mContext).addUploadFile(NetDiskApplication.mContext, up, false);
    }

}
