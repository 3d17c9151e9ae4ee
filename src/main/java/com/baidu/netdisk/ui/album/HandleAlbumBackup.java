/*
 * Starts an album backup scan, takes the scanned media list back on a Handler and, on Wi-Fi,
 * creates the backup folder before queueing the files for upload. Photo scans (types 0 and 1) and
 * video scans (type 2) each use their own Handler and their own list, index and type fields, so
 * the two flows do not overwrite each other. Control runs queryAlbum, then the handler's
 * MSG_MEDIA_ITEM_LOADED case, then dealItemLoaded, then folder result message 2 or 3, then
 * AsyncAddTask. AlbumState's adding flag is set when a query starts and cleared on the no-Wi-Fi,
 * empty-list and folder-failure paths, or after the files are queued.
 */
package com.baidu.netdisk.ui.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.service.AlbumBackupService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CreateFolderHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class HandleAlbumBackup {
	
	private Context context;//上下文
	/**
	 * Latest photo list from the photo handler; AsyncAddTask clears this same list object after
	 * queueing it.
	 */
	private LinkedList<MediaFileItem> array;
	private LinkedList<MediaFileItem> mVideoArray;
	/**
	 * Set from arg1 and arg2 of the loaded-items message and read again when the later folder
	 * message 2 arrives, because that case uses the stored values.
	 */
	private int mPhotoIndex;
	private int mVideoIndex;
	private int mPhotoType;
	private int mVideoType;
	private static HandleAlbumBackup albumBackup;
	private static final String TAG = "HandleAlbumBackup";
	private boolean DBG = false;
	/**
	 * Rebuilt for each non-empty list and bound to the handler of its media type, so the folder
	 * result returns to the flow that asked for it.
	 */
	private CreateFolderHelper helper;
	
	/**
	 * A null context throws IllegalArgumentException. Both Handler fields are built without a
	 * Looper argument while the object is created, so it must be constructed on a thread that has
	 * a Looper.
	 */
	public HandleAlbumBackup(Context context) {
		if(null == context)
		{
			throw new IllegalArgumentException();
		}
		this.context = context;
	}
	
	
	/**
	 * 查询相册
	 * @param type
	 */
    public void queryAlbum(int type){
		NetDiskLog.v(TAG,"queryAlbum");
		//数据库开始插入标志
		AlbumState.getInstance().setAdding(true,type);
		
		// Types 0 and 1 go to the photo handler and 2 to the video handler; any other type sets
		// the adding flag but starts no query.
		if(type == 0 || type == 1){
			// MSG_MEDIA_ITEM_LOADED is the message id both handlers match to receive the loaded list.
			NetDiskUtils.queryAlbum(mPhotoHandler, context, AlbumBackupManager.getInstance().getDCIM(), AlbumBackupService.MSG_MEDIA_ITEM_LOADED, type);
			
		}else if(type == 2){
			NetDiskUtils.queryAlbum(mVideoHandler, context, AlbumBackupManager.getInstance().getDCIM(), AlbumBackupService.MSG_MEDIA_ITEM_LOADED, type);
		}
	}
    
    /**
     * 处理查询到的相册
     * @param lists
     * @param type
     * @param photoIndex
     */
    public void dealItemLoaded(LinkedList<MediaFileItem> lists, int type, int photoIndex){
    	NetDiskLog.v(TAG,"dealItemLoaded");
    	// A null or empty list skips folder creation and only starts the service, which also
    	// clears the adding flag.
    	if(lists != null && lists.size() > 0)
    	{
    		//判断当前网络是WIFI还不是3G网络，如果是3G网络，无须建立文件夹操作
            if(type == 0 || type == 1)
            {
            	helper = new CreateFolderHelper(NetDiskApplication.getInstance(), mPhotoHandler, "/", Common.ALBUM_BACKUP_DIR, 1);
            }else if(type == 2)
            {
            	helper = new CreateFolderHelper(NetDiskApplication.getInstance(), mVideoHandler, "/", Common.ALBUM_BACKUP_DIR, 1);
            }
            
            //网络连接是WIFI
            if(NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())&&helper!=null)
            {
            	// isAdd true keeps the adding flag set until the folder result: message 2 leads to
            	// AsyncAddTask, which clears it, and message 3 clears it directly.
            	helper.CreateFolder();
            	startAlbumService(type, true);
            }else //网络不是WIFI
            {
            	// Without Wi-Fi nothing is queued; the service starts and the adding flag is
            	// cleared.
            	startAlbumService(type, false);
            }
    	}else
    	{
    		NetDiskLog.v(TAG,"start albumBackupService");
    		startAlbumService(type, false);
    	}
    }
    
    /**
     * 启动相册备份服务
     */
    private void startAlbumService(int type, boolean isAdd){
    	// Starts AlbumBackupService and stores its Intent on the application; isAdd false also
    	// ends the adding state for this type.
    	Intent intent = new Intent(NetDiskApplication.getInstance(),AlbumBackupService.class);
		NetDiskApplication.getInstance().startService(intent);
		NetDiskApplication.setAlbumService(intent);
		//如果不继续添加，就结束添加状态，并处理AlbumState
		if(!isAdd)
		{
			AlbumState.getInstance().setAdding(false,type);
		}
		AlbumBackupManager.getInstance().setType();
    }
    
    /**
     * 添加备份列表
     * @param lists
     * @param type
     * @param photoIndex
     */
    private void addToBackupList(LinkedList<MediaFileItem> lists, int type, int photoIndex){
    	
    	NetDiskLog.v(TAG,"addToBackupList");
    	// Builds the Uri list on the calling thread, then queues it on a background thread through
    	// AsyncAddTask.
    	ArrayList<Uri> uris = NetDiskUtils.addToBackupList(lists);
		// Arguments go in the order uris, type, photoIndex, lists; doInBackground reads them by position.
		new AsyncAddTask().execute(uris,type,photoIndex,lists);    	
    }
    
    /**
	 * 添加上传队列
	 *
	 */
	class AsyncAddTask extends AsyncTask<Object, Void, Integer>{

		/**
		 * Kept so onPostExecute, on the UI thread, can clear the same list after doInBackground
		 * has queued its Uris.
		 */
		private LinkedList<MediaFileItem> mList;

		@Override
		protected Integer doInBackground(Object... params) {
			ArrayList<Uri> uris = (ArrayList<Uri>) params[0];
			Integer type = (Integer) params[1];
			Integer photoIndex = (Integer) params[2];
			mList = (LinkedList<MediaFileItem>) params[3];
			
			
			if(null == uris)
			{
				return null;
			}
			
			if(DBG && uris != null)
			{
				int i = 0;
				for(Uri uri : uris)
				{	
					NetDiskLog.i(TAG,"File " + i++ + uri.toString());
				}
			}
			
			// Type 0 splits the Uris around photoIndex into two batches tagged 1 and 2. Example:
			// 10 Uris with photoIndex 4 queue subList(0, 4) as 1, and since 10 > 5, subList(5, 9)
			// as 2.
			if(type == 0)
			{
				if(-1 != photoIndex && uris != null)
				{
					TaskManager.getInstance(context).addToAlbumList(context, NetDiskUtils.subList(uris, 0, photoIndex), Common.ALBUM_BACKUP_DIR, false, true, 1);
					
					if(uris.size() > photoIndex + 1)
					{
						TaskManager.getInstance(context).addToAlbumList(context, NetDiskUtils.subList(uris, photoIndex + 1, uris.size() - 1), Common.ALBUM_BACKUP_DIR, false, true, 2);
					}
				} else if (uris != null){
					// With photoIndex -1 this is subList(0, size - 1), queued as batch 2.
					TaskManager.getInstance(context).addToAlbumList(context, NetDiskUtils.subList(uris, photoIndex + 1, uris.size() - 1), Common.ALBUM_BACKUP_DIR, false, true, 2);
				}
			} else if (type != -1){
				// Any type other than 0 and -1 queues the whole list, with the type itself as the
				// last argument.
				TaskManager.getInstance(context).addToAlbumList(context, uris, Common.ALBUM_BACKUP_DIR, false, true, type);
			}
			// Returned so onPostExecute clears the adding flag for the same type.
			return type;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			//清空当前查询队列，处理相册状态
			mList.clear();
			AlbumState.getInstance().setAdding(false,result);
			
			AlbumBackupManager.getInstance().dealBackupFinish();
		}
	}
	
	/**
	 * Message 2, logged as folder created, queues the stored photo list; 3, logged as a failure,
	 * starts the service and ends the adding state without queueing; MSG_MEDIA_ITEM_LOADED stores
	 * list, index and type and passes them to dealItemLoaded.
	 */
	Handler mPhotoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				NetDiskLog.v(TAG, "create folder success");
				addToBackupList(array, mPhotoType, mPhotoIndex);
				break;
			case 3:
				NetDiskLog.v(TAG, "create folder failed");
				Intent intent = new Intent(NetDiskApplication.getInstance(),AlbumBackupService.class);
				NetDiskApplication.getInstance().startService(intent);
				NetDiskApplication.setAlbumService(intent);
				//创建文件夹失败，结束添加线程
				AlbumState.getInstance().setAdding(false,mPhotoType);
				AlbumBackupManager.getInstance().setType();
				break;
			case AlbumBackupService.MSG_MEDIA_ITEM_LOADED:
				array = (LinkedList<MediaFileItem>) msg.obj;
				mPhotoIndex = msg.arg1;
				mPhotoType = msg.arg2;
				dealItemLoaded(array,mPhotoType,mPhotoIndex);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Handler mVideoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				NetDiskLog.v(TAG, "create folder success");
				// The video path reads its own list and index, kept apart from the photo handler.
				addToBackupList(mVideoArray, mVideoType, mVideoIndex);
				break;
			case 3:
				NetDiskLog.v(TAG, "create folder failed");
				Intent intent = new Intent(NetDiskApplication.getInstance(),AlbumBackupService.class);
				NetDiskApplication.getInstance().startService(intent);
				NetDiskApplication.setAlbumService(intent);
				//创建文件夹失败，结束添加线程
				AlbumState.getInstance().setAdding(false,mVideoType);
				AlbumBackupManager.getInstance().setType();
				break;
			case AlbumBackupService.MSG_MEDIA_ITEM_LOADED:
				mVideoArray = (LinkedList<MediaFileItem>) msg.obj;
				mVideoIndex = msg.arg1;
				mVideoType = msg.arg2;
				dealItemLoaded(mVideoArray,mVideoType,mVideoIndex);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
