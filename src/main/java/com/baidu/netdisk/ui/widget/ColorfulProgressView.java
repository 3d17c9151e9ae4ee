package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

/**
 * The storage bar of the settings screen: PROGRESS_WIDTH pixels wide, one coloured part per
 * share, drawn left to right. The shares come in slot order: picture, document, audio, video,
 * application, other, then the free share.
 */
public class ColorfulProgressView extends View {

    /** Width of the bar in pixels; the screen sets it from the display before inflating. */
    public static int PROGRESS_WIDTH;

    private static final int DEFAULT_HEIGHT_DIP = 12;

    private static final int[] COLORS = {R.color.progress_pic_blue, R.color.progress_doc_red,
            R.color.progress_music_green, R.color.progress_video_yellow,
            R.color.progress_app_deepgreen, R.color.progress_other_purple,
            R.color.progress_unuse_gray};

    private final Paint mPaint = new Paint();

    private final int[] mColors = new int[COLORS.length];

    private ArrayList<Float> mFractions;

    public ColorfulProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < COLORS.length; i++) {
            mColors[i] = context.getResources().getColor(COLORS[i]);
        }
    }

    /**
     * Takes one fraction of the total (0..1) per slot and redraws the bar.
     */
    public void updateView(ArrayList<Float> fractions) {
        mFractions = fractions;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (DEFAULT_HEIGHT_DIP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(PROGRESS_WIDTH, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFractions == null) {
            return;
        }
        float left = 0;
        int count = Math.min(mFractions.size(), mColors.length);
        for (int i = 0; i < count; i++) {
            float right = left + mFractions.get(i) * PROGRESS_WIDTH;
            mPaint.setColor(mColors[i]);
            canvas.drawRect(left, 0, right, getHeight(), mPaint);
            left = right;
        }
    }
}
