/*
 * Watches the media store's photo and video albums and queues new files for album backup. Two
 * AlbumCursorLoaders are given photoHandler and videoHandler. On ALBUM_NUM_CHANGE, queryAlbum
 * reads AlbumBackupManager's type (1 photos, 2 videos, 0 both), marks that type as adding in
 * AlbumState and asks NetDiskUtils to load the items, or queues a MessageQueue entry when the type
 * is already adding. A loaded list triggers creation of the backup folder and is kept until the
 * handler gets what 2, which hands it to AsyncAddTask to add the files to TaskManager's album
 * list; what 3, an empty list or no Wi-Fi ends the round.
 */
package com.baidu.netdisk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.album.AlbumCursorLoader;
import com.baidu.netdisk.ui.album.FileLoadThread;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CreateFolderHelper;
import com.baidu.netdisk.util.MessageQueue;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/*
 * 相册新增文件检测
 * */
public class AlbumBackupService extends Service {

    /**
     * The external video table watched by videoLoader; the photo loader uses
     * FileLoadThread.ALBUM_URI instead.
     */
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private static final String TAG = "AlbumBackupService";

    private AlbumCursorLoader photoLoader;

    private AlbumCursorLoader videoLoader;

    public static final String[] videoProjection = {MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA};

    /**
     * Newest videos first, by the date they were added.
     */
    public static final String video_order = MediaStore.Video.Media.DATE_ADDED
            + " desc";

    public static final String video_selection = MediaStore.Video.Media.DATA
            + " like ?  ";

    /**
     * LIKE pattern for the ? in video_selection: it matches any path with a DCIM directory, e.g.
     * /sdcard/DCIM/Camera/a.mp4.
     */
    public static final String[] video_selectionArgs = {"%/DCIM/%"};

    public static final String HAS_UNBACKUP_ALBUM = "has_unbackup_album";

    // 检测到文件数量改变
    public static final int ALBUM_NUM_CHANGE = 1;

    /**
     * Handler what code for a finished item load, with arg1 the index stored in mPhotoIndex or
     * mVideoIndex and arg2 the type; it stays clear of the codes 1, 2 and 3 that the handlers also
     * switch on.
     */
    public static final int MSG_MEDIA_ITEM_LOADED = 10005;

    public String STR_UPLOAD_PATH = Common.ALBUM_BACKUP_DIR;

    /**
     * When true, doInBackground logs every URI before queuing it.
     */
    private boolean DBG = false;

    /**
     * Last loaded item list, written by dealItemLoaded; each handler keeps its own reference in
     * mPhotoArray or mVideoArray. All of these run on the main thread.
     */
    private LinkedList<MediaFileItem> array = null;

    /**
     * Emptied in place by AsyncAddTask.onPostExecute once its files are queued, because that task
     * holds the same list.
     */
    private LinkedList<MediaFileItem> mPhotoArray = null;

    private LinkedList<MediaFileItem> mVideoArray = null;

    /**
     * Started by onCreate only when a registration failed; onDestroy interrupts it.
     */
    private Thread initThread;

    private ArrayList<Uri> myUris = new ArrayList<Uri>();

    /**
     * The type from arg2 of the last photo load; what 2 and what 3 reuse it, so a load has to
     * arrive before either.
     */
    private int mPhotoHandlerType;

    private int mVideoHandlerType;

    /**
     * Written by photoHandler on MSG_MEDIA_ITEM_LOADED and read back as pos when what 2 arrives.
     */
    private int mPhotoIndex;

