/*
 * Walks a folder tree for photos and videos and posts the list found back to the caller's handler.
 * startQuery packs paths, type and reply target into a DCIMQueryArgs and hands it to taskExecute,
 * which resets photoIndex and runs the recursive scan. Each file passes through loadAvailableItem,
 * which drops files already backed up, already missing, or held by upload tasks. In album mode,
 * photos are kept ahead of videos, and photoIndex marks where the photos end. onTaskComplete then
 * sends the list with that index and the type.
 */
package com.baidu.netdisk.ui.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.AsyncHandler.AbstractAsyncHandler;
import com.baidu.netdisk.AsyncHandler.DCIMQueryArgs;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Scans a folder tree on disk for photos and videos, leaving out files already backed up or held by
 * upload tasks, and posts the list to the handler given to startQuery.
 */
public class DCIMQueryHandler extends AbstractAsyncHandler<DCIMQueryArgs>{
	public static volatile DCIMQueryHandler _INSTANCE = null;
	
    private static final int ALBUM_TOKEN = 0;
    public static final int PHOTO_TOKEN = 1;
    public static final int VIDEO_TOKEN = 2;
    private static final String TAG = "DCIMQueryHandler";
    /**
     * Shared by every loadItems call in one scan and read by taskExecute afterwards. It stays -1
     * for photo-only or video-only scans.
     */
    private int photoIndex=-1;
	private DCIMQueryHandler(Context context) {
		super(context);
	}
	
	/**
	 * The context from the first call creates the single instance, and contexts passed later are
	 * ignored.
	 */
	public static DCIMQueryHandler getInstance(Context context){
		if(_INSTANCE == null){
			synchronized (DCIMQueryHandler.class) {
				if(_INSTANCE == null){
					_INSTANCE = new DCIMQueryHandler(context);
				}
			}
		}
		return _INSTANCE;
	}
	
	/**
	 * Each query carries its own handler and message id, so a finished query reports to the
	 * caller that started it.
	 */
	public void startQuery(String upLoadRootPath,String upLoadAlbumPath,int type, int msg_id, Handler handler){
		DCIMQueryArgs params = new DCIMQueryArgs();
		params.setHandler(handler);
		// onTaskComplete replies through replyHandler and msgId, both set here.
		params.replyHandler = handler;
		params.msgId = msg_id;
		params.setQueryPath(upLoadRootPath);
		params.setUploadPath(upLoadAlbumPath);
		params.setType(type);
		int token = getTokenByType(type);
		params.setToken(token);
		super.taskStart(params);
	}
	
	// 类型1为照片，2为视频，其余为相册
	private int getTokenByType(int type){
		// Any value other than 1 or 2, for example 5, maps to ALBUM_TOKEN. loadItems adds no files
		// for such a type but still recurses.
		int token = ALBUM_TOKEN;
		switch (type) {
		case 1:
			token = PHOTO_TOKEN;
			break;
		case 2:
			token = VIDEO_TOKEN;
			break;
		default:
			token = ALBUM_TOKEN;
		}
		
		return token;
	}

	public static final int BACKGROUND_CACHE_NUMBER = 50000;
	
	/**
	 * A cap on the list size: once 50000 items are held, later matches are dropped, though the
	 * scan keeps walking.
	 */
	protected int mBulkSize = 50000;
	
