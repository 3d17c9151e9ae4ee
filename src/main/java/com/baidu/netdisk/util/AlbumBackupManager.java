/*
 * Runs automatic album backup: it turns the photo and video auto-backup settings into one backup
 * mode, keeps a monitor flag for each media type, and either starts a scan or queues a request
 * when that type is already being added. queryAlbum checks the init, battery, network and deleting
 * conditions first. It then either enqueues Message objects on MessageQueue or starts the
 * TaskManager scheduler and a HandleAlbumBackup scan. After a backup, dealBackupFinish() sends a
 * TaskQueryArgs through the TaskQueryHandler, whose callback reaches
 * dealBackupFinish(TaskQueryArgs). That callback replays queued requests when nothing remains, or
 * publishes the remaining count.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.AsyncHandler.AbstractAsyncHandler;
import com.baidu.netdisk.AsyncHandler.TaskQueryArgs;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.logic.SettingLogic;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TaskQueryHandler;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.album.DCIMQueryHandler;
import com.baidu.netdisk.ui.album.HandleAlbumBackup;

public class AlbumBackupManager {
    private static final String TAG = "AlbumBackupManager";
    public static final int PHOTO_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int ALBUM_TYPE = 0;
    public static final int INIT_TYPE = -1;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an object that is not fully built.
     */
    private static volatile AlbumBackupManager _INSTANCE = null;
    /**
     * Written once, inside getInstance, with the mode current at that moment; dealBackupFinish()
     * reads it only in its final else branch.
     */
    private static int type = -1;

    /**
     * The monitor flags are written under the class lock but read without it in getMonitorByType;
     * volatile makes those reads see the latest writes.
     */
    private volatile boolean isPhotoMonitor;
    private volatile boolean isVideoMonitor;
    private Object album_lock = new Object();

    public HandleAlbumBackup handleBackup = new HandleAlbumBackup(NetDiskApplication.getInstance());
    /**
     * The listener sends each finished query result to dealBackupFinish(TaskQueryArgs), which
     * closes the loop started by dealBackupFinish().
     */
    private TaskQueryHandler queryHandler = new TaskQueryHandler(NetDiskApplication.mContext,
            new AbstractAsyncHandler.TaskCompleteListener<TaskQueryArgs>() {

                @Override
                public void taskComplete(final TaskQueryArgs respBody) {
                    dealBackupFinish(respBody);
                }
            });

    private AlbumBackupManager() {
    }

    public static AlbumBackupManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two racing
        // threads from each building an instance and each caching the type.
        if (_INSTANCE == null) {
            synchronized (AlbumBackupManager.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new AlbumBackupManager();
                    type = getType();
                    DCIMQueryHandler.getInstance(NetDiskApplication.getInstance());
                }
            }
        }
        return _INSTANCE;
    }

    public void setType() {
        synchronized (AlbumBackupManager.class) {
            // Re-reads the settings and overwrites both flags; for example, photo on and video off
            // gives isPhotoMonitor true and isVideoMonitor false.
            setMonitor(getType());
        }
    }

    /**
     * 获取备份类型
     *
     * @return ALBUM_TYPE：图片视频都开启 PHOTO_TYPE:只开启图片备份 VIDEO_TYPE：只开启视频备份 INIT_TYPE:图片视频都未开启（未同步或未开启都算）
     */
    public static int getType() {
        synchronized (AlbumBackupManager.class) {
            int t;
            // The settings are read on every call, so the result follows changes made after
            // getInstance cached its value; for example, only video on gives VIDEO_TYPE (2).
            if (NetDiskUtils.isPhotoAutoBackup() && NetDiskUtils.isVideoAutoBackup()) {
                t = ALBUM_TYPE;
            } else if (NetDiskUtils.isPhotoAutoBackup() && !NetDiskUtils.isVideoAutoBackup()) {
                t = PHOTO_TYPE;
            } else if (!NetDiskUtils.isPhotoAutoBackup() && NetDiskUtils.isVideoAutoBackup()) {
                t = VIDEO_TYPE;
            } else {
                t = INIT_TYPE;
            }
            return t;
        }
    }

    /**
     * 根据任务类型返回备份类型
     * @param type 任务类型（2：图片备份，3：视频备份）
     * @return
     */
    public int getTypeByTaskType(int type){
        int t;
        // Task code 2 maps to PHOTO_TYPE and 3 to VIDEO_TYPE; any other code, such as 1, gives
        // INIT_TYPE.
        if (type == 2){
            t = PHOTO_TYPE;
        }else if(type == 3){
            t = VIDEO_TYPE;
        }else{
            t = INIT_TYPE;
        }
        return t;
    }

    /**
     * 根据备份类型设置监听的图片视频开关
     *
     * @param type
     */
    private void setMonitor(int type) {
        // A value outside the four mode constants leaves both flags as they were.
        synchronized (AlbumBackupManager.class) {
            if (type == PHOTO_TYPE) {
                isPhotoMonitor = true;
                isVideoMonitor = false;
            } else if (type == VIDEO_TYPE) {
                isVideoMonitor = true;
                isPhotoMonitor = false;
            } else if (type == ALBUM_TYPE) {
                isVideoMonitor = true;
                isPhotoMonitor = true;
            } else if (type == INIT_TYPE) {
                isVideoMonitor = false;
                isPhotoMonitor = false;
            }
        }
    }

    public void setMonitorByType(boolean istrue, int type) {
        // Only PHOTO_TYPE and VIDEO_TYPE change a flag; ALBUM_TYPE or INIT_TYPE is ignored here.
        synchronized (AlbumBackupManager.class) {
            if (type == PHOTO_TYPE) {
                isPhotoMonitor = istrue;
            } else if (type == VIDEO_TYPE) {
                isVideoMonitor = istrue;
            }
        }
    }

    public boolean getMonitorByType(int type) {
        boolean flag = false;
        // ALBUM_TYPE and any unknown value fall to the last branch and report only the photo flag.
        if (type == PHOTO_TYPE) {
            flag = isPhotoMonitor;
        } else if (type == VIDEO_TYPE) {
            flag = isVideoMonitor;
        } else if (type == INIT_TYPE) {
            flag = false;
        } else {
            flag = isPhotoMonitor;
        }
        return flag;
    }

    public void queryAlbum() {
        // Each early return leaves nothing queued and nothing scanned, so a later call has to
        // start the backup again.
        if (!Common.isInitTaskOk) {
            NetDiskLog.v(TAG, "isInitTask failed");
            return;
        }
        if (BatteryPowerListener.lowPower) {
            NetDiskLog.v(TAG, "ElectricPowerListener.lowPower: = true");
            return;
        }
        if (TransferTask.signalNetwork) {
            return;
        }

        int mType = getType();
        if (mType == INIT_TYPE) {
            return;
        }
        if (AlbumState.getInstance().isDeleting()) {
            // During a delete the scan is not run; only the run-after-delete flag is raised.
            AlbumState.getInstance().setRunAfterDel(true);
            return;
        }
        // In single-type mode, a type that is still being added gets a queued Message instead of a
        // second scan; dealBackupFinish(TaskQueryArgs) replays it later.
        if (mType != ALBUM_TYPE && AlbumState.getInstance().isAdding(mType)) {
            MessageQueue.getInstance().enQueue(new Message(mType));
        } else {
            if (mType == ALBUM_TYPE) {
                /**
                 * 当前备份类型为全部类型
                 */
                if (AlbumState.getInstance().isAdding(PHOTO_TYPE)
                        && AlbumState.getInstance().isAdding(VIDEO_TYPE)) {
                    // Both types are busy, so a request is queued for each and no scan starts.
                    MessageQueue.getInstance().enQueue(new Message(PHOTO_TYPE));
                    MessageQueue.getInstance().enQueue(new Message(VIDEO_TYPE));
                } else if (AlbumState.getInstance().isAdding(VIDEO_TYPE)
                        && !AlbumState.getInstance().isAdding(PHOTO_TYPE)) {
                    /**video*/
                    MessageQueue.getInstance().enQueue(new Message(VIDEO_TYPE));
                } else if (!AlbumState.getInstance().isAdding(VIDEO_TYPE)
                        && AlbumState.getInstance().isAdding(PHOTO_TYPE)) {
                    /**photo*/
                    MessageQueue.getInstance().enQueue(new Message(PHOTO_TYPE));
                } else {
                    // Neither type is being added, so the scheduler starts and one scan runs with
                    // ALBUM_TYPE, covering both media.
                    TaskManager.getInstance(NetDiskApplication.getInstance()).startScheduler();
                    if (handleBackup != null) {
                        handleBackup.queryAlbum(mType);
                    }
                }
            } else {
                // Single-type mode with that type idle: the same start sequence, scanning only
                // that type.
                TaskManager.getInstance(NetDiskApplication.getInstance()).startScheduler();
                if (handleBackup != null) {
                    handleBackup.queryAlbum(mType);
                }
            }
        }
        NetDiskLog.v(TAG, "queryAlbum");
    }

    /**
     * 根据当前选定的备份类型检测任务是否可以备份
     * @param taskType
     * @return
     */
    public boolean checkType(int taskType) {
        // Checks the task against the live settings, not the mode cached in getInstance.
        return checkTypeByType(getType(), taskType);
    }

    /**
     * 根据备份类型检测任务是否可以备份：
     * <p/>
     * 如类型为全部：则都可以备份 如为图片：不能备份视频 如为视频：不能备份图片
     *
     * @param scanType 备份类型
     * @param taskType 任务类型（2：图片备份，3：视频备份）
     * @return
     */
    public boolean checkTypeByType(int scanType, int taskType) {
        // Trace: with PHOTO_TYPE and taskType 3 the result is false. A task code other than 2 or 3
        // gives true under every mode, including INIT_TYPE. An unrecognised scanType also gives
        // true.
        boolean result = false;
        boolean needCopy = true;
        if (scanType == INIT_TYPE) {
            if (taskType == 2 || taskType == 3) {
                needCopy = false;
            } else {
                needCopy = true;
            }
        } else if (scanType == ALBUM_TYPE) {
            needCopy = true;
        } else if (scanType == PHOTO_TYPE) {
            if (taskType == 3) {
                needCopy = false;
            } else {
                needCopy = true;
            }
        } else if (scanType == VIDEO_TYPE) {
            if (taskType == 2) {
                needCopy = false;
            } else {
                needCopy = true;
            }
        }
        result = needCopy;
        return result;
    }

    public Object getLock() {
        return album_lock;
    }

    /**
     * 完成当前备份后查询剩余的备份任务
     */
    synchronized public void dealBackupFinish() {
        // Locks on the instance, not on the class lock used elsewhere; the handler is rebuilt with
        // the same callback if it has been cleared.
        final TaskQueryArgs tparam = new TaskQueryArgs();
        if (queryHandler == null) {
            queryHandler = new TaskQueryHandler(NetDiskApplication.mContext, new AbstractAsyncHandler.TaskCompleteListener<TaskQueryArgs>() {
                        @Override
                        public void taskComplete(TaskQueryArgs respBody) {
                            dealBackupFinish(respBody);
                        }
                    });
        }
        // Resets the monitor flags from the current settings before querying, undoing any
        // setMonitorByType(false, …) from the last replay.
        setType();
        int mType = getType();

        // These task codes match the ones checkTypeByType and getTypeByTaskType use: 2 for photo
        // and 3 for video; both modes and no mode share 1.
        if(mType == ALBUM_TYPE || mType == INIT_TYPE){ //所有或未开启
            tparam.setTaskType(1);
        }else if(mType == PHOTO_TYPE){//图片
            tparam.setTaskType(2);
        }else if(mType == VIDEO_TYPE){//视频
            tparam.setTaskType(3);
        }else{
            tparam.setTaskType(type);
        }

        // State 10 is used only when Wi-Fi is on, power is not low and some backup is enabled;
        // every other case sends 104.
        if (NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)) {
            if (BatteryPowerListener.lowPower) {
                tparam.setTaskState(104);
            } else {
                if(mType == INIT_TYPE){
                    tparam.setTaskState(104);
                }else{
                    tparam.setTaskState(10);
                }
            }
        } else {
            tparam.setTaskState(104);
        }
        // The query runs asynchronously; its answer arrives at dealBackupFinish(TaskQueryArgs)
        // through the listener.
        queryHandler.taskStart(tparam);
    }

    /**
     * 检查当前备份是否还有任务
     *
     * @param tparam
     */
    public void dealBackupFinish(TaskQueryArgs tparam) {
        // A null result is logged and dropped, so no album end is reported for that round.
        if(tparam == null){
            NetDiskLog.e(TAG,"dealbackup args is null");
            return;
        }
        int remainCount = tparam.getCount();
        NetDiskLog.v(TAG, "remaincount=" + remainCount);
        // When nothing remains, queued requests for each type are replayed if that type's setting
        // is still on, or discarded if it is off.
        if (remainCount == 0) {
            if (MessageQueue.getInstance().getQueueSizeByType(PHOTO_TYPE) > 0) {
                // 检查排队的照片对列
                if (NetDiskUtils.isPhotoAutoBackup()) {
                    // The photo flag is cleared before the replay; queryAlbum runs before the
                    // photo queue is emptied.
                    AlbumBackupManager.getInstance().setMonitorByType(false, PHOTO_TYPE);
                    NetDiskLog.v(TAG, "deal album phopto queryAlbum");
                    AlbumBackupManager.getInstance().queryAlbum();
                    MessageQueue.getInstance().removeAllByType(PHOTO_TYPE);
                } else {
                    // Photo backup has been switched off since the request was queued, so the
                    // queue is cleared without scanning.
                    MessageQueue.getInstance().removeAllByType(PHOTO_TYPE);
                }
            }
            if (MessageQueue.getInstance().getQueueSizeByType(VIDEO_TYPE) > 0) {
                // 检查排队的视频对列
                if (NetDiskUtils.isVideoAutoBackup()) {
                    AlbumBackupManager.getInstance().setMonitorByType(false, VIDEO_TYPE);
                    NetDiskLog.v(TAG, "deal video queryAlbum");
                    AlbumBackupManager.getInstance().queryAlbum();
                    MessageQueue.getInstance().removeAllByType(VIDEO_TYPE);
                } else {
                    MessageQueue.getInstance().removeAllByType(VIDEO_TYPE);
                }
            }

            // The end notice tells SettingLogic whether the shared success counter is positive.
            if (Common.icon_backup_success_count > 0) {
                SettingLogic.getInstance().albumEnd(true);
            } else {
                SettingLogic.getInstance().albumEnd(false);
            }
        } else {
            // The count is stored in Common before the message is sent, so a handler of
            // MESSAGE_ALBUM_REMAIN_COUNT can read it from there.
            Common.album_backup_remain_count = remainCount;
            MessageUtil.send_msg(MessageUtil.MESSAGE_ALBUM_REMAIN_COUNT, 0, 0);
        }
    }

    /**
     * 返回SD卡下的DCIM目录
     *
     * @return
     */
    public String getDCIM() {
        // Appends "/DCIM" to the SD path; for example, a path of /mnt/sdcard gives
        // /mnt/sdcard/DCIM.
        return NetDiskUtils.getSDPath() + "/DCIM";
    }

}
