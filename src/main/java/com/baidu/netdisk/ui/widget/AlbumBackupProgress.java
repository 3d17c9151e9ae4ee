/*
 * Shows the state of automatic album backup as an icon, a title, and either a status line or a
 * percent progress bar. setupUi builds the first state from the AlbumState singleton, an end time
 * saved per user in UtilConfig, the wifi and battery flags, and the task TaskManager holds as the
 * backup task. After that, callers push changes through refresh(task) and the set* methods, and
 * each one decides again whether the status text or the progress bar is visible. Thumbnails load
 * in the background through ThumbnailUtil and come back through mHandler. The static counters in
 * Common are both read and reset here.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;
import com.baidu.netdisk_sony.R;

import java.io.File;

/**
 * 
 * 加载图片和进度条的view
 * 
 */
public class AlbumBackupProgress extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "AlbumBackupProgress";
    private LinearLayout albumBackupProgress;
    private ProgressBar progressBar;
    private TextView progressStatus;
    private ImageView backupIcon;
    private TextView backupTitle;
    private TextView backupStatus;
    private TextView leftTitle;
    private LayoutInflater viewInflater;
    private Context mContext;
    private RelativeLayout item_box;
    /**
     * finish may be called away from the view's thread, so it only posts the item to mHandler as
     * what=1 and never touches views itself; refresh() is left empty.
     */
    ThumbnailUtil.ThumbnailListener thumbnailListener = new ThumbnailUtil.ThumbnailListener() {
        @Override
        public void refresh() {

        }

        @Override
        public void finish(ThumbnailUtil.IItem item) {
            Message msg = mHandler.obtainMessage(1, item);
            mHandler.sendMessage(msg);
        }

    };
    /**
     * Built with the looper of the thread that constructs this view, so refreshIcon runs on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // thumbnail loaded, refresh the icon
                case 1:
                    // Only weak transfer-list items are handled; any other object in a what=1
                    // message is ignored.
                    if (msg.obj instanceof ThumbnailUtil.WeakTransferListImageItem) {
                        refreshIcon((ThumbnailUtil.WeakTransferListImageItem)msg.obj);
                    }
                    break;
            }
        }

    };

    /**
     * Each constructor stores the context and the inflater before calling setupUi, because setupUi
     * reads both.
     */
    public AlbumBackupProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        viewInflater = LayoutInflater.from(context);
        setupUi();
    }

    public AlbumBackupProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        viewInflater = LayoutInflater.from(context);
        setupUi();
    }

    public AlbumBackupProgress(Context context) {
        super(context);
        mContext = context;
        viewInflater = LayoutInflater.from(context);
        setupUi();
    }

    private void setupUi() {
        NetDiskLog.v(TAG, "setupUi");
        if (viewInflater != null) {
            // The task is read before inflating. It may be null, and only the running branch below
            // uses it, with a fallback for null.
            TaskManager manager = TaskManager.getInstance(NetDiskApplication.getInstance());
            TransferTask backupTask = manager.getBackupTask();
            // Inflating with this as parent attaches the layout, so root is this view and the
            // lookups below find its children.
            View root = viewInflater.inflate(R.layout.album_backup_progress, this);
            albumBackupProgress = (LinearLayout)root.findViewById(R.id.album_backup_progress_layout);
            item_box = (RelativeLayout)root.findViewById(R.id.item_box);
            item_box.setOnClickListener(this);
            backupIcon = (ImageView)root.findViewById(R.id.icon);
            backupStatus = (TextView)root.findViewById(R.id.task_status);
            progressStatus = (TextView)root.findViewById(R.id.progress_status);
            // The percent text and the bar start hidden; only the running branch below makes them
            // visible.
            progressStatus.setVisibility(View.GONE);
            progressBar = (ProgressBar)root.findViewById(R.id.progressbar);
            progressBar.setVisibility(View.GONE);

            backupTitle = (TextView)root.findViewById(R.id.title);
            leftTitle = (TextView)root.findViewById(R.id.left_text);
            String dir = String.format(mContext.getString(R.string.album_auto_sync_to), Common.ALBUM_BACKUP_DIR);
            leftTitle.setText(dir);
            // When no backup is running, the shared success counter goes back to 0; refresh and
            // setRunningEnd later treat 0 as "nothing backed up yet".
            if (!AlbumState.getInstance().isRunning()) {
                Common.icon_backup_success_count = 0;
                backupIcon.setImageResource(R.drawable.backup_list_icon);
            }
            // The finish time is stored under the username plus "album_process_end_time"; 0 means
            // no finish time has been recorded for this account.
            long endTimeDate = UtilConfig.getLong(AccountUtils.getUsername() + "album_process_end_time",
                    0l);
            // The branches are checked in order: a recorded finish on wifi with adding stopped
            // shows the time; idle while adding still runs shows the querying text; running shows
            // the progress bar; finally, never finished but backed up once shows the flow tips.
            if (endTimeDate != 0 && !AlbumState.getInstance().isRunning() && AlbumState.getInstance().isAddStop()
                    && NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {
                // Each %t conversion uses its own argument, hence five copies of the same value,
                // giving a year-month-day hour:minute string.
                String timeString_end = String.format("%tY-%tm-%td %tH:%tM", endTimeDate, endTimeDate, endTimeDate,
                        endTimeDate, endTimeDate);
                backupStatus.setText(timeString_end);
            } else if (!AlbumState.getInstance().isRunning() && !AlbumState.getInstance().isAddStop()) {
                backupStatus.setText(R.string.album_is_query);
            } else if (AlbumState.getInstance().isRunning()) {
                NetDiskLog.v(TAG, "getbackuptask set progress setupui");
                backupStatus.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressStatus.setVisibility(View.VISIBLE);
                if (backupTask != null) {
                    progressBar.setProgress(backupTask.getProgress());
                    // The bar uses getProgress() while the text uses the mProgress field, so 42
                    // shows as "42%".
                    progressStatus.setText(String.format("%1$d%%", backupTask.mProgress));
                    dealWithIcon(backupTask);
                } else {
                    progressBar.setProgress(0);
                    progressStatus.setText(String.format("%1$d%%", 0));
                    backupIcon.setImageResource(R.drawable.backup_list_icon);
                }
                // A positive remaining count goes into the numbered title; 0 or less falls back to
                // the plain title.
                if (Common.album_backup_remain_count > 0) {
                    backupTitle.setText(String.format(mContext.getString(R.string.album_backup_num),
                            Common.album_backup_remain_count));
                } else {
                    backupTitle.setText(R.string.album_backup);
                }
                // An error code on the task can replace the progress bar with an error message
                // even while running.
                dealExtraError(backupTask);

            } else if (!AlbumState.getInstance().isRunning() && endTimeDate == 0
                    && UtilConfig.getBoolean("album_backup_once", false)
                    && NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance()) && AlbumState.getInstance().isAddStop()) {
                backupStatus.setText(R.string.album_backup_dialog_flow_tips);

            }
            // These checks come after the branch chain and can replace the status text it chose.
            // With signalNetwork set, waiting-for-wifi is shown and low power is not checked.
            // Otherwise low power runs last and wins. Setting the text does not change visibility,
            // so if the running branch hid the status line it stays hidden.
            if (TransferTask.signalNetwork) {
                backupStatus.setText(R.string.waiting_for_wifi);
            } else {
                if (!NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {
                    backupStatus.setText(R.string.waiting_for_wifi);
                }
                if (BatteryPowerListener.lowPower) {
                    setLowPower();
                }
            }

        }
    }

    public void setLayoutVisibility(int flag) {
        // Applies the flag only to the inner progress layout, not to this view.
        albumBackupProgress.setVisibility(flag);
    }

    public void refresh(TransferTask backupTask) {
        // The network signal wins over everything else: it returns before the task type or running
        // state are looked at.
        if (TransferTask.signalNetwork) {
            backupStatus.setText(mContext.getString(R.string.waiting_for_net));
            backupStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            backupIcon.setImageResource(R.drawable.backup_list_icon);
            return;
        }
        // Only photo and video tasks count as album backup; null or other types leave the view
        // unchanged.
        if (backupTask == null || (!(backupTask.mType == TransferTask.TYPE_TASK_PHOTO || backupTask.mType == TransferTask.TYPE_TASK_VIDEO))){
            return;
        }
        if (!AlbumState.getInstance().isRunning()) {
            return;
        }
        TaskManager manager = TaskManager.getInstance(NetDiskApplication.getInstance());
        // Saves the task as the current backup task, so a newly built instance can restore its
        // progress in setupUi.
        manager.setBackupTask(backupTask);
        NetDiskLog.v(TAG, "start refresh taskstate=" + backupTask.mState);
        dealWithIcon(backupTask);
        int state = backupTask.mState;
        if (Common.album_backup_remain_count > 0) {
            backupTitle.setText(String.format(mContext.getString(R.string.album_backup_num),
                    Common.album_backup_remain_count));
        } else {
            backupTitle.setText(R.string.album_backup);
        }
        switch (state) {
            case Common.STATE_TASK_PENDING:
                // Pending without wifi, while the battery is not low, shows waiting-for-wifi and
                // the plain icon instead of the progress bar; pending on low battery shows the
                // low-power text instead.
                if (!NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance()) && !BatteryPowerListener.lowPower) {
                    backupStatus.setText(mContext.getString(R.string.waiting_for_wifi));
                    if (TransferTask.signalNetwork) {
                        backupStatus.setText(R.string.waiting_for_wifi);
                        break;
                    }
                    backupStatus.setVisibility(View.VISIBLE);
                    backupStatus.setVisibility(View.VISIBLE);
                    backupStatus.invalidate();
                    progressBar.setVisibility(View.GONE);
                    progressStatus.setVisibility(View.GONE);
                    backupIcon.setImageResource(R.drawable.backup_list_icon);
                } else if (BatteryPowerListener.lowPower) {
                    setLowPower();
                }
                // Run after the pending text, so an error message from the task replaces it.
                dealExtraError(backupTask);
                break;
            case Common.STATE_TASK_TRANSACTION:
                backupStatus.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressStatus.setVisibility(View.VISIBLE);
                // While transferring, the status line is hidden and the bar and percent show the
                // task's progress.
                progressBar.setProgress(backupTask.getProgress());
                NetDiskLog.d(TAG, "*************************" + backupTask.mProgress);
                progressStatus.setText(String.format("%1$d%%", backupTask.mProgress));
                dealExtraError(backupTask);
                break;
            case Common.STATE_TASK_TRANSACTION_FAILED:
                // A failed task hides the progress. The status then follows the same order as
                // setRunningEnd: a recorded finish time first, then the flow tips when nothing has
                // succeeded yet.
                progressBar.setVisibility(View.GONE);
                progressStatus.setVisibility(View.GONE);
                long endTimeDate = UtilConfig.getLong(
                        AccountUtils.getUsername() + "album_process_end_time", 0l);
                if (endTimeDate != 0 && !AlbumState.getInstance().isRunning()) {
                    String timeString_end = String.format("%tY-%tm-%td %tH:%tM", endTimeDate, endTimeDate,
                            endTimeDate, endTimeDate, endTimeDate);
                    backupStatus.setText(timeString_end);
                    backupStatus.setVisibility(View.VISIBLE);
                    backupIcon.setImageResource(R.drawable.backup_list_icon);
                } else if (Common.icon_backup_success_count == 0 && !AlbumState.getInstance().isRunning()) {
                    backupStatus.setText(R.string.album_backup_dialog_flow_tips);
                    backupStatus.setVisibility(View.VISIBLE);
                    Common.icon_backup_success_count = 0;
                    backupIcon.setImageResource(R.drawable.backup_list_icon);
                } else if (AlbumState.getInstance().isRunning()) {
                    dealExtraError(backupTask);
                }
                break;
            case Common.STATE_TASK_DONE:
                // A finished file while the backup is still running only shows 100%; the next
                // task's refresh resets it.
                if (AlbumState.getInstance().isRunning()) {
                    progressBar.setProgress(100);
                    progressStatus.setText(String.format("%1$d%%", 100));
                } else {
                    NetDiskLog.v(TAG, "backup task is complete");
                    progressBar.setVisibility(View.GONE);
                    progressStatus.setVisibility(View.GONE);
                    backupIcon.setImageResource(R.drawable.backup_list_icon);
                    long endTimeDate2 = UtilConfig.getLong(AccountUtils.getUsername()
                            + "album_process_end_time", 0l);
                    if (endTimeDate2 != 0 && !AlbumState.getInstance().isRunning()) {
                        String timeString_end = String.format("%tY-%tm-%td %tH:%tM", endTimeDate2, endTimeDate2,
                                endTimeDate2, endTimeDate2, endTimeDate2);
                        backupStatus.setText(timeString_end);
                        backupStatus.setVisibility(View.VISIBLE);
                        // The backup task is cleared only once the run is over, so setupUi will
                        // not restore a finished task.
                        manager.setBackupTask(null);
                        NetDiskLog.v(TAG, "icon_backup_success_count=" + Common.icon_backup_success_count);
                        // The plain title is shown again only when at least one icon backup has
                        // succeeded.
                        if (Common.icon_backup_success_count > 0) {
                            backupTitle.setText(R.string.album_backup);
                            backupTitle.setVisibility(View.VISIBLE);
                        }
                    } else if (Common.icon_backup_success_count == 0) {
                        backupStatus.setText(R.string.album_backup_dialog_flow_tips);
                        backupStatus.setVisibility(View.VISIBLE);
                        backupIcon.setImageResource(R.drawable.backup_list_icon);
                        manager.setBackupTask(null);
                    }
                    backupIcon.invalidate();

                }
                break;
            default:
                break;
        }

    }

    private void dealWithIcon(TransferTask backupTask) {
        String filename = backupTask.getFileName();
        // A generic icon by file type is shown first; the thumbnail replaces it from the cache or
        // after loading.
        if (WindowsFileTypesDrawables.acceptType(backupTask.getLocalFilePath(), FileBrowser.FilterType.EVideo)) {
            backupIcon.setImageResource(R.drawable.video_backup_icon);
        } else {
            backupIcon.setImageResource(WindowsFileTypesDrawables.getFileTypesDrawableId(filename));
        }
        // The tag is the local path that refreshIcon compares against, so a late thumbnail for an
        // earlier task cannot overwrite the icon of the current one.
        backupIcon.setTag(backupTask.getLocalFilePath());
        // Mode 0 matches the mode used when queueing in addLoadingTask, so a thumbnail loaded
        // there is found here next time.
        Bitmap cache = ThumbnailUtil.getInstance().getCacheByKeyMode(backupTask.getLocalFilePath(),
                0);
        if (cache == null) {
            File file = backupTask.getFile();
            if (file.exists()) {
                MediaFileItem item = new MediaFileItem(file);
                this.addLoadingTask(item, backupIcon);
            } else {
                // If the local file is gone, no thumbnail can be made, so the icon is cleared
                // rather than left on the type drawable.
                backupIcon.setImageBitmap(null);

            }
        } else {
            backupIcon.setImageBitmap(cache);
        }
    }

    private void addLoadingTask(MediaFileItem item, ImageView view) {
        // The item refers to the view weakly, so a pending load does not keep a detached view
        // alive; getView then returns null.
        ThumbnailUtil.WeakTransferListImageItem weakThumbnail = ThumbnailUtil.getInstance().creatWeakTransferListImageItem(item,
                0, view);
        ThumbnailUtil.getInstance().add2Task(weakThumbnail, thumbnailListener);
    }

    private void refreshIcon(ThumbnailUtil.WeakTransferListImageItem weakReference) {
        MediaFileItem item = (MediaFileItem)weakReference.getItem();
        int mode = weakReference.getMode();
        ImageView view = weakReference.getView();
        if (item != null) {
            // A null view means it was collected, so there is nothing to update and the item is
            // not queued again.
            if (view == null) {
                NetDiskLog.i(TAG, "view == null, it may be recycled by gc or not visible. ");
                return;
            }
            Bitmap bitmap = ThumbnailUtil.getInstance().getCacheByKeyMode(item.getFilePath(), mode);
            // If the bitmap is not in the cache yet, the load is queued again, but only while the
            // view still shows this file.
            if (bitmap == null) {
                if (item.getFilePath().equals(view.getTag())) {
                    ThumbnailUtil.getInstance().add2Task(weakReference, thumbnailListener);
                }
            } else {
                if (view != null) {
                    if (item.getFilePath().equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    } else {
                        NetDiskLog.i(TAG, "tag not equal, so imageview drawable cann't be changed.");
                    }
                }
            }
        }
    }

    /**
     * Only shows the querying text when no backup is running; otherwise it leaves the progress
     * display alone.
     */
    public void setAddingStartState() {
        if (!AlbumState.getInstance().isRunning()) {
            backupStatus.setText(R.string.album_is_query);
            backupStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the battery flag is set, so callers may call it without checking first.
     */
    public void setLowPower() {
        if (BatteryPowerListener.lowPower) {
            backupStatus.setText(mContext.getString(R.string.album_tv_loowerpower));
            backupStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            backupIcon.setImageResource(R.drawable.backup_list_icon);
            backupStatus.invalidate();
        }
    }

    public void refreshRemain() {
        // The numbered title needs both a positive remaining count and a running backup.
        if (Common.album_backup_remain_count > 0 && AlbumState.getInstance().isRunning()) {
            backupTitle.setText(String.format(mContext.getString(R.string.album_backup_num),
                    Common.album_backup_remain_count));
        } else {
            backupTitle.setText(R.string.album_backup);
        }
        // Without wifi, the status line switches to waiting-for-wifi and the title goes back to
        // plain, replacing the numbered title set just above.
        if (!NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {
            backupStatus.setText(mContext.getString(R.string.waiting_for_wifi));
            backupStatus.setVisibility(View.VISIBLE);
            backupStatus.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            backupIcon.setImageResource(R.drawable.backup_list_icon);
            backupTitle.setText(R.string.album_backup);
        }
        backupTitle.setVisibility(View.VISIBLE);
    }

    public void setAddingEndState() {
        // While a backup runs, this switches to the 0% progress view; otherwise the status text is
        // picked from the saved finish time and the backed-up-once flag.
        if (!AlbumState.getInstance().isRunning()) {
            long endTimeDate = UtilConfig.getLong(AccountUtils.getUsername() + "album_process_end_time",
                    0l);
            // A zero finish time splits on the once flag: flow tips if a backup has run before,
            // no_album if not; any recorded time shows as a date.
            if (endTimeDate == 0 && UtilConfig.getBoolean("album_backup_once", false)) {
                backupStatus.setText(R.string.album_backup_dialog_flow_tips);
            } else if (endTimeDate == 0 && !UtilConfig.getBoolean("album_backup_once", false)) {
                backupStatus.setText(R.string.no_album);
            } else if (endTimeDate != 0) {
                String timeString_end = String.format("%tY-%tm-%td %tH:%tM", endTimeDate, endTimeDate, endTimeDate,
                        endTimeDate, endTimeDate);
                backupStatus.setText(timeString_end);
            } else {
                backupStatus.setVisibility(View.GONE);
            }
            // The status line is made visible in every idle case, whichever text was chosen.
            backupStatus.setVisibility(View.VISIBLE);
        } else {
            setRunningStart();
        }

    }

    /**
     * Resets the display to a 0% bar with the status line hidden; refresh later moves the bar
     * forward.
     */
    public void setRunningStart() {

        backupStatus.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressStatus.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        NetDiskLog.d(TAG, "*************************" + 0);
        progressStatus.setText(String.format("%1$d%%", 0));

    }

    /**
     * The progress is hidden first, then the status text follows the same order as the done and
     * failed cases in refresh.
     */
    public void setRunningEnd() {
        NetDiskLog.v(TAG, "setRunningEnd");
        backupTitle.setText(R.string.album_backup);
        backupTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressStatus.setVisibility(View.GONE);
        progressBar.invalidate();
        progressStatus.invalidate();
        long endTimeDate2 = UtilConfig.getLong(AccountUtils.getUsername() + "album_process_end_time", 0l);
        if (endTimeDate2 != 0 && !AlbumState.getInstance().isRunning()) {
            String timeString_end = String.format("%tY-%tm-%td %tH:%tM", endTimeDate2, endTimeDate2, endTimeDate2,
                    endTimeDate2, endTimeDate2);
            backupStatus.setText(timeString_end);
            backupStatus.setVisibility(View.VISIBLE);
            backupIcon.setImageResource(R.drawable.backup_list_icon);
            TaskManager manager = TaskManager.getInstance(NetDiskApplication.getInstance());
            manager.setBackupTask(null);
        } else if (Common.icon_backup_success_count == 0) {
            backupStatus.setText(R.string.album_backup_dialog_flow_tips);
            backupStatus.setVisibility(View.VISIBLE);
            backupIcon.setImageResource(R.drawable.backup_list_icon);
            TaskManager manager = TaskManager.getInstance(NetDiskApplication.getInstance());
            manager.setBackupTask(null);
        }
        backupIcon.invalidate();
        // Low power is checked last, so its text replaces the finish time or flow tips.
        if (BatteryPowerListener.lowPower) {
            setLowPower();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.item_box:
                // Opens MyNetdiskActivity with the backup directory passed under "backup_com_dir".
                Intent intent = new Intent(mContext, MyNetdiskActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("backup_com_dir", Common.ALBUM_BACKUP_DIR);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Only the file-not-found and no-remote-space codes change the view: each hides the progress
     * and shows its message. Any other code, or a null task, leaves the view as it is.
     */
    private void dealExtraError(TransferTask backupTask) {
        if (backupTask != null) {
            // 1: source file not found, 2: no storage space left
            if (backupTask.extraInfoNum == TransferTask.EXTRAINFONUM_FILE_NOT_EXIST) {
                backupStatus.setText(R.string.source_file_not_found);
                backupStatus.setVisibility(View.VISIBLE);
                backupStatus.invalidate();
                progressBar.setVisibility(View.GONE);
                progressBar.invalidate();
                progressStatus.setVisibility(View.GONE);
                progressStatus.invalidate();
            } else if (backupTask.extraInfoNum == TransferTask.EXTRAINFONUM_NO_REMOTE_SPACE) {
                backupStatus.setText(R.string.upload_failed_no_storage_space);
                backupStatus.setVisibility(View.VISIBLE);
                backupStatus.invalidate();
                progressBar.setVisibility(View.GONE);
                progressBar.invalidate();
                progressStatus.setVisibility(View.GONE);
                progressStatus.invalidate();
            }
        }
    }

}
