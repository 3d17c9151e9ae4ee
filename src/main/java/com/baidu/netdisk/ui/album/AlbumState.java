/*
 * Holds the data for one album screen state: an upper and a lower grid, each backed by an item
 * list exposed to its adapter through a MediaDataProvider, plus optional empty-state labels. Each
 * side also keeps a pending-removal list: removing an item that is not present records it, and a
 * later add of an equal item consumes that record instead of adding it, so a remove that arrives
 * before its add still leaves the item out. List changes lock on this instance and do not refresh
 * anything; callers follow them with one of the notify methods, which refresh the adapters and
 * show or hide the empty labels. Subclasses supply the lifecycle hooks and the view id.
 */
package com.baidu.netdisk.ui.album;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.netdisk.pickfile.AbstractFileListAdapter;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.yi.widget.GridViewEx;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AlbumState {
    protected GridView mUpGridView;

    protected GridView mDownGridView;

    protected AbstractFileListAdapter mUpListAdapter;

    protected AbstractFileListAdapter mDownListAdapter;

    protected View mRootView;

    protected ArrayList<MediaFileItem> mUpGridItems = new ArrayList<MediaFileItem>();

    protected ArrayList<MediaFileItem> mDownGridItems = new ArrayList<MediaFileItem>();

    /**
     * Items removed before they were added; matching here and in the item lists uses
     * MediaFileItem.equals via ArrayList.remove.
     */
    protected ArrayList<MediaFileItem> mUpRemovedFiles = new ArrayList<MediaFileItem>();

    protected ArrayList<MediaFileItem> mDownRemovedFiles = new ArrayList<MediaFileItem>();

    protected TextView mEmtpyViewUp;

    protected TextView mEmtpyViewDown;

    /**
     * Positions at or past the end give null; adapters filter out negative positions before
     * calling.
     */
    protected MediaDataProvider mGridDataProviderDown = new MediaDataProvider() {

        @Override
        public int getCount() {
            return mDownGridItems.size();
        }

        @Override
        public MediaFileItem getItem(int position) {
            return position < mDownGridItems.size() ? mDownGridItems
                    .get(position) : null;
        }
    };

    protected MediaDataProvider mGridDataProviderUp = new MediaDataProvider() {

        @Override
        public int getCount() {
            return mUpGridItems.size();
        }

        @Override
        public MediaFileItem getItem(int position) {
            return position < mUpGridItems.size() ? mUpGridItems.get(position)
                    : null;
        }
    };

    abstract void onStart();

    abstract void onStop();

    abstract void onItemClick();

    abstract void onFinish();

    abstract int getViewID();

    public int getUpCount() {
        return mGridDataProviderUp.getCount();
    }

    public int getDownCount() {
        return mGridDataProviderDown.getCount();
    }

    /**
     * Only the upper adapter is returned; the lower one is reachable only through the field.
     */
    public AbstractFileListAdapter getAdapter() {
        return mUpListAdapter;
    }

    public void setUpGridView(GridViewEx aGridView) {
        mUpGridView = aGridView;
    }

    public void setDownGridView(GridViewEx aGridView) {
        mDownGridView = aGridView;
    }

    public void setRootView(View aRootView) {
        mRootView = aRootView;
    }

    public GridView getGridView() {
        return mUpGridView;
    }

    /**
     * Refreshes both adapters, then recomputes both empty labels from the item counts.
     */
    public void notifyDataSetChanged() {
        if (mUpListAdapter != null) {
            mUpListAdapter.notifyDataSetChanged();
        }
        if (mDownListAdapter != null) {
            mDownListAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    public void notifyUpDataSetChanged() {
        if (mUpListAdapter != null) {
            mUpListAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    public void notifyDownDataSetChanged() {
        if (mDownListAdapter != null) {
            mDownListAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Example: removeUpItem(x) while x is absent stores x and returns false; a following
     * addUpFileItem(x) consumes that record and returns false, so x is not shown, while a second
     * add of x would add it.
     */
    public boolean addUpFileItem(MediaFileItem aItem) {
        synchronized (this) {
            // Skip items that were removed before they were added
            if (mUpRemovedFiles.remove(aItem)) {
                return false;
            } else {
                return mUpGridItems.add(aItem);
            }
        }
    }

    public boolean addDownFileItem(MediaFileItem aItem) {
        synchronized (this) {
            // Skip items that were removed before they were added
            if (mDownRemovedFiles.remove(aItem)) {
                return false;
            } else {
                return mDownGridItems.add(aItem);
            }
        }
    }

    /**
     * A null list is ignored; an exception mid-loop is printed and leaves the items handled so far
     * in place.
     */
    public void addDownItems(ArrayList<MediaFileItem> aItems) {
        synchronized (this) {
            try {
                if (aItems != null) {
                    Iterator<MediaFileItem> it = aItems.iterator();
                    while (it.hasNext()) {
                        MediaFileItem item = it.next();
                        // Skip items that were removed before they were added
                        if (!mDownRemovedFiles.remove(item)) {
                            mDownGridItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rule as addDownItems: each item that matches a pending removal consumes it instead of
     * being added.
     */
    public void addUpItems(ArrayList<MediaFileItem> aItems) {
        synchronized (this) {
            try {
                if (aItems != null) {
                    Iterator<MediaFileItem> it = aItems.iterator();
                    while (it.hasNext()) {
                        MediaFileItem item = it.next();
                        if (!mUpRemovedFiles.remove(item)) {
                            mUpGridItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the item was present; otherwise the removal is remembered for a later
     * add.
     */
    public boolean removeDownItem(MediaFileItem aItem) {
        synchronized (this) {
            if (!mDownGridItems.remove(aItem)) {
                mDownRemovedFiles.add(aItem);
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean removeUpItem(MediaFileItem aItem) {
        synchronized (this) {
            if (!mUpGridItems.remove(aItem)) {
                mUpRemovedFiles.add(aItem);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The list must not be null; the result is true if at least one item was actually removed, and
     * items not present become pending removals.
     */
    public boolean removeUpItems(ArrayList<MediaFileItem> aItems) {
        boolean changed = false;
        synchronized (this) {
            Iterator<MediaFileItem> it = aItems.iterator();
            while (it.hasNext()) {
                MediaFileItem item = it.next();
                if (!mUpGridItems.remove(item)) {
                    mUpRemovedFiles.add(item);
                } else {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Pending removals are kept, and no adapter is refreshed until a notify method is called.
     */
    public void removeAllUpItems() {
        synchronized (this) {
            mUpGridItems.clear();
        }
    }

    public void setUpEmptyView(TextView aView) {
        mEmtpyViewUp = aView;
    }

    public void setDownEmptyView(TextView aView) {
        mEmtpyViewDown = aView;
    }

    /**
     * A label is shown when its side has zero items and hidden otherwise; labels that were never
     * set are skipped.
     */
    public void updateEmptyView() {
        if (mEmtpyViewUp != null) {
            if (mGridDataProviderUp.getCount() == 0) {
                mEmtpyViewUp.setVisibility(View.VISIBLE);
            } else {
                mEmtpyViewUp.setVisibility(View.GONE);
            }
        }
        if (mEmtpyViewDown != null) {
            if (mGridDataProviderDown.getCount() == 0) {
                mEmtpyViewDown.setVisibility(View.VISIBLE);
            } else {
                mEmtpyViewDown.setVisibility(View.GONE);
            }
        }
    }
}
