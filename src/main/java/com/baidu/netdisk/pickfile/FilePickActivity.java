/*
 * Lets the user pick local files to upload, or pick a single directory, by browsing device
 * storage. FileBrowser walks a directory in the background and posts its results to mHandler as
 * messages. For files, each progress batch fills three adapters (not uploaded, uploaded, all) for
 * either the list views or the image grids, plus a folder-overview grid in image mode. The fields
 * currentSpinnerState, curType and isImageFolderDetail together decide which view and adapter
 * count as current; selection counts, button state and the returned result are read from that
 * pair. The OK button returns an Intent with the chosen Uris and the remote upload path through
 * setResult, then finishes.
 */
package com.baidu.netdisk.pickfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.pickfile.FileBrowser.FilterType;
import com.baidu.netdisk.pickfile.FileItem.FileType;
import com.baidu.netdisk.pickfile.StorageStatusMonitor.StateChangeListener;
import com.baidu.netdisk.pickfile.filefilter.FileItemsBean;
import com.baidu.netdisk.pickfile.filefilter.FolderItem;
import com.baidu.netdisk.pickfile.filefilter.FolderItemClickListener;
import com.baidu.netdisk.pickfile.filefilter.FolderPathLayout;
import com.baidu.netdisk.pickfile.filefilter.PicFileAdapter;
import com.baidu.netdisk.pickfile.filefilter.PicFolderAdapter;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridViewEx;
import com.yi.widget.ListViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every list and grid, both bottom buttons, the folder-path
 * breadcrumb and the title bar. Each of these callbacks either calls browseTo to load a new
 * directory or recomputes the selection state.
 */
public class FilePickActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, FolderItemClickListener, FilePickActivityTitleManager.OnFilePickActivityTitleListener {

    /**
     * Extra key in the result Intent that carries the remote destination path chosen for the
     * upload.
     */
    public static final String UPLOADP_PATH = "com.baidu.netdisk.UPLOADP_PATH";

    /**
     * Internal pick-mode values kept in mPickType. initByIntent maps the two public action strings
     * onto them. If the action matches neither, mPickType stays 0 and no browsing starts.
     */
    private static final int PICK_FILES = 300;
    private static final int PICK_DIRECTORY = 400;

    public static final String ACTION_PICK_DIRECTORY = "com.baidu.netdisk.PICK_DIRECTORY";
    public static final String ACTION_PICK_FILES = "com.baidu.netdisk.PICK_FILES";

    /**
     * Extra key holding the ordinal of a FileBrowser.FilterType. It is read back with
     * FilterType.values() and defaults to EAllFiles.
     */
    public static final String FITER_TYPE = "com.baidu.netdisk.FITER_TYPE";

    private static final String TAG = "FilePickActivity";
    /**
     * Request code used for CreateFolderActivity and matched again in onActivityResult.
     */
    private final int CREATE_FOLDER = 5;

    /**
     * Either PICK_FILES or PICK_DIRECTORY once initByIntent has run. It decides which adapters
     * receive browse results and what the OK button returns.
     */
    private int mPickType;
    /**
     * list view
     */
    private RelativeLayout mListViewBox;
    private ListViewEx mListView;
    private ListViewEx mHasuploadedListView;
    private ListViewEx mAllListView;
    private TextView mEmptyView;
    private TextView mFolderEmptyView;
    private View loadingView;
    private View picLoadingView;

    /**
     * pic view
     */
    private boolean isImageFolderDetail = false;
    private RelativeLayout mDetailGridViewBox;
    private GridViewEx mUploadedPicDetailGridView;
    private GridViewEx mUnuploadPicDetailGridView;
    private GridViewEx mAllPicDetailGridView;
    private TextView mLayoutPicEmptyView;
    private RelativeLayout mPicFolderGridViewBox;
    private GridViewEx mPicFolderGridView;

    private FilePickActivityTitleManager mTitleManager;
    private FolderPathLayout folderPathLinearLayout;

    private Button mSelectOkBtn;
    private Button mUploadPathBtn;

    private TextView uploadToText;

    private View mBottomBtnBox;

    private FileBrowser mFileBrowser;

    private AbstractFileListAdapter mListAdapter;
    private AbstractFileListAdapter mHasuploadedListAdapter;
    private AbstractFileListAdapter mAllListAdapter;
    private PicFolderAdapter mLayoutPicFileAdapter;
    private PicFileAdapter mNonPicFileAdapter;
    private PicFileAdapter mHasPicFileAdapter;
    private PicFileAdapter mAllPicFileAdapter;
    private Animation mSlideFromLeftToRight;
    private Animation mSlideFromRightToLeft;

    private StorageStatusMonitor mStorageStatusMonitor;
    /**
     * Holds UNUPLOADED_FILE, UPLOADED_FILE or ALL_FILE. It selects which of the three lists, grids
     * and adapters is current; any other value falls through to the "all" variants.
     */
    private int currentSpinnerState = 0;
    public final static int UNUPLOADED_FILE = 0;
    public final static int UPLOADED_FILE = 1;
    public final static int ALL_FILE = 2;
    /**
     * Used only in directory mode: the directory passed in through the "current_directory" extra.
     * It is re-checked after every browse message so that it stays preselected.
     */
    private String mCurrentDirectory;
    /**
     * Remote destination path for the upload. It starts from Common.UPLOAD_PATH and is replaced by
     * the path CreateFolderActivity returns.
     */
    private String mCurrentSelPath = "";

    private boolean isAllChecked = false;
    /**
     * Chooses the slide direction in startAnimantion. browseBack sets it to true; entering a
     * folder sets it back to false.
     */
    private boolean mIsBrowseBack = false;
    private boolean uploadedFilesLoaded = false;
    /**
     * Filter of the browse, taken from the FITER_TYPE extra. EImage switches all selection logic
     * from the list views to the grid views.
     */
    private FilterType curType;

    /**
     * Reacts to storage changes. If the current directory lies on the affected storage, it
     * re-browses that storage's root; if it is at "/", it re-browses "/". Both callbacks then test
     * external storage, and when it is not mounted they show a toast and disable the OK and path
     * buttons.
     */
    private StateChangeListener mStateChangeCallback = new StateChangeListener() {

        @Override
        public void onSDCardStateChanged() {
            String currDir = mFileBrowser.getCurrentDir();
            if (FileUtility.isInSDCard(currDir)) {
                browseTo(FileUtility.getSdCardPath(), curType);
            } else if (FileUtility.isInRoot(currDir)) {
                browseTo("/", curType);
            }

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastHelper.showToast(FilePickActivity.this, R.string.sd_inval);
                setSelectOKSelectPathBtnsEnable(false);
            }

        }

