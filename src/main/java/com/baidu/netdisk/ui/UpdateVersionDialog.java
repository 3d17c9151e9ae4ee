/*
 * Shows a new-version prompt as an activity, filled from the intent extras detail, force_update,
 * url and version. The user can expand or collapse the detail text, open the download URL in a
 * viewer, or cancel. A force_update of 1 disables the cancel button, and after a download is
 * started it closes every activity through ActivityStackHelper. The back key is swallowed.
 */
package com.baidu.netdisk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

public class UpdateVersionDialog extends BaseActivity {

    private static final String TAG = "UpdateVersionDialog";
    
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private String mDetail;     // 版本详情
    private int mForceUpdate;   // 是否强制更新
    private String mUrl;        // 网址
    private String mVersion;    // 版本号
    private Button mBtnDownload;
    private Button mBtnCancel;
    private ImageView contentImage;
    private ScrollView mScrollView;
    private View mDialogView;
    
    private void initVersionValues() {
        Intent intent = this.getIntent();
        mDetail = intent.getStringExtra("detail");
        // A missing force_update extra reads as 0, the non-forced case.
        mForceUpdate = intent.getIntExtra("force_update", 0);
        mUrl = intent.getStringExtra("url");
        mVersion = intent.getStringExtra("version");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for inflation, string lookup and settings.
        mContext = getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        
        initVersionValues();
        
        setContentView(R.layout.version_dialog);
        TextView Version = (TextView)findViewById(R.id.version);
        TextView Detail = (TextView)findViewById(R.id.detail);
        contentImage = (ImageView)this.findViewById(R.id.contentImage);
        mBtnDownload = (Button)findViewById(R.id.download);
        mBtnCancel = (Button)findViewById(R.id.cancel);
        mScrollView = (ScrollView)findViewById(R.id.scrollview);
        
        contentImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the detail area. When it is shown, it is hidden and the minimized icon
                // is set; otherwise it is shown with the maximized icon.
                if(mScrollView.isShown()) {
                    mScrollView.setVisibility(View.GONE);
                    contentImage.setImageResource(R.drawable.yi_expander_ic_minimized);
                } else {
                    mScrollView.setVisibility(View.VISIBLE);
                    contentImage.setImageResource(R.drawable.yi_expander_ic_maximized);
                }
            }
        });
        
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBtnDownload();
            }
        });
        
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
      
        setDialogTitle();
        // The version string is formatted into check_version.
        Version.setText(mContext.getString(R.string.check_version,mVersion));

        Detail.setText(mDetail);
        setBtnEnable();
    }

    /**
     * Left empty so the back key does not close the prompt.
     */
    @Override
    public void onBackPressed() {    
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void setDialogTitle() {
    }

    /**
     * Only a force_update of exactly 1 locks the cancel button; any other value leaves it enabled.
     */
    private void setBtnEnable() {
        if (mForceUpdate == 1) {
            mBtnCancel.setEnabled(false);
        } else {
            mBtnCancel.setEnabled(true);
        }
    }
    
    public int getmForceUpdate() {
        return mForceUpdate;
    }

    /**
     * The viewer is started before finish. If starting it fails, for example when no activity
     * handles the URL, the exception is logged and the prompt stays open. With a forced update,
     * all activities are then finished as well.
     */
    private void onBtnDownload() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mUrl));
            startActivity(intent);
            finish();
            if (mForceUpdate == 1) {
                ActivityStackHelper.finishAll(this.getApplicationContext());
            }
        } catch (Exception e) {
            NetDiskLog.i(TAG, "open download error.");
        }
    }

    /**
     * Records the ignore type together with this version in settings, then closes.
     */
    private void onBtnIgnore() {
        NetDiskLog.i(TAG, "--------onBtnIgnore -------------------");
        Setting.setUpdateType(mContext, Common.UpdateType_Ignore);
        Setting.setUpdateVersion(mContext, mVersion);
        finish();
    }

    /**
     * Records only the cancel type, with no version, then closes.
     */
    private void onBtnCancel() {
        NetDiskLog.i(TAG, "--------onBtnPause -------------------");
        Setting.setUpdateType(mContext, Common.UpdateType_Cancel);
        finish();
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
    
    /**
     * An alert dialog tied to this activity: dismissing it also finishes the activity.
     */
    class VersionDialog extends AlertDialog {

        protected VersionDialog(Context context) {
            super(context);
        }
        @Override
        public void dismiss() {
            super.dismiss();
            finish();
        }
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            NetDiskLog.d(TAG, "-----------back key----");
            // The first back press, not a held repeat, finishes the activity and consumes the key;
            // with a forced update every activity is finished first. All other keys go to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (mForceUpdate == 1) {
                    ActivityStackHelper.finishAll(getApplicationContext());
                }
                UpdateVersionDialog.this.finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        
    }
    

}
