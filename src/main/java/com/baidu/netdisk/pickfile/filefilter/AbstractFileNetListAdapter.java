/*
 * Adapts a list of FileWrapper entries into directory rows, each a CheckableDirectoryItemView
 * showing the entry's icon and name with choice mode off and the indicator hidden. Data arrives
 * through setData, which swaps the list reference, or through addOrReplaceFileItems, which hands
 * off to the inherited refreshFragmentItems. removeFileItems empties the list in place. Finished
 * thumbnails are forwarded as messages to the UI Handler given to setUIHandler.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.pickfile.CheckableDirectoryItemView;
import com.baidu.netdisk.pickfile.NoCheckableItemView;
import com.baidu.netdisk.ui.filelistcache.ViewAdapter;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;

public class AbstractFileNetListAdapter extends ViewAdapter 
{
    public static final int LIST_MODE = 0;

    public static final int GRID_MODE = LIST_MODE + 1;
    
    protected boolean mNotViewState = true;
    protected ThumbnailUtil mThumbnailLoader;

    //param:    item, in the list who want to get the thumbnail icon
    protected ThumbnailUtil.ThumbnailListener mThumbnailLoadedListener
            = new ThumbnailUtil.ThumbnailListener()
    {   
        //param:    item, with the thumbnail icon in it 
        @Override
        public void finish(ThumbnailUtil.IItem item)
        {   
            // The listener does no view work itself; until setUIHandler is called, a finished
            // thumbnail is dropped here instead of being posted as message 2 with the item as obj.
            if(mHandler == null) {
                return;
            }
            Message msg = mHandler.obtainMessage(2);
            msg.obj = item;
            msg.sendToTarget();
        }

        @Override
        public void refresh()
        {
        
        }
    };
	/**
	 * Set only through setUIHandler and read by the thumbnail listener.
	 */
	protected Handler mHandler;
    
    public AbstractFileNetListAdapter(Context context, ArrayList<FileWrapper> items)
    {
        super(context, items);
    }
    
    public void setUIHandler(Handler uiHandler){
    	mHandler = uiHandler;
    }
    
    public void setData(ArrayList<FileWrapper> aItemList) 
    {
        // Keeps the caller's list itself, not a copy, so later changes to that list, and
        // removeFileItems clearing it, are shared with the caller.
        this.mItems = aItemList;
        notifyDataSetChanged();
    }

    public void addOrReplaceFileItems(String currentPath, 
    		ArrayList<FileWrapper> fileItems, boolean fromNet, boolean isEndOfRefresh,boolean isFirstPage) 
    {
        refreshFragmentItems(currentPath, fileItems, fromNet, isEndOfRefresh,isFirstPage);
    }

    public void removeFileItems() 
    {        
        if (mItems != null)
        {
            mItems.clear();
        }
                
        notifyDataSetChanged();
    }

    public AbstractFileNetListAdapter(Context context, String currentPath, 
    		ArrayList<FileWrapper> items, boolean replaceWithServerItem) {
		super(context,currentPath,items,replaceWithServerItem);
	}

	@Override
    public long getItemId(int position) 
    {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        return getItemView(position, convertView, parent);
    }

    public void setNotViewState(boolean aNotViewState)
    {
        mNotViewState = aNotViewState;
        
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) 
    {
    	final FileWrapper item = mItems.get(position);
        String name = item.getName();
        String path = item.getFilePath();
        // "/apps" must match exactly while "/apps/" ignores case, so "/APPS/" gets the app-data
        // label but "/APPS" keeps its own name; the album path follows the same rule.
        if("/apps".equals(path) || path.equalsIgnoreCase("/apps/")){
        	name = mContext.getResources().getString(R.string.my_app_data);
        }else if("/apps/album".equals(path) || path.equalsIgnoreCase("/apps/album/")){
        	name = mContext.getResources().getString(R.string.baidu_album);
		} 

        // A recycled view is reused unless it is a NoCheckableItemView; the casts below treat
        // every other reused view as a CheckableDirectoryItemView.
        if (convertView==null || convertView instanceof NoCheckableItemView){
        	convertView = new CheckableDirectoryItemView(NetDiskApplication.getInstance());
        }
        ((CheckableDirectoryItemView)convertView).setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        ((CheckableDirectoryItemView)convertView).getIcon().setImageResource(item.getIcon(0));
        ((CheckableDirectoryItemView)convertView).getTextViewFileName().setText(name);
        ((CheckableDirectoryItemView)convertView).getIndicator().setVisibility(View.GONE);
        return convertView;
    }
}
