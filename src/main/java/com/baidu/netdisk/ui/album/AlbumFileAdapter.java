/*
 * Fills a grid with thumbnails for the media items of a MediaDataProvider, with optional
 * multi-selection check marks. Each cell is a GridCheckableLayout whose ImageView gets the item's
 * file path as its tag; a cached bitmap is shown at once, otherwise a placeholder is shown and a
 * load task is queued with ThumbnailUtil. The adapter is also the grid's scroll listener and the
 * ViewPositionHelper handed to ThumbnailUtil: the scroll callbacks store the first visible
 * position, visible count and scrolling flag, and the helper getters read them back. Choice mode
 * changes go through setChoiceMode so the adapter and grid stay in step.
 */
package com.baidu.netdisk.ui.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.netdisk.pickfile.AbstractFileListAdapter;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridCheckableLayout;
import com.yi.widget.GridViewEx;

public class AlbumFileAdapter extends AbstractFileListAdapter implements
        AbsListView.OnScrollListener,ThumbnailUtil.ViewPositionHelper {

    private static final String TAG = "AlbumFileAdapter";

    private Context mContext;

    private MediaDataProvider provider;

    private GridViewEx mGridView;

    private int mMode;

    private int mChoiceMode;

    private ThumbnailUtil mThumbnailUtil;

    /**
     * These holders are written by the scroll callbacks and read back through the
     * ViewPositionHelper getters by the thumbnail loading code.
     */
    private SynchronizedDataHolder<Integer> currentFirstVisibleItem = new SynchronizedDataHolder<Integer>(
            0);

    private SynchronizedDataHolder<Integer> currentVisibleItemCount = new SynchronizedDataHolder<Integer>(
            0);

    private SynchronizedDataHolder<Boolean> isScrollState = new SynchronizedDataHolder<Boolean>(
            false);

    /**
     * The grid is cast to GridViewEx, so a plain GridView here throws ClassCastException; mMode is
     * fixed at 1 and is given both to new cells and to thumbnail tasks.
     */
    public AlbumFileAdapter(Activity aContext, MediaDataProvider p, GridView aListView) {
        mContext = aContext;
        provider = p;
        mGridView = (GridViewEx) aListView;
        mMode = 1;
        mChoiceMode = AbsListView.CHOICE_MODE_NONE;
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
        Cache viewCache = null;
        // A new cell is configured once and tagged with a Cache holding its ImageView; a recycled
        // cell already carries that tag.
        if (convertView == null) {
            convertView = new GridCheckableLayout(mContext,
                    R.layout.photo_gridview_item);
            ((GridCheckableLayout) convertView).mThumbnail.setAdjustViewBounds(false);
            ((GridCheckableLayout) convertView).mThumbnail
                    .setScaleType(ImageView.ScaleType.FIT_XY);
            ((GridCheckableLayout) convertView).setChoiceMode(mMode);
            viewCache = new Cache();
            viewCache.thumbnail = ((GridCheckableLayout) convertView).mThumbnail;
            convertView.setTag(viewCache);
        } else {
            viewCache = (Cache) convertView.getTag();
        }
        if (convertView instanceof GridCheckableLayout) {
            GridCheckableLayout child = (GridCheckableLayout) convertView;
            // In multiple mode the checked state is looked up by position in the grid, so recycled
            // cells show the right mark; in any other mode the cell's own choice mode is turned
            // off.
            if (getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
                child.setChecked(getGridView().hasCheckId(
                        position));
            } else {
                child.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            }
            // The tag is set on every bind because a recycled ImageView may still carry the path
            // of the item it showed before.
            viewCache.thumbnail.setTag(item.getFilePath());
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
        return convertView;
    }

    public int getChoiceMode() {
        return mChoiceMode;
    }

    public GridViewEx getGridView() {
        return mGridView;
    }

    /**
     * Only MULTIPLE and NONE are accepted; any other mode, such as single choice, is ignored, and
     * the redraw lets cells pick up the new mode.
     */
    public void setChoiceMode(int aChoiceMode) {
        switch (aChoiceMode) {
            case AbsListView.CHOICE_MODE_MULTIPLE:
            case AbsListView.CHOICE_MODE_NONE:
                mChoiceMode = aChoiceMode;
                mGridView.setChoiceMode(aChoiceMode);
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    class Cache {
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
     * Bundles the item, mode, target view and position into one task and passes the inherited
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
