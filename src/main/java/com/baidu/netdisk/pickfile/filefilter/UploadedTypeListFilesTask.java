/*
 * Supplies DBListFilesTask with the album database cursor and a conversion from each row to a
 * FileItem. It also posts the items collected to the handler as an uploaded-type bean under
 * parentPath.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.database.Cursor;
import android.os.Handler;

import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.ArrayList;

public class UploadedTypeListFilesTask extends DBListFilesTask{

	private static final String TAG = "UploadedTypeListFilesTask";
	
	public UploadedTypeListFilesTask(Handler aHandler,String path) {
		super(aHandler);
		parentPath = path;
		// The trailing slash makes the prefix test match only entries inside this directory:
		// "/sdcard/a/" does not match "/sdcard/ab/x.jpg".
		if(!parentPath.endsWith("/")){
			parentPath = parentPath + "/";
		}
	}

	@Override
	public FileItem fetchCurrentFileItem(Cursor cursorDetail) {
		MediaFileItem currentFileItem = null;
		// Column 2 of the album row holds the file's local path.
		String localUrl = cursorDetail.getString(2);
		File tempFile = new File(localUrl);

		// 从文件构造FileItem
		currentFileItem = new MediaFileItem (tempFile);

		if (currentFileItem.getFileType() ==FileItem.FileType.EDirectory ) {
			currentFileItem.setIcon(R.drawable.icon_list_folder);
		}
		else{
			Integer currentIcon = WindowsFileTypesDrawables.getFileTypesDrawableId(currentFileItem.getFileName());
			currentFileItem.setIcon(currentIcon);
		}

		String filePath = currentFileItem.getFilePath();

		// Returns null for rows of another type, and for images outside parentPath. Matching files
		// of other types are kept wherever they are.
		if (WindowsFileTypesDrawables.acceptType(filePath, mFilterType)) {
			if (this.mFilterType == FileBrowser.FilterType.EImage){
				//只保留parentPath下的图片
				if(!filePath.startsWith(parentPath)){
				    currentFileItem=null;
				}
			}
		}
		else{
			currentFileItem=null;
		}

		return currentFileItem;
	}

	@Override
	public Cursor createQueryCursor() {
		return AlbumDBManager.openAlbumDB();
	}
	@Override
	public void refreshCurrenFileItems(ArrayList<FileItem> fileItemList,int state) {
        // Both lists of the bean are the same accumulated mFileItemList. Cancellation is checked
        // again just before posting.
        if(!isCanceled){
            mFileItemList.addAll(fileItemList);


            FileItemsBean bean = new FileItemsBean(mFileItemList, state,this.mFilterType,false);
            bean.setCurrentPath(parentPath);
            bean.setHasUploadedFileItemList(mFileItemList);
            bean.setUploadedType(true);
            if (!isCanceled){
	            mObserverHandler.sendMessage(mObserverHandler.obtainMessage(4, bean));
            }
        }
	}
}
