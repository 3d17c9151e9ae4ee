/*
 * Shows a photo backup screen with two modes: a multi-select grid of local pictures waiting for
 * backup, and a records view with a grid of running backup tasks above a grid of finished backups.
 * Two state objects own each mode's grids, adapters and loader threads. mCurrentState points at
 * one of them, and a switch calls onStop on the old state and onStart on the new one. Loader
 * results and task events arrive on handler, which updates the item lists and three shared totals,
 * then queues MSG_UPDATE_FILE_COUNT to refresh the title and bar counts. A backup runs
 * AsyncAddTask: it collects the checked items on the main thread and queues them with TaskManager
 * in the background. It then posts messages that drop those items from the local grid and reload
 * the task grid.
 */
package com.baidu.netdisk.ui.album;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.pickfile.AbstractFileListAdapter;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk_sony.R;
import com.yi.app.NewAppTitle;
import com.yi.widget.GridViewEx;
import com.yi.widget.GridViewHandleBox;
import com.yi.widget.PopupMenu;

import java.util.ArrayList;

/**
 * Implements the title bar, grid helper and click callbacks itself, so every listener registered
 * in onCreate comes back to the methods at the end of this class.
 */
public class AlbumActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, NewAppTitle.OnRightTitleButtonClickedListener,
        NewAppTitle.OnLeftTitleButtonClickedListener, NewAppTitle.OnTitleGroupClickedListener,
        GridViewEx.onGridViewHelperListener, View.OnClickListener
{
    private static final String TAG = "PhotoAlbumActivity";

    public static final String FILE_PROTOCOL = "file://";

    /**
     * Message codes for handler start at 10001, so they never collide with the bare code 2 that
     * the clear-all menu sends to ask the current state to repaint.
     */
    private static final int MSG_UPDATE_FILE_COUNT = 10001;

    private static final int MSG_ADD_DB_FROM_SERVICE = 10002;

    private static final int MSG_REMOVE_FROM_LOCAL = 10003;

    private static final int MSG_FILE_REMOVED = 10004;

    public static final int MSG_MEDIA_ITEM_LOADED = 10005;

    public static final int MSG_DB_ITEM_LOADED = 10006;

    public static final int MSG_TASK_ITEM_LOADED = 10007;

    public static final int MSG_DISPLAY_VIEW = 10008;

    public static final int MSG_REMOVE_FROM_TASK = 10009; // task dataset
                                                          // changed

    private static final int MSG_REFRESH_ALL_TASK = 10010;

    public static final int MSG_ADD_ITEM_TO_LOCAL = 10011;

    /**
     * Carries the whole list of items just queued for upload; it is posted from AsyncAddTask's
     * background thread, so the removal itself runs on the main thread.
     */
    public static final int MULTI_MSG_REMOVE_FROM_LOCAL = 10012;

    /**
     * Local-pictures mode; its view id 0 matches the first title group button.
     */
    private PhotoAlbumState SHOW_PIC_FILE_STATE = new PhotoAlbumState();

    /**
     * Backup-records mode; it extends the local mode and reuses its removal logic, but uses record
     * adapters and two loader threads of its own.
     */
    private BackupRecordState SHOW_DB_FILE_STATE = new BackupRecordState();

    /**
     * Mode now on screen. onCreate starts in local mode, and several handler cases repaint a
     * state's adapter only when that state is current.
     */
    private AlbumState mCurrentState = SHOW_PIC_FILE_STATE;

    private NewAppTitle mBaiduAppTitle;

    private Button mButtonBackup;

    /**
     * Built in onCreate from the device model and handed to every loader thread; it stays null if
     * the layout has no path label.
     */
    private String STR_UPLOAD_PATH;

    /**
     * The right title label is compared against these strings to decide what a tap on it does and
     * how onGridViewAllChecked updates it.
     */
    private String STR_SELECT_ALL;

    private String STR_DESELECT_ALL;

    private String STR_SELECT_CLEAR;

    /**
     * Local pictures not yet backed up, shown on title group button 0; reset from the list length
     * when items load and lowered when items are removed.
     */
    private SynchronizedDataHolder<Integer> local_file_total = new SynchronizedDataHolder<Integer>(
            0);

    /**
     * Running backup tasks, shown on mUpGridBar.
     */
    private SynchronizedDataHolder<Integer> db_task_total = new SynchronizedDataHolder<Integer>(
            0);

    /**
     * Finished backup records, shown on both finished-grid bars; loadTotalDBCount writes it from a
     * worker thread, and the main thread reads it.
     */
    private SynchronizedDataHolder<Integer> db_file_total = new SynchronizedDataHolder<Integer>(
            0);

    /**
     * Whether each records grid was expanded when the records state last stopped; showViews reads
     * these to restore that layout, and both start expanded.
     */
    private boolean isUpGridViewOpen = true;

    private boolean isDownGridViewOpen = true;

    /**
     * Registered with MessageUtil in onCreate and removed in onDestroy. Codes 0, 1 and 2 start,
     * pause or cancel the task whose id is in arg1, and transfer messages repaint the task grid.
     */
    Handler mProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    TaskManager.getInstance(AlbumActivity.this)
                            .startTask(msg.arg1);
                    break;

                case 1:
                    NetDiskLog.d(TAG, "Cancel Task : id = " + msg.arg1 + ", type = msg.arg2");
                    TaskManager.getInstance(AlbumActivity.this)
                            .pauseTask(msg.arg1);
                    break;

                case 2:
                    NetDiskLog.d(TAG, "Cancel Task : id = " + msg.arg1 + ", type = msg.arg2");
                    TaskManager.getInstance(AlbumActivity.this)
                            .cancelTask(msg.arg1);
                    break;

                case MessageUtil.message_upload_update:
                case MessageUtil.message_backup_update:
                    // A finished backup leaves the task grid for the backed-up records.
                    TransferTask task = TaskManager.getInstance(AlbumActivity.this).getTaskByID(msg.arg1);
                    // Only an update whose arg2 equals the task's finished-state value counts as
                    // done, and an unknown task id (null) skips this step. The item is rebuilt
                    // from the task's path and remote URL, so removing it from the task grid
                    // relies on equals matching the item loaded there.
                    if (task != null && msg.arg2 == task.getFinishedState().getValue()) {
                        MediaFileItem done = MediaFileItem.create(task.mFilePath, task.mRemoteUrl);
                        // Both steps are posted rather than run inline, so they happen after this
                        // message in queue order: first out of the task grid, then into the
                        // finished grid.
                        handler.obtainMessage(MSG_REMOVE_FROM_TASK, done).sendToTarget();
                        handler.obtainMessage(MSG_ADD_DB_FROM_SERVICE, done).sendToTarget();
                    }
                    // Falls through: the task grid is refreshed as for progress.
                case MessageUtil.message_upload_progress:
                case MessageUtil.message_backup_progress:
                    // Progress changes no counts; it only repaints the task adapter.
                    SHOW_DB_FILE_STATE.notifyUpDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread handler for loader results, count refreshes and grid changes; every list and
     * total change runs through here or through the state methods it calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ADD_ITEM_TO_LOCAL: {
                    MediaFileItem item = (MediaFileItem) msg.obj;

                    // The total is reset from the list length rather than incremented, so after
                    // the add it equals the number of local items held.
                    SHOW_PIC_FILE_STATE.addUpFileItem(item);
                    local_file_total.setData(SHOW_PIC_FILE_STATE.getUpCount());
                    if (mCurrentState == SHOW_PIC_FILE_STATE) {
                        SHOW_PIC_FILE_STATE.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    displayView(true);
                }
                    break;
                // Drops from the local grid the items that AsyncAddTask has just queued for
                // upload.
                case MULTI_MSG_REMOVE_FROM_LOCAL: {
                    ArrayList<MediaFileItem> array = (ArrayList<MediaFileItem>) msg.obj;
                    SHOW_PIC_FILE_STATE.removeLocalFileItemList(array);
                    break;
                }
                case MSG_REMOVE_FROM_LOCAL: {
                    MediaFileItem item = (MediaFileItem) msg.obj;
                    SHOW_PIC_FILE_STATE.removeLocalFileItem(item);
                }
                    break;

                // A backup has finished; addDownFileItem either inserts the item into the finished
                // grid or, before the records loader exists, only raises the count.
                case MSG_ADD_DB_FROM_SERVICE:
                    MediaFileItem item = (MediaFileItem) msg.obj;
                    SHOW_DB_FILE_STATE.addDownFileItem(item);
                    break;

                // A batch from the local loader follows the same steps as a single add: append,
                // reset the total from the list length, repaint if visible, refresh the counts and
                // update the empty view.
                case MSG_MEDIA_ITEM_LOADED: {
                    ArrayList<MediaFileItem> array = (ArrayList<MediaFileItem>) msg.obj;
                    SHOW_PIC_FILE_STATE.addUpItems(array);
                    local_file_total.setData(SHOW_PIC_FILE_STATE.getUpCount());
                    if (mCurrentState == SHOW_PIC_FILE_STATE) {
                        SHOW_PIC_FILE_STATE.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    displayView(true);
                }
                    break;

                // Accepted and ignored.
                case MSG_FILE_REMOVED:
                    break;
                // A batch of finished records from the records loader, handled like the local
                // batches but against the down grid and db_file_total.
                case MSG_DB_ITEM_LOADED:
                    ArrayList<MediaFileItem> array = (ArrayList<MediaFileItem>) msg.obj;
                    
                    NetDiskLog.d(TAG, "MSG_DB_ITEM_LOADED" + array.size());
                    SHOW_DB_FILE_STATE.addDownItems(array);
                    db_file_total.setData(SHOW_DB_FILE_STATE.getDownCount());
                    if (mCurrentState == SHOW_DB_FILE_STATE) {
                        SHOW_DB_FILE_STATE.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    displayView(true);
                    break;

                case MSG_TASK_ITEM_LOADED:

                    // A batch of running tasks. Whether or not addUpItems stored them, the next
                    // lines reset db_task_total from the up list's length.
                    ArrayList<MediaFileItem> array2 = (ArrayList<MediaFileItem>) msg.obj;
                    NetDiskLog.d(TAG, "MSG_TASK_ITEM_LOADED" + array2.size());
                    SHOW_DB_FILE_STATE.addUpItems(array2);
                    db_task_total.setData(SHOW_DB_FILE_STATE.getUpCount());

                    if (mCurrentState == SHOW_DB_FILE_STATE) {
                        SHOW_DB_FILE_STATE.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    displayView(true);
                    break;

                case MSG_UPDATE_FILE_COUNT:
                    // Pushes the three totals to the title and the bars, and logs and drops any
                    // exception. Most senders check hasMessages first, so a burst of changes
                    // collapses into one pending refresh.
                    if (mBaiduAppTitle != null && !isFinishing()) {
                        try {
                            int dbTotalNum = db_file_total.getData();
                            int botBackupNum = local_file_total.getData();
                            int taskNum = db_task_total.getData();
                            mBaiduAppTitle.setBtnGroupTitle(0, botBackupNum);

                            mUpGridBar.updateNum(taskNum);
                            mDownGridBar.updateNum(dbTotalNum);
                            mDownGridBarCopy.updateNum(dbTotalNum);
                        } catch (Exception e) {
                            NetDiskLog.w(TAG, "update title count failed.");
                        }
                    }
                    break;

                case MSG_DISPLAY_VIEW: {
                    displayView(true);
                    break;
                }

                case MSG_REMOVE_FROM_TASK:
                    // Posted by mProgressHandler when a task finishes.
                    MediaFileItem m_item = (MediaFileItem) msg.obj;
                    SHOW_DB_FILE_STATE.removeUpTaskItem(m_item);
                    break;

                case MSG_REFRESH_ALL_TASK: {
                    // Sent after an upload batch is queued. It empties the task grid on the main
                    // thread, then restarts the task loader on a background thread so the new
                    // tasks are loaded from the start.
                    SHOW_DB_FILE_STATE.removeAllUpItems();
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            SHOW_DB_FILE_STATE.restartTaskLoader();
                            return null;
                        }
                    }.execute();
                    break;
                }

                // The bare code 2, sent by the clear-all menu; it and any unknown code only
                // repaint the current state's adapter.
                case 2:
                    mCurrentState.notifyDataSetChanged();
                    break;

                default:
                    mCurrentState.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Copy of the finished-grid bar; onGridViewHeightOverScreen shows it while the records content
     * is taller than the screen.
     */
    private GridViewHandleBox mDownGridBarCopy;

    private GridViewHandleBox mUpGridBar;

    private GridViewHandleBox mDownGridBar;

    /**
     * Kept as fields because onClick toggles them directly, while the records state holds the same
     * views as its grids.
     */
    private GridViewEx mDBGridView;

    private GridViewEx taskView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetDiskLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.photo_album_activity);

        if (mBaiduAppTitle == null) {
            mBaiduAppTitle = new NewAppTitle(this, true);
        }
        mBaiduAppTitle.setOnLeftClickedListener(this);
        mBaiduAppTitle.setOnRightClickedListener(this);
        mBaiduAppTitle.setOnButtonGroupClickedListener(this);

        // Set Px
        if (Common.PIXEL_DENSITY == 0f || Common.SCREEN_HEIGHT == 0) {
            // Filled only while either global value is zero, so later screens reuse what the first
            // one measured.
            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Common.PIXEL_DENSITY = dm.density;
            Common.SCREEN_HEIGHT = dm.heightPixels;
            NetDiskLog.d(TAG, "PIXEL_DENSITY = " + Common.PIXEL_DENSITY);
            NetDiskLog.d(TAG, "SCREEN_HEIGHT = " + Common.SCREEN_HEIGHT);
        }

        // The local grid is the only one with multiple choice; its checked positions drive the
        // selection count and the upload batch.
        GridViewEx mFileGridView = (GridViewEx) findViewById(R.id.grid);
        mFileGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mFileGridView.setOnItemClickListener(this);
        SHOW_PIC_FILE_STATE.setUpGridView(mFileGridView);
        mFileGridView.setGridViewHelperListener(this);

        // In the records state the up grid is the task list and the down grid is the finished
        // list; neither allows checking.
        taskView = (GridViewEx) findViewById(R.id.backup_task_grid);
        SHOW_DB_FILE_STATE.setUpGridView(taskView);
        taskView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        taskView.setGridViewHelperListener(this);

        mDBGridView = (GridViewEx) findViewById(R.id.backup_finish_grid);
        mDBGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mDBGridView.setOnItemClickListener(this);
        SHOW_DB_FILE_STATE.setDownGridView(mDBGridView);

        View selectRootView = findViewById(R.id.layout_select);
        SHOW_PIC_FILE_STATE.setRootView(selectRootView);
        View dbRootView = findViewById(R.id.backup_record);
        SHOW_DB_FILE_STATE.setRootView(dbRootView);

        TextView mEmptyView = (TextView) selectRootView
                .findViewById(android.R.id.empty);
        SHOW_PIC_FILE_STATE.setUpEmptyView(mEmptyView);

        // Without mounted external storage the empty view stays visible and shows the
        // storage-missing text and icon.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setText(R.string.sd_inval);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_sdcard_listview_empty, 0, 0);
        }

        mButtonBackup = (Button) findViewById(R.id.button_select_backup);
        mButtonBackup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadSelectedItems();
            }

        });

        STR_SELECT_ALL = getResources().getString(R.string.select_all);
        STR_DESELECT_ALL = getResources().getString(R.string.deselect_all);
        STR_SELECT_CLEAR = getResources().getString(R.string.clear);

        final TextView pathView = (TextView) findViewById(R.id.label_current_path);
        if (pathView != null) {
            // The label is formatted with the device model and shown behind a fixed prefix.
            STR_UPLOAD_PATH = getResources().getString(R.string.backup_label_path,
                    Build.MODEL);
            pathView.setText("备份至: " + STR_UPLOAD_PATH);
        }
        // The local count shows zero until the loader reports.
        mBaiduAppTitle.setBtnGroupTitle(0, 0);
        setSelectButtonEnabled();

        mUpGridBar = (GridViewHandleBox) findViewById(R.id.backup_task_title);
        mUpGridBar.initTitleType(GridViewHandleBox.TYPE_BACKUPING);
        mUpGridBar.setOnClickListener(this);

        mDownGridBar = (GridViewHandleBox) findViewById(R.id.backup_finish_title);
        mDownGridBar.initTitleType(GridViewHandleBox.TYPE_BACKUPED);
        mDownGridBar.setOnClickListener(this);

        mDownGridBarCopy = (GridViewHandleBox) findViewById(R.id.backup_finish_title_copy);
        mDownGridBarCopy.initTitleType(GridViewHandleBox.TYPE_BACKUPED);
        mDownGridBarCopy.setOnClickListener(this);

        SHOW_PIC_FILE_STATE.onStart(); // Run in MainThread
        handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
        displayBusy(R.string.backup_loading_label);

        // Initialize MessageUtil
        MessageUtil.set_handler(mProgressHandler);
        Intent intent = getIntent();
        // A redirect intent whose URI ends in id 1003 opens straight into records mode and hides
        // the back button and its divider line.
        if (intent != null && "com.baidu.netdisk.REDIRECT_ACTION".equals(intent.getAction())) {
            Uri data = intent.getData();
            int id = (int) ContentUris.parseId(data);
            if (id == 1003) {
                setDBState();
                mBaiduAppTitle.getLeftButton().setVisibility(View.INVISIBLE);
                mBaiduAppTitle.getLeftLine().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NetDiskLog.d(TAG, "onNewIntent");
        if (intent != null && "com.baidu.netdisk.REDIRECT_ACTION".equals(intent.getAction())) {
            Uri data = intent.getData();
            int id = (int) ContentUris.parseId(data);
            if (id == 1003) {
                setDBState();
            }
        }
    }

    @Override
    protected void onDestroy() {
        SHOW_PIC_FILE_STATE.onFinish();
        SHOW_DB_FILE_STATE.onFinish();
        super.onDestroy();

        // Unregister the MessageUtil reciever
        MessageUtil.cancel_handler(mProgressHandler);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Context context) {
    }

    @Override
    protected void initParam(Context context) {
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long id) {
        if (mCurrentState.getAdapter() != null) {
            mCurrentState.onItemClick();
        }
    }

    /**
     * Sets the backup button from the checked count: 3 checked gives an enabled button whose label
     * is formatted with 3, and 0 disables it. Does nothing outside local mode.
     */
    private void setSelectButtonEnabled() {
        if (mCurrentState == SHOW_PIC_FILE_STATE) {
            int selectedNum = getSelectedNumber();
            mButtonBackup.setEnabled(selectedNum > 0);
            mButtonBackup.setText(getResources().getString(R.string.backup_label, selectedNum));
        }
    }

    /**
     * Counts true entries among the local grid's checked positions 0 to count-1, so checks left at
     * positions past the adapter's end are not counted.
     */
    private int getSelectedNumber() {
        int selectedNum = 0;
        GridViewEx gridView = (GridViewEx) SHOW_PIC_FILE_STATE.getGridView();
        SparseBooleanArray array = gridView.getCheckedItemPositions();
        // Returns 0 when there are no checked positions or the current state has no adapter.
        if (array != null && mCurrentState.getAdapter() != null) {
            int itemCount = mCurrentState.getAdapter().getCount();
            if (itemCount > 0) {
                selectedNum = 0;
                for (int i = 0; i < itemCount; ++i) {
                    if (array.get(i))
                        ++selectedNum;
                }
            }
        }
        return selectedNum;
    }

    public void displayBusy(final int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }

    /**
     * isLast decides whether the empty view is recomputed; the grid returned by the current state
     * is always made visible.
     */
    public void displayView(boolean isLast) {
        if (isLast) {
            mCurrentState.updateEmptyView();
        }
        mCurrentState.getGridView().setVisibility(View.VISIBLE);
    }

    /**
     * Uploads the checked local items in three phases. onPreExecute, on the main thread, collects
     * them as file URIs and switches to records mode. doInBackground queues them with TaskManager,
     * and the two posted messages then update the grids on the main thread.
     */
    class AsyncAddTask extends AsyncTask<Void, Void, Void> {
        /**
         * Parallel lists: uploadfiles holds the URI for the item at the same index in mediaItem.
         */
        ArrayList<Uri> uploadfiles = new ArrayList<Uri>();

        ArrayList<MediaFileItem> mediaItem = new ArrayList<MediaFileItem>();

        GridViewEx mGridView;

        String destdir;

        boolean needRefreshGridView;

        private Context context;

        AsyncAddTask(Context c, GridViewEx view, String dest) {
            context = c;
            mGridView = view;
            destdir = dest;
        }

        @Override
        protected void onPreExecute() {
            uploadfiles.clear();
            
            AbstractFileListAdapter mListAdapter = mCurrentState.getAdapter();
            // Skipped when the activity is finishing or there is no grid or adapter; both lists
            // then stay empty and doInBackground does nothing.
            if (mGridView != null && !isFinishing() && mListAdapter != null) {
                needRefreshGridView = (SHOW_DB_FILE_STATE.tasks != null);
                SparseBooleanArray array = mGridView.getCheckedItemPositions();
                // size() counts the stored positions, unchecked ones included, so the loop still
                // tests each position with get(i).
                if (array.size() > 0) {
                    int itemCount = mListAdapter.getCount();
                    for (int i = 0; i < itemCount; ++i) {
                        if (array.get(i)) {
                            MediaFileItem item = (MediaFileItem) mListAdapter.getItem(i);
                            String filePath = item.getFilePath();
                            if (filePath != null) {
                                if (!filePath.startsWith("file:")) {
                                    filePath = FILE_PROTOCOL + filePath;
                                }
                                Uri uri = Uri.parse(filePath);
                                uploadfiles.add(uri);
                                mediaItem.add(item);

                                // Limit of 500 per batch. Adding the 501st item empties both
                                // lists, shows a hint and returns before the checks are cleared or
                                // the mode changes. doInBackground then sees size 0 and uploads
                                // nothing.
                                if (uploadfiles.size() > 500) {
                                    uploadfiles.clear();
                                    mediaItem.clear();
                                    Toast.makeText(context, R.string.backup_file_limit_hint, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                }

                // Checks are cleared before and after the repaint, then the button is refreshed,
                // which disables it because nothing is checked any more.
                mGridView.clearChoices();
                mListAdapter.notifyDataSetChanged();
                mGridView.clearChoices();

                setSelectButtonEnabled();
                // Switching to records mode here starts the task loader if it isn't running, so
                // the MSG_REFRESH_ALL_TASK posted later has a loader to restart.
                setDBState();
                displayBusy(R.string.backup_working_label);

                super.onPreExecute();
                // Sends an analytics request through TransportOperator with the value from
                // AccountUtils.getBduss().
                final Request request = RequestFactory.build(Common.REQ_ANALYTICS_PHOTOBACKUP);
                TransportOperator.getInstance().sendRequest(AlbumActivity.this,
                        request, AccountUtils.getBduss(), null, 0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; results are posted to handler rather than applied here.
            int size = uploadfiles.size();
            if (!isFinishing() && size > 0) {
                long time1 = System.currentTimeMillis();
                // Queues the whole batch in one call, with the target folder built from
                // Common.ALBUM_BACKUP_DIR under the root.
                TaskManager.getInstance(context).addToUploadList(context, uploadfiles,
                        "/" + Common.ALBUM_BACKUP_DIR, true, true);
                // Removal is posted before the refresh, so the local grid drops the items before
                // the task grid reloads.
                handler.obtainMessage(MULTI_MSG_REMOVE_FROM_LOCAL, mediaItem).sendToTarget();
                handler.sendEmptyMessage(MSG_REFRESH_ALL_TASK);
                NetDiskLog.d(TAG, "time sub = " + (System.currentTimeMillis() - time1));
            }
            return null;
        }
    }

    /**
     * Local-pictures mode. Item lists, grids, adapters and notify helpers come from AlbumState;
     * this class adds the file loader and keeps local_file_total in step with removals.
     */
    private class PhotoAlbumState extends AlbumState {

        @Override
        public int getViewID() {
            // 0 is the index of this mode's title group button; OnTitleGroupClicked compares the
            // tapped button with it.
            return 0;
        }

        private FileLoadThread loader;

        /**
         * On success the count falls by one and a single count refresh is queued. If the list
         * doesn't hold the item, AlbumState.removeUpItem is tried instead and the count is left
         * alone.
         */
        public void removeLocalFileItem(MediaFileItem item) {
            if (mUpGridItems != null) {
                NetDiskLog.i(TAG, "remove a MediaFileItem:" + item.getFilePath());
                if (mUpGridItems.remove(item)) {
                    local_file_total
                            .setData(local_file_total.getData().intValue() - 1);
                    if (!handler.hasMessages(MSG_UPDATE_FILE_COUNT))
                        handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    NetDiskLog.i(TAG, "remove MediaFileItem success"
                            + local_file_total.getData());
                    if (mCurrentState == SHOW_PIC_FILE_STATE) {
                        notifyUpDataSetChanged();
                    }
                } else {
                    super.removeUpItem(item);
                }
            }
        }

        /**
         * Batch form of removeLocalFileItem: when removeAll changes the list, the count is lowered
         * by the list's size; otherwise AlbumState.removeUpItems is tried.
         */
        public void removeLocalFileItemList(ArrayList<MediaFileItem> itemList) {
            if (mUpGridItems != null) {
                if (mUpGridItems.removeAll(itemList)) {
                    local_file_total
                            .setData(local_file_total.getData().intValue()
                                    - itemList.size());
                    if (!handler.hasMessages(MSG_UPDATE_FILE_COUNT))
                        handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    NetDiskLog.i(TAG, "remove MediaFileItem success"
                            + local_file_total.getData());
                    if (mCurrentState == SHOW_PIC_FILE_STATE) {
                        notifyUpDataSetChanged();
                    }
                } else {
                    super.removeUpItems(itemList);
                }
            }
        }

        /**
         * Shows the root view and both grids. It creates each adapter only the first time its grid
         * exists, giving it the grid's choice mode, then checks title button 0 and updates the
         * empty view.
         */
        protected void showViews() {
            if (mRootView != null)
                mRootView.setVisibility(View.VISIBLE);

            if (mUpGridView != null) {
                mUpGridView.setVisibility(View.VISIBLE);
            }
            if (mDownGridView != null) {
                mDownGridView.setVisibility(View.VISIBLE);
            }

            if (mUpGridView != null && mUpListAdapter == null) {
                mUpListAdapter = new AlbumFileAdapter(AlbumActivity.this,
                        mGridDataProviderUp, (GridViewEx) mUpGridView);
                mUpListAdapter.setUIHandler(handler);
                if (mUpGridView instanceof GridViewEx) {
                    ((AlbumFileAdapter) mUpListAdapter)
                            .setChoiceMode(((GridViewEx) mUpGridView).getChoiceMode());
                }
                mUpGridView.setAdapter(mUpListAdapter);
            }
            if (mDownGridView != null && mDownListAdapter == null) {
                mDownListAdapter = new AlbumFileAdapter(AlbumActivity.this,
                        mGridDataProviderDown, (GridViewEx) mDownGridView);
                mDownListAdapter.setUIHandler(handler);
                if (mDownGridView instanceof GridViewEx) {
                    ((AlbumFileAdapter) mDownListAdapter)
                            .setChoiceMode(((GridViewEx) mDownGridView).getChoiceMode());
                }
                mDownGridView.setAdapter(mDownListAdapter);
            }
            mBaiduAppTitle.getButtonGroup().setCheckedButton(0);
            displayView(true);
        }

        @Override
        public void onStart() {
            showViews();
            // The loader is created only on the first start, so switching modes back and forth
            // keeps the list it already filled.
            if (loader == null) {
                loader = new FileLoadThread(handler, STR_UPLOAD_PATH);
                loader.start();
            }
        }

        @Override
        protected void onStop() {
            // Hides this mode's views and the right title label.
            if (mUpGridView != null)
                mUpGridView.setVisibility(View.GONE);
            if (mDownGridView != null)
                mDownGridView.setVisibility(View.GONE);
            if (mRootView != null)
                mRootView.setVisibility(View.GONE);

            mBaiduAppTitle.getRightLabel().setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFinish() {
            // Stops the loader, then drops both adapters and clears both item lists; called from
            // onDestroy and from the subclass's onFinish.
            if (loader != null) {
                loader.closeThread();
            }
            mUpListAdapter = null;
            mUpGridItems.clear();
            mDownListAdapter = null;
            mDownGridItems.clear();
        }

        @Override
        public void onItemClick() {
            // A click only changes the checked set, so refreshing the button is enough.
            setSelectButtonEnabled();
        }
    }

    /**
     * Records mode: the up grid lists running tasks from a TaskLoadThread and the down grid lists
     * finished records from a DBLoadThread. Its loader field hides the parent's private one, so
     * the parent's onFinish finds its own loader null here and only clears adapters and lists.
     */
    private class BackupRecordState extends PhotoAlbumState {
        private TaskLoadThread tasks;

        private DBLoadThread loader;

        private BackupRecordState() {
        }

        /**
         * Ids for the clear-all popup; only OPTION_DELETE acts.
         */
        private static final int OPTION_DELETE = 1;

        private static final int OPTION_CANCEL = 2; // cancel menu

        @Override
        public int getViewID() {
            // 1 matches the second title group button.
            return 1;
        }

        /**
         * Counts finished records in the album database on a new thread and queues one count
         * refresh. Errors are printed, and the cursor is closed in every case.
         */
        public void loadTotalDBCount() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = AlbumDBManager.openAlbumDB();
                        if (cursor != null) {
                            NetDiskLog.i(TAG, "-------cursor.getCount()--------"
                                    + cursor.getCount());
                            db_file_total.setData(cursor.getCount());
                            if (!handler.hasMessages(MSG_UPDATE_FILE_COUNT))
                                handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }).start();
        }

        // 新添加下载完成后一项
        @Override
        public boolean addDownFileItem(MediaFileItem item) {
            // Before the records loader exists the item is only counted, the task adapter is
            // repainted if this mode shows, and false is returned. After that, AlbumState decides
            // whether to add it, and only an accepted item raises the count, queues a refresh and
            // repaints the finished grid.
            boolean handled = false;

            if (loader == null) {
                db_file_total.setData(db_file_total.getData() + 1);
                if (mUpListAdapter != null
                        && mCurrentState == SHOW_DB_FILE_STATE) {
                    mUpListAdapter.notifyDataSetChanged();
                }

                return handled;
            }

            if (super.addDownFileItem(item)) {
                db_file_total.setData(db_file_total.getData() + 1);
                NetDiskLog.d(TAG, "addDBFileItem:" + item);
                if (!handler.hasMessages(MSG_UPDATE_FILE_COUNT))
                    handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                if (mCurrentState == SHOW_DB_FILE_STATE) {
                    notifyDownDataSetChanged();
                }
                handled = true;
            }
            return handled;
        }

        @Override
        public void addUpItems(ArrayList<MediaFileItem> array) {
            // Before the task loader exists, only db_task_total is raised and the items are not
            // stored.
            if (tasks == null) {
                db_task_total
                        .setData(db_task_total.getData() + array.size());
                return;
            }

            super.addUpItems(array);
            NetDiskLog.d(TAG, "added TaskItems Count:" + array.size());
            if (!handler.hasMessages(MSG_UPDATE_FILE_COUNT))
                handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
            if (mCurrentState == SHOW_DB_FILE_STATE) {
                notifyUpDataSetChanged();
            }
        }

        /**
         * Same steps as removeLocalFileItem, but on the task grid and db_task_total.
         */
        public void removeUpTaskItem(MediaFileItem item) {
            if (mUpGridItems != null) {
                NetDiskLog.i(TAG, "remove a MediaFileItem:" + item.getFilePath());
                if (mUpGridItems.remove(item)) {
                    db_task_total
                            .setData(db_task_total.getData().intValue() - 1);
                    if (!handler.hasMessages(MSG_UPDATE_FILE_COUNT))
                        handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                    NetDiskLog.i(TAG, "remove MediaFileItem success"
                            + local_file_total.getData());
                    if (mCurrentState == SHOW_DB_FILE_STATE) {
                        notifyUpDataSetChanged();
                    }
                } else {
                    super.removeUpItem(item);
                }
            }
        }

        @Override
        protected void showViews() {
            if (mRootView != null)
                mRootView.setVisibility(View.VISIBLE);

            if (mUpGridView != null) {
                if (isUpGridViewOpen) {
                    mUpGridView.setVisibility(View.VISIBLE); // backup_task_grid
                }else{
                    mUpGridView.setVisibility(View.GONE);
                }
                mUpGridBar.setIsOpenStyle(isUpGridViewOpen);
            }
            if (mDownGridView != null) {
                if (isDownGridViewOpen) {
                    mDownGridView.setVisibility(View.VISIBLE); // backup_finish_grid
                }else{
                    mDownGridView.setVisibility(View.GONE);
                }
                mDownGridBar.setIsOpenStyle(isDownGridViewOpen);
            }

            if (mUpGridView != null && mUpListAdapter == null) {
                mUpListAdapter = new AlbumRecordAdapter(AlbumActivity.this,
                        mGridDataProviderUp, mUpGridView, false);
                mUpListAdapter.setUIHandler(handler);
                ((AlbumRecordAdapter) mUpListAdapter).setTaskHandler(mProgressHandler);
                mUpGridView.setAdapter(mUpListAdapter);
            }
            if (mDownGridView != null && mDownListAdapter == null) {
                mDownListAdapter = new AlbumRecordAdapter(AlbumActivity.this,
                        mGridDataProviderDown, mDownGridView, true);
                mDownListAdapter.setUIHandler(handler);
                ((AlbumRecordAdapter) mDownListAdapter).setTaskHandler(mProgressHandler);
                mDownGridView.setAdapter(mDownListAdapter);
            }
            mBaiduAppTitle.getButtonGroup().setCheckedButton(1);
        }

        @Override
        public void onStart() {
            // Both loader threads are created once; later starts only show the views again.
            showViews();
            if (loader == null) {
                loader = new DBLoadThread(handler, STR_UPLOAD_PATH);
                loader.start();
            }

            if (tasks == null) {
                tasks = new TaskLoadThread(handler, STR_UPLOAD_PATH);
                tasks.start();
            }
        }

        @Override
        protected void onStop() {
            // Saves whether each grid was visible before hiding it, so a collapse made by the user
            // survives a mode switch. The right label is shown with the select-all text because
            // local mode, the only other mode, comes next.
            if (mUpGridView != null) {
                if (mUpGridView.getVisibility() == View.GONE) {
                    isUpGridViewOpen = false;
                } else {
                    isUpGridViewOpen = true;
                }
                mUpGridView.setVisibility(View.GONE);
            }
            if (mDownGridView != null) {
                if (mDownGridView.getVisibility() == View.GONE) {
                    isDownGridViewOpen = false;
                } else {
                    isDownGridViewOpen = true;
                }
                mDownGridView.setVisibility(View.GONE);
            }
            if (mRootView != null)
                mRootView.setVisibility(View.GONE);

            mBaiduAppTitle.getRightLabel().setVisibility(View.VISIBLE);
            mBaiduAppTitle.setRightLabel(STR_SELECT_ALL);
        }

        /**
         * Called from a background AsyncTask. Does nothing if the task loader was never started;
         * otherwise it stops that loader and starts a fresh one that reloads the task list.
         */
        public void restartTaskLoader() {
            if (tasks != null) {
                tasks.stopThread();
                tasks = new TaskLoadThread(handler, STR_UPLOAD_PATH);
                tasks.start();
            }
        }

        public void clearAll() {
            // Shows a confirm menu anchored at the root view; the click listener sets the field to
            // null, so the menu is built again on the next call.
            if (mOptionPopupMenu == null) {
                mOptionPopupMenu = new PopupMenu(AlbumActivity.this);
                mOptionPopupMenu.addItem(OPTION_DELETE,getString(R.string.clear_all_task), PopupMenu.STYLE_RED);
                mOptionPopupMenu.addItem(OPTION_CANCEL, getString(R.string.my_netdisk_edit_cancel));
                mOptionPopupMenu.setOnItemClickListener(clickPopMenu);
                mOptionPopupMenu.show(findViewById(R.id.root));
            } else {
                mOptionPopupMenu.show(findViewById(R.id.root));
            }
        }

        @Override
        public void onFinish() {
            // Stops both loader threads before the parent drops adapters and clears lists.
            if (tasks != null) {
                tasks.stopThread();
            }
            if (loader != null) {
                loader.closeThread();
            }
            super.onFinish();
        }

        private PopupMenu mOptionPopupMenu;

        PopupMenu.OnItemClickListener clickPopMenu = new PopupMenu.OnItemClickListener() {

            @Override
            public void onItemClick(int id) {
                // Ignored once the activity is finishing.
                if (isFinishing()) {
                    return;
                }

                switch (id) {
                    case OPTION_DELETE:
                        // When the records loader exists, delete empties the stored records
                        // through it and the local list, but only if there are any. A repaint,
                        // count refresh and empty-view update are queued either way.
                        if (loader != null) {
                            if (mDownGridItems.size() > 0 ) {
                                loader.clearAll();
                                mDownGridItems.clear();
                                db_file_total.setData(0);
                            }
                            handler.sendEmptyMessage(2);
                            handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
                            handler.sendEmptyMessage(MSG_DISPLAY_VIEW);
                        }
                        break;
                    default:
                        break;
                }
                // Nulling the field after dismissing makes the next clearAll build a new menu.
                if (mOptionPopupMenu != null) {
                    mOptionPopupMenu.dismiss();
                }
                mOptionPopupMenu = null;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the left title button.
        OnLeftTitleButtonClicked(null);
    }

    // 后退
    @Override
    public void OnLeftTitleButtonClicked(View v) {
        // A second finish is skipped while the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    // 全选
    @Override
    public void OnRightTitleButtonClicked(View v) {
        // In local mode the right label toggles between select-all and deselect-all and checks or
        // unchecks every item. In records mode only a label equal to STR_SELECT_CLEAR opens the
        // clear-all menu. The button and the counts are refreshed afterwards.
        if (!isFinishing()) {
            if (mCurrentState == SHOW_PIC_FILE_STATE) {
                if (STR_SELECT_ALL.equals(mBaiduAppTitle.getRightLabel()
                        .getText())) {
                    mBaiduAppTitle.setRightLabel(STR_DESELECT_ALL);
                    ((GridViewEx) mCurrentState.getGridView()).setAllItemChecked(true);
                } else if (STR_DESELECT_ALL.equals(mBaiduAppTitle
                        .getRightLabel().getText())) {
                    mBaiduAppTitle.setRightLabel(STR_SELECT_ALL);
                    ((GridViewEx) mCurrentState.getGridView()).setAllItemChecked(false);
                }
            } else {
                if (STR_SELECT_CLEAR.equals(mBaiduAppTitle.getRightLabel()
                        .getText())) {
                    SHOW_DB_FILE_STATE.clearAll();
                }
            }
            setSelectButtonEnabled();
            handler.sendEmptyMessage(MSG_UPDATE_FILE_COUNT);
        }
    }

    private void uploadSelectedItems() {
        // Disabled first so a second tap can't start another batch. onPreExecute re-evaluates it
        // after clearing the checks, but when the 500 limit is hit it stays disabled until the
        // next item click.
        mButtonBackup.setEnabled(false);
        new AsyncAddTask(this, (GridViewEx) mCurrentState.getGridView(),
                STR_UPLOAD_PATH).execute();
    }

    @Override
    public void OnTitleGroupClicked(int buttonID) {
        // There are only two modes, so any button id other than the current view id switches to
        // the other one.
        if (!isFinishing()) {
            if (buttonID != mCurrentState.getViewID()) {
                mCurrentState.onStop();
                if (mCurrentState == SHOW_PIC_FILE_STATE) {
                    mCurrentState = SHOW_DB_FILE_STATE;
                } else {
                    mCurrentState = SHOW_PIC_FILE_STATE;
                }
                mCurrentState.onStart();
            }
        }
    }

    private void setDBState() {
        // Switches only from local mode; when records mode is already current it does nothing, so
        // onStart isn't run twice.
        if (mCurrentState == SHOW_PIC_FILE_STATE) {
            mCurrentState.onStop();
            mCurrentState = SHOW_DB_FILE_STATE;
            mCurrentState.onStart();
        }
    }

    @Override
    public void onGridViewHeightOverScreen(boolean over) {
        NetDiskLog.d(TAG, "onGridViewHeightOverScreen " + over);
        // Only matters in records mode: the copy finished bar appears while the content is taller
        // than the screen.
        if (mCurrentState == SHOW_DB_FILE_STATE) {
            if (over) {
                mDownGridBarCopy.setVisibility(View.VISIBLE);
            } else {
                mDownGridBarCopy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on a bar expands or collapses its grid and sets the bar's open style to match.
        int id = v.getId();
        switch (id) {
            case R.id.backup_task_title:
                if (taskView.getVisibility() == View.GONE) {
                    taskView.setVisibility(View.VISIBLE);
                    // The task grid is measured again once it becomes visible.
                    taskView.measureSize();
                    mUpGridBar.setIsOpenStyle(true);
                } else if (taskView.getVisibility() == View.VISIBLE) {
                    taskView.setVisibility(View.GONE);
                    // Collapsing the task grid also hides the copy finished bar.
                    mDownGridBarCopy.setVisibility(View.GONE);
                    mUpGridBar.setIsOpenStyle(false);
                }
                break;
            case R.id.backup_finish_title:
                if (mDBGridView.getVisibility() == View.GONE) {
                    mDBGridView.setVisibility(View.VISIBLE);
                    mDownGridBar.setIsOpenStyle(true);
                    mDownGridBarCopy.setIsOpenStyle(true);
                } else if (mDBGridView.getVisibility() == View.VISIBLE) {
                    mDBGridView.setVisibility(View.GONE);
                    mDownGridBar.setIsOpenStyle(false);
                    mDownGridBarCopy.setIsOpenStyle(false);
                }
                break;
            case R.id.backup_finish_title_copy:
                // The copy bar only expands the finished grid; it then collapses the task grid and
                // hides itself.
                if (mDBGridView.getVisibility() == View.GONE) {
                    mDBGridView.setVisibility(View.VISIBLE);
                    mDownGridBar.setIsOpenStyle(true);
                    mDownGridBarCopy.setIsOpenStyle(true);
                }
                taskView.setVisibility(View.GONE);
                mDownGridBarCopy.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGridViewAllChecked(boolean isAllChecked) {
        // Keeps the right label in step as items are checked one by one: select-all becomes
        // deselect-all once every item is checked, and switches back once any item is unchecked.
        if (!isFinishing() && mCurrentState == SHOW_PIC_FILE_STATE) {
            if (STR_SELECT_ALL.equals(mBaiduAppTitle.getRightLabel().getText())) {
                if (isAllChecked) {
                    mBaiduAppTitle.setRightLabel(STR_DESELECT_ALL);
                }
            } else if (STR_DESELECT_ALL.equals(mBaiduAppTitle
                    .getRightLabel().getText())) {
                if (!isAllChecked) {
                    mBaiduAppTitle.setRightLabel(STR_SELECT_ALL);
                }
            }
        }
    }
}
