/*
 * Shows a sequence of guide images in a swipeable fling layout and moves a page indicator as the
 * user swipes. It closes the guide when the user presses back, taps the close button or swipes
 * onto the final screen. All three exits go through back(). back() stores the checked state of the
 * last-page and second-page choices in UtilConfig, counts the accepted ones in the statistics log,
 * and finishes with a slide transition.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.widget.UserGuideFlingLayout;
import com.baidu.netdisk.ui.widget.UserGuidePageIndexView;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

public class UserGuideActivity extends BaseActivity implements UserGuideFlingLayout.OnUserGuidePageChangeListener {

    private static final String TAG = "UserGuideActivity";

    private UserGuideFlingLayout mFlingLayout;

    private UserGuidePageIndexView mGuidePageIndexView;

    private int pageCount;

    /**
     * Drawable resources handed to the fling layout as its guide pages, in display order.
     */
    private int[] firstInstall = {R.drawable.new1, R.drawable.new2old2, R.drawable.new3old3};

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
    protected void initListener(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.user_guide_activity_layout);

        mFlingLayout = (UserGuideFlingLayout) findViewById(R.id.userGuideFlingLayout);

        mFlingLayout.setChildren(firstInstall);

        mFlingLayout.setOnPageChangeListener(this);
        mFlingLayout.setOnCloseBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        mGuidePageIndexView = (UserGuidePageIndexView) findViewById(R.id.pageIndexView);
        // The last child is treated as an exit screen, not a guide page, so pageCount is one less
        // than the child count and equals that screen's index. For example, four children give
        // pageCount 3, the indicator is initialized with 3, and reaching screen 3 closes the guide
        // in onPageChange.
        pageCount = mFlingLayout.getChildCount() - 1;
        mGuidePageIndexView.initIndexView(pageCount);
    }

    /**
     * 加载引导页图片
     */
    private void initFlingContent() {

        if (mFlingLayout != null) {

            boolean isFirstInstall = false;

            Intent intent = getIntent();
            if (intent != null) {
                isFirstInstall = intent.getBooleanExtra("is_first_install", false);
            }

            if (isFirstInstall) {
                mFlingLayout.setChildren(firstInstall);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back(), so the checkbox choices are saved on this exit as
        // well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    /**
     * Reads each checkbox state from the fling layout, writes it under its config key and commits
     * it, then updates the statistics counters only when that box is checked. finish runs last,
     * after both values are written and committed.
     */
    private void back() {

        UtilConfig.putBoolean("address_user_guide_checked", mFlingLayout.isLastPageChecked());
        UtilConfig.commit();

        if (mFlingLayout.isLastPageChecked()) {
            NetdiskStatisticsLog.updateCount("accept_pim_first");
            NetdiskStatisticsLog.updateCount("accept_pim");
        }

        UtilConfig.putBoolean("album_user_guide_checked", mFlingLayout.isSecondPageChecked());
        UtilConfig.commit();
        if (mFlingLayout.isSecondPageChecked()) {
            NetdiskStatisticsLog.updateCount("accept_album_backup_all");
        }

        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageChange(int whichScreen) {
        //小于pageCount就选中pageIndex;若进入最后一页，则用back()方法退出。
        if (whichScreen == pageCount) {
            back();
        } else {
            mGuidePageIndexView.selectedIndexView(whichScreen);
        }
    }
}