	protected void loadItems(HashSet<String> existItems, List<TransferTask> uploadingItems, LinkedList<MediaFileItem> objectList, String remoteUrl, String queryPath, final int type){
		File dir = new File(queryPath);
		if(dir.exists()){
			// get the top level file list
			File[] fileList = dir.listFiles();
			if(fileList==null||fileList.length== 0) return;
			for(int i = 0; i < fileList.length; i++){
				NetDiskLog.v(TAG, "file path=" + fileList[i].getAbsolutePath());
				if(!fileList[i].isDirectory()){
					// add file
					if(type == 1){//获取照片
						// The path is lowercased only for the type check, and the item is built
						// from the original path.
						String fileName = fileList[i].getAbsolutePath().toLowerCase();
						if (WindowsFileTypesDrawables.acceptType(fileName, FileBrowser.FilterType.EImage)) {
							MediaFileItem item = loadAvailableItem(existItems, uploadingItems, fileList[i].getAbsolutePath(), remoteUrl);
							if(objectList != null && objectList.size() < mBulkSize && item != null){//添加到集合中
								objectList.add(item); 
							}
						}
                    }else if(type == 2){//获取视频
					    String fileName = fileList[i].getAbsolutePath().toLowerCase();
						if (WindowsFileTypesDrawables.acceptType(fileName, FileBrowser.FilterType.EVideo)) {
								MediaFileItem item = loadAvailableItem(existItems, uploadingItems, fileList[i].getAbsolutePath(), remoteUrl);
								if(objectList != null && objectList.size() < mBulkSize && item != null){
									objectList.add(item);
							}
						}
					}else if(type == 0||type==-1){//获取相册
						String fileName = fileList[i].getAbsolutePath().toLowerCase();
						if (WindowsFileTypesDrawables.acceptType(fileName, FileBrowser.FilterType.EImage)) {//照片
							// Album ordering, traced from photoIndex -1. Photo P1 gives index 0
							// and [P1]; video V1 gives [P1,V1]. Photo P2 gives index 1 and
							// [P1,P2,V1]; video V2 is inserted at 2, giving [P1,P2,V2,V1].
							MediaFileItem item = loadAvailableItem(existItems, uploadingItems, fileList[i].getAbsolutePath(), remoteUrl);
							if(objectList != null && objectList.size() < mBulkSize && item != null){
								// Advances only when a photo is actually added, so it ends as the
								// number of added photos minus one.
								photoIndex++;
								if (photoIndex>=objectList.size()) {
									objectList.add(item);
								}else if(photoIndex>=0&&photoIndex<objectList.size()){
									objectList.add(photoIndex, item);
								}
							}
						}else if(WindowsFileTypesDrawables.acceptType(fileName, FileBrowser.FilterType.EVideo)){//视频
								MediaFileItem item = loadAvailableItem(existItems, uploadingItems, fileList[i].getAbsolutePath(), remoteUrl);
								if(objectList != null && objectList.size() < mBulkSize && item != null){
									// Inserts the video just after the last photo. If no photos
									// follow that point, it appends instead.
									if (photoIndex>=-1&&(photoIndex+1)<objectList.size()) {
										objectList.add(photoIndex+1, item);
									}else{
										objectList.add(item);
									}
								}
						}
					}
				}else{
					// Recurses into every subfolder except ones named exactly DCIM or with a dot
					// in the name.
					if(fileList[i].isDirectory() && !fileList[i].getName().equals("DCIM") && !fileList[i].getName().contains(".")){
						NetDiskLog.v(TAG, "directory path=" + fileList[i].getAbsolutePath());
						loadItems(existItems, uploadingItems, objectList, remoteUrl, fileList[i].getAbsolutePath(), type);
					}
				}
			}
		}
	}
	/**
	 * 根据媒体文件路径，产生一个MediaFileItem对象
	 * @param existItems
	 * @param uploadingItems
	 * @param mediaPath
	 * @param remoteUrl
	 * @return 文件不存在、已备份或正在上传时返回null
	 */
	protected MediaFileItem loadAvailableItem(HashSet<String> existItems, List<TransferTask> uploadingItems, String mediaPath, String remoteUrl) {
		MediaFileItem item = null;
		File file = new File(mediaPath);
		// Backed-up paths must match exactly, while upload task paths below are compared ignoring
		// case.
		if (file.exists() && !existItems.contains(mediaPath)) {
			// The task list from TaskManager is read under its album lock.
			synchronized (TaskManager.getInstance(NetDiskApplication.getInstance()).getAlbumLock()) {
				if (uploadingItems != null && uploadingItems.size() > 0) {
					boolean exist = false;
					for (TransferTask task : uploadingItems) {
						String localFilePath = task.getLocalFilePath();
						if (mediaPath.equalsIgnoreCase(localFilePath)) {
							exist = true;
							break;
						}
					}

					if (exist) {
						return item;
					}
				}

				item = new MediaFileItem(file);
				item.setRemoteUrl(remoteUrl);
			}
		}
		return item;
	}
	

	protected LinkedList<MediaFileItem> loadMore(int bulkSize, HashSet<String> existItems, List<TransferTask> uploadingItems, String remoteUrl ,String queryPath, int type){
		LinkedList<MediaFileItem> result = new LinkedList<MediaFileItem>();
		loadItems(existItems, uploadingItems, result,remoteUrl, queryPath, type);
		return result;
	}
    @Override
    public DCIMQueryArgs taskExecute(DCIMQueryArgs args) {
		// The backed-up set and the upload list are fetched once per scan and shared through the
		// whole recursion.
		HashSet<String> existItems = AlbumDBManager.queryAllUrls();
		LinkedList<MediaFileItem> result = new LinkedList<MediaFileItem>();
		int loaded = 0;
		List<TransferTask> uploadingItems = TaskManager.getInstance(context).getalbumFileList();
		if(null != args){
			// Reset per scan because loadItems keeps advancing it across the whole recursive scan.
			photoIndex=-1;
			LinkedList<MediaFileItem> pageItems = loadMore(mBulkSize, existItems, uploadingItems, args.getUploadPath(), args.getQueryPath(), args.getType());
			loaded += pageItems.size();
			result.addAll(pageItems);
			NetDiskLog.v(TAG, "loaded size=" + loaded);
			args.setResult(pageItems);
			// Copied into args so the reply can tell where photos stop and videos begin.
			args.photoIndex = photoIndex;
		}else{
			// With null args there is nothing to scan, and onTaskComplete sends no message.
			args = null;
		}
        return args;
    }

    @Override
    protected void onTaskComplete(DCIMQueryArgs result) {
		// The reply carries what as msgId, arg1 as photoIndex, arg2 as type, and obj as the item
		// list.
		if (result != null && result.replyHandler != null) {
			Message msg = result.replyHandler.obtainMessage();
			msg.what = result.msgId;
            msg.arg1=result.photoIndex;
            msg.arg2 = result.getType();
			msg.obj = result.getResult();
			result.replyHandler.sendMessage(msg);
		}
    }
}
