/*
 * Checkable list row for a directory. It inflates its layout into itself and exposes the icon,
 * name text, indicator and surrounding RelativeLayout so an adapter can fill and style each row.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;
import com.yi.widget.CheckableItemLayout;

/**
 * 可勾选的目录列表项
 */
public class CheckableDirectoryItemView extends CheckableItemLayout {

    private ImageView mIcon;
    private TextView mTextViewFileName;
    private ImageView mIndicator;
    private RelativeLayout mPickDirectoryRelativeLayout;

    public CheckableDirectoryItemView(final Context aContext) {
        super(aContext);

        final LayoutInflater aLayoutInflater = (LayoutInflater) aContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this row, so the
        // findViewById calls below resolve them at once.
        aLayoutInflater.inflate(R.layout.layout_pick_directory, this, true);

        mIcon = (ImageView) findViewById(R.id.image1);
        mTextViewFileName = (TextView) findViewById(R.id.text1);
        mIndicator = (ImageView) findViewById(R.id.image2);
        // Only this directory row looks up layout_pickdirectory; the other three ids match those
        // of the file row.
        mPickDirectoryRelativeLayout = (RelativeLayout)findViewById(R.id.layout_pickdirectory);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public ImageView getIndicator() {
        return mIndicator;
    }
    
    public TextView getTextViewFileName() {
        return mTextViewFileName;
    }
    
    public RelativeLayout getPickDirectoryRelativeLayout() {
        return mPickDirectoryRelativeLayout;
    }
    
}
