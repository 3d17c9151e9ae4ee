/*
 * A grid cell for one photo task: it inflates a layout into itself and draws status overlays over
 * a stretched thumbnail. The overlays are a start button, a cancel button, a gray cover, percent
 * text, wait text and error text. Taps on start and cancel go through fixed delegate listeners,
 * which forward to caller listeners that can be replaced at any time. The show and hide helpers
 * only change visibility, so callers build each state by calling them in order.
 */
package com.baidu.netdisk.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

public class AlbumTaskView extends FrameLayout {
	private ImageView mThumbnail;
	private ImageView mStartImage;
	private ImageView mCancelImage;
	private ImageView mGrayCover;
	private TextView mProgressText;
	private TextView mWait;
	private TextView mErrorText;
	private View.OnClickListener cancelClick;
	private View.OnClickListener startClick;
	/**
	 * Registered once in init and reads cancelClick on each tap, so setCancelClickedListener works
	 * before or after inflation. A null listener makes the tap do nothing.
	 */
	private View.OnClickListener cancelClickDelegate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(cancelClick != null){
				cancelClick.onClick(v);
			}

		}
	};
	/**
	 * Switches the cell to its running look first: start and error hidden, progress shown, wait
	 * hidden. The caller's listener then runs with that state already in place.
	 */
	private View.OnClickListener startClickDelegate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideStartButton();
			hideError();
			showProgress();
			if(startClick != null){
				startClick.onClick(v);
			}
		}
	};
	public AlbumTaskView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The layout is inflated with this view as its root, so findViewById below finds its children.
	 * An id absent from the layout gives null, which most helpers check for.
	 */
	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.photo_gridview_task_item, this);
		mThumbnail = (ImageView) findViewById(R.id.thumbnail);
		mStartImage = (ImageView) findViewById(R.id.start_center);
		mCancelImage = (ImageView) findViewById(R.id.cancel_task);
		mGrayCover = (ImageView) findViewById(R.id.gray_cover);
		mProgressText = (TextView) findViewById(R.id.progress);
		mWait = (TextView) findViewById(R.id.wait);
		mErrorText = (TextView) findViewById(R.id.text_error);
		
		if(mCancelImage != null){
			mCancelImage.setOnClickListener(cancelClickDelegate);
		}
		
		if(mStartImage != null){
			mStartImage.setOnClickListener(startClickDelegate);
		}
		// With adjustViewBounds off and FIT_XY, the image is stretched to fill the cell whatever
		// its aspect ratio.
		if(mThumbnail != null){
			mThumbnail.setAdjustViewBounds(false);
			mThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
	}

	public void setImageResource(int resid){
		if(mThumbnail != null){
			mThumbnail.setImageResource(resid);
		}
	}
	
	/**
	 * The retry state: no progress text, with both the start button and the error text shown.
	 */
	public void setDefaultState() {
		hideProgress();
		showStartButton();
		showError();
	}
	
	/**
	 * Leaves only the thumbnail visible. Nothing in this class makes the cancel button or the gray
	 * cover visible again.
	 */
	public void hideAllFunItems(){
		hideProgress();
		hideError();
		hideStartButton();
		hideCancel();
		hideGrayCover();
	}
	
	public ImageView getThumbnail(){
		return mThumbnail;
	}
	
	/**
	 * The progress and wait texts are kept exclusive: showProgress hides wait, and showWait hides
	 * progress.
	 */
	public void showProgress(){
		if(mProgressText != null){
			mProgressText.setVisibility(View.VISIBLE);
		}
		mWait.setVisibility(View.GONE);
	}
	
	public void hideProgress(){
		if(mProgressText != null){
			mProgressText.setVisibility(View.GONE);
		}
		mWait.setVisibility(View.GONE);
	}

	public void hideGrayCover() {
		mGrayCover.setVisibility(View.GONE);
		
	}

	/**
	 * For example, 42 gives "42%". The value is not clamped, so -5 shows "-5%".
	 */
	public void setProgress(int percent) {
		if(mProgressText != null){
			mProgressText.setText(String.valueOf(percent).concat("%"));
		}
		
	}

	public void showWait() {
		if(mWait != null){
			mWait.setVisibility(View.VISIBLE);
		}
		
		mProgressText.setVisibility(View.GONE);
	}

	public void showStartButton() {
		if(mStartImage != null){
			mStartImage.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void hideStartButton(){
		if(mStartImage != null){
			mStartImage.setVisibility(View.GONE);
		}
	}

	public void showError() {
		if(mErrorText != null){
			mErrorText.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideError(){
		if(mErrorText != null){
			mErrorText.setVisibility(View.GONE);
		}
	}

	public void hideCancel() {
		if(mCancelImage != null){
			mCancelImage.setVisibility(View.GONE);
		}
		
	}
	
	public void setCancelClickedListener(View.OnClickListener l){
		cancelClick = l;
	}
	
	public void setStartClickedListener(View.OnClickListener l){
		startClick = l;
	}
	


}
