/*
 * Loads upload items from the album database instead of the media store, on the thread loop
 * inherited from FileLoadThread. The inherited run calls createCursor, then doQuery, then posts
 * MSG_DISPLAY_VIEW. Items are posted under MSG_DB_ITEM_LOADED in batches of up to 500 as they are
 * read, not as one final list.
 */
package com.baidu.netdisk.ui.album;

import android.database.Cursor;
import android.os.Handler;

import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.HashSet;

public class DBLoadThread extends FileLoadThread {
	private static final String TAG = "DBLoadThread";
	private static final int BULK_SIZE = 500;
	public DBLoadThread(Handler h,String uploadPath) {
		super(h,uploadPath);
		MSG_ID = AlbumActivity.MSG_DB_ITEM_LOADED;
		mBulkSize = BULK_SIZE;
	}

	@Override
	protected Cursor createCursor() {
		return AlbumDBManager.openAlbumDB();
	}

	/**
	 * existItems is not consulted. Every row becomes an item, and null means the cursor has no
	 * more rows.
	 */
	protected MediaFileItem loadOneAvailableItem(Cursor cursor,HashSet<String> existItems) {
		if(cursor.moveToNext()){
			return AlbumDBManager.loadFromCursor(cursor);
		}else{
			return null;
		}
	}
	
	/**
	 * Unlike the base class, a null result does not end the loop. The counter still drops, so one
	 * call makes at most bulkSize reads and returns fewer items only when the cursor runs out.
	 */
	protected ArrayList<MediaFileItem> loadMore(Cursor cursor ,int bulkSize,HashSet<String> existItems){
		ArrayList<MediaFileItem> result = new ArrayList<MediaFileItem>();
		int i = bulkSize;
		while(i > 0 && !isStoped){
			MediaFileItem n = loadOneAvailableItem(cursor,existItems);
			if(n != null){
				result.add(n); //继续读cursor，把对象彻底加满一屏
			}
			i--;
		}

		return result;
	}
	
	@Override
	protected void doQuery(Cursor cursor) {
		try{
			if(!isStoped && cursor != null && !cursor.isClosed()){
				HashSet<String> existItems = new HashSet<String>();
				int loaded = 0;
				// Example: 1200 rows give batches of 500, 500 and 200, and the loop stops after
				// 200. With exactly 1000 rows, the third batch is empty, is not posted, and ends
				// the loop.
				do{
					ArrayList<MediaFileItem> result = loadMore(cursor, mBulkSize, existItems);
					loaded = result.size();
					if(loaded > 0 && !isStoped){
						notifyDataLoaded(result);
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}while(loaded >= mBulkSize);
			}
		}catch (Exception e) {
			NetDiskLog.e(TAG, e.toString());
		}finally{
			// The cursor is closed whether the load finished, stopped or threw.
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Clearing runs on a new thread, so this returns before the database is emptied.
	 */
	public void clearAll(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AlbumDBManager.clearAll();
			}
		}).start();

	}


}
