/*
 * Grid adapter for local pictures that binds each MediaFileItem to a GridCheckableLayout cell. A
 * cell shows the cached thumbnail if there is one; otherwise it shows a placeholder and queues a
 * load through ThumbnailUtil. The adapter also serves as the grid's scroll listener. It stores the
 * first visible position, the visible count and a scrolling flag in synchronized holders, and
 * exposes them through the ViewPositionHelper getters to the loader, which receives this adapter
 * with each task. sortList orders the items with FileMTimeComparator.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.baidu.netdisk.pickfile.AbstractFileListAdapter;
import com.baidu.netdisk.pickfile.FileComparator;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.ui.album.SynchronizedDataHolder;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridCheckableLayout;
import com.yi.widget.GridViewEx;

import java.util.Collections;

/**
 * 本地文件搜索返回结果，文件显示的界面实现类
 *
 */
public class PicFileAdapter extends AbstractFileListAdapter
		implements AbsListView.OnScrollListener, ThumbnailUtil.ViewPositionHelper {

	private static final String TAG = "AlbumFileAdapter";

	/**
	 * These holders are written by the scroll callbacks and read through the ViewPositionHelper
	 * getters.
	 */
	private SynchronizedDataHolder<Integer> currentFirstVisibleItem = new SynchronizedDataHolder<Integer>(0);
	private SynchronizedDataHolder<Integer> currentVisibleItemCount = new SynchronizedDataHolder<Integer>(0);
	private SynchronizedDataHolder<Boolean> isScrollState = new SynchronizedDataHolder<Boolean>(false);

	protected Context mContext;
	private int mChoiceMode;
	private GridViewEx mGridView;
	protected int mMode;
	protected ThumbnailUtil mThumbnailUtil;

	public PicFileAdapter(final Activity aContext, final GridViewEx aListView) {
		mContext = aContext;
		mGridView = aListView;
		// mMode 1 is passed to each new cell and to every thumbnail task; the choice mode starts
		// at 0.
		mMode = 1;
		mChoiceMode = 0;
		mThumbnailUtil = ThumbnailUtil.getInstance();
		notifyDataSetChanged();
	}

	/**
	 * 刷新界面
	 *
	 */
	@Override
	public View getItemView(int position, View convertView, ViewGroup viewGroup) {
		MediaFileItem item = (MediaFileItem) this.getItem(position);
		if (item == null) {
			NetDiskLog.i(TAG, "getItemView-----");
			return null;
		}

		final Cache c;
		// A Cache holding the thumbnail view is created only for a new cell, and recycled cells
		// get it back from their tag.
		if (convertView == null) {
			convertView = new GridCheckableLayout(mContext, true);
			((GridCheckableLayout) convertView).mThumbnail.setAdjustViewBounds(false);
			((GridCheckableLayout) convertView).mThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			((GridCheckableLayout) convertView).setChoiceMode(mMode);
			c = new Cache();
			c.thumbnail = ((GridCheckableLayout) convertView).mThumbnail;
			convertView.setTag(c);
		} else {
			c = (Cache) convertView.getTag();
		}

		if (convertView instanceof GridCheckableLayout) {
			GridCheckableLayout rel = (GridCheckableLayout) convertView;
			// 2: 多选模式
			if (getChoiceMode() == 2) {
				rel.setChecked(getGridView().hasCheckId(position));
				NetDiskLog.i(TAG, "getItemView----CHOICE_MODE_MULTIPLE-");
			} else {
				rel.setChoiceMode(0);
				NetDiskLog.i(TAG, "getItemView----CHOICE_MODE_NONE-");
			}
			// The ImageView is tagged with the path of the file it now shows, which changes as
			// cells are recycled.
			c.thumbnail.setTag(item.getFilePath());
			Bitmap bitmap = ThumbnailUtil.getInstance().getLocalGridCache(item.getFilePath());
			// On a cache miss the placeholder stays visible until the queued task delivers a
			// bitmap.
			if (bitmap == null) {
				c.thumbnail.setImageResource(R.drawable.icon_list_large_image_no_shadow);
				addLoadingTask(item, c.thumbnail, position);
			} else {
				c.thumbnail.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	public int getChoiceMode() {
		return mChoiceMode;
	}

	public GridViewEx getGridView() {
		return mGridView;
	}

	/**
	 * 设置选择模式，只接受0（无选择）和2（多选）
	 *
	 * @param choiceMode
	 */
	public void setChoiceMode(final int choiceMode) {
		// Only 0 and 2 are applied to both the adapter and the grid, followed by a redraw; any
		// other value, such as 1, is ignored.
		switch (choiceMode) {
		case 0:
		case 2:
			mChoiceMode = choiceMode;
			mGridView.setChoiceMode(choiceMode);
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * ScrollListener里面监听当前的可视的View范围
	 *
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		currentFirstVisibleItem.setData(firstVisibleItem);
		currentVisibleItemCount.setData(visibleItemCount);
	}

	/**
	 * scrollstate 静止状态为0, 与缩略图加载有关
	 *
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Only 0 counts as idle; every other scroll state sets the scrolling flag.
		if (scrollState == 0) {
			isScrollState.setData(false);
		} else {
			isScrollState.setData(true);
		}
	}

	/**
	 * 为ImageView添加缩略图加载任务
	 *
	 * @param item
	 * @param imageView
	 * @param filePosition
	 */
	protected void addLoadingTask(final MediaFileItem item, final ImageView imageView, int filePosition) {
		// Wraps the item with mMode, its target view and its position; the inherited
		// mThumbnailLoadedListener and this adapter go to the task.
		ThumbnailUtil.WeakMediaItem mediaItem = ThumbnailUtil.createWeakMediaItem(item, mMode, imageView, filePosition);
		mThumbnailUtil.addtoTask(mediaItem, mThumbnailLoadedListener, this);
	}

	class Cache {
		ImageView thumbnail;
	}

	@Override
	public int getFirstVisibleItem() {
		return currentFirstVisibleItem.getData();
	}

	@Override
	public int getVisibleItemCount() {
		return currentVisibleItemCount.getData();
	}

	@Override
	public boolean isScrollState() {
		return isScrollState.getData();
	}

	@Override
	protected void sortList() {
		// Reorders mItemList in place by FileMTimeComparator.
		Collections.sort(mItemList, new FileComparator.FileMTimeComparator());
	}

}
