/*
 * Drives the title bar of the transfer list screen, which switches between a normal bar (back,
 * list picker, menu) and an edit bar (back, select toggle, selected count). The constructor looks
 * up the activity's views and routes their clicks to onClick. Clicks on the list picker and the
 * menu open popup menus whose listeners update local flags and forward events to an optional
 * OnTransferListAcitivityTitleManagerListener. The menu is rebuilt on each opening from
 * TaskManager's state for the current upload or download list. A handler reposts a runnable every
 * two seconds to restart a loading animation until stopLoadingAnim removes it.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.MyPopupMenu;
import com.baidu.netdisk.ui.SettingsActivity;
import com.baidu.netdisk_sony.R;

/**
 * 传输列表界面的标题栏
 * 
 */
public class TransferListAcitivityTitleManager implements View.OnClickListener {

    /** 常规模式 **/
    public static final int NORMAL_MODE = 10001;
    /** 编辑模式 **/
    public static final int EDIT_MODE = 10002;

    /** 上传列表ID **/
    private static final int ID_UPLOAD_TASK = 0;
    /** 下载列表ID **/
    private static final int ID_DOWNLOAD_TASK = 1;

    /**
     * Entry ids added to the menu in showMenu, compared against the index the popup reports on
     * click.
     */
    private static final int PAUSE_START_TYPE = 0;
    private static final int SETTING_TYPE = 1;

    /**
     * Milliseconds between restarts of the loading animation by loadingRunnable.
     */
    private static final int DELAY_MILIIS = 2000;

    private ImageView loadView;
    /** 页面 **/
    private RelativeLayout normalModeRootView;
    private RelativeLayout editModeRootView;
    /** 常规模式控制 **/
    private LinearLayout normalModeBackBtn;
    private TextView normalModeTypeText;
    /** 编辑模式控制 **/
    private LinearLayout editModeBackBtn;
    private TextView editModeSelectBtn;
    private TextView editModeSelectedNumText;

    /** 弹出窗口 **/
    private RelativeLayout normalModeTextBox;

    private MyPopupMenu myPopupMenu;
    private MyPopupMenu menuList;
    private ImageButton mMenuBtn;

    private Activity mActivity;
    private Context mContext;

    /** 标记全选/全部选中模式 **/
    private boolean isSelectBtnAllSelectedMode = true;
    /** 表示全部暂停/全部开始 **/
    private boolean isPauseAllMode = true;

    /**
     * Set only by changeMode; the constructor puts it into normal mode.
     */
    private boolean isNormalMode = true;
    /** 当前显示的模式 **/
    private boolean isUploadMode = true;

    /**
     * May be null; every call site checks it before forwarding an event.
     */
    private TransferListAcitivityTitleManager.OnTransferListAcitivityTitleManagerListener managerListener;

    private Animation loadAnimation;
    /**
     * Bound to the thread that creates this manager and used only to post and remove
     * loadingRunnable.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Restarts the animation and reposts itself, so it repeats every DELAY_MILIIS until
     * stopLoadingAnim removes the pending post.
     */
    Runnable loadingRunnable = new Runnable() {

        @Override
        public void run() {
            loadAnimation.start();
            mHandler.postDelayed(loadingRunnable, DELAY_MILIIS);
        }

    };

    public TransferListAcitivityTitleManager(Activity mActivity) {
        super();
        this.mActivity = mActivity;
        // The application context serves resources, popups and TaskManager, while the activity
        // itself is kept for view lookup, starting activities and finishing.
        this.mContext = mActivity.getApplicationContext();
        // 绑定View
        bindView();

        // bindView must run first because changeMode uses the two root views it looks up.
        changeMode(NORMAL_MODE);
    }

    /**
     * Any value other than the two mode constants leaves both the flag and the visibility
     * unchanged.
     */
    public void changeMode(int mode){
        if(mode == NORMAL_MODE){
            isNormalMode = true;
            normalModeRootView.setVisibility(View.VISIBLE);
            editModeRootView.setVisibility(View.GONE);
        }else if(mode == EDIT_MODE){
            isNormalMode = false;
            normalModeRootView.setVisibility(View.GONE);
            editModeRootView.setVisibility(View.VISIBLE);
        }
    }

    public void setPauseAllMode(boolean pauseAll){
        isPauseAllMode = pauseAll;
    }

