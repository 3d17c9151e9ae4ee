/*
 * Persists TransferTask objects as rows of the "taskinfo" table through TaskDBHandler. createTask
 * inserts a row and writes the generated id and creation time back into the task. Later updates
 * and deletes address that row by _id alone, while the two count queries filter on
 * Common.ACCOUNT_ID. loadTaskByCursor rebuilds a task from a row by fixed column positions and
 * maps the stored state onto one of the few states a restored task starts in.
 */
package com.baidu.netdisk.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.database.handler.TaskDBHandler;
import com.baidu.netdisk.task.TaskState;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;

public class TaskDBManager {
    private static final String TAG = "TaskDBHelper";

    /**
     * These positions assume the full taskinfo column order, _id first and data4 last, because
     * loadTaskByCursor reads by index rather than by name.
     */
    private static final int TASKID_COLUMN_INDEX = 0;
    private static final int TYPE_COLUMN_INDEX = 1;
    private static final int STATE_COLUMN_INDEX = 2;
    private static final int LOCAL_URL_COLUMN_INDEX = 3;
    private static final int REMOTE_URL_COLUMN_INDEX = 4;
    private static final int DATE_COLUMN_INDEX = 5;
    private static final int SIZE_COLUMN_INDEX = 6;
    private static final int OFFSET_COLUMN_INDEX = 7;
    private static final int EXTRA_INFO_NUM_COLUMN_INDEX = 8;
    private static final int DATA1_COLUMN_INDEX = 9;
    private static final int DATA2_COLUMN_INDEX = 10;
    private static final int DATA3_COLUMN_INDEX = 11;
    private static final int DATA4_COLUMN_INDEX = 12;
    /**
     * Holds the row count from the most recent updateTaskState call; getTaskCountByTypeAndState
     * declares its own local num, which hides this field.
     */
    private static int num = -1;

    public static void loadTaskByCursor(Context context, TransferTask task, Cursor cursor) {

        // Locks on the task itself, so code that also synchronizes on that task sees it either
        // before or after all fields are filled; the cursor must already sit on a row.
        synchronized (task) {
            task.mTaskId = (int) cursor.getLong(TASKID_COLUMN_INDEX);
            task.mType = cursor.getInt(TYPE_COLUMN_INDEX);
            int tempState = cursor.getInt(STATE_COLUMN_INDEX);
            // Stored states are folded into waiting, failed, finished or paused
            if (tempState == Common.STATE_TASK_REQUEST || tempState == Common.STATE_TASK_TRANSACTION || tempState == Common.STATE_TASK_CREATE || tempState == Common.STATE_TASK_PENDING
                    || tempState == Common.STATE_TASK_CANCELLED) {
                // Queued, requesting, transferring, creating and cancelled rows all restart as
                // pending, so a task saved mid-transfer is queued again when reloaded.
                task.mState = Common.STATE_TASK_PENDING;
                task.currentState = task.getPendingState();
            } else if (tempState == Common.STATE_TASK_REQUEST_FAILED || tempState == Common.STATE_TASK_TRANSACTION_FAILED || tempState == Common.STATE_TASK_CREATE_FAILED) {
                // Any of the three failure codes collapses to the transaction-failed code.
                task.mState = Common.STATE_TASK_TRANSACTION_FAILED;
                task.currentState = task.getFailedState();
            } else if (tempState == Common.STATE_TASK_DONE) {
                task.mState = tempState;
                task.currentState = task.getFinishedState();
            } else if (tempState == Common.STATE_TASK_TRANSACTION_PAUSE) {
                task.mState = Common.STATE_TASK_TRANSACTION_PAUSE;
                task.currentState = task.getPauseState();
            }
            // A stored state matching none of the branches leaves mState and currentState as they
            // were on the passed task; the remaining fields are copied either way.
            task.mFilePath = cursor.getString(LOCAL_URL_COLUMN_INDEX);
            task.mRemoteUrl = cursor.getString(REMOTE_URL_COLUMN_INDEX);
            task.mDate = cursor.getString(DATE_COLUMN_INDEX);
            task.mSize = cursor.getInt(SIZE_COLUMN_INDEX);
            task.mOffset = cursor.getInt(OFFSET_COLUMN_INDEX);
            task.extraInfoNum = cursor.getInt(EXTRA_INFO_NUM_COLUMN_INDEX);
            task.data1 = cursor.getString(DATA1_COLUMN_INDEX);
            task.data2 = cursor.getString(DATA2_COLUMN_INDEX);
            task.data3 = cursor.getString(DATA3_COLUMN_INDEX);
            // The data4 column holds the file id, the same mapping createTask uses when writing.
            task.mFileId = cursor.getString(DATA4_COLUMN_INDEX);
        }
    }

