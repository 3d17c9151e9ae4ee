/*
 * A list row with an icon, a file name and an indicator image, inflated from a layout into itself
 * and exposed through getters for adapters to fill.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

public class NoCheckableItemView extends RelativeLayout {

    private ImageView mIcon;

    private TextView mTextViewFileName;

    private ImageView mIndicator;

    public NoCheckableItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the row the layout's parent, so the
        // findViewById calls below search the inflated children.
        layoutInflater.inflate(R.layout.yi_list_item_9, this, true);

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
