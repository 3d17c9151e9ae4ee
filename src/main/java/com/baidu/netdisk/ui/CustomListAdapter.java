package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_sony.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of an icon and a text, from maps with the keys "icon" and "text". Type 1 (app chooser):
 * the icon is a Drawable and shows on every row. Type 2 (single choice, e.g. the sort rule): the
 * icon is a drawable resource id, the choice mark, and shows only on the selected row.
 */
public class CustomListAdapter extends BaseAdapter {

    private static final int TYPE_APP = 1;

    private static final int TYPE_CHOICE = 2;

    private final LayoutInflater mInflater;

    private final int mItemLayoutResId;

    private final List<HashMap<String, Object>> mData;

    private final int mType;

    private int mSelectedPosition = -1;

    public CustomListAdapter(Context context, int itemLayoutResId, List<HashMap<String, Object>> data,
            int type) {
        mInflater = LayoutInflater.from(context);
        mItemLayoutResId = itemLayoutResId;
        mData = data;
        mType = type;
    }

    /**
     * Marks the row at position as the chosen one; the caller refreshes the list.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCache cache;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutResId, parent, false);
            cache = new ItemCache();
            cache.image = (ImageView) convertView.findViewById(R.id.list_image);
            cache.text = (TextView) convertView.findViewById(R.id.list_text);
            convertView.setTag(cache);
        } else {
            cache = (ItemCache) convertView.getTag();
        }
        HashMap<String, Object> item = mData.get(position);
        cache.text.setText((String) item.get("text"));
        Object icon = item.get("icon");
        if (mType == TYPE_APP) {
            cache.image.setImageDrawable((Drawable) icon);
            cache.image.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_CHOICE) {
            cache.image.setImageResource((Integer) icon);
            cache.image.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    static class ItemCache {
        ImageView image;
        TextView text;
    }
}
