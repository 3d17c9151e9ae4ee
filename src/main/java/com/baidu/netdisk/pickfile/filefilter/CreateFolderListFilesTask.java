/*
 * Lists only the folders directly under one cloud path, read from the local file-list database,
 * for the base task to batch and send. Rows that are not directories become null here and are
 * skipped by the loading loop.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.database.Cursor;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.pickfile.FileItem;

public class CreateFolderListFilesTask extends DBListFilesTask
{
	private static final String TAG = "CreateFolderListFilesTask";
	
	public CreateFolderListFilesTask(Handler aHandler,String  parentPath) 
    {
        super(aHandler);
        // Adds a trailing slash when missing, e.g. "/docs" becomes "/docs/", before the path is
        // used in the query and attached to each result.
        this.parentPath = parentPath.endsWith("/")?parentPath:parentPath+"/";
    }
	
	
	@Override
	public FileItem fetchCurrentFileItem(Cursor cursor)
	{
		FileItem fileItem = null;
		if(cursor!=null)
		{
			final String filePath = cursor.getString(cursor.getColumnIndex("server_path"));
			boolean isdir = (cursor.getInt(cursor.getColumnIndex("isdir"))!=0);
			if(isdir)
			{
				fileItem = new FileItem(filePath);
				fileItem.setFileID(cursor.getString(cursor
						.getColumnIndex("fid")));
				fileItem.setServer_mTime(cursor
						.getLong(cursor
								.getColumnIndex("server_mtime")));
			}
		}
		return fileItem;
	}
	
	@Override
    public Cursor createQueryCursor()
    {
		return FileListDBManager.getInstance().getFileListPathCursorByParentPath(NetDiskApplication.getInstance(), parentPath);
    }

}
