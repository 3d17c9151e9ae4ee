/*
 * Adapts a list of TypeItem entries into menu rows, each with a label and an image. A row layout
 * is chosen for each new view: the explicit layout if one was given, otherwise the grid or the
 * list item layout. The second constructor takes a window type that, together with the grid flag,
 * decides whether list rows show their image.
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

public class TypeAdapter extends BaseAdapter{
    private ArrayList<TypeItem> mItems;
    private boolean mIsGridMenu;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 means no explicit layout was given; the second constructor leaves it at that value.
     */
    private int mItemLayout = -1;

    public TypeAdapter(Context context, ArrayList<TypeItem> list, int itemLayout, boolean isGridMenu) {
        mContext = context;
        mItems = list;
        mIsGridMenu = isGridMenu;
        mItemLayout = itemLayout;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private long lastSelectedId = -1;
    /**
     * Compared only with 3, to decide whether rows outside a grid show the image.
     */
    private int mWindowType = -1;
    public TypeAdapter(Context context, ArrayList<TypeItem> list, boolean isGridMenu, long selectedId, int windowType) {
        mContext = context;
        mItems = list;
        mIsGridMenu = isGridMenu;
        mWindowType = windowType;
        lastSelectedId = selectedId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
   /**
    * A null or empty list is ignored and the current items are kept.
    */
   public void updateItems(ArrayList<TypeItem> list) {
        if (list != null && list.size() > 0) {
            mItems = list;
        }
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
        // The id is just the position; the item's typeId is set on the row view instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCache viewCache;
        if (convertView == null) {
            if(mItemLayout != -1) {
                convertView = mInflater.inflate(mItemLayout, parent, false);
            } else if (mIsGridMenu) {
                convertView = mInflater.inflate(R.layout.type_item, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.list_type_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.type_name);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            
            
            // Image visibility and the view id are set only when a row is inflated, and a recycled
            // row keeps the values it was given then. Text and image are refreshed on every call.
            if (mWindowType == 3 || mIsGridMenu) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE); 
            }
            
            viewCache = new ItemCache();
            viewCache.textView = textView;
            viewCache.imageView = imageView;
            convertView.setTag(viewCache);
            convertView.setId(mItems.get(position).typeId);
        } else {
            viewCache = (ItemCache) convertView.getTag();
        }
        viewCache.textView.setText(mItems.get(position).text);
        viewCache.imageView.setImageResource(mItems.get(position).resourceId);
        if( convertView.getId() == lastSelectedId ) {
        }
        return convertView;
    }

    class ItemCache {
        public TextView textView;
        public ImageView imageView;
    }
}
