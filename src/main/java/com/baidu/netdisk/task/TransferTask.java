/*
 * Models one upload, download, photo or video transfer as a state machine whose current state
 * object decides what the task may do next. Subclasses supply start, pause, remove and the
 * transfer itself, and call processState when a transfer stops so it is paused, sent back to
 * pending, retried or failed. Every transition goes through setTaskState. That method updates
 * statistics counters, may delete album-task rows, records MD5 or album data on success, persists
 * the state with extraInfoNum, and broadcasts a per-type message carrying the task id and new
 * state value. Progress, the notify flag and transitions are each guarded by their own lock
 * object.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

import java.io.File;
import java.util.regex.Matcher;

/**
 * 文件传输任务基类，实现任务的公共接口和操作
 * 
 * 1. 值相关的公共变量，如进度，文件名等 2. 更新taskState ，错误处理，执行转移 3. 广播通知 4. 持久化到数据库
 * 
 */
public abstract class TransferTask {
    /**
     * Codes stored in extraInfoNum, which setTaskState persists to the task table together with
     * the state on every transition.
     */
    public static final int EXTRAINFONUM_NO = 0;
    public static final int EXTRAINFONUM_FILE_NOT_EXIST = 1;
    public static final int EXTRAINFONUM_NO_REMOTE_SPACE = 2;
    public static final int EXTRAINFONUM_NO_SDCARD_SPACE = 3;

    private static final String TAG = "TransferTask";

    /**
     * The task type picks which statistics counter and broadcast message a transition uses, and
     * whether a failure deletes the task row.
     */
    public static final int TYPE_TASK_UPLOAD = 0;
    public static final int TYPE_TASK_DOWNLOAD = 1;
    public static final int TYPE_TASK_PHOTO = 2;
    public static final int TYPE_TASK_VIDEO = 3;

    /**
     * Shared by every task; while true, processState sends the task back to pending with a full
     * retry budget instead of retrying it.
     */
    public static boolean signalNetwork = false;

    /**
     * Identity of the task: used by equals, as the row key for state updates and deletes, and as
     * arg1 of the broadcast message.
     */
    public int mTaskId = -1;
    public int mState = Common.STATE_TASK_PENDING;
    public String mFilePath = "";// 本地缓存目录
    public String mRemoteUrl = "";// 网盘路径
    protected String mFileName = "";
    public int mType = TYPE_TASK_UPLOAD;// 任务类型
    public long mOffset;// 偏移量
    public long mSize;// 文件大小
    public int mProgress = 0; // 传输进度:百分比
    public int extraInfoNum = 0;// 额外信息，0：没有，1：文件不存在，2：容量不足，3：手机存储空间已满
    public String mFileId;
    public String mDate;

    public String data3;// 防止数据库扩展预留
    public String data2;// 防止数据库扩展预留
    protected boolean m_isdir = false;// 是否是目录
    /**
     * This initializer runs after m_isdir's, so it starts as "false"; the cursor constructor
     * parses it back into m_isdir after loading.
     */
    public String data1 = Boolean.toString(m_isdir); // 放置一些临时数据

    /**
     * Written only inside setTaskState under state_lock; mState mirrors its value for persistence
     * and broadcasts.
     */
    public TaskState currentState;

    private TaskState pendingState;
    private TaskState runningState;
    private TaskState failedState;
    private TaskState finishedState;
    private TaskState pauseState;

    private Context mContext;

    /**
     * Three separate monitors, so reading progress or the notify flag never waits on a state
     * transition in progress.
     */
    private final Object state_lock = new Object();
    private final Object progress_lock = new Object();
    private final Object notify_lock = new Object();

    // 用于长度很大的下载文件
    protected boolean isBigFile = false;
    protected String origiDownloadFileName = "";

    /**
     * Wait, in milliseconds, before retry restarts a failed transfer on the calling thread.
     */
    private static final int RETRY_DELAY = 10 * 1000;
    protected static final int RETRY_MAX_TIMES = 2;

    protected boolean isPause = false;

    /**
     * 是否通知界面,针对于带进度属性的
     */
    private boolean bBroadcastNotify = true;

    /**
     * Retry budget: with 2, the first failure leaves 1 and restarts, and the second reaches 0 and
     * fails; every other outcome of processState resets it to 2.
     */
    protected int retryTimes = RETRY_MAX_TIMES; // 重试机制

    public TransferTask(Context context, String localpath, String remotepath) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        this.mFilePath = localpath;
        this.mRemoteUrl = remotepath;
        /* 远程目录双斜杆转单斜杠 */
        if (mRemoteUrl.startsWith("//")) {
            mRemoteUrl = mRemoteUrl.replace("//", "/");
        } else {
            mRemoteUrl = mRemoteUrl.replaceAll("//", "/");
        }
        initState();
        setFileName(FileHelper.getFileNameDisplay(mFilePath));

