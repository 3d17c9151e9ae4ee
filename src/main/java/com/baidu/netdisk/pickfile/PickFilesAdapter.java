/*
 * Adapts a FileItem list for picking files: directories render as non-checkable rows with an arrow
 * indicator, and files render as checkable rows whose icon is a cached thumbnail or a type icon
 * while a thumbnail load is queued. Items are de-duplicated by path on construction, and sortList
 * does nothing, so they stay in that order.
 */
package com.baidu.netdisk.pickfile;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;

public class PickFilesAdapter extends AbstractFileListAdapter {

    /**
     * Keeps the first item for each path: for paths [a, b, a] the list becomes [a, b]. Both
     * mItemList and mItemPathSet are inherited and reset here before filling.
     */
    public PickFilesAdapter(List<FileItem> aItemList, ListViewEx aListView) {

        if (mItemList != null) {
            mItemList.clear();
            mItemPathSet.clear();
        } else {
            mItemList = new ArrayList<FileItem>();
            mItemPathSet.clear();
        }

        int size = aItemList.size();
        for (int i = 0; i < size; i++) {
            FileItem item = aItemList.get(i);
            String path = item.getFilePath();
            if (!mItemPathSet.contains(path)) {
                mItemPathSet.add(path);
                mItemList.add(item);
            }
        }

        mListView = aListView;
        mThumbnailLoader = ThumbnailUtil.getInstance();
    }

    /**
     * Sets up the list view and thumbnail loader only; the items are whatever the base class
     * provides.
     */
    public PickFilesAdapter(ListViewEx aListView) {
        mListView = aListView;
        mThumbnailLoader = ThumbnailUtil.getInstance();
    }

    @Override
    protected void sortList() {

    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        FileItem item = mItemList.get(position);
        if (item.getFileType() == FileItem.FileType.EDirectory) {

            // Directory rows need NoCheckableItemView, so a recycled checkable row is replaced.
            if (convertView == null || (convertView instanceof CheckableFileItemView)) {
                convertView = new NoCheckableItemView(NetDiskApplication.getInstance());
            }
            ((NoCheckableItemView) convertView).getIcon()
                    .setImageResource(item.getIcon());
            ((NoCheckableItemView) convertView).getTextViewFileName()
                    .setText(mItemList.get(position).getShowName());
            ((NoCheckableItemView) convertView).getIndicator().setImageResource(
                    R.drawable.ic_element_arrow_indicator_normal);

        } else {
            if (convertView == null || (convertView instanceof NoCheckableItemView)) {
                convertView = new CheckableFileItemView(NetDiskApplication.getInstance());
            }
            ((CheckableFileItemView) convertView).setChoiceMode(mListView.getChoiceMode());
            ((CheckableFileItemView) convertView).getTextViewFileName().setText(item.getShowName());
            ((CheckableFileItemView) convertView).getIndicator().setVisibility(View.GONE);

            final ImageView icon = ((CheckableFileItemView) convertView).getIcon();
            // Tags the icon with the path it now shows, so a recycled ImageView can be matched to
            // its current row.
            icon.setTag(item.getFilePath());
            Bitmap bitmap = mThumbnailLoader.getLocalCache(item.getFilePath());
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                // On a cache miss the type icon stays as a placeholder; only images (media type 0)
                // and videos (media type 1) queue a thumbnail load, and other types keep the icon.
                icon.setImageResource(item.getIcon());
                switch (item.getFileType()) {
                    case EImage:
                        item.setMediaType(0);
                        mThumbnailLoader.addtoTask(item, 0, icon, mThumbnailLoadedListener);
                        break;
                    case EVideo:
                        item.setMediaType(1);
                        mThumbnailLoader.addtoTask(item, 0, icon, mThumbnailLoadedListener);
                        break;
                }
            }
        }

        return convertView;
    }
}
