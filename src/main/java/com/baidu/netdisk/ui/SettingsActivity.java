/*
 * Runs an account settings screen that shows the user name, transfer totals, the storage quota
 * split into six category slices, contact and album sync status, the default download folder and
 * the app version. Half a second after creation it sends a quota request, six category requests
 * and a version request. Every reply returns to taskCompleted, which routes it by request type and
 * redraws the bar from the shared mTotalSpace, mFreeSpace and mFileListSize once all parts exist.
 * Wifi-only, contact sync and logout changes go through tip dialogs whose buttons call back with a
 * type constant. Most settings live in UtilConfig under keys prefixed with the current user name,
 * so each account keeps its own values.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ResponseData;
import com.baidu.netdisk.ResponseInfo;
import com.baidu.netdisk.VersionInfo;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.logic.Event;
import com.baidu.netdisk.logic.Observer;
import com.baidu.netdisk.logic.SettingLogic;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.pim.ProcessState;
import com.baidu.netdisk.pim.ProcesserHandlerProxy;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.ui.manager.FlowAlertDialogManager;
import com.baidu.netdisk.ui.widget.ColorfulProgressView;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.DeleteCacheFolderHelper;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkException;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the listener for its own HTTP tasks, tip-dialog buttons, title bar, UtilConfig changes
 * and SettingLogic events, so all these callbacks update the views held in the fields below.
 */
