/*
 * Shows a row of page dots, one per page, and highlights the dot for the current page.
 * initIndexView builds the dots and must run with a positive count before showNext, showPre or
 * selectedIndexView, since they use the page count as a modulus and as the number of children.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

public class UserGuidePageIndexView extends LinearLayout {
    
    private int mPageNum;

    /**
     * Keeps counting past the page count; each use wraps it with the modulus.
     */
    private int mCurrentPage = 0;
    
    private Context mContext = null;
    
    public UserGuidePageIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Rebuilds one dot per page. mCurrentPage is kept and wrapped to pageNum; with pageNum
     * 0, the last line throws.
     */
    public void initIndexView(int pageNum){
        if (getChildCount() != 0){
            this.removeAllViews();
        }
        
        this.mPageNum = pageNum;
        for(int i = 0; i < mPageNum; i++){
            ImageView mImageView = new ImageView(mContext);
            mImageView.setBackgroundResource(R.drawable.user_guide_index_bg_normal);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each dot gets 2dp on each side and 30dp below.
            int px = NetDiskUtils.dip2px(getContext(), 2);
            int pxBottom = NetDiskUtils.dip2px(getContext(), 30);
            mLayoutParams.setMargins(px, 0, px, pxBottom);
            mImageView.setLayoutParams(mLayoutParams);
            this.addView(mImageView);
        }
        // The double modulus maps a negative counter into range. For example, a counter of -1 with
        // 4 pages gives (-1 % 4 + 4) % 4 = 3, the last dot.
        this.getChildAt((mCurrentPage % mPageNum + mPageNum) % mPageNum)
                .setBackgroundResource(R.drawable.user_guide_index_bg_selected);
    }
    
    public void showNext(){
        for ( int i = 0; i < mPageNum; i++){
            this.getChildAt(i).setBackgroundResource(R.drawable.user_guide_index_bg_normal);
        }
        // Increments first and then wraps. With 3 pages and a counter of 2, j becomes 3 % 3 = 0,
        // the first dot.
        int j = (++mCurrentPage) % mPageNum;
        this.getChildAt(j).setBackgroundResource(R.drawable.user_guide_index_bg_selected);
    }
    
    public void showPre(){
        for ( int i = 0; i < mPageNum; i++){
            this.getChildAt(i).setBackgroundResource(R.drawable.user_guide_index_bg_normal);
        }
        // Java's % keeps the sign, so adding mPageNum is needed. Going back from 0 with 3 pages
        // gives (-1 % 3 + 3) % 3 = 2.
        int j = ((--mCurrentPage) % mPageNum + mPageNum) % mPageNum;
        this.getChildAt(j).setBackgroundResource(R.drawable.user_guide_index_bg_selected);
    }
    
    /**
     * Highlights a dot directly without changing mCurrentPage, so a later showNext or showPre
     * steps from the old counter. currentView must lie from 0 to the page count minus one.
     */
    public void selectedIndexView(int currentView){
        for ( int i = 0; i < mPageNum; i++){
            this.getChildAt(i).setBackgroundResource(R.drawable.user_guide_index_bg_normal);
        }
        this.getChildAt(currentView).setBackgroundResource(R.drawable.user_guide_index_bg_selected);
    }
}
