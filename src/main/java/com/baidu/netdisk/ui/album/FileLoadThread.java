/*
 * A low-priority thread that reads media-store images whose path contains /DCIM/, newest first. It
 * keeps rows whose file exists and is neither backed up nor held by an upload task. All pages are
 * gathered into one list and posted once under MSG_ID, and run then posts MSG_DISPLAY_VIEW.
 * Subclasses change the source by overriding createCursor and doQuery and by setting MSG_ID and
 * mBulkSize in their constructors. closeThread sets a flag that every read loop checks.
 */
package com.baidu.netdisk.ui.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/***
 * 上传相册文件类，读取媒体库后，提供给handler使用，包含媒体库中所有的媒体文件
 * 后台线程 读取本地媒体内容。用于上传相册。
 *
 */
public class FileLoadThread extends Thread{
	private static final String TAG = "FileLoadThread";
	private Context mContext;
	private Handler handler;
	/**
	 * Together with selectionArgs, this matches rows whose DATA path contains /DCIM/.
	 */
	public static final String selection = MediaStore.Images.Media.DATA + " like ?  ";
	public static final String order = MediaStore.Images.Media.DATE_ADDED + " desc";
	private Cursor cursor;
	/**
	 * Filled by createCursor. loadOneAvailableItem reads entry 1, the DATA column, so the cursor
	 * must come from createCursor first.
	 */
	protected int[] columnIndex;
	public static final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
	public static final String[] selectionArgs = { "%/DCIM/%"};
	
	private String STR_UPLOAD_PATH;
	
	public static final Uri ALBUM_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	protected int MSG_ID = AlbumActivity.MSG_MEDIA_ITEM_LOADED;
	
	protected int mBulkSize = 50000;
	
	/**
	 * Set by closeThread and checked in each loop, so reading stops at the next row or page.
	 */
	protected boolean isStoped;
	
	/**
	 * 后台读取媒体内容通知
	 * @param h
	 */
	public FileLoadThread(Handler h,String uploadPath){
		handler = h;
		STR_UPLOAD_PATH = uploadPath;
	}
	
	//关闭线程。
	public void closeThread(){
		isStoped = true;
	}
	public static final int thread_interval = 10;
	public static final int BACKGROUND_CACHE_NUMBER = 50000;
	/**
	 * 读取一个有效的文件。
	 * 当循环跳出，线程可以停止
	 * @return 如果加载到一个文件返回，否则返回null
	 */
	protected MediaFileItem loadOneAvailableItem(Cursor cursor,HashSet<String> existItems,List<TransferTask> uploadingItems){
		MediaFileItem n = null;
		// Skips rows until one qualifies. It returns null when the cursor is exhausted or the
		// thread is stopped.
		while(!isStoped && cursor.moveToNext()){//过滤有效图片
			String mediaPath = cursor.getString(columnIndex[1]);
			File file = new File(mediaPath);
			//服务器已有相同的文件
			if(!existItems.contains(mediaPath) && file.exists()){
				//过滤无效文件，比如已删除的文件；
				//此时服务器未确认
				if(uploadingItems != null && uploadingItems.size() > 0){
					boolean exist = false;
					String localFilePath = null;
					for(TransferTask task: uploadingItems){
						// For big-file tasks, the local path comes from getOrigiDownloadFileName,
						// and for other tasks from mFilePath. The match is case-sensitive.
						if(task.isBigFile()){
							localFilePath =  task.getOrigiDownloadFileName();
						}else{
							localFilePath = task.mFilePath;
						}
						if(mediaPath.equals(localFilePath)){
							exist = true;
							break;
						}
					}
					if(exist){
						continue;
					}
				}
				
				n = new MediaFileItem(file);
				n.setRemoteUrl(STR_UPLOAD_PATH);
				break;
			}
			
		}
		return n;
	}
	
	/**
	 * The first null from loadOneAvailableItem ends the page, so a short page means no more rows.
	 */
	protected ArrayList<MediaFileItem> loadMore(Cursor cursor ,int bulkSize, HashSet<String> existItems, List<TransferTask> uploadingItems){
		ArrayList<MediaFileItem> result = new ArrayList<MediaFileItem>();
		int i = bulkSize;
		while(i > 0 && !isStoped){
			MediaFileItem n = loadOneAvailableItem(cursor,existItems,uploadingItems);
			if(n != null){
				result.add(n); //继续读cursor，把对象彻底加满一屏
			}else{
				break;
			}
			i--;
		}

		return result;
	}
	
	//把加载结果发送给handler
	protected void notifyDataLoaded(ArrayList<MediaFileItem> result){
		Message msg = handler.obtainMessage();
		msg.what = MSG_ID;
		msg.obj = result;
		handler.sendMessage(msg);
	}
	
	/**
	 * Any failure gives a null cursor, including a null query result, which throws at
	 * getColumnIndexOrThrow and is caught.
	 */
	protected Cursor createCursor(){
		Cursor c = null;
		try{
			ContentResolver cr = NetDiskApplication.getInstance().getContentResolver();
			c = cr.query(ALBUM_URI, projection, selection, selectionArgs, order);
			columnIndex = new int[projection.length];
			for(int i = 0; i < columnIndex.length; i++){
				columnIndex[i] = c.getColumnIndexOrThrow(projection[i]);
			}
		}catch(Exception e){
			c = null;
		}
		return c;
	}
	protected void doQuery(Cursor cursor) {
		if(cursor != null){
			HashSet<String> existItems = AlbumDBManager.queryAllUrls();
			ArrayList<MediaFileItem> result = new ArrayList<MediaFileItem>();
			List<TransferTask> uploadingItems = TaskManager.getInstance(mContext).getalbumFileList();
			try{
				int loaded = 0;
				int pageSize = 0;
				if(!isStoped && cursor != null && !cursor.isClosed()){
					// Example with mBulkSize 50000 and 120000 matching rows: pages of 50000, 50000
					// and 20000, then one message holding all 120000.
					do{
						ArrayList<MediaFileItem> pageItems = loadMore(cursor, mBulkSize, existItems, uploadingItems);
						pageSize = pageItems.size();
						loaded += pageSize;
						result.addAll(pageItems);
						try {
							Thread.sleep(thread_interval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}while(pageSize >= mBulkSize);
					NetDiskLog.v(TAG, "loaded size=" + loaded);
				}
				
				// Sent even when nothing qualified or the thread was stopped first, in which case
				// the list is empty.
				notifyDataLoaded(result);
				
			}catch (Exception e) {
				NetDiskLog.e(TAG, e.toString());
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
	}

	/**
	 * 以最低优先级读取媒体库，结束后通知handler
	 */
	@Override
	public void run(){
		try {
			// Lowest priority keeps the scan from competing with UI work.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			Cursor cursor = createCursor();
	 		doQuery(cursor);
	 		// Posted after doQuery whether or not a cursor was obtained, so the display step
	 		// always follows.
	 		Message msg = handler.obtainMessage();
	 		msg.what = AlbumActivity.MSG_DISPLAY_VIEW;
			handler.sendMessage(msg);
		}catch (Exception e) {
			NetDiskLog.e(TAG, "doQuery failed.");
		}
		
	}
}
