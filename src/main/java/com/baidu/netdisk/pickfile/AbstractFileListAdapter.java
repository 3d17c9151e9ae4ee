/*
 * Base list adapter that holds the FileItem rows shown in a ListView and leaves row views and
 * ordering to subclasses through getItemView and sortList. Rows arrive through
 * addOrReplaceFileItems, which keeps mItemList and mItemPathSet in step so each file path appears
 * once, and then sorts. Finished thumbnails are relayed to the UI handler set by setUIHandler.
 * setNotViewState and removeFileItems force the list to redraw.
 */
package com.baidu.netdisk.pickfile;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.netdisk.util.ThumbnailUtil;
import com.yi.widget.ListViewEx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 文件列表适配器的基类
 */
public abstract class AbstractFileListAdapter extends BaseAdapter {

    // 数据
    protected List<FileItem> mItemList;
	/**
	 * Holds exactly the paths of the items in mItemList. Every method that adds to or clears one
	 * must do the same to the other, or duplicates slip in or new items are wrongly rejected.
	 */
	protected HashSet<String> mItemPathSet = new HashSet<String>();// 辅助快速判断mItemList中是否存在指定路径的成员的

    // UI Handler
    protected Handler mHandler;

    // 此Adapter对应的ListView, 此值可能为null
    protected ListViewEx mListView;

    // 缩略图加载工具，此值可能为null
    protected ThumbnailUtil mThumbnailLoader;    

	//是否为非查看状态
    protected boolean mNotViewState = true;
    
    public void setUIHandler(final Handler aMainUIHandler) {
        mHandler = aMainUIHandler;
    }
    
	public List<FileItem> getData(){
		return mItemList;
	}
	
    public int getFileCount() {
    	int fileCount = 0;
    	if (mItemList != null) {
    		int size = mItemList.size();
    		for (int i = 0; i < size; i++) {
    			FileItem item = mItemList.get(i);
    			// Directories are skipped, so a list of two folders and three files gives 3.
    			if (item.getFileType() != FileItem.FileType.EDirectory) {
    				fileCount += 1;
    			}
    		}
    	}
    	return fileCount;
    }

	/**
	 * In add mode, an existing list A, B plus input B, C becomes A, B, C. Replace mode clears
	 * first and keeps B, C. Within the input, the first item for a path wins. The argument must
	 * not be null. It sorts but does not call notifyDataSetChanged, so the caller must refresh the
	 * view.
	 */
	public void addOrReplaceFileItems(final List<FileItem> aFileItemList, boolean isAddMode) {
        // On the first call the list is created here, and the path set is reset to match it.
        if (mItemList == null) {
            mItemList = new ArrayList<FileItem>();
            mItemPathSet.clear();
            
        } else if (!isAddMode) {
        	mItemList.clear();
        	mItemPathSet.clear();
        }
        
        FileItem temp;
        String path;
        int size = aFileItemList.size();
        for (int i = 0; i < size; i++) {
        	temp = aFileItemList.get(i);
        	path = temp.getFilePath();
        	
        	if (!mItemPathSet.contains(path)) {
        		mItemPathSet.add(path);
        		mItemList.add(temp);
        	}
        }

        // Ordering is left to the subclass and runs after every merge, even one that added
        // nothing.
        sortList();
	}
	
	public void removeFileItems() {
	    if (mItemList != null) {
	        mItemList.clear();
	        mItemPathSet.clear();
	    }

	    // Runs even when the list was never created, so the view always redraws as empty.
	    notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public Object getItem(final int aPosition) {
        // A position outside the list, or an absent list, gives null instead of throwing.
        return mItemList != null && aPosition >= 0 && aPosition < mItemList.size() ? mItemList
                .get(aPosition) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract void sortList();

    /**
     * 缩略图加载监听器
     */
    protected ThumbnailUtil.ThumbnailListener mThumbnailLoadedListener = new ThumbnailUtil.ThumbnailListener() {
        @Override
        public void refresh() {
        }

        @Override
        public void finish(final ThumbnailUtil.IItem aItem) {
            // 通知主线程缩略图加载完毕并刷新
            if (mHandler != null) {
                // Posts code 2 with the finished item so the refresh runs on the handler's thread.
                // With no handler set, the result is dropped.
                Message msg = mHandler.obtainMessage(2, aItem);
                msg.sendToTarget();
            }
        }
    };
    
    //设置是否为非查看状态并刷新列表
    public void setNotViewState(boolean aNotViewState) {
    	mNotViewState = aNotViewState;
    	notifyDataSetChanged();
    }
}
