/*
 * Activity for the public test screen: it shows a layout with an apply button that opens the
 * public_test_url string in whatever app handles VIEW for that URL. The back key is treated as
 * leaving the app: it invalidates the account, calls ActivityStackHelper.finishAll and finishes
 * itself.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk_sony.R;

public class PublicTestActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PublicTestActivity";
	private TextView mText;
	
	private Button mCheckBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.public_test);
		mCheckBtn = (Button) findViewById(R.id.apply_btn);
		mCheckBtn.setOnClickListener(this);
		mText = (TextView) findViewById(R.id.public_test_1);
		// Clicks on this text fall to the default branch of onClick and do nothing.
		mText.setOnClickListener(this);
	}
	
	

	private void startApplyAcivity() {
		Intent intent = new Intent();
		// Same action as Intent.ACTION_VIEW; the system picks the app, such as a browser, from the
		// parsed URL.
		intent.setAction("android.intent.action.VIEW");
		String url = this.getResources().getString(
				R.string.public_test_url);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_btn:
			startApplyAcivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press is handled here; repeats and other keys go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){		
			AccountUtils.invalidateAccount(PublicTestActivity.this);
			NetDiskLog.v(TAG, "pubic test finish ,token is null");
			ActivityStackHelper.finishAll(getApplicationContext());
			finish();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initListener(Context context) {
		
	}

	@Override
	protected void initParam(Context context) {
		
	}

	@Override
	protected void initView(Context context) {
		
	}

	@Override
	protected Handler initHandler() {
		return null;
	}
}
