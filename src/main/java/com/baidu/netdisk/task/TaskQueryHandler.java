/*
 * Counts stored tasks of a requested type and state, writes the count back into the same args
 * object, and passes that object to the listener once the work completes. taskExecute does every
 * database query while holding the album backup manager's lock, so the counts are never read while
 * other code holds that lock. onTaskComplete then forwards the result if a listener was supplied.
 */
package com.baidu.netdisk.task;

import android.content.Context;

import com.baidu.netdisk.AsyncHandler.AbstractAsyncHandler;
import com.baidu.netdisk.AsyncHandler.TaskQueryArgs;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.util.AlbumBackupManager;

public class TaskQueryHandler extends AbstractAsyncHandler<TaskQueryArgs> {
    private static final String TAG = "TaskQueryHandler";
    private TaskCompleteListener<TaskQueryArgs> listener;

    public TaskQueryHandler(Context context, TaskCompleteListener<TaskQueryArgs> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public synchronized void taskStart(TaskQueryArgs args) {
        super.taskStart(args);
    }

    @Override
    public TaskQueryArgs taskExecute(TaskQueryArgs args) {
        int count = 0;
        // The null check runs inside the lock, so a null args throws IllegalArgumentException
        // after the lock is taken, and the synchronized block releases the lock when it throws.
        synchronized (AlbumBackupManager.getInstance().getLock()) {
            if (args == null) {
                throw new IllegalArgumentException("args is null");
            }
            // Type 1 is counted as the sum of types 2 and 3 for the requested state. For example,
            // state 10 makes four queries: type 2 with 104, type 2 with 100, type 3 with 104, and
            // type 3 with 100.
            if (args.getTaskType() == 1) {
                if (args.getTaskState() == 10) { // 状态10：查询正在进行的任务（运行中和等待中）
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, 2,
                                    104);
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, 2,
                                    100);
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, 3,
                                    104);
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, 3,
                                    100);
                } else {
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, 2,
                                    args.getTaskState());
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, 3,
                                    args.getTaskState());
                }
            } else {
                if (args.getTaskState() == 10) { // 状态10：查询正在进行的任务（运行中和等待中）
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, args.getTaskType(), 104);
                    count += TaskDBManager
                            .getTaskCountByTypeAndState(context, args.getTaskType(), 100);
                } else {
                    // Plain assignment matches += here, because count is still zero on this path.
                    count = TaskDBManager.getTaskCountByTypeAndState(context, args.getTaskType(), args.getTaskState());
                }

            }
            args.setCount(count);
            return args;
        }
    }

    @Override
    protected void onTaskComplete(TaskQueryArgs t) {
        // The listener may be null, and in that case the result is dropped.
        if (listener != null) {
            listener.taskComplete(t);
        }
    }
}
