/*
 * Upload task for album backup, built either from a database cursor or from a local and remote
 * path. Both constructors keep the service and mark the task as TYPE_TASK_PHOTO, and setState is
 * an empty override for this task type.
 */
package com.baidu.netdisk.ui.album;

import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.UploadTask;

/**
 * 相册备份上传任务
 *
 */
public class PhotoUploadTask extends UploadTask {

	private NetdiskService mService;
	
	public PhotoUploadTask(Context context, NetdiskService service, 
			Cursor cursor) {
		super(context, cursor);
		
		mService = service;
		mType = TYPE_TASK_PHOTO;
	}
	
	public PhotoUploadTask(Context context, NetdiskService service, 
			String localPath, String remotePath) {
		super(context, localPath, remotePath);
		
		mService = service;
		mType = TYPE_TASK_PHOTO;
	}
	
	protected void setState(Context ctx, int state) {
		// do nothing
	}

}
