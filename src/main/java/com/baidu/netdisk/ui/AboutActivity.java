/*
 * Shows an about screen: the layout comes from getLayoutId(), initView() looks up the agreement
 * button and version label, initParam() fills the label with Common.VERSION_DEFINED and sets up
 * the title bar, and initListener() makes the button open AgreementActivity. The activity never
 * sets its content view or calls these hooks itself, so the base class drives them. The title
 * bar's back callback finishes the activity, and its other two callbacks do nothing.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

public class AboutActivity extends BaseActivity implements
			FilePickActivityTitleManager.OnFilePickActivityTitleListener{
    private static final String TAG = "AboutActivity";
    private TextView versionTextView;
    private ImageButton agreeButton;
    private FilePickActivityTitleManager mTitleManager;
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes
        // before super.onCreate().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.agreement_activity;
    }

    @Override
    protected void initView(final Context context) {
        agreeButton = (ImageButton)findViewById(R.id.agreement_button);
        versionTextView = (TextView)findViewById(R.id.version_text);
    }

    @Override
    protected void initParam(final Context context) {
        // Needs versionTextView, so initView() must already have run; the version value is
        // formatted into the string resource's placeholder.
        final String version = getString(R.string.aboout_app_version_text, Common.VERSION_DEFINED);
        versionTextView.setText(version);

        // Reuses the title manager if one already exists, so a second call only re-applies the
        // title text and listener.
        if(mTitleManager==null){
            mTitleManager = new FilePickActivityTitleManager(this);
        }
        mTitleManager.setAlbumText(R.string.about_title_text);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(final Context context) {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(AboutActivity.this, AgreementActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        NetDiskUtils.dealLoginShareDialog(this,getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {

    }

    @Override
    public void onSpinnerListItemClick(final int typeId) {

    }
}
