/*
 * Represents a folder FileItem that also holds its contents: fileItems lists every child with the
 * uploaded ones appended, and hasUploadedFileItems lists only the uploaded ones, so those appear
 * in both. The constructor copies both lists; the setters swap in the given list by reference.
 */
package com.baidu.netdisk.pickfile.filefilter;

import com.baidu.netdisk.pickfile.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderItem extends FileItem {
	
	private List<FileItem> fileItems = new ArrayList<FileItem>();
	private List<FileItem> hasUploadedFileItems= new ArrayList<FileItem>();
	
	public FolderItem(File aFile,List<FileItem> fileItems,List<FileItem> aHasUploadedFileItemList) {
		super(aFile);
		this.fileItems.addAll(fileItems);
		this.fileItems.addAll(aHasUploadedFileItemList);
		this.hasUploadedFileItems.addAll(aHasUploadedFileItemList);
	}

	public final List<FileItem> getHasUploadedFileItems() {
		return hasUploadedFileItems;
	}

	public final void setHasUploadedFileItems(List<FileItem> hasUploadedFileItems) {
		this.hasUploadedFileItems = hasUploadedFileItems;
	}

	public final List<FileItem> getFileItems() {
		return fileItems;
	}

	public final void setFileItems(List<FileItem> fileItems) {
		this.fileItems = fileItems;
	}

}
