package com.yi.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.netdisk_sony.R;

/**
 * Title bar that lives in the activity's own content layout: a back area and a loading
 * indicator. Build it after setContentView. An activity that implements OnBackClickedListener
 * is told of clicks on the back area.
 */
public class NewNetdiskAppTitle {

	public interface OnBackClickedListener {
		void OnBackClicked(View v);
	}

	/** The loading animation is restarted every DELAY_MILLIS until stopLoadingAnim. */
	private static final int DELAY_MILLIS = 2000;

	private static final int MSG_RESTART_LOADING = 1;

	private final Activity mActivity;

	private OnBackClickedListener mOnBackClickedListener;

	private ImageView mLoadingView;

	private Animation mLoadingAnimation;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESTART_LOADING && mLoadingAnimation != null) {
				mLoadingAnimation.start();
				sendEmptyMessageDelayed(MSG_RESTART_LOADING, DELAY_MILLIS);
			}
		}
	};

	public NewNetdiskAppTitle(Activity activity) {
		mActivity = activity;
		if (activity instanceof OnBackClickedListener) {
			mOnBackClickedListener = (OnBackClickedListener) activity;
		}
		View back = activity.findViewById(R.id.title_left_label_layout);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnBackClickedListener != null) {
						mOnBackClickedListener.OnBackClicked(v);
					}
				}
			});
		}
		mLoadingView = (ImageView) activity.findViewById(R.id.title_bottom_loading);
	}

	/**
	 * Shows the loading indicator and keeps it turning until stopLoadingAnim.
	 */
	public void startLoadingAnim() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_anim);
			mLoadingView.setAnimation(mLoadingAnimation);
			mHandler.removeMessages(MSG_RESTART_LOADING);
			mHandler.sendEmptyMessage(MSG_RESTART_LOADING);
		}
	}

	/**
	 * Hides the loading indicator; does nothing if it was never started.
	 */
	public void stopLoadingAnim() {
		if (mLoadingView != null && mLoadingAnimation != null) {
			mLoadingView.setVisibility(View.GONE);
			mHandler.removeMessages(MSG_RESTART_LOADING);
			mLoadingAnimation.cancel();
		}
	}
}
