/*
 * Carries one snapshot of a file list from a loading task to its observer, along with its load
 * state, filter type and folder path. It also holds flags describing how the list should be shown.
 * The main list is kept by reference, while the bean owns the already-uploaded list and fills it
 * by copying. getAllFileItemList joins the two into a new list.
 */
package com.baidu.netdisk.pickfile.filefilter;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.FileItem;

import java.io.File;
import java.util.ArrayList;

public class FileItemsBean {
	public static final int STATE_FINISHED = 0;
	public static final int STATE_START = 1;
	public static final int STATE_PROGRESS = 2;
	private ArrayList<FileItem> fileItemList;
	private ArrayList<FileItem> hasUploadedFileItemList;
	private int state;
	private FileBrowser.FilterType mFilterType;
	private String currentPath;
	private boolean isImageFolderDetail= false;
	private boolean isAddDataMode =false;
	private boolean isUploadedType =false;
	// 图组合图片所在的文件夹
	private File filePath;
	
	public FileItemsBean(ArrayList<FileItem> fileItemList, int state,
			FileBrowser.FilterType filterType) {
		// Leaves isAddDataMode false.
		this(fileItemList, state, filterType, false);
	}

	public FileItemsBean(ArrayList<FileItem> fileItemList, int state,
			FileBrowser.FilterType filterType, boolean isAddDataMode) {
		this.fileItemList = fileItemList;
		this.state = state;
		this.mFilterType = filterType;
		// Starts empty rather than null, so getAlreadyUploadedCount returns 0 until
		// setHasUploadedFileItemList is called.
		this.hasUploadedFileItemList = new ArrayList<FileItem>();
		this.isImageFolderDetail = false;
		this.isAddDataMode = isAddDataMode;
	}

	public final FileBrowser.FilterType getmFilterType() {
		return mFilterType;
	}

	public final void setmFilterType(FileBrowser.FilterType mFilterType) {
		this.mFilterType = mFilterType;
	}

	public final String getCurrentPath() {
		return currentPath;
	}

	public final void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public final boolean isUploadedType() {
		return isUploadedType;
	}

	public final void setUploadedType(boolean isUploadedType) {
		this.isUploadedType = isUploadedType;
	}

	public final int getAlreadyUploadedCount() {
		return hasUploadedFileItemList.size();
	}

	public final ArrayList<FileItem> getFileItemList() {
		return fileItemList;
	}

	/**
	 * Builds a fresh list on each call with the main items first and the uploaded ones after, e.g.
	 * 3 and 2 items give 5 with the uploaded ones at indices 3 and 4. Changing the returned list
	 * does not affect the bean.
	 */
	public final ArrayList<FileItem> getAllFileItemList() {

		ArrayList<FileItem> allFileItemList = new ArrayList<FileItem>();
		if (fileItemList != null && fileItemList.size() != 0) {
			allFileItemList.addAll(fileItemList);
		}
		if (hasUploadedFileItemList != null && hasUploadedFileItemList.size() != 0) {
			allFileItemList.addAll(hasUploadedFileItemList);
		}
		return allFileItemList;
	}

	public final int getState() {
		return state;
	}

	public final boolean isAddDataMode() {
		return isAddDataMode;
	}

	public final void setAddDataMode(boolean isAddDataMode) {
		this.isAddDataMode = isAddDataMode;
	}

	public final boolean isImageFolderDetail() {
		return isImageFolderDetail;
	}

	public final void setImageFolderDetail(boolean isImageFolderDetail) {
		this.isImageFolderDetail = isImageFolderDetail;
	}

	public final ArrayList<FileItem> getHasUploadedFileItemList() {
		return hasUploadedFileItemList;
	}

	public final void setHasUploadedFileItemList(
			ArrayList<FileItem> hasUploadedFileItemList) {
		// Copies the items into the bean's own list, so later changes to the argument are not seen
		// here. A list already obtained from getHasUploadedFileItemList stays the same object and
		// shows the new contents.
		if(this.hasUploadedFileItemList!=null)
			this.hasUploadedFileItemList.clear();
		else
			this.hasUploadedFileItemList = new ArrayList<FileItem>();
		this.hasUploadedFileItemList.addAll(hasUploadedFileItemList);
	}


	public final File getFilePath() {
		return filePath;
	}

	public final void setFilePath(File filePath) {
		this.filePath = filePath;
	}

}
