/*
 * Settings screen for automatic album backup, with a master switch and separate photo and video
 * check rows. Each choice is stored per account as a boolean under the user name followed by
 * "photo_auto_backup" or "video_auto_backup". It is committed right away and then pushed to
 * AlbumBackupManager through setType(). Turning a type on starts queryAlbum(); turning one off
 * calls deleteAlbumTask(), which drops pending transfer tasks on a background thread while
 * AlbumState marks a deletion in progress. isAlbumSyncOpen mirrors the master switch and is true
 * whenever at least one type is enabled.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.ui.widget.ListItemCheckLayout;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.List;

public class AlbumSettings extends BaseActivity implements View.OnClickListener,
										ListItemCheckLayout.ItemCheckListener,FilePickActivityTitleManager.OnFilePickActivityTitleListener {
    private static final String TAG = "AlbumSettings";
    /**
     * True while the master switch shows on; onClick() flips it, and onItemCheckBack() sets it
     * whenever the first type turns on or the last one turns off.
     */
    private boolean isAlbumSyncOpen = false;
    private FilePickActivityTitleManager mTitleManager;
    private Button albumSyncButton;
    private TextView albumSyncDir;
    private ListItemCheckLayout photoCheckBox;
    private ListItemCheckLayout videoCheckBox;
    private RelativeLayout albumAutoSync;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Requested before super.onCreate() and setContentView(), because a window feature must
        // precede any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_setting_layout);

        if(mTitleManager==null){
            mTitleManager = new FilePickActivityTitleManager(this);
        }

        // setupUi() reads the stored flags, so the rows show what was saved for the current
        // account.
        setupUi();

        mTitleManager.setAlbumText(R.string.setting_album_auto_backup);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        NetDiskUtils.dealLoginShareDialog(this,getIntent());
    }

    private void setupUi(){
        ((TextView)findViewById(R.id.left_text)).setText(R.string.choose_backup_file);
        albumAutoSync = (RelativeLayout)findViewById(R.id.album_auto_sync_layout);
        albumSyncButton = (Button)findViewById(R.id.album_sync_checkbox);
        albumSyncDir = (TextView)findViewById(R.id.album_sync_dir);
        albumSyncDir.setText(Common.ALBUM_BACKUP_DIR);

        //照片
        photoCheckBox = new ListItemCheckLayout(this,null);
        // The instance made on the line above is replaced here; from now on the row used is the
        // one in the layout.
        photoCheckBox = (ListItemCheckLayout)findViewById(R.id.album_sync_check_layout);

        photoCheckBox.setResourcesCheckedFirst(new int[]{R.drawable.editable_mode_checked_tag,R.drawable.editable_mode_unchecked_tag});
        photoCheckBox.setTitle(getString(R.string.photo));
        // Whichever of the two later branches runs, the row ends up unchecked and enabled, so the
        // row mirrors the stored photo flag. For example, photo false and video true takes the
        // last branch and leaves the row unchecked.
        if (UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false)){
            photoCheckBox.setCheckedAndEnable(true, true);
        }
        else if(!UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false)
                && !UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)){
            photoCheckBox.setCheckedAndEnable(false,true);
        }
        else {
            photoCheckBox.setCheckedAndEnable(false, true);
        }

        //视频
        videoCheckBox = new ListItemCheckLayout(this,null);
        videoCheckBox = (ListItemCheckLayout)findViewById(R.id.video_sync_check_layout);

        videoCheckBox.setResourcesCheckedFirst(new int[]{R.drawable.editable_mode_checked_tag,R.drawable.editable_mode_unchecked_tag});
        videoCheckBox.setTitle(getString(R.string.video));
        // Same pattern for video: the row is checked only when the stored video flag is true.
        if (UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)){
            videoCheckBox.setCheckedAndEnable(true, true);
        }
        else if(!UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false)
                  && !UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)){
            videoCheckBox.setCheckedAndEnable(false,true);
        }
        else {
            videoCheckBox.setCheckedAndEnable(false, true);
        }

        //如果照片和视频 都没有被选中
        if(!UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false)
                && !UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)){
            albumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
            // With both flags false the switch state is off; a single true flag, for example video
            // only, takes the else branch and shows the switch on.
            isAlbumSyncOpen = false;
            photoCheckBox.setCheckedAndEnable(false,true);
            videoCheckBox.setCheckedAndEnable(false,true);
        }
        else {
            isAlbumSyncOpen = true;
            albumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
        }
        // Listeners are attached last, after every row already shows its stored state.
        initListener();
    }

    private void initListener(){
        // The whole row and the button share onClick(), which does not look at the view, so
        // tapping either one toggles the master switch.
        albumAutoSync.setOnClickListener(this);
        albumSyncButton.setOnClickListener(this);

        // The layout ids passed here come back as the id argument of onItemCheckBack(), which is
        // how the two rows are told apart.
        photoCheckBox.setListener(this,R.id.album_sync_check_layout);
        videoCheckBox.setListener(this,R.id.video_sync_check_layout);

    }

    /**
     * Called when a row changes, with isChecked as the row's new state. Enabling a type saves it,
     * counts the event and starts queryAlbum(). The toast and the master switch change happen only
     * when the other row is still unchecked, meaning backup goes from off to on. Disabling a type
     * saves false and deletes pending tasks, and if the other row is also unchecked the master
     * switch goes off.
     */
    @Override
    public void onItemCheckBack(final boolean isChecked, final int id) {
        if(id==R.id.album_sync_check_layout){
            if(isChecked){
                UtilConfig.putBoolean(AccountUtils.getUsername() + "album_backup_dialog", true);
                photoCheckBox.setCheckedAndEnable(true,true);
                UtilConfig.putBoolean(AccountUtils.getUsername() + "photo_auto_backup", true);
                UtilConfig.commit();
                NetdiskStatisticsLog.updateCount("accept_album_backup_all");
                if(!videoCheckBox.isChecked()){
                    albumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
                    isAlbumSyncOpen = true;
                    AlbumBackupManager.getInstance().queryAlbum();

                    final String albumUpTips = getResources().getString(R.string.start_album_backup,
                                                                        Common.ALBUM_BACKUP_DIR_TOAST);
                    ToastHelper.showLengthLongToast(this, albumUpTips);
                }
                else{
                    AlbumBackupManager.getInstance().queryAlbum();
                }
            }
            else{
                UtilConfig.putBoolean(AccountUtils.getUsername() + "photo_auto_backup", false);
                UtilConfig.commit();
               // deleteAlbumTask() reads the current type from AlbumBackupManager before the
               // setType() call below runs for this change.
               deleteAlbumTask();
               if(!videoCheckBox.isChecked()){
                    albumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
                    isAlbumSyncOpen = false;
                    photoCheckBox.setCheckedAndEnable(false,true);
                    videoCheckBox.setCheckedAndEnable(false,true);
                }
                else{
                    photoCheckBox.setCheckedAndEnable(false,true);
                }

            }
            AlbumBackupManager.getInstance().setType();
            NetDiskLog.v(TAG,"type=" + AlbumBackupManager.getInstance().getType());
        } else if(id==R.id.video_sync_check_layout){
            if(isChecked){
                UtilConfig.putBoolean(AccountUtils.getUsername() + "album_backup_dialog", true);
                videoCheckBox.setCheckedAndEnable(true,true);
                UtilConfig.putBoolean(AccountUtils.getUsername() + "video_auto_backup", true);
                UtilConfig.commit();
                NetdiskStatisticsLog.updateCount("accept_album_backup_all");
                if(!photoCheckBox.isChecked()){
                    isAlbumSyncOpen = true;
                    albumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
                    AlbumBackupManager.getInstance().queryAlbum();

                    final String albumUpTips = getResources().getString(R.string.start_album_backup,
                                                                        Common.ALBUM_BACKUP_DIR_TOAST);
                    ToastHelper.showLengthLongToast(this, albumUpTips);
                }
                else{
                    AlbumBackupManager.getInstance().queryAlbum();
                }
            }
            else{
                UtilConfig.putBoolean(AccountUtils.getUsername() + "video_auto_backup", false);
                UtilConfig.commit();
                deleteAlbumTask();
                // Example: unchecking video while photo is still checked takes the else branch and
                // keeps the master switch on.
                if(!photoCheckBox.isChecked()){
                    isAlbumSyncOpen = false;
                    albumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
                    videoCheckBox.setCheckedAndEnable(false,true);
                    photoCheckBox.setCheckedAndEnable(false,true);
                }
                else{
                    videoCheckBox.setCheckedAndEnable(false,true);
                }
            }
        }

        AlbumBackupManager.getInstance().setType();
    }

    @Override
    public void onClick(final View v) {
            // Flips the master state first; the rest of the method applies the new value to both
            // rows and both stored flags together.
            isAlbumSyncOpen = !isAlbumSyncOpen;
            if (isAlbumSyncOpen){
                UtilConfig.putBoolean(AccountUtils.getUsername()+"album_backup_dialog", true);
                albumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
                photoCheckBox.setCheckedAndEnable(true,true);
                videoCheckBox.setCheckedAndEnable(true,true);
                UtilConfig.putBoolean(AccountUtils.getUsername() +  "photo_auto_backup", true);
                UtilConfig.putBoolean(AccountUtils.getUsername() +  "video_auto_backup", true);
                UtilConfig.commit();

                NetdiskStatisticsLog.updateCount("accept_album_backup_all");
                    AlbumBackupManager.getInstance().queryAlbum();
                    // The toast is shown only when BatteryPowerListener reports enough power. The
                    // low-power branch returns early, which also skips the setType() call at the
                    // end of the method.
                    if (!BatteryPowerListener.lowPower) {
                        final String albumUpTips = getResources().getString(R.string.start_album_backup,
                                                                            Common.ALBUM_BACKUP_DIR_TOAST);
                        ToastHelper.showLengthLongToast(this, albumUpTips);
                    }
                    else {
                        NetDiskLog.v(TAG, "ElectricPowerListener.lowPower: = true");
                        return;
                    }
            } else {
                albumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
                photoCheckBox.setCheckedAndEnable(false,true);
                videoCheckBox.setCheckedAndEnable(false,true);
                UtilConfig.putBoolean(AccountUtils.getUsername() + "photo_auto_backup", false);
                UtilConfig.putBoolean(AccountUtils.getUsername() + "video_auto_backup", false);
                UtilConfig.commit();
                // Runs after the flags are committed, so both are already false when the deletion
                // starts.
                deleteAlbumTask();
            }

        AlbumBackupManager.getInstance().setType();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {

    }

    @Override
    public void onSpinnerListItemClick(final int typeId) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(final Context context) {
    }

    @Override
    protected void initParam(final Context context) {
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(final Context context) {
    }

    /**
     * Removes pending album transfer tasks whose type checkTypeByType() rejects for the current
     * backup type. The deleting flag is set on the calling thread before the worker starts, and
     * the worker clears it when done. All list and database work happens under
     * AlbumBackupManager's lock, so it does not interleave with other code that takes the same
     * lock.
     */
    private void deleteAlbumTask(){
        AlbumState.getInstance().setDeleting(true);
        int mType;

        // Read once here on the calling thread; the worker uses this captured value even if the
        // type changes while it waits for the lock.
        mType = AlbumBackupManager.getInstance().getType();

        new Thread(new Runnable(){

            @Override
            public void run() {
                synchronized(AlbumBackupManager.getInstance().getLock()){
                    final List<TransferTask> tasks = TaskManager.getInstance(NetDiskApplication.mContext).getalbumFileList();

                    // Without a list nothing is deleted, but the deletion still ends below.
                    int size = tasks == null ? 0 : tasks.size();
                    for(int i=0;i<size;i++){
                        if(tasks.get(i)==null){
                            continue;
                        }
                        // Pending tasks (state 100) of a type the current backup setting refuses are deleted.
                        if(tasks.get(i).mState==Common.STATE_TASK_PENDING
                                && !(AlbumBackupManager.getInstance().checkTypeByType(mType, tasks.get(i).mType))){
                            // The database row is deleted first; the list entry is removed only
                            // when the delete reports a non-zero count.
                            final int affect = TaskDBManager.deleteTask(NetDiskApplication.getInstance(),
                                    tasks.get(i).mTaskId);
                            if(affect!=0){
                                final boolean remove = tasks.remove(tasks.get(i));
                                if(remove){
                                    // Removing an entry shifts later entries left, so i and size
                                    // step back to revisit the same index. Example: with 3 tasks
                                    // and index 1 removed, i becomes 0 and size becomes 2, and the
                                    // next pass reads the former index 2 at position 1.
                                    i--;
                                    size--;
                                }
                            }
                        }
                    }

                    // Cleared before dealBackupFinish() and the optional re-query, still inside
                    // the lock.
                    AlbumState.getInstance().setDeleting(false);
                    AlbumBackupManager.getInstance().dealBackupFinish();
                    // When AlbumState holds a run-after-delete request, queryAlbum() is started
                    // now and the request is cleared so that it runs only once.
                    if(AlbumState.getInstance().isRunAfterDel()){
                        AlbumBackupManager.getInstance().queryAlbum();
                        AlbumState.getInstance().setRunAfterDel(false);
                    }
                }
            }
        }).start();
    }
}
