/*
 * Checkable list row for a file, inflated from yi_list_item_9 into itself, with getters for the
 * icon, file-name text and indicator image that an adapter fills for each row.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;
import com.yi.widget.CheckableItemLayout;

/**
 * 可勾选的文件列表项
 */
public class CheckableFileItemView extends CheckableItemLayout {

    private ImageView mIcon;
    private TextView mTextViewFileName;
    private ImageView mIndicator;

    public CheckableFileItemView(final Context aContext) {
        super(aContext);

        final LayoutInflater aLayoutInflater = (LayoutInflater) aContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated views to this row at inflate time makes the child ids below
        // findable directly from it.
        aLayoutInflater.inflate(R.layout.yi_list_item_9, this, true);

        mIcon = (ImageView) findViewById(R.id.image1);
        mTextViewFileName = (TextView) findViewById(R.id.text1);
        mIndicator = (ImageView) findViewById(R.id.image2);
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
}