        @Override
        public void onPhoneMemoryStateChanged() {
            String currDir = mFileBrowser.getCurrentDir();
            if (FileUtility.isInPhoneMemory(currDir)) {
                browseTo(FileUtility.getPhoneMemoryPath(), curType);
            } else if (FileUtility.isInRoot(currDir)) {
                browseTo("/", curType);
            }

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastHelper.showToast(FilePickActivity.this, R.string.sd_inval);
                setSelectOKSelectPathBtnsEnable(false);
            }
        }
    };

    /**
     * The null checks let this run even if a storage callback arrives before bindView has assigned
     * the buttons, since the monitor is created first in onCreate.
     */
    private void setSelectOKSelectPathBtnsEnable(boolean isenable) {
        if (mSelectOkBtn != null) {
            mSelectOkBtn.setEnabled(isenable);
        }
        if (mUploadPathBtn != null) {
            mUploadPathBtn.setEnabled(isenable);
        }
    }

    /**
     * Receives messages from FileBrowser and from every adapter given this handler through
     * setUIHandler. In directory mode, both the progress and the finish message re-check
     * mCurrentDirectory, because a refresh can rebuild the list and drop the preselection.
     */
    @SuppressWarnings("rawtypes")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: // browse progress
                    FileItemsBean bean = (FileItemsBean) msg.obj;
                    onBrowseProgress(bean);
                    if (mPickType == PICK_DIRECTORY) {
                        setSelectedItemList(mCurrentDirectory, true);
                    }
                    break;
                case 0: // browse finished
                    onBrowseFinish((List) msg.obj);
                    startAnimantion();
                    if (mPickType == PICK_DIRECTORY) {
                        setSelectedItemList(mCurrentDirectory, true);
                    }
                    break;
                case 1: // browse error
                    onBrowseError();
                    break;
                case 2: // thumbnail ready
                    Object obj = msg.obj;
                    // Thumbnail messages carry one of two weak-reference wrappers; each goes to
                    // the matching refresh overload.
                    if (obj instanceof ThumbnailUtil.WeakMediaItem) {
                        refresh((ThumbnailUtil.WeakMediaItem) obj);
                    } else if (obj instanceof ThumbnailUtil.WeakFileItem) {
                        refresh((ThumbnailUtil.WeakFileItem) obj);
                    }
                    break;
                case 3: // external storage invalid
                    ToastHelper.showToast(FilePickActivity.this, R.string.sd_inval);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Draws a thumbnail that finished loading asynchronously, reading it from ThumbnailUtil's
     * local cache keyed by file path. List rows are recycled, so the ImageView's tag is compared
     * with the path: if the view now shows another file, the bitmap is dropped rather than painted
     * into the wrong row.
     */
    private void refresh(ThumbnailUtil.WeakFileItem weakReference) {
        FileItem fItem = (FileItem) weakReference.getItem();
        ImageView view = weakReference.getView();

        Bitmap bitmap = ThumbnailUtil.getInstance().getLocalCache(fItem.getFilePath());
        if (bitmap == null) {
            NetDiskLog.d(TAG, "drawable == null " + fItem.getFilePath());
            return;
        }
        if (view != null) {
            if (fItem.getFilePath().equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            } else {
                NetDiskLog.d(TAG, "tag not equal, so drawable cann't be changed. "
                        + fItem.getFilePath());
            }
        } else {
            NetDiskLog.d(TAG, "view == null, it may be recycled by gc or not visible. "
                    + fItem.getFilePath());
        }
    }

    /**
     * Same recycling check as the file overload, but the cache lookup uses both the path and the
     * wrapper's mode. Items that are not a MediaFileItem are ignored. On a match the view is also
     * made visible.
     */
    private void refresh(ThumbnailUtil.WeakMediaItem weakReference) {
        FileItem fItem = (FileItem) weakReference.getItem();
        int mode = weakReference.getMode();
        if (fItem instanceof MediaFileItem) {
            MediaFileItem wItem = (MediaFileItem) fItem;
            ImageView view = weakReference.getView();
            Bitmap bitmap = ThumbnailUtil.getInstance().getCacheByKeyMode(wItem.getFilePath(), mode);
            if (bitmap == null) {
                NetDiskLog.d(TAG, "drawable == null " + wItem.getFilePath());
                return;
            }
            if (view != null) {
                if (wItem.getFilePath().equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                    view.setVisibility(View.VISIBLE);
                } else {
                    NetDiskLog.d(TAG, "tag not equal, so drawable cann't be changed. "
                            + wItem.getFilePath());
                }
            } else {
                NetDiskLog.d(TAG, "view == null, it may be recycled by gc or not visible. "
                        + wItem.getFilePath());
            }
        }
    }

    /**
     * A slide from left to right marks going back up; a slide from right to left marks going
     * deeper.
     */
    private void startAnimantion() {
        if (mIsBrowseBack) {
            mListView.startAnimation(mSlideFromLeftToRight);
        } else {
            mListView.startAnimation(mSlideFromRightToLeft);
        }
    }

    /**
     * requestWindowFeature must come before setContentView, or Android throws. bindView has to run
     * before initByIntent, because initByIntent calls browseTo, which touches the title manager,
     * the list views and the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pickfile_activity);

        mStorageStatusMonitor = new StorageStatusMonitor(mStateChangeCallback);

        mFileBrowser = new FileBrowser(mHandler);
        bindView();

        // Each creation resets the working upload path from Common.CURRENT_UPLOAD_PATH. The button
        // label and mCurrentSelPath are then taken from it.
        Common.UPLOAD_PATH = Common.CURRENT_UPLOAD_PATH;
        NetDiskLog.d(TAG, "Common.UPLOAD_PATH = " + Common.UPLOAD_PATH);
        setUploadPath(Common.UPLOAD_PATH);
        mCurrentSelPath = Common.UPLOAD_PATH;

        initByIntent();
        NetDiskLog.d(TAG, "onCreate finish");

    }

    /**
     * Sets the pick mode from the intent action and starts the first browse. File mode opens the
     * external memory root with the requested filter. Directory mode opens the parent of the given
     * directory with the EDirectory filter, hides the upload-path controls and relabels the OK
     * button.
     */
    private void initByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if ((action != null)) {
                if (action.equals(ACTION_PICK_DIRECTORY)) {
                    mPickType = PICK_DIRECTORY;
                } else if (action.equals(ACTION_PICK_FILES)) {
                    mPickType = PICK_FILES;
                }
            }
        }
        // The extra is used as an index into FilterType.values(), so a value outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        curType = FilterType.values()[intent.getIntExtra(FITER_TYPE,
                FilterType.EAllFiles.ordinal())];
        if (mPickType == PICK_FILES) {
            browseTo(FileUtility.getExternalMemoryPath(), curType);
        } else if (mPickType == PICK_DIRECTORY) {
            Bundle bundle = intent.getExtras();
            if (intent != null && bundle != null) {
                mCurrentDirectory = bundle.getString("current_directory");
                // Browsing the parent makes the current directory appear as an entry in the list,
                // where setSelectedItemList can check it.
                browseTo(getDefaultDirectory(mCurrentDirectory), FileBrowser.FilterType.EDirectory);
                mUploadPathBtn.setVisibility(View.GONE);
                uploadToText.setVisibility(View.GONE);
                mSelectOkBtn.setText(R.string.bind_alert_ok);
            }
            mTitleManager.change2TitleTextMode();
            mBottomBtnBox.setVisibility(View.VISIBLE);
            mEmptyView.setText(R.string.folder_not_exist);
        }

    }

    /**
     * Creates the title manager (once), zeroes all three tab counts, and wires the breadcrumb, the
     * animations and both bottom buttons. It then builds the picture grids and the lists with
     * their adapters.
     */
    private void bindView() {
        if (mTitleManager == null) {
            mTitleManager = new FilePickActivityTitleManager(this);
        }
        setSpinnerListItemNum(UNUPLOADED_FILE, 0);
        setSpinnerListItemNum(UPLOADED_FILE, 0);
        setSpinnerListItemNum(ALL_FILE, 0);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.setSelectAllBtnText(true);

        folderPathLinearLayout = (FolderPathLayout) findViewById(R.id.pick_folder_path);

        folderPathLinearLayout.setFolderItemClickListener(this);

        mSlideFromLeftToRight = AnimationUtils.loadAnimation(this, R.anim.slide_from_left_to_right);
        mSlideFromRightToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_from_right_to_left);

        mBottomBtnBox = findViewById(R.id.layout_select);
        mSelectOkBtn = (Button) findViewById(R.id.button_select_ok);
        mUploadPathBtn = (Button) findViewById(R.id.upload_path);
        uploadToText = (TextView) findViewById(R.id.upload_to_count);
        mSelectOkBtn.setOnClickListener(this);
        mUploadPathBtn.setOnClickListener(this);

        initPicView();

        initListView();

    }

    /**
     * Switches the visible containers first, then asks FileBrowser to load aTargetDir; results
     * come back asynchronously through mHandler. The loading view appears only when the current
     * adapter is empty, so a re-browse over existing content does not hide it behind the spinner
     * text.
     */
    private void browseTo(String aTargetDir, FileBrowser.FilterType aFilterType) {
        // show the loading view only while the current adapter is still empty
        if (getCurrentShowAdapter() != null && getCurrentShowAdapter().getCount() == 0) {
            startLoadingView();
            NetDiskLog.d(TAG, "11111111111111111111111");
        }
        refreshLayoutStatus(aFilterType, aTargetDir);
        NetDiskLog.d(TAG, "2222222222222222222222");
        mFileBrowser.browseTo(aTargetDir, aFilterType, getCurrentFiletTask(), isImageFolderDetail);
        NetDiskLog.d(TAG, "33333333333333333333333 " + aTargetDir);
    }

    private void startLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        picLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mFolderEmptyView.setVisibility(View.GONE);
    }

    /**
     * Constant task value handed to FileBrowser on every browse and browse-up.
     */
    private int getCurrentFiletTask() {
        return 10;
    }

    /**
     * Routes a tab's item count to the title manager. Unknown indices are ignored.
     */
    public void setSpinnerListItemNum(int index, int number) {
        switch (index) {
            case UNUPLOADED_FILE:
                if (mTitleManager != null) {
                    mTitleManager.setNotUploadNums(number);
                }
                break;
            case UPLOADED_FILE:
                if (mTitleManager != null) {
                    mTitleManager.setUploadNums(number);
                }
                break;
            case ALL_FILE:
                if (mTitleManager != null) {
                    mTitleManager.setAllNums(number);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Any browse error closes the activity without setting a result.
     */
    protected void onBrowseError() {
        finish();
    }

    /**
     * Unregisters the storage monitor so that its callbacks no longer call browseTo on a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        NetDiskLog.d(TAG, "onDestroy");
        mStorageStatusMonitor.unregisterMonitor();
        super.onDestroy();
    }

    /**
     * Returns true when the back press was handled inside the activity. In image mode, leaving a
     * folder's detail grids clears the adapters and shows the folder overview again; from the
     * overview it returns false. Otherwise FileBrowser.browseUp moves one level up; on success the
     * breadcrumb is refreshed and the busy state is shown, and a false result lets the default
     * back behaviour finish the activity.
     */
    boolean browseBack() {
        boolean ret = true;
        mIsBrowseBack = true;
        if (curType == FilterType.EImage) {
            if (isImageFolderDetail) {
                emptyAdapterData();
                isImageFolderDetail = false;
                mTitleManager.change2UnspinnerMode();
                mDetailGridViewBox.setVisibility(View.GONE);
                mListViewBox.setVisibility(View.GONE);
                mTitleManager.stopLoadingAnim();
                mPicFolderGridViewBox.setVisibility(View.VISIBLE);
                mBottomBtnBox.setVisibility(View.GONE);
                setSelectAndRighButtonEnabled();
            } else {
                ret = false;
            }
        } else {
            ret = mFileBrowser.browseUp(getCurrentFiletTask(), isImageFolderDetail);
            if (ret) {
                String curDirectory = mFileBrowser.getCurrentDirectoryPath();
                folderPathLinearLayout.refreshViews(curDirectory);
                displayBusy();
            }
        }

        return ret;
    }

    /**
     * Checked state in AbsListView is stored by position, not by item. Choices are therefore
     * cleared before moving, so the old checks do not land on unrelated rows of the new listing.
     */
    @Override
    public void onBackPressed() {
        clearChoices();
        if (!browseBack()) {
            super.onBackPressed();
        }
    }

    private void clearChoices() {
        if (curType == FilterType.EImage) {
            getCurrentShowGridView().clearChoices();
        } else {
            getCurrentShowListView().clearChoices();
        }
    }

    /**
     * Rejects "/apps" and anything below it. For example, "/apps/x" shows a toast, while "/apps2"
     * passes, since it neither equals "/apps" nor starts with "/apps/". The display-root label is
     * stripped so that only the remote path remains. In directory mode exactly one selected item
     * becomes the Intent data; in file mode every resolvable Uri goes into EXTRA_STREAM.
     */
    private void onButtonSelectOkClicked() {
        String path = mCurrentSelPath;
        if (path.equals("/apps") || path.startsWith("/apps/")) {
            ToastHelper.showToast(this, R.string.create_folder_select_not_valide);
        } else {
            String root = getString(R.string.category_netdisk);
            if (path.startsWith(root)) {
                path = path.substring(root.length());
            }
            List<FileItem> items = getSelectedItems();
            Intent intent = new Intent();
            if (items != null && items.size() != 0) {
                if (mPickType == PICK_DIRECTORY && items.size() == 1) {
                    intent.setData(FileUtility.getUri(items.get(0).getFilePath()));
                } else if (mPickType == PICK_FILES) {
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    // Counts items for which FileUtility.getUri returned null. These are left out
                    // of the Uri list, and a single toast reports them.
                    int zeroFileCount = 0;
                    for (FileItem item : items) {
                        Uri uri = FileUtility.getUri(item.getFilePath());
                        if (uri == null) {
                            zeroFileCount++;
                        } else {
                            uris.add(uri);
                        }
                    }
                    if (zeroFileCount > 0) {
                        Toast.makeText(this, R.string.upload_file_all_empty, Toast.LENGTH_SHORT)
                                .show();
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.putExtra(UPLOADP_PATH, path);
                    NetDiskLog.v(TAG, "update upload times count");
                    NetdiskStatisticsLog.updateCount("fileupload_times");
                }
            }

            // A destination different from the current one (ignoring case) becomes the new global
            // upload path and is stored in preferences under a key prefixed with the account
            // username.
            if (!path.equalsIgnoreCase(Common.UPLOAD_PATH)) {
                NetDiskLog.i(TAG, "set Common.UPLOAD_PATH:" + Common.UPLOAD_PATH + " to " + path);
                Common.UPLOAD_PATH = path;
                Setting.putPreferenceKeyValue(this,  AccountUtils.getUsername() + "UPLOAD_PATH", path);
            }
            // The result is RESULT_OK even when nothing was selected; in that case the Intent
            // carries neither data nor extras.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Opens CreateFolderActivity on the current remote path. IS_UPLOAD_MODE is added only when
     * something is checked, and onActivityResult then submits the selection as soon as a path
     * comes back.
     */
    private void onButtonUploadPathClicked() {
        String selPath = mCurrentSelPath;
        Intent intent = new Intent(this, CreateFolderActivity.class);
        intent.putExtra("SELECT_PATH", selPath);
        List<FileItem> items = getSelectedItems();
        if (items != null && items.size() != 0) {
            intent.putExtra("IS_UPLOAD_MODE", true);
        }
        startActivityForResult(intent, CREATE_FOLDER);

    }

    /**
     * Shows only the last path segment on the button. "/" becomes the netdisk label, "/a/b/" has
     * its trailing slash removed and becomes "b", and a string with no slash is shown whole.
     */
    private void setUploadPath(String selPath) {
        if (selPath.equalsIgnoreCase("/")) {
            selPath = getString(R.string.category_netdisk);
        } else {
            if (selPath.endsWith("/")) {
                selPath = selPath.substring(0, selPath.length() - 1);
            }
            int index = selPath.lastIndexOf("/");
            if (index != -1) {
                selPath = selPath.substring(index + 1);
            }
        }
        mUploadPathBtn.setText(selPath);
    }

    /**
     * resultCode is not examined: any CREATE_FOLDER return that has data updates the path. If
     * files are still checked, it goes straight on to the OK action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_FOLDER && data != null) {
            String selPath = data.getStringExtra("SELECT_PATH");
            mCurrentSelPath = selPath;
            setUploadPath(selPath);
            List<FileItem> items = getSelectedItems();
            if (items != null && items.size() != 0) {
                onButtonSelectOkClicked();
            }
        }
    }

    /**
     * Maps the intent action onto mPickType, the same mapping initByIntent performs.
     */
    @SuppressWarnings("unused")
    private void initPickType() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if ((action != null)) {
                if (action.equals(ACTION_PICK_DIRECTORY)) {
                    mPickType = PICK_DIRECTORY;
                } else if (action.equals(ACTION_PICK_FILES)) {
                    mPickType = PICK_FILES;
                }
            }
        }

    }

    /**
     * Turns a clicked row view back into its adapter position and browses into that item with the
     * current filter. getPositionForView can throw for a view that is no longer attached, so the
     * method then just returns; a detached or parentless view is ignored before that.
     */
    public void onPickDirectoryRelativeLayoutClicked(View v) {
        if (v == null || v.getParent() == null) {
            return;
        }
        int pos;
        try {
            pos = getCurrentShowListView().getPositionForView(v);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        FileItem clickedItem = (FileItem) getCurrentShowAdapter().getItem(pos);

        if (clickedItem == null) {
            return;
        }

        browseTo(clickedItem.getFilePath(), curType);
    }

    /**
     * Counts only checked entries of the kind being picked: files when the filter is not
     * EDirectory, directories when it is. For example, with [dir A, file b, file c] all checked
     * and filter EAllFiles the result is 2. Image mode reads the checked positions from the grid,
     * other modes from the list.
     */
    private int getSelectedNumber() {
        int selectedNum = 0;
        SparseBooleanArray array;
        if (curType == FilterType.EImage) {
            array = getCurrentShowGridView().getCheckedItemPositions();
        } else {
            array = getCurrentShowListView().getCheckedItemPositions();
        }

        if (array == null) {
            return selectedNum;
        }

        AbstractFileListAdapter mListAdapter = getCurrentShowAdapter();

        if (mListAdapter == null) {
            return selectedNum;
        }

        // Positions in the checked array index straight into the adapter's data, so the two must
        // describe the same view.
        List<FileItem> OriginalItems = mListAdapter.getData();

        if (OriginalItems == null) {
            return selectedNum;
        }

        for (int i = 0; i < OriginalItems.size(); i++) {
            FileItem item = OriginalItems.get(i);
            if (array.get(i) && (item.getFileType() != FileType.EDirectory
                    && curType != FilterType.EDirectory
                    || item.getFileType() == FileType.EDirectory
                    && curType == FilterType.EDirectory)) {
                selectedNum++;
            }
        }

        return selectedNum;
    }

    /**
     * Unlike getSelectedNumber, this keeps checked directories as well. It returns null when there
     * is no checked array or no data, and otherwise a list that may be empty; callers therefore
     * test for both.
     */
    private ArrayList<FileItem> getSelectedItems() {
        ArrayList<FileItem> list = null;
        SparseBooleanArray array;
        if (curType == FilterType.EImage) {
            array = getCurrentShowGridView().getCheckedItemPositions();
        } else {
            array = getCurrentShowListView().getCheckedItemPositions();
        }

        if (array == null) {
            return list;
        }

        AbstractFileListAdapter mListAdapter = getCurrentShowAdapter();

        List<FileItem> OriginalItems = mListAdapter.getData();

        if (OriginalItems == null) {
            return list;
        }

        list = new ArrayList<FileItem>();
        for (int i = 0; i < OriginalItems.size(); i++) {
            if (array.get(i)) {
                list.add(OriginalItems.get(i));
            }
        }

        return list;
    }

    /**
     * In the image overview, tapping a folder opens its detail grids. The tab is reset to
     * not-uploaded and isImageFolderDetail is set before browseTo, so the layout and adapter
     * choice match. In file mode a directory tap navigates, while a file tap (already toggled by
     * the view's choice mode) only refreshes counts and buttons. In directory mode a directory tap
     * just updates the OK button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FileItem clickedItem = (FileItem) getCurrentShowAdapter().getItem(position);

        if (curType == FilterType.EImage && !isImageFolderDetail) {
            resetToNonUploadView();
            mIsBrowseBack = false;

            isImageFolderDetail = true;
            browseTo(clickedItem.getFilePath(), FilterType.EImage);
        } else {
            if (mPickType != PICK_DIRECTORY) {
                if (clickedItem == null
                        || clickedItem.getFileType() != FileItem.FileType.EDirectory) {
                    setSelectAndRighButtonEnabled();
                } else {
                    mIsBrowseBack = false;
                    browseTo(clickedItem.getFilePath(), curType);
                }
            } else {
                if (clickedItem != null && clickedItem.getFileType() == FileType.EDirectory) {
                    setSelectAndRighButtonEnabled();
                }
            }
        }

    }

    /**
     * Image beans go to either the folder-detail or the folder-overview handler. For other filters
     * in file mode, all three adapters take the batch, replacing or appending according to
     * bean.isAddDataMode. The three tab counts are updated, but notifyDataSetChanged is sent only
     * to the list that is visible. Directory mode does nothing here and relies on onBrowseFinish.
     */
    @SuppressWarnings("cast")
    private void onBrowseProgress(FileItemsBean bean) {
        if (bean.getmFilterType() == FilterType.EImage) {
            if (bean.isImageFolderDetail()) {
                refreshImageResult(bean);
            } else {
                refreshFolderImageResult(bean);
            }
            showViewVisible();

        } else {
            List<FileItem> aFileItemList = bean.getFileItemList();
            List<FileItem> hasUploadedFileItemList = bean.getHasUploadedFileItemList();
            List<FileItem> allLItemList = bean.getAllFileItemList();
            // list view
            int state = bean.getState();
            NetDiskLog.i(
                    TAG,
                    " " + aFileItemList.size() + " " + mPickType + " "
                            + currentSpinnerState);
            switch (mPickType) {
                case PICK_FILES:
                    mHasuploadedListAdapter.addOrReplaceFileItems(hasUploadedFileItemList,
                            bean.isAddDataMode());// 已经上传的
                    mListAdapter.addOrReplaceFileItems(aFileItemList, bean.isAddDataMode());
                    mAllListAdapter.addOrReplaceFileItems(allLItemList, bean.isAddDataMode());
                    setSpinnerListItemNum(UNUPLOADED_FILE,
                            aFileItemList != null ? aFileItemList.size() : 0);
                    setSpinnerListItemNum(UPLOADED_FILE,
                            hasUploadedFileItemList != null ? hasUploadedFileItemList.size() : 0);
                    setSpinnerListItemNum(ALL_FILE,
                            allLItemList != null ? allLItemList.size() : 0);

                    // A state of 0 is treated as the end of loading: the title animation stops and
                    // the empty view is shown or hidden from the final count. The loading text is
                    // hidden earlier, as soon as the list has at least one row.
                    if (this.currentSpinnerState == UPLOADED_FILE) {
                        mHasuploadedListAdapter.notifyDataSetChanged();
                        mHasuploadedListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        if (mHasuploadedListAdapter.getCount() > 0) {
                            loadingView.setVisibility(View.GONE);
                            picLoadingView.setVisibility(View.GONE);
                        }
                        if (state == 0) {
                            this.mTitleManager.stopLoadingAnim();
                            NetDiskLog.i(TAG,
                                    "currentButtonGroupState == BTN_GROUP_ALREADY finished");
                            setEmptyViewVisible(mHasuploadedListAdapter, mEmptyView);
                        }
                        mHasuploadedListView.setVisibility(View.VISIBLE);
                    } else if (this.currentSpinnerState == UNUPLOADED_FILE) {
                        mListAdapter.notifyDataSetChanged();
                        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        if (mListAdapter.getCount() > 0) {
                            loadingView.setVisibility(View.GONE);
                            picLoadingView.setVisibility(View.GONE);
                        }
                        if (state == 0) {
                            this.mTitleManager.stopLoadingAnim();
                            NetDiskLog.i(TAG,
                                    "currentButtonGroupState == BTN_GROUP_NOT_YET finished");
                            setEmptyViewVisible(mListAdapter, mEmptyView);
                        }

                        mListView.setVisibility(View.VISIBLE);
                    } else if (this.currentSpinnerState == ALL_FILE) {
                        mAllListAdapter.notifyDataSetChanged();
                        mAllListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        if (mAllListAdapter.getCount() > 0) {
                            loadingView.setVisibility(View.GONE);
                            picLoadingView.setVisibility(View.GONE);
                        }
                        if (state == 0) {
                            this.mTitleManager.stopLoadingAnim();
                            NetDiskLog.i(TAG,
                                    "currentButtonGroupState == BTN_GROUP_NOT_YET finished");
                            setEmptyViewVisible(mAllListAdapter, mEmptyView);
                        }

                        mAllListView.setVisibility(View.VISIBLE);
                    }
                    setSelectAndRighButtonEnabled();
                    break;
                case PICK_DIRECTORY:
                default:
                    break;
            }

            showViewVisible();
        }
    }

    /**
     * Replaces mListAdapter with a new adapter built from the full result and attaches it to
     * mListView only. Directory mode uses single choice, so at most one entry can be checked. For
     * any other pick mode the previous adapter is kept and re-attached.
     */
    private void onBrowseFinish(List<FileItem> aFileItemList) {
        NetDiskLog.d(TAG, "onBrowseFinish");

        switch (mPickType) {
            case PICK_FILES:
                mListAdapter = new PickFilesAdapter(aFileItemList, mListView);
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                break;
            case PICK_DIRECTORY:
                mListAdapter = new PickDirectoryAdapter(this, aFileItemList, mListView);
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                break;
            default:
                break;
        }

        displayView();

        mListAdapter.setUIHandler(mHandler);
        mListView.setAdapter(mListAdapter);
        setSelectAndRighButtonEnabled();
        setEmptyViewVisible(mListAdapter, mEmptyView);
        getCurrentShowListView().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the empty view and the current list and starts the title spinner while a browse-up
     * loads.
     */
    public void displayBusy() {
        mEmptyView.setVisibility(View.GONE);
        mTitleManager.startLoadingAnim();
        getCurrentShowListView().setVisibility(View.GONE);
    }

    public void displayView() {
        mTitleManager.stopLoadingAnim();
    }

    /**
     * Returns the parent of the given directory, except that the SD card path itself maps to "/",
     * and an empty input also gives "/". For example, "<sdcard>/DCIM" gives "<sdcard>". A path
     * whose parent is empty is returned unchanged.
     */
    private String getDefaultDirectory(String currentDirectory) {
        if (!NetDiskUtils.stringIsEmpty(currentDirectory)) {
            File file = new File(currentDirectory);
            if (!NetDiskUtils.stringIsEmpty(file.getParent())) {
                if (file.getAbsolutePath().equals(FileUtility.getSdCardPath())) {
                    currentDirectory = "/";
                } else {
                    currentDirectory = file.getParent();
                }
            }
        } else {
            currentDirectory = "/";
        }
        return currentDirectory;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_select_ok:
                onButtonSelectOkClicked();
                break;
            case R.id.upload_path:
                onButtonUploadPathClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Finds the entry whose path equals the absolute form of currentpath, skipping positions that
     * are already checked. A list row is then checked (when checked is true) and scrolled to; a
     * grid is only scrolled to. It returns true on a match, and false when the path is null,
     * missing on disk, has no adapter, or has no unchecked match.
     */
    private boolean setSelectedItemList(String currentpath, boolean checked) {

        if (currentpath == null) {
            return false;
        }
        File file = new File(currentpath);
        if (!file.exists()) {
            return false;
        }

        ListViewEx mListView = getCurrentShowListView();
        GridViewEx mGridView = getCurrentShowGridView();
        SparseBooleanArray array;
        if (curType == FilterType.EImage) {
            array = getCurrentShowGridView().getCheckedItemPositions();
        } else {
            array = getCurrentShowListView().getCheckedItemPositions();
        }

        AbstractFileListAdapter itla = getCurrentShowAdapter();
        if (itla != null) {
            List<FileItem> FilelItems = itla.getData();
            for (int i = 0; i < itla.getCount(); i++) {
                if (array != null && array.get(i)) {
                    continue;
                }

                if (FilelItems.get(i).getFilePath().equals(file.getAbsolutePath())) {
                    if (curType == FilterType.EImage) {
                        mGridView.setSelection(i);
                    } else {
                        if (checked) {
                            mListView.setItemChecked(i, true);
                        }
                        mListView.setSelection(i);
                    }

                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Tab 0 maps to the not-uploaded list, tab 1 to the uploaded list, and anything else to the
     * all-files list.
     */
    public ListViewEx getCurrentShowListView() {
        return this.currentSpinnerState == UNUPLOADED_FILE ? this.mListView
                : this.currentSpinnerState == UPLOADED_FILE ? this.mHasuploadedListView
                        : this.mAllListView;
    }

    /**
     * Covers only two of the three lists: the uploaded list while on tab 0, otherwise the
     * not-uploaded list.
     */
    public ListViewEx getCurrentGoneListView() {
        return this.currentSpinnerState == UNUPLOADED_FILE ? this.mHasuploadedListView
                : this.mListView;
    }

    public GridViewEx getCurrentShowGridView() {
        return this.currentSpinnerState == UNUPLOADED_FILE ? this.mUnuploadPicDetailGridView
                : this.currentSpinnerState == UPLOADED_FILE ? this.mUploadedPicDetailGridView
                        : this.mAllPicDetailGridView;
    }

    public GridViewEx getCurrentGoneGridView() {
        return this.currentSpinnerState == UNUPLOADED_FILE ? this.mUploadedPicDetailGridView
                : this.mUnuploadPicDetailGridView;
    }

    /**
     * Image overview gives the folder adapter. Image detail gives the picture adapter for the
     * current tab. Any other filter gives the list adapter for the current tab.
     */
    private AbstractFileListAdapter getCurrentShowAdapter() {
        return this.curType == FilterType.EImage ? (this.isImageFolderDetail ? this.currentSpinnerState == UNUPLOADED_FILE ? this.mNonPicFileAdapter
                : this.currentSpinnerState == UPLOADED_FILE ? this.mHasPicFileAdapter
                        : this.mAllPicFileAdapter
                : this.mLayoutPicFileAdapter)
                : this.currentSpinnerState == UNUPLOADED_FILE ? this.mListAdapter
                        : this.currentSpinnerState == UPLOADED_FILE ? this.mHasuploadedListAdapter
                                : this.mAllListAdapter;
    }

    /**
     * In the image overview this returns the same folder adapter as getCurrentShowAdapter.
     */
    public AbstractFileListAdapter getCurrentGoneListAdapter() {
        return this.curType == FilterType.EImage ? (this.isImageFolderDetail ? this.currentSpinnerState == UNUPLOADED_FILE ? this.mHasPicFileAdapter
                : this.mNonPicFileAdapter
                : this.mLayoutPicFileAdapter)
                : this.currentSpinnerState == UNUPLOADED_FILE ? this.mHasuploadedListAdapter
                        : this.mListAdapter;
    }

    /**
     * For file filters, all-checked means the selected count equals adapter.getFileCount() and is
     * above 0; in that case the title button switches to its deselect text. The OK button is
     * enabled only with at least one selection and then shows the count through the upload_num_btn
     * format. For the directory filter only the enabled state is updated.
     */
    private void setSelectAndRighButtonEnabled() {
        boolean enabled = true;
        if (curType != FilterType.EDirectory) {
            AbstractFileListAdapter adapter = getCurrentShowAdapter();
            int selectCount = getSelectedNumber();
            if (adapter != null && selectCount == adapter.getFileCount() && selectCount > 0) {
                this.mTitleManager.setSelectAllBtnText(false);
                isAllChecked = true;
            } else {
                this.mTitleManager.setSelectAllBtnText(true);
                isAllChecked = false;
            }
            this.mTitleManager.setSelectAllBtnEnable(adapter != null && adapter.getCount() > 0);
            this.mSelectOkBtn.setEnabled(selectCount > 0 ? enabled : false);
            if (selectCount > 0) {
                String uploadNumBtnText = getString(R.string.upload_num_btn, selectCount);
                mSelectOkBtn.setText(uploadNumBtnText);
            } else {
                mSelectOkBtn.setText(R.string.upload);
            }
        } else {
            int selectCount = getSelectedNumber();
            this.mSelectOkBtn.setEnabled(selectCount > 0 ? enabled : false);
        }
    }

    /**
     * Tab switches are ignored while finishing, in the image overview, or when the tab is already
     * current. Choices are cleared first, because checks are kept by position per view.
     */
    private void OnTitleGroupClicked(int typeId) {
        if (isFinishing()) {
            return;
        }
        if (this.curType == FilterType.EImage) {
            if (!this.isImageFolderDetail) {
                return;
            }
        }
        if (typeId == this.currentSpinnerState) {
            return;
        }
        clearChoices();
        changeViewsVisibleBySpinnerId(typeId);
        setSelectAndRighButtonEnabled();
    }

    /**
     * Image mode uses the folder empty view and the grids; every other mode uses the list empty
     * view and the lists.
     */
    private void changeViewsVisibleBySpinnerId(int typeId) {
        if (this.curType == FilterType.EImage) {
            changePicGridViewsVisibleBySpinnerId(typeId);
            setEmptyViewVisible(getCurrentShowAdapter(), this.mFolderEmptyView);
        } else {
            changeListViewsVisibleBySpinnerId(typeId);
            setEmptyViewVisible(getCurrentShowAdapter(), this.mEmptyView);
        }
    }

    /**
     * Stores the new tab and shows only the matching picture grid; an unknown id changes the tab
     * without touching visibility.
     */
    private void changePicGridViewsVisibleBySpinnerId(int typeId) {
        this.currentSpinnerState = typeId;
        if (typeId == UNUPLOADED_FILE) {
            this.mUnuploadPicDetailGridView.setVisibility(View.VISIBLE);
            this.mUploadedPicDetailGridView.setVisibility(View.GONE);
            this.mAllPicDetailGridView.setVisibility(View.GONE);
        } else if (typeId == UPLOADED_FILE) {
            this.mUnuploadPicDetailGridView.setVisibility(View.GONE);
            this.mUploadedPicDetailGridView.setVisibility(View.VISIBLE);
            this.mAllPicDetailGridView.setVisibility(View.GONE);
        } else if (typeId == ALL_FILE) {
            this.mUnuploadPicDetailGridView.setVisibility(View.GONE);
            this.mUploadedPicDetailGridView.setVisibility(View.GONE);
            this.mAllPicDetailGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the new tab and shows only the matching list; an unknown id changes the tab without
     * touching visibility.
     */
    private void changeListViewsVisibleBySpinnerId(int typeId) {
        this.currentSpinnerState = typeId;
        if (typeId == UNUPLOADED_FILE) {
            this.mListView.setVisibility(View.VISIBLE);
            this.mHasuploadedListView.setVisibility(View.GONE);
            this.mAllListView.setVisibility(View.GONE);
        } else if (typeId == UPLOADED_FILE) {
            this.mListView.setVisibility(View.GONE);
            this.mHasuploadedListView.setVisibility(View.VISIBLE);
            this.mAllListView.setVisibility(View.GONE);
        } else if (typeId == ALL_FILE) {
            this.mListView.setVisibility(View.GONE);
            this.mHasuploadedListView.setVisibility(View.GONE);
            this.mAllListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the selection. If every file entry is already checked, all are unchecked; otherwise
     * all are checked. The button state is then recomputed from the new checks.
     */
    private void selectAll() {
        boolean flag = true;
        AbstractFileListAdapter adapter = getCurrentShowAdapter();
        int selectCount = getSelectedNumber();

        if (selectCount == adapter.getFileCount() && selectCount > 0) {
            this.mTitleManager.setSelectAllBtnText(true);
            setAllItemChecked(false);
            setSelectAndRighButtonEnabled();
        } else {
            this.mTitleManager.setSelectAllBtnText(false);
            setAllItemChecked(true);
            setSelectAndRighButtonEnabled();
        }

        isAllChecked = isAllChecked ? false : flag;

    }

    /**
     * Delegates to the custom view's own check-all method on whichever list or grid is current.
     */
    public void setAllItemChecked(boolean checked) {
        if (curType != FilterType.EImage) {
            ListViewEx listview = getCurrentShowListView();
            listview.setAllItemChecked(checked);
        } else {
            GridViewEx gridview = getCurrentShowGridView();
            gridview.setAllItemChecked(checked);

        }
    }

    /**
     * Empties both the current adapter and the gone adapter. The counts they report afterwards are
     * written to the not-uploaded and uploaded tabs respectively.
     */
    private void emptyAdapterData() {
        AbstractFileListAdapter curAdapter = getCurrentShowAdapter();
        if (curAdapter != null) {
            curAdapter.removeFileItems();
            setSpinnerListItemNum(UNUPLOADED_FILE, curAdapter.getCount());
        }
        AbstractFileListAdapter curGoneAdapter = getCurrentGoneListAdapter();
        if (curGoneAdapter != null) {
            curGoneAdapter.removeFileItems();
            setSpinnerListItemNum(UPLOADED_FILE, curGoneAdapter.getCount());
        }
    }

    /**
     * Puts the tab back to not-uploaded before a new folder's pictures load, so progress results
     * are shown in the not-uploaded grid.
     */
    private void resetToNonUploadView() {
        this.currentSpinnerState = UNUPLOADED_FILE;
        this.uploadedFilesLoaded = false;
        this.mTitleManager.setSelectAllBtnText(true);
        setSelectAndRighButtonEnabled();
    }

    /**
     * A breadcrumb tap browses to that path, keeping the current filter.
     */
    @Override
    public void onFolderItemClicked(View v, String directoryPath) {
        browseTo(directoryPath, curType);
    }

    /**
     * Each progress bean here describes one folder. Its not-uploaded and uploaded image lists are
     * wrapped in a FolderItem, which is added only if either list is non-empty. State 0 stops the
     * animation and refreshes the grid, and the empty view is hidden once any folder is present.
     */
    private void refreshFolderImageResult(FileItemsBean bean) {
        List folderList = new ArrayList();
        List<FileItem> aFileItemList = bean.getFileItemList();
        List<FileItem> hasUploadedFileItemList = bean.getHasUploadedFileItemList();
        File filePath = bean.getFilePath();
        FolderItem item = new FolderItem(filePath, aFileItemList, hasUploadedFileItemList);
        folderList.add(item);

        int state = bean.getState();

        NetDiskLog.i(TAG, "refreshFolderImageResult " + aFileItemList.size() + " " + mPickType
                + " ");

        switch (mPickType) {
            case PICK_FILES:
                NetDiskLog.i(TAG, "refreshFolderImageResult ");
                if (aFileItemList.size() > 0 || hasUploadedFileItemList.size() > 0) {
                    mLayoutPicFileAdapter.addOrReplaceFileItems(folderList, bean.isAddDataMode());
                }
                if (state == 0) {
                    mTitleManager.stopLoadingAnim();
                    mLayoutPicFileAdapter.notifyDataSetChanged();
                    NetDiskLog.i(TAG, "currentButtonGroupState == BTN_GROUP_ALREADY finished");
                }

                if (mLayoutPicFileAdapter.getCount() > 0) {
                    mLayoutPicEmptyView.setVisibility(View.GONE);
                }

                break;
            case PICK_DIRECTORY:
            default:
                break;
        }

    }

    /**
     * The empty text shows when the adapter is null or has no rows and is hidden otherwise. Both
     * loading views are always hidden.
     */
    private void setEmptyViewVisible(AbstractFileListAdapter picFileAdapter,
                                     TextView folderEmptyView) {
        if (picFileAdapter == null || picFileAdapter.getCount() <= 0) {
            folderEmptyView.setVisibility(View.VISIBLE);
        } else if (picFileAdapter.getCount() > 0) {
            folderEmptyView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        picLoadingView.setVisibility(View.GONE);
    }

    /**
     * Same flow as the list branch of onBrowseProgress, but for the three picture grids. The tab
     * counts come from the adapters' counts after the merge rather than from the batch sizes.
     */
    private void refreshImageResult(FileItemsBean bean) {
        List<FileItem> aFileItemList = bean.getFileItemList();
        List<FileItem> hasUploadedFileItemList = bean.getHasUploadedFileItemList();

        List<FileItem> allFileItemList = bean.getAllFileItemList();
        int state = bean.getState();

        NetDiskLog.i(TAG, "refreshImageResult " + aFileItemList.size() + " " + mPickType + " "
                + currentSpinnerState);

        switch (mPickType) {
            case PICK_FILES:
                mHasPicFileAdapter.addOrReplaceFileItems(hasUploadedFileItemList, bean.isAddDataMode());
                mNonPicFileAdapter.addOrReplaceFileItems(aFileItemList, bean.isAddDataMode());
                mAllPicFileAdapter.addOrReplaceFileItems(allFileItemList, bean.isAddDataMode());
                setSpinnerListItemNum(UNUPLOADED_FILE, mNonPicFileAdapter.getCount());
                setSpinnerListItemNum(UPLOADED_FILE, mHasPicFileAdapter.getCount());
                setSpinnerListItemNum(ALL_FILE, mAllPicFileAdapter.getCount());
                if (this.currentSpinnerState == UPLOADED_FILE) {
                    NetDiskLog.i(TAG, "currentButtonGroupState == BTN_GROUP_ALREADY");
                    mHasPicFileAdapter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    mHasPicFileAdapter.notifyDataSetChanged();
                    mUploadedPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    if (state == 0) {
                        mTitleManager.stopLoadingAnim();
                        setEmptyViewVisible(mHasPicFileAdapter, this.mFolderEmptyView);
                    }
                } else if (this.currentSpinnerState == UNUPLOADED_FILE) {
                    NetDiskLog.i(TAG, "currentButtonGroupState == BTN_GROUP_NOT_YET");
                    mNonPicFileAdapter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    mNonPicFileAdapter.notifyDataSetChanged();
                    mUnuploadPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    if (state == 0) {
                        mTitleManager.stopLoadingAnim();
                        setEmptyViewVisible(mNonPicFileAdapter, this.mFolderEmptyView);
                    }
                } else if (this.currentSpinnerState == ALL_FILE) {
                    mAllPicFileAdapter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    mAllPicFileAdapter.notifyDataSetChanged();
                    mAllPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    if (state == 0) {
                        mTitleManager.stopLoadingAnim();
                        setEmptyViewVisible(mAllPicFileAdapter, this.mFolderEmptyView);
                    }
                }
                setSelectAndRighButtonEnabled();

                break;
            case PICK_DIRECTORY:
            default:
                break;
        }

    }

    /**
     * Logs the visibility of each container and view for debugging.
     */
    private void showViewVisible() {
        NetDiskLog.i(TAG, "layout_pic_grid_view" + mPicFolderGridViewBox.getVisibility());
        NetDiskLog.i(TAG, "folder_detail_layout_pic_grid_view"
                + mDetailGridViewBox.getVisibility());
        NetDiskLog.i(TAG, "layout_other_grid_view" + mListViewBox.getVisibility());

        NetDiskLog.i(TAG, "mListView" + mListView.getVisibility());

        NetDiskLog.i(TAG, "mHasuploadedListView" + mHasuploadedListView.getVisibility());

        NetDiskLog.i(TAG, "mNonFileGridView" + mUnuploadPicDetailGridView.getVisibility());
        NetDiskLog.i(TAG, "mHasFileGridView" + mUploadedPicDetailGridView.getVisibility());
        NetDiskLog.i(TAG, "mLayoutPicFileGridView" + mPicFolderGridView.getVisibility());
    }

    /**
     * Chooses the layout before a browse. EAllFiles and EDirectory show the breadcrumb and the
     * list container in directory mode. Other non-image filters show the list with tabs. Image
     * mode shows either the folder overview without tabs or the detail grids with tabs. Directory
     * picking also drops the tabs.
     */
    private void refreshLayoutStatus(FilterType aFilterType, String aTargetDir) {
        if ((aFilterType == FilterType.EAllFiles) || (aFilterType == FilterType.EDirectory)) {
            if (aFilterType == FilterType.EAllFiles) {// pick files
                NetDiskLog.d(TAG, "aFilterType == FilterType.EAllFiles");
            } else if (aFilterType == FilterType.EDirectory) {// pick directory
                NetDiskLog.d(TAG, "aFilterType == FilterType.EDirectory");
            }
            this.folderPathLinearLayout.setVisibility(View.VISIBLE);
            // refresh all type of the folder path
            String s = aTargetDir.equals("/") ? "/mnt/sdcard" : aTargetDir;
            this.folderPathLinearLayout.refreshViews(s);

            // show the file browse style
            this.mTitleManager.change2DirectoryMode();
            if (mPickType == PICK_DIRECTORY) {
                this.mTitleManager.change2UnspinnerMode();
            }
            this.mPicFolderGridViewBox.setVisibility(View.GONE);
            mDetailGridViewBox.setVisibility(View.GONE);
            this.mListViewBox.setVisibility(View.VISIBLE);
            mHasuploadedListView.setVisibility(View.GONE);
            this.mListView.setVisibility(View.VISIBLE);
            this.mTitleManager.startLoadingAnim();

            mBottomBtnBox.setVisibility(View.VISIBLE);
        }

        else if (aFilterType != FilterType.EImage) {
            NetDiskLog.d(TAG, "aFilterType != FilterType.EImage ");
            this.mTitleManager.change2SpinnerMode();
            // showing other file style
            this.mDetailGridViewBox.setVisibility(View.GONE);
            this.mListViewBox.setVisibility(View.VISIBLE);
            mPicFolderGridViewBox.setVisibility(View.GONE);
            this.mTitleManager.startLoadingAnim();
            mBottomBtnBox.setVisibility(View.VISIBLE);
        } else {
            if (!this.isImageFolderDetail) {
                // EImage: show the layout style (folder)
                NetDiskLog.d(TAG, "aFilterType == FilterType.EImage  !this.isImageFolderDetail");
                this.mTitleManager.change2UnspinnerMode();

                this.mDetailGridViewBox.setVisibility(View.GONE);
                this.mListViewBox.setVisibility(View.GONE);
                this.mPicFolderGridViewBox.setVisibility(View.VISIBLE);
                this.mLayoutPicEmptyView.setVisibility(View.GONE);
                this.mTitleManager.startLoadingAnim();

                this.mBottomBtnBox.setVisibility(View.GONE);
            } else {
                // EImage: show the detail style: not uploaded, uploaded
                NetDiskLog.d(TAG, "aFilterType == FilterType.EImage  this.isImageFolderDetail");
                this.mTitleManager.change2SpinnerMode();

                this.mPicFolderGridViewBox.setVisibility(View.GONE);
                this.mListViewBox.setVisibility(View.GONE);
                this.mDetailGridViewBox.setVisibility(View.VISIBLE);
                this.mTitleManager.startLoadingAnim();
                this.mBottomBtnBox.setVisibility(View.VISIBLE);
            }

        }

    }

    // not called anywhere
    private void refreshAlreadyAndNonUploadedViewStatus(FilterType aFilterType) {
        ViewGroup curView;
        ViewGroup curGoneView;

        // Shows the current list or grid and hides the single counterpart returned by the matching
        // getCurrentGone method.
        if (curType == FilterType.EImage) {
            curView = getCurrentShowGridView();
            curGoneView = getCurrentGoneGridView();// 隐藏其他状态
        } else {
            curView = getCurrentShowListView();
            curGoneView = getCurrentGoneListView();
        }

        curView.setVisibility(View.VISIBLE);
        curGoneView.setVisibility(View.GONE);
    }

    /**
     * Builds the three file lists, each with its own PickFilesAdapter in multiple-choice mode.
     * Each adapter gets mHandler so that thumbnail messages reach refresh. When external storage
     * is not mounted, the shared empty view switches to the SD-invalid text and icon.
     */
    private void initListView() {

        mListViewBox = (RelativeLayout) findViewById(R.id.layout_list_view);

        mListView = (ListViewEx) findViewById(android.R.id.list);
        mHasuploadedListView = (ListViewEx) findViewById(R.id.hasuploadedlist);
        mAllListView = (ListViewEx) findViewById(R.id.all_list);

        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_text);

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mEmptyView.setText(R.string.sd_inval);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_sdcard_listview_empty, 0, 0);
        }

        mAllListView.setOnItemClickListener(this);
        mListView.setOnItemClickListener(this);
        mHasuploadedListView.setOnItemClickListener(this);
        mHasuploadedListAdapter = new PickFilesAdapter(mHasuploadedListView);
        mHasuploadedListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mHasuploadedListAdapter.setUIHandler(mHandler);
        mHasuploadedListView.setAdapter(mHasuploadedListAdapter);

        mListAdapter = new PickFilesAdapter(mListView);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListAdapter.setUIHandler(mHandler);
        mListView.setAdapter(mListAdapter);

        mAllListAdapter = new PickFilesAdapter(mAllListView);
        mAllListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mAllListAdapter.setUIHandler(mHandler);
        mAllListView.setAdapter(mAllListAdapter);

    }

    /**
     * Builds the three picture grids inside the detail container, all sharing mFolderEmptyView as
     * their empty view, and then the folder-overview grid with its own empty view. Both empty
     * views get the SD-invalid text when external storage is not mounted and are hidden otherwise.
     * Both containers start hidden until refreshLayoutStatus picks one.
     */
    private void initPicView() {

        // pic detail view
        mDetailGridViewBox = (RelativeLayout) findViewById(R.id.folder_detail_layout_pic_grid_view);
        mDetailGridViewBox.setVisibility(View.GONE);
        mPicFolderGridViewBox = (RelativeLayout) findViewById(R.id.layout_pic_grid_view);
        mPicFolderGridViewBox.setVisibility(View.GONE);

        // not upload pic detail view
        mUnuploadPicDetailGridView = (GridViewEx) mDetailGridViewBox.findViewById(R.id.folder_grid);
        mUnuploadPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mUnuploadPicDetailGridView.setOnItemClickListener(this);
        mNonPicFileAdapter = new PicFileAdapter(this, mUnuploadPicDetailGridView);
        mUnuploadPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mUnuploadPicDetailGridView.setAdapter(mNonPicFileAdapter);
        mNonPicFileAdapter.setUIHandler(mHandler);

        // uploaded pic detail view
        mUploadedPicDetailGridView = (GridViewEx) mDetailGridViewBox.findViewById(R.id.folder_backup_db_grid);
        mUploadedPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mUploadedPicDetailGridView.setOnItemClickListener(this);
        mHasPicFileAdapter = new PicFileAdapter(this, mUploadedPicDetailGridView);
        mHasPicFileAdapter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mUploadedPicDetailGridView.setAdapter(mHasPicFileAdapter);
        mHasPicFileAdapter.setUIHandler(mHandler);

        // all pic detail view
        mAllPicDetailGridView = (GridViewEx) mDetailGridViewBox.findViewById(R.id.folder_all_grid);
        mAllPicDetailGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mAllPicDetailGridView.setOnItemClickListener(this);
        mAllPicFileAdapter = new PicFileAdapter(this, mAllPicDetailGridView);
        mAllPicFileAdapter.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mAllPicDetailGridView.setAdapter(mAllPicFileAdapter);
        mAllPicFileAdapter.setUIHandler(mHandler);

        // the empty view while no file in pic detail view
        mFolderEmptyView = (TextView) mDetailGridViewBox.findViewById(R.id.folder_empty);
        picLoadingView = mDetailGridViewBox.findViewById(R.id.loading_text);
        mUnuploadPicDetailGridView.setEmptyView(mFolderEmptyView);
        mUploadedPicDetailGridView.setEmptyView(mFolderEmptyView);
        mAllPicDetailGridView.setEmptyView(mFolderEmptyView);

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFolderEmptyView.setText(R.string.sd_inval);
            mFolderEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_sdcard_listview_empty, 0, 0);
        } else {
            mFolderEmptyView.setVisibility(View.GONE);
        }

        // folder list view
        mPicFolderGridView = (GridViewEx) mPicFolderGridViewBox.findViewById(R.id.layout_pic_grid);
        mPicFolderGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mPicFolderGridView.setOnItemClickListener(this);
        mLayoutPicFileAdapter = new PicFolderAdapter(this, mPicFolderGridView);
        mPicFolderGridView.setAdapter(mLayoutPicFileAdapter);
        mLayoutPicFileAdapter.setUIHandler(mHandler);

        mLayoutPicEmptyView = (TextView) mPicFolderGridViewBox.findViewById(R.id.layout_pic_empty);
        mPicFolderGridView.setEmptyView(mLayoutPicEmptyView);

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mLayoutPicEmptyView.setText(R.string.sd_inval);
            mLayoutPicEmptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_sdcard_listview_empty, 0, 0);
        } else {
            mLayoutPicEmptyView.setVisibility(View.GONE);
        }

    }

    /**
     * The layout is set directly in onCreate through setContentView, and these BaseActivity hooks
     * do no setup here.
     */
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

    /**
     * Pairs a url string with its bitmap.
     */
    public class ItemBitmap {
        String url;
        Bitmap bitmap;
    }

    /**
     * The title bar's back button behaves exactly like the hardware back key.
     */
    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * The title bar's select-all button toggles between checking and unchecking everything in the
     * current view.
     */
    @Override
    public void onSelectAllBtnClick() {
        selectAll();
    }

    /**
     * Tab selection from the title spinner goes through the same guards as any tab switch.
     */
    @Override
    public void onSpinnerListItemClick(int typeId) {
        OnTitleGroupClicked(typeId);
    }
}
