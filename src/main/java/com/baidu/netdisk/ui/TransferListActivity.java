/*
 * Shows the app's upload and download task lists in one screen, each in an expandable list with
 * its own adapter, and switches between them through the title spinner. The static
 * mCurrentTaskListType picks which adapter every refresh, menu and bulk action works on.
 * Long-pressing a row enters an edit mode with a delete toolbar, and back or the title returns to
 * normal mode. Bulk pause, start, reload and delete run in an AsyncTask, and isMultiOperating is
 * set for its whole run so the progress handler drops its refreshes until onPostExecute redraws.
 * Progress messages arrive on mProgressHandler, which is registered in onResume and cancelled in
 * onDestroy.
 */
package com.baidu.netdisk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.listener.PowerListener;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.task.FinishedState;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.manager.TransferListAcitivityTitleManager;
import com.baidu.netdisk.ui.widget.AlbumBackupProgress;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetWorkMonitor;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UIEvent;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk.util.openfile.TaskImagePreviewBeanLoader;
import com.baidu.netdisk_sony.R;

import java.lang.ref.WeakReference;

/**
 * Serves as its own listener for the title manager, the edit-toolbar buttons, both adapters'
 * selection and reload callbacks, battery power changes and network changes.
 */
public class TransferListActivity extends BaseActivity implements
		TransferListAcitivityTitleManager.OnTransferListAcitivityTitleManagerListener, View.OnClickListener,
		ExpandableTaskAdapter.OnEditModeSelectedCountChangeListener, ExpandableTaskAdapter.OnReloadBtnClickListener,
		PowerListener, NetWorkMonitor.NetWorkChangeListener {
	private static final String TAG = "TransferListActivity";

	/**
	 * Intent extra key holding ID_UPLOAD_TASK or ID_DOWNLOAD_TASK; onCreate and onNewIntent both
	 * read it and fall back to the upload list when it is missing.
	 */
	public static final String TASK_LIST_TYPE = "TASK_LIST_TYPE";
	public static final int ID_UPLOAD_TASK = 0;
	public static final int ID_DOWNLOAD_TASK = 1;
	/**
	 * Static, so every instance shares the value; any value other than 0 or 1 makes
	 * getCurrentShowTaskAdapter return null.
	 */
	public static int mCurrentTaskListType = 0;
	/**
	 * Static flag set before a MultiOperateTask starts and cleared in its onPostExecute or in
	 * onDestroy; while it is true mProgressHandler ignores every message.
	 */
	public static boolean isMultiOperating = false;
	/**
	 * Menu item ids; PAUSE_START_TYPE toggles pause-all or start-all and SETTING_TYPE opens
	 * SettingsActivity.
	 */
	private static final int PAUSE_START_TYPE = 0;
	private static final int SETTING_TYPE = 1;

	private Context mContext;

	private TransferListAcitivityTitleManager mTitleManager;

	private ExpandableListView mUploadList;

	private ExpandableListView mDownloadList;

	private ExpandableTaskAdapter mUploadTaskAdapter;

	private ExpandableTaskAdapter mDownloadTaskAdapter;

	private LinearLayout editToolsBox;

	private RelativeLayout editToolsShareBtn;

	private RelativeLayout editToolsDeleteBtn;

	LinearLayout mEmptyView;

	TextView mStorageDirectory; // 存储路径

	private Drawable emptyDrawable; // 空视图

	ImageView mEmptyImageView; // 空视图

	private ProgressDialog mProgressDialog;

	private ImageView loadingCover;
	/**
	 * Header view added to the upload list in bindView; onResume shows it only when photo or video
	 * auto backup is on, and the album messages in mProgressHandler update it.
	 */
	private AlbumBackupProgress backupProgress;
	private boolean isAddBackupView=false;
	private boolean mAdapterReady = false;

	
	/**
	 * Codes passed to MultiOperateTask; doInBackground switches on them and onPostExecute gets the
	 * same value back.
	 */
	private static final int PAUSE_ALL_UPLOAD_TASK = 100;

	private static final int PAUSE_ALL_DOWNLOAD_TASK = 101;

	private static final int START_ALL_UPLOAD_TASK = 102;

	private static final int START_ALL_DOWNLOAD_TASK = 103;

	/**
	 * 选中任务重新下载或重新上传
	 */
	public static final int MSG_TASK_START = 0;

	/**
	 * 选中任务暂停
	 */
	public static final int MSG_TASK_PAUSE = 1;

	/**
	 * 选中任务取消
	 */
	public static final int MSG_TASK_CANCEL = 2;
	/**
	 * 所有的任务重新上传
	 */
	public static final int MSG_ALL_REUPLOAD = 3;

	/**
	 * 所有的任务重新下载
	 */
	public static final int MSG_ALL_REDOWNLOAD = 4;

	/**
	 * RELOAD_ALL_TASK reloads upload or download tasks depending on mCurrentTaskListType when the
	 * task runs.
	 */
	private static final int RELOAD_ALL_TASK = 104;

	private static final int MULTI_DELETE_TASK = 105;

	Handler mProgressHandler;

	/**
	 * Computed each time the menu is built in initMenuContent, and read back in
	 * onOptionsItemSelected so the tapped item does what its label showed.
	 */
	public boolean isPauseAllMode;

	private NetWorkMonitor mNetWorkMonitor;

	/**
	 * Registered with ActivityStackHelper in onCreate and removed in onDestroy; a message whose
	 * what is 200 closes this screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				finish();
			}
		}
	};

	/**
	 * 重写BaseActivity的onCreate方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetDiskLog.v(TAG, "onCreate");
		// The application context is kept so later string lookups and notification calls don't
		// hold the activity itself.
		mContext = getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_download_activity);
		mTitleManager = new TransferListAcitivityTitleManager(this);
		mTitleManager
				.setOnTransferListAcitivityTitleManagerListener(TransferListActivity.this);

		// bindView must run before the branch below, which sets an image on mEmptyImageView and
		// adapters on the two lists.
		bindView();
		ActivityStackHelper.reg(handler);

		mCurrentTaskListType = getIntent().getIntExtra(TASK_LIST_TYPE,
				ID_UPLOAD_TASK);
		// The boolean picks the upload (true) or download (false) adapter; both adapters report
		// selection counts and reload clicks back to this activity.
		mUploadTaskAdapter = new ExpandableTaskAdapter(
				TransferListActivity.this, true);
		mUploadTaskAdapter
				.setOnEditModeSelectedCountChangeListener(TransferListActivity.this);
		mUploadTaskAdapter.setOnReloadBtnClickListener(this);

		mDownloadTaskAdapter = new ExpandableTaskAdapter(
				TransferListActivity.this, false);
		mDownloadTaskAdapter
				.setOnEditModeSelectedCountChangeListener(TransferListActivity.this);
		mDownloadTaskAdapter.setOnReloadBtnClickListener(this);

		// Only the list for the requested type gets its adapter here; the other list is given its
		// adapter later when onSpinnerTypeChanged selects it.
		if (mCurrentTaskListType == ID_UPLOAD_TASK) {
			mEmptyImageView
					.setImageResource(R.drawable.ic_upload_listview_empty);
			mUploadList.setAdapter(mUploadTaskAdapter);
			expandAllGroup(mUploadList);
		} else {
			mEmptyImageView
					.setImageResource(R.drawable.ic_download_listview_empty);
			mDownloadList.setAdapter(mDownloadTaskAdapter);
			expandAllGroup(mDownloadList);
		}
		mTitleManager.setSpinnerBtnTextByType(mCurrentTaskListType);
		clearStatusBar();
		mNetWorkMonitor = new NetWorkMonitor(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mCurrentTaskListType = intent.getIntExtra(TASK_LIST_TYPE,
				ID_UPLOAD_TASK);
		if (mCurrentTaskListType == ID_UPLOAD_TASK) {
			mEmptyImageView
					.setImageResource(R.drawable.ic_upload_listview_empty);
			mUploadList.setAdapter(mUploadTaskAdapter);
			expandAllGroup(mUploadList);
		} else {
			mEmptyImageView
					.setImageResource(R.drawable.ic_download_listview_empty);
			mDownloadList.setAdapter(mDownloadTaskAdapter);
			expandAllGroup(mDownloadList);
		}
		mTitleManager.setSpinnerBtnTextByType(mCurrentTaskListType);
		clearStatusBar();
	}

	@Override
	protected void onDestroy() {
		NetDiskLog.v(TAG, "onDestroy");
		ActivityStackHelper.unreg(handler);
		// The progress dialog is dismissed before the window goes away, and the static
		// multi-operation flag is cleared so a later instance doesn't start with its progress
		// updates muted.
		dismissDialog();
		if (TransferListActivity.isMultiOperating) {
			TransferListActivity.isMultiOperating = false;
		}
		MessageUtil.cancel_handler(mProgressHandler);
		if (mNetWorkMonitor != null) {
			mNetWorkMonitor.unregisterMonitor();
		}
		super.onDestroy();
	}

	/**
	 * Clears the finished-transfer notification only for the list now shown, and only after
	 * NotificationUtil reports that transfer complete; each branch returns, so at most one
	 * notification is cleared per call.
	 */
	private void clearStatusBar() {
		if (TransferListActivity.mCurrentTaskListType == ID_UPLOAD_TASK
				&& NotificationUtil.isUploadStatusBarComplete()) {
			NotificationUtil.clearStatusBar(mContext, 1005);
			return;
		}

		if (TransferListActivity.mCurrentTaskListType == ID_DOWNLOAD_TASK
				&& NotificationUtil.isDownloadStatusBarComplete()) {
			NotificationUtil.clearStatusBar(mContext, 1004);
			return;
		}
	}

	/**
	 * Menu(更多)菜单弹出，系统回调
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		initMenuContent(menu);
		return true;
	}

	/**
	 * 用于初始化Menu菜单
	 * 
	 * @param menu
	 */
	private void initMenuContent(Menu menu) {
		boolean isUploadMode = false;
		if (mCurrentTaskListType == ID_UPLOAD_TASK) {
			isUploadMode = true;
		} else {
			isUploadMode = false;
		}
		if (TaskManager.getInstance(this).isLoadingGroupExist(isUploadMode)) {
			isPauseAllMode = !TaskManager.getInstance(this).isTasksAllPause(
					isUploadMode);
			if (isPauseAllMode) {
				menu.add(0, PAUSE_START_TYPE, 0,
						R.string.all_pause_upload);
			} else {
				menu.add(0, PAUSE_START_TYPE, 0,
						R.string.all_start_pause_upload);
			}
			menu.add(0, SETTING_TYPE, 1, R.string.menu_item_settings);
		} else {
			menu.add(0, SETTING_TYPE, 0, R.string.menu_item_settings);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// All items are added in group 0, so removing that group and rebuilding each time the menu
		// opens keeps the pause or start label in step with current task state.
		menu.removeGroup(0);
		initMenuContent(menu);
		return true;
	}

	/**
	 * 当菜单被点击的时候
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case PAUSE_START_TYPE:
			// Passes the mode stored when the menu was last built, so the action matches the label
			// the user saw.
			onMenuClick(isPauseAllMode);
			break;
		case SETTING_TYPE:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 虚拟键Back按键捕捉
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// In edit mode back leaves edit mode and consumes the key instead of closing the screen;
		// in normal mode the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTitleManager.isNormalMode()) {
				result = super.onKeyDown(keyCode, event);
			} else {
				mTitleManager.changeMode(TransferListAcitivityTitleManager.NORMAL_MODE);
				onBack2NormalMode();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 用于绑定UI元素的函数
	 */
	private void bindView() {
		mUploadList = (ExpandableListView) findViewById(R.id.upload_task_list_view);
		backupProgress = new AlbumBackupProgress(this);
		if (backupProgress != null) {
			// The backup header is part of the upload list only, so it appears above upload rows
			// and scrolls with them.
			mUploadList.addHeaderView(backupProgress);
			NetDiskLog.d(TAG, "mUploadList.addHeaderView(backupProgress);");
		}
		mUploadList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks, which stops the list from
						// collapsing or expanding a group on tap; groups stay as expandAllGroup
						// left them.
						return true;
					}
				});
		mUploadList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						NetDiskLog.d(TAG, "longclick");
						// A long press already in check mode returns false and is not consumed.
						if (mUploadTaskAdapter.getCheckMode()) {
							return false;
						} else {
							// Row views carry their group and child positions as tags; a view
							// lacking either tag is ignored so no bad position reaches
							// insertCheckedItem.
							if (view.getTag(R.id.TAG_GROUPPOS) == null
									|| view.getTag(R.id.TAG_CHILDPOS) == null) {
								return false;
							}
							int groupPos = (Integer) view
									.getTag(R.id.TAG_GROUPPOS);
							int childPos = (Integer) view
									.getTag(R.id.TAG_CHILDPOS);
							// The pressed row is checked before check mode is switched on, so edit
							// mode opens with one item selected.
							mUploadTaskAdapter.insertCheckedItem(groupPos,
									childPos);
							mUploadTaskAdapter.setCheckMode(true);
							mTitleManager.changeMode(TransferListAcitivityTitleManager.EDIT_MODE);
							showEditToolsBox();
							return true;
						}
					}
				});
		mUploadList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						NetDiskLog.d(TAG, "onChildClick");
						// In check mode a tap only toggles the row's selection; the adapter
						// reports the new count through onSelectCountChange.
						if (mUploadTaskAdapter.getCheckMode()) {
							mUploadTaskAdapter.performCheckedItemClick(
									groupPosition, childPosition);
							return false;
						} else {
							final TransferTask uploadTask = mUploadTaskAdapter
									.getChild(groupPosition, childPosition);
							// Only finished tasks open on tap; a tap on an unfinished task in
							// normal mode is consumed and does nothing.
							if (uploadTask.getTaskState() instanceof FinishedState) {
								NetDiskLog
										.d(TAG,
												"UploadPath = "
														+ uploadTask
																.getLocalFilePath());
								NetdiskStatisticsLog
										.updateCount("fileupload_open_file");
								// Images open in the preview screen, which is given the adapter's
								// finished task list and the tapped child position as the start
								// index; other files are counted by audio, document or video type
								// and then opened by OpenFileHelper.
								if (uploadTask.isImageTask()) {
									NetdiskStatisticsLog
											.updateCount("open_image_file");
									OpenFileHelper
											.getInstance()
											.openImagePreviewActivity(
													TransferListActivity.this,
													new TaskImagePreviewBeanLoader(
															mUploadTaskAdapter
																	.getFinishedTaskList(),
															childPosition));
								} else {
									if (WindowsFileTypesDrawables.acceptType(
											uploadTask.getLocalFilePath(),
											FileBrowser.FilterType.EAudio)) {
										NetdiskStatisticsLog
												.updateCount("open_audio_file");
									} else if (WindowsFileTypesDrawables
											.acceptType(uploadTask
													.getLocalFilePath(),
													FileBrowser.FilterType.EDocument)) {
										NetdiskStatisticsLog
												.updateCount("open_doc_file");
									} else if (WindowsFileTypesDrawables
											.acceptType(uploadTask
													.getLocalFilePath(),
													FileBrowser.FilterType.EVideo)) {
										NetdiskStatisticsLog
												.updateCount("open_video_file");
									}
									OpenFileHelper.getInstance().openFile(
											uploadTask.getFile(),
											TransferListActivity.this);
								}
							}
							return true;
						}
					}
				});

		mDownloadList = (ExpandableListView) findViewById(R.id.download_task_list_view);
		mDownloadList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		mDownloadList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						NetDiskLog.d(TAG, "longclick");
						if (mDownloadTaskAdapter.getCheckMode()) {
							return false;
						} else {
							if (view.getTag(R.id.TAG_GROUPPOS) == null
									|| view.getTag(R.id.TAG_CHILDPOS) == null) {
								return false;
							}
							int groupPos = (Integer) view
									.getTag(R.id.TAG_GROUPPOS);
							int childPos = (Integer) view
									.getTag(R.id.TAG_CHILDPOS);
							mDownloadTaskAdapter.insertCheckedItem(groupPos,
									childPos);
							mDownloadTaskAdapter.setCheckMode(true);
							mTitleManager.changeMode(TransferListAcitivityTitleManager.EDIT_MODE);
							showEditToolsBox();
							return true;
						}
					}
				});
		mDownloadList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						NetDiskLog.d(TAG, "onChildClick");
						if (mDownloadTaskAdapter.getCheckMode()) {
							mDownloadTaskAdapter.performCheckedItemClick(
									groupPosition, childPosition);
							return false;
						}
						final TransferTask downloadTask = mDownloadTaskAdapter
								.getChild(groupPosition, childPosition);

						// Same flow as the upload list: finished downloads open as an image
						// preview or through OpenFileHelper, with a statistics count for the type.
						if (downloadTask.getTaskState() instanceof FinishedState) {
							NetDiskLog
									.d(TAG,
											"DownloadPath = "
													+ downloadTask
															.getLocalFilePath());
							NetdiskStatisticsLog
									.updateCount("filedownload_open_file");
							if (downloadTask.isImageTask()) {
								NetdiskStatisticsLog
										.updateCount("open_image_file");
								OpenFileHelper
										.getInstance()
										.openImagePreviewActivity(
												TransferListActivity.this,
												new TaskImagePreviewBeanLoader(
														mDownloadTaskAdapter
																.getFinishedTaskList(),
														childPosition));
							} else {
								if (WindowsFileTypesDrawables.acceptType(
										downloadTask.getLocalFilePath(),
										FileBrowser.FilterType.EAudio)) {
									NetdiskStatisticsLog
											.updateCount("open_audio_file");
								} else if (WindowsFileTypesDrawables.acceptType(
										downloadTask.getLocalFilePath(),
										FileBrowser.FilterType.EDocument)) {
									NetdiskStatisticsLog
											.updateCount("open_doc_file");
								} else if (WindowsFileTypesDrawables.acceptType(
										downloadTask.getLocalFilePath(),
										FileBrowser.FilterType.EVideo)) {
									NetdiskStatisticsLog
											.updateCount("open_video_file");
								}
								OpenFileHelper.getInstance().openFile(
										downloadTask.getFile(),
										TransferListActivity.this);
							}
							return true;
						}
						// Reached when not in check mode and the tapped task isn't finished; the
						// tap is handed to the adapter's checked-item handling and false is
						// returned.
						mDownloadTaskAdapter.performCheckedItemClick(
								groupPosition, childPosition);
						return false;
					}
				});

		// initEditToolsBar
		editToolsBox = (LinearLayout) findViewById(R.id.edit_tools_box);
		editToolsShareBtn = (RelativeLayout) findViewById(R.id.edit_tools_share_btn);
		// Toolbar buttons start disabled and are enabled by onSelectCountChange once at least one
		// row is checked.
		editToolsShareBtn.setEnabled(false);
		editToolsShareBtn.setOnClickListener(this);
		editToolsDeleteBtn = (RelativeLayout) findViewById(R.id.edit_tools_delete_btn);
		editToolsDeleteBtn.setEnabled(false);
		editToolsDeleteBtn.setOnClickListener(this);
		mEmptyView = (LinearLayout) findViewById(R.id.empty);
		mEmptyImageView = (ImageView) findViewById(R.id.empty_image);
		// The empty view starts hidden; showListView decides its visibility from whether the
		// current adapter is empty.
		mEmptyView.setVisibility(View.GONE);
		loadingCover = (ImageView) findViewById(R.id.loading_cover);

	}

	/**
	 * Title and message are ignored; only the title bar's loading animation shows progress.
	 */
	private void showProgress(String title, String message) {
		mTitleManager.startLoadingAnim();
	}

	protected void dismissProgress() {
		mTitleManager.stopLoadingAnim();
	}

	/**
	 * 重写BaseActivity的onResume方法
	 */
	@Override
	protected void onResume() {
		NetDiskLog.v(TAG, "onResume");
		super.onResume();

		// The intent handled here is the one from launch or the last setIntent, not necessarily
		// the one passed to onNewIntent.
		NetDiskUtils.dealLoginShareDialog(this, getIntent());
		// The progress handler is registered with MessageUtil on each resume so transfer messages
		// reach this screen while it is shown.
		MessageUtil.set_handler(mProgressHandler);
		NetDiskLog.d(TAG, "onResume");
		if (backupProgress != null && mUploadList != null) {
			// The backup header is hidden only when both photo and video auto backup are off;
			// either one on keeps it visible.
			if (!NetDiskUtils.isPhotoAutoBackup()&&!NetDiskUtils.isVideoAutoBackup()) {
				NetDiskLog.v(TAG, "remove backupProgress");
				backupProgress.setLayoutVisibility(View.GONE);
				mUploadList.invalidate();
			} else {
				NetDiskLog.v(TAG, "isAddBackupView="+isAddBackupView);
				backupProgress.setLayoutVisibility(View.VISIBLE);
				mUploadList.invalidate();
			}
		}		
		// Data is refreshed on every resume so the list matches tasks that changed while the
		// screen was hidden.
		updateTaskList();
		UIEvent.getInstance().notifications(111);
	}

	/**
	 * Expands every group of the list's adapter; with no adapter set it does nothing, which
	 * happens for the list whose type hasn't been shown yet.
	 */
	private void expandAllGroup(ExpandableListView view) {
		if (view == null || view.getExpandableListAdapter() == null) {
			return;
		}
		int size = view.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < size; i++) {
			view.expandGroup(i);
		}
	}

	/**
	 * 用于显示可展开列表
	 * 
	 * @param type
	 */
	private void showListView(int type) {

		if (mUploadList == null || mDownloadList == null || mEmptyView == null) {
			return;
		}

		if (type == ID_UPLOAD_TASK) {
			if (mUploadList.getExpandableListAdapter() == null
					|| mUploadList.getExpandableListAdapter().isEmpty()) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyImageView
						.setImageResource(R.drawable.ic_upload_listview_empty);
				mUploadList.setVisibility(View.VISIBLE);
				mDownloadList.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mUploadList.setVisibility(View.VISIBLE);
				mDownloadList.setVisibility(View.GONE);
				expandAllGroup(mUploadList);
			}
		} else {
			if (mDownloadList.getExpandableListAdapter() == null
					|| mDownloadList.getExpandableListAdapter().isEmpty()) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyImageView
						.setImageResource(R.drawable.ic_download_listview_empty);
				mUploadList.setVisibility(View.GONE);
				mDownloadList.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.GONE);
				mUploadList.setVisibility(View.GONE);
				mDownloadList.setVisibility(View.VISIBLE);
				expandAllGroup(mDownloadList);
			}
		}
	}

	/**
	 * Renders a view to a bitmap through its drawing cache. Focus and pressed state are cleared so
	 * they aren't drawn, caching is forced on and the cache background set to transparent, then
	 * the cache is rebuilt. The bitmap returned is a copy made by createBitmap, so it outlives
	 * destroyDrawingCache, after which the view's caching flag and background colour are put back.
	 * Returns null when the view produces no cache.
	 */
	private Bitmap getViewBitmap(View v) {
		Bitmap softBm = null;
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// Rebuild the cache
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			NetDiskLog.d(TAG, "failed getViewBitmap(" + v + ")"
					+ new RuntimeException());
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		if (bitmap != null) {
			// While the local bitmap variable holds a strong reference, get never returns null
			// here, so the copy is what gets returned.
			WeakReference<Bitmap> softRe = new WeakReference<Bitmap>(bitmap);
			if (softRe != null) {
				softBm = softRe.get();
				if (softBm != null) {
					bitmap = softBm;
				}
			}
		}

		return bitmap;
	}

	/**
	 * 重写BaseActivity的onPause方法
	 */
	@Override
	protected void onPause() {
		NetDiskLog.v(TAG, "onPause");
		super.onPause();
	}

	/**
	 * 重写BaseActivity的onStop方法
	 */
	@Override
	protected void onStop() {
		super.onStop();
		NetDiskLog.d(TAG, "onStop");
	}

	/**
	 * 
	 * 重写BaseActivity的onStart方法
	 */
	@Override
	protected void onStart() {
		NetDiskLog.d(TAG, "onStart");
		super.onStart();
	}

	/**
	 * 更新任务列表数据
	 */
	private void updateTaskList() {
		if (mUploadTaskAdapter == null || mDownloadTaskAdapter == null) {
			return;
		}
		getCurrentShowTaskAdapter().refreshAll();
		showListView(mCurrentTaskListType);

	}

	/**
	 * 设置当前显示的任务列表类型
	 */
	protected void setTargetViewType(int type) {
		mCurrentTaskListType = type;
	}

	private void showEditToolsBox() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.yi_function_bar_show);
		editToolsBox.setVisibility(View.VISIBLE);
		editToolsBox.startAnimation(anim);
	}

	private void hideEditToolsBox() {
		editToolsBox.setVisibility(View.GONE);
	}

	/**
	 * Returns null for any type other than upload or download, and callers dereference the result
	 * without a check.
	 */
	private ExpandableTaskAdapter getCurrentShowTaskAdapter() {
		if (mCurrentTaskListType == ID_UPLOAD_TASK) {
			return mUploadTaskAdapter;
		} else if (mCurrentTaskListType == ID_DOWNLOAD_TASK) {
			return mDownloadTaskAdapter;
		}
		return null;
	}

	/**
	 * Title上部切换回调
	 */
	@Override
	public void onSpinnerTypeChanged(int type) {
		switch (type) {
		case 0:
			mCurrentTaskListType = ID_UPLOAD_TASK;
			mEmptyImageView
					.setImageResource(R.drawable.ic_transfer_listview_empty);
			// setAdapter is called on every switch, so the list gets its adapter even when it
			// wasn't the type chosen at creation.
			mUploadList.setAdapter(mUploadTaskAdapter);
			showListView(mCurrentTaskListType);
			break;
		case 1:
			mCurrentTaskListType = ID_DOWNLOAD_TASK;
			mEmptyImageView
					.setImageResource(R.drawable.ic_transfer_listview_empty);
			mDownloadList.setAdapter(mDownloadTaskAdapter);
			showListView(mCurrentTaskListType);
			break;
		default:
			break;
		}
		getCurrentShowTaskAdapter().refreshAll();
		clearStatusBar();
	}

	/**
	 * Title左部返回
	 */
	@Override
	public void onBack2NormalMode() {
		mTitleManager.changeMode(TransferListAcitivityTitleManager.NORMAL_MODE);
		getCurrentShowTaskAdapter().setCheckMode(false);
		hideEditToolsBox();
	}

	/**
	 * 编辑工具栏的各种按钮回调
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Only the delete button has a case; clicks on the share button fall to default and do
		// nothing.
		switch (id) {
		case R.id.edit_tools_delete_btn:
			startMultiOperate(MULTI_DELETE_TASK);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes the checked tasks on the calling thread, then runs the same cleanup
	 * MultiOperateTask.onPostExecute does for MULTI_DELETE_TASK.
	 */
	private void doMultiDelete() {
		if (getCurrentShowTaskAdapter() != null
				&& getCurrentShowTaskAdapter().getCheckedList() != null) {
			TaskManager.getInstance(this).removeSelectedTask(
					getCurrentShowTaskAdapter().getCheckedList());
		}
		updateTaskList();
		getCurrentShowTaskAdapter().clearCheckedList();
		mTitleManager.setEditModeSelectedNum(0);
		mTitleManager.setSelectBtnShowMode(!getCurrentShowTaskAdapter()
				.isAllChecked());
		onBack2NormalMode();
		ToastHelper.showToast(TransferListActivity.this,
				R.string.delete_success);
	}

	@Override
	public void onSelectCountChange(int count) {
		// The select-all button mode is the inverse of isAllChecked; with 3 of 3 rows checked the
		// title gets false. Both toolbar buttons are enabled only while count is above zero.
		mTitleManager.setEditModeSelectedNum(count);
		mTitleManager.setSelectBtnShowMode(!getCurrentShowTaskAdapter()
				.isAllChecked());
		if (count > 0) {
			editToolsShareBtn.setEnabled(true);
			editToolsDeleteBtn.setEnabled(true);
		} else {

			editToolsShareBtn.setEnabled(false);
			editToolsDeleteBtn.setEnabled(false);
		}
	}

	@Override
	public void onEditModeSelectBtnClick(boolean isSelectBtnAllSelectedMode) {
		// Checks or unchecks every row of the current adapter depending on which mode the title's
		// select button was in.
		if (isSelectBtnAllSelectedMode) {
			getCurrentShowTaskAdapter().setAllItemChecked();
		} else {
			getCurrentShowTaskAdapter().setAllItemUnchecked();
		}
	}

	@Override
	public void onMenuClick(boolean isPauseAllMode) {
		NetDiskLog.d(TAG, "isPauseAllMode = " + isPauseAllMode);
		if (isPauseAllMode) {
			if (mCurrentTaskListType == ID_UPLOAD_TASK) {
				startMultiOperate(PAUSE_ALL_UPLOAD_TASK);
			} else {
				startMultiOperate(PAUSE_ALL_DOWNLOAD_TASK);
			}
		} else {
			if (mCurrentTaskListType == ID_UPLOAD_TASK) {
				startMultiOperate(START_ALL_UPLOAD_TASK);
			} else {
				startMultiOperate(START_ALL_DOWNLOAD_TASK);
			}
		}
	}

	/**
	 * Sends a notify message to the TaskManager handler with what 102 for uploads or 103 for
	 * downloads, arg1 -1 and arg2 0; nothing is sent when TaskManager has no handler.
	 */
	private void sendMultiNotification() {
		Handler handler = TaskManager.getInstance(mContext).getHandler();
		if (handler != null) {
			int type;
			if (mCurrentTaskListType == ID_UPLOAD_TASK) {
				type = 102;
			} else {
				type = 103;
			}
			TransferTask.send_notify_msg(handler, type, -1, 0);
		}
	}

	private void startMultiOperate(int type) {
		// The flag is set on the calling thread before execute so progress messages arriving
		// before onPreExecute are already dropped.
		isMultiOperating = true;
		new MultiOperateTask().execute(type);
	}

	/**
	 * 多文件操作异步线程
	 * 
	 */
	private class MultiOperateTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			isMultiOperating = true;

			mTitleManager.startLoadingAnim();
			String progressMsg = mContext.getString(R.string.waiting);

			// The dialog is indeterminate and not cancelable, so the user can't touch the lists
			// while the operation runs.
			showDialog(null, progressMsg);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			NetDiskLog.d(TAG, "doInBackground Begin");
			// Only the first parameter is read; startMultiOperate always passes exactly one code.
			int type = params[0];
			switch (type) {
			case PAUSE_ALL_UPLOAD_TASK:
				TaskManager.getInstance(TransferListActivity.this)
						.pauseAllUploadTask();
				break;
			case PAUSE_ALL_DOWNLOAD_TASK:
				TaskManager.getInstance(TransferListActivity.this)
						.pauseAllDownloadTask();
				break;
			case START_ALL_UPLOAD_TASK:
				TaskManager.getInstance(TransferListActivity.this)
						.startAllUploadTask();
				break;
			case START_ALL_DOWNLOAD_TASK:
				TaskManager.getInstance(TransferListActivity.this)
						.startAllDownloadTask();
				break;
			case RELOAD_ALL_TASK:
				// The list type is read when the task runs, not when it was queued.
				if (mCurrentTaskListType == ID_UPLOAD_TASK) {
					TaskManager.getInstance(TransferListActivity.this)
							.reUploadAll();
				} else {
					TaskManager.getInstance(TransferListActivity.this)
							.reDownloadAll();
				}
				break;
			case MULTI_DELETE_TASK:
				// The checked list is read on the worker thread from the adapter that is current
				// when the task runs.
				if (getCurrentShowTaskAdapter() != null
						&& getCurrentShowTaskAdapter().getCheckedList() != null) {
					TaskManager.getInstance(TransferListActivity.this)
							.removeSelectedTask(
									getCurrentShowTaskAdapter()
											.getCheckedList());
				}
				break;
			default:
				break;
			}
			NetDiskLog.d(TAG, "doInBackground finish");
			// The code is returned unchanged so onPostExecute can tell whether delete cleanup is
			// needed.
			return type;
		}

		@Override
		protected void onPostExecute(Integer result) {
			NetDiskLog.d(TAG, "onPostExecute Begin");
			// The flag is cleared before refreshAll so progress messages from this point update
			// the lists again.
			TransferListActivity.isMultiOperating = false;

			getCurrentShowTaskAdapter().refreshAll();
			sendMultiNotification();
			mTitleManager.stopLoadingAnim();
			dismissDialog();
			// Delete also clears the selection, resets the selected count to zero, leaves edit
			// mode and shows a success toast; other codes only refresh and notify.
			if (result == MULTI_DELETE_TASK) {
				updateTaskList();
				getCurrentShowTaskAdapter().clearCheckedList();
				mTitleManager.setEditModeSelectedNum(0);
				mTitleManager.setSelectBtnShowMode(!getCurrentShowTaskAdapter()
						.isAllChecked());
				onBack2NormalMode();
				ToastHelper.showToast(TransferListActivity.this,
						R.string.delete_success);
			}
			super.onPostExecute(result);
			NetDiskLog.d(TAG, "onPostExecute finish");
		}
	}

	private void showDialog(String title, String message) {
		// Each call replaces mProgressDialog, so a dialog shown earlier would no longer be
		// reachable by dismissDialog.
		mProgressDialog = ProgressDialog.show(this, title, message, true, false);
	}

	private void dismissDialog() {
		// Safe to call when no dialog was ever shown or it is already closed, which is why
		// onDestroy can call it unconditionally.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 全部重新下载和全部重新上传的回调
	 */
	@Override
	public void onReloadBtnClick() {
		// Reached from the adapters' reload button; whether uploads or downloads reload depends on
		// the list shown when the task runs.
		startMultiOperate(RELOAD_ALL_TASK);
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
		// Registers for battery callbacks under the title manager's class name as the key;
		// powerAdequated then re-queries the album.
		BatteryPowerListener.addPowerListener(
				TransferListAcitivityTitleManager.class.toString(), this);
	}

	@Override
	protected Handler initHandler() {
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				NetDiskLog.d(TAG, "TransferListAcitivity " + msg.what);
				if (TransferListActivity.this != null
						&& TransferListActivity.this.isFinishing()) {
					return;
				}
				// While a bulk operation runs, all messages are dropped; onPostExecute refreshes
				// the lists once it finishes.
				if (TransferListActivity.isMultiOperating) {
					return;
				}

				switch (msg.what) {
				case MessageUtil.message_upload_progress:
					if (mUploadTaskAdapter != null) {
						mUploadTaskAdapter.refreshAll();
					}
					break;
				case MessageUtil.message_download_progress:
					if (mDownloadTaskAdapter != null) {
						mDownloadTaskAdapter.refreshAll();
					}
					break;
				case MessageUtil.message_upload_update:
					if (mUploadTaskAdapter != null) {
						mUploadTaskAdapter.refreshAll();
					}
					NetDiskLog
							.d(TAG,
									"TransferListAcitivity  MessageUtil.message_upload_update");
					showListView(mCurrentTaskListType);
					break;
				case MessageUtil.message_download_update:
					if (mDownloadTaskAdapter != null) {
						mDownloadTaskAdapter.refreshAll();
					}
					showListView(mCurrentTaskListType);
					break;
				case MessageUtil.message_backup_update:
				case MessageUtil.message_backup_progress:
				case MessageUtil.message_video_update:
				case MessageUtil.message_video_progress: {
					NetDiskLog
							.d(TAG,
									"TransferListAcitivity  MessageUtil.message_backup_update");
					if (backupProgress != null) {
						// msg.arg1 is the key into TaskManager's album map; refresh is called even
						// when no task is found, with null passed to the header.
						TransferTask task = TaskManager
								.getInstance(NetDiskApplication.getInstance())
								.getAlbumMap().get(msg.arg1);
						if (task != null) {
							NetDiskLog.v(TAG, "task is " + task.mState);
						} else {
							NetDiskLog.v(TAG, "task is null");
						}
						backupProgress.refresh(task);
					}
					break;
				}
				case MessageUtil.message_add_end:
					if (backupProgress != null) {
						backupProgress.setAddingEndState();
					}
					break;
				case MessageUtil.message_add_start:
					if (backupProgress != null) {
						backupProgress.setAddingStartState();
					}
					break;
				case MessageUtil.MESSAGE_ALBUM_REMAIN_COUNT:
					if (backupProgress != null) {
						backupProgress.refreshRemain();
					}
					break;
				case MessageUtil.message_album_start:
					if (backupProgress != null) {
						backupProgress.setRunningStart();
					}
					break;
				case MessageUtil.message_album_end:
					if (backupProgress != null) {
						backupProgress.setRunningEnd();
					}
					break;

				case MessageUtil.ALBUMSETTINGS_BACKUP_REFRESH_INIT:
					NetDiskLog
							.i("TransferListActivity",
									"backUpHandler::ElectricPowerListener::ALBUMSETTINGS_BACKUP_REFRESH_INIT");

					break;

				case MessageUtil.ALBUMSETTINGS_BACKUP_REFRESH:
					NetDiskLog
							.i("TransferListActivity",
									"backUpHandler::ElectricPowerListener::ALBUMSETTINGS_BACKUP_REFRESH");
					break;
				default:
					break;
				}
			}
		};
		return mProgressHandler;
	}

	@Override
	protected void initListener(Context context) {
	}

	@Override
	public void powerLacked() {
	}

	@Override
	public void powerAdequated() {
		NetDiskLog.v(TAG, "powerAdequated");
		AlbumBackupManager.getInstance().queryAlbum();
	}

	@Override
	public void networkStateChanged(boolean isNetWorkConnected,
			boolean isWifiConnected) {
		// Any network change posts what codes 102 and 103 to the progress handler, where they pass
		// the same finishing and multi-operation checks as every other message.
		mProgressHandler.sendEmptyMessage(START_ALL_UPLOAD_TASK);
		mProgressHandler.sendEmptyMessage(START_ALL_DOWNLOAD_TASK);
	}

}
