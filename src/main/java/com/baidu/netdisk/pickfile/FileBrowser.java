/*
 * Drives directory browsing for the file picker. browseTo and browseUp choose a listing task by
 * task type and filter, start it, and track it in taskList. Tasks report to the private mHandler,
 * whose callbacks log and mostly forward to the UI handler given to the constructor. mTargetDir is
 * the directory being loaded, and mCurrentDir becomes it only on a FINISH or PROGRESS message, so
 * browseUp climbs from the last directory that actually loaded. Task type 12 also pushes each
 * target onto historyPath and climbs by string parent, and a type 11 browseTo leaves running tasks
 * alive.
 */
package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.pickfile.filefilter.CreateFolderListFilesTask;
import com.baidu.netdisk.pickfile.filefilter.TypeListFilesTask;
import com.baidu.netdisk.pickfile.filefilter.UploadedTypeListFilesTask;
import com.baidu.netdisk.util.NetDiskLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileBrowser {
    
    private static final String TAG = "Logic";
    /**
     * Message codes used both by the listing tasks, which send to mHandler, and toward the UI
     * handler. FINISH carries a FileItem list and PROGRESS carries an object.
     */
    public static final int FINISH = 0;
    public static final int ERROR = 1;
    public static final int REFRESH = 2;
    public static final int STORAGEINVAL = 3;
    public static final int PROGRESS = 4;
    /**
     * Virtual root above the phone-memory and SD-card paths. getUpperDirectory climbs to it only
     * when both storages are available.
     */
    private String rootDir = "/";

    public enum FilterType {

        // 全部文件，包括图片、视频、音乐、应该等所有
        EAllFiles,

        // 类型过滤
        EVideo, // 视频
        EAudio, // 音频
        EImage, // 图片
        EDocument, // 文档
        EApp, // app文件
        EOther, // 其它类型
        EDirectory// 目录

    }

    public enum SortType {

        // 根据名字排序
        EName,

        // 根据添加时间排序
        ETime,

        // 根据大小排序
        ESize,

        // 根据类型排序
        EType,

        // 根据文件位置排序排序
        ELocation,

    }
    
    // 历史记录，进入文件夹后存储路径
    private Stack<String> historyPath = new Stack<String>();
    private FilterType mFilterType = FilterType.EAllFiles;
    private String mCurrentDir;
    private String mTargetDir;
    /**
     * Every task started since the last cancelAllTask. The list is cleared there whether or not
     * each task was still running.
     */
    private ArrayList<ListFilesTask> taskList = new ArrayList<ListFilesTask>();
    private Handler mUiHandler;

    public FileBrowser(final Handler aUiHandler) {
        mUiHandler = aUiHandler;
    }

    public void browseTo(final String aTargetDir, FilterType aFilterType, int taskType) {
        browseTo(aTargetDir, aFilterType, taskType, false);
    }

    public void browseTo(final String aTargetDir, FilterType aFilterType, int taskType, boolean isImageFolderDetail) {
        // A null or empty target is ignored: no task is cancelled and no state changes.
        if (aTargetDir == null || aTargetDir.equals("")) {
            return;
        }
        
        
        if(12 == taskType){
            historyPath.push(aTargetDir);
        }

        // Running tasks are kept for an uploaded-type listing (11) or an image listing opened in
        // folder-detail mode. Every other call cancels them first.
        if (taskType != 11 && (FilterType.EImage != aFilterType || !isImageFolderDetail)) {
            cancelAllTask();
        }
        else {
            NetDiskLog.d(TAG, "task not canceld");
        }

        mFilterType = aFilterType;

        mTargetDir = aTargetDir;
        // When one storage is missing and the type is not 12, the root "/" is skipped. With no
        // phone memory the browser goes to the SD-card path; otherwise, when the SD card is
        // missing, it goes to phone memory.
        if ( aTargetDir.equals(rootDir) 
         && 12 != taskType 
         && ( !FileUtility.isPhoneMemoryAvailable() || !FileUtility.isSdCardAvailable() )) {
        	if (!FileUtility.isPhoneMemoryAvailable()) {
        		mTargetDir = FileUtility.getSdCardPath();
        	} else {
        		mTargetDir = FileUtility.getPhoneMemoryPath();
        	}
        }
        // The task reads mTargetDir and mFilterType from the fields, so both must be set before
        // this call.
        startTask(mTargetDir, mFilterType, taskType, isImageFolderDetail);
    }

    public String getCurrentDirectoryPath() {
        // Gives "/" before any browse has set a target.
        return mTargetDir == null ? "/" : mTargetDir;
    }

    // 刷新当前目录
    private void refresh() {
        // Reloads the last directory that loaded, as task type 10 with the current filter.
        NetDiskLog.d(TAG, "====> FileBrowser::refresh()");
        browseTo(mCurrentDir, mFilterType, 10, false);
        NetDiskLog.d(TAG, "<==== FileBrowser::refresh()");
    }

    // 获取当前目录的上级目录
    private String getParentPath(String path) {
        String parent = null;

        // Purely textual. "/a/b/" gives "/a/" with the trailing slash kept, a path with no slash
        // returns itself, and "/" or null give null.
        if (path != null && !path.equalsIgnoreCase("/")) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            int last = path.lastIndexOf("/");
            if (last != -1) {
                parent = path.substring(0, last + 1);
            }
            else {
                parent = path;
            }
        }
        return parent;
    }

    public boolean browseUp(int taskType) {
        return browseUp(taskType, false);
    }

    public boolean browseUp(int taskType, boolean isImageFolderDetail) {
        // Running tasks are cancelled before the target is chosen, even when climbing turns out to
        // be impossible.
        cancelAllTask();
        
        if ( 12 == taskType  ) {
            mTargetDir = getParentPath(mCurrentDir);
        }
        else {
            mTargetDir = getUpperDirectory(mCurrentDir);
        }
        
        boolean retValue = false;
        // A null target means there is no parent to load, and false tells the caller that nothing
        // was started.
        if (mTargetDir == null) {
            NetDiskLog.d(TAG, "can NOT browse up");
        } else {
            startTask(mTargetDir, mFilterType, taskType, isImageFolderDetail);
            retValue = true;
        }
        return retValue;
    }

    public String getCurrentDir() {
        return mCurrentDir;
    }

    private void onCancelled() {
        NetDiskLog.d(TAG, "===>FileBrowser::onCancelled()");
        NetDiskLog.d(TAG, "<===FileBrowser::onCancelled()");
    }

    private void onSuccess(List<FileItem> aFileItemList) {
        NetDiskLog.d(TAG, "===>FileBrowser::onSuccess()");
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(FINISH, aFileItemList);
            msg.sendToTarget();
        }
        // Only a delivered result makes the target current, so a load that never finishes leaves
        // mCurrentDir on the previous directory.
        mCurrentDir = mTargetDir;
        NetDiskLog.d(TAG, "<===FileBrowser::onSuccess()");
    }

    private void onProgress(Object obj) {
        NetDiskLog.d(TAG, "===>FileBrowser::onProgress()");
        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(PROGRESS, obj);
            msg.sendToTarget();
        }
        // Progress also makes the target current, so a browseUp during a long load climbs from the
        // directory being loaded.
        mCurrentDir = mTargetDir;
        NetDiskLog.d(TAG, "<===FileBrowser::onProgress()");
    } 

    private void onError() {
        NetDiskLog.d(TAG, "===>FileBrowser::onError()");

        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(ERROR);
            msg.sendToTarget();
        }

        NetDiskLog.d(TAG, "<===FileBrowser::onError()");
    }
    
    private void onStorageInval() {
        NetDiskLog.d(TAG, "===>FileBrowser::onStorageInval()");

        if (mUiHandler != null) {
            Message msg = mUiHandler.obtainMessage(STORAGEINVAL);
            msg.sendToTarget();
        }

        NetDiskLog.d(TAG, "<===FileBrowser::onStorageInval()");
    }
    
    // 获取当前路径的上级目录
    private String getUpperDirectory(final String aFilePath) {
        String filePath = null;
        // Returns null at rootDir or for null input. A storage mount point climbs to rootDir only
        // when both storages are available, and otherwise gives null so the browser stays put. Any
        // other path yields its File parent, so "/x/y/" gives "/x". The trailing slash is stripped
        // first so that mount points still match.
        if (aFilePath != null && !aFilePath.equals(rootDir)) {
            String tempFilePath = aFilePath;
            if (tempFilePath.endsWith("/")) {
                tempFilePath = tempFilePath.substring(0, tempFilePath.length() - 1);
            }
            if (!tempFilePath.equals(FileUtility.getPhoneMemoryPath()) 
                    && !tempFilePath.equals(FileUtility.getSdCardPath()) && !tempFilePath.equals("")) {
                File tempFile = new File(tempFilePath);
                filePath = tempFile.getParentFile().getAbsolutePath();
            } else {
	        	if (FileUtility.isPhoneMemoryAvailable() && FileUtility.isSdCardAvailable()) {
	        		filePath = rootDir;
	        	}
            }
        }
        return filePath;
    }

    private void cancelAllTask() {
        int size = taskList.size();
        for (int i = 0; i < size; i++) {
            ListFilesTask mListFilesTask = taskList.get(i);
            // Only tasks still RUNNING are cancelled; pending or finished ones are simply dropped
            // along with the list.
            if (null != mListFilesTask && mListFilesTask.getStatus() == AsyncTask.Status.RUNNING) {
                mListFilesTask.cancelLoading(true);
            }
        }
        taskList.clear();
    }

    private ListFilesTask makeFileTask(FilterType aFilterType, int taskType, String parentPath) {
        ListFilesTask listFilesTask = null;

        // Types 11 and 12 choose their task regardless of filter and are the only ones given the
        // directory at construction. The four media filters share TypeListFilesTask, and any other
        // filter uses ListFilesTask. Every task gets mHandler, so replies come back to this
        // browser.
        if (11 == taskType || 12 == taskType) {
            if (11 == taskType) {
                listFilesTask = new UploadedTypeListFilesTask(mHandler, parentPath);
            }
            else if ( 12 == taskType ) {
                listFilesTask = new CreateFolderListFilesTask(mHandler, parentPath);
            }
        }
        else if (aFilterType == FilterType.EImage || aFilterType == FilterType.EAudio
                || aFilterType == FilterType.EVideo || aFilterType == FilterType.EDocument) {
            listFilesTask = new TypeListFilesTask(mHandler);
        }
        else {
            listFilesTask = new ListFilesTask(mHandler);
        }
        return listFilesTask;
    }

    private void startTask(final String aFilePath, FilterType aFilterType, int taskType, boolean isImageFolderDetail) {
        ListFilesTask mListFilesTask = makeFileTask(aFilterType, taskType, aFilePath);

        // A task is recorded only after start returns, and from then on cancelAllTask can reach
        // it.
        mListFilesTask.start(mTargetDir, mFilterType, isImageFolderDetail);
        taskList.add(mListFilesTask);
    }

    /**
     * Receives every task's messages on the thread whose looper created this browser and
     * dispatches them by code to the callbacks above.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NetDiskLog.d(TAG, "====> FileBrowser::handleMessage()");
            NetDiskLog.d(TAG, "msg.what = " + msg.what);
            
            switch (msg.what) {
                case FINISH:
                    // The payload is cast without a check, so tasks must send a List<FileItem>
                    // with FINISH.
                    onSuccess((List<FileItem>) msg.obj);
                    break;
                case ERROR:
                    onCancelled();
                    break;
                case REFRESH:
                    onError();
                    break;
                case STORAGEINVAL:
                    onStorageInval();
                    break;
                case PROGRESS:
                    onProgress(msg.obj);
                    break;
                default:
                    break;
            }
            NetDiskLog.d(TAG, "<==== FileBrowser::handleMessage()");
        }
    };
}
