/*
 * Chooses what to do with one remote file while the download list is loaded. getType crosses three
 * facts about the file with the state of any existing task for it, and reads the answer from a
 * table of action codes. creatProcesser turns that code into a LoadProcesser, passing the file
 * wrapper and, where the action needs it, the existing task. A file that exists but whose MD5
 * changed bypasses the table unless cover mode is on.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.Setting;

public class DownloadFileProcesserFactory extends LoadProcesserFactory {
    private static final String TAG = "DownloadFileProcesserFactory";

    private FileWrapper fileWrapper;

    private TransferTask task;

    /**
     * When false, files whose MD5 changed are only queued on the changed list; when true, they go
     * through table row 3 and replace the task.
     */
    private boolean isCoverMd5ChangedListMode;

    public DownloadFileProcesserFactory(TransferTask task, FileWrapper fileWrapper, boolean isCoverMd5ChangedListMode) {
        this.task = task;
        this.fileWrapper = fileWrapper;
        this.isCoverMd5ChangedListMode = isCoverMd5ChangedListMode;
    }

    /**
     * Maps the code from getType to a processer; an unmatched code falls back to doing nothing.
     */
    @Override
    public LoadProcesser creatProcesser() {

        int type = getType();

        LoadProcesser mLoadProcesser = null;

        switch (type) {
        case TYPE_NEW_TASK:
            mLoadProcesser = new NewDownloadTaskProcesser(fileWrapper);
            break;
        case TYPE_NEW_TASK_AND_REMOVE_LAST_TASK:
            mLoadProcesser = new NewDownloadTaskAndRemoveLastTaskProcesser(fileWrapper, task);
            break;
        case TYPE_SET_TASK_STATE_TO_PENDING:
            mLoadProcesser = new SetTaskStateToPendingProcesser(task);
            break;
        case TYPE_NEW_FINISHED_TASK:
            mLoadProcesser = new NewFinishedDownloadTaskProcesser(fileWrapper);
            break;
        case TYPE_NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH:
            mLoadProcesser = new NewFinishedDownloadTaskAndCopyToNewPathProcesser(fileWrapper, task);
            break;
        case TYPE_ADD_TO_MD5_CHANGED_LIST:
            mLoadProcesser = new Add2ChangedDownloadFileListProcesser(fileWrapper);
            break;
        case TYPE_DO_NOTHING:
            mLoadProcesser = new DoNothingProcesser();
            break;
        default:
            mLoadProcesser = new DoNothingProcesser();
            break;
        }

        NetDiskLog.d(TAG, "type = " + type);

        return mLoadProcesser;
    }

    /**
     * A missing task counts as changed; otherwise the directory of the task's local file must
     * equal the default save directory exactly as a string.
     */
    private boolean isDefaultDownloadPathChangedOnTask(TransferTask task) {
        boolean isDefaultDownloadPathChanged = true;
        if (task != null) {
            String taskLocalPath = FileHelper.getFileDirectoryWithOutSlash(task.getLocalFilePath());
            String defaultDownloadDir = Setting.getDefaultSaveDir(NetDiskApplication.mContext);

            NetDiskLog.d(TAG, "isDefaultDownloadPathChangedOnTask taskLocalPath = " + taskLocalPath);
            NetDiskLog.d(TAG, "isDefaultDownloadPathChangedOnTask defaultDownloadDir = " + defaultDownloadDir);

            if (taskLocalPath.equals(defaultDownloadDir)) {
                isDefaultDownloadPathChanged = false;
            }
        }

        return isDefaultDownloadPathChanged;
    }

    /**
     * Rows come from the file facts and columns from the existing task; for example, a file that
     * is not in the list, whose done task sits outside the current default directory, gives row 1
     * and column 3, which selects TYPE_NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH.
     */
    private int getType() {
        // 行：文件状态；列：已有任务状态（无任务、等待/新建、完成、将被删除、已有md5）
        int[][] TYPE_TBALE = { { TYPE_NEW_TASK, TYPE_DO_NOTHING, TYPE_SET_TASK_STATE_TO_PENDING,
            TYPE_NEW_TASK_AND_REMOVE_LAST_TASK, TYPE_NEW_TASK_AND_REMOVE_LAST_TASK },// 文件不存在，下载目录未变
         { TYPE_NEW_TASK, TYPE_NEW_TASK, TYPE_NEW_TASK, TYPE_NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH,
            TYPE_NEW_TASK_AND_REMOVE_LAST_TASK },// 文件不存在，下载目录已改变
         { TYPE_NEW_FINISHED_TASK, TYPE_DO_NOTHING, TYPE_DO_NOTHING, TYPE_DO_NOTHING, TYPE_DO_NOTHING },// 文件存在且md5未变
         { TYPE_NEW_TASK, TYPE_NEW_TASK_AND_REMOVE_LAST_TASK, TYPE_NEW_TASK_AND_REMOVE_LAST_TASK,
            TYPE_NEW_TASK_AND_REMOVE_LAST_TASK, TYPE_NEW_TASK_AND_REMOVE_LAST_TASK } };// 文件存在但md5已改变

        int row = -1;

        boolean isFileExistInDownladList = fileWrapper.isFileExist();
        boolean isMd5Changed = fileWrapper.isFileMd5Changed();
        boolean isCurrentDownloadPathChanged = isDefaultDownloadPathChangedOnTask(task);

        // The four branches cover every combination, so row is always set unless the early return
        // is taken.
        if (isFileExistInDownladList && isMd5Changed) {
            if (!isCoverMd5ChangedListMode) {
                NetDiskLog.d(TAG, "getType return TYPE_ADD_TO_MD5_CHANGED_LIST isFileExist "
                        + isFileExistInDownladList + " isMd5Changed " + isMd5Changed);
                return TYPE_ADD_TO_MD5_CHANGED_LIST;
            } else {
                row = 3;
            }
        } else if (isFileExistInDownladList && !isMd5Changed) {
            row = 2;
        } else if (!isFileExistInDownladList && isCurrentDownloadPathChanged) {
            row = 1;
        } else if (!isFileExistInDownladList && !isCurrentDownloadPathChanged) {
            row = 0;
        }

        // Columns: 0 no task, 1 running or pending, 2 paused, 3 done, 4 failed; any other state
        // value leaves -1.
        int column = -1;
        if (task == null) {
            column = 0;
        } else {
            int taskState = task.getTaskState().getValue();
            if (Common.STATE_TASK_TRANSACTION == taskState || Common.STATE_TASK_PENDING == taskState) {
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

        int type;
        // An unrecognized task state leads here and yields no action.
        if (-1 == row || -1 == column) {
            type = TYPE_DO_NOTHING;
            NetDiskLog.d(TAG, "getType error");
        } else {
            type = TYPE_TBALE[row][column];
        }

        return type;

    }

}
