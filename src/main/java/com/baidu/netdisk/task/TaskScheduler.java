/*
 * Keeps three transfer queues (upload, download and album backup), each drained by its own worker
 * thread that sleeps until start() wakes it. Tasks enter through addTask, which routes them by
 * type and backup flag into a queue and into id, file-id and remote-URL lookup maps. Callers then
 * start, pause, remove or restart tasks by id or in bulk, and several of these end by calling
 * start(). A woken worker takes the first pending task of an allowed type and stops draining while
 * network, storage, battery or login conditions block it. Otherwise it runs the task synchronously
 * under a wake lock and a Wi-Fi lock. Each queue is guarded by its own lock object, which is also
 * reachable by callers.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.logic.SettingLogic;
import com.baidu.netdisk.ui.manager.FlowAlertDialogManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TaskScheduler {

    private static final String TAG = "TaskScheduler";

    /**
     * Selectors for the private bulk start, pause and restart methods; any other value falls to
     * their default branch and does nothing.
     */
    private static final int UPLOAD_TASK = 0;

    private static final int DOWNLOAD_TASK = 1;

    private List<TransferTask> uploadTasks = new LinkedList<TransferTask>();

    private List<TransferTask> downloadTasks = new LinkedList<TransferTask>();

    private List<TransferTask> albumTasks = new LinkedList<TransferTask>(); // 相册任务队列

    /**
     * Position in albumTasks of the most recently inserted real-time photo, or -1 before any;
     * photos go right after the previous photo and videos right after the last photo. Only init()
     * resets it.
     */
    private int photoIndex = -1;

    /**
     * Each queue list is read and changed under its matching lock; workers hold the lock only
     * while choosing a task, not while running it.
     */
    final Object uploadLock = new Object();
    final Object downloadLock = new Object();
    final Object albumLock = new Object();

    /**
     * Last photo or video task a worker handed to schedule; it is set before that transfer starts.
     */
    private TransferTask backupTask = null;

    /**
     * Id lookup for every task except album backup uploads, which live only in allAlbumMap;
     * startTask, pauseTask and removeTask(int) therefore reach non-backup tasks only.
     */
    private Map<Integer, TransferTask> allTaskMap = new HashMap<Integer, TransferTask>();

    private Map<Integer, TransferTask> allAlbumMap = new HashMap<Integer, TransferTask>(); // 相册任务map

    /**
     * Secondary indexes from a download's file id and an upload's remote URL to a task id,
     * resolved back to the task through allTaskMap.
     */
    private Map<String, Integer> fidTaskidMap = new HashMap<String, Integer>();

    private Map<String, Integer> remoteUrlTaskidMap = new HashMap<String, Integer>();

    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * scheduler; start() posts here so the mobile-data alert dialog is shown on that thread, not
     * on the caller's.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FlowAlertDialogManager.getInstance(NetDiskApplication.mContext)
            .showDialog();
        }
    };

    /**
     * The thread fields are declared further down, but field initializers run in textual order
     * before this body, so the threads exist here; they also follow the list and lock fields, so
     * each thread gets non-null ones.
     */
    TaskScheduler() {
        uploadThread.start();
        downloadThread.start();
        albumThread.start();
    }

    /**
     * 异步唤醒线程 来进行任务传输
     */
    void start() {
        // Mobile-data alert branch: taken once, only while mobile data is on, Wi-Fi-only transfer
        // is off and some upload or download is pending or running. No worker is woken in this
        // branch.
        if (NetDiskUtils.is2G3GEnabled(NetDiskApplication.mContext)
            && !Setting.getFlowAlertState()        //尚未显示
            && !NetDiskUtils.isWifiDownloadOnly()
            && getAllActiveTaskSize() > 0) {

            // Marked before posting so later calls take the else branch and wake the workers.
            Setting.setFlowAlertState(true);      //标记为已显示

            handler.sendEmptyMessage(0);

        }else{
            NetDiskLog.d(TAG, "TaskScheduler.start()");
            NetDiskLog.d(TAG, "uploadTime TaskScheduler.start() 2nd = " + System.currentTimeMillis());
            // stop() nulls the thread fields, so a null thread is replaced by a fresh one over the
            // same queue and lock, and the same wake-up is then sent to it.
            if (uploadThread != null) {
                synchronized (uploadThread) {
                    uploadThread.woken = true;
                    uploadThread.notify();
                }
            } else {
                uploadThread = new TransferThread(uploadTasks, uploadLock);
                uploadThread.start();
                synchronized (uploadThread) {
                    uploadThread.woken = true;
                    uploadThread.notify();
                }
            }
            if (downloadThread != null) {
                synchronized (downloadThread) {
                    downloadThread.woken = true;
                    downloadThread.notify();
                }
            } else {
                downloadThread = new TransferThread(downloadTasks, downloadLock);
                downloadThread.start();
                synchronized (downloadThread) {
                    downloadThread.woken = true;
                    downloadThread.notify();
                }
            }
            if (albumThread != null) {
                synchronized (albumThread) {
                    albumThread.woken = true;
                    albumThread.notify();
                }
            } else {
                albumThread = new TransferThread(albumTasks, albumLock);
                albumThread.start();
                synchronized (albumThread) {
                    albumThread.woken = true;
                    albumThread.notify();
                }
            }
        }

    }

    private TransferThread uploadThread = new TransferThread(uploadTasks, uploadLock);

    private TransferThread downloadThread = new TransferThread(downloadTasks, downloadLock);

    private TransferThread albumThread = new TransferThread(albumTasks, albumLock); // 实时备份线程

    /**
     * Worker for one queue: waits to be woken, then runs pending tasks one at a time on this
     * thread until none fits or a condition blocks them.
     */
    class TransferThread extends Thread {
        private List<TransferTask> tasks = null;
        private Object lock = null;
        /**
         * Set with notify() under this thread's monitor, so a wake-up sent before the thread
         * reaches wait() is not lost.
         */
        private boolean woken = false;
        TransferThread(List<TransferTask> tasks, Object lock) {
            this.tasks = tasks;
            this.lock = lock;
        }

        @Override
        public void run() {
            // isAlive() is always true for the running thread, so only an interrupt ends the loop.
            // An interrupt that arrives while a task runs stops the draining after that task and
            // ends the thread at the next wait().
            while (this.isAlive()) {
                synchronized (this) {
                    try {
                        NetDiskLog.d(TAG, "TransferThread started");
                        while (!woken) {
                            this.wait();
                        }
                        // Clearing the flag folds several start() calls made during one drain into
                        // a single extra pass.
                        woken = false;
                    } catch (InterruptedException e) {
                        NetDiskLog.d(TAG, "TransferThread:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        return;
                    }
                }
                // The emptiness check is unlocked; the lock is held only while scanning for the
                // first pending task whose type the album backup manager accepts, e.g. with
                // [failed A, pending B, pending C] B is chosen.
                while (!tasks.isEmpty() && !isInterrupted()) {
                    TransferTask task = null;
                    synchronized (lock) {
                        for (int i = 0; i < tasks.size(); i++) {
                            if (tasks.get(i).mState == Common.STATE_TASK_PENDING
                                    && AlbumBackupManager.getInstance().checkType(tasks.get(i).mType)) {
                                task = tasks.get(i);
                                break;
                            }
                        }
                    }
                    // No runnable task is left, so the worker goes back to waiting for the next
                    // start().
                    if (task == null) {
                        NetDiskLog.v(TAG, "task is null");
                        break;
                    }
                    // A blocking condition ends the pass without touching the task, so it is tried
                    // again on the next wake-up.
                    if (isTaskMatchCondition(task)) {
                        NetDiskLog.v(TAG, "task is not match condition");
                        break;
                    }
                    // Photo and video tasks are recorded as the current backup task and the album
                    // start is signalled before the transfer begins.
                    if (task.mType == TransferTask.TYPE_TASK_PHOTO
                        || task.mType == TransferTask.TYPE_TASK_VIDEO) {
                        setBackupTask(task);
                        SettingLogic.getInstance().albumStart();
                    }
                    // Blocks until the transfer returns; the next pass then rescans from the head
                    // of the queue.
                    schedule(task);
                }
            }
        }
    }

    // 线程停止
    /**
     * 注意：停止相册线程时，需同时把备份状态改为未运行，否则备份状态一直为true，线程无法重用。
     */
    void stop() {
        // Interrupting ends a worker at its next wait, or after its current task if one is
        // running; the nulled field makes start() build a new thread.
        if (uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        if (albumThread != null) {
            NetDiskLog.v(TAG, "albumThread stop");
            albumThread.interrupt();
            albumThread = null;
            AlbumState.getInstance().setRunning(false);
        }
    }

    /**
     * Null tasks are only logged and dropped.
     */
    void addTask(TransferTask task) {
        if (task == null) {
            NetDiskLog.v(TAG, "task is null");
        } else {
            NetDiskLog.d(TAG, task.getFileName() + " add  mastate = " + task.mState);
            classifyTask(task);
        }
    }

    /**
     * Backup uploads go only to the album queue and allAlbumMap; other uploads and all non-upload
     * tasks get an allTaskMap entry plus a queue slot. Duplicates are skipped by List.contains,
     * though the allTaskMap entry is already overwritten.
     */
    private void classifyTask(TransferTask task) {
        if ((task instanceof UploadTask) && ((UploadTask) task).getIsBackup()) {
        } else {
            this.allTaskMap.put(task.mTaskId, task);
        }
        if (task instanceof UploadTask) {
            if (((UploadTask) task).getIsBackup()) { // 相册备份
                synchronized (albumLock) {
                    if (!albumTasks.contains(task)) {
                        // Real-time photos: with queue [V1] and photoIndex -1, a photo makes
                        // photoIndex 0 and gives [P1, V1]; a second photo makes it 1 and gives
                        // [P1, P2, V1], so photos stay ahead of videos in arrival order.
                        if (task.mType == TransferTask.TYPE_TASK_PHOTO) { // 实时
                            photoIndex++;
                            if(photoIndex >= 0 && photoIndex < albumTasks.size()){
                                albumTasks.add(photoIndex, task);
                            }else if(photoIndex  >= albumTasks.size()){
                                albumTasks.add(task);
                            }
                        } else if (task.mType == TransferTask.TYPE_TASK_VIDEO) { // 补充
                            if (photoIndex == -1) {
                                albumTasks.add(task);
                            } else if (photoIndex + 1 < albumTasks.size()) {
                                albumTasks.add(photoIndex + 1, task);
                            } else {
                                albumTasks.add(task);
                            }
                        }
                        allAlbumMap.put(task.mTaskId, task);
                        NetDiskLog.v(TAG, "albumtask.addtask");
                    }
                }
            } else {
                synchronized (uploadLock) {
                    if (!uploadTasks.contains(task)) {
                        uploadTasks.add(task);
                        // A later upload with the same remote URL replaces this mapping.
                        if (task.mRemoteUrl != null) {
                            remoteUrlTaskidMap.put(task.mRemoteUrl, task.mTaskId);
                        }
                        NetDiskLog.d(TAG, task.getFileName() + " classifyTask  mastate = " + task.mState);
                    }
                }
            }
        } else {
            synchronized (downloadLock) {
                if (!downloadTasks.contains(task)) {
                    downloadTasks.add(task);
                    if (task.mFileId != null) {
                        fidTaskidMap.put(task.mFileId, task.mTaskId);
                    }
                }
            }
        }
    }

    /**
     * These getters return the live lists; callers that iterate them need the matching lock field
     * to avoid racing the workers.
     */
    List<TransferTask> getUploadTasks() {
        return uploadTasks;
    }

    List<TransferTask> getDownloadTasks() {
        return downloadTasks;
    }

    List<TransferTask> getAlbumTasks() {
        synchronized (albumLock) {
            return albumTasks;
        }
    }

    Object getAlbumLock() {
        return albumLock;
    }

    Map<Integer, TransferTask> getAlbumMap() {
        return allAlbumMap;
    }

    /**
     * Failed tasks and any state other than running or pending count as paused; an empty queue
     * yields true.
     */
    boolean isUploadTasksAllPause() {
        synchronized (uploadLock) {
            for (TransferTask task : uploadTasks) {
                if (task.getTaskState() instanceof RunningState
                        || task.getTaskState() instanceof PendingState) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same rule as for uploads, applied to the download queue.
     */
    boolean isDownloadTasksAllPause() {
        synchronized (downloadLock) {
            for (TransferTask task : downloadTasks) {
                if (task.getTaskState() instanceof RunningState
                        || task.getTaskState() instanceof PendingState) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * True if the chosen queue holds any running, pending or paused task; a queue of only failed
     * tasks gives false.
     */
    boolean isLoadingGroupExist(boolean isUploadList) {
        List<TransferTask> tasks = null;
        Object lock = null;
        if (isUploadList) {
            tasks = uploadTasks;
            lock = uploadLock;
        } else {
            tasks = downloadTasks;
            lock = downloadLock;
        }
        synchronized (lock) {
            for (TransferTask task : tasks) {
                if (task.getTaskState() instanceof RunningState
                        || task.getTaskState() instanceof PendingState
                        || task.getTaskState() instanceof PauseState) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Drops the task from every index and from whichever of the upload and download queues holds
     * it, then deletes its stored row by task id.
     */
    private void removeTask(TransferTask task) {
        allTaskMap.remove(task.mTaskId);
        if (task.mFileId != null) {
            fidTaskidMap.remove(task.mFileId);
        }
        if (task.mRemoteUrl != null) {
            remoteUrlTaskidMap.remove(task.mRemoteUrl);
        }
        synchronized (uploadLock) {
            uploadTasks.remove(task);
        }
        synchronized (downloadLock) {
            downloadTasks.remove(task);
        }
        TaskDBManager.deleteTask(NetDiskApplication.mContext, task.mTaskId);
    }

    /**
     * Runs the task synchronously on the calling worker; a partial wake lock keeps the CPU on and
     * a full Wi-Fi lock keeps the radio up for the transfer, both created per call and released in
     * finally even if start throws.
     */
    private void schedule(TransferTask task) {
        dump();
        if (task != null) {
            Context context = NetDiskApplication.mContext;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "TaskScheduler");
            wl.acquire();

            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "TaskScheduler");

            try {
                // While the signalNetwork flag is set the task is not started, yet the wake lock
                // already taken is still released.
                if (!TransferTask.signalNetwork) {
                    if (!wifiLock.isHeld()) {
                        wifiLock.acquire();
                    }

                    NetDiskLog.i(TAG, "-----------------transfer start------------------------------");
                    task.start(context);
                    NetDiskLog.i(TAG, "-----------------transfer end  ------------------------------");
                }
            } finally {
                if (wl != null) {
                    wl.release();
                }
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
    }

    private void dump() {
    }

    /**
     * A failed task moves to the queue tail so queued tasks keep their turn, e.g. [F, P1, P2]
     * becomes [P1, P2, F]; start() is called even for an unknown id.
     */
    void startTask(int id) {
        TransferTask t = allTaskMap.get(id);
        if (t != null) {
            if (t instanceof UploadTask) {
                if (t.getTaskState() instanceof FailedState) {
                    synchronized (uploadLock) {
                        // 把失败的上传任务放到队列尾部
                        uploadTasks.remove(t);
                        uploadTasks.add(t);
                    }
                }
            } else {
                if (t.getTaskState() instanceof FailedState) {
                    synchronized (downloadLock) {
                        // 把失败的下载任务放到队列尾部
                        downloadTasks.remove(t);
                        downloadTasks.add(t);
                    }
                }
            }
            t.start(NetDiskApplication.mContext);
        }
        start();
    }

    /**
     * Unknown ids, album backup ids among them, are ignored.
     */
    void pauseTask(int id) {
        TransferTask t = allTaskMap.get(id);
        if (t != null) {
            t.pause(NetDiskApplication.mContext);
        }
    }

    /**
     * The task's own remove runs first, then its indexes, queue slot and stored row are dropped.
     */
    void removeTask(int id) {
        TransferTask t = allTaskMap.get(id);
        if (t != null) {
            t.remove(NetDiskApplication.mContext);
            removeTask(t);
        }
    }

    /**
     * Each List.remove(Object) call drops the first equal element; a true result steps i and size
     * back, so removal repeats until no copy is left, e.g. size 3 with one match: removed at i=0,
     * then two misses end the loop. Ids of zero or less are ignored.
     */
    void removeAlbumTask(int taskId) {

        synchronized (albumLock) {
            if (allAlbumMap != null && allAlbumMap.size() > 0 && taskId > 0) {
                int size = albumTasks.size();
                for (int i = 0; i < size; i++) {
                    boolean empty = albumTasks.remove(allAlbumMap.get(taskId));
                    if (empty) {
                        i--;
                        size--;
                    }
                }
            }
        }
    }

    /**
     * Only tasks indexed in allTaskMap are removed, so album backup tasks stay queued.
     */
    void deleteAllTask() {
        Set<Integer> keys = allTaskMap.keySet();
        // 遍历副本，removeTask 会修改 allTaskMap
        Iterator<Integer> t = new ArrayList<Integer>(keys).iterator();
        while (t.hasNext()) {
            removeTask(t.next());
        }
    }

    /**
     * Clears queues and indexes; photoIndex returns to -1 under the album lock so the next photo
     * goes to the head.
     */
    void init() {
        synchronized (uploadLock) {
            uploadTasks.clear();
        }
        synchronized (downloadLock) {
            downloadTasks.clear();
        }
        synchronized (albumLock) {
            albumTasks.clear();
            photoIndex = -1;
        }
        allTaskMap.clear();
        fidTaskidMap.clear();
        remoteUrlTaskidMap.clear();
    }

    TransferTask getTaskByID(int id) {
        return allTaskMap.get(id);
    }

    /**
     * Two-step lookup from file id to task id to task; null if either step finds nothing.
     */
    TransferTask getDownloadTaskByFileID(String fileId) {
        if (fileId != null && fidTaskidMap.containsKey(fileId)) {
            Integer taskId = fidTaskidMap.get(fileId);
            return allTaskMap.get(taskId);
        }
        return null;
    }

    /**
     * Same two-step lookup, keyed by remote URL.
     */
    TransferTask getUploadTaskByRemoteUrl(String remoteUrl) {
        if (remoteUrl != null && remoteUrlTaskidMap.containsKey(remoteUrl)) {
            Integer taskId = remoteUrlTaskidMap.get(remoteUrl);
            return allTaskMap.get(taskId);
        }
        return null;
    }

    /**
     * 判断任务当前是否不满足传输条件
     */
    private boolean isTaskMatchCondition(TransferTask task) {
        // True, meaning the task must wait, if any holds: the signalNetwork flag; no network;
        // Wi-Fi-only mode without Wi-Fi; a download with too little SD card space; low battery for
        // a photo or video; a null or empty login token; or a photo or video without Wi-Fi or
        // without an SD card.
        return (TransferTask.signalNetwork || !NetDiskUtils.hasNetWork(NetDiskApplication.mContext)
                || (NetDiskUtils.isWifiDownloadOnly() && !NetDiskUtils.isWifiEnabled(NetDiskApplication
                        .mContext)) || (task.mType == TransferTask.TYPE_TASK_DOWNLOAD && !NetDiskUtils.isSDCardEnough())
                || (BatteryPowerListener.lowPower && (task.mType == TransferTask.TYPE_TASK_VIDEO || task.mType == TransferTask.TYPE_TASK_PHOTO))
                || (AccountUtils.getBduss() == null || "".equals(AccountUtils.getBduss())) ||
                ((task.mType == TransferTask.TYPE_TASK_PHOTO || task.mType == TransferTask.TYPE_TASK_VIDEO) && (!NetDiskUtils
                        .isWifiEnabled(NetDiskApplication.getInstance()) || !NetDiskUtils.isSDCardExists())));
    }

    void setBackupTask(TransferTask task) {
        backupTask = task;
    }

    TransferTask getBackupTask() {
        return backupTask;
    }

    void startAllUploadTask() {
        startAllTask(UPLOAD_TASK);
    }

    void startAllDownloadTask() {
        startAllTask(DOWNLOAD_TASK);
    }

    void pauseAllUploadTask() {
        pauseAllTask(UPLOAD_TASK);
    }

    void pauseAllDownloadTask() {
        pauseAllTask(DOWNLOAD_TASK);
    }

    void pendingAlbumTask() {
        pendingBackupTask();
    }

    void restartAllFailedUploadTask() {
        restartAllFailedTask(UPLOAD_TASK);
    }

    void restartAllFailedDownloadTask() {
        restartAllFailedTask(DOWNLOAD_TASK);
    }

    /**
     * Starts every paused task in the chosen queue, then calls start() to wake the workers or show
     * the mobile-data alert.
     */
    private void startAllTask(int taskType) {
        switch (taskType) {
            case UPLOAD_TASK:
                synchronized (uploadLock) {
                    for (TransferTask task : uploadTasks) {
                        if (task.getTaskState() instanceof PauseState) {
                            task.start(NetDiskApplication.mContext);
                        }
                    }
                }
                start();
                break;
            case DOWNLOAD_TASK:
                synchronized (downloadLock) {
                    for (TransferTask task : downloadTasks) {
                        if (task.getTaskState() instanceof PauseState) {
                            task.start(NetDiskApplication.mContext);
                        }
                    }
                }
                start();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses pending and running tasks of the chosen queue; start() is still called afterwards.
     */
    private void pauseAllTask(int taskType) {
        switch (taskType) {
            case UPLOAD_TASK:
                synchronized (uploadLock) {
                    for (TransferTask task : uploadTasks) {
                        if (task.getTaskState() instanceof PendingState
                                || task.getTaskState() instanceof RunningState) {
                            task.pause(NetDiskApplication.mContext);
                        }
                    }
                }
                start();
                break;
            case DOWNLOAD_TASK:
                synchronized (downloadLock) {
                    for (TransferTask task : downloadTasks) {
                        if (task.getTaskState() instanceof PendingState
                                || task.getTaskState() instanceof RunningState) {
                            task.pause(NetDiskApplication.mContext);
                        }
                    }
                }
                start();
                break;
            default:
                break;
        }
    }

    /**
     * Every pending or running album task gets a fresh PendingState, so running backups are put
     * back to waiting.
     */
    private void pendingBackupTask() {
        synchronized (albumLock) {
            for (TransferTask task : albumTasks) {
                if (task.getTaskState() instanceof PendingState
                        || task.getTaskState() instanceof RunningState) {
                    task.setTaskState(new PendingState(task));
                }
            }
        }
    }

    /**
     * Failed tasks are first copied into a separate list, since removing and re-adding them while
     * iterating the queue itself would throw ConcurrentModificationException; each then moves to
     * the tail and starts, keeping their relative order.
     */
    private void restartAllFailedTask(int taskType) {
        switch (taskType) {
            case UPLOAD_TASK:
                synchronized (uploadLock) {
                    List<TransferTask> failedTasks = getFailedTasks(uploadTasks);
                    for (TransferTask task : failedTasks) {
                        uploadTasks.remove(task);
                        uploadTasks.add(task);
                        task.start(NetDiskApplication.mContext);
                    }
                    failedTasks.clear();
                }
                start();
                break;
            case DOWNLOAD_TASK:
                synchronized (downloadLock) {
                    List<TransferTask> failedTasks = getFailedTasks(downloadTasks);
                    for (TransferTask task : failedTasks) {
                        downloadTasks.remove(task);
                        downloadTasks.add(task);
                        task.start(NetDiskApplication.mContext);
                    }
                    failedTasks.clear();
                }
                start();
                break;
            default:
                break;
        }
    }

    /**
     * Unlocked scan; both callers already hold the queue's lock.
     */
    private List<TransferTask> getFailedTasks(List<TransferTask> allTasks) {
        List<TransferTask> failedTasks = new ArrayList<TransferTask>();
        for (TransferTask task : allTasks) {
            if (task.getTaskState() instanceof FailedState) {
                NetDiskLog.d(TAG, "add failed task " + task.mFileName);
                failedTasks.add(task);
            }
        }
        return failedTasks;
    }

    /**
     * Counts pending tasks in the download and upload queues; album tasks are not included.
     */
    int getAllPendingTaskSize() {
        int size = 0;
        synchronized (downloadLock) {
            for (TransferTask task : downloadTasks) {
                if (task.getTaskState() instanceof PendingState) {
                    size++;
                }
            }
        }
        synchronized (uploadLock) {
            for (TransferTask task : uploadTasks) {
                if (task.getTaskState() instanceof PendingState) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * True if any upload is pending or running, otherwise false if any download is, otherwise
     * true; e.g. one running download with idle uploads gives false.
     */
    boolean getTransferTaskListType() {
        synchronized (uploadLock) {
            for (TransferTask task : uploadTasks) {
                if (task.getTaskState() instanceof PendingState
                        || task.getTaskState() instanceof RunningState) {
                    return true;
                }
            }
        }
        synchronized (downloadLock) {
            for (TransferTask task : downloadTasks) {
                if (task.getTaskState() instanceof PendingState
                        || task.getTaskState() instanceof RunningState) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Pending plus running tasks over downloads and uploads; start() shows the mobile-data alert
     * only when this is above zero.
     */
    int getAllActiveTaskSize() {
        int size = 0;
        synchronized (downloadLock) {
            for (TransferTask task : downloadTasks) {
                if ((task.getTaskState() instanceof PendingState) ||
                    (task.getTaskState() instanceof RunningState)) {
                    size++;
                }
            }
        }
        synchronized (uploadLock) {
            for (TransferTask task : uploadTasks) {
                if ((task.getTaskState() instanceof PendingState) ||
                    (task.getTaskState() instanceof RunningState)) {
                    size++;
                }
            }
        }
        return size;
    }
}
