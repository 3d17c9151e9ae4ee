package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports each change of its width, so the path bar around it can scroll to
 * its right end, where the current folder is.
 */
public class CustomLinearLayout extends LinearLayout {

    public interface Fling2RightListenner {
        void onFling2Right(int v);
    }

    private Fling2RightListenner mFling2RightListenner;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFling2RightListenner(Fling2RightListenner listener) {
        mFling2RightListenner = listener;
    }

    /**
     * v is the new width in pixels.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFling2RightListenner != null) {
            mFling2RightListenner.onFling2Right(w);
        }
    }
}
