/*
 * Loads file items from a database cursor in the background and streams them to mObserverHandler
 * as message 4, each carrying a FileItemsBean. Subclasses supply the cursor and turn each row into
 * a FileItem or null. An empty start message goes first, then one message per full batch, then one
 * marked STATE_FINISHED. Each message holds everything loaded so far. cancelLoading sets a flag
 * that stops the loop and any further messages.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.database.Cursor;
import android.os.Handler;

import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.ListFilesTask;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.File;
import java.util.ArrayList;

public  abstract class DBListFilesTask extends ListFilesTask
{
	public static final long LODED_COUNT_FROM_DB = 200;
	private static final String TAG = "TypeListFilesTask";
	/**
	 * Checked between rows and before each send.
	 */
	protected boolean isCanceled = false;
	protected String parentPath;
	
	public DBListFilesTask(Handler aHandler)
    {
        super(aHandler);
    }
	
	@Override
	protected void onProgressUpdate( Void... values )
	{
		super.onProgressUpdate(values);
	}
	
	public abstract Cursor createQueryCursor();

	@Override
	public boolean cancelLoading( boolean mayInterruptIfRunning )
	{
		this.cancel( mayInterruptIfRunning );
		// The loop and refreshCurrenFileItems read this flag, not isCancelled(), so it is what
		// stops the loading.
		isCanceled = true;
		return true;
	}

	@Override
	protected void onPreExecute()
	{
	}

	public abstract FileItem fetchCurrentFileItem(Cursor cursor);

	@Override
	protected Integer doInBackground(File... aTargetDirs)
	{
		NetDiskLog.i(TAG, "-------DBListFilesTask doInBackground-------- begin");
		mFileItemList = new ArrayList<FileItem>();
		Cursor cursor = null;
        try
        {
			cursor = createQueryCursor();
            if (cursor != null)
            {   
            	NetDiskLog.i(TAG, "-------cursor.getCount()--------"+cursor.getCount());
            	ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
            	int state = FileItemsBean.STATE_START;
            	refreshCurrenFileItems(fileItemList,state);
    			// 2 is STATE_PROGRESS, so batches are sent as in progress and the check after the
    			// loop turns the last message into STATE_FINISHED.
    			state = 2;
            	int index = 0;
				while(cursor.moveToNext() && !isCanceled)
				{
					FileItem fileItem = fetchCurrentFileItem(cursor);
					if(fileItem!=null)
					{
						final String filePath = fileItem.getFilePath();
						// the app data and album folders go to the front of the batch
		    			if("/apps".equals(filePath) || filePath.equalsIgnoreCase("/apps/") || "/apps/album".equals(filePath) || filePath.equalsIgnoreCase("/apps/album/")){
		    				if(fileItemList.size()>0)
	    						fileItemList.add(0,fileItem);
    						else
						        fileItemList.add(fileItem);
		    			}else{
		    				fileItemList.add(fileItem);
		    			}
		    			index++;
		    			// index counts accepted rows since the last send and must exceed 200, so a
		    			// batch holds 201 items: 450 folders give messages with 201, 402 and then
		    			// all 450 items.
		    			if(index>LODED_COUNT_FROM_DB)
		    			{
		    				index = 0;
			    			if(fileItemList.size()>0)
			    			refreshCurrenFileItems(fileItemList,state);
			    			fileItemList = new ArrayList<FileItem>();
		    			}
					}
				}
				if(!isCanceled)
				{
					if(state == FileItemsBean.STATE_PROGRESS)
						state = FileItemsBean.STATE_FINISHED;
					// Sent even when the last batch is empty, so a load that ends without
					// cancellation or exception ends with a finished state.
					refreshCurrenFileItems(fileItemList,state);
				}
				
            }
        }
        catch (Exception e)
        {
            NetDiskLog.w(TAG, "UploadedTypeListFilesTask:" + e.toString());
            // Code 2 reaches onPostExecute, which routes it to onError; 0 is the normal result.
            return 2;
        }
        finally
        {
        	if(cursor!=null)
    		cursor.close();
        }
		NetDiskLog.i(TAG, "-------DBListFilesTask doInBackground-------- end");
        return 0;
	}
	
	/**
	 * Appends the batch to mFileItemList and sends a copy of that whole accumulated list, a new
	 * object in every message, not just the new batch.
	 */
	public void refreshCurrenFileItems(ArrayList<FileItem> fileItemList, int state)
	{
		if(!isCanceled)
		{
			mFileItemList.addAll(fileItemList);
			FileItemsBean fileItemsBean = new FileItemsBean(new ArrayList<FileItem>(mFileItemList), state, mFilterType,false);
			fileItemsBean.setCurrentPath(parentPath);
			fileItemsBean.setUploadedType(true);
			if(!isCanceled)
			mObserverHandler.sendMessage(mObserverHandler.obtainMessage(4, fileItemsBean));
		}
	}

	@Override
	protected void onPostExecute(Integer result)
    {
        switch (result)
        {
            case 2:
                onError();
                break;
            default:
                break;
        }
    }
}
