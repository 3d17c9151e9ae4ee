/*
 * Lists the contents of one local directory on an AsyncTask background thread and reports the
 * outcome to an observer Handler as messages whose what is SUCCESS, ERROR, CANCEL or STORAGEINVAL;
 * a SUCCESS message carries the resulting FileItem list as its obj. Callers go through start,
 * which rejects an empty path, turns "/" into a list of the available storage roots, and otherwise
 * executes the task on that directory. doInBackground splits entries into folders and files,
 * orders each group with sortFileList, and joins them folders-first into mFileItemList, which
 * onSuccess then sends from the UI thread.
 */
package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ListFilesTask extends AsyncTask<File, Void, Integer> {

    public static final int ERROR = 2;
    public static final int SUCCESS = 0;

    public static final int CANCEL = 1;
    public static final int LIST_FILE_TASK = 10;
    public static final int UPLOADED_LIST_FILE_TASK = 11;
    public static final int CREATE_FOLDER_LIST_FILE_TASK = 12;

    /*
     * Sent when the given path is not valid.
     */
    public static final int STORAGEINVAL = 3;

    public static final int PROGRESS = 4;

    private static final String TAG = "Logic";

    protected FileBrowser.FilterType mFilterType = FileBrowser.FilterType.EAllFiles;

    /**
     * Replaced rather than edited once sent: listRoot and doInBackground each build a fresh list,
     * and onSuccess hands this reference itself to the observer.
     */
    protected ArrayList<FileItem> mFileItemList = new ArrayList<FileItem>();

    protected Handler mObserverHandler;

    protected boolean isImageFolderDetail = false;

    public ListFilesTask(Handler aHandler) {
        mObserverHandler = aHandler;
    }

    /**
     * A null or empty path never starts the task; the observer gets ERROR followed by
     * STORAGEINVAL. AsyncTask allows execute only once per instance, so a second call that reaches
     * execute throws IllegalStateException.
     */
    public void start(String aFilePath, FileBrowser.FilterType aFilterType, boolean isImageFolderDetail) {

        if (aFilePath == null || aFilePath.equals("")) {
            NetDiskLog.d(TAG, "file path is not valid");
            onError();
            onStorageInval();
            return;
        }

        this.isImageFolderDetail = isImageFolderDetail;

        mFilterType = aFilterType;

        NetDiskLog.d(TAG, "file path = " + aFilePath);

        if (aFilePath.equals("/")) {
            listRoot();
        } else {
            File targetFile = new File(aFilePath);
            execute(targetFile);
        }
    }

    /**
     * Images are always ordered by modification time; other filters follow the application-wide
     * sort type, where 1 sorts by name and any other value keeps the order from listFiles.
     */
    protected void sortFileList(ArrayList<FileItem> fileItemList) {

        if (mFilterType == FileBrowser.FilterType.EImage) {
            Collections.sort(fileItemList, new FileComparator.FileMTimeComparator());
            return;
        }

        final int sortType = ((NetDiskApplication) NetDiskApplication.getInstance())
                .getSortType();
        switch (sortType) {
            case 1:
                Collections.sort(fileItemList, new FileComparator.FileNameComparator());
                break;

        }
    }

    public boolean cancelLoading(boolean mayInterruptIfRunning) {
        return cancel(mayInterruptIfRunning);
    }

    /**
     * Two available roots are sent as the list; with exactly one the root level is skipped and
     * that storage's contents are listed in the background; with none an empty list is reported as
     * SUCCESS.
     */
    private void listRoot() {
        mFileItemList = new ArrayList<FileItem>(3);
        if (FileUtility.hasPhoneMemory() && FileUtility.isPhoneMemoryAvailable()) {
            FileItem phoneMemory = new FileItem(FileUtility.getPhoneMemoryPath(),
                    FileUtility.getPhoneMemoryFile().getName(),
                    FileItem.FileLocation.EPhoneMemory);
            phoneMemory.setIcon(R.drawable.icon_list_folder);
            mFileItemList.add(phoneMemory);
        }

        if (FileUtility.hasSDCard() && FileUtility.isSdCardAvailable()) {
            FileItem sdcard = new FileItem(FileUtility.getSdCardPath(), FileUtility.getSdCardFile()
                    .getName(),
                    FileItem.FileLocation.ESdCard);
            sdcard.setIcon(R.drawable.icon_list_folder);
            mFileItemList.add(sdcard);
        }

        if (mFileItemList.isEmpty()) {
            NetDiskLog.e(TAG, "No storage, should never be here!");
            onSuccess();
        } else if (1 == mFileItemList.size()) {
            File targetFile = null;
            if (FileUtility.hasPhoneMemory() && FileUtility.isPhoneMemoryAvailable()) {
                targetFile = new File(FileUtility.getPhoneMemoryPath());
            } else if (FileUtility.hasSDCard()) {
                targetFile = new File(FileUtility.getSdCardPath());
            } else {
                NetDiskLog.e(TAG, "No storage, should never be here!");
            }
            execute(targetFile);
        } else {
            onSuccess();
        }
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Polls cancellation before starting and before each entry. No argument or a regular file
     * yields ERROR; a directory that listFiles cannot read (null) yields SUCCESS with an empty
     * list.
     */
    @Override
    protected Integer doInBackground(File... aTargetDirs) {
        if (isCancelled()) {
            NetDiskLog.d(TAG, "cancelled");
            return CANCEL;
        }

        if (aTargetDirs == null || aTargetDirs.length == 0 || aTargetDirs[0].isFile()) {
            NetDiskLog.d(TAG, "aTargetDirs is not valid");
            return ERROR;
        }
        mFileItemList = new ArrayList<FileItem>();
        ArrayList<FileItem> listFolder = new ArrayList<FileItem>(10);
        ArrayList<FileItem> listFile = new ArrayList<FileItem>(10);

        File[] files = aTargetDirs[0].listFiles();
        if (files != null) {
            for (File currentFile : files) {
                if (isCancelled()) {
                    NetDiskLog.d(TAG, "cancelled");
                    return CANCEL;
                }
                if (!currentFile.isHidden()) {
                    insert2ListInOrder(currentFile, listFolder, listFile);
                }
            }
        }

        // Each group is sorted on its own and files are appended after folders, so with name
        // sorting the folders b and a and the file c.txt come out as a, b, c.txt.
        sortFileList(listFolder);
        sortFileList(listFile);

        listFolder.ensureCapacity(listFolder.size() + listFile.size());
        listFolder.addAll(listFile);
        mFileItemList = listFolder;

        return SUCCESS;
    }

    /**
     * AsyncTask calls this instead of onPostExecute once cancel() has been requested, so the
     * CANCEL result from doInBackground is reported here, not in the switch below.
     */
    @Override
    protected void onCancelled() {
        Message msg = mObserverHandler.obtainMessage(CANCEL);
        msg.sendToTarget();
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case SUCCESS:
                onSuccess();
                break;
            case ERROR:
                onError();
                break;
            default:
                break;
        }
    }

    /**
     * Sends whatever mFileItemList holds at call time; listRoot calls it directly and
     * onPostExecute calls it after a background run.
     */
    protected void onSuccess() {
        Message msg = mObserverHandler.obtainMessage(SUCCESS, mFileItemList);
        msg.sendToTarget();
    }

    protected void onError() {
        Message msg = mObserverHandler.obtainMessage(ERROR);
        msg.sendToTarget();
    }

    /**
     * Only appends; order comes later from sortFileList. Under EAllFiles directories get the
     * folder icon and go to aFolderItemList while other entries get an icon chosen from their file
     * name and go to aFileItemList; under EDirectory only directories are kept; any other filter
     * adds nothing.
     */
    protected void insert2ListInOrder(File currentFile, ArrayList<FileItem> aFolderItemList,
            ArrayList<FileItem> aFileItemList) {

        if (currentFile == null) {
            return;
        }

        FileItem newFileItem = new FileItem(currentFile);

        switch (mFilterType) {
            case EAllFiles: {
                if (newFileItem.getFileType() == FileItem.FileType.EDirectory) {
                    newFileItem.setIcon(R.drawable.icon_list_folder);
                    aFolderItemList.add(newFileItem);
                } else {
                    Integer currentIcon = WindowsFileTypesDrawables
                            .getFileTypesDrawableId(newFileItem.getFileName());
                    newFileItem.setIcon(currentIcon);
                    aFileItemList.add(newFileItem);
                }
                break;
            }
            case EDirectory: {
                if (newFileItem.getFileType() == FileItem.FileType.EDirectory) {
                    newFileItem.setIcon(R.drawable.icon_list_folder);
                    aFolderItemList.add(newFileItem);
                }
                break;
            }
            default:
                break;
        }
    }

    /*
     * Notifies the observer that the storage path is not valid.
     */
    protected void onStorageInval() {
        Message msg = mObserverHandler.obtainMessage(STORAGEINVAL);
        msg.sendToTarget();
    }
}
