/*
 * Lists the files of the current filter type under one directory and sorts each file into a
 * not-yet-uploaded or an already-uploaded list. The split uses the path set read from the album
 * database. doInBackground scans the top level itself and makes one AddFileRunnable per visible
 * subdirectory, which recurses that subtree on a shared static thread pool. Every batch goes
 * through refreshCurrenFileItems, which either posts it to the handler at once or merges it into
 * the shared lists under fileListLock. loadingRunnableCount, guarded by loadingRunnableCountLock,
 * counts runnables still working, and doInBackground waits on that lock until the count reaches
 * zero. cancelLoading flags the task and the registered runnables and wakes that wait.
 */
package com.baidu.netdisk.pickfile.filefilter;

import android.os.Handler;

import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.FileUtility;
import com.baidu.netdisk.pickfile.ListFilesTask;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 用于获取特定类型的文件。
 *
 */
public class TypeListFilesTask extends ListFilesTask {

	private static final String TAG = "TypeListFilesTask";
	
	//线程池变量
	private static final int CORE_POOL_SIZE = 30;
	private static final int MAXIMUM_POOL_SIZE = 50;
	/**
	 * Seconds an idle thread above the core size of 30 stays alive before the pool ends it.
	 */
	private static final int KEEP_ALIVE = 30;
	private static final int NEED_REFRESH_VIEW_COUNT = 50;
	/**
	 * The pool is static, so every task instance shares it. It adds threads beyond 30 only once
	 * these 100 queue slots are full. With 50 threads running and the queue full, execute throws,
	 * and doInBackground catches that.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(100);	
	/**
	 * Names pool threads with a counter that starts at 1 and is shared by all instances, because
	 * the factory is static.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };	
	
	//线程池
	private static final ThreadPoolExecutor mQueryExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
	
	//当前正在运行的runnable列表
	private ArrayList<AddFileRunnable> runningRunnables;	
	//用于等在所有的列表装载完毕，在装载完一个ruunable时会减一
	private int loadingRunnableCount = 0;
	/**
	 * Guards loadingRunnableCount, progressIndex and changeState, and is the monitor
	 * doInBackground waits on for the last runnable.
	 */
	private Object loadingRunnableCountLock =  new Object();	
	/**
	 * Serializes merges into mFileItemList and mAlreadyFileItemList, which several pool threads
	 * make at once.
	 */
	private Object fileListLock =  new Object();
	/**
	 * Already-uploaded items merged from every batch; doInBackground creates it anew on each run.
	 */
	protected ArrayList<FileItem> mAlreadyFileItemList;
	
	/**
	 * progressIndex, ADDITON_NUM and changeState pick the state the next runnable reports. Since x
	 * % 1 is always 0, in image overview mode the first runnable to finish reports state 2 and
	 * every later one reports 0. In other modes changeState stays 2.
	 */
	private int progressIndex = 1;
	private final static int ADDITON_NUM = 1;
	private int changeState = 2;
	//已上传文件的路径集合
	private HashSet<String> alreadyUploadSet = new HashSet<String>();

	public TypeListFilesTask(Handler aHandler) {
		super(aHandler);
		runningRunnables = new ArrayList<TypeListFilesTask.AddFileRunnable>();
	}

