/*
 * Binds FileWrapper items to grid cells built from GridCheckableLayout, which come in two kinds. A
 * picture cell from pic_gridview_item is used when the current category is the image filter and
 * thumbnails are enabled; a default cell is used otherwise. getItemView reuses a recycled cell
 * only while its kind still matches, telling the kinds apart by isTitleGone(), and rebuilds the
 * cell when the category or flag has changed. Each bind then syncs the checked state with the
 * grid's checked ids, greys out deleting items, and shows a cached thumbnail or a placeholder
 * while ThumbnailUtil loads one.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.ui.filelistcache.ViewAdapter;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridCheckableLayout;
import com.yi.widget.ImageViewEx;

import java.util.ArrayList;

public class GridViewAdapter extends ViewAdapter {
    private static final String TAG = "GridViewAdapter";
    /**
     * Source of mMode, which is passed both as the thumbnail mode and as the choice mode of new
     * picture cells, and of the choice mode, grid view and thumbnail listener.
     */
    private final ViewModeSwitcher baseActivity;
    /**
     * Defaults to true, and only the constructors taking needShowThumb can turn it off. When
     * false, default cells are used even in the image category.
     */
    private boolean needShowThumb = true;
    
    /**
     * @categary 构造器
     */
    public GridViewAdapter(ViewModeSwitcher baseActivity, Context context, ArrayList<FileWrapper> data) {
        super(context, data);
        this.baseActivity = baseActivity;
    }
    
    /**
     * @categary 构造器
     */
    public GridViewAdapter(ViewModeSwitcher baseActivity, Context context, ArrayList<FileWrapper> data,boolean needShowThumb) {
        super(context, data);
        this.baseActivity = baseActivity;
        this.needShowThumb = needShowThumb;
    }

    /**
     * 构造器
     * 
     * @param baseActivity
     * @param context
     * @param path
     * @param data
     * @param fromDb
     */
    public GridViewAdapter(ViewModeSwitcher baseActivity, Context context, String path,
            ArrayList<FileWrapper> data, boolean fromDb) {

        super(context, path, data, fromDb);

        this.baseActivity = baseActivity;
    }
    
    /**
     * 构造器
     * 
     * @param baseActivity
     * @param context
     * @param path
     * @param data
     * @param fromDb
     * @param needShowThumb
     */
    public GridViewAdapter(ViewModeSwitcher baseActivity, Context context, String path,
            ArrayList<FileWrapper> data, boolean fromDb,boolean needShowThumb) {

        super(context, path, data, fromDb);

        this.baseActivity = baseActivity;
        this.needShowThumb = needShowThumb;
    }

    /**
     * The cell kind is decided on each call from the static current category, so a category change
     * is picked up cell by cell as cells are recycled.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup viewGroup) {
       int category = MyNetdiskActivity.getCurrentCategory();
        Cache viewCache;
        
        if (convertView == null) {
            viewCache = new Cache();
            // Picture cells are built only when both conditions hold. isImage records the kind so
            // the bind step can pick the shadowless placeholder.
            if ((category == FileBrowser.FilterType.EImage.ordinal()) && needShowThumb) {
                convertView = new GridCheckableLayout(mContext, R.layout.pic_gridview_item);
                ((GridCheckableLayout) convertView).mThumbnail.setAdjustViewBounds(false);
                ((GridCheckableLayout) convertView).setChoiceMode(baseActivity.mMode);
                viewCache.isImage = true;
            } else {
                // Default cells are built with the application context, while picture cells use
                // the adapter's context.
                convertView = new GridCheckableLayout(NetDiskApplication.mContext);
            }
           viewCache.gray_view = ((GridCheckableLayout) convertView).gray_view;
            viewCache.thumbnail = ((GridCheckableLayout) convertView).mThumbnail;
            viewCache.title = ((GridCheckableLayout) convertView).mTitle;

            convertView.setTag(viewCache);
        } else {           
            // rebuild the cell when its layout no longer matches the current category
            if (((GridCheckableLayout)convertView).isTitleGone() &&
                    ((category != FileBrowser.FilterType.EImage.ordinal()) || !needShowThumb)) {
                // A recycled cell whose title is gone is treated as a picture cell. If the
                // category is no longer image or thumbnails are off, it is replaced by a new
                // default cell with a fresh holder.
                convertView = new GridCheckableLayout(NetDiskApplication.mContext);
                
                viewCache = new Cache();
                viewCache.isImage = false;
                viewCache.thumbnail = ((GridCheckableLayout) convertView).mThumbnail;
                viewCache.title = ((GridCheckableLayout) convertView).mTitle;
                viewCache.gray_view =  ((GridCheckableLayout) convertView).gray_view;

                convertView.setTag(viewCache);
            } else if (!((GridCheckableLayout)convertView).isTitleGone()
                    && (category == FileBrowser.FilterType.EImage.ordinal()) && needShowThumb) {
                // The reverse case: a cell with a visible title is a default cell, and it is
                // replaced by a picture cell once the image category with thumbnails is in effect.
                convertView = new GridCheckableLayout(mContext, R.layout.pic_gridview_item);
                ((GridCheckableLayout) convertView).mThumbnail.setAdjustViewBounds(false);
                ((GridCheckableLayout) convertView).setChoiceMode(baseActivity.mMode);

                viewCache = new Cache();
                viewCache.isImage = true;
                viewCache.thumbnail = ((GridCheckableLayout) convertView).mThumbnail;
                viewCache.title = ((GridCheckableLayout) convertView).mTitle;
                viewCache.gray_view =  ((GridCheckableLayout) convertView).gray_view;

                convertView.setTag(viewCache);
            } else {
                // The cell's kind already matches, so the holder saved when it was created is
                // reused as is.
                viewCache = (Cache) convertView.getTag();
            }           
        }

        if (convertView instanceof GridCheckableLayout) {
            // In multiple-choice mode the check mark follows the grid's checked ids for this
            // position. In any other mode the cell is switched to no choice, including recycled
            // cells that were built with a choice mode.
            if (baseActivity.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                ((GridCheckableLayout) convertView).setChecked(baseActivity.getGridView().hasCheckId(position));
            } else {
                ((GridCheckableLayout) convertView).setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
            
            FileWrapper item = getItem(position);
           
            if(item.isDeleting()){
                viewCache.gray_view.setVisibility(View.VISIBLE);
                // Alpha 50 on the 0–255 scale makes the overlay's background drawable about 20
                // percent opaque; the view itself keeps full alpha.
                viewCache.gray_view.getBackground().setAlpha(50);
            
                NetDiskLog.v(TAG, "item.isDeleting");
            } else {
                viewCache.gray_view.setVisibility(View.GONE);
                NetDiskLog.v(TAG, "item.is gone");
           }
            
            // The tag is set before any image work, so the reused thumbnail view carries the
            // current item's tag when it is handed to addtoTask.
            viewCache.thumbnail.setTag(item.getTag());
            if (item.isImage()) {
                Bitmap thumbCache = ThumbnailUtil.getInstance().getCache(item, baseActivity.mMode);
                if (thumbCache != null) {
                    viewCache.thumbnail.setImageBitmap(thumbCache);
                } else {
                    int resId = item.getIcon(baseActivity.mMode);
                    // Picture cells swap the large image placeholder for its no-shadow variant,
                    // while other icons and default cells keep the icon as returned.
                    if (viewCache.isImage && (resId == R.drawable.icon_list_large_image)) {
                        resId = R.drawable.icon_list_large_image_no_shadow;
                    }
                    viewCache.thumbnail.setImageResource(resId);
                    ThumbnailUtil.getInstance().addtoTask(item, baseActivity.mMode, viewCache.thumbnail,
                    		baseActivity.mThumbnailListener);
                }
            } else {
                viewCache.thumbnail.setImageResource(item.getIcon(baseActivity.mMode));
            }
            viewCache.thumbnail.setProperty(item.getProperty(), baseActivity.mMode,needShowThumb);
            
            // The title is set only when the cell provides a title view.
            if (viewCache.title != null) {
                viewCache.title.setText(NetDiskUtils.getItemTitleSpecial(mContext, item.getFilePath(), item.getDirctoryName()));
            }
        }
        return convertView;
    }

    /**
     * Holder stored as the cell's tag. isImage stays false for default cells and is true only for
     * cells built from the picture layout.
     */
    class Cache {
        ImageViewEx thumbnail;
        TextView title;
        ImageView gray_view;
        boolean isImage = false;
    }
}