public class SettingsActivity extends BaseActivity implements TaskListener, DialogCtrListener,
        FilePickActivityTitleManager.OnFilePickActivityTitleListener, UtilConfig.onConfigChangeListener, Observer {
    private static final String TAG = "Settings";

    private Context mContext;
    private FilePickActivityTitleManager mTitleManager;

    private Button mLogout;
    private TextView mUsername;
    private TextView mTotalStorage;
    private TextView mUploadFlow;
    private TextView mDownloadFlow;
    private TextView mDefaultDownloadDir;
    private TextView mVersion;
    private CheckBox mPIMConfig;
    private ImageView mNewVersionView;
    private CheckBox mWifiOnlyCheckBox;
    private ImageView mPIMLoading;
    private Animation mAnimationRotate;
    private TextView mPIMSyncInfo;
    private ImageView mAlbumLoading;
    private TextView mAlbumSyncInfo;
    private TextView albumSyncStatus;

    /**
     * Request code for the directory picker opened in onDefaultDirClicked; onActivityResult reads
     * any returned result that carries a data string, whatever its codes.
     */
    private final int REQUEST_CODE_PICK_DIRECTORY = 2;
    private Dialog logoutDialog;
    /**
     * Dialog type ids; onOkBtnClick and onCancelBtnClick compare the type they receive against
     * LOGOUT_DIALOG, WIFI_ONLY and ADDRESS_DIALOG to pick which setting to change.
     */
    private static final int LOGOUT_DIALOG = 1;

    private static final int WIFI_ONLY = 2;
    private static final int ADDRESS_DIALOG = 3;

    /**
     * Set only by onVersionCheck and cleared by startVersionTask; when true, the version reply
     * opens the update dialog or a latest-version toast, and when false it only shows or hides the
     * new-version badge.
     */
    private boolean mIsVersionClicked = false;
    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    /**
     * Folder that was current when the picker opened; onActivityResult compares the picked folder
     * with it to decide whether the old folder's cache path is queued for deletion.
     */
    private String mOldDefaultDir;
    /**
     * Task id for the quota request; taskFailed checks it so a failed quota fetch shows an error
     * text, while version and category requests share id 911 and leave the screen as it was on
     * failure.
     */
    private static final int NETDISK_STORAGE_TASK_ID = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // PROGRESS_WIDTH is a static shared by every ColorfulProgressView; here it is nine tenths
        // of the screen width, e.g. 648 for a 720-pixel-wide screen, and it is set before the
        // layout is inflated.
        ColorfulProgressView.PROGRESS_WIDTH = NetDiskUtils.getScreenWidth() * 9 / 10;
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        // On a fresh instance the field is null, so the manager is created here before the title
        // calls below use it.
        if (mTitleManager == null) {
            mTitleManager = new FilePickActivityTitleManager(this);
        }

        // Has to run after setContentView, since it looks up every view by id in the inflated
        // layout.
        setupUI();
        mTitleManager.setAlbumText(R.string.settings);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
        if (DeviceManager.isYiDevice()) {
            mLogout.setVisibility(View.GONE);
        }
        // Contact sync events PIM_START and PIM_END go to onNotify, while album events go to
        // albumHandler; onDestroy undoes both so SettingLogic stops calling into this activity.
        SettingLogic.getInstance().addListener(this, SettingLogic.PIM_END, SettingLogic.PIM_START);
        SettingLogic.getInstance().setAlbumHandler(albumHandler);
        // Registers handler with ActivityStackHelper; a message with what equal to 200 or 201 sent
        // to it closes this screen.
        ActivityStackHelper.reg(handler);
        // Defers all network requests by 500 ms through runnable, which calls setup; onDestroy
        // removes the callback so setup cannot run after the activity is gone.
        handler.postDelayed(runnable, 500);
        // Registers this activity with FlowAlertDialogManager as its wifi upload/download checkbox
        // listener; onDestroy sets it back to null.
        FlowAlertDialogManager.getInstance(this).setWifiUploadDownloadCheckboxListener(this);

    }

    /**
     * Binds views and fills them from stored settings and the sync state singletons; nothing here
     * touches the network, so storage, category and version values arrive later through
     * taskCompleted.
     */
    private void setupUI() {
        mLogout = (Button)findViewById(R.id.logout);
        mUsername = (TextView)findViewById(R.id.account_username);
        mTotalStorage = (TextView)findViewById(R.id.total_storage_textview);
        mUploadFlow = (TextView)findViewById(R.id.upload_flow);
        mDownloadFlow = (TextView)findViewById(R.id.download_flow);
        mDefaultDownloadDir = (TextView)findViewById(R.id.default_download_dir);
        mVersion = (TextView)findViewById(R.id.version_info);
        mNewVersionView = (ImageView)findViewById(R.id.new_version_imageview);
        mWifiOnlyCheckBox = (CheckBox)findViewById(R.id.wifi_only_checkbox);
        mPIMConfig = (CheckBox)findViewById(R.id.auto_sync_pim_checkbox);
        mPIMSyncInfo = (TextView)findViewById(R.id.auto_sync_pim_text);
        mAlbumSyncInfo = (TextView)findViewById(R.id.auto_sync_album_text);
        mPIMLoading = (ImageView)findViewById(R.id.pim_loading);
        mAlbumLoading = (ImageView)findViewById(R.id.album_loading);
        albumSyncStatus = (TextView)findViewById(R.id.sync_on);
        // Album status reads as on if either per-user backup flag, video or photo, is true; a
        // missing key counts as off. onResume repeats this check so a change made in AlbumSettings
        // shows on return.
        if (UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)
                || UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false)) {
            albumSyncStatus.setText(R.string.sync_on);
        } else {
            albumSyncStatus.setText(R.string.sync_off);
        }
        // One rotate animation is shared by the contact and album spinners; the linear
        // interpolator keeps the spin at constant speed.
        mAnimationRotate = AnimationUtils.loadAnimation(this, R.anim.my_rotate_action);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimationRotate.setInterpolator(lir);
        mProgressView = new ColorfulProgressView(this, null);
        // mProgressView must be the instance from the layout, because updateProgressView draws
        // into it.
        mProgressView = (ColorfulProgressView)findViewById(R.id.colorfull_progress_view);
        // Legend grid of six entries, each with a label, a colored drawable and a FileBrowser
        // filter ordinal; the last two entries both use EAllFiles.
        GridView promptGridView = (GridView)findViewById(R.id.prompt_gridview);
        ArrayList<TypeItem> items = new ArrayList<TypeItem>();
        items.add(new TypeItem(getString(R.string.type_pic), R.drawable.prompt_img_blue,
                FileBrowser.FilterType.EImage.ordinal()));
        items.add(new TypeItem(getString(R.string.type_document), R.drawable.prompt_img_red,
                FileBrowser.FilterType.EDocument.ordinal()));
        items.add(new TypeItem(getString(R.string.type_audio), R.drawable.prompt_img_green,
                FileBrowser.FilterType.EAudio.ordinal()));
        items.add(new TypeItem(getString(R.string.type_video), R.drawable.prompt_img_yellow,
                FileBrowser.FilterType.EVideo.ordinal()));
        items.add(new TypeItem(getString(R.string.type_app), R.drawable.prompt_img_deepgreen,
                FileBrowser.FilterType.EAllFiles.ordinal()));
        items.add(new TypeItem(getString(R.string.type_other), R.drawable.prompt_img_purple,
                FileBrowser.FilterType.EAllFiles.ordinal()));
        SettingsGridviewAdapter adapter = new SettingsGridviewAdapter(this, items);
        promptGridView.setAdapter(adapter);
        // A logged-in user sees the user name, or the phone number when the name is empty;
        // otherwise the not-logged-in text is shown.
        String usernameString = "";
        if (AccountUtils.isLogin(this) || AccountUtils.isLogin(this)) {
            usernameString = AccountUtils.getUsername();
            if (TextUtils.isEmpty(usernameString)) {
                usernameString = AccountUtils.getPhoneNum();
            }
        } else {
            usernameString = getResources().getString(R.string.settings_summary_not_login);
        }

        // The wifi-only flag is stored per user and a missing key reads as off, the same default
        // used by showWifiTips and onConfigChanged.
        boolean isWifiOnly = UtilConfig.getBoolean(AccountUtils.getUsername() + "download_at_wifi", false);
        if (isWifiOnly) {
            mWifiOnlyCheckBox.setChecked(true);
        } else {
            mWifiOnlyCheckBox.setChecked(false);
        }

        // The contact sync checkbox mirrors the per-user config_address flag, which defaults to
        // off.
        mPIMConfig.setChecked(UtilConfig.getBoolean(AccountUtils.getUsername() + "config_address", false));
        // Spinner state is shown only when the stored address_owner equals the current user. With
        // hasPimAnim true, a running sync spins and a failed one shows the failure icon; with it
        // false the spinner is hidden. When hasPimAnim is true and the sync is neither running nor
        // failed, the view stays as the layout set it.
        String address_owner = UtilConfig.getString("address_owner", null);
        if (address_owner != null && address_owner.equals(AccountUtils.getUsername())) {

            if (ProcessState.getInstance().isRunning() && PimPemission.hasPimAnim) {
                mPIMLoading.setVisibility(View.VISIBLE);
                mPIMLoading.startAnimation(mAnimationRotate);
            } else if (ProcessState.getInstance().failed && PimPemission.hasPimAnim) {
                mPIMLoading.setImageResource(R.drawable.pim_failed);
                mPIMLoading.setVisibility(View.VISIBLE);
            } else if (!PimPemission.hasPimAnim) {
                mPIMLoading.clearAnimation();
                mPIMLoading.setVisibility(View.GONE);
            }

        }

        // The album spinner and backing-up text appear only when album_owner is the current user
        // and AlbumState reports a run in progress.
        String album_owner = UtilConfig.getString("album_owner", null);
        if (album_owner != null && album_owner.equals(AccountUtils.getUsername()) && AlbumState.getInstance().isRunning()) {
            mAlbumLoading.setVisibility(View.VISIBLE);
            mAlbumLoading.startAnimation(mAnimationRotate);
            mAlbumSyncInfo.setVisibility(View.VISIBLE);
            mAlbumSyncInfo.setText(R.string.album_is_backuping);
        }

        // A stored end time of 0 means no finished contact sync, so the label stays hidden. The
        // value is passed five times because each %t conversion consumes its own argument, giving
        // year-month-day hour:minute.
        long address_end_time = UtilConfig.getLong(AccountUtils.getUsername() + "address_process_end_time", 0);
        if (address_end_time != 0) {
            String time = String.format("%tY-%tm-%td %tH:%tM", address_end_time, address_end_time, address_end_time,
                    address_end_time, address_end_time);
            mPIMSyncInfo.setVisibility(View.VISIBLE);
            mPIMSyncInfo.setText(time);
        }

        // The last album backup time is shown only when no backup is running, so it cannot
        // overwrite the backing-up text set just above.
        long album_end_time = UtilConfig.getLong(AccountUtils.getUsername() + "album_process_end_time", 0);
        if (album_end_time != 0 && !AlbumState.getInstance().isRunning()) {
            String time = String.format("%tY-%tm-%td %tH:%tM", album_end_time, album_end_time, album_end_time,
                    album_end_time, album_end_time);
            mAlbumSyncInfo.setVisibility(View.VISIBLE);
            mAlbumSyncInfo.setText(time);
        }

        // Placeholder text; taskCompleted replaces it with used and total space once the quota
        // reply arrives.
        mTotalStorage.setText(getString(R.string.settings_summary_total_netdisk));
        mUsername.setText(usernameString);

        // The label uses Common.VERSION_DEFINED, the same string checkVersionUpdate splits and
        // compares against the server version.
        String version = getString(R.string.settings_version_num, Common.VERSION_DEFINED);
        mVersion.setText(version);
        setUpLoadDownloadSize();
    }

    /**
     * Shows cumulative upload and download byte counts from Setting as human-readable sizes
     * through Formatter.formatFileSize; a logged-out user gets the not-logged-in text inside the
     * same two templates.
     */
    private void setUpLoadDownloadSize() {
        // set upload download size
        String uploadStr = "";
        String downloadStr = "";
        if (AccountUtils.isLogin(this)) {
            long upSize = Setting.getUploadBytes(this);
            long downSize = Setting.getDownloadBytes(this);

            uploadStr = getResources().getString(R.string.settings_upload_flow,
                    Formatter.formatFileSize(this, upSize));
            downloadStr = getResources().getString(R.string.settings_download_flow,
                    Formatter.formatFileSize(this, downSize));
        } else {
            uploadStr = getResources().getString(R.string.settings_upload_flow,
                    getResources().getString(R.string.settings_summary_not_login));
            downloadStr = getResources().getString(R.string.settings_download_flow,
                    getResources().getString(R.string.settings_summary_not_login));
        }
        mUploadFlow.setText(uploadStr);
        mDownloadFlow.setText(downloadStr);
    }

    /**
     * Resolves the default download folder from two stores. A non-default value in the app-wide
     * Setting preferences wins and is copied into the per-user UtilConfig key; otherwise a
     * non-default per-user value is used; otherwise Common.DEFAULT_FOLDER. onDefaultDirClicked
     * repeats the same resolution.
     */
    private void getDefaultDir() {
        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
        String defaultDir = Common.DEFAULT_FOLDER;
        String defaultDirFromSettings = settings.getString("default_directory", Common.DEFAULT_FOLDER);
        String defaultDirFromUtilConf = UtilConfig.getString(
                AccountUtils.getUsername() + "default_directory", Common.DEFAULT_FOLDER);

        // Example: if Setting holds folder A and the user key holds folder B, A is shown and also
        // written over B. After onActivityResult resets Setting to DEFAULT_FOLDER, the user key
        // alone decides.
        if (!defaultDirFromSettings.equals(Common.DEFAULT_FOLDER)) {
            defaultDir = defaultDirFromSettings;
            UtilConfig.putString(AccountUtils.getUsername() + "default_directory", defaultDir);
            UtilConfig.commit();
        } else {
            if (!defaultDirFromUtilConf.equals(Common.DEFAULT_FOLDER)) {
                defaultDir = defaultDirFromUtilConf;
            }
        }

        if (!defaultDir.equals(Common.DEFAULT_FOLDER)) {
            mDefaultDownloadDir.setText(FileHelper.getDisplayPath(this, defaultDir));
        } else {
            mDefaultDownloadDir.setText(FileHelper.getDisplayPath(this, Common.DEFAULT_FOLDER));
        }
    }

    /**
     * Handler registered with ActivityStackHelper; it finishes the activity for message ids 200
     * and 201 and only logs any other id.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            NetDiskLog.i("Settings", "msg id " + m.what);
            switch (m.what) {
                case 200:
                case 201:
                    finish();
                    break;
            }
        }
    };

    /**
     * Receives album sync messages from SettingLogic. msg.obj is cast to Event before the switch,
     * so any other object type throws here. ALBUM_END shows the finish time, or empty text when
     * the time is 0, and hides the spinner; ALBUM_START shows the spinner and the backing-up text.
     */
    Handler albumHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Event event = (Event)msg.obj;
            switch (msg.what) {
                case SettingLogic.ALBUM_END: {
                    long time = event.getLong("time");
                    String time2 = "";
                    if (time != 0) {
                        time2 = String.format("%tY-%tm-%td %tH:%tM", time, time, time, time,
                                time);
                    }
                    mAlbumSyncInfo.setVisibility(View.VISIBLE);
                    mAlbumSyncInfo.setText(time2);
                    event.getBoolean("success");
                    mAlbumLoading.clearAnimation();
                    mAlbumLoading.setVisibility(View.GONE);
                }
                    break;
                case SettingLogic.ALBUM_START: {
                    mAlbumLoading.setImageResource(R.drawable.pim_loading);
                    mAlbumLoading.startAnimation(mAnimationRotate);
                    mAlbumLoading.setVisibility(View.VISIBLE);
                    mAlbumSyncInfo.setText(R.string.album_is_backuping);
                    mAlbumSyncInfo.setVisibility(View.VISIBLE);
                }
                    break;
            }

            super.handleMessage(msg);
        }

    };
    /**
     * Runs setup once, 500 ms after onCreate posts it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            setup();
        }

    };

    /**
     * Handles contact sync events and ignores events from any subject other than SettingLogic.
     * PIM_START shows the spinner only while hasPimAnim is true; PIM_END prints the finish time,
     * then hides the spinner on success or shows the failure icon on failure.
     */
    @Override
    public void onNotify(Event event) {

        if (event.subject instanceof SettingLogic) {
            switch (event.type) {

                case SettingLogic.PIM_START: {
                    if (PimPemission.hasPimAnim) {
                        // The image is reset because an earlier PIM_END may have left the failure
                        // icon in this same view.
                        mPIMLoading.setImageResource(R.drawable.pim_loading);
                        mPIMLoading.startAnimation(mAnimationRotate);
                        mPIMLoading.setVisibility(View.VISIBLE);
                    } else if (!PimPemission.hasPimAnim) {
                        mPIMLoading.clearAnimation();
                        mPIMLoading.setVisibility(View.GONE);
                    }
                }
                    break;
                case SettingLogic.PIM_END: {
                    // A time of 0 leaves the label visible but empty.
                    long time = event.getLong("time");
                    String time2 = "";
                    if (time != 0) {
                        time2 = String.format("%tY-%tm-%td %tH:%tM", time, time, time, time,
                                time);
                    }

                    mPIMSyncInfo.setVisibility(View.VISIBLE);
                    mPIMSyncInfo.setText(time2);
                    boolean isSuccess = event.getBoolean("success");
                    // Stopping the animation before choosing the icon keeps the failure icon from
                    // being left spinning.
                    mPIMLoading.clearAnimation();

                    if (isSuccess && PimPemission.hasPimAnim) {
                        mPIMLoading.setVisibility(View.GONE);
                    } else if (PimPemission.hasPimAnim) {
                        mPIMLoading.setImageResource(R.drawable.pim_failed);
                        mPIMLoading.setVisibility(View.VISIBLE);
                    } else if (!PimPemission.hasPimAnim) {
                        mPIMLoading.clearAnimation();
                        mPIMLoading.setVisibility(View.GONE);
                    }
                }
                    break;
            }

        }
    }

    /**
     * Refreshes what can change while another screen is on top: album backup status edited in
     * AlbumSettings, album progress, and the default folder after the picker returns. Contact sync
     * state is not refreshed here; it comes only from onCreate and onNotify.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Passes the launch intent to NetDiskUtils.dealLoginShareDialog on every resume, not just
        // the first.
        NetDiskUtils.dealLoginShareDialog(this, getIntent());

        if (UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)
                || UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false)) {
            albumSyncStatus.setText(R.string.sync_on);
        } else {
            albumSyncStatus.setText(R.string.sync_off);
        }

        String album_owner = UtilConfig.getString("album_owner", null);
        if (album_owner != null && album_owner.equals(AccountUtils.getUsername()) && AlbumState.getInstance().isRunning()) {
            mAlbumLoading.setVisibility(View.VISIBLE);
            mAlbumLoading.startAnimation(mAnimationRotate);
            mAlbumSyncInfo.setVisibility(View.VISIBLE);
            mAlbumSyncInfo.setText(R.string.album_is_backuping);
        }

        long album_end_time = UtilConfig.getLong(AccountUtils.getUsername() + "album_process_end_time", 0);
        if (album_end_time != 0 && !AlbumState.getInstance().isRunning()) {
            String time = String.format("%tY-%tm-%td %tH:%tM", album_end_time, album_end_time, album_end_time,
                    album_end_time, album_end_time);
            mAlbumSyncInfo.setVisibility(View.VISIBLE);
            mAlbumSyncInfo.setText(time);

        }

        getDefaultDir();
    }

    /**
     * Undoes each of the five registrations made in onCreate, so no singleton keeps calling into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingLogic.getInstance().removeListener(SettingsActivity.this);
        SettingLogic.getInstance().setAlbumHandler(null);
        handler.removeCallbacks(runnable);
        FlowAlertDialogManager.getInstance(this).setWifiUploadDownloadCheckboxListener(null);
        ActivityStackHelper.unreg(handler);
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
    }

    /**
     * Both branches open the same logout confirmation and differ only in the message, which warns
     * about a running contact sync when ProcessState reports one. The dialog is registered under
     * LOGOUT_DIALOG, which onOkBtnClick handles by logging out.
     */
    public void onLogoutClicked(View v) {
        if (ProcessState.getInstance().isRunning()) {
            DialogUtils.buildTipsDialog(this, LOGOUT_DIALOG, R.string.logout_recheck,
                    R.string.pim_logout_warning,
                    R.string.ok, R.string.cancel);
            DialogUtils.setOnDialogCtrListener(this, LOGOUT_DIALOG);
        } else {
            DialogUtils.buildTipsDialog(this, LOGOUT_DIALOG, R.string.logout_recheck,
                    R.string.logout_tips,
                    R.string.ok, R.string.cancel);
            DialogUtils.setOnDialogCtrListener(this, LOGOUT_DIALOG);
        }
    }

    public void onAlbumAutoClicked(View v) {
        startActivity(new Intent(this, AlbumSettings.class));
    }

    /**
     * Opens the directory picker only when some activity resolves the PICK_DIRECTORY intent;
     * otherwise the tap does nothing. The current folder, resolved as in getDefaultDir, is passed
     * under current_directory and kept in mOldDefaultDir for onActivityResult.
     */
    public void onDefaultDirClicked(View v) {
        Intent intent = new Intent(this, FilePickActivity.class);
        intent.setAction("com.baidu.netdisk.PICK_DIRECTORY");
        intent.putExtra("com.baidu.netdisk.FITER_TYPE", FileBrowser.FilterType.EDirectory.ordinal());
        PackageManager packageManager = getPackageManager();
        if (packageManager.resolveActivity(intent, 0) != null) {
            Bundle bundle = new Bundle();
            SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
            String defaultDir = Common.DEFAULT_FOLDER;
            String defaultDirFromSettings = settings.getString("default_directory", Common.DEFAULT_FOLDER);
            String defaultDirFromUtilConf = UtilConfig.getString(
                    AccountUtils.getUsername() + "default_directory", Common.DEFAULT_FOLDER);

            if (!defaultDirFromSettings.equals(Common.DEFAULT_FOLDER)) {
                defaultDir = defaultDirFromSettings;
                UtilConfig.putString(AccountUtils.getUsername() + "default_directory", defaultDir);
                UtilConfig.commit();
            } else {
                if (!defaultDirFromUtilConf.equals(Common.DEFAULT_FOLDER)) {
                    defaultDir = defaultDirFromUtilConf;
                }
            }
            bundle.putString(BUNDLE_CURRENT_DIRECTORY, defaultDir);
            mOldDefaultDir = defaultDir;
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PICK_DIRECTORY);
        }
    }

    /**
     * Sends the quota request, six category requests and the automatic version check. The replies
     * can arrive in any order, which is why taskCompleted tries a redraw after both quota and
     * category replies.
     */
    private void setup() {
        String usernameString = "";
        if (AccountUtils.isLogin(this) || AccountUtils.isLogin(this)) {
            usernameString = getString(R.string.settings_login);
            usernameString += (" " + AccountUtils.getUsername());
        }
        getNetDiskSize();
        getCategoryInfo();
        startVersionTask();
    }

    public void onAboutClicked(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Manual version check: setting the flag makes the reply open the update dialog or the
     * latest-version toast; the request is sent through NetDiskUtils.startVersionTask with this
     * activity as listener.
     */
    public void onVersionCheck(View v) {
        mIsVersionClicked = true;
        NetDiskUtils.startVersionTask(this, this);
    }

    /**
     * Automatic check: clearing mIsVersionClicked first means its reply only toggles the badge. It
     * uses task id 911, shared with the category requests, so taskCompleted tells the replies
     * apart by request type.
     */
    private void startVersionTask() {
        mIsVersionClicked = false;
        Request request = RequestFactory.build(Common.REQ_VERSION);
        TransportOperator mOp = TransportOperator.getInstance();
        mOp.sendRequest(this, request, AccountUtils.getBduss(), this, 911);
    }

    public void onWifiOnlyClicked(View v) {
        showWifiTips();
    }

    /**
     * When logged out no request is sent and the label says so; mTotalSpace then stays 0, so
     * updateProgressView never draws.
     */
    private void getNetDiskSize() {
        if (AccountUtils.isLogin(this)) {
            Request request = RequestFactory.build(Common.REQ_QUOTA);
            TransportOperator mOp = TransportOperator.getInstance();
            mOp.sendRequest(this, request, AccountUtils.getBduss(), this, NETDISK_STORAGE_TASK_ID);
        } else {
            mTotalStorage.setText(getString(R.string.settings_summary_not_login));
        }
    }

    /**
     * Clears earlier results so a new round cannot mix with old sizes, then sends one request per
     * category id 1 through 6, each carrying the category get parameter.
     */
    private void getCategoryInfo() {
        mFileListSize.clear();
        mInfoList.clear();
        Request request;
        for (int i = 1; i < 7; i++) {
            request = RequestFactory.build(Common.REQ_CATEGORY_INFO);
            request.addGetParameter("category", String.valueOf(i));
            TransportOperator mOp = TransportOperator.getInstance();
            mOp.sendRequest(this, request, AccountUtils.getBduss(), this, 911);
        }
    }

    private ColorfulProgressView mProgressView;

    /**
     * Quota totals are kept so that whichever reply arrives last, quota or category, can redraw
     * with both; a total of 0 means unknown and blocks drawing.
     */
    private long mTotalSpace = 0;
    private long mFreeSpace = 0;
    /**
     * Category sizes keyed by progress bar slot 0 to 5, filled in taskCompleted; mInfoList gathers
     * the raw category replies and is cleared along with it.
     */
    private HashMap<Integer, Long> mFileListSize = new HashMap<Integer, Long>();
    private ArrayList<ResponseInfo> mInfoList = new ArrayList<ResponseInfo>();

    @Override
    public void taskProgress(HttpTask task, Progress progress) {
    }

    @Override
    public void taskStarted(HttpTask task) {

    }

    /**
     * Routes each reply by request type, not by task id. A quota reply sets the storage text and
     * totals, a version reply drives the badge and the optional dialog, and a category reply fills
     * slots before trying a redraw.
     */
    @Override
    public void taskCompleted(HttpTask task, Response response) {
        if (response.getRequestType() == Common.REQ_QUOTA) {
            // A non-zero quota result changes nothing on screen or in the totals.
            if (response.getResult() == 0) {
                ArrayList<Object> data = response.get_data();
                // An empty or missing data list shows the error text and leaves mTotalSpace as it
                // was, so the bar keeps its last drawing.
                if (data == null || data.size() == 0) {
                    mTotalStorage.setText(getString(R.string.settings_summary_get_netdisk_error));
                    return;
                }
                if (response.getResult() == 0) {
                    ResponseData info = (ResponseData)data.get(0);
                    long totalSpace = info.long_data1;
                    long usedSpace = info.long_data2;

                    mTotalSpace = totalSpace;
                    // Free space is derived: a total of 2000 and used space of 500 give 1500,
                    // later drawn as 0.75 of the bar.
                    mFreeSpace = totalSpace - usedSpace;
                    String totalstorage = getResources().getString(R.string.settings_netdisk_storage,
                            Formatter.formatFileSize(this, usedSpace), Formatter.formatFileSize(this, totalSpace));
                    mTotalStorage.setText(totalstorage);
                    // Redraws now in case all six category replies arrived before the quota.
                    updateProgressView(mTotalSpace, mFreeSpace, mFileListSize);

                } else {
                    mTotalStorage.setText(getString(R.string.settings_summary_get_netdisk_error));
                    mTotalSpace = 0;
                    mFreeSpace = 0;
                }
            }
        } else if (response.getRequestType() == Common.REQ_VERSION) {
            if (response.getResult() == 0) {
                ArrayList<Object> data = response.get_data();
                if (data == null || data.size() == 0) {
                    return;
                }

                // The first element is cast to VersionInfo and its version string is compared with
                // the local one.
                VersionInfo versionInfo = (VersionInfo)data.get(0);
                if (checkVersionUpdate(versionInfo.version)) {
                    mNewVersionView.setVisibility(View.VISIBLE);
                    if (mIsVersionClicked) {
                        startUpdateDialogAcivity(versionInfo);
                    }
                } else {
                    mNewVersionView.setVisibility(View.GONE);
                    if (mIsVersionClicked) {
                        ToastHelper.showToast(this, R.string.already_lastet_version);
                    }
                }
            } else {
                // A failed version request hides the badge and, if the user asked, shows the same
                // latest-version toast as an up-to-date reply.
                mNewVersionView.setVisibility(View.GONE);
                if (mIsVersionClicked) {
                    ToastHelper.showToast(this, R.string.already_lastet_version);
                }
            }
        } else if (response.getRequestType() == Common.REQ_CATEGORY_INFO) {
            // Entries that are not ResponseInfo are skipped; each kept entry is also added to
            // mInfoList.
            if (response.getResult() == 0) {
                ArrayList<Object> data = response.get_data();
                for (Object object : data) {
                    if (object instanceof ResponseInfo) {
                        ResponseInfo info = (ResponseInfo)object;
                        mInfoList.add(info);
                        // map server category ids to the progress bar's slot order
                        switch (info.category) {
                            // Server categories 1 to 6 go to slots 3, 2, 0, 1, 4, 5. A category
                            // outside 1 to 6 lands in mInfoList but in no slot, and a repeated
                            // category overwrites its slot.
                            case 1:
                                mFileListSize.put(3, info.size);
                                break;
                            case 2:
                                mFileListSize.put(2, info.size);
                                break;
                            case 3:
                                mFileListSize.put(0, info.size);
                                break;
                            case 4:
                                mFileListSize.put(1, info.size);
                                break;
                            case 5:
                                mFileListSize.put(4, info.size);
                                break;
                            case 6:
                                mFileListSize.put(5, info.size);
                                break;
                        }
                    }
                }
                // A redraw is tried after every category reply, but it only draws once all six
                // slots and the quota are known.
                updateProgressView(mTotalSpace, mFreeSpace, mFileListSize);
            }
        }

    }

    /**
     * Draws seven fractions of totalSpace: the six category slots in key order, then free space.
     * Example: a total of 1000, slot sizes 100, 50, 0, 200, 0, 150 and 500 free give 0.1, 0.05, 0,
     * 0.2, 0, 0.15, 0.5. It returns without drawing while the total is 0 or fewer than six slots
     * are filled.
     */
    private void updateProgressView(long totalSpace, Long freeSpace, HashMap<Integer, Long> categorySizes) {

        if (totalSpace == 0 || categorySizes == null || categorySizes.size() < 6) {
            return;
        }
        // Slots come only from keys 0 to 5, so a size of 6 means every key is present; get(i)
        // below then finds each one and never unboxes null.
        int count = categorySizes.size();
        if (count != 6) {
            return;
        }

        ArrayList<Float> colorfulProgressModels = new ArrayList<Float>(7);
        long singleSize;
        float percentage;
        for (int i = 0; i < count; i++) {
            singleSize = categorySizes.get(i);
            // singleSize is cast to float before the division, so the result is a fraction rather
            // than an integer quotient truncated to 0.
            percentage = (float)singleSize / totalSpace;

            colorfulProgressModels.add(percentage);
        }

        float remainPercentage = (float)freeSpace / totalSpace;
        colorfulProgressModels.add(remainPercentage);

        mProgressView.updateView(colorfulProgressModels);
    }

    /**
     * Turning contact sync off happens at once: the flag is stored, hasPimAnim is cleared and the
     * spinner is hidden. Turning it on first shows a confirmation dialog registered under
     * ADDRESS_DIALOG, and onOkBtnClick then enables it.
     */
    public void showAddressTips(View v) {
        boolean isChecked = UtilConfig.getBoolean(AccountUtils.getUsername() + "config_address", false);
        if (isChecked) {
            mPIMConfig.setChecked(!isChecked);
            // isChecked is true in this branch, so false is stored.
            UtilConfig.putBoolean(AccountUtils.getUsername() + "config_address", isChecked ? false : true);
            UtilConfig.commit();
            PimPemission.hasPimAnim = false;
            mPIMLoading.clearAnimation();
            mPIMLoading.setVisibility(View.GONE);
        } else {
            DialogUtils.buildTipsDialog(this, 1, R.string.address_dialog_tips,
                    R.string.address_dialog_contents, R.string.address_dialog_confirm,
                    R.string.address_dialog_cancel);
            DialogUtils.setOnDialogCtrListener(this, ADDRESS_DIALOG);
        }
    }

    /**
     * Only a failed quota task changes the screen; failed version and category tasks leave it as
     * it was.
     */
    @Override
    public void taskFailed(HttpTask task, Throwable ex) {
        if (task.getTask_id() == NETDISK_STORAGE_TASK_ID) {
            mTotalStorage.setText(getString(R.string.settings_summary_get_netdisk_error));
        }
    }

    /**
     * While wifi-only is on and a transfer is running, switching it off goes through a
     * confirmation dialog, and the transfer tag is set first. Otherwise the setting is toggled at
     * once. Here a missing key reads as wifi-only off.
     */
    private void showWifiTips() {
        Context context = getApplicationContext();
        TaskManager tm = TaskManager.getInstance(getApplicationContext());
        boolean isWifiOnly = UtilConfig.getBoolean(
                AccountUtils.getUsername() + "download_at_wifi", false);

        // The dialog path covers only turning wifi-only off during a transfer whose tag is not yet
        // set. The tag is set before the dialog opens, so while it stays set a later tap takes the
        // direct path.
        if (isWifiOnly && tm.isTransfering() && !tm.getCurrentTransferTag()) {
            tm.setCurrentTransferTag(true);
            DialogUtils.buildTipsDialog(this, 1, R.string.wifi_dialog_tips,
                    R.string.wifi_dialog_contents, R.string.wifi_dialog_confirm,
                    R.string.wifi_dialog_cancel);
            DialogUtils.setOnDialogCtrListener(this, WIFI_ONLY);
        } else {
            NetdiskStatisticsLog.updateCount("accept_wifionly_all");
            // The direct path flips both the checkbox and the stored flag from the stored value,
            // not from the checkbox state.
            mWifiOnlyCheckBox.setChecked(!isWifiOnly);

            UtilConfig.putBoolean(
                    AccountUtils.getUsername() + "download_at_wifi", isWifiOnly ? false : true);
            UtilConfig.commit();

            // Turning wifi-only off with any network available restarts the transfer scheduler.
            // Turning it on during a transfer while wifi is off puts the wait-for-wifi text in the
            // status bar.
            if (isWifiOnly) {
                if (NetDiskUtils.hasNetWork(getApplicationContext())) {
                    tm.startScheduler();
                }
            } else {
                if (tm.isTransfering() && !NetDiskUtils.isWifiEnabled(mContext)) {
                    TaskManager.getInstance(context).setWifiStatusBar(context,
                            context.getString(R.string.wait_for_wifi));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a data string there is no folder to store, so the saved default stays unchanged.
        if (data == null || data.getDataString() == null) {
            return;
        }
        String proNewDefaultDir = data.getDataString();
        // The path is the decoded data string minus its first seven characters; a string shorter
        // than seven characters would make substring throw.
        String newDefaultDir = Uri.decode(proNewDefaultDir).substring(7);
        NetDiskLog.d(TAG, "new default dir is" + newDefaultDir);
        // When the folder changes, the old folder's cache path is queued with
        // DeleteCacheFolderHelper.
        if (!newDefaultDir.equals(mOldDefaultDir)) {
            DeleteCacheFolderHelper.getInstance().insertHistoryCachePath(
                    FileHelper.getCachePathFromPath(mOldDefaultDir));
            NetDiskLog.d(TAG, "delete cache dir: " + mOldDefaultDir + "/.cache");

        }
        // The app-wide key is reset to DEFAULT_FOLDER so getDefaultDir falls through to the
        // per-user value written next; without the reset, an older app-wide value would override
        // the new choice on resume.
        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("default_directory", Common.DEFAULT_FOLDER);
        editor.commit();
        UtilConfig.putString(AccountUtils.getUsername() + "default_directory", newDefaultDir);
        UtilConfig.commit();
    }

    /**
     * Only logs when the default_directory key changes; nothing is updated.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("default_directory")) {
            NetDiskLog.d(TAG, "onSharedPreferenceChanged");
        }
    }

    /**
     * 比较版本号，如果服务器版本顺序大于本地版本号顺序，则为最新版 如果服务器版本号顺依次等于应地版本号，则不是最新版 服务器版本号顺序小于等于本地版本号顺序，则为未知状态
     */
    private boolean checkVersionUpdate(String serverVersion) {
        boolean isNewVersion = false;
        // split takes a regex, so the dot is escaped; an unescaped dot matches every character and
        // would leave an empty array.
        String[] versionValues = serverVersion.split("\\.");
        String[] currentValues = com.baidu.netdisk.util.Common.VERSION_DEFINED.split("\\.");

        // Different part counts return false without comparing, e.g. server parts 3, 1 against
        // local parts 3, 1, 0. Otherwise the first differing part decides: server 3, 2, 0 against
        // local 3, 1, 9 gives 3 equal, then 2 greater, so true. A part that is not a decimal
        // integer makes Integer.valueOf throw NumberFormatException.
        if (versionValues.length == currentValues.length) {
            for (int i = 0; i < versionValues.length; i++) {

                // 服务器版本号顺序大于本地版本号顺序，则为最新版
                if (Integer.valueOf(versionValues[i]) > Integer.valueOf(currentValues[i])) {
                    isNewVersion = true;
                    break;
                }
                // 服务器版本号顺序等于本地版本号顺序，则不是最新版
                else if (Integer.valueOf(versionValues[i]) == Integer.valueOf(currentValues[i])) {
                    isNewVersion = false;
                    continue;
                }

                // 服务器版本号顺序小于等于本地版本号顺序，则为未知状态
                else if (Integer.valueOf(versionValues[i]) < Integer.valueOf(currentValues[i])) {
                    isNewVersion = false;
                    break;
                }
            }
        }
        return isNewVersion;
    }

    /**
     * 启动升级地址弹框
     */
    private void startUpdateDialogAcivity(VersionInfo versionInfo) {
        // Passes the reply's version, url, detail and forceUpdate to UpdateVersionDialog as
        // extras.
        Intent versionIntent = new Intent(this, UpdateVersionDialog.class);
        versionIntent.putExtra("version", versionInfo.version);
        versionIntent.putExtra("url", versionInfo.url);
        versionIntent.putExtra("detail", versionInfo.detail);
        versionIntent.putExtra("force_update", versionInfo.forceUpdate);
        startActivity(versionIntent);
    }

    @Override
    public void taskCancelled(HttpTask task) {

    }

    /**
     * Cancelling the wifi dialog re-checks the box because wifi-only stays on; the transfer tag
     * set in showWifiTips is left set. Cancelling any other dialog changes nothing.
     */
    @Override
    public void onCancelBtnClick(int type) {
        NetDiskLog.d(TAG, "onCancelBtnClick");
        if (type == WIFI_ONLY) {
            mWifiOnlyCheckBox.setChecked(true);
        }
    }

    @Override
    public void onOkBtnClick(int type) {
        NetDiskLog.d(TAG, "onOkBtnClick");
        // Confirming turns wifi-only off exactly as the direct path in showWifiTips does,
        // restarting the scheduler when any network is available.
        if (type == WIFI_ONLY) {

            mWifiOnlyCheckBox.setChecked(false);
            UtilConfig.putBoolean(
                    AccountUtils.getUsername() + "download_at_wifi", false);
            UtilConfig.commit();
            if (NetDiskUtils.hasNetWork(getApplicationContext())) {
                TaskManager.getInstance(getApplicationContext()).startScheduler();
            }
        } else if (type == LOGOUT_DIALOG) {
            NetDiskUtils.logout(getApplicationContext(), true);
        } else if (type == ADDRESS_DIALOG) {
            // Enabling contact sync also sets hasPimAnim so later PIM events show the spinner, and
            // starts the spinner now if a sync is already running. The sync handler is started
            // only when the network check returns true.
            mPIMConfig.setChecked(true);
            UtilConfig.putBoolean(AccountUtils.getUsername() + "config_address", true);
            UtilConfig.commit();
            PimPemission.hasPimAnim = true;
            if (ProcessState.getInstance().isRunning()) {
                mPIMLoading.setVisibility(View.VISIBLE);
                mPIMLoading.startAnimation(mAnimationRotate);
            }
            NetdiskStatisticsLog.updateCount("accept_pim");
            ToastHelper.showLengthLongToast(this, R.string.toast_open_auto_sync_address);
            boolean result = new NetworkException(this).checkNetworkException();
            if (result) {
                new ProcesserHandlerProxy().handle();
            }
        }
    }

    @Override
    public void onDialogDismiss(int type) {
        // do nothing
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
    }

    @Override
    public void onSpinnerListItemClick(int typeId) {
    }

    /**
     * Compares the key with the bare download_at_wifi name, then reads the user-prefixed value,
     * keeping the checkbox in line with changes made outside this screen. The null check covers
     * calls that come before setupUI has bound the views.
     */
    @Override
    public void onConfigChanged(String key) {
        if (key == null) {
            return;
        }
        if (key.equals("download_at_wifi")) {
            if (mWifiOnlyCheckBox == null) {
                return;
            }
            boolean isWifiOnly = UtilConfig.getBoolean(
                        AccountUtils.getUsername() + "download_at_wifi", false);
            if (isWifiOnly) {
                mWifiOnlyCheckBox.setChecked(true);

            } else {
                mWifiOnlyCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Base-class hooks are left empty or return 0 and null, since this activity sets its layout in
     * onCreate and binds views in setupUI.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Context mContext) {
    }

    @Override
    protected void initParam(Context mContext) {
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context mContext) {
    }

    /**
     * Recomputes the shared bar width for the new orientation; mProgressView is not redrawn here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initColorfulProgressViewLength();
    }

    /**
     * 初始化色块进度view宽度，用于兼容手机方向变化
     */
    private void initColorfulProgressViewLength() {
        // A portrait configuration sizes the bar to the full screen width, and any other one
        // sizes it to the screen height. Unlike onCreate, this uses no nine-tenths factor.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            NetDiskLog.i(TAG, "竖屏");
            ColorfulProgressView.PROGRESS_WIDTH = NetDiskUtils.getScreenWidth();
        } else {
            ColorfulProgressView.PROGRESS_WIDTH = NetDiskUtils.getScreenHeigth();
        }
        NetDiskLog.i(TAG, "PROGRESS_WIDTH:::" + ColorfulProgressView.PROGRESS_WIDTH);
    }
}