	@Override
    protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
    }
	
	@Override
	protected void onPreExecute() {
	}
	
	/**
	 * Result 2 means the directory was invalid or empty, so only then is onError called; results 0
	 * and 1 do nothing here.
	 */
	@Override
	protected void onPostExecute(Integer result) {
	    switch (result) {
	    case 2:
	        onError();
	        break;
	    }
	}
	
	/**
	 * 判断文件是否属于当前过滤类型
	 * 
	 * @param filePath 文件路径
	 */
	public boolean acceptType(String filePath) {
		return WindowsFileTypesDrawables.acceptType(filePath, mFilterType);
	}
	
    /**
     * Receives one batch from a runnable or from the top-level scan. State 0 asks for a view
     * refresh; state 2 only accumulates.
     */
    public void refreshCurrenFileItems(File directoryPath, ArrayList<FileItem> fileItemList, ArrayList<FileItem> hasUploadedFileItemList, int state) {
        boolean needRefreshView = false;
        // In image overview mode each batch is posted at once as its own bean with its directory,
        // and it is not merged into the shared lists.
        if (this.mFilterType == FileBrowser.FilterType.EImage && !isImageFolderDetail) {
            NetDiskLog.i(TAG,"refreshCurrenFileItems EImage "+isImageFolderDetail+" "+fileItemList.size()+" "+hasUploadedFileItemList.size());
            
            FileItemsBean bean = new FileItemsBean(fileItemList, state, this.mFilterType, true);
            bean.setHasUploadedFileItemList(hasUploadedFileItemList);
            bean.setFilePath(directoryPath);
            bean.setImageFolderDetail(isImageFolderDetail);
            mObserverHandler.sendMessage(mObserverHandler.obtainMessage(4, bean));
            return;
        }
        
        if (state == 0){
            needRefreshView = true;
        }
        NetDiskLog.i(TAG,"refreshCurrenFileItems  "+state+" "+fileItemList.size()+" "+hasUploadedFileItemList.size()+" "+needRefreshView);
        // The lock is needed because pool threads call this method at the same time.
        synchronized (fileListLock) {
            mFileItemList.addAll(fileItemList);
            mAlreadyFileItemList.addAll(hasUploadedFileItemList);
        }

        if (needRefreshView) {
            NetDiskLog.i(TAG,"refreshCurrenFileItems  needRefreshView"+mFileItemList.size()+" "+alreadyUploadSet.size());
            // The bean carries the shared accumulated lists, so the view gets every item merged so
            // far.
            FileItemsBean bean = new FileItemsBean(mFileItemList, state,this.mFilterType);
            bean.setImageFolderDetail(isImageFolderDetail);
            bean.setHasUploadedFileItemList(mAlreadyFileItemList);
            mObserverHandler
                    .sendMessage(mObserverHandler.obtainMessage(
                            4, bean));
        }
    }
	
	/**
	 * 取消列表装载
	 * 通知AddFileRunnable停止搜索
	 * @return
	 */
	@Override    
    public boolean cancelLoading(boolean mayInterruptIfRunning) {
	    cancel(mayInterruptIfRunning);
        // Each registered runnable is flagged, and it stops at its next per-entry check.
        synchronized (runningRunnables) {
            int size = runningRunnables.size();
            for (int i = 0; i < size; i++) {
                runningRunnables.get(i).cancel();
            }
        }
        // Setting the count to 0 and notifying releases the wait loop in doInBackground. Runnables
        // still finishing decrement below zero, and the <= 0 check in run still notifies.
        synchronized (loadingRunnableCountLock) {
        	loadingRunnableCount = 0;  
        	
        	loadingRunnableCountLock.notify(); 
        }
        return true;
    }
	
	/**
	 * 查询特定类型的文件
	 * @param aTargetDirs	查询的路径
	 */
    @Override
    protected Integer doInBackground(File... aTargetDirs) {
        // Result 1 means the task was cancelled.
        if (isCancelled()) {
            // 如果取消
            NetDiskLog.i(TAG, "cancelled");
            return 1;
        }
        
        int result = 0;
        //在当前路径下取到的文件
        ArrayList<FileItem> topListFiles = new ArrayList<FileItem>();
        ArrayList<FileItem> topAlreadyListFiles = new ArrayList<FileItem>();
        
        
        //如果传入的路径为不合法路径
        if (aTargetDirs == null || aTargetDirs.length == 0 || aTargetDirs[0].isFile()) {
            NetDiskLog.i(TAG, "aTargetDirs is not valid");
            return 2;
        }

        mFileItemList = new ArrayList<FileItem>();
        mAlreadyFileItemList = new ArrayList<FileItem>();
        // Paths already uploaded for this filter type. Both the top-level scan and every runnable
        // use this set to choose between the two lists.
        alreadyUploadSet = AlbumDBManager.queryAllUrlsByType(this.mFilterType);
        NetDiskLog.d(TAG, "alreadyUploadSet size = "+alreadyUploadSet.size()+" Common.ACCOUNT_ID "+Common.ACCOUNT_ID);     
        
        File currentDirectory = aTargetDirs[0];

        // 得到目标目录下所有文件
        File[] currentDirectoryFiles = currentDirectory.listFiles();
        // listFiles gives null when the path cannot be listed. Null or an empty listing both give
        // result 2.
        if (currentDirectoryFiles == null || currentDirectoryFiles.length == 0) {
            return 2;
        }        
        List<File> currentFileArrayList = new ArrayList<File>(
                Arrays.asList(currentDirectoryFiles));
        
        //如果是查询图片类型，先同步装载dcim文件夹，再把它从列表里删除
        if (this.mFilterType == FileBrowser.FilterType.EImage && !isImageFolderDetail) {
            int dcimIndex = -1;
            boolean hasDCIM = false;
            int size = currentFileArrayList.size();
            for (int i = 0; i < size; i++) {
                File currentFile = currentFileArrayList.get(i);
                if (currentFile.getName().trim().toLowerCase()
                        .equals("dcim")) {
                    MediaFileItem newFileItem = new MediaFileItem(currentFile);
                    AddFileRunnable runnable = new AddFileRunnable(
                            newFileItem.getFilePath());
                    synchronized (loadingRunnableCountLock) {
                        loadingRunnableCount++;
                    }
                    runnable.run();
                    hasDCIM = true;
                    dcimIndex = i;
                    break;
                }
            }
            if (hasDCIM) {
                currentFileArrayList.remove(dcimIndex);
            }
        }
        
        // 遍历所有子目录
        for (File currentFile : currentFileArrayList) {
            if (isCancelled()) {
                // 如果取消
                NetDiskLog.i(TAG, "cancelled");
                return 1;
            }
            
            // 如果是隐藏文件则不添加到list中
            if (!currentFile.isHidden()) {
                // 从文件构造FileItem
                MediaFileItem newFileItem = new MediaFileItem(currentFile);

                String path = newFileItem.getFilePath();

                // 如果是文件夹
                if (newFileItem.getFileType() == FileItem.FileType.EDirectory) {
                    AddFileRunnable runnable = new AddFileRunnable(newFileItem.getFilePath());
                    synchronized (runningRunnables) {
                        runningRunnables.add(runnable);
                    }
                }//如果是文件
                else if (acceptType(path)) {
                    Integer currentIcon = WindowsFileTypesDrawables.getFileTypesDrawableId(newFileItem.getFileName());
                    newFileItem.setIcon(currentIcon);
                    if (currentFile.length() > 0) {
                        if (!alreadyUploadSet.contains(path)) {
                            topListFiles.add(newFileItem);
                            NetDiskLog.i(TAG, "toplist" + newFileItem.getFilePath());
                        } else {
                            topAlreadyListFiles.add(newFileItem);
                        }
                    }
                }
            }
        }

        //图片文件夹详情且当前为SD卡根目录时，不启动子目录搜索
        if (this.mFilterType == FileBrowser.FilterType.EImage && isImageFolderDetail && FileUtility.isSDcardRoot(currentDirectory.getAbsolutePath())) {
            //skip the start runable
        } else {
            // The count is raised before each execute so that a quick runnable cannot bring it to
            // zero while others are still being started. If execute throws, the increment is
            // undone, that runnable is skipped, and the loop sleeps 500 ms before the next one.
            int size = runningRunnables.size();
            NetDiskLog.d(TAG, "runningRunnables.size() "+size+" begin " );
            for (int i = 0; i < size; i++) {
                try {
                    synchronized (loadingRunnableCountLock) {
                        loadingRunnableCount++;                  
                        NetDiskLog.d(TAG, "loadingRunnableCount++ " + " " + loadingRunnableCount);
                    }//lock
                    
                    mQueryExecutor.execute(runningRunnables.get(i));
                }catch (Exception e) {
                    synchronized (loadingRunnableCountLock) {
                        loadingRunnableCount--;
                    }
                    NetDiskLog.e(TAG, e.getMessage());
                    e.printStackTrace(); 
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        NetDiskLog.e(TAG, e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            }
        }
         
        NetDiskLog.d(TAG, "runningRunnables.size()   end " );

        // Each round waits at most 5 * 60 * 1000 = 300000 ms, then checks the count again. The
        // notify from the last runnable or from cancelLoading ends the wait early.
        while (loadingRunnableCount > 0) {
            try {
                synchronized (loadingRunnableCountLock) {
                    NetDiskLog.i(TAG, "loadingRunnableCountLock wait " + loadingRunnableCount);
                    if (loadingRunnableCount > 0) {
                        loadingRunnableCountLock.wait(5 * 60 * 1000);
                    }
                }
            } catch (InterruptedException e) {
                NetDiskLog.d(TAG,"while exception " + e.getMessage());
                e.printStackTrace();
            }
        }     
        
        NetDiskLog.i(TAG, "------------------loading end 11111 -------------------");
        // Top-level files go last with state 0. Outside image overview mode this merges them and
        // refreshes the view with every batch collected.
        if (!isCancelled()) {
            refreshCurrenFileItems(currentDirectory, topListFiles, topAlreadyListFiles, 0);
        }
        NetDiskLog.i(TAG, "------------------loading end -------------------");
        return result;
    }

	/**
	 * Scans one subtree into its own two lists, so no lock is needed while it collects files.
	 */
	class AddFileRunnable implements Runnable {
		private String directoryPath;
		private ArrayList<FileItem> fileItemList;
		/**
		 * Volatile because cancel() is called from the task's thread while the scan runs on a pool
		 * thread.
		 */
		private volatile boolean canceled = false;
		private ArrayList<FileItem> hasUploadedFileItemList;

		public AddFileRunnable(String directoryPath) {
			this.directoryPath = directoryPath;
			this.fileItemList = new ArrayList<FileItem>();
			hasUploadedFileItemList = new ArrayList<FileItem>();
		}

		/**
		 * Depth-first walk. Hidden entries are skipped and hidden directories are not entered.
		 * Zero-length files are left out.
		 */
		private void addFileRecursive(String curPath) {
			File curDirectory = new File(curPath);

			// 取curDirectory下所有文件
			File[] currentDirectoryFiles = curDirectory.listFiles();
			if(currentDirectoryFiles == null){
				return;
			}

			// 遍历所有子目录
			for (File currentFile : currentDirectoryFiles) {

				// Returns only from the current level; each outer level checks the flag again at
				// its next entry.
				if (isRunnableCancelled()) {
					// 如果取消
					NetDiskLog.i(TAG, "cancelled");
					return;
				}
				// 如果是隐藏文件则不添加到list中
				if (!currentFile.isHidden()) {
					// 从文件构造FileItem
					MediaFileItem newFileItem = new MediaFileItem(currentFile);
					
					String path = newFileItem.getFilePath();
					
					// 如果是文件夹
					if (newFileItem.getFileType() == FileItem.FileType.EDirectory) {
					    addFileRecursive(newFileItem.getFilePath());
                    }
                    else if (acceptType(path)) {
                        Integer currentIcon = WindowsFileTypesDrawables.getFileTypesDrawableId(newFileItem.getFileName());
                        newFileItem.setIcon(currentIcon);
                        if (currentFile.length() > 0) {
                            if (!alreadyUploadSet.contains(path)) {
                                fileItemList.add(newFileItem);
                            } else {
                                hasUploadedFileItemList.add(newFileItem);
                            }
                        }
                    }
				}
			}
		}

		/**
		 * Sorts a single file into the two lists the same way the walk does. Directories and null
		 * are ignored.
		 */
		private void processFile(File currentFile) {
			if (currentFile != null) {
				MediaFileItem newFileItem = new MediaFileItem(currentFile);
				String path = newFileItem.getFilePath();
				NetDiskLog.d(TAG, path);
				if (newFileItem.getFileType() == FileItem.FileType.EDirectory) {
					return;
				}
				// 如果是文件
				if (acceptType(path)) {
					Integer currentIcon = WindowsFileTypesDrawables.getFileTypesDrawableId(newFileItem.getFileName());
					newFileItem.setIcon(currentIcon);
                    if (currentFile.length() > 0) {
                        if (!alreadyUploadSet.contains(path)) {
                            fileItemList.add(newFileItem);
                        } else {
                            hasUploadedFileItemList.add(newFileItem);
                        }
                    }
				}
			}

			return;
		}

		private final boolean isRunnableCancelled() {
			return canceled;
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			// Posts only a non-empty batch, using the changeState left by the previous runnable,
			// and only after that lowers the count.
			addFileRecursive(directoryPath);
			if (fileItemList.size() > 0 || hasUploadedFileItemList.size() > 0) {
				refreshCurrenFileItems(new File(directoryPath), fileItemList, hasUploadedFileItemList,changeState);
			}
			synchronized (loadingRunnableCountLock) {
				loadingRunnableCount--;
				
				if (mFilterType == FileBrowser.FilterType.EImage
						&& !isImageFolderDetail) {
					if (progressIndex % ADDITON_NUM == 0) {
						changeState = 0;
					} else {
						changeState = 2;
					}
					progressIndex +=1;
				}
				
				NetDiskLog.d(TAG, "loadingRunnableCount-- " +  " " + loadingRunnableCount);
				// Only the runnable that brings the count to zero or below wakes doInBackground.
				if (loadingRunnableCount <= 0) {
					NetDiskLog.d(TAG, "loadingRunnableCountLock.notify();");
					loadingRunnableCountLock.notify();
				}
			}
		}
	}	
}
