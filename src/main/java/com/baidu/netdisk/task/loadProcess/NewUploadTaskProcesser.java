/*
 * Starts a plain new upload: loadProcess builds an UploadTask from the local URI's path and the
 * remote URL, saves it through TaskDBManager and adds it to the TaskManager upload list, leaving
 * its state to the manager.
 */
package com.baidu.netdisk.task.loadProcess;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.UploadTask;

public class NewUploadTaskProcesser extends LoadProcesser {

    private static final String TAG = "NewUploadTaskProcesser";

    private Uri localUri;
    private String remoteUrl;

    public NewUploadTaskProcesser(Uri localUri, String remoteUrl) {
        this.localUri = localUri;
        this.remoteUrl = remoteUrl;
    }

    @Override
    public void loadProcess() {
        // localUri must not be null; only its path part is passed to the task.
        UploadTask up = new UploadTask(NetDiskApplication.mContext, localUri.getPath(), remoteUrl);
        TaskDBManager.createTask(NetDiskApplication.mContext, up);
        TaskManager.getInstance(NetDiskApplication.mContext).addUploadFile(NetDiskApplication.mContext, up, false);
    }

}
