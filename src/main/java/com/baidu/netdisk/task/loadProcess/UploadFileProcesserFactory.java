/*
 * Chooses which LoadProcesser runs for one file being queued for upload. creatProcesser asks
 * getType for a type code and maps it to a processer. getType compares the remote MD5 held by
 * FileListDBManager with one computed from the local file to pick a row of TYPE_TBALE, and uses
 * the old task's state to pick a column. Outside cover mode, differing MD5s skip the table and
 * route the file to Add2ChangedUploadFileListProcesser.
 */
package com.baidu.netdisk.task.loadProcess;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.File;

public class UploadFileProcesserFactory extends LoadProcesserFactory {

    private static final String TAG = "UploadFileProcesserFactory";

    private static final int TYPE_DONOTHING = 105;

    /**
     * When false, a file whose local and remote MD5 differ is sent to the changed-file list; when
     * true it takes table row 2.
     */
    private boolean isCoverMd5ChangedListMode;

    /**
     * May be null, meaning there is no earlier task for this file; that selects column 0.
     */
    private TransferTask oldTask;
    private Uri localUri;
    private String remoteUrl;

    private static final int TYPE_NEW_UPLOAD = 100;
    private static final int TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK = 101;
    private static final int TYPE_FINISHED = 102;
    private static final int TYPE_SET_TASK_STATE_TO_PENDING = 104;
    private static final int TYPE_ADD_TO_MD5_CHANGED_LIST = 106;

    // 行：远端Md5为空 / Md5一致 / Md5不一致；列：无旧任务及旧任务的各状态
    private static final int[][] TYPE_TBALE = new int[][] {
        {TYPE_NEW_UPLOAD, TYPE_DONOTHING, TYPE_SET_TASK_STATE_TO_PENDING,
                TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK, TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK},
        {TYPE_FINISHED, TYPE_DONOTHING, TYPE_DONOTHING,
                TYPE_DONOTHING, TYPE_DONOTHING},
        {TYPE_NEW_UPLOAD, TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK,
                TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK, TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK,
                TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK}};

    public UploadFileProcesserFactory(final TransferTask oldTask, Uri localUri, String remoteUrl,
            boolean isCoverMd5ChangedListMode) {
        this.oldTask = oldTask;
        this.localUri = localUri;
        this.remoteUrl = remoteUrl;
        this.isCoverMd5ChangedListMode = isCoverMd5ChangedListMode;
    }

    @Override
    public LoadProcesser creatProcesser() {
        LoadProcesser processer = null;
        int type = getType();
        switch (type) {
            case TYPE_NEW_UPLOAD:
                processer = new NewUploadTaskProcesser(localUri, remoteUrl);
                break;
            case TYPE_NEW_UPLOAD_AND_REMOVE_LAST_TASK:
                processer = new NewUploadTaskAndRemoveLastTaskProcesser(localUri, remoteUrl,
                        oldTask);
                break;
            case TYPE_FINISHED:
                processer = new NewFinishedUploadTaskProcesser(localUri, remoteUrl);
                break;
            case TYPE_SET_TASK_STATE_TO_PENDING:
                processer = new SetTaskStateToPendingProcesser(oldTask);
                break;
            case TYPE_ADD_TO_MD5_CHANGED_LIST:
                processer = new Add2ChangedUploadFileListProcesser(localUri);
                break;
            case TYPE_DONOTHING:
            // Unknown codes fall through to the same do-nothing processer as TYPE_DONOTHING.
            default:
                processer = new DoNothingProcesser();
                break;
        }
        NetDiskLog.d(TAG, "type = " + type);
        return processer;
    }

    private int getType() {
        // This initial value survives only on the early return; every other path overwrites it.
        int type = TYPE_ADD_TO_MD5_CHANGED_LIST;
        // 获取远端Md5
        int row = -1;
        int column = -1;
        String remoteMd5 = getRemoteMd5();
        // 获取本地Md5
        String localMd5 = getLocalMd5();

        NetDiskLog.d(TAG, "getType() remoteMd5 = " + remoteMd5 + " localMd5 = " + localMd5);
        // 根据Md5的一致性选择row
        if (TextUtils.isEmpty(remoteMd5)) {
            // An empty or null remote MD5 selects row 0 whatever the local MD5 is; if a remote MD5
            // exists but the local file is missing, no row is set and the method ends with
            // TYPE_DONOTHING.
            row = 0;
        } else if (!TextUtils.isEmpty(localMd5)) {
            if (remoteMd5.equals(localMd5)) {
                row = 1;
            } else {
                // 如果是覆盖模式，保持行号2不变，直接去找task老的状态，如果不是，则加入ToMd5FilesList，并且直接返回。
                if (isCoverMd5ChangedListMode) {
                    row = 2;
                } else {
                    type = TYPE_ADD_TO_MD5_CHANGED_LIST;
                    NetDiskLog.d(TAG,
                            "getType return TYPE_ADD_TO_MD5_CHANGED_LIST");
                    return type;
                }
            }
        }

        // 根据oldTask的taskState选择列
        if (oldTask == null) {
            column = 0;
        } else {
            // States other than the five checked leave column at -1, which also yields
            // TYPE_DONOTHING.
            int taskState = oldTask.getTaskState().getValue();
            if (Common.STATE_TASK_TRANSACTION == taskState
                    || Common.STATE_TASK_PENDING == taskState) {
                column = 1;
            } else if (Common.STATE_TASK_TRANSACTION_PAUSE == taskState) {
                column = 2;
            } else if (Common.STATE_TASK_DONE == taskState) {
                column = 3;
            } else if (Common.STATE_TASK_TRANSACTION_FAILED == taskState) {
                column = 4;
            }
        }

        NetDiskLog.d(TAG, "getType row = " + row + " column = " + column);

        if (-1 != row && -1 != column) {
            // For example, no remote MD5 and a paused old task give row 0, column 2, so the old
            // task is restarted; equal MD5s with no old task give row 1, column 0, so a finished
            // task is recorded; differing MD5s in cover mode with a failed task give row 2, column
            // 4, replacing it.
            type = TYPE_TBALE[row][column];
        } else {
            NetDiskLog.d(TAG, "getType error");
            type = TYPE_DONOTHING;
        }
        return type;
    }

    private String getRemoteMd5() {
        return FileListDBManager.getFileMd5ByPath(
                NetDiskApplication.mContext, remoteUrl);
    }

    private String getLocalMd5() {
        String path = localUri.getPath();
        File file = new File(path);
        // Stays null when the file does not exist, which leaves row unset whenever a remote MD5 is
        // present.
        String md5 = null;
        if (file.exists()) {
            long fileSize = file.length();
            md5 = FileHelper.calFileMd5FromBlocks(fileSize, localUri.getPath());
        }
        return md5;
    }

}
