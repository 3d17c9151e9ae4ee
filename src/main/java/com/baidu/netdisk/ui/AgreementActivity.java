/*
 * Displays the service agreement in a WebView loaded from the URL that ServerURL.getAgreementUrl()
 * returns. Unlike the about screen, it leaves every base-class hook empty (layout id 0) and builds
 * everything in onCreate(): window feature, layout, WebView, page load, link handling and title
 * bar, in that order. The WebView is kept in a field so onDestroy() can release it.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.manager.FilePickActivityTitleManager;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

public class AgreementActivity extends BaseActivity implements
		FilePickActivityTitleManager.OnFilePickActivityTitleListener{
    private static final String ABOUT_FILE_LOCAL = "file:///android_asset/about.html";
    /**
     * Evaluated once, when the class is initialised, so later changes to the server URL do not
     * reach this constant.
     */
    private static final String ABOUT_FILE_NET = com.baidu.netdisk.util.ServerURL.getAgreementUrl();
    private FilePickActivityTitleManager mTitleManager;
    private WebView webview;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(final Context context) {

    }

    @Override
    protected void initParam(final Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(final Context context) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate() but before setContentView(), the point the window
        // feature must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.about_activity);
        webview = (WebView)findViewById(R.id.webView);
        webview.setBackgroundResource(R.color.white);

        try{
            // A failure is only printed and logged; the activity stays open with an empty white
            // WebView.
            webview.loadUrl(ABOUT_FILE_NET);
        }catch(Exception err){
            err.printStackTrace();
            NetDiskLog.v("AboutActivity", err.toString());
        }

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
            }
        });

        if(mTitleManager==null){
            mTitleManager = new FilePickActivityTitleManager(this);
        }
        mTitleManager.setAlbumText(R.string.protocol_text);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        NetDiskUtils.dealLoginShareDialog(this,getIntent());
    }

    @Override
    protected void onDestroy() {
        if(webview!=null){
            webview.destroyDrawingCache();
            webview.destroy();
        }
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
