package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports whether the left end of its content is scrolled out of
 * view, so the path bar can offer a jump to the root.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OverScrolledListenner {
        void onLeftEdgeHide(boolean hidden);
    }

    private OverScrolledListenner mOverScrolledListenner;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOverScrolledListenner(OverScrolledListenner listener) {
        mOverScrolledListenner = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOverScrolledListenner != null) {
            mOverScrolledListenner.onLeftEdgeHide(l > 0);
        }
    }
}
