/*
 * Shows each folder as a grid cell containing up to four thumbnails from its first files, the
 * folder name and the number of files. It reuses the parent's thumbnail queue and scroll tracking.
 * Every call inflates a fresh cell rather than recycling convertView. sortList does nothing, so
 * folders keep the order they were given in.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridViewEx;

import java.util.List;

/**
 * 本地文件搜索文件夹界面显示类
 *
 */
public class PicFolderAdapter extends PicFileAdapter implements AbsListView.OnScrollListener,
		ThumbnailUtil.ViewPositionHelper {

	/**
	 * Log tag used by getItemView when a position has no item.
	 */
	private static final String TAG = "PicFolderAdapter";
	/**
	 * LayoutInflater对象
	 */
	private LayoutInflater inflater = null;

	public PicFolderAdapter(Activity aContext, GridViewEx aListView) {
		super(aContext, aListView);
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * getView用来显示获得第position处文件夹的文件夹名、文件夹图标、文件夹中的图片数目
	 *
	 * @param position
	 *            文件下标
	 * @param convertView
	 *            一个有效的View
	 * @param parent
	 *            父视图
	 *
	 * @return 返回需要显示的View
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Items at this adapter's positions must be FolderItem instances, and their files must be
		// MediaFileItem instances.
		FolderItem item = (FolderItem) this.getItem(position);
		if (null == item) {
			NetDiskLog.i(TAG, "getItemView-----");
			return null;
		} else {
			// convertView is always replaced, so the FolderCache tag is never read back by this
			// adapter.
			convertView = inflater.inflate(R.layout.photo_folder_gridview_item, null);
			FolderCache folderCache = new FolderCache();
			folderCache.thumbnailLeftTop = (ImageView) convertView.findViewById(R.id.thumbnail_1);
			folderCache.thumbnailLeftTop.setAdjustViewBounds(false);
			folderCache.thumbnailLeftTop.setScaleType(ImageView.ScaleType.FIT_XY);
			folderCache.thumbnailRighTop = (ImageView) convertView.findViewById(R.id.thumbnail_2);
			folderCache.thumbnailRighTop.setAdjustViewBounds(false);
			folderCache.thumbnailRighTop.setScaleType(ImageView.ScaleType.FIT_XY);
			folderCache.thumbnailLeftBottom = (ImageView) convertView.findViewById(R.id.thumbnail_3);
			folderCache.thumbnailLeftBottom.setAdjustViewBounds(false);
			folderCache.thumbnailLeftBottom.setScaleType(ImageView.ScaleType.FIT_XY);
			folderCache.thumbnailRighBottom = (ImageView) convertView.findViewById(R.id.thumbnail_4);
			folderCache.thumbnailRighBottom.setAdjustViewBounds(false);
			folderCache.thumbnailRighBottom.setScaleType(ImageView.ScaleType.FIT_XY);
			folderCache.title = (TextView) convertView.findViewById(R.id.folder_title);
			folderCache.num = (TextView) convertView.findViewById(R.id.folder_title_num);
			convertView.setTag(folderCache);
			// The first four files fill the four slots in order; for example, a folder with 2
			// files shows the top two slots and hides the bottom two.
			List<FileItem> fileItems = item.getFileItems();
			int size = fileItems.size();
			loadImageView(size > 0 ? (MediaFileItem) fileItems.get(0) : null, folderCache.thumbnailLeftTop, position);
			loadImageView(size > 1 ? (MediaFileItem) fileItems.get(1) : null, folderCache.thumbnailRighTop, position);
			loadImageView(size > 2 ? (MediaFileItem) fileItems.get(2) : null, folderCache.thumbnailLeftBottom, position);
			loadImageView(size > 3 ? (MediaFileItem) fileItems.get(3) : null, folderCache.thumbnailRighBottom, position);
			folderCache.title.setText(item.getFileName());
			int itemSize = item.getFileItems().size();
			// Counts up to 999 are shown as numbers, and 1000 or more show the max_photo_num
			// string.
			if (itemSize <= 999) {
				folderCache.num.setText("" + itemSize);
			} else {
				folderCache.num.setText(R.string.max_photo_num);
			}
		}
		return convertView;
	}

	private void loadImageView(MediaFileItem item, ImageView imageView, int filePosition) {
		// INVISIBLE keeps an empty slot's space, so the 2x2 layout of the cell holds its shape.
		if (item == null) {
			imageView.setVisibility(android.view.View.INVISIBLE);
		} else {
			imageView.setTag(item.getFilePath());
			Bitmap bitmap = ThumbnailUtil.getInstance().getLocalGridCache(item.getFilePath());
			// On a cache miss no placeholder is set, so the slot keeps the image from the layout
			// until the task loads one.
			if (bitmap == null) {
				addLoadingTask(item, imageView, filePosition);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	class FolderCache {
		TextView num;
		ImageView thumbnailLeftBottom;
		ImageView thumbnailLeftTop;
		ImageView thumbnailRighBottom;
		ImageView thumbnailRighTop;
		TextView title;
	}

	/**
	 * An empty body keeps the folder list in the order it was supplied instead of the parent's
	 * modification-time order.
	 */
	protected void sortList() {
	}

}
