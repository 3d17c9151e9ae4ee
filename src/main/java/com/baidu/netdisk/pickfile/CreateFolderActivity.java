/*
 * Lets the user browse folders on the network disk, create a folder in the current one, and return
 * the chosen directory to the caller as the SELECT_PATH result. Each navigation goes through
 * browseTo. It clears the list and starts the local FileBrowser, whose results come back through
 * mHandler. It requests the first page of the server listing while incremental sync in
 * FileDiffOperator has not succeeded, and it always asks FileDiffOperator for changes since its
 * cursor. Paged results arrive through the TaskListener callbacks and pull further pages.
 * IFileDiffListener callbacks write changes to the cache database and browse again when data
 * changed.
 */
package com.baidu.netdisk.pickfile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.network.protocol.IFileDiffListener;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.pickfile.filefilter.AbstractFileNetListAdapter;
import com.baidu.netdisk.pickfile.filefilter.FileItemsBean;
import com.baidu.netdisk.pickfile.filefilter.FolderItemClickListener;
import com.baidu.netdisk.pickfile.filefilter.FolderPathLayout;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CreateFolderHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.timer.TimerHelper;
import com.baidu.netdisk.util.timer.TimerProcesser;
import com.baidu.netdisk_sony.R;
import com.yi.app.NewNetdiskAppTitle;
import com.yi.widget.ListViewEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for list clicks, both buttons, the title back button, path-bar clicks,
 * HTTP task callbacks and file diff callbacks, so every result comes back to this one object.
 */
