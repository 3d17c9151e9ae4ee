/*
 * Keeps one scheduler that holds the upload, download and album-backup transfer tasks, and routes
 * task status messages into status-bar notifications. Tasks for the current account are loaded
 * from the task database on a background thread. New tasks follow one path: they are checked,
 * saved with TaskDBManager.createTask, added to the scheduler while holding the matching upload,
 * download or album lock, and then the scheduler is started. Status messages reach `handler`,
 * which hands non-album updates to UpdateTaskThread; that thread runs updateStatusBarState under
 * updateLock, and the text it builds is shown through notificationHandler. The instance must
 * exist, and initializeTasks or reloadTaskFromDB must have finished, before the task lists hold
 * anything.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netdisk.AsyncHandler.AbstractAsyncHandler;
import com.baidu.netdisk.AsyncHandler.TaskQueryArgs;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.handler.TaskDBHandler;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.task.loadProcess.DownloadFileProcesserFactory;
import com.baidu.netdisk.task.loadProcess.LoadProcesser;
import com.baidu.netdisk.task.loadProcess.UploadFileProcesserFactory;
import com.baidu.netdisk.task.loadProcessResultHolder.AddInTransferListResultHolder;
import com.baidu.netdisk.task.loadProcessResultHolder.HasMd5ChangedFilesResultHolder;
import com.baidu.netdisk.task.loadProcessResultHolder.LoadProcessResultHolder;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.ui.manager.TransControlListener;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.timer.TimerHelper;
import com.baidu.netdisk.util.timer.TimerProcesser;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskManager {

    private static final String TAG = "TaskManager";

    /**
     * Private message codes used only by notificationHandler. The first four come from
     * sendNotifyMsg with a Bundle of text and progress; TRANSMIT_START and TRANSMIT_STOP carry no
     * data and only drive the listener's animation.
     */
    private static final int SET_UPLOAD_NOTIFY = 1001;

    private static final int SET_DOWNLOAD_NOTIFY = 1002;

    private static final int UPLOAD_TASK_NOTIFY = 1003;

    private static final int DOWNLOAD_TASK_NOTIFY = 1004;

    private static final int TRANSMIT_START = 1005;

    private static final int TRANSMIT_STOP = 1006;

    /**
     * 任务属性：未知错误
     */
    private final static int TASK_FAILED = -2;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile TaskManager mTaskManager = null;

    /**
     * Account row id used by the background load. initializeTasks sets it before the loading
     * thread starts, and that thread reads it, so the thread sees the value current when it runs.
     */
    private static int mAccountId = -1;

    /**
     * Public static account marker. reloadTaskFromDB sets it to the account it was given, and
     * pauseAllTask clears it to an empty string.
     */
    public static String db_account = "";

    /**
     * Always the application instance, assigned once in getInstance whatever context the caller
     * passes. It is used for database queries, broadcasts and toasts that must outlive any
     * Activity.
     */
    private static Context mIdContext;

    /**
     * Created lazily by handler on the first non-album update message and never replaced, so one
     * worker serves every status-bar pass for the life of the process.
     */
    private UpdateTaskThread updateTaskThread;

    /**
     * May be null. Both the senders in updateStatusBarState and the receivers in
     * notificationHandler check it before driving the transfer animation.
     */
    private TransControlListener mListener;

    /***********
     * upload file record count
     **********/
    private UploadToastMaker uploadToastMaker;

    /**
     * Serializes updateStatusBarState runs made by UpdateTaskThread. Each run resets and rewrites
     * the static counters and the shared Common tallies, so two runs at once would interleave
     * their counts.
     */
    private final Object updateLock = new Object();

    /** 初始化数据，仅在第一次时初始化数据库 **/
    private boolean hasAlreadyInited = false;

    /**
     * Created in the constructor; the three lock fields below are taken from it, so they cannot be
     * read before this assignment.
     */
    private TaskScheduler scheduler = null;

    /**
     * Delay in milliseconds given to TimerHelper. handler stops and restarts that timer on upload
     * and backup updates, so the diff request it triggers is rescheduled on each such message.
     */
    private final int delay = 15000;

    /**
     * These three are the scheduler's own lock objects. Code here synchronizing on them therefore
     * excludes the scheduler's own code that uses the same objects, which keeps list iteration
     * from overlapping with changes.
     */
    private final Object uploadLock;

    private final Object downloadLock;

    private final Object albumLock;

    /**
     * The scheduler must be built first because the lock fields copy from it. `handler` and
     * notificationHandler are field initializers, so they already exist when the constructor body
     * runs and can be handed to MessageUtil at the end.
     */
    private TaskManager() {
        scheduler = new TaskScheduler();
        uploadLock = scheduler.uploadLock;
        downloadLock = scheduler.downloadLock;
        albumLock = scheduler.albumLock;
        // When the timer fires, it asks FileDiffOperator to send a diff request using its stored
        // cursor and the application instance.
        timerHelper = new TimerHelper(delay, new TimerProcesser() {

            @Override
            public void doProcess() {
                NetDiskLog.d("TaskManager", "doProcess");
                FileDiffOperator.instance.sendRequest(FileDiffOperator.instance.getFileDiffCursor(),
                        NetDiskApplication.getInstance());
            }
        });
        // Gives `handler` to MessageUtil. The cases in handler's switch are MessageUtil's message
        // codes, so task messages, toasts and account errors all arrive there.
        MessageUtil.set_handler(handler);
    }    

    /**
     * Double-checked singleton creation. The context argument is never stored; mIdContext is
     * always the application instance. The two Handler fields use the no-argument Handler
     * constructor, which binds them to the calling thread's Looper and throws if that thread has
     * none, so the first call must come from a Looper thread such as the main thread.
     */
    public static TaskManager getInstance(Context context) {
        if (mTaskManager == null) {
            synchronized (TaskManager.class) {
                if (mTaskManager == null) {
                    mIdContext = NetDiskApplication.getInstance();
                    mTaskManager = new TaskManager();
                    return mTaskManager;
                }

            }

        }
        return mTaskManager;
    }

    /**
     * Column order matters: initTasksFromDB reads the task type as column index 1. The cursor is
     * then passed whole to the DownloadTask and UploadTask constructors, so any reordering must be
     * matched there.
     */
    private static final String[] ALL_TASK_PROJECTION = new String[] {
        "_id", "type", "state",
        "local_url", "remote_url",
        "date", "size",
        "offset_size", "extra_info_num",
        "data1", "data2", "data3",
        "data4"
    };

    /**
     * Runs on the thread started by initializeTasks. It turns every taskinfo row of the account
     * into a task. Type 0 becomes an upload and type 1 a download; types 2 and 3 become uploads
     * marked as backups of that same kind, placed under albumLock. The scheduler is started once
     * after all rows are read. The cursor is closed even when a task constructor throws.
     */
    private void initTasksFromDB(int accountId) {
        NetDiskLog.d(TAG, "initTasksFromDB : " + accountId);

        Cursor c = TaskDBHandler.getInstance(mIdContext).query("taskinfo",
                ALL_TASK_PROJECTION, "account_id=?", new String[] {
                    String.valueOf(accountId)
                }, null, null, null);
        if (null != c) {
            try {
                while (c.moveToNext()) {
                    TransferTask task = null;
                    int taskType = c.getInt(1);
                    // 0: 上传, 1: 下载, 2: 相册照片备份, 3: 相册视频备份
                    switch (taskType) {
                    case 1:
                        task = new DownloadTask(mIdContext, c);
                        // An IllegalStateException from addTask is logged and that row is dropped.
                        // The loop then goes on, so one rejected row does not stop the rest from
                        // loading.
                        try {
                            synchronized (downloadLock) {
                                scheduler.addTask(task);
                            }
                        } catch (IllegalStateException e) {
                            NetDiskLog.e(TAG, "failed to add task to cache");
                        }
                        break;
                    case 0:
                        task = new UploadTask(mIdContext, c);
                        try {
                            synchronized (uploadLock) {
                                scheduler.addTask(task);
                            }
                        } catch (IllegalStateException e) {
                            NetDiskLog.e(TAG, "failed to add task to cache");
                        }
                        break;
                    case 2:
                        task = new UploadTask(mIdContext, c);
                        ((UploadTask)task).setIsBackup(true,2);
                        try {
                            synchronized (albumLock) {
                                scheduler.addTask(task);
                            }
                        } catch (IllegalStateException e) {
                            NetDiskLog.e(TAG, "failed to add task to cache");
                        }
                        break;
                    case 3:
                        task = new UploadTask(mIdContext, c);
                        ((UploadTask)task).setIsBackup(true,3);
                        try {
                            synchronized (albumLock) {
                                scheduler.addTask(task);
                            }
                        } catch (IllegalStateException e) {
                            NetDiskLog.e(TAG, "failed to add task to cache");
                        }
                        break;
                    default:
                        break;
                    }
                }
                // 自动启动调度器
                scheduler.start();
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }
        // Set even when the query returned no cursor. A later initializeTasks therefore does
        // nothing until resetAlreadyInitedFlag is called.
        hasAlreadyInited = true;
    }

    /**
     * Pauses uploads and downloads only; album backup tasks are handled separately by
     * pendingBackupTask. Also clears db_account.
     */
    public void pauseAllTask(Context context) {
        scheduler.pauseAllUploadTask();
        scheduler.pauseAllDownloadTask();
        db_account = "";
    }

    public void pendingBackupTask() {
        scheduler.pendingAlbumTask();
    }

    /**
     * Only clears the flag, so the next initializeTasks or reloadTaskFromDB reads the database
     * again.
     */
    public void resetAlreadyInitedFlag() {
        hasAlreadyInited = false;
    }

    /**
     * Resets the scheduler and then asks for a load. initializeTasks loads only while
     * hasAlreadyInited is false, so callers that need a real reload must call
     * resetAlreadyInitedFlag first. db_account is set right away, before the background load has
     * finished.
     */
    public void reloadTaskFromDB(String account) {
        NetDiskLog.d(TAG, "reloadTaskFromDB" + account);
        scheduler.init();
        initializeTasks();
        db_account = account;
    }

    /**
     * Resolves the account id from the uid when one is present, otherwise from the username. With
     * neither, it only logs an error and leaves the flag false. The load itself is asynchronous:
     * Common.isInitTaskOk turns true only after initTasksFromDB returns. hasAlreadyInited turns
     * true only at the end of that load, so it blocks calls made after the load has finished.
     */
    public void initializeTasks() {
        NetDiskLog.i(TAG,
                "initializeTasks " + AccountUtils.getUsername() + "hasAlreadyInited = "
                        + hasAlreadyInited);
        if (!hasAlreadyInited) {
            NetDiskLog.i(TAG, "Account exist : " + AccountUtils.getUsername());
            if (!TextUtils.isEmpty(AccountUtils.getUid())) {
                mAccountId = AccountUtils.getAccountIdByUid(mIdContext, AccountUtils.getUid());
                scheduler.init();
                new Thread(new Runnable() {

                    public void run() {
                        initTasksFromDB(mAccountId);
                        Common.isInitTaskOk = true;
                    }
                }).start();
            } else if (!TextUtils.isEmpty(AccountUtils.getUsername())) {
                mAccountId = AccountUtils
                        .getAccountIdByName(mIdContext, AccountUtils.getUsername());
                scheduler.init();
                new Thread(new Runnable() {

                    public void run() {
                        initTasksFromDB(mAccountId);
                        Common.isInitTaskOk = true;
                    }
                }).start();
            } else {
                NetDiskLog.e(TAG, "getAccount error");
            }

        }

    }

    /**
     * Each task is saved and queued one by one, then the scheduler is started once, so a batch
     * does not trigger a scheduling pass per file.
     */
    public void addDownloadFileList(Context context, List<TransferTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            addDownloadFile(context, tasks.get(i));
        }
        scheduler.start();
    }

    /**
     * To create download task
     * 
     * @param context
     */
    public void addDownloadFile(Context context, TransferTask dl) {
        // The task is written to the database before the scheduler sees it, the same order
        // addToUploadTaskList keeps.
        TaskDBManager.createTask(context, dl);
        scheduler.addTask(dl);
    }

    /**
     * upload操作，外部接口
     * 
     * @param context
     * @param uploadfiles
     * @param destDir
     * @param showToast
     * @param showNotification
     */
    public void addToUploadList(Context context, ArrayList<Uri> uploadfiles, String destDir,
            boolean showToast, boolean showNotification) {
        NetDiskLog.v(TAG, "destDir=" + destDir);
        // A plain upload: type 0 sends every accepted file to the upload queue, and a toast is
        // posted only when showToast is true.
        addToUploadTaskList(context, uploadfiles, destDir, showToast, showNotification, 100,0);
    }

    public void addToAlbumList(Context context, ArrayList<Uri> uploadfiles, String destDir,
            boolean showToast, boolean showNotification,int type) {
        // Holds the AlbumBackupManager lock for the whole check-and-queue loop, so that manager's
        // own work on that lock cannot run in the middle of a batch. type 1 marks photo backups
        // and type 2 video backups.
        synchronized (AlbumBackupManager.getInstance().getLock()){
            // destDir is the backup folder's name (Common.ALBUM_BACKUP_DIR), which lies at the root.
            addToUploadTaskList(context, uploadfiles, "/" + destDir, showToast, showNotification, 100,type);
        }
        
    }

    /**
     * upload操作，校验文件后加入上传或相册备份队列
     * 
     * @param type 1: 相册照片, 2: 相册视频, 其他: 普通上传
     */
    private void addToUploadTaskList(Context context, ArrayList<Uri> uploadfiles, String destDir,
            boolean showToast, boolean showNotification, int maxCount,int type) {
        // Sorts every Uri into exactly one bucket: added, folder, large, or zero (non-file scheme,
        // no slash in the path, missing, or empty). So added + folder + large + zero always equals
        // totalCount, and the toast choice below relies on that. For example, given a content Uri,
        // a directory and a 2 MB file: zero=1, folder=1, added=1, which picks
        // upload_file_part_empty_dir_added.
        NetDiskLog.i(TAG, "addToUploadList uploadfiles=" + uploadfiles +
                ", destDir=" + destDir + ", showToast=" + showToast);
        int addedCount = 0;
        int zeroCount = 0; // 大小为0和不存在文件
        int largeCount = 0; // 大文件
        int folderCount = 0; // 文件夹
        int totalCount = 0;
        // A null or empty list returns before anything happens: no statistics, no scheduler start
        // and no toast.
        if (null == uploadfiles || uploadfiles.size() == 0) {
            return;
        }

        totalCount = uploadfiles.size();

        NetdiskStatisticsLog.updateContent("apiupload_net_CNNIC",NetDiskUtils.getNetWorkType(context));

        int index = uploadfiles.size();
        int count = 0;
        for (int i = 0; i < index; i++) {
            count++;
            Uri path = uploadfiles.get(i);

            // A null Uri does not match this test. It goes to the else branch, where idx stays -1
            // and the Uri is counted as zero.
            if (null != path && !"file".equals(path.getScheme())) {
                zeroCount++;
                continue;
            } else {
                String remote = destDir;
                int idx = -1;
                if (null != path && null != path.getPath()) {
                    idx = path.getPath().lastIndexOf('/');
                }

                if (-1 == idx) {
                    zeroCount++;
                    continue;
                } else {
                    // The substring starts at the last slash, so the remote path is destDir plus
                    // "/name". For example, destDir "/backup" and path "/sdcard/DCIM/a.jpg" give
                    // "/backup/a.jpg".
                    remote = remote + path.getPath().substring(idx, path.getPath().length());
                }

                NetDiskLog.i(TAG, "local and remote are" + path.getPath() + "," + remote);

                // Checks run in this order: existence, directory, zero length, then a size above
                // 1073741824 bytes (1 GiB). A file of exactly 1073741824 bytes is still accepted.
                File file = new File(path.getPath());
                if (!file.exists()) {
                    NetDiskLog.v(TAG, "file noexists");
                    zeroCount++;
                    continue;
                }
                if (file != null && file.isDirectory()) {
                    NetDiskLog.v(TAG, "file is directory");
                    folderCount++;
                    continue;
                } else if (0 == file.length()) {
                    NetDiskLog.v(TAG, "file length" + file.length());
                    zeroCount++;
                    continue;
                } else if (file.length() > 1073741824L) {
                    NetDiskLog.v(TAG, "max_file_size");
                    largeCount++;
                    continue;
                }
                NetDiskLog.v(TAG, "albumtask");

                UploadTask up = new UploadTask(context.getApplicationContext(), path.getPath(),
                        remote);
                // Maps the caller's type to the backup kind stored with the task: 1 becomes 2 and
                // 2 becomes 3. These are the database type values that initTasksFromDB reads back
                // into albumLock.
                if(type==1){
                    up.setIsBackup(true,2);
                }else if(type==2){
                    up.setIsBackup(true,3); 
                }
                // Saved before it is queued, like downloads, so a task the scheduler holds already
                // has its database row.
                TaskDBManager.createTask(context, up);
                if(type!=1&&type!=2){
                    addUploadFile(context.getApplicationContext(), up, showNotification);
                }else{
                    addAlbumFile(context.getApplicationContext(), up, showNotification);
                }
                
                addedCount++;

            }
        }
        NetDiskLog.v(TAG, "album count=" + count);
        // Started once after the loop, even when nothing was added.
        scheduler.start();
        int resToastId = R.string.upload_file_all_added;
        /**********************************************************************************
         * 零大小、超大文件和文件夹的处理
         **********************************************************************************/

        if (addedCount == totalCount) {
            resToastId = R.string.upload_file_all_added;
        } else if (addedCount == 0) {
            if (zeroCount != 0 && largeCount != 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_large_empty_dir_noadded;
            } else if (zeroCount != 0 && largeCount != 0 && folderCount == 0) {
                resToastId = R.string.upload_file_part_large_empty_noadded;
            } else if (zeroCount != 0 && largeCount == 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_empty_dir_noadded;
            } else if (zeroCount == 0 && largeCount != 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_large_dir_noadded;
            } else {
                if (zeroCount == totalCount) {
                    resToastId = R.string.upload_file_all_empty;
                }
                if (largeCount == totalCount) {
                    resToastId = R.string.upload_file_all_large;
                }
                if (folderCount == totalCount) {
                    resToastId = R.string.upload_file_all_dir;
                }
            }

        } else {
            if (zeroCount != 0 && largeCount != 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_large_empty_dir_added;
            } else if (zeroCount != 0 && largeCount != 0 && folderCount == 0) {
                resToastId = R.string.upload_file_part_large_empty_added;
            } else if (zeroCount != 0 && largeCount == 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_empty_dir_added;
            } else if (zeroCount == 0 && largeCount != 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_large_dir_added;
            } else if (zeroCount == 0 && largeCount == 0 && folderCount != 0) {
                resToastId = R.string.upload_file_part_dir;
            } else if (zeroCount == 0 && largeCount != 0 && folderCount == 0) {
                resToastId = R.string.upload_file_part_large;
            } else if (zeroCount != 0 && largeCount == 0 && folderCount == 0) {
                resToastId = R.string.upload_file_part_empty;
            }
        }
        // post_toast sends a message to handler, so the toast is shown on handler's Looper thread
        // even when this method runs on a worker thread.
        if (showToast) {
            post_toast(context.getApplicationContext(), resToastId);
        }
    }

    /**
     * 用于添加单个upload task
     * 
     * @param context
     * @param d
     * @param showNitification
     */
    public void addUploadFile(Context context, UploadTask d, boolean showNitification) {
        synchronized (uploadLock) {
            scheduler.addTask(d);
        }

    }

    /**
     * Album counterpart of addUploadFile: adds under albumLock only, with no save and no scheduler
     * start.
     */
    private void addAlbumFile(Context contex,UploadTask d,boolean showNotification){
            synchronized (albumLock) {
                scheduler.addTask(d);
            }

    }
    /**
     * 暂停单个任务
     * 
     * @param id
     */
    public void pauseTask(int id) {
        scheduler.pauseTask(id);
    }

    /**
     * Cancelling is removal from the scheduler, the same call removeSelectedTask makes once per
     * id.
     */
    public void cancelTask(int id) {
        scheduler.removeTask(id);
    }

    public void reUploadAll() {
        NetDiskLog.v(TAG, "reupload task");
        scheduler.restartAllFailedUploadTask();
    }

    public void reDownloadAll() {
        scheduler.restartAllFailedDownloadTask();
    }

    /**
     * 删除当前TaskList中所有选中的任务
     */
    public void removeSelectedTask(List<Integer> taskIDs) {
        for (int taskID : taskIDs) {
            scheduler.removeTask(taskID);
        }
    }

    public void removeAlbumTask(int taskId) {
        scheduler.removeAlbumTask(taskId);
    }

    /**
     * 启动单个任务
     * 
     * @param id
     */
    public void startTask(int id) {
        // After starting the task, sends a notify message through send_notify_msg with TASK_FAILED
        // as its second argument. The message type is 102 for uploads and 103 for downloads; for
        // any other task it stays -1. If the id is unknown, nothing is sent.
        scheduler.startTask(id);
        TransferTask t = scheduler.getTaskByID(id);
        if (t != null) {
            int msg_type = -1;
            if (t instanceof UploadTask) {
                msg_type = 102;
            } else if (t instanceof DownloadTask) {
                msg_type = 103;
            }
            TransferTask.send_notify_msg(handler, msg_type, TASK_FAILED, 0);
        }
    }

    public TransferTask getTaskByID(int id) {
        return scheduler.getTaskByID(id);
    }

    /**
     * 调度器调度当前任务
     */
    public void startScheduler() {
        scheduler.start();
    }

    /**
     * 停止调度器调度当前任务
     */
    public void stopScheduler() {
        scheduler.stop();
    }

    /**
     * 启动所有的上传任务
     */
    public void startAllUploadTask() {
        scheduler.startAllUploadTask();
    }

    /**
     * 启动所有的下载任务
     */
    public void startAllDownloadTask() {
        scheduler.startAllDownloadTask();
    }

    public void pauseAllUploadTask() {
        // Pausing all uploads and pausing all downloads both bump the same statistics key, so that
        // counter cannot tell the two apart.
        NetdiskStatisticsLog.updateCount("filepause_all");
        scheduler.pauseAllUploadTask();
    }

    /**
     * 暂停所有的下载传任务
     */
    public void pauseAllDownloadTask() {
        NetdiskStatisticsLog.updateCount("filepause_all");
        scheduler.pauseAllDownloadTask();
    }

    /**
     * 获取当前正在上次或下载的任务总数包括所有非finish状态的任务
     * 
     * @return
     */
    public int getAllPendingTaskSize() {
        return scheduler.getAllPendingTaskSize();
    }

    /**
     * 判断所有上传任务是否全部暂停
     * 
     * @return
     */
    public boolean isUploadTasksAllPause() {
        return scheduler.isUploadTasksAllPause();
    }

    /**
     * 判断所有下载任务是否全部暂停
     * 
     * @return
     */
    public boolean isDownloadTasksAllPause() {
        return scheduler.isDownloadTasksAllPause();
    }

    /**
     * 判断当前list上的任务是否全部暂停
     * 
     * @return
     */
    public boolean isTasksAllPause(boolean isUploadList) {
        return isUploadList ? isUploadTasksAllPause() : isDownloadTasksAllPause();
    }

    public boolean isLoadingGroupExist(boolean isUploadList) {
        return scheduler.isLoadingGroupExist(isUploadList);
    }

    /**
     * 判断当前运行的task 是哪种类型
     * 
     * @return
     */
    public boolean isUploadTaskRunning() {
        // Passes on the scheduler's list-type flag unchanged; the scheduler decides what true
        // means.
        return scheduler.getTransferTaskListType();
    }

    /**
     * Static running count, reset at the start of every updateStatusBarState pass and recounted
     * only for that pass's type. isTransfering therefore reflects the most recent pass, not all
     * task types together.
     */
    private static int mCountRunning = 0;

    /**
     * Counts tasks of the last pass that were pending, running or paused. When it ends at zero,
     * the flow alert state is switched off.
     */
    private static int mActiveCount = 0;

    /**
     * Set only through setCurrentTransferTag. updateStatusBarState clears it whenever a pass
     * counts no running task.
     */
    private static boolean mIsTransfering = false;

    public boolean isTransfering() {
        return mCountRunning > 0;
    }

    public void setCurrentTransferTag(boolean isTransfering) {
        mIsTransfering = isTransfering;
    }

    public boolean getCurrentTransferTag() {
        return mIsTransfering;
    }

    public void setWifiStatusBar(Context context, String text) {
        NotificationUtil.setWifiStatusBar(context, text);
    }

    /**
     * DB中是否还有任务
     * 
     * @return
     */
    public boolean getAllTaskRemain() {
        // Asks the database directly rather than the scheduler's lists, so rows not yet loaded
        // into the scheduler still count.
        int count = TaskDBManager.getAllTaskCount(NetDiskApplication.mContext);
        return (count > 0);
    }

    /**
     * @param type 0: 上传, 1: 下载, 2: 相册照片, 3: 相册视频
     */
    public void updateStatusBarState(int type, int taskid) {
        String bduss = AccountUtils.getBduss();
        if (TextUtils.isEmpty(bduss)) {
            return;
        }
        List<TransferTask> tasklist = null;
        Object o = null;
        
        if (type == 0) {
            tasklist = getUploadFileList();
            o = uploadLock;

        } else if (type == 1) {
            tasklist = getDownloadList();
            o = downloadLock;
        } else if (type == 2 || type == 3) {
            tasklist = getalbumFileList();
            o = albumLock;
        }
        int p = 0;
        mCountRunning = 0;
        mActiveCount = 0;
        synchronized (o) {
            for (TransferTask task : tasklist) {
                // Paused tasks are skipped before any counting, so they add nothing to the text,
                // the tallies or mCountRunning.
                if (task.getTaskState() instanceof PauseState) {
                    continue;
                }
                String fileName;
                // Small files drop a trailing ".!bn", so "movie.mp4.!bn" is shown as "movie.mp4".
                // Big files show the display form of their original download name instead.
                if (!task.isBigFile()) {
                    fileName = task.getFileName();
                    if (fileName.endsWith(".!bn")) {
                        fileName = fileName.substring(0,
                                fileName.lastIndexOf(".!bn"));
                    }
                } else {
                    fileName = FileHelper.getFileNameDisplay(task.getOrigiDownloadFileName());
                }
                // Only the task named by taskid updates p and the tallies. Every other task in the
                // list takes part only in the two counts, and p stays 0 if the id is not found.
                if (task.mTaskId == taskid) {
                    p = task.getProgress();
                    if (task.getTaskState() instanceof FinishedState) {
                        NetDiskLog.v(TAG, "task is finish");
                        if (type == 0) {
                            // The id sets make each finished task count once, however many update
                            // messages repeat it. Names are prepended with a comma separator:
                            // after "a.txt" and then "b.txt", the text is "b.txt,a.txt" and the
                            // count is 2.
                            if (!Common.icon_upload_success_task_id.contains(task.mTaskId)) {
                                if (Common.icon_upload_success_count > 0) {
                                    Common.icon_upload_success_text = ","
                                            + Common.icon_upload_success_text;
                                }
                                Common.icon_upload_success_text = fileName+Common.icon_upload_success_text;
                                Common.icon_upload_success_count++;
                                Common.icon_upload_success_task_id.add(task.mTaskId);
                            }
                            // 补充如果是失败任务，上传成功后更新一下信息
                            if (Common.icon_upload_failed_task_id.contains(task.mTaskId)) {
                                Common.icon_upload_failed_count--;
                                Common.icon_upload_failed_task_id.remove((Integer)task.mTaskId);
                            }
                            if (Common.icon_upload_pause_task_id.contains(task.mTaskId)) {
                                Common.icon_upload_pause_count--;
                                Common.icon_upload_pause_task_id.remove((Integer)task.mTaskId);
                            }
                        } else if (type == 1) {
                            if (!Common.icon_download_success_task_id.contains(task.mTaskId)) {
                                if (Common.icon_download_success_count > 0) {
                                    Common.icon_download_success_text = ","
                                            + Common.icon_download_success_text;
                                }
                                Common.icon_download_success_text = fileName+Common.icon_download_success_text;
                                Common.icon_download_success_count++;
                                Common.icon_download_success_task_id.add(task.mTaskId);
                            }
                            if (Common.icon_download_failed_task_id.contains(task.mTaskId)) {
                                Common.icon_download_failed_count--;
                                Common.icon_download_failed_task_id.remove((Integer)task.mTaskId);
                            }
                            if (Common.icon_download_pause_task_id.contains(task.mTaskId)) {
                                Common.icon_download_pause_count--;
                                Common.icon_download_pause_task_id.remove((Integer)task.mTaskId);
                            }
                        } else if (type == 2 || type == 3) {
                            if (!Common.icon_backup_success_task_id.contains(task.mTaskId)) {
                                NetDiskLog.v(TAG,
                                        "icon_backup_success_count++"
                                                + Common.icon_backup_success_count);
                                if (Common.icon_backup_success_count > 0) {
                                    Common.icon_backup_success_text = ","
                                            + Common.icon_backup_success_text;
                                }
                                Common.icon_backup_success_text = fileName+Common.icon_backup_success_text;
                                Common.icon_backup_success_count++;
                                NetDiskLog.v(TAG, "icon_backup_num="
                                        + Common.icon_backup_success_count);
                                Common.icon_backup_success_task_id.add(task.mTaskId);
                            }
                            if (Common.icon_backup_failed_task_id.contains(task.mTaskId)) {
                                Common.icon_backup_failed_count--;
                                Common.icon_backup_failed_task_id.remove((Integer)task.mTaskId);
                            }
                            
                        }
                    } else if (task.getTaskState() instanceof FailedState) {
                        if (type == 0) {
                            // A failed task is added to the failed text and id set once.
                            // icon_upload_failed_total_count, by contrast, grows on every pass
                            // that sees this task failed.
                            if (!Common.icon_upload_failed_task_id.contains(task.mTaskId)) {
                                if (Common.icon_upload_failed_count > 0) {
                                    Common.icon_upload_failed_text = ","
                                            + Common.icon_upload_failed_text;
                                }
                                Common.icon_upload_failed_text = fileName+Common.icon_upload_failed_text;
                                Common.icon_upload_failed_count++;
                                // 失败任务 taskid list加入
                                Common.icon_upload_failed_task_id.add(task.mTaskId);
                            }
                            Common.icon_upload_failed_total_count++;
                            if (Common.icon_upload_pause_task_id.contains(task.mTaskId)) {
                                Common.icon_upload_pause_count--;
                            }
                        } else if (type == 1) {
                            if (!Common.icon_download_failed_task_id.contains(task.mTaskId)) {
                                if (Common.icon_download_failed_count > 0) {
                                    Common.icon_download_failed_text = ","
                                            + Common.icon_download_failed_text;
                                }
                                Common.icon_download_failed_text = fileName+Common.icon_download_failed_text;
                                Common.icon_download_failed_count++;
                                // 失败任务 taskid list加入
                                Common.icon_download_failed_task_id.add(task.mTaskId);
                            }
                            Common.icon_download_failed_total_count++;
                            if (Common.icon_download_pause_task_id.contains(task.mTaskId)) {
                                Common.icon_download_pause_count--;
                            }
                        }

                    }
                }
                // mState 100 is pending and 104 is running.
                if (NetDiskUtils.hasNetWork(NetDiskApplication.mContext)
                        && (!NetDiskUtils.isWifiDownloadOnly()
                                || NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)
                                || task.mType == TransferTask.TYPE_TASK_PHOTO || task.mType == TransferTask.TYPE_TASK_VIDEO)) {
                    if(task.mType == TransferTask.TYPE_TASK_PHOTO){
                        // As in the video branch, a photo backup (type 2) in state 100 or 104
                        // needs both Wi-Fi and checkType to count here.
                        if((task.mState == Common.STATE_TASK_TRANSACTION || task.mState == Common.STATE_TASK_PENDING)
                                &&NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)&&AlbumBackupManager.getInstance().checkType(task.mType)){
                            mCountRunning++;
                        }else if(!NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)&&task.mState == Common.STATE_TASK_TRANSACTION
                                &&AlbumBackupManager.getInstance().checkType(task.mType)){
                            mCountRunning++;
                        }
                    }else if(task.mType == TransferTask.TYPE_TASK_VIDEO){
                        NetDiskLog.v(TAG, "3="+type);
                        if((task.mState == Common.STATE_TASK_PENDING||task.mState == Common.STATE_TASK_TRANSACTION)
                                &&NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)&&AlbumBackupManager.getInstance().checkType(task.mType)){
                            mCountRunning++;
                        }else if(!NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)&&task.mState == Common.STATE_TASK_TRANSACTION
                                &&AlbumBackupManager.getInstance().checkType(task.mType)){
                            mCountRunning++;
                        }
                    }else{
                        // For ordinary tasks, a running task always counts, while a pending one
                        // counts only when TransferTask.signalNetwork is false.
                        if ((task.mState == Common.STATE_TASK_PENDING && (!TransferTask.signalNetwork))||(task.mState == Common.STATE_TASK_TRANSACTION&& 
                                (task.mType != TransferTask.TYPE_TASK_PHOTO && task.mType != TransferTask.TYPE_TASK_VIDEO))) {
                            NetDiskLog.v(TAG, "4="+type);
                            mCountRunning++;
                        }
                    }
                } else {
                    if (task.mState == Common.STATE_TASK_TRANSACTION) {
                        NetDiskLog.v(TAG, "1="+type);
                        mCountRunning++;
                    }
                }
                if ((task.getTaskState() instanceof PendingState)
                        || (task.getTaskState() instanceof RunningState)||(task.getTaskState() instanceof PauseState)) {
                    mActiveCount++;
                }
            }
        }

        String contentStr = "";
        String remainStr = "";
        String failedStr = "";
        NetDiskLog.v(TAG, "mCountRunning=" + mCountRunning);

        // While something is running, types 0 and 1 show progress text. It is the plain
        // in-progress string until any success or failure has been tallied; after that it becomes
        // the success count plus the failed count, with progress p. Types 2 and 3 build no
        // notification here.
        if (mCountRunning > 0) {

            if (type == 0) {
                // 在upload为0的情况下 文件数量不显示
                if (Common.icon_upload_failed_count == 0&&Common.icon_upload_success_count == 0) {
                    contentStr = NetDiskApplication.getInstance().getString(
                            R.string.status_bar_uploading_num);
                } else {
                    if (Common.icon_upload_failed_count > 0) {
                        failedStr = NetDiskApplication.getInstance().getString(
                                R.string.status_bar_failed_text, Common.icon_upload_failed_count);
                    }
                    contentStr = NetDiskApplication.getInstance().getString(
                            R.string.status_bar_upload_success_text,
                            Common.icon_upload_success_count)
                            + failedStr;
                }
                sendNotifyMsg(SET_UPLOAD_NOTIFY, contentStr, remainStr, p);
            } else if (type == 1) {
                if (Common.icon_download_failed_count == 0&&Common.icon_download_success_count == 0) {
                    contentStr = NetDiskApplication.getInstance().getString(
                            R.string.status_bar_downloading_num);
                } else {
                    if (Common.icon_download_failed_count > 0) {
                        failedStr = NetDiskApplication.getInstance().getString(
                                R.string.status_bar_failed_text, Common.icon_download_failed_count);
                    }
                    contentStr = NetDiskApplication.getInstance().getString(
                            R.string.status_bar_download_success_text,
                            Common.icon_download_success_count)
                            + failedStr;
                }
                sendNotifyMsg(SET_DOWNLOAD_NOTIFY, contentStr, remainStr, p);
            }
            // The animation start is sent only for types 0 and 1, and only when a listener is set.
            if (null != mListener && type != 2 && type != 3) {
                notificationHandler.sendEmptyMessage(TRANSMIT_START);
            }
        } else {
            // When nothing is running, a completion text is built. A single success shows the file
            // name plus the one-file string. Several successes with no failures show a generic
            // string, and a mix such as 3 successes and 2 failures shows both counts. remainStr
            // carries the failed count as decimal text, which notificationHandler parses back with
            // Integer.parseInt.
            if (type == 0) {
                if (Common.icon_upload_failed_count == 0 ) {
                    if (Common.icon_upload_success_count ==1){
                        contentStr = Common.icon_upload_success_text
                                +NetDiskApplication.getInstance().getString(R.string.status_bar_one_file_upload_success);
                    }else if(Common.icon_upload_success_count >1) {
                        contentStr = NetDiskApplication.getInstance().getString(R.string.status_bar_upload_success);
                    }
                    else if (Common.icon_upload_success_count == 0){
                        contentStr = "";
                    }
                } else {
                    if(Common.icon_upload_success_count == 0){
                        if(Common.icon_upload_failed_count == 1){
                            contentStr = Common.icon_upload_failed_text
                                    +NetDiskApplication.getInstance().getString(R.string.status_bar_one_file_upload_failed);
                        }else if (Common.icon_upload_failed_count > 1){
                            contentStr = NetDiskApplication.getInstance().getString(R.string.status_bar_all_file_upload_failed);
                        }
                    }else{
                        if (Common.icon_upload_success_count > 0) {
                            contentStr = NetDiskApplication.getInstance().getString(
                                    R.string.status_bar_upload_success_text,
                                    Common.icon_upload_success_count);
                        }
                        if (Common.icon_upload_failed_count > 0) {
                            contentStr= contentStr
                                    + NetDiskApplication.getInstance().getString(
                                    R.string.status_bar_failed_text, Common.icon_upload_failed_count);
                        }
                    }
                }
                sendNotifyMsg(UPLOAD_TASK_NOTIFY, contentStr, String.valueOf(Common.icon_upload_failed_count), 0);
            } else if (type == 1) {
                if (Common.icon_download_failed_count == 0 ) {
                    if (Common.icon_download_success_count ==1){
                        contentStr = Common.icon_download_success_text
                                +NetDiskApplication.getInstance().getString(R.string.status_bar_one_file_download_success);
                    }
                    else if(Common.icon_download_success_count >1){
                        contentStr = NetDiskApplication.getInstance().getString(R.string.status_bar_download_success);
                    }else if (Common.icon_download_success_count == 0){
                        contentStr = "";
                    }
                } else {
                    if (Common.icon_download_success_count == 0){
                        if (Common.icon_download_failed_count == 1) {
                            contentStr = Common.icon_download_failed_text
                                    + NetDiskApplication.getInstance().getString(R.string.status_bar_one_file_download_failed);
                        } else if (Common.icon_download_failed_count > 1) {
                            contentStr = NetDiskApplication.getInstance().getString(
                                    R.string.status_bar_all_file_download_failed);
                        }
                    }else{

                        if (Common.icon_download_success_count > 0) {
                            contentStr = NetDiskApplication.getInstance().getString(
                                    R.string.status_bar_download_success_text,
                                    Common.icon_download_success_count);
                        }
                        if (Common.icon_download_failed_count > 0) {
                            contentStr = contentStr
                                    + NetDiskApplication.getInstance().getString(
                                    R.string.status_bar_failed_text,
                                            Common.icon_download_failed_count);
                        }
                    }
                }
                sendNotifyMsg(DOWNLOAD_TASK_NOTIFY, contentStr, String.valueOf(Common.icon_download_failed_count), 0);
            }
            if(type!=2&&type!=3){
                if (null != mListener) {
                    notificationHandler.sendEmptyMessage(TRANSMIT_STOP);
                }
            }
            // Runs for every type once no task is counted as running, album types included.
            setCurrentTransferTag(false);
        }
        if (mActiveCount == 0) {
            Setting.setFlowAlertState(false);
        }
        if (NotificationUtil.isDownloadStatusBarComplete()
                && NotificationUtil.isUploadStatusBarComplete()) {
        }
    }

    /**
     * 通过notificationHandler发送状态栏通知消息
     */
    private void sendNotifyMsg(int what, String contentStr, String remainStr, int p) {
        // The Bundle keys "content_str", "remain_str" and "progress" must match those read in
        // notificationHandler. Sending the message moves the notification work onto that handler's
        // thread.
        Message msg = new Message();
        msg.what = what;
        Bundle uploadBundle = new Bundle();
        uploadBundle.putString("content_str", contentStr);
        uploadBundle.putString("remain_str", remainStr);
        uploadBundle.putInt("progress", p);
        msg.setData(uploadBundle);
        notificationHandler.sendMessage(msg);
    }

    public void setBackupTask(TransferTask task) {
        scheduler.setBackupTask(task);
    }

    public TransferTask getBackupTask() {
        return scheduler.getBackupTask();
    }

    /**
     * These return the scheduler's own lists. updateStatusBarState and handler iterate them only
     * while holding the matching lock.
     */
    public List<TransferTask> getUploadFileList() {
        return scheduler.getUploadTasks();
    }

    public List<TransferTask> getDownloadList() {
        return scheduler.getDownloadTasks();
    }

    public List<TransferTask> getalbumFileList() {
        return scheduler.getAlbumTasks();
    }

    public Object getAlbumLock() {
        return scheduler.getAlbumLock();
    }

    public Map<Integer, TransferTask> getAlbumMap() {
        return scheduler.getAlbumMap();
    }

    private void scanFile(Context context, String path) {
        Uri data = Uri.parse("file://" + path);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

        NetDiskLog.i(TAG, "scan file = " + path);
    }

    /**
     * The context travels in msg.obj and the string resource id in arg1; handler's
     * message_show_toast case reads them back in that layout.
     */
    private void post_toast(Context context, int rid) {
        Message msg = handler.obtainMessage();
        msg.what = MessageUtil.message_show_toast;
        msg.arg1 = rid;
        msg.obj = context;
        msg.sendToTarget();
    }

    /**
     * Assigned in the constructor. The TimerProcesser it wraps sends the file diff request when
     * the delay elapses.
     */
    private TimerHelper timerHelper;

    /**
     * Runs on the Looper of the thread that created the instance. For TRANSMIT messages,
     * msg.getData() gives an empty Bundle, so the strings come back null and the TextUtils.isEmpty
     * checks treat them as empty.
     */
    Handler notificationHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            String contentStr = "";
            String remainStr = "";
            int p = 0;
            if (null != bundle) {
                contentStr = bundle.getString("content_str");
                remainStr = bundle.getString("remain_str");
                p = bundle.getInt("progress");
            }
            super.handleMessage(msg);
            switch (msg.what) {
            case SET_UPLOAD_NOTIFY:
                // Empty text is ignored, so a pass that built no text cannot blank a progress
                // notification already on screen.
                if (!TextUtils.isEmpty(contentStr)) {
                    NotificationUtil.setUploadingStatusBar(NetDiskApplication.getInstance(),
                            contentStr, remainStr, p);
                }
                break;
            case SET_DOWNLOAD_NOTIFY:
                if (!TextUtils.isEmpty(contentStr)) {
                    NotificationUtil.setDownloadingStatusBar(NetDiskApplication.getInstance(),
                            contentStr, remainStr, p);
                }
                break;
            case UPLOAD_TASK_NOTIFY:
                // The completion notification is posted only while NotificationUtil does not
                // already report the upload bar as complete, and only with a non-empty remainStr.
                // Its data is then cleared, so later passes do not carry over old text.
                if (!NotificationUtil.isUploadStatusBarComplete()&&!TextUtils.isEmpty(remainStr)) {
                    NotificationUtil.setUploadCompleteStatusBar(NetDiskApplication.getInstance(),
                            contentStr,Integer.parseInt(remainStr));
                    NotificationUtil.clearUploadStatusBarData();
                }
                break;
            case DOWNLOAD_TASK_NOTIFY:
                if (!NotificationUtil.isDownloadStatusBarComplete()&&!TextUtils.isEmpty(remainStr)) {
                    NotificationUtil.setDownloadCompleteStatusBar(NetDiskApplication.getInstance(),
                            contentStr,Integer.parseInt(remainStr));
                    NotificationUtil.clearDownloadStatusBarData(NetDiskApplication.getInstance());
                }
                break;
            // Animation callbacks run on this handler's thread. A listener set to null between
            // sending and handling is skipped.
            case TRANSMIT_START:
                if (mListener != null) {
                    mListener.onTransmitAnimStart();
                }
                break;
            case TRANSMIT_STOP:
                if (mListener != null) {
                    mListener.onTransmitAnimStop();
                }
                break;
            default:
                break;
            }

        }
    };

    /**
     * Passing null turns off the transfer animation messages, since both sender and receiver check
     * this field.
     */
    public void setOnTransListener(TransControlListener listener) {
        mListener = listener;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Routes task messages to status-bar work, toast requests to ToastHelper, and account errors
     * to a broadcast. The eight task codes become types 0 to 3 in pairs: upload, download, photo
     * backup, video backup. The download finished check below runs even while multi-select is
     * active in the transfer list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 100~107: 传输任务的状态消息，两两一组分别对应上传、下载、相册照片、相册视频
            case MessageUtil.message_upload_progress:
            case MessageUtil.message_download_progress:
            case MessageUtil.message_upload_update:
            case MessageUtil.message_download_update:
            case MessageUtil.message_backup_update:
            case MessageUtil.message_backup_progress:
            case MessageUtil.message_video_update:
            case MessageUtil.message_video_progress:
                int type = -1;
                if (msg.what == MessageUtil.message_upload_progress
                        || msg.what == MessageUtil.message_upload_update) {
                    type = 0;
                } else if (msg.what == MessageUtil.message_download_progress
                        || msg.what == MessageUtil.message_download_update) {
                    type = 1;
                } else if (msg.what == MessageUtil.message_backup_progress
                        || msg.what == MessageUtil.message_backup_update) {
                    type = 2;
                }else if(msg.what == MessageUtil.message_video_progress
                        || msg.what == MessageUtil.message_video_update){
                    type = 3;
                }
                // Upload and photo-backup updates, and video updates whose arg2 equals
                // STATE_TASK_DONE, restart the diff timer. The diff request then fires one delay
                // after the latest such message.
                if (msg.what == MessageUtil.message_upload_update
                        || msg.what == MessageUtil.message_backup_update
                        || ((msg.what == MessageUtil.message_video_update)&& msg.arg2==Common.STATE_TASK_DONE)) {
                    NetDiskLog.d(TAG, "upload success refresh homepage");
                    if (timerHelper != null) {
                        timerHelper.stopTimer();
                        timerHelper.startTimer();
                    }
                }
                // While TransferListActivity.isMultiOperating is true, no backup tallies change,
                // dealBackupFinish is not called, and no status-bar pass is queued for these
                // messages.
                if (!TransferListActivity.isMultiOperating) {
                    // A 104 or 106 message of a finished task (arg2 110) adds one backup success;
                    // every one calls dealBackupFinish. Album messages never reach the update thread.
                    if (msg.what == MessageUtil.message_backup_update || msg.what == MessageUtil.message_video_update) {
                        if (msg.arg2 == Common.STATE_TASK_DONE) {
                            Common.icon_backup_success_count += 1;
                        }
                        AlbumBackupManager.getInstance().dealBackupFinish();
                    } else if (msg.what != MessageUtil.message_backup_progress && msg.what != MessageUtil.message_video_progress) {
                        if (updateTaskThread == null) {
                            updateTaskThread = new UpdateTaskThread();
                            updateTaskThread.start();
                        }
                        // notify() must be called while holding the thread's monitor, or Java
                        // throws IllegalMonitorStateException. setUpdateInfo queues the type and id,
                        // so the thread makes one pass for each message.
                        synchronized (updateTaskThread) {
                            updateTaskThread.setUpdateInfo(type, msg.arg1);
                            updateTaskThread.notify();
                        }
                    }
                }
                // For a finished download whose id is in arg1, the file is handed to the media
                // scanner. The walk stops at the first match and holds downloadLock while it reads
                // the list.
                if (msg.what == MessageUtil.message_download_update) {
                    synchronized (downloadLock) {
                        List<TransferTask> list = getDownloadList();
                        for (TransferTask task : list) {
                            if (task.mTaskId == msg.arg1
                                    && task.getTaskState() instanceof FinishedState) {
                                scanFile(NetDiskApplication.getInstance(), task.mFilePath);
                                break;
                            }
                        }
                    }

                }
                break;

            // Expects msg.obj to be a Context and arg1 a string resource id, as post_toast builds
            // it.
            case MessageUtil.message_show_toast:
                ToastHelper.showToast((Context)msg.obj, msg.arg1);
                break;
                
            // Broadcasts an intent with extra action=accounterror, so any registered receivers can
            // react, then shows the account error toast using the application context.
            case MessageUtil.message_account_error:
                // 账号错误，通知界面并提示
                Intent accountErrorIntent = new Intent();
                accountErrorIntent.setAction("com.baidu.netdisk.sendtaskid");
                accountErrorIntent.putExtra("action", "accounterror");
                mIdContext.sendBroadcast(accountErrorIntent);
                ToastHelper.showToast(mIdContext, R.string.account_error_toast);
                break;
            case MessageUtil.message_not_bind:
                ToastHelper.showToast(mIdContext, R.string.bind_error_toast);
                break;
            default:
                break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * @param item 需要下载的文件
     * @return
     */
    public TransferTask createDownloadTaskWithFileWrapper(Context context,
            FileWrapper item) {
        TransferTask task = null;
        String originDownloadFileName;
        String path = Setting.getDefaultSaveDir(context);
        if (null == item) {
            task = null;
        } else {
            boolean isBigFile = false;
            String downloadFileName;
            originDownloadFileName = "";
            if (item.getSize() > 4 * 1024 * 1024) {
                isBigFile = true;
                downloadFileName = Setting.getDownloadFileDir(context,
                        item.getFilePath(),
                        item.getMd5(),item.getSize(),item.getName());

                originDownloadFileName = FileHelper.createUniqueDownloadName(context,
                        path,item.getName());
                // A null unique name becomes an empty string, so getOrigiDownloadFileName never
                // returns null for a big file built here.
                if (originDownloadFileName == null) {
                    originDownloadFileName = "";
                }

            } else if (item.isDir()) {
                downloadFileName = FileHelper.createUniqueDownloadName(context,path,  item.getName() + ".zip");
            } else {
                downloadFileName = FileHelper.createUniqueDownloadName(context,path, item.getName());
            }

            NetDiskLog.i(TAG, "download isBigFile " + isBigFile + " downloadFileName: "
                    + downloadFileName + " originDownloadFileName: " + originDownloadFileName);
            if (item.isDir()) {
                task = new DownloadTask(context, downloadFileName, item.getFilePath(), true,
                        item.getSize());
                NetDiskLog.d(TAG, "newdownload item.isDir() ");
            } else {
                task = new DownloadTask(context, downloadFileName, item.getFilePath(),
                        item.getSize());
            }
            // data2 carries the remote md5 and mFileId the remote file id. getTransferTaskByFid
            // later looks tasks up by that file id.
            task.data2 = item.getMd5();
            task.setBigFile(isBigFile);
            task.mFileId = item.getFileID();
            if (isBigFile) {
                task.setOrigiDownloadFileName(originDownloadFileName);
            }
        }
        return task;
    }

    /**
     * Returns the queued download for this file id, or whatever the scheduler yields when there is
     * none. The result goes straight to DownloadFileProcesserFactory as the existing task.
     */
    private TransferTask getTransferTaskByFid(String fileId) {
        return scheduler.getDownloadTaskByFileID(fileId);
    }

    /**
     * Filled through insertChangedDownloadFile2List. While it holds entries,
     * asyncProcessDownloadFile uses it as its input in cover mode and empties it as it goes. It is
     * a plain ArrayList read and changed from both the caller and the worker thread.
     */
    private List<FileWrapper> changedDownloadFilesList = new ArrayList<FileWrapper>();

    public int sizeOfChangedDownloadFilesList() {
        return changedDownloadFilesList.size();
    }

    public void clearChangedDownloadFilesList() {
        changedDownloadFilesList.clear();
    }

    public void insertChangedDownloadFile2List(FileWrapper fileWrapper) {
        if (null != fileWrapper) {
            changedDownloadFilesList.add(fileWrapper);
        }
    }

    /**
     * 异步的把若干从文件列表中选中的、要离线下载的文件，加入到定义的下载管理器中
     * 
     * @param downloadFilesList如果
     *            changedDownloadFilesList 不大于0，则为第一次初始化参数 如果
     *            changedDownloadFilesList 大于0，则为ui手动选择的处理方式
     * @param listener 处理结果的回调监听器
     */
    public void asyncProcessDownloadFile(List<FileWrapper> downloadFilesList,
            final OnProcessLoadFileListener listener) {
        final boolean isCoverMode;
        final List<FileWrapper> fileList;
        if (sizeOfChangedDownloadFilesList() > 0) {
            isCoverMode = true;
            fileList = changedDownloadFilesList;
        } else {
            isCoverMode = false;
            fileList = downloadFilesList;
        }

        if (null != fileList) {
            final boolean isListenerNotNull = null != listener;
            if (isListenerNotNull) {
                listener.onPreProcess();
            }
            final boolean isCoverMd5ChangedListMode = isCoverMode;

            Thread asyncProcessDownloadFileThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    for (Iterator<FileWrapper> iterator = fileList.iterator(); iterator.hasNext();) {
                        FileWrapper fw = iterator.next();
                        TransferTask task = getTransferTaskByFid(fw.getFileID());
                        LoadProcesser processer = (new DownloadFileProcesserFactory(task, fw,
                                isCoverMode)).creatProcesser();
                        processer.setOnProcessLoadFileListener(listener);
                        processer.loadProcess();
                        // In cover mode each processed entry is removed from
                        // changedDownloadFilesList through the iterator, so a finished cover pass
                        // leaves the list empty unless something re-inserted entries during the
                        // pass.
                        if (isCoverMd5ChangedListMode) {
                            iterator.remove();
                        }
                    }
                    scheduler.start();

                    // If the changed list holds entries after the pass, the listener receives a
                    // HasMd5ChangedFilesResultHolder built from a ReplaceFileBean with type 101,
                    // the total count, the changed count and the first changed name. Otherwise it
                    // receives a toast result: the replace text in cover mode, or the all-added
                    // text.
                    if (sizeOfChangedDownloadFilesList() > 0) {
                        if (isListenerNotNull) {
                            ReplaceFileBean rf = new ReplaceFileBean();
                            rf.type = 101;
                            rf.allFileNum = fileList.size();
                            rf.md5ChangedFilesNum = sizeOfChangedDownloadFilesList();
                            rf.fileName = changedDownloadFilesList.get(0).getName();
                            listener.onProcessSuccess(new HasMd5ChangedFilesResultHolder(rf));
                        }

                    } else {
                        if (isListenerNotNull) {
                            String toastString;
                            if(isCoverMode){
                                toastString=NetDiskApplication.getInstance()
                                        .getResources().getString(R.string.download_replace_toast);
                            }else{
                                toastString=NetDiskApplication.getInstance()
                                        .getResources().getString(R.string.download_file_all_added);                                
                            }
                            listener.onProcessSuccess(new AddInTransferListResultHolder(toastString,isCoverMode));
                        }
                    }
                }

            });

            asyncProcessDownloadFileThread.start();
        }
    }

    /**
     * onPreProcess is called on the caller's thread and onProcessSuccess on the worker thread.
     * onProcessFailed is never called in this class; the processors receive the listener and may
     * call it.
     */
    public static interface OnProcessLoadFileListener {
        void onPreProcess();

        void onProcessSuccess(LoadProcessResultHolder arg);

        void onProcessFailed();
    }

    private TransferTask getTransferTaskByRemoteUrl(String remoteUrl) {
        return scheduler.getUploadTaskByRemoteUrl(remoteUrl);
    }

    /**
     * The upload counterpart of changedDownloadFilesList, filled through
     * insertChangedUploadFile2List and emptied by a cover-mode pass of asyncProcessUploadFile.
     */
    private List<Uri> changedUploadFilesList = new ArrayList<Uri>();

    public int sizeOfChangedUploadFilesList() {
        return changedUploadFilesList.size();
    }

    public void clearChangedUploadFilesList() {
        changedUploadFilesList.clear();
    }

    /**
     * Null when no non-cover upload pass has created a maker, or once a pass,
     * clearUploadToastMaker or autoCoverChange has cleared it.
     */
    public String getUploadToast() {
        String toast = null;
        if (uploadToastMaker != null) {
            toast=uploadToastMaker.getToastString();
        }
        return toast;
    }

    /**
     * With no maker present this reports true, so no pending check counts as all legal.
     */
    public boolean isUploadFileAllLegal() {
        boolean isAllLegal=true;
        if(uploadToastMaker != null){
            isAllLegal=uploadToastMaker.isAllOk();
        }
        return isAllLegal;
    }
    
    public void clearUploadToastMaker() {
        uploadToastMaker = null;
    }

    public void insertChangedUploadFile2List(Uri uri) {
        if (null != uri) {
            changedUploadFilesList.add(uri);
        }
    }

    /**
     * 异步的来处理添加网盘数据的监听器
     * 
     * @param uploadFilesList 如果changedUploadFilesList不大于0，则为第一次初始化参数
     *            如果changedUploadFilesList大于0，则为ui手动提交的文件信息集合
     * @param destDir 添加的网盘路径
     * @param listener 反馈监听器
     */
    public void asyncProcessUploadFile(List<Uri> uploadFilesList, final String destDir,
            final boolean autoCoverChange, final OnProcessLoadFileListener listener) {

        final boolean isCoverMode;
        final List<Uri> uriList;
        if (sizeOfChangedUploadFilesList() > 0) {
            isCoverMode = true;
            uriList = changedUploadFilesList;
        } else {
            isCoverMode = false;
            uriList = uploadFilesList;
        }

        if (null != uriList) {
            final boolean isListenerNotNull = null != listener;
            if (isListenerNotNull) {
                listener.onPreProcess();
            }
            final boolean isCoverMd5ChangedListMode = isCoverMode;

            Thread asyncProcessUploadFileThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    int totalCount = uriList.size();
                    if (!isCoverMode) {
                        uploadToastMaker = new UploadToastMaker(totalCount);
                    }

                    for (Iterator<Uri> iterator = uriList.iterator(); iterator.hasNext();) {
                        Uri uri = iterator.next();
                        // Short-circuit order matters. In cover mode, or when the maker was
                        // cleared, calculateCounter is not called, so cover passes never change
                        // the toast counts.
                        if (isCoverMode || uploadToastMaker == null || uploadToastMaker.calculateCounter(uri)) {
                            String remoteUrl = getRemoteUrlByDestDirAndLocalUri(destDir, uri);
                            NetDiskLog.d(TAG, "remoteUrl = " + remoteUrl);
                            TransferTask oldTask = getTransferTaskByRemoteUrl(remoteUrl);
                            LoadProcesser processer = new UploadFileProcesserFactory(oldTask, uri,
                                    remoteUrl, isCoverMode || autoCoverChange).creatProcesser();
                            processer.setOnProcessLoadFileListener(listener);
                            processer.loadProcess();

                            if (isCoverMd5ChangedListMode) {
                                iterator.remove();
                            }
                        }

                    }
                    scheduler.start();
                    // The ReplaceFileBean uses type 100 here. destDir is added so the UI can
                    // resubmit the changed files to the same folder.
                    if (sizeOfChangedUploadFilesList() > 0) {
                        if (isListenerNotNull) {
                            ReplaceFileBean rf = new ReplaceFileBean();
                            rf.type = 100;
                            rf.destDir = destDir;
                            rf.allFileNum = uriList.size();
                            rf.md5ChangedFilesNum = sizeOfChangedUploadFilesList();
                            rf.fileName = FileHelper.getFileName(changedUploadFilesList.get(0)
                                    .getPath());
                            listener.onProcessSuccess(new HasMd5ChangedFilesResultHolder(rf));
                        }
                    } else {
                        // The toast result is sent only when a maker still exists, and the maker
                        // is then dropped, so a second reader gets null from getUploadToast.
                        if (isListenerNotNull && uploadToastMaker != null) {
                            String toastString = uploadToastMaker.getToastString();
                            listener.onProcessSuccess(new AddInTransferListResultHolder(toastString,isCoverMode));
                            uploadToastMaker = null;
                        }
                    }
                    // With autoCoverChange the maker is dropped even after a changed-files result,
                    // so no old counts leak into the next pass.
                    if(autoCoverChange){
                        uploadToastMaker = null;
                    }
                }

            });

            asyncProcessUploadFileThread.start();
        }
    }

    /**
     * Builds the remote path from destDir and the file name taken from the Uri's path. It returns
     * null when destDir is empty or the Uri is null.
     */
    private String getRemoteUrlByDestDirAndLocalUri(String destDir, Uri localUri) {
        String filePath = null;
        if (!TextUtils.isEmpty(destDir) && null != localUri) {
            String fileName = FileHelper.getFileName(localUri.getPath());
            NetDiskLog.d(TAG, "destDir " + destDir + " fileName " + fileName);
            filePath = FileHelper.getFilePath(destDir, fileName);
        }
        return filePath;
    }

    /**
     * Background worker that turns status messages into updateStatusBarState calls, one pass for
     * each queued message.
     */
    class UpdateTaskThread extends Thread {

        /**
         * Pairs of {type, taskId}. They are added under synchronized(updateTaskThread) in handler
         * and removed under synchronized(this) in run, which is the same monitor.
         */
        private final LinkedList<int[]> updates = new LinkedList<int[]>();

        /**
         * Called under this thread's monitor from handler. Each call queues one type and id.
         */
        public void setUpdateInfo(int type, int taskId) {
            updates.add(new int[] { type, taskId });
        }

        @Override
        public void run() {
            while (true) {
                int[] update;
                synchronized (this) {
                    try {
                        NetDiskLog.d(TAG,"UpdateTaskThread started");
                        // Each queued message gets one status-bar pass. An interrupt ends the
                        // thread.
                        while (updates.isEmpty()) {
                            // The while loop, rather than a single wait, stops a spurious wakeup
                            // from reaching removeFirst on an empty queue.
                            wait();
                        }
                        update = updates.removeFirst();
                    } catch (InterruptedException e) {
                        NetDiskLog.d(TAG, "UpdateTaskThread:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        return;
                    }
                }
                // The pass runs outside the thread's monitor, so handler can keep queueing while
                // the status bar is rebuilt, and updateLock keeps passes one at a time.
                synchronized (updateLock) {
                    updateStatusBarState(update[0], update[1]);
                }
            }
        }
    }

    /**
     * Counts upload candidates with the same checks and 1 GiB limit as addToUploadTaskList, for
     * the asynchronous path. A new maker is built for each non-cover pass with that pass's total,
     * so its counters begin at zero.
     */
    private class UploadToastMaker {
        private int zeroCount = 0;// 大小为0和不存在文件

        private int largeCount = 0; // 大文件

        private int addedCount = 0;

        private int folderCount = 0; // 文件夹

        private int totalCount;

        public UploadToastMaker(int totalCount) {
            this.totalCount = totalCount;
            init();

        }

        private void init() {
            zeroCount = 0;// 大小为0和不存在文件
            largeCount = 0; // 大文件
            addedCount = 0;
            folderCount = 0; // 文件夹
        }

        /**
         * 计算文件数量
         * @param uploadFileUri
         * @return  true,表示文件状态良好，false 表示异常文件
         */
        public boolean calculateCounter(Uri uploadFileUri) {
            // Each non-null Uri raises exactly one counter, and true means it passed every check.
            // A null Uri raises no counter and returns false, so the four counts can then add up
            // to less than totalCount.
            boolean isFileReadable=false;
            if (uploadFileUri != null) {
                // 返回true，表示满足条件，允许上传
                if (uploadFileUri != null && !"file".equals(uploadFileUri.getScheme())) {
                    zeroCount++;
                } else {
                    int idx = -1;
                    if (uploadFileUri != null && uploadFileUri.getPath() != null) {
                        idx = uploadFileUri.getPath().lastIndexOf('/');
                    }

                    if (-1 == idx) {
                        zeroCount++;
                    } else {
                        File file = new File(uploadFileUri.getPath());
                        if (!file.exists()) {
                            NetDiskLog.v(TAG, "file noexists");
                            zeroCount++;
                        } else if (file != null && file.isDirectory()) {
                            NetDiskLog.v(TAG, "file is directory");
                            folderCount++;
                        } else if (0 == file.length()) {
                            NetDiskLog.v(TAG, "file length" + file.length());
                            zeroCount++;
                        } else if (file.length() > 1073741824L) {
                            NetDiskLog.v(TAG, "max_file_size");
                            largeCount++;
                        } else {
                            addedCount++;
                            isFileReadable=true;
                        }
                    }
                }
            }
            return isFileReadable;
        }

        /**
         * True only when every Uri counted so far was accepted. A pass that skipped none therefore
         * reports all legal.
         */
        public boolean isAllOk() {
            return addedCount == totalCount;
        }

        /**
         * Uses the same selection table as addToUploadTaskList and resolves the chosen string
         * through the application context. The all-added string is the starting value, so it is
         * returned whenever no case matches.
         */
        public String getToastString() {
            int resToastId = R.string.upload_file_all_added;
            if (addedCount == totalCount) {
                resToastId = R.string.upload_file_all_added;
            } else if (addedCount == 0) {
                if (zeroCount != 0 && largeCount != 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_large_empty_dir_noadded;
                } else if (zeroCount != 0 && largeCount != 0 && folderCount == 0) {
                    resToastId = R.string.upload_file_part_large_empty_noadded;
                } else if (zeroCount != 0 && largeCount == 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_empty_dir_noadded;
                } else if (zeroCount == 0 && largeCount != 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_large_dir_noadded;
                } else {
                    if (zeroCount == totalCount) {
                        resToastId = R.string.upload_file_all_empty;
                    }
                    if (largeCount == totalCount) {
                        resToastId = R.string.upload_file_all_large;
                    }
                    if (folderCount == totalCount) {
                        resToastId = R.string.upload_file_all_dir;
                    }
                }

            } else {
                if (zeroCount != 0 && largeCount != 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_large_empty_dir_added;
                } else if (zeroCount != 0 && largeCount != 0 && folderCount == 0) {
                    resToastId = R.string.upload_file_part_large_empty_added;
                } else if (zeroCount != 0 && largeCount == 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_empty_dir_added;
                } else if (zeroCount == 0 && largeCount != 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_large_dir_added;
                } else if (zeroCount == 0 && largeCount == 0 && folderCount != 0) {
                    resToastId = R.string.upload_file_part_dir;
                } else if (zeroCount == 0 && largeCount != 0 && folderCount == 0) {
                    resToastId = R.string.upload_file_part_large;
                } else if (zeroCount != 0 && largeCount == 0 && folderCount == 0) {
                    resToastId = R.string.upload_file_part_empty;
                }
            }
            return NetDiskApplication.mContext.getString(resToastId);
        }

    }
    
    /**
     * 判断重试次数是否已超过上限
     * @param retryTime
     * @return
     */
    public static boolean getRetryTimes(int retryTime){
        boolean isSuccess;
        if(retryTime > 2){
            isSuccess=true;
        }else{
            isSuccess=false;
        }
        return isSuccess;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the manager. taskExecute
     * returns null and onTaskComplete does nothing, so the synchronized taskStart only passes on
     * to the base class.
     */
    public class TaskManagerHandler extends AbstractAsyncHandler<TaskQueryArgs> {
        public TaskManagerHandler(Context context) {
            super(context);
        }

        @Override
        public synchronized void taskStart(TaskQueryArgs args) {
            super.taskStart(args);
        }

        @Override
        public TaskQueryArgs taskExecute(TaskQueryArgs t) {
            return null;
        }

        @Override
        protected void onTaskComplete(TaskQueryArgs t) {
        }
    }
}