    // Same as mPhotoIndex, for videoHandler.
    private int mVideoIndex;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients in the same process reach the instance through LocalBinder.getService.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetDiskLog.i(TAG, "backupService onCreate");
        // Both loaders must exist before registering; if either registration below fails, the
        // retry thread takes over.
        loaderInit();
        boolean isRegister = photoLoader.registerAlbumChange();
        boolean isVideoRegister = videoLoader.registerAlbumChange();
        if (!(isRegister && isVideoRegister)) {
            // 注册失败继续注册，注册成功则注销线程
            initThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean isSuccess = false;
                    // Retries every second until registration succeeds or onDestroy interrupts
                    // this thread.
                    while (!isSuccess) {
                        try {
                            // Sleeping first paces attempts at one per second; an interrupt from
                            // onDestroy during the sleep ends the thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Shares the lock of the synchronized onDestroy, so a retry cannot rebuild
                        // loaders while onDestroy tears them down; the interrupt check catches an
                        // onDestroy that ran between the sleep and this lock.
                        synchronized (AlbumBackupService.this) {
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            // Each attempt unregisters and replaces both loaders, so both
                            // registrations are redone even if one had already succeeded.
                            photoLoader.unRegisterAlbumChange();
                            videoLoader.unRegisterAlbumChange();
                            loaderInit();
                            if (photoLoader.registerAlbumChange()
                                    && videoLoader.registerAlbumChange()) {
                                isSuccess = true;
                                return;
                            } else {
                                isSuccess = false;
                            }
                        }

                    }
                }
            });
            initThread.start();
        }
    }

    public class LocalBinder extends Binder {
        public AlbumBackupService getService() {
            NetDiskLog.i(TAG, "local bind");
            return AlbumBackupService.this;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        NetDiskLog.i(TAG, "backupService onStart");
    }

    /**
     * Builds fresh loaders that sort by date added, newest first, and post to their own handler.
     * It does not unregister the old loaders, so the retry thread unregisters them before calling
     * it.
     */
    private void loaderInit() {
        photoLoader = new AlbumCursorLoader(FileLoadThread.ALBUM_URI,
                FileLoadThread.projection, "_data like ?  ",
                FileLoadThread.selectionArgs, "date_added desc",
                photoHandler);
        videoLoader = new AlbumCursorLoader(VIDEO_URI, videoProjection,
                video_selection, video_selectionArgs, video_order, videoHandler);
    }

    @Override
    public synchronized void onDestroy() {

        NetDiskLog.d(TAG, "Albumservice onDestroy");
        if (initThread != null) {
            initThread.interrupt();
        }
        if (photoLoader != null) {
            photoLoader.unRegisterAlbumChange();
            photoLoader.reset();
            photoLoader = null;
        }
        if (videoLoader != null) {
            videoLoader.unRegisterAlbumChange();
            videoLoader.reset();
            videoLoader = null;
        }
        super.onDestroy();
    }

    private void dealAlbumChange() {
        queryAlbum();
        NetDiskLog.v(TAG, "ALBUM_NUM_CHANGE");
    }

    /**
     * Keeps the list in array for the calling handler to copy. A non-empty list starts creating
     * Common.ALBUM_BACKUP_DIR under the root, with videoHandler as the callback for type 2 and
     * photoHandler for types 0 and 1; any other type creates nothing.
     */
    @SuppressWarnings("unchecked")
    private synchronized void dealItemLoaded(Message msg, int type) {
        array = (LinkedList<MediaFileItem>) msg.obj;
        if (array != null && array.size() > 0) {
            if (type == 1) {
                CreateFolderHelper createFolder = new CreateFolderHelper(
                        NetDiskApplication.getInstance(), photoHandler, "/",
                        Common.ALBUM_BACKUP_DIR, 1);
                createFolder.CreateFolder();
            } else if (type == 2) {

                CreateFolderHelper createFolder = new CreateFolderHelper(
                        NetDiskApplication.getInstance(), videoHandler, "/",
                        Common.ALBUM_BACKUP_DIR, 1);
                createFolder.CreateFolder();
            } else if (type == 0) {

                CreateFolderHelper createFolder = new CreateFolderHelper(
                        NetDiskApplication.getInstance(), photoHandler, "/",
                        Common.ALBUM_BACKUP_DIR, 1);
                createFolder.CreateFolder();
            }
            NetDiskLog.v(TAG, "createPhotoFolder");
        } else {
            // An empty list ends this round: album-change flags are reset, the manager type is
            // reset and the adding state is cleared. Any type except 2 reaches the else branch and
            // resets both loaders while they exist.
            if (photoLoader != null && type == 1) {
                photoLoader.setAlbumChange(false);
            }
            if (videoLoader != null && type == 2) {
                videoLoader.setAlbumChange(false);
            } else if (photoLoader != null && videoLoader != null) {
                photoLoader.setAlbumChange(false);
                videoLoader.setAlbumChange(false);
            }
            // Clearing the manager type and the adding flag lets the next album change start a
            // query instead of being queued.
            AlbumBackupManager.getInstance().setType();
            AlbumState.getInstance().setAdding(false, type);

        }
    }

    /*
     * 相册数量发生改变时，检测类型开始查询图片/视频列表
     */
    private void queryAlbum() {
        AlbumBackupManager.getInstance();
        // Type 0 covers photos and videos together, 1 photos only and 2 videos only, as the
        // branches below route them.
        int type = AlbumBackupManager.getType();
        if (type != 0) {
            // 只查询图片/只查询视频
            if (type != 0 && AlbumState.getInstance().isAdding(type)) {
                // This type already has a query running, so the change is queued in MessageQueue
                // rather than starting a second query.
                MessageQueue.getInstance().enQueue(
                        new com.baidu.netdisk.util.Message(type));

            } else {
                // 当前类型没有在添加中，则开始查询
                if (type == 1 && !AlbumState.getInstance().isAdding(type)) {
                    // 启动相册备份队列
                    TaskManager.getInstance(NetDiskApplication.getInstance())
                            .startScheduler();
                    // The flag is set before the query is posted, so a change that arrives
                    // meanwhile takes the queueing branch above.
                    AlbumState.getInstance().setAdding(true, type);
                    NetDiskUtils.queryAlbum(photoHandler, NetDiskApplication
                            .getInstance(), AlbumBackupManager.getInstance()
                            .getDCIM(), MSG_MEDIA_ITEM_LOADED, type);
                } else if (type == 2 && !AlbumState.getInstance().isAdding(type)) {
                    AlbumState.getInstance().setAdding(true, type);
                    NetDiskUtils.queryAlbum(videoHandler, NetDiskApplication
                            .getInstance(), AlbumBackupManager.getInstance()
                            .getDCIM(), MSG_MEDIA_ITEM_LOADED, type);
                }
            }

        } else {
            // 同时查询图片和视频
            if (AlbumState.getInstance().isAdding(1) && AlbumState.getInstance().isAdding(2)) {
                // 第一阶段查询图片，第二阶段查询视频
                MessageQueue.getInstance().enQueue(
                        new com.baidu.netdisk.util.Message(1));
                MessageQueue.getInstance().enQueue(
                        new com.baidu.netdisk.util.Message(2));
            } else {
                // 根据AlbumState的状态查询
                if (AlbumState.getInstance().isAdding(2)
                        && !AlbumState.getInstance().isAdding(1)) {
                    // 视频正在添加，则查询图片
                    MessageQueue.getInstance().enQueue(
                            new com.baidu.netdisk.util.Message(2));
                    // Only the photo query starts now; the video side is left to the queued type 2
                    // entry.
                    AlbumState.getInstance().setAdding(true, 1);
                    NetDiskUtils.queryAlbum(photoHandler, NetDiskApplication
                            .getInstance(), AlbumBackupManager.getInstance()
                            .getDCIM(), MSG_MEDIA_ITEM_LOADED, 1);

                } else if (!AlbumState.getInstance().isAdding(2)
                        && AlbumState.getInstance().isAdding(1)) {
                    // 图片正在添加，则查询视频
                    MessageQueue.getInstance().enQueue(
                            new com.baidu.netdisk.util.Message(1));
                    // The mirror case: only the video query starts, and photos wait in the queued
                    // type 1 entry.
                    AlbumState.getInstance().setAdding(true, 2);
                    NetDiskUtils.queryAlbum(videoHandler, NetDiskApplication
                            .getInstance(), AlbumBackupManager.getInstance()
                            .getDCIM(), MSG_MEDIA_ITEM_LOADED, 2);

                } else {
                    // 视频图片都没在查询
                    // 启动相册备份队列
                    TaskManager.getInstance(NetDiskApplication.getInstance())
                            .startScheduler();
                    // type is 0 here, so both the adding flag and the photo load use type 0;
                    // dealItemLoaded and AsyncAddTask then treat the list as photos followed by
                    // videos.
                    AlbumState.getInstance().setAdding(true, type);
                    NetDiskUtils.queryAlbum(photoHandler, NetDiskApplication
                            .getInstance(), AlbumBackupManager.getInstance()
                            .getDCIM(), MSG_MEDIA_ITEM_LOADED, type);
                }

            }
        }

    }

    /*
     * 照片加入备份列表
     */
    private void addToBackupList(LinkedList<MediaFileItem> array, int type,
            int pos) {
        // NetDiskUtils turns the items into URIs; the task also keeps the item list so it can
        // empty it once the files are queued.
        NetDiskLog.v(TAG, "addToBackupList");
        ArrayList<Uri> uris = NetDiskUtils.addToBackupList(array);
        AsyncAddTask addTask = new AsyncAddTask();
        addTask.mItems = array;
        addTask.execute(uris, type, pos);
    }

    /*
     * 添加任务至传输队列的异步线程
     */
    class AsyncAddTask extends AsyncTask<Object, Void, Integer> {

        /**
         * The same list object as mPhotoArray or mVideoArray, so clearing it empties those too.
         */
        private LinkedList<MediaFileItem> mItems;

        /**
         * Runs on the main thread after doInBackground: it clears the adding flag of the returned
         * type and reports the finished round to AlbumBackupManager.
         */
        @Override
        protected void onPostExecute(Integer type) {

            // mItems is the list handed to addToBackupList for this task.
            mItems.clear();
            AlbumState.getInstance().setAdding(false, type.intValue());
            AlbumBackupManager.getInstance().dealBackupFinish();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... array) {
            // The argument order follows the execute call in addToBackupList: URI list, type, pos.
            ArrayList<Uri> uris = (ArrayList<Uri>)array[0];
            int type = (Integer)array[1];
            // 接壤的游标
            int pos = (Integer)array[2];
            // With no URI list, nothing is queued.
            if (uris == null) {
                return null;
            }
            if (DBG && uris != null) {
                int i = 0;
                for (Uri uri : uris) {
                    NetDiskLog.i(TAG, "File " + i + uri.toString());
                    ++i;
                }
            }

            // 将所有需要加入的文件加入队列
            if (type == 0) {
                if (pos != -1 && uris != null) {
                    TaskManager.getInstance(AlbumBackupService.this)
                            .addToAlbumList(AlbumBackupService.this,
                                    NetDiskUtils.subList(uris, 0, pos),
                                    Common.ALBUM_BACKUP_DIR, false, true,
                                    1);
                    if (uris.size() != pos + 1) {
                        TaskManager.getInstance(AlbumBackupService.this)
                                .addToAlbumList(AlbumBackupService.this,
                                        NetDiskUtils.subList(uris, pos + 1,
                                                uris.size() - 1),
                                        Common.ALBUM_BACKUP_DIR, false, true,
                                        2);
                    }
                } else {
                    // A pos of -1 means no photos: the range becomes (0, size - 1), e.g. (0, 4)
                    // for five URIs, all added as videos.
                    if (uris != null) {
                        TaskManager.getInstance(AlbumBackupService.this)
                                .addToAlbumList(AlbumBackupService.this,
                                        NetDiskUtils.subList(uris, pos + 1,
                                                uris.size() - 1),
                                        Common.ALBUM_BACKUP_DIR, false, true,
                                        2);
                    }
                }
            } else if (type != -1) {
                TaskManager.getInstance(AlbumBackupService.this)
                        .addToAlbumList(AlbumBackupService.this, uris,
                                Common.ALBUM_BACKUP_DIR, false, true, type);

            }
            // onPostExecute uses this type to clear the matching adding flag.
            return type;
        }

    }

    /**
     * Created with the service on the main thread, so photo messages are handled one at a time
     * there. It handles a finished load, an album change (only when photo auto-backup is on), what
     * 2 to queue the saved list and what 3 to cancel the round.
     */
    Handler photoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlbumBackupService.MSG_MEDIA_ITEM_LOADED:
                    mPhotoIndex = msg.arg1;
                    mPhotoHandlerType = msg.arg2;
                    // Without Wi-Fi the loaded list is dropped and the round ends at once, so a
                    // later change starts a fresh query.
                    if (NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {
                        dealItemLoaded(msg, mPhotoHandlerType);
                        // Taken right after dealItemLoaded sets array; both handlers share the
                        // main thread, so no video load can overwrite array in between.
                        mPhotoArray = array;
                    } else {
                        AlbumState.getInstance().setAdding(false,
                                mPhotoHandlerType);
                        AlbumBackupManager.getInstance().setType();
                    }
                    break;
                case ALBUM_NUM_CHANGE:
                    AlbumBackupManager.getInstance();
                    NetDiskLog.v(TAG, AlbumBackupManager.getType()
                            + "=type");

                    if (NetDiskUtils.isPhotoAutoBackup()) {
                        dealAlbumChange();
                    }

                    break;
                case 2:
                    // Relies on the list, type and index saved by the last MSG_MEDIA_ITEM_LOADED.
                    addToBackupList(mPhotoArray, mPhotoHandlerType, mPhotoIndex);
                    break;
                case 3:
                    // Locked because onDestroy and the retry thread replace photoLoader, or set it
                    // to null, under the same lock.
                    synchronized (AlbumBackupService.this) {
                        if (photoLoader != null) {
                            photoLoader.setAlbumChange(false);
                        }
                    }
                    // Clears the adding flag and the manager type as an empty load does, without
                    // queueing any files.
                    AlbumState.getInstance().setAdding(false, mPhotoHandlerType);
                    AlbumBackupManager.getInstance().setType();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /*
     * 视频备份消息接收和处理汇总
     */
    Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AlbumBackupService.MSG_MEDIA_ITEM_LOADED:

                    // The index goes into mVideoIndex and is read back on what 2.
                    mVideoIndex = msg.arg1;
                    mVideoHandlerType = msg.arg2;
                    if (NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {

                        dealItemLoaded(msg, mVideoHandlerType);
                        mVideoArray = array;
                    } else {
                        AlbumState.getInstance().setAdding(false,
                                mVideoHandlerType);
                        AlbumBackupManager.getInstance().setType();
                    }
                    break;

                case ALBUM_NUM_CHANGE:

                    if (NetDiskUtils.isVideoAutoBackup()) {
                        dealAlbumChange();
                    }
                    break;

                case 2:
                    // Uses the list, type and index kept by this handler's last load, independent
                    // of the photo side.
                    addToBackupList(mVideoArray, mVideoHandlerType, mVideoIndex);
                    break;

                case 3:
                    synchronized (AlbumBackupService.this) {
                        if (videoLoader != null) {
                            videoLoader.setAlbumChange(false);
                        }
                    }
                    AlbumState.getInstance().setAdding(false, mVideoHandlerType);
                    AlbumBackupManager.getInstance().setType();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        };

    };

}