        NetDiskLog.i(TAG, "remote path " + remotepath);

    }

    /**
     * Rebuilds a saved task: fields come from the cursor row, then the display name and the
     * directory flag are derived from the loaded path and data1.
     */
    public TransferTask(Context context, Cursor cursor) {
        mContext = context;
        initState();
        TaskDBManager.loadTaskByCursor(context, this, cursor);
        setFileName(FileHelper.getFileNameDisplay(mFilePath));
        m_isdir = Boolean.parseBoolean(data1);

    }

    /**
     * True only when the local path is non-empty and the image pattern finds a match somewhere in
     * it.
     */
    public boolean isImageTask() {
        String filePath = getLocalFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            Matcher matcher = NetDiskUtils.IMAGE_PATTERN.matcher(filePath);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 开始任务
     */
    public abstract void start(Context context);

    /**
     * 暂停任务
     */
    public abstract void pause(Context context);

    /**
     * 删除任务
     */
    public abstract void remove(Context context);

    /**
     * 处理任务的入口
     */
    protected abstract void process(Context context);

    protected abstract void performStart();

    protected abstract void performRemove();

    protected abstract void performPause();

    /**
     * 任务的本地文件,上传任务是本地源文件，下载任务是下载到本地的文件
     */
    public abstract String getLocalFilePath();

    /**
     * 获取日志TAG
     */
    public abstract String getTag();

    public boolean isDir() {
        return m_isdir;
    }

    public File getFile() {
        return new File(getLocalFilePath());
    }

    public int getExtraInfoNum() {
        return extraInfoNum;
    }

    public void setExtraInfoNum(int num) {
        this.extraInfoNum = num;
    }

    public final boolean isBigFile() {
        return isBigFile;
    }

    public final void setBigFile(boolean value) {
        isBigFile = value;
    }

    public final String getOrigiDownloadFileName() {
        return origiDownloadFileName;
    }

    public final void setOrigiDownloadFileName(String value) {
        origiDownloadFileName = value;
    }

    @Override
    public boolean equals(Object o) {
        // Two tasks with the same id are equal whatever their other fields; otherwise identity
        // decides.
        if (((TransferTask) o).mTaskId == this.mTaskId) {
            return true;
        }
        return super.equals(o);
    }

    /**
     * Only the pending state is built eagerly, since every task starts there; the other states are
     * created on first request.
     */
    private void initState() {
        // 初始化状态机
        pendingState = new PendingState(this);
        currentState = pendingState;
    }

    public int getProgress() {
        synchronized (progress_lock) {
            return mProgress;
        }
    }

    public void setProgress(int value) {
        synchronized (progress_lock) {
            mProgress = value;
        }
    }

    public boolean isBroadcastNotify() {
        synchronized (notify_lock) {
            return bBroadcastNotify;
        }
    }

    public void setBroadcastNotify(boolean flag) {
        synchronized (notify_lock) {
            bBroadcastNotify = flag;
        }
    }

    public TaskState getTaskState() {
        return currentState;
    }

    /**
     * Each state object is created once per task and then reused, so the identity check in
     * setTaskState can spot a repeated transition.
     */
    public TaskState getRunningState() {
        if (runningState == null) {
            runningState = new RunningState(this);
        }
        return runningState;
    }

    public TaskState getFailedState() {
        if (failedState == null) {
            failedState = new FailedState(this);
        }
        return failedState;
    }

    public TaskState getFinishedState() {
        if (finishedState == null) {
            finishedState = new FinishedState(this);
        }
        return finishedState;
    }

    public TaskState getPendingState() {
        if (pendingState == null) {
            pendingState = new PendingState(this);
        }
        return pendingState;
    }

    public TaskState getPauseState() {
        if (pauseState == null) {
            pauseState = new PauseState(this);
        }
        return pauseState;
    }

    /**
     * Runs the whole transition: the state swap under state_lock, side effects per type, then
     * persistence and broadcast outside the lock.
     */
    public void setTaskState(TaskState state) {
        synchronized (state_lock) {
            if (state != null) {
                // A repeated transition returns here, so it is neither counted, persisted nor
                // broadcast again.
                if (state == currentState) {
                    NetDiskLog.v(TAG, "sendMsg msg_type failed return");
                    return;
                }
            }
            if (mType == TYPE_TASK_PHOTO || mType == TYPE_TASK_UPLOAD || mType == TYPE_TASK_VIDEO) {
                if (state instanceof FailedState) {
                    NetdiskStatisticsLog.updateCount("fileupload_error");
                }
            }
            if (mType == TYPE_TASK_DOWNLOAD) {
                if (state instanceof FailedState) {
                    NetdiskStatisticsLog.updateCount("filedownload_error");
                }
            }

            // 相册和视频类任务失败直接将任务从数据库删除
            if (mType == TYPE_TASK_PHOTO || mType == TYPE_TASK_VIDEO) {
                // Failed photo and video tasks are dropped from the task table, and from the
                // manager's album list only if a row was actually deleted.
                if (state instanceof FailedState) {
                    int result = TaskDBManager.deleteTask(NetDiskApplication.mContext, mTaskId);
                    NetDiskLog.v(TAG, "delete task id=" + mTaskId);
                    if (result != 0) {
                        TaskManager.getInstance(NetDiskApplication.mContext).removeAlbumTask(mTaskId);
                    }
                }
            }

            currentState = state;
            mState = currentState.getValue();

        }
        // The MD5 of the whole downloaded file is computed on a new thread, so the caller is not
        // blocked while the file is read.
        if (mType == TYPE_TASK_DOWNLOAD && (mState == getFinishedState().getValue()) && (mFileId != null)) {
            // 文件下载成功后将md5存入数据库
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String md5 = FileHelper.getMD5Digest(getLocalFilePath());
                    FileListDBManager.getInstance().insertMd5ByFid(NetDiskApplication.getInstance(), mFileId, md5,
                            getLocalFilePath());
                    Bundle data = new Bundle();
                    data.putString("fid", mFileId);
                    data.putString("file_true_md5", md5);
                    data.putString("local_path", getLocalFilePath());
                    // 下载完毕，开始本地保存文件信息到本地数据库
                    MessageUtil.sendMessage(MessageUtil.message_download_refresh_views, -1, -1, data);
                }
            }).start();
        }
        // 统计上传成功次数
        if (mType != TYPE_TASK_DOWNLOAD) {
            // Any non-download task that finishes counts as an upload success and adds an album
            // record built from its local path and remote URL.
            if (state.value == getFinishedState().getValue()) {
                NetdiskStatisticsLog.updateCount("fileupload_succuss");

                // 添加相册记录
                MediaFileItem item = MediaFileItem.create(mFilePath, mRemoteUrl);
                long dbId = AlbumDBManager.addRecord(item);
                NetDiskLog.v(TAG, "addRecord= " + item.getFilePath() + " dbId = " + dbId);
            }
        }
        // Every transition is saved together with extraInfoNum, so a reload through the cursor
        // constructor resumes from this state.
        TaskDBManager.updateTaskState(NetDiskApplication.mContext, mTaskId, currentState, extraInfoNum);
        if (bBroadcastNotify) {
            // Stays 0 when the type matches none of the four task types.
            int msg_type = 0;
            if (mType == TYPE_TASK_UPLOAD) {
                msg_type = MessageUtil.message_upload_update;
            } else if (mType == TYPE_TASK_PHOTO) {
                msg_type = MessageUtil.message_backup_update;
            } else if (mType == TYPE_TASK_VIDEO){
                msg_type = MessageUtil.message_video_update;
            } else if (mType == TYPE_TASK_DOWNLOAD) {
                msg_type = MessageUtil.message_download_update;
            }
            NetDiskLog.v(TAG, "sendMsg mState=" + mState + "msg_type=" + msg_type);
            MessageUtil.send_msg(msg_type, mTaskId, mState);
        }
    }

    /**
     * Does nothing when handler is null; otherwise it posts what, arg1 and arg2 to the handler's
     * own thread.
     */
    public static void send_notify_msg(Handler handler, int what, int arg1, int arg2) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();
        }
    }

    // 设置任务名
    public void setFileName(String filename) {
        mFileName = filename;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * 任务操作 任务错误处理
     * 
     */
    protected void processState() {
        // Order of checks: pause wins, then the shared network flag, then no network, then waiting
        // for Wi-Fi; only when none applies is retry tried, and failure follows when the budget is
        // spent.
        if (this.isPause) {
            retryTimes = RETRY_MAX_TIMES;
            setTaskState(getPauseState());
            NetDiskLog.d(TAG, "processState setPauseState");
            return;
        }
        if (signalNetwork) {
            retryTimes = RETRY_MAX_TIMES;
            setTaskState(getPendingState());
        } else if (!NetDiskUtils.hasNetWork(NetDiskApplication.mContext) && (getProgress() >= 0)) {
            setTaskState(getPendingState());
            retryTimes = RETRY_MAX_TIMES;
            NetDiskLog.d(TAG, "processState noNetWork setPendingState");
        } else if (NetDiskUtils.isWaitingWifi(NetDiskApplication.mContext)) {
            setTaskState(getPendingState());
            retryTimes = RETRY_MAX_TIMES;
            NetDiskLog.d(TAG, "processState waitingWifi setPendingState");
        } else if (!retry()) {
            setTaskState(getFailedState());
            retryTimes = RETRY_MAX_TIMES;
            NetDiskLog.d(TAG, "processState failed setFailedState");
        }

    }

    /**
     * Consumes one attempt; while attempts remain it sleeps RETRY_DELAY and calls performStart
     * again on this thread, returning true. When signalNetwork is set it only consumes the
     * attempt.
     */
    protected boolean retry() {
        boolean ret = true;
        retryTimes--;
        if (!signalNetwork) {
            NetDiskLog.d(TAG, "taskName = " + mFileName + "retry retryTimes = " + retryTimes);
            if (retryTimes <= 0) {
                ret = false;
            } else {
                // 降低错误频率
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait counts as an exhausted retry, so processState moves the
                    // task to failed.
                    return false;
                }
                performStart();
            }
        }
        return ret;
    }
}