public class CreateFolderActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        NewNetdiskAppTitle.OnBackClickedListener, FolderItemClickListener,
        TaskListener, IFileDiffListener {

    private static final String TAG = "CreateFolderActivity";

    /**
     * Intent extra read in onCreate; when true the select button is labelled for upload instead of
     * selection.
     */
    public static final String IS_UPLOAD_MODE = "IS_UPLOAD_MODE";

    /**
     * Intent key used both ways: the starting directory comes in under it, and the chosen
     * directory goes back under it with RESULT_OK.
     */
    public static final String SELECT_PATH = "SELECT_PATH";

    /**
     * Pick mode codes; initPickType always sets PICK_DIRECTORY, so only that branch of the switch
     * statements does any work.
     */
    private static final int PICK_FILES = 3;

    private static final int PICK_DIRECTORY = 4;

    private NewNetdiskAppTitle mBaiduAppTitle;

    private boolean mIsBrowseBack = false;

    private ListViewEx mListView;

    private FileBrowser mFileBrowser;

    private TextView mEmptyView;

    private Animation mSlideFromLeftToRight;

    private Animation mSlideFromRightToLeft;

    private Button mButtonSelect;

    private RelativeLayout mButtonCreate;

    /**
     * Dismissed by a back press before any navigation happens, then set to null so the next back
     * press moves up a level.
     */
    private Dialog mDialog = null;

    private int mPickType;

    /**
     * Holds the full path of the last folder reported by createFileHandler.
     */
    private String createFolderName = "";

    private Pattern pattern = Pattern.compile("[^|:<>\\*\\?/\\\\]+");

    private AbstractFileNetListAdapter mListAdapter;

    private ProgressDialog mProgressDialog;

    /**
     * Id passed to cancelRequest for the previous list request; it starts at 1000 and, after each
     * send, holds the value mCurrentTaskId had before that send.
     */
    private int last_list_task_id = 1000;

    private boolean isUploadMode = false;

    /**
     * BaseActivity hooks are left empty; layout, views and listeners are set up directly in
     * onCreate instead.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    private FolderPathLayout folderPathLinearLayout;

    private View loadingView;

    /**
     * Counter bumped by each sendPageListRequest; its pre-increment value becomes
     * last_list_task_id for the next cancel.
     */
    protected int mCurrentTaskId;

    public class ItemBitmap {

        String url;

        Bitmap bitmap;
    }

    /**
     * Used only to stamp the timing log in processPageListResult; the hh pattern gives a 12-hour
     * clock.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd  hh:mm:ss");

    /**
     * Receives messages from FileBrowser and, through setUIHandler, from the list adapter: 1 is a
     * browse error that closes the activity, 2 a loaded thumbnail, 3 unusable storage, 4 a batch
     * of browsed items.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onBrowseError();
                    break;

                case 2:
                    refresh((ThumbnailUtil.WeakFileItem)msg.obj);
                    break;

                case 3:
                    onStorageInval();
                    break;

                case 4:
                    onBrowseProgress((FileItemsBean)msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the result of CreateFolderHelper; what 10 carries the Node of the created folder,
     * and other codes are ignored.
     */
    private Handler createFileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Node data = (Node)msg.obj;
                    if (data != null) {
                        // Joins the node's path and filename directly, adding no separator between
                        // them.
                        createFolderName = data.getPath() + data.getFilename();
                        if (!createFolderName.equalsIgnoreCase("")) {
                            ArrayList<FileWrapper> itemList = new ArrayList<FileWrapper>();
                            FileItem newFileItem = new FileItem(createFolderName);
                            newFileItem.setFileID(data.getFile_id());
                            String currentPath = mFileBrowser
                                    .getCurrentDirectoryPath();
                            // Gives the adapter the same trailing-slash form of the path that
                            // browseTo uses.
                            if (!currentPath.endsWith("/")) {
                                currentPath = currentPath + "/";
                            }
                            itemList.add(translateToItem(newFileItem));
                            newFileItem
                                    .setIcon(R.drawable.icon_list_folder);
                            // Shows the new folder in the current list and scrolls to the last row
                            // before navigating into it.
                            if (mListAdapter != null) {
                                mListAdapter.addOrReplaceFileItems(currentPath, itemList, false,
                                        true, false);
                                mListAdapter.notifyDataSetChanged();
                                mListView.setSelection(mListAdapter.getCount() - 1);
                            }
                            // Opening the new folder clears the list again and reloads it from the
                            // server.
                            browseTo(createFolderName, FileBrowser.FilterType.EAllFiles);
                        }

                        // Starts the timer only when a Node arrived; after the 15-second delay its
                        // task sends another diff request from the stored cursor.
                        timerHelper.startTimer();
                    }
                    break;
            }
        }
    };

    private long beginTime;

    /**
     * Derives the label shown in the select button: fixed strings for /apps, /apps/album and the
     * root, otherwise the last path segment. For example "/docs/work/" loses its trailing slash
     * and yields "work"; a path with no slash is returned unchanged.
     */
    private String getCurentDirectoryName() {
        String targetDir = mFileBrowser.getCurrentDirectoryPath();
        if ("/apps".equals(targetDir) || targetDir.equalsIgnoreCase("/apps/")) {
            targetDir = getResources().getString(R.string.my_app_data);
        } else if ("/apps/album".equals(targetDir)
                || targetDir.equalsIgnoreCase("/apps/album/")) {
            targetDir = getResources().getString(
                    R.string.baidu_album);
        } else if (targetDir != null) {
            if (targetDir.equalsIgnoreCase("/")) {
                targetDir = getString(R.string.category_netdisk);
            } else {
                if (targetDir.endsWith("/")) {
                    targetDir = targetDir.substring(0,
                            targetDir.length() - 1);
                }
                int index = targetDir.lastIndexOf("/");
                if (index != -1) {
                    targetDir = targetDir.substring(index + 1,
                            targetDir.length());
                }
            }
        } else {
            targetDir = "";
        }
        return targetDir;
    }

    /**
     * Marks the paged list refresh in mCurrentOp; taskCompleted acts only on this value.
     */
    private static final int OP_REFRESH = -1;

    /**
     * Builds the views and registers for diff callbacks, which onDestroy removes again. Then it
     * normalizes the incoming path and starts the first browse before creating the timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_folder_activity);
        if (null == mBaiduAppTitle) {
            mBaiduAppTitle = new NewNetdiskAppTitle(this);
        }
        // The title spinner runs until displayView or requestEnd stops it.
        mBaiduAppTitle.startLoadingAnim();
        mFileBrowser = new FileBrowser(mHandler);
        folderPathLinearLayout = (FolderPathLayout)findViewById(R.id.create_folder_path);
        folderPathLinearLayout.setFolderItemClickListener(this);
        mListView = (ListViewEx)findViewById(android.R.id.list);
        mEmptyView = (TextView)findViewById(android.R.id.empty);

        // The empty-view text depends on external storage: when storage is not mounted it shows
        // the storage warning with its icon, otherwise a missing-folder message.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mEmptyView.setText(R.string.sd_inval);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_sdcard_listview_empty, 0, 0);
        } else {
            mEmptyView.setText(R.string.folder_not_exist);
        }

        // Stays hidden until refreshAdapteStatus finds that the listing ended empty.
        mEmptyView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_text);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);

        mSlideFromLeftToRight = AnimationUtils.loadAnimation(this,
                R.anim.slide_from_left_to_right);

        mSlideFromRightToLeft = AnimationUtils.loadAnimation(this,
                R.anim.slide_from_right_to_left);
        mButtonCreate = (RelativeLayout)findViewById(R.id.button_create);
        mButtonSelect = (Button)findViewById(R.id.button_select);
        mButtonCreate.setOnClickListener(this);
        mButtonSelect.setOnClickListener(this);

        // Registered before the first browse, so diff callbacks caused by that browse reach this
        // activity.
        FileDiffOperator.instance.addFileDiffListener(this);

        Intent intent = getIntent();

        String path = intent.getStringExtra(SELECT_PATH);

        // The localized root label maps to "/". Any other value not starting with "/" is also
        // reset to "/" and saved as the upload path, in Common.UPLOAD_PATH and in the per-user
        // preference named by the username plus UPLOAD_PATH.
        if (path.equalsIgnoreCase(getString(R.string.category_netdisk))) {
            path = "/";
        } else {
            if (!path.startsWith("/")) {
                path = "/";
                NetDiskLog.i(TAG, "set Common.UPLOAD_PATH:" + Common.UPLOAD_PATH
                        + " to " + path);
                Common.UPLOAD_PATH = path;
                Setting.putPreferenceKeyValue(this, AccountUtils.getUsername()
                        + "UPLOAD_PATH", path);
            }
        }

        isUploadMode = intent.getBooleanExtra(IS_UPLOAD_MODE, false);

        mButtonSelect
                .setText(getString(isUploadMode ? R.string.upload
                        : R.string.create_folder_select));

        initPickType();

        // The adapter is created once, with the starting path, an empty list, single-choice mode
        // and mHandler, so it can post messages back to this activity.
        if (mListAdapter == null) {
            mListAdapter = new AbstractFileNetListAdapter(this,
                    path, new ArrayList<FileWrapper>(), false);

            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setAdapter(mListAdapter);
            mListAdapter.setUIHandler(mHandler);
        }
        currentPath = path;
        browseTo(path, FileBrowser.FilterType.EDirectory);
        // Created after the first browse; in this class only createFileHandler starts it. Each run
        // asks FileDiffOperator for changes since its current cursor.
        timerHelper = new TimerHelper(delay, new TimerProcesser() {

            @Override
            public void doProcess() {
                NetDiskLog.d(TAG, "doProcess");
                FileDiffOperator.instance.sendRequest(FileDiffOperator.instance
                        .getFileDiffCursor(), NetDiskApplication.getInstance());
            }
        });
    }

    private TimerHelper timerHelper;

    /**
     * Timer delay in milliseconds, that is 15 seconds.
     */
    private final int delay = 15000;

    private void initPickType() {
        mPickType = PICK_DIRECTORY;
    }

    /**
     * Normalizes aTargetDir to end with "/", so "/docs" becomes "/docs/". It clears the list,
     * shows the busy state, and starts both the local browse and the server requests. The buttons
     * stay disabled until a list page or the end of a diff request enables them again.
     */
    private void browseTo(String aTargetDir,
            FileBrowser.FilterType aFilterType) {
        if (!aTargetDir.endsWith("/")) {
            aTargetDir = aTargetDir + "/";
        }

        // Every caller in this class passes one of these two filter types, so the path bar is
        // always shown and refreshed.
        if (aFilterType == FileBrowser.FilterType.EAllFiles
                || aFilterType == FileBrowser.FilterType.EDirectory) {
            if (mListAdapter != null) {
                mListAdapter.removeFileItems();
            }
            mListView.setVisibility(View.VISIBLE);
            folderPathLinearLayout.setVisibility(View.VISIBLE);
            folderPathLinearLayout.refreshViews(aTargetDir);
        } else {
            folderPathLinearLayout.setVisibility(View.GONE);
        }

        displayBusy();

        mFileBrowser.browseTo(aTargetDir, aFilterType, 12);

        if (mListAdapter != null) {
            mListAdapter.setCurrentPath(aTargetDir, "");
            mListAdapter.emptyData();

            setCreateAndSelectEnable(false);

            // Start time of this browse, used only for the elapsed-time log after each page.
            beginTime = System.currentTimeMillis();
            if (mListAdapter.getCount() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            }

            // The paged listing is fetched only while incremental sync has not succeeded; the diff
            // request below is sent in both cases.
            if (!FileDiffOperator.instance.isSuccessful()) {
                sendPageListRequest(aTargetDir, 1);
            }

            FileDiffOperator.instance.sendRequest(FileDiffOperator.instance
                    .getFileDiffCursor(), getApplicationContext());
        }

        changeTitle();
    }

    private void setCreateAndSelectEnable(boolean enable) {
        mButtonCreate.setEnabled(enable);
        mButtonSelect.setEnabled(enable);
    }

    /**
     * Fills the format string with the current directory label, replacing the plain text set in
     * onCreate.
     */
    private void changeTitle() {
        mButtonSelect.setText(getString(
                isUploadMode ? R.string.upload_folder : R.string.select_folder,
                getCurentDirectoryName()));
    }

    /**
     * Opens the tapped row with the all-files filter, clears mIsBrowseBack and records the row's
     * path in currentPath.
     */
    void browseToItem(int position, long id) {
        AbstractFileNetListAdapter mainListViewAdapter = getCurrentShowListViewAdapter();
        FileWrapper clickedItem = mainListViewAdapter
                .getItem(position);
        if (null != clickedItem) {
            mIsBrowseBack = false;
            currentPath = clickedItem.getFilePath();
            browseTo(clickedItem.getFilePath(), FileBrowser.FilterType.EAllFiles);
        }
    }

    protected void onBrowseError() {
        finish();
    }

    private FileWrapper translateToItem(FileItem fileItem) {
        return new FileWrapper(fileItem);
    }

    /**
     * Uses only ThumbnailUtil's local cache; a missing bitmap or a missing view is just logged and
     * nothing is drawn.
     */
    private void refresh(ThumbnailUtil.WeakFileItem weakReference) {
        FileItem item = (FileItem)weakReference.getItem();
        ImageView view = weakReference.getView();
        Bitmap bitmap = ThumbnailUtil
                .getInstance().getLocalCache(item.getFilePath());
        if (null == bitmap) {
            NetDiskLog.d(TAG, "drawable == null " + item.getFilePath());
        } else if (view != null) {
            // 判断一下是否是同一个view显示同一张图
            if (item.getFilePath().equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            } else {
                NetDiskLog.d(TAG,
                        "tag not equal, so drawable cann't be changed. "
                                + item.getFilePath());
            }
        } else {
            // view可能已经不存在了，或者没有显示在当前的列表页面中
            NetDiskLog.d(TAG,
                    "view == null, it may be recycled by gc or not visible. "
                            + item.getFilePath());
        }
    }

    private void onStorageInval() {
        ToastHelper.showToast(this, R.string.sd_inval);
    }

    /**
     * Unregisters from the static FileDiffOperator instance so it stops calling back into this
     * activity.
     */
    @Override
    public void onDestroy() {
        FileDiffOperator.instance.removeFileDiffListener(this);
        super.onDestroy();
    }

    /**
     * Last navigated path, set by clicks, folder creation paths and diff refresh; browseBack does
     * not update it.
     */
    private String currentPath = "/";

    /**
     * Moves up one level through FileBrowser. On success it repeats browseTo's server requests for
     * the parent. It returns false when browseUp does, which lets onBackPressed fall through to
     * the default back handling. Unlike browseTo it leaves the buttons' enabled state unchanged.
     */
    boolean browseBack() {
        boolean retValue = false;

        mIsBrowseBack = true;

        emptyAdapterData();

        retValue = mFileBrowser.browseUp(12);

        if (retValue) {
            String curDirectory = mFileBrowser.getCurrentDirectoryPath();
            if (!FileDiffOperator.instance.isSuccessful()) {
                sendPageListRequest(curDirectory, 1);
            }

            FileDiffOperator.instance.sendRequest(FileDiffOperator.instance
                    .getFileDiffCursor(), getApplicationContext());

            folderPathLinearLayout.refreshViews(curDirectory);
            if (mListAdapter != null) {
                if (!curDirectory.endsWith("/")) {
                    curDirectory = curDirectory + "/";
                }
                mListAdapter.setCurrentPath(curDirectory, "");
                mListAdapter.emptyData();
            }
            displayBusy();
            changeTitle();
        }

        return retValue;
    }

    private void emptyAdapterData() {
        if (mListAdapter != null) {
            mListAdapter.removeFileItems();
        }
    }

    /**
     * Back first closes an open dialog, then goes up one folder, and closes the activity only when
     * browseUp returns false.
     */
    @Override
    public void onBackPressed() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        } else if (!browseBack()) {
            super.onBackPressed();
        }
    }

    private void showCreateFolder(boolean suc) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        ToastHelper.showToast(this, suc ? R.string.create_folder_suc
                : R.string.create_folder_fail);
    }

    /**
     * Adds a trailing slash first, so both "/apps" and "/apps/x" match the "/apps/" prefix and are
     * refused. Elsewhere CreateFolderHelper runs with createFileHandler as the target of its
     * result.
     */
    private void onButtonCreateOkClicked() {

        String pathTemp = mFileBrowser.getCurrentDirectoryPath();
        if (!pathTemp.endsWith("/")) {
            pathTemp = pathTemp + "/";
        }

        if (pathTemp.startsWith("/apps/")) {
            ToastHelper.showToast(this, R.string.create_folder_not_allowed);
        } else {
            CreateFolderHelper cf = new CreateFolderHelper(this, createFileHandler,
                    pathTemp, null, 0);
            cf.CreateFolder();
        }

    }

    /**
     * Applies the same /apps/ rule as folder creation but returns the path as FileBrowser reports
     * it; the added trailing slash is used only for the check. The event is also counted in
     * statistics.
     */
    private void onButtonSelectPathClicked() {
        String path = mFileBrowser.getCurrentDirectoryPath();
        NetdiskStatisticsLog.updateCount("fileupload_change_path");

        String pathTemp = path;
        if (!pathTemp.endsWith("/")) {
            pathTemp = pathTemp + "/";
        }

        if (pathTemp.startsWith("/apps/")) {
            ToastHelper.showToast(this,
                    R.string.create_folder_select_not_valide);
        } else {
            Intent intent = new Intent();
            intent.putExtra(SELECT_PATH, path);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    public ListViewEx getCurrentShowListView() {
        return mListView;
    }

    public AbstractFileNetListAdapter getCurrentShowListViewAdapter() {
        return mListAdapter;
    }

    /**
     * Resolves the clicked view to its list row with getPositionForView. A detached view, a
     * position outside the adapter or a null item is ignored. Unlike a plain item click, it
     * browses with the directory filter.
     */
    public void onPickDirectoryRelativeLayoutClicked(View v) {
        if (v != null && mListView != null && mListAdapter != null
                && v.getParent() != null) {
            int pos = mListView.getPositionForView(v);
            if (pos >= 0 && pos < mListAdapter.getCount()) {
                FileWrapper clickedItem = mListAdapter
                        .getItem(pos);
                if (null != clickedItem) {
                    currentPath = clickedItem.getFilePath();
                    browseTo(clickedItem.getFilePath(),
                            FileBrowser.FilterType.EDirectory);
                }
            }
        }
    }

    /**
     * The item is looked up here and again in browseToItem; a null row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        AbstractFileNetListAdapter mainListViewAdapter = getCurrentShowListViewAdapter();
        FileWrapper clickedItem = mainListViewAdapter
                .getItem(position);
        if (null != clickedItem) {
            browseToItem(position, id);
        }
    }

    /**
     * Hides the empty view and the list and starts the title spinner; displayView reverses this
     * and also hides the loading text.
     */
    public void displayBusy() {

        mEmptyView.setVisibility(View.GONE);

        mBaiduAppTitle.startLoadingAnim();

        getCurrentShowListView().setVisibility(View.GONE);
    }

    public void displayView() {

        loadingView.setVisibility(View.GONE);

        mBaiduAppTitle.stopLoadingAnim();

        getCurrentShowListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_create:
                onButtonCreateOkClicked();
                break;

            case R.id.button_select:
                onButtonSelectPathClicked();
                break;
        }
    }

    @Override
    public void OnBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onFolderItemClicked(View v, String directoryPath) {
        currentPath = directoryPath;
        browseTo(directoryPath, FileBrowser.FilterType.EDirectory);
    }

    /**
     * Handles message 4 from FileBrowser by wrapping each FileItem and adding the batch under the
     * bean's path. Bean states 0 and 1 become the adapter's last two flags. An empty batch is only
     * logged and leaves the loading text visible.
     */
    private void onBrowseProgress(FileItemsBean bean) {
        ArrayList<FileItem> aFileItemList = bean.getFileItemList();
        String currentPath = bean.getCurrentPath();
        int size = aFileItemList.size();
        ArrayList<FileWrapper> fileItems = new ArrayList<FileWrapper>();
        for (int i = 0; i < size; i++) {
            FileItem info = aFileItemList.get(i);
            fileItems.add(translateToItem(info));
        }
        int state = bean.getState();

        switch (mPickType) {
            case PICK_DIRECTORY:
                if (fileItems.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                    mListAdapter.addOrReplaceFileItems(currentPath, fileItems, false,
                            state == 0, state == 1);
                    mListAdapter.notifyDataSetChanged();
                    getCurrentShowListView().setVisibility(View.VISIBLE);
                } else {
                    NetDiskLog.v(TAG, "fileItems.size():" + fileItems.size());
                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds a list request for page currentPageNum with 50 entries, adding dir only when it is
     * not null. The page and dir are stored on the request so processPageListResult can read them
     * back. The previous request is cancelled first. For example, the first call cancels nothing
     * and leaves last_list_task_id at 0 and mCurrentTaskId at 1; the second call cancels with id
     * 0.
     */
    private void sendPageListRequest(String dir, int currentPageNum) {
        Request request = RequestFactory.build(Common.REQ_LIST);
        request.addGetParameter("page",
                String.valueOf(currentPageNum));
        request.addGetParameter("count",
                String.valueOf(50));
        request.setPageListRequested(true);
        request.setCurrentPageNum(currentPageNum);
        request.setRefreshPath(dir);
        if (dir != null) {
            request.addGetParameter("dir", dir);
        }

        if (lastListRequest != null) {
            TransportOperator.getInstance().cancelRequest(lastListRequest,
                    null, last_list_task_id);
        }

        last_list_task_id = mCurrentTaskId;

        mCurrentTaskId++;

        lastListRequest = request;
        // Lets taskCompleted route this completion to processPageListResult.
        mCurrentOp = OP_REFRESH;
        TransportOperator.getInstance().sendRequest(this, request,
                AccountUtils.getBduss(), this, -1);
    }

    /**
     * Handles a list page with result 0. A null request only ends the busy state; otherwise the
     * buttons become usable as soon as any page arrives.
     */
    private void processPageListResult(Request request, Response response) {
        if (request == null) {
            NetDiskLog.i(TAG,
                    "-------processPageListResult---null------");

            displayView();
            return;
        }

        setCreateAndSelectEnable(true);

        String reqPath = request.getRefreshPath();
        ArrayList<Object> fileList = response.get_data();

        int size = fileList.size();

        NetDiskLog.i(TAG, "-------processPageListResult---------"
                + reqPath + " size:" + size);

        // 差量同步成功时不再继续拉取分页列表
        if (FileDiffOperator.instance.isSuccessful()) {
            NetDiskLog.i(TAG,
                    "processPageListResult.diff is successful.");
            return;
        }

        // Page 1 asks refreshListData to empty the adapter first; later pages are added to what is
        // there.
        int currentPageNum = request.getCurrentPageNum();
        boolean isPageListEnd = refreshListData(reqPath, fileList,
                currentPageNum == 1);

        long curTime = System.currentTimeMillis();
        String cur = sDateFormat.format(new Date(curTime));

        NetDiskLog
                .i(TAG,
                        "----------processPageListResult all end- begin time:"
                                + cur + " time:" + (curTime - beginTime)
                                + " " + isPageListEnd);

        // When the page does not end the listing, the next page is requested for the same path;
        // otherwise the busy state ends.
        if (!isPageListEnd) {
            currentPageNum++;
            sendPageListRequest(reqPath, currentPageNum);
        } else {
            displayView();
        }
    }

    private Request lastListRequest = null;

    /** 当前正在等待的未结束请求 */
    private int mCurrentOp = -1;

    @Override
    public void taskStarted(HttpTask task) {

    }

    @Override
    public void taskProgress(HttpTask task, Progress progress) {

    }

    /**
     * Converts a page of Node objects into FileWrappers and returns whether paging should stop.
     * Paging ends when the page holds anything other than 50 entries, or at the first
     * non-directory node, which is dropped along with every node after it. For example, 50 nodes
     * whose 31st is a file give 30 folders and true; 50 folders give false.
     */
    private boolean refreshListData(String refreshPath,
            ArrayList<Object> list, boolean needEmptyData) {
        int size = list.size();
        boolean isPageListEnd = false;

        if (size != 50) {
            isPageListEnd = true;
        } else {
            isPageListEnd = false;
        }

        ArrayList<FileWrapper> fileItems = new ArrayList<FileWrapper>();

        for (int i = 0; i < size; i++) {
            Node info = (Node)list.get(i);

            if (!info.is_directory()) {
                isPageListEnd = true;
                break;
            }

            FileWrapper item = new FileWrapper(info.getFilename(),
                    info.is_directory(), info.getFile_size(),
                    info.getS3_handle(), info.getPath(), info.getFullMd5(),
                    info.getFile_id(), false);
            item.setProperty(info.getProperty());
            item.setServer_mTime(info.getServer_mtime());
            item.setFileData(info);
            fileItems.add(item);
        }

        if (fileItems.size() > 0) {
            NetDiskLog.v(TAG, "fileItems.size:" + fileItems.size());

            mEmptyView.setVisibility(View.GONE);
        }

        switch (mPickType) {
            case PICK_DIRECTORY:
                // When diff sync has succeeded, the page is not added and false is returned.
                if (FileDiffOperator.instance.isSuccessful()) {
                    NetDiskLog.i(TAG,
                            "refreshListData.diff is successful.");

                    isPageListEnd = false;
                } else {
                    // Passes true for the third flag, unlike the browse and create paths, together
                    // with the end flag and whether this is page 1.
                    mListAdapter.addOrReplaceFileItems(refreshPath, fileItems, true,
                            isPageListEnd, needEmptyData);
                    mListAdapter.notifyDataSetChanged();

                    // 结束分页请求
                    if (isPageListEnd) {
                        mBaiduAppTitle.stopLoadingAnim();
                    }
                    getCurrentShowListView().setVisibility(View.VISIBLE);
                }

                break;

            default:
                break;
        }

        return isPageListEnd;
    }

    /**
     * Acts only when AccountUtils.commonErrorHandling returns false for the result code and the
     * pending operation is OP_REFRESH. Result 0 goes to page processing; any other code shows a
     * failure toast and ends the busy state.
     */
    @Override
    public void taskCompleted(HttpTask task, Response obj) {
        NetDiskLog.i(TAG, "MyNetdiskActivity taskCompleted");

        if (!AccountUtils.commonErrorHandling(this, obj.getResult())) {
            switch (mCurrentOp) {
                case OP_REFRESH:
                    int task_id = task.getTask_id();
                    NetDiskLog.d(TAG, "current task id =  task_id = "
                            + task_id);
                    if (obj.getResult() == 0) {
                        NetDiskLog.i(TAG, "result success");
                        Request request = task.mRequest;
                        processPageListResult(request, obj);
                    } else {
                        NetDiskLog.i(TAG, "refresh operation failed");
                        ToastHelper.showToast(this,
                                R.string.get_file_list_failed);
                        displayView();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the empty view only when the adapter has no rows and the refresh has ended; in every
     * other case it stays hidden.
     */
    private void refreshAdapteStatus(boolean isEndOfRefresh) {
        NetDiskLog.i(TAG,
                "refreshAdapteStatus.mListAdapter.getCount:"
                        + mListAdapter.getCount() + ",isEndOfRefresh:"
                        + isEndOfRefresh);
        if (mListAdapter.getCount() <= 0 && isEndOfRefresh) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A failed or cancelled list task ends the busy state and counts the refresh as ended, so a
     * folder with no rows shows the empty view.
     */
    @Override
    public void taskFailed(HttpTask task, Throwable ex) {
        displayView();
        ToastHelper.showToast(this, R.string.get_file_list_failed);

        refreshAdapteStatus(true);
    }

    @Override
    public void taskCancelled(HttpTask task) {
        NetDiskLog.i(TAG, "taskCancelled");

        displayView();

        refreshAdapteStatus(true);
    }

    @Override
    public void onReset(boolean needReset) {
        // 清除数据库文件列表缓存
        if (needReset) {
            FileListDBManager.getInstance().clearCacheFileListTable(
                    getApplicationContext());
        }
    }

    /**
     * Diff callback carrying changed entries; they are written to the cache database, and the
     * visible list is not touched here.
     */
    @Override
    public void onRefreshDB(ArrayList<FileWrapper> fileItems) {
        switch (mPickType) {
            case PICK_DIRECTORY:
                // 更新列表到缓存数据库
                FileListDBManager.getInstance().updateFileItemsToDB(
                        getApplicationContext(), fileItems);
                break;

            default:
                break;
        }
    }

    /**
     * Requests the next diff batch from the cursor this callback received.
     */
    @Override
    public void onHasMore(String cursor) {
        NetDiskLog.d(TAG,
                "processFileDiffResult.fileDiffInfo has more to request.");
        FileDiffOperator.instance.sendRequest(cursor, getApplicationContext());
    }

    /**
     * With new data, the adapter is emptied and FileBrowser's current directory is browsed again
     * with the directory filter, which sends fresh list and diff requests. Without new data the
     * busy state simply ends.
     */
    @Override
    public void onFinish(boolean hasRefreshData) {
        NetDiskLog.d(TAG, "onFinish.hasRefreshData:" + hasRefreshData);
        if (hasRefreshData) {
            if (mListAdapter != null) {
                mListAdapter.emptyData();
            }
            currentPath = mFileBrowser.getCurrentDirectoryPath();
            browseTo(currentPath, FileBrowser.FilterType.EDirectory);
        } else {
            requestEnd();
        }
    }

    @Override
    public void onRequesting() {
        NetDiskLog.d(TAG, "onRequesting");
    }

    @Override
    public void onTaskFailed() {
        NetDiskLog.d(TAG, "onTaskFailed");
        ToastHelper.showToast(this, R.string.get_file_list_failed);
        requestEnd();
    }

    @Override
    public void onTaskCancelled() {
        NetDiskLog.d(TAG, "onTaskCancelled");
        requestEnd();
    }

    /**
     * Shared end state for diff outcomes: it checks the empty view, shows the list, enables both
     * buttons and stops the title spinner.
     */
    private void requestEnd() {
        refreshAdapteStatus(true);

        displayView();

        setCreateAndSelectEnable(true);

        if (mBaiduAppTitle != null) {
            mBaiduAppTitle.stopLoadingAnim();
        }
    }
}
