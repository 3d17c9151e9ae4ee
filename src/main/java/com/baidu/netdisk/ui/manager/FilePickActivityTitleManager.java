/*
 * Drives the title bar of a file-pick Activity: it finds the bar's views in the Activity, switches
 * which of them are visible for spinner, album, directory and plain-title modes, and forwards
 * back, select-all and filter choices to an OnFilePickActivityTitleListener. The filter is a popup
 * menu built fresh on each open from three counts the caller stores beforehand. A Handler re-posts
 * a runnable to replay a loading animation until it is stopped.
 */
package com.baidu.netdisk.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.ui.MyPopupMenu;
import com.baidu.netdisk_sony.R;

public class FilePickActivityTitleManager implements View.OnClickListener,
		MyPopupMenu.OnPopupMenuClickListener {
	private Activity mActivity;
	private Context mContext;

	private LinearLayout backBtn;
	private RelativeLayout spinnerBtn;
	private TextView spinnerText;
	private TextView albumText;
	private TextView allSelectedBtn;

	/**
	 * Interval in milliseconds between restarts of the loading animation.
	 */
	private final static int DELAY_MILIIS = 2000;
	private MyPopupMenu myPopupMenu;
	private OnFilePickActivityTitleListener mFilePickActivityTitleListener;
	private ImageView loadView;
	private Animation loadAnimation;
	private RelativeLayout titleRoot;

	private int not_upload_num;
	private int upload_num;
	private int all_num;
	private RelativeLayout titleBox;
	private TextView titleText;

	/**
	 * Only loadingRunnable is posted here; the no-argument Handler binds to the looper of the
	 * thread that creates this object.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * bindView must run before change2SpinnerMode, because the mode methods use the views it looks
	 * up. The application context is kept for strings and the popup menu.
	 */
	public FilePickActivityTitleManager(Activity mActivity) {
		this.mActivity = mActivity;
		this.mContext = mActivity.getApplicationContext();
		bindView();
		change2SpinnerMode();
		titleRoot = (RelativeLayout) findViewById(R.id.title_root);
	}

	public void change2SpinnerMode() {
		spinnerText.setText(R.string.unupload);
		albumText.setVisibility(View.GONE);
		spinnerBtn.setVisibility(View.VISIBLE);
		allSelectedBtn.setVisibility(View.VISIBLE);
	}

	public void change2UnspinnerMode() {
		albumText.setVisibility(View.VISIBLE);
		spinnerBtn.setVisibility(View.GONE);
		allSelectedBtn.setVisibility(View.GONE);
	}

	public void change2DirectoryMode() {
		albumText.setVisibility(View.VISIBLE);
		albumText.setText(R.string.type_all);
		spinnerBtn.setVisibility(View.GONE);
		allSelectedBtn.setVisibility(View.VISIBLE);
	}
	
	public void change2TitleTextMode() {
		titleBox.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
	}

	public void setAlbumText(int text) {
		albumText.setText(text);
	}

	public void setOnFilePickActivityTitleListener(
			OnFilePickActivityTitleListener mOnFilePickActivityTitleListener) {
		this.mFilePickActivityTitleListener = mOnFilePickActivityTitleListener;
	}

	/**
	 * The three counts are stored but only read when showSpinner builds the menu labels, so they
	 * must be set before the user opens the filter.
	 */
	public void setNotUploadNums(int not_upload_num) {
		this.not_upload_num = not_upload_num;
	}

	public void setUploadNums(int upload_num) {
		this.upload_num = upload_num;
	}

	public void setAllNums(int all_num) {
		this.all_num = all_num;
	}

	/**
	 * true shows the select-all label and false the deselect-all label.
	 */
	public void setSelectAllBtnText(boolean isSelectAll) {
		int i = isSelectAll ? R.string.select_all : R.string.deselect_all;
		allSelectedBtn.setText(i);
	}

	public void setSelectAllBtnEnable(boolean isEnable) {
		allSelectedBtn.setEnabled(isEnable);
	}

	private void bindView() {
		backBtn = (LinearLayout) findViewById(R.id.title_left_label_layout);
		backBtn.setOnClickListener(this);
		spinnerBtn = (RelativeLayout) findViewById(R.id.title_type_label_layout);
		spinnerBtn.setOnClickListener(this);

		spinnerText = (TextView) findViewById(R.id.left_title);
		albumText = (TextView) findViewById(R.id.title_type_label_text);
		allSelectedBtn = (TextView) findViewById(R.id.edit_mode_right_btn);
		loadView = (ImageView) findViewById(R.id.title_bottom_loading);
		allSelectedBtn.setOnClickListener(this);
		
		titleBox = (RelativeLayout) findViewById(R.id.title_box);
		titleText = (TextView) findViewById(R.id.title_text);
	}

	private View findViewById(int resId) {
		return mActivity.findViewById(resId);
	}

	/**
	 * Dispatches by view id; the listener calls are skipped while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_label_layout:
			if (mFilePickActivityTitleListener != null) {
				mFilePickActivityTitleListener.onBackClick();
			}
			break;
		case R.id.title_type_label_layout:
			showSpinner();
			break;
		case R.id.edit_mode_right_btn:
			if (mFilePickActivityTitleListener != null) {
				mFilePickActivityTitleListener.onSelectAllBtnClick();
			}
			break;
		}
	}

	/**
	 * A new menu is built on each open, so the labels show the counts current at that moment; for
	 * example, not_upload_num 5 is formatted into the not-yet-uploaded label.
	 */
	private void showSpinner() {
		myPopupMenu = null;
		myPopupMenu = new MyPopupMenu(mContext, false, 3, 1);
		myPopupMenu.setmOnPopupMenuClickListener(this);

		// type ids: 0 not uploaded, 1 uploaded, 2 all
		myPopupMenu.addType(
				mContext.getString(R.string.backup_label_not_yet_upload,
						not_upload_num), 0,
				0);
		myPopupMenu.addType(
				mContext.getString(R.string.type_backup_label_upload,
						upload_num), 0,
				1);
		myPopupMenu.addType(
				mContext.getString(R.string.both_unupload_upload, all_num),
				0, 2);
		myPopupMenu.foldPopupWindow(0, spinnerBtn);
	}

	/**
	 * typeId follows the ids given to addType in showSpinner. The label is updated for 0, 1 or 2,
	 * any other id leaves it unchanged, and the listener is told the id in every case.
	 */
	@Override
	public void OnPopupMenuClicked(View view, long position, int typeId) {
		switch (typeId) {
		case 0:
			spinnerText.setText(R.string.unupload);
			break;
		case 1:
			spinnerText.setText(R.string.uploaded);
			break;
		case 2:
			spinnerText.setText(R.string.type_all);
			break;
		}

		if (mFilePickActivityTitleListener != null) {
			mFilePickActivityTitleListener.onSpinnerListItemClick(typeId);
		}
	}

	/**
	 * Does nothing if the layout has no loading view. Each call loads a new animation, and the
	 * runnable keeps restarting it every DELAY_MILIIS.
	 */
	public void startLoadingAnim() {
		if (loadView != null) {
			loadView.setVisibility(View.VISIBLE);
			loadAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.loading_anim);
			loadView.setAnimation(loadAnimation);
			mHandler.post(loadingRunnable);
		}
	}

	/**
	 * Re-posts itself after each start, so it loops until stopLoadingAnim removes it from the
	 * handler.
	 */
	Runnable loadingRunnable = new Runnable() {

		public void run() {
			loadAnimation.start();
			mHandler.postDelayed(loadingRunnable, DELAY_MILIIS);

		}
	};

	/**
	 * Only acts after startLoadingAnim has created an animation; removing the callbacks ends the
	 * loop.
	 */
	public void stopLoadingAnim() {
		if (loadView != null && loadAnimation != null) {
			loadView.setVisibility(View.GONE);
			mHandler.removeCallbacks(loadingRunnable);
			loadAnimation.cancel();
		}
	}

	/**
	 * isShown is also false when an ancestor is hidden or the view is not attached, in which case
	 * this sets the root to VISIBLE instead of hiding it.
	 */
	public void changeTile() {
		if (titleRoot.isShown()) {
			titleRoot.setVisibility(View.GONE);
		} else {
			titleRoot.setVisibility(View.VISIBLE);
		}
	}

	public interface OnFilePickActivityTitleListener {
		void onBackClick();

		void onSpinnerListItemClick(int typeId);

		void onSelectAllBtnClick();
	}

}