    public boolean isNormalMode(){
        return isNormalMode;
    }

    public void setOnTransferListAcitivityTitleManagerListener(OnTransferListAcitivityTitleManagerListener listener){
        managerListener = listener;
    }

    /**
     * num fills the placeholder of the selected_file_to_edit string, e.g. 3 yields that text with
     * 3 in it.
     */
    public void setEditModeSelectedNum(int num){
        String tips = mContext.getResources().getString(R.string.selected_file_to_edit, num);
        editModeSelectedNumText.setText(tips);
    }

    /**
     * The flag chooses the button text and is also what onClick passes to the listener, so the
     * listener learns which action the button currently shows (true means select all).
     */
    public void setSelectBtnShowMode(boolean isAllSelectedMode){
        isSelectBtnAllSelectedMode = isAllSelectedMode;
        int tipsResId = (isSelectBtnAllSelectedMode) ? R.string.select_all : R.string.deselect_all;
        editModeSelectBtn.setText(tipsResId);
    }

    /**
     * Only the two list ids are handled. isUploadMode then picks which task group showMenu asks
     * TaskManager about.
     */
    public void setSpinnerBtnTextByType(int type){
        if(type == ID_UPLOAD_TASK){
            normalModeTypeText.setText(R.string.upload_list);
            isUploadMode = true;
        }else if(type == ID_DOWNLOAD_TASK){
            normalModeTypeText.setText(R.string.download_list);
            isUploadMode = false;
        }
    }

    /**
     * 标题栏的监听回调
     * 
     */
    public interface OnTransferListAcitivityTitleManagerListener{

        /**
         * 返回键回到常规模式时的回调
         * 
         */
        public void onBack2NormalMode();

        /**
         * 编辑模式下选择按钮的回调
         * 
         */
        public void onEditModeSelectBtnClick(boolean btnMode);

        /**
         * menu键的回调
         * 
         */
        public void onMenuClick(boolean pauseAllMode);

        /**
         * 选中一个新的pop界面的回调
         * 
         */
        public void onSpinnerTypeChanged(int type);
    }

    /**
     * 常规模式中加载列表的监听类
     */
    private class LoadTypePopupMenuClickListenner implements MyPopupMenu.OnPopupMenuClickListener{

        @Override
        public void OnPopupMenuClicked(View iView, long iPosition, int iIndex) {
            // Relies on the popup index matching ID_UPLOAD_TASK and ID_DOWNLOAD_TASK, the ids
            // given to addType in showSpinner.
            setSpinnerBtnTextByType(iIndex);

            if(managerListener != null){
                managerListener.onSpinnerTypeChanged(iIndex);
            }
        }
    }

    /**
     * 点击menu键弹出的界面监听类
     * 
     */
    private class MenuClickListenner implements MyPopupMenu.OnPopupMenuClickListener{

        @Override
        public void OnPopupMenuClicked(View iView, long iPosition, int iIndex) {
            if (iIndex == PAUSE_START_TYPE) {
                if (managerListener != null) {
                    // The listener gets the flag before it is flipped, so true means the pause-all
                    // entry was chosen.
                    managerListener.onMenuClick(isPauseAllMode);
                }
                // Flipped so the flag names the opposite action after this click; showMenu
                // recomputes it from TaskManager on the next opening.
                isPauseAllMode = !isPauseAllMode;
            } else if (iIndex == SETTING_TYPE) {
                mActivity.startActivity(new Intent(mActivity, SettingsActivity.class));
            }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.title_left_label_layout:
            // The normal-mode back button closes the whole activity, while the edit-mode back
            // button only notifies the listener.
            mActivity.finish();
            break;
        case R.id.title_type_label_layout:
            showSpinner();
            break;
        case R.id.edit_mode_right_btn:
            if(managerListener != null){
                managerListener.onEditModeSelectBtnClick(isSelectBtnAllSelectedMode);
            }
            break;
        case R.id.menu:
            showMenu();
            break;
        case R.id.edit_mode_back_btn:
            if(managerListener != null){
                managerListener.onBack2NormalMode();
            }
            break;

        default:
            break;
        }
    }

