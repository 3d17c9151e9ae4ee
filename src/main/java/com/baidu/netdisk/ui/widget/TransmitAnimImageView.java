/*
 * Draws a loading bitmap at a horizontal offset behind the ImageView's own content. The bitmap is
 * decoded from the title_loading raw resource once, when the view is built. setLeftMargin sets the
 * x position used by every later draw.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.netdisk_sony.R;

import java.io.IOException;
import java.io.InputStream;

public class TransmitAnimImageView extends ImageView {
    
    @SuppressWarnings("unused")
	private Context mContext;
    
    private Bitmap transmitAnim = null;
    
    private Paint mPaint;
    
    @SuppressWarnings("unused")
	private int mWidth;
    
    @SuppressWarnings("unused")
	private int mHeight;

    private int leftMargin;
    
    public TransmitAnimImageView(Context context) {
        super(context);
        init(context);
    }

    public TransmitAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public TransmitAnimImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        
        mPaint = new Paint();

        // Always true here, because the constructors call init before anything else can set the
        // bitmap.
        if (transmitAnim == null) {  
            InputStream is = context.getResources().openRawResource(R.drawable.title_loading);  
            try {
                transmitAnim = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            mHeight = transmitAnim.getHeight();
            mWidth = transmitAnim.getWidth();
        }
    }

    /**
     * The left margin to container.
     * @param margin The left margin to container.
     */
    public void setLeftMargin(int margin){
        // Does not invalidate the view, so the new offset shows on the next redraw.
        this.leftMargin = margin;
    }

    @Override
    public void onDraw(Canvas canvas){
        // The bitmap is drawn first, so the ImageView's own drawable paints over it.
        drawAnim(canvas);
        super.onDraw(canvas);
    }

    private void drawAnim(Canvas canvas){
        canvas.drawBitmap(transmitAnim, leftMargin, 0, mPaint);
    }
}
