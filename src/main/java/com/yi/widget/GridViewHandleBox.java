/*
 * A header bar for a backup section that shows a file count inside one of two titles, plus an
 * arrow that tells whether the section is open. initTitleType picks the title and starts its count
 * at zero. updateNum rewrites the same title with a new count, and setIsOpenStyle swaps the arrow
 * image.
 */
package com.yi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk_sony.R;

public class GridViewHandleBox extends LinearLayout {

    private static final String TAG = "GridViewHandleBox";
    public static final int TYPE_BACKUPING = 1000;
    public static final int TYPE_BACKUPED = 1001;
    private TextView content;
    private ImageView openTag;
    private int type = TYPE_BACKUPING;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent m) {
        // Returning false lets touches go on to the child views instead of being taken by this
        // bar.
        return false;
    }

    public GridViewHandleBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gridview_handle_box_view, this);
        content = (TextView) findViewById(R.id.left_text);
        openTag = (ImageView) findViewById(R.id.right_text);
    }

    public void initTitleType(int t)
    {
        // A type other than the two constants is stored but leaves the text unchanged, both here
        // and in updateNum.
        type = t;
        switch(type)
        {
        case TYPE_BACKUPING:
            content.setText(getResources().getString(R.string.file_in_backup_title, 0));
            break;
        case TYPE_BACKUPED:
            content.setText(getResources().getString(R.string.finish_backup_title, 0));
            break;
        }
    }
    public void updateNum(int num)
    {
        // Uses the type set by initTitleType, or the backing-up title if initTitleType was never
        // called.
        switch(type)
        {
        case TYPE_BACKUPING:
            content.setText(getResources().getString(R.string.file_in_backup_title, num));
            break;
        case TYPE_BACKUPED:
            content.setText(getResources().getString(R.string.finish_backup_title, num));
            break;
        }
    }
    
    public void setIsOpenStyle(boolean isOpen)
    {
        if(isOpen)
        {
            openTag.setBackgroundResource(R.drawable.ic_arrow_upward_bg);
        }
        else
        {
            NetDiskLog.v(TAG, "downward_bg");
            openTag.setBackgroundResource(R.drawable.ic_arrow_downward_bg);
        }
        
    }

}
