/*
 * Supplies the legend cells to a grid. getView inflates one cell when no recycled view is given,
 * then fills it from the TypeItem at that position.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

/**
 * The legend under the settings screen's storage bar: one cell per TypeItem, its colour swatch
 * and its name.
 */
public class SettingsGridviewAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * The caller's list is kept by reference, not copied. Changes to it show up on the next redraw
     * of the grid.
     */
    private final ArrayList<TypeItem> mItems;

    public SettingsGridviewAdapter(Context context, ArrayList<TypeItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are stable only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is. Both the image and the text are always reset below, so
        // no value from an earlier item survives.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.prompt_gridview_item, parent, false);
        }
        TypeItem item = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.prompt_image)).setImageResource(item.resourceId);
        ((TextView) convertView.findViewById(R.id.prompt_text)).setText(item.text);
        return convertView;
    }
}
