/*
 * Adapts a FileItem list for picking a target directory: directories render as checkable
 * CheckableDirectoryItemView rows whose pick area forwards clicks to the hosting activity, and
 * other items render as plain NoCheckableItemView rows. The constructor copies the given items,
 * and sortList does nothing, so rows appear in the given order.
 */
package com.baidu.netdisk.pickfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk_sony.R;
import com.yi.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 依赖其持有layout内部的各个部件，不能测试
 *
 */
public class PickDirectoryAdapter extends AbstractFileListAdapter {

    private Context mContext;

    /**
     * Copies aItemList into the inherited mItemList, clearing it first if the base class already
     * created one, so later changes to aItemList are not seen. mContext is kept for string lookup
     * and click routing.
     */
    public PickDirectoryAdapter(Context aContext, List<FileItem> aItemList,
            ListViewEx aListView) {

        if (mItemList != null) {
            mItemList.clear();
        } else {
            mItemList = new ArrayList<FileItem>();
        }
        mItemList.addAll(aItemList);

        mContext = aContext;
        mListView = aListView;
    }

    @Override
    protected void sortList() {

    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        FileItem item = mItemList.get(position);

        String name = item.getShowName();
        // Two known server paths get localized display names instead of the raw path.
        if ("/apps".equals(name)) {
            name = mContext.getResources().getString(R.string.my_app_data);

        } else if ("/apps/album".equals(name)) {
            name = mContext.getResources().getString(R.string.baidu_album);
        }

        if (item.getFileType() == FileItem.FileType.EDirectory) {

            // A recycled view is reused only if it is not of the other row class, since directory
            // and non-directory rows use different view types.
            if (convertView == null || (convertView instanceof NoCheckableItemView)) {
                convertView = new CheckableDirectoryItemView(NetDiskApplication.getInstance());
            }
            ((CheckableDirectoryItemView) convertView).setChoiceMode(mListView.getChoiceMode());
            ((CheckableDirectoryItemView) convertView).getIcon()
                    .setImageResource(item.getIcon());
            ((CheckableDirectoryItemView) convertView).getTextViewFileName().setText(
                    name);
            ((CheckableDirectoryItemView) convertView).getIndicator().setVisibility(View.GONE);
            ((CheckableDirectoryItemView) convertView).getPickDirectoryRelativeLayout()
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Only FilePickActivity and CreateFolderActivity hosts receive the
                            // click; with any other context it is ignored. A new listener is
                            // attached on every bind.
                            if (mContext instanceof FilePickActivity) {
                                ((FilePickActivity) mContext)
                                        .onPickDirectoryRelativeLayoutClicked(v);
                            } else if (mContext instanceof CreateFolderActivity) {
                                ((CreateFolderActivity) mContext)
                                        .onPickDirectoryRelativeLayoutClicked(v);
                            }
                        }
                    });

        } else {
            if (convertView == null || (convertView instanceof CheckableDirectoryItemView)) {
                convertView = new NoCheckableItemView(NetDiskApplication.getInstance());
            }
            ((NoCheckableItemView) convertView).getTextViewFileName()
                    .setText(name);

            ImageView icon = ((NoCheckableItemView) convertView).getIcon();
            icon.setImageResource(item.getIcon());
        }

        return convertView;
    }

}