    /**
     * A missing account (-1) is only logged and the insert still happens; the insert result is
     * returned and also cast into task.mTaskId.
     */
    public synchronized static long createTask(Context context, TransferTask task) {

        NetDiskLog.v(TAG, "createTask");
        if (Common.ACCOUNT_ID == -1) {
            NetDiskLog.e(TAG, "account_id=" + Common.ACCOUNT_ID);
        }

        long current = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("account_id", Common.ACCOUNT_ID);
        values.put("type", task.mType);
        values.put("state", task.getTaskState().getValue());
        values.put("local_url", task.mFilePath);
        values.put("remote_url", task.mRemoteUrl);
        // New rows always start with size and offset 0, regardless of what the task already holds.
        values.put("size", 0);
        values.put("date", current);
        values.put("offset_size", 0);
        values.put("extra_info_num", task.extraInfoNum);

        values.put("data1", task.data1);
        values.put("data2", task.data2);
        values.put("data3", task.data3);
        values.put("data4", task.mFileId);
        long taskId = TaskDBHandler.getInstance(context).insert("taskinfo", null, values);
        task.mTaskId = (int) taskId;
        // The creation time is stored as a long in the row but kept on the task as its decimal
        // string, e.g. 5000 becomes "5000".
        task.mDate = String.valueOf(current);
        return taskId;
    }

    /**
     * Deletes by _id only, without an account filter; returns the rows removed.
     */
    public synchronized static int deleteTask(Context context, long taskId) {
        NetDiskLog.v(TAG, "delteTask");
        return TaskDBHandler.getInstance(context).delete("taskinfo",
                "_id=?", new String[] { String.valueOf(taskId) });
    }

    /**
     * Not synchronized; changes only offset_size and returns the rows updated, 0 when the id is
     * absent.
     */
    public static int updateTaskOffset(Context context, long taskId, long offset) {
        ContentValues values = new ContentValues();
        values.put("offset_size", offset);
        return TaskDBHandler.getInstance(context).update("taskinfo", values,
                "_id=?", new String[] { String.valueOf(taskId) });
    }

    /**
     * State and extra_info_num are written in one update, so the pair is changed together.
     */
    private static int updateTaskState(Context context, long taskId, int state, int num) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("extra_info_num", num);
        int count = TaskDBHandler.getInstance(context).update("taskinfo",
                values, "_id=?", new String[] { String.valueOf(taskId) });
        TaskDBManager.num = count;
        return count;
    }

    /**
     * 更新任务状态
     */
    public static int updateTaskState(Context context, long taskId, TaskState state, int num) {
        // Stores the TaskState as the integer from getValue, the same encoding createTask writes.
        return updateTaskState(context, taskId, state.getValue(), num);
    }

    /**
     * 更新文件上传的进度（大小）
     */
    public static int updateTaskSize(Context context, long taskId, long size) {
        // Changes only the size column; returns the rows updated, 0 when the id is absent.
        ContentValues values = new ContentValues();
        values.put("size", size);
        return TaskDBHandler.getInstance(context).update("taskinfo", values,
                "_id=?", new String[] { String.valueOf(taskId) });
    }

    public synchronized static int getTaskCountByTypeAndState(Context context, int type, int state) {
        // A null context returns -1, which callers can tell apart from a real zero; the query
        // itself does not use the context.
        if (context == null) {
            return -1;
        }

        int num = 0;
        Cursor cursor = null;

        try {
            cursor = TaskDBHandler.getInstance().query("taskinfo", null,
                    "type=? AND state=? AND account_id=?",
                    new String[] { String.valueOf(type), String.valueOf(state), String.valueOf(Common.ACCOUNT_ID) }, null, null, null);

            if (cursor != null) {
                // Only the row count is used, although every column is fetched; a failed query
                // leaves num at 0.
                num = cursor.getCount();
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, e.getMessage());
        }finally{
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        return num;
    }

    public static int getAllTaskCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts the current account's rows of type 0 or 1 that are transferring or pending: a
            // pending type 1 row counts, a paused type 0 row does not. Errors leave the count at
            // 0.
            cursor = TaskDBHandler.getInstance().query(
                    "taskinfo",
                    null,
                    "account_id=? AND (type=? OR type=?) AND (state=? OR state=?)",
                    new String[] { String.valueOf(Common.ACCOUNT_ID), String.valueOf(0),
                            String.valueOf(1), String.valueOf(Common.STATE_TASK_TRANSACTION),
                            String.valueOf(Common.STATE_TASK_PENDING) }, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, e.getMessage());
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        NetDiskLog.v(TAG, "getAllTaskCount finally count=" + count);
        return count;
    }
}
