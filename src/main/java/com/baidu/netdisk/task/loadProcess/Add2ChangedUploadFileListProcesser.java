/*
 * Action that adds one local URI to the task manager's list of changed uploads, when loadProcess
 * runs.
 */
package com.baidu.netdisk.task.loadProcess;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;

public class Add2ChangedUploadFileListProcesser extends LoadProcesser {
    private static final String TAG = "Add2ChangedUploadFileListProcesser";

    private Uri localUri;

    public Add2ChangedUploadFileListProcesser(Uri uri) {
        this.localUri = uri;
    }

    @Override
    public void loadProcess() {
        TaskManager.getInstance(NetDiskApplication.mContext).insertChangedUploadFile2List(localUri);
    }

}
