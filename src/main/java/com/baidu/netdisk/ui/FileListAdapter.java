/*
 * Binds each FileWrapper in the adapter's list to a recycled file-list row. getItemView inflates
 * the row once and keeps its child views in a Cache stored as the row's tag. It then fills in the
 * title, size, modification time and icon for the item at the given position. Choice mode, view
 * mode and the thumbnail listener all come from the shared ViewModeSwitcher, so its state at bind
 * time decides how each row looks. Image items show a cached thumbnail when one exists; otherwise
 * they show a placeholder icon while ThumbnailUtil is asked to load the real one.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.ui.filelistcache.ViewAdapter;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.CheckableItemLayout;
import com.yi.widget.ImageViewEx;

import java.util.ArrayList;
import java.util.Date;

/**
 * 文件列表的适配器
 *
 */
public class FileListAdapter extends ViewAdapter {

    /**
     * Read on every bind for choice mode, view mode and the thumbnail listener, so rows follow
     * whatever mode it holds at the moment they are drawn.
     */
    private final ViewModeSwitcher viewModeSwitcher;

    /**
     * @categary 构造器
     */
    public FileListAdapter(final Context context, final ArrayList<FileWrapper> data,
            final ViewModeSwitcher viewModeSwitcher) {
        super(context, data);
        this.viewModeSwitcher = viewModeSwitcher;
    }

    /**
     * 构造器
     * @param context
     * @param path 文件路径
     * @param data 文件信息列表
     * @param fromDb 是否来自db
     * @param viewModeSwitcher 视图模式切换器
     * @categary 构造器
     */
    public FileListAdapter(final Context context, final String path, final ArrayList<FileWrapper> data,
            final boolean fromDb, final ViewModeSwitcher viewModeSwitcher) {

        super(context, path, data, fromDb);
        this.viewModeSwitcher = viewModeSwitcher;
    }

    /**
     * Returns null when getItem yields no item for the position. Otherwise it returns either the
     * reused convertView or a freshly inflated row, fully bound to the item.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        Cache viewCache;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yi_list_fileitem, parent, false);

            viewCache = new Cache();
            viewCache.itemLayout = (CheckableItemLayout) convertView.findViewById(R.id.checkable_layout);
            viewCache.title = (TextView) convertView.findViewById(R.id.text1);
            viewCache.fileSize = (TextView) convertView.findViewById(R.id.filesize);
            viewCache.server_mtime = (TextView) convertView.findViewById(R.id.server_mtime);
            viewCache.thumbnail = (ImageViewEx) convertView.findViewById(R.id.image1);
            viewCache.arrow = (ImageView) convertView.findViewById(R.id.image2);
            
            // Storing the holder as the tag lets later reuse skip the findViewById lookups, and
            // the else branch relies on every reused row having been tagged here.
            convertView.setTag(viewCache);
        } else {
            viewCache = (Cache) convertView.getTag();;
        }
        
        // keep the item's choice mode in sync with the switcher
        if (convertView instanceof CheckableItemLayout) {
            ((CheckableItemLayout)convertView).setChoiceMode(viewModeSwitcher.getChoiceMode());
        }

        FileWrapper item = getItem(position);
        if (item == null) {
            return null;
        }
        
        if (item.isDeleting()) {
            viewCache.itemLayout.setBackgroundResource(R.color.is_list_deleting_bg);
        } else {
            viewCache.itemLayout.setBackgroundResource(R.drawable.list_item_background);
        }
        
        viewCache.title.setText(NetDiskUtils.getItemTitleSpecial(mContext, item.getFilePath(), item.getDirctoryName()));
        String strSize = "";
        // Deleting items get a blank size and the deleting text in place of the time. Only
        // non-directory items get a formatted size, so folders show an empty string.
        if (!item.isDeleting()) {
            if (!item.isDir()) {
                strSize = getFormatString(item.getSize());
            }
            viewCache.fileSize.setText(strSize);
            // The arrow is hidden at the end of every bind, so this extra right padding can only
            // take effect while the row still shows the arrow from its inflated layout.
            if(viewCache.arrow.getVisibility()==View.VISIBLE){
                viewCache.fileSize.setPadding(0, 0, 28,0);
            }
            // Server time is in seconds, and multiplying by the long 1000L gives milliseconds in
            // long arithmetic; for example, 1,500,000,000 s becomes 1,500,000,000,000 ms for the
            // Date.
            viewCache.server_mtime.setText(mDateFormat.format(new Date(item.getServer_mTime() * 1000L)));
        } else {
            viewCache.fileSize.setText("");
            viewCache.server_mtime.setText(R.string.is_deleting);
        }
        
        // The tag is set before any image work, so the reused thumbnail view carries the current
        // item's tag when it is handed to addtoTask.
        viewCache.thumbnail.setTag(item.getTag());
        int mMode = viewModeSwitcher.getViewMode();
        if (item.isImage()) {
            Bitmap thumbCache = ThumbnailUtil.getInstance().getCache(item, mMode);
            if (thumbCache != null) {
                viewCache.thumbnail.setImageBitmap(thumbCache);
            } else {
                // The placeholder icon fills the row until the queued task delivers the thumbnail
                // through the switcher's listener.
                viewCache.thumbnail.setImageResource(item.getIcon(mMode));
                ThumbnailUtil.getInstance().addtoTask(item, mMode, viewCache.thumbnail,
                        viewModeSwitcher.mThumbnailListener);
            }
        } else {
            viewCache.thumbnail.setImageResource(item.getIcon(mMode));
        }
        viewCache.thumbnail.setProperty(item.getProperty(), mMode);
        viewCache.arrow.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * View holder kept as the row's tag; its fields are filled once on inflate and reused on every
     * later bind of that row.
     */
    class Cache {
        CheckableItemLayout itemLayout;
        TextView title;
        TextView fileSize;
        TextView server_mtime;
        ImageViewEx thumbnail;
        ImageView arrow;
    }
}
