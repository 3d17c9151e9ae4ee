/*
 * Keeps a list view and a grid view for file adapters and shows only the one that matches mMode,
 * sending adapter, visibility and checked-item calls to that view. switchMode flips the mode,
 * swaps visibility, updates the menu label and icon, saves the mode through Setting, and reports
 * the previous adapter's items to the ViewSwitcherListener. Thumbnail loading reports back through
 * mThumbnailListener, which posts messages to mUIhandler so that view updates run on the handler's
 * thread. A finished download is applied to its ImageView only while the view's tag still matches
 * the item.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.ui.filelistcache.ViewAdapter;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridViewEx;
import com.yi.widget.ListViewEx;

import java.util.ArrayList;

public class ViewModeSwitcher {
    public static final int LIST_MODE = 0;

    public static final int GRID_MODE = 1;

    /**
     * Message codes sent by mThumbnailListener and handled by mUIhandler.
     */
    public static final int DOWNLOAD_FINISH = 1;

    public static final int LOAD_URL_FINISH = 2;

    private static final String TAG = "ViewModeSwitcher";

    private Context context;

    protected ListViewEx mListView;

    protected GridViewEx mGridView;

    protected ViewAdapter mListAdapter;

    protected ViewAdapter mGridAdapter;

    protected int mMode = LIST_MODE;

    /**
     * The menu label and icon describe the mode the user can switch to, so list mode starts with
     * the grid entry; switchMode swaps both.
     */
    protected int mMenuResId = R.string.menu_view_mode_grid;

    protected int mMenuIconResId = R.drawable.yi_ic_menubar_thumbnail;

    private ViewSwitcherListener listener;

    /**
     * Created without a Looper, so it delivers to the thread that constructs the switcher;
     * handleMessage touches views, so that needs to be the UI thread.
     */
    private Handler mUIhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FINISH: {
                    refreshView((ThumbnailUtil.WeakItem) msg.obj);
                    break;
                }
                // Only the adapter of the current mode is refreshed, and nothing happens when that
                // view has no adapter.
                case LOAD_URL_FINISH: {
                    ViewAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataChange();
                        NetDiskLog.i(TAG, "adapter data change");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Thumbnail callbacks may arrive on a worker thread, so they only wrap the result in a message
     * for mUIhandler and never touch views directly.
     */
    ThumbnailUtil.ThumbnailListener mThumbnailListener = new ThumbnailUtil.ThumbnailListener() {

        @Override
        public void finish(ThumbnailUtil.IItem weakReference) {
            Message msg = mUIhandler.obtainMessage(DOWNLOAD_FINISH);
            msg.obj = weakReference;
            msg.sendToTarget();
        }

        @Override
        public void refresh() {
            Message msg = mUIhandler.obtainMessage(LOAD_URL_FINISH);
            msg.sendToTarget();
        }

    };

    public ViewModeSwitcher(Context context, ViewSwitcherListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setViewSwitcherListener(ViewSwitcherListener listener) {
        this.listener = listener;
    }

    /**
     * Only the adapter of the current mode receives the loaded flag for curPath, and a null
     * adapter is skipped.
     */
    protected void setDbLoaded(String curPath, boolean loaded) {
        if (mMode == LIST_MODE) {
            if (mListAdapter != null) {
                mListAdapter.setListLoaded(curPath, loaded);
            }
        } else {
            if (mGridAdapter != null) {
                mGridAdapter.setListLoaded(curPath, loaded);
            }
        }
    }

    /**
     * A missing adapter counts as empty, so this returns true before any adapter has been set.
     */
    protected boolean isAdapterEmpty() {
        boolean empty = false;
        if (mMode == LIST_MODE) {
            if (mListAdapter == null
                    || (mListAdapter != null && mListAdapter.getCount() == 0)) {
                empty = true;
            }
        } else {
            if (mGridAdapter == null
                    || (mGridAdapter != null && mGridAdapter.getCount() == 0)) {
                empty = true;
            }
        }
        return empty;
    }

    /**
     * Returns 0 when the lookup throws or the mode is neither value, and this cannot be told apart
     * from a real position 0.
     */
    public int getPositionForView(View view) {
        int pos = 0;
        try {
            if (mMode == LIST_MODE) {
                pos = mListView.getPositionForView(view);
            } else if (mMode == GRID_MODE) {
                pos = mGridView.getPositionForView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    private void viewChange(int mode, ArrayList<FileWrapper> items) {
        if (listener != null) {
            listener.onViewModeChanged(mode, items);
        }
    }

    public void setVisibility(int visibility) {
        if (mMode == LIST_MODE) {
            setListVisibility(visibility);
        } else if (mMode == GRID_MODE) {
            setGridVisibility(visibility);
        }
    }

    /**
     * Falls back to VISIBLE when the active view has not been set.
     */
    public int getVisiblily() {
        if (mMode == LIST_MODE) {
            if (mListView != null) {
                return mListView.getVisibility();
            }
        } else if (mMode == GRID_MODE) {
            if (mGridView != null) {
                return mGridView.getVisibility();
            }
        }
        return View.VISIBLE;
    }

    private void setListVisibility(int visibility) {
        if (mListView != null) {
            mListView.setVisibility(visibility);
        }
    }

    private void setGridVisibility(int visibility) {
        if (mGridView != null) {
            mGridView.setVisibility(visibility);
        }
    }

    public int getViewMode() {
        return mMode;
    }

    public void setViewMode(int mode) {
        // Invalid modes and the current mode are ignored; with only two modes, one toggle always
        // lands on the requested one.
        if ((mode == LIST_MODE || mode == GRID_MODE) && mode != mMode) {
            switchMode();
        }
    }

    protected void switchMode() {
        // The adapter is read before mMode changes, so getAdapter returns the adapter of the view
        // being hidden, and its items are the ones handed to the listener.
        ViewAdapter adapter = getAdapter();
        if (mMode == LIST_MODE) {
            mMode = GRID_MODE;
            setListVisibility(View.GONE);
            setGridVisibility(View.VISIBLE);
            mMenuResId = R.string.menu_view_mode_list;
            mMenuIconResId = R.drawable.yi_ic_menubar_list;
        } else {
            mMode = LIST_MODE;
            setListVisibility(View.VISIBLE);
            setGridVisibility(View.GONE);
            mMenuResId = R.string.menu_view_mode_grid;
            mMenuIconResId = R.drawable.yi_ic_menubar_thumbnail;
        }
        // Persists the new mode through Setting before the listener is notified.
        Setting.saveMode(context, mMode);

        // The listener is skipped when there is no adapter or the adapter has no item list.
        if (adapter != null && adapter.getItems() != null) {
            viewChange(mMode, adapter.getItems());
        }
    }

    public ListViewEx getListView() {
        return mListView;
    }

    public GridViewEx getGridView() {
        return mGridView;
    }

    public ViewAdapter getAdapter() {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // the wrapped adapter is unwrapped before the type check. The grid path has no such
        // wrapper.
        if (mMode == LIST_MODE) {
            if (mListView != null) {
                ListAdapter listAdapter = mListView.getAdapter();
                if (listAdapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) listAdapter;
                    listAdapter = hAdapter.getWrappedAdapter();
                    if (listAdapter instanceof ViewAdapter) {
                        return (ViewAdapter) listAdapter;
                    }
                } else if (listAdapter instanceof ViewAdapter) {
                    return (ViewAdapter) listAdapter;
                }
            }
        } else if (mMode == GRID_MODE) {
            if (mGridView != null) {
                ListAdapter listAdapter = mGridView.getAdapter();
                if (listAdapter instanceof ViewAdapter) {
                    return (ViewAdapter) listAdapter;
                }
            }
        }
        return null;
    }

    public void setAdapter(ViewAdapter adapter) {
        // A non-null adapter goes only to the view of the current mode, while null clears both.
        // For example, in GRID_MODE setAdapter(a) sets only the grid, and setAdapter(null)
        // detaches both the list and the grid.
        if ((mMode == LIST_MODE || adapter == null) && mListView != null) {
            mListView.setAdapter(adapter);
        }

        if ((mMode == GRID_MODE || adapter == null) && mGridView != null) {
            mGridView.setAdapter(adapter);
        }
    }

    public SparseBooleanArray getCheckedItemPositions() {
        if (mMode == LIST_MODE && mListView != null) {
            return mListView.getCheckedItemPositions();
        } else if (mMode == GRID_MODE && mGridView != null) {
            return mGridView.getCheckedItemPositions();
        }
        return null;
    }

    public void setAllItemChecked(boolean checked) {
        if (mMode == LIST_MODE && mListView != null) {
            mListView.setAllItemChecked(checked);
        } else if (mMode == GRID_MODE && mGridView != null) {
            mGridView.setAllItemChecked(checked);
        }
    }

    public void setCurrentItemChecked(int position) {
        if (mMode == LIST_MODE && mListView != null) {
            mListView.setCurrentItemChecked(position);
        } else if (mMode == GRID_MODE && mGridView != null) {
            mGridView.setCurrentItemChecked(position);
        }
    }

    public void setChoiceMode(int choiceMode) {
        if (mMode == LIST_MODE && mListView != null) {
            mListView.setChoiceMode(choiceMode);
        } else if (mMode == GRID_MODE && mGridView != null) {
            mGridView.setChoiceMode(choiceMode);
        }
    }

    public int getChoiceMode() {
        if (mMode == LIST_MODE && mListView != null) {
            return mListView.getChoiceMode();
        } else if (mMode == GRID_MODE && mGridView != null) {
            return mGridView.getChoiceMode();
        }
        // With no active view the result is CHOICE_MODE_NONE, the same as a view that allows no
        // selection.
        return ListView.CHOICE_MODE_NONE;
    }

    /**
     * The item holds weak references, so the ImageView may already be gone; in that case the
     * method logs and returns.
     */
    private void refreshView(ThumbnailUtil.WeakItem weakReference) {
        FileWrapper item = (FileWrapper) weakReference.getItem();
        int mode = weakReference.getMode();
        ImageView view = weakReference.getView();
        if (item != null) {

            if (view == null) {
                NetDiskLog.i(TAG, "view == null, it may be recycled by gc or not visible. "
                        + item.getName());
                return;
            }

            Bitmap drawable = ThumbnailUtil.getInstance().getCache(item, mode);
            // On a cache miss the download is queued again, but only if the view's tag still
            // equals this item's tag, because list rows are recycled and the tag ties a view to
            // the item it shows.
            if (drawable == null) {
                if (item.getTag().equals(view.getTag())) {
                    ThumbnailUtil.getInstance().addtoTask(item, mode, view, mThumbnailListener);
                }
                NetDiskLog.i(TAG, "drawable == null " + item.getName());
                return;
            }

            // Both modes set the bitmap the same way: only when the view's tag still equals the
            // item's tag, so a recycled view never receives another item's thumbnail.
            if (mode == 0) {
                if (view != null) {
                    if (item.getTag().equals(view.getTag())) {
                        view.setImageBitmap(drawable);
                    } else {
                        NetDiskLog.i(TAG,
                                "tag not equal, so imageview drawable cann't be changed. "
                                        + item.getName());
                    }
                }

            } else {
                if (view != null) {
                    if (item.getTag().equals(view.getTag())) {
                        view.setImageBitmap(drawable);
                    } else {
                        NetDiskLog.i(TAG,
                               "tag not equal, so imageview drawable cann't be changed. "
                                        + item.getName());
                    }
                }
            }
        }
    }
}