    private void showSpinner() {
        // The list-type popup is built once and reused, anchored to the title text box.
        if (myPopupMenu == null) {
            myPopupMenu = new MyPopupMenu(mContext, false, 2, 1);
            myPopupMenu.setmOnPopupMenuClickListener(new LoadTypePopupMenuClickListenner());
            myPopupMenu.addType(mContext.getString(R.string.upload_list), 0, ID_UPLOAD_TASK);
            myPopupMenu.addType(mContext.getString(R.string.download_list), 0, ID_DOWNLOAD_TASK);
        }

        myPopupMenu.foldPopupWindow(0, normalModeTextBox);
    }

    // 菜单中的项随着任务队列是否有加载任务的变化而变化。
    // 有加载任务：任务暂停/开始、设置
    // 无加载任务：仅设置
    private void showMenu() {
        // Rebuilt on every opening because loading tasks and their pause state can change in
        // between. With loading tasks the menu has a pause/start entry plus settings; without them
        // it has settings only.
        if (TaskManager.getInstance(mContext).isLoadingGroupExist(isUploadMode)) {
            menuList = new MyPopupMenu(mContext, false, 2, 1);

            // When isTasksAllPause returns false, the flag is true and the entry shows
            // all_pause_upload; when it returns true, the entry shows all_start_pause_upload.
            isPauseAllMode = !TaskManager.getInstance(mContext).isTasksAllPause(isUploadMode);
            if (isPauseAllMode) {
                menuList.addType(mContext.getString(R.string.all_pause_upload), 0, PAUSE_START_TYPE);
            } else {
                menuList.addType(mContext.getString(R.string.all_start_pause_upload), 0, PAUSE_START_TYPE);
            }

            menuList.addType(mContext.getString(R.string.menu_item_settings), 0, SETTING_TYPE);
        } else {
            menuList = new MyPopupMenu(mContext, false, 1, 1);
            menuList.addType(mContext.getString(R.string.menu_item_settings), 0, SETTING_TYPE);
        }

        menuList.setmOnPopupMenuClickListener(new MenuClickListenner());
        menuList.foldPopupWindow(0, mMenuBtn);
    }

    /**
     * 
     * 绑定View
     */
    private void bindView() {
        // Every lookup goes through the activity, so its content view must already contain the
        // title bar layout when this manager is constructed.
        loadView = (ImageView)findViewById(R.id.title_bottom_loading);
        normalModeRootView = (RelativeLayout) findViewById(R.id.normal_mode_root);
        editModeRootView = (RelativeLayout) findViewById(R.id.edit_mode_root);

        normalModeBackBtn = (LinearLayout) findViewById(R.id.title_left_label_layout);
        normalModeBackBtn.setOnClickListener(this);
        normalModeTypeText = (TextView) findViewById(R.id.left_title);

        editModeBackBtn = (LinearLayout) findViewById(R.id.edit_mode_back_btn);
        editModeBackBtn.setOnClickListener(this);
        editModeSelectBtn = (TextView) findViewById(R.id.edit_mode_right_btn);
        editModeSelectBtn.setOnClickListener(this);

        normalModeTextBox = (RelativeLayout) findViewById(R.id.title_type_label_layout);
        normalModeTextBox.setOnClickListener(this);

        editModeSelectedNumText = (TextView) findViewById(R.id.edit_mode_checked_num_text);

        mMenuBtn = (ImageButton) findViewById(R.id.menu);
        mMenuBtn.setOnClickListener(this);
    }

    private View findViewById(int resId) {
        return mActivity.findViewById(resId);
    }

    /**
     * 开始加载动画
     */
    public void startLoadingAnim(){
        // Does nothing when the layout has no loading image.
        if(loadView != null){
            loadView.setVisibility(View.VISIBLE);
            loadAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_anim);
            loadView.setAnimation(loadAnimation);
            // Posted at once; the runnable then reschedules itself every two seconds.
            mHandler.post(loadingRunnable);
        }
    }

    /**
     * 结束加载动画
     */
    public void stopLoadingAnim(){
        // loadAnimation stays null until startLoadingAnim has run, so calling stop first does
        // nothing.
        if(loadView != null && loadAnimation != null){
            loadView.setVisibility(View.GONE);
            // Removing the pending post ends the repeat chain before the animation itself is
            // cancelled.
            mHandler.removeCallbacks(loadingRunnable);
            loadAnimation.cancel();
        }
    }
}
