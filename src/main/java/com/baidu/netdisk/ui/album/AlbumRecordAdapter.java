/*
 * Fills a grid with items that may carry a TransferTask as their tag, each drawn as an
 * AlbumTaskView with a thumbnail and cancel and start controls. Thumbnails follow the same path as
 * the plain album grid: a cached bitmap is shown at once, otherwise a placeholder is shown and a
 * ThumbnailUtil task is queued, with this adapter reporting scroll position and state through the
 * ViewPositionHelper getters. Cancel asks TaskManager to cancel the task by id and then posts two
 * messages to the inherited mHandler so the item leaves the task list and rejoins the local list;
 * start asks TaskManager to resume the task. Items without a task show only a thumbnail.
 */
package com.baidu.netdisk.ui.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.netdisk.pickfile.AbstractFileListAdapter;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;

public class AlbumRecordAdapter extends AbstractFileListAdapter implements
        AbsListView.OnScrollListener, ThumbnailUtil.ViewPositionHelper {

    private static final String TAG = "AlbumRecordAdapter";

    private Context mContext;

    private MediaDataProvider provider;

    private GridView mGridView;

    /**
     * When true, each newly created cell hides all of its function items.
     */
    private boolean mHideFunItems;

    private int mMode;

    protected Handler mStateHandler;

    private ThumbnailUtil mThumbnailUtil;


    /**
     * Written by the scroll callbacks and read back by the thumbnail loader through the
     * ViewPositionHelper getters.
     */
    private SynchronizedDataHolder<Integer> currentFirstVisibleItem = new SynchronizedDataHolder<Integer>(
            0);

    private SynchronizedDataHolder<Integer> currentVisibleItemCount = new SynchronizedDataHolder<Integer>(
            0);

    private SynchronizedDataHolder<Boolean> isScrollState = new SynchronizedDataHolder<Boolean>(
            false);

    /**
     * mMode is fixed at 1 and passed to every thumbnail task.
     */
    public AlbumRecordAdapter(Activity aContext, MediaDataProvider p,
                              GridView aListView, boolean aHideFunItems) {
        mContext = aContext;
        provider = p;
        mGridView = aListView;
        mHideFunItems = aHideFunItems;
        mMode = 1;
        mThumbnailUtil = ThumbnailUtil.getInstance();
        mGridView.setOnScrollListener(this);
        notifyDataSetChanged();
    }

    @Override
    protected void sortList() {
    }

    @Override
    public int getCount() {
        // A missing provider shows as an empty grid.
        return provider != null ? provider.getCount() : 0;
    }

    @Override
    public Object getItem(int aPosition) {
        // Negative positions give null here; positions past the end are left to the provider.
        return (provider != null && aPosition >= 0) ? provider
                .getItem(aPosition) : null;
    }

    @Override
    public View getItemView(final int position, View convertView,
            ViewGroup viewGroup) {
        final MediaFileItem item = (MediaFileItem) getItem(position);
        if (item == null) {
            NetDiskLog.i(TAG, "getItemView-----");
            return null;
        }
        // The item's tag must be a TransferTask or null; a tag of another type throws
        // ClassCastException here.
        final TransferTask task = (TransferTask) item.getTag();
        Cache viewCache = null;

        // A new cell is built once and tagged with a Cache; a recycled cell already carries that
        // tag.
        if (convertView == null) {
            convertView = new AlbumTaskView(mContext);
            if (mHideFunItems) {
                ((AlbumTaskView) convertView).hideAllFunItems();
            }
            viewCache = new Cache();
            viewCache.thumbnail = ((AlbumTaskView) convertView).getThumbnail();
            viewCache.task = task;
            convertView.setTag(viewCache);
        } else {
            viewCache = (Cache) convertView.getTag();
        }

        if (convertView instanceof AlbumTaskView) {
            AlbumTaskView child = (AlbumTaskView) convertView;
            // The path tag is set on every bind because a recycled ImageView may still carry the
            // previous item's path.
            child.getThumbnail().setTag(item.getFilePath());
            Bitmap bitmap = ThumbnailUtil.getInstance().getLocalGridCache(item.getFilePath());
            // On a cache miss the placeholder stays visible until the queued task produces a
            // bitmap.
            if (bitmap == null) {
                viewCache.thumbnail.setImageResource(R.drawable.icon_list_large_image);
                addLoadingTask(item, viewCache.thumbnail, position);
            } else {
                viewCache.thumbnail.setImageBitmap(bitmap);
            }
        }
        // The listeners below capture this item and task, so they are only bound when a task
        // exists.
        if (task == null) {
            return convertView;
        }
        ((AlbumTaskView) convertView)
                .setCancelClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The task is cancelled first; if that throws, neither message is sent
                            // and only the error is logged.
                            TaskManager.getInstance(mContext).cancelTask(
                                    task.mTaskId);
                            // The removal message is sent before the add message, so the receiver
                            // handles them in that order.
                            Message msg = mHandler
                                    .obtainMessage(AlbumActivity.MSG_REMOVE_FROM_TASK);
                            msg.obj = item;
                            mHandler.sendMessage(msg);
                            msg = mHandler
                                    .obtainMessage(AlbumActivity.MSG_ADD_ITEM_TO_LOCAL);
                            msg.obj = item;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            NetDiskLog.e(TAG,
                                    "cancel click error:" + e.toString());
                        }
                    }
                });
        ((AlbumTaskView) convertView)
                .setStartClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Failures are logged and leave the item's view unchanged.
                            TaskManager.getInstance(mContext).startTask(
                                    task.mTaskId);
                        } catch (Exception e) {
                            NetDiskLog.e(TAG,
                                    "start click error:" + e.toString());
                        }
                    }
                });
        return convertView;
    }


    public GridView getGridView() {
        return mGridView;
    }

    public void setTaskHandler(Handler aHandler) {
        mStateHandler = aHandler;
    }

    class Cache {
        TransferTask task;

        ImageView thumbnail;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        //保存最新值
        currentFirstVisibleItem.setData(firstVisibleItem);
        currentVisibleItemCount.setData(visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Any state other than idle, whether touch scrolling or a fling, counts as scrolling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScrollState.setData(false);
        } else {
            isScrollState.setData(true);
        }
    }

    /**
     * Bundles the item, mode, target view and position into one task, passing the inherited
     * loaded-listener and this adapter as the position helper.
     */
    private void addLoadingTask(MediaFileItem item, ImageView thumbnail, int position) {
        ThumbnailUtil.WeakMediaItem weakRef = ThumbnailUtil.createWeakMediaItem(item, mMode,
                thumbnail, position);
        mThumbnailUtil.addtoTask(weakRef, mThumbnailLoadedListener, this);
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
}
