/*
 * Draws a horizontal filled bar whose length follows a progress value, easing toward each new
 * value over several frames. setProgress stores the target in tenths of a percent and requests a
 * redraw. onDraw then moves the drawn value toward that target, requesting more redraws until it
 * is close enough to snap. onMeasure supplies the width and the capped height used for the bar.
 */
package com.yi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.netdisk.util.NetDiskLog;

public class ProgressBarView extends View {
    public static final String TAG = "ProgressBarView";
    /**
     * The bar is never taller than this many pixels, even in a taller view.
     */
    private static final int MAX_HEIGHT = 12;
    private static final int PER = 20; //变化的尺度
    /**
     * The value currently drawn; it lags behind mProgress while the bar is animating.
     */
    private int mCurrent = 0;
    private static final int MAX = 1000;
    private int mWidth;
    private int mHeight;
    private int mProgress;
    
    private Paint mP = new Paint();
    private Rect mRect = new Rect();
    
    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mP.setColor(0xff49a92c);
        mP.setAntiAlias(true);
    }
    
    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

   

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        if(getMeasuredHeight() <= MAX_HEIGHT){
            mHeight = getMeasuredHeight();
        }else{
            mHeight = MAX_HEIGHT;
        }
    }

    public void setProgress(float progress){
        // The input is a percentage scaled to tenths: 45.67 becomes 457 out of MAX 1000. Values
        // outside 0 to 1000 reset the bar to 0.
        final int p = Math.round(progress * 10);
        NetDiskLog.d(TAG, "set progress = " + p);
        if(p != mProgress){
            if(p >= 0 && p <= MAX){
                mProgress = p;
            }else{
                mProgress = 0;
                NetDiskLog.d(TAG, "error progress = " +p);
            }
            invalidate();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        final Rect rect = mRect;
        // The bar moves 20 units per frame. From 0 toward 100 the frames draw 20, 40, 60 and 80;
        // the remaining gap of 20 is not above PER, so the value snaps to 100.
        if(Math.abs(mCurrent - mProgress) > PER){
            if(mCurrent < mProgress){
                mCurrent += PER;
            }else if(mCurrent > mProgress){
                mCurrent -= PER;
            }
            // Converts to pixels: a width of 500 at 457 gives 500*457/1000 = 228.
            final int act = mWidth*mCurrent/MAX;
            rect.set(0, 0, act, mHeight);
            
            invalidate();
        }else{
            mCurrent = mProgress;
            final int act = mWidth*mCurrent/MAX;
            rect.set(0, 0, act, mHeight);
        }
        canvas.drawRect(rect, mP);
    }




   

}
