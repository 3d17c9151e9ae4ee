/*
 * Sorts a file list off the UI thread and reports the outcome to a Handler as a Message whose what
 * is SUCCESS, CANCEL or ERROR. The background step reads the application's sort type, splits the
 * list into directories and other files, and sorts directories by name. It returns one list with
 * the directories first and the files after them. On success the sorted list travels as the
 * message's obj; cancellation is reported from onCancelled instead.
 */
package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortFilesTask extends AsyncTask<Void, Void, List<FileItem>>
{
    public static final int SUCCESS = 0;

    public static final int CANCEL = SUCCESS + 1;

    public static final int ERROR = SUCCESS + 2;

    private List<FileItem> mFileList;

    private Handler mObserverHandler;

    private static final String TAG = "Logic";

    public SortFilesTask(List<FileItem> list, Handler aHandler)
    {
        mFileList = list;
        mObserverHandler = aHandler;
    }

    @Override
    protected List<FileItem> doInBackground(Void... params)
    {
        // Read when the task runs rather than when it is built, so the setting current at that
        // moment applies.
        int sortType = ((NetDiskApplication) NetDiskApplication.getInstance()).getSortType();

        return sortByOther(sortType);
    }

    private List<FileItem> sortByOther(int sortType){
        ArrayList<FileItem> listDir = new ArrayList<FileItem>(10);
        ArrayList<FileItem> listFile = new ArrayList<FileItem>(10);

        for(FileItem fileItem : mFileList){
            // Checked once per item; the null is never seen by onPostExecute, because a cancelled
            // AsyncTask calls onCancelled instead.
            if(isCancelled()){
                return null;
            }
            
            if(fileItem.getFileType() == FileItem.FileType.EDirectory){
                listDir.add(fileItem);
            }else{
                listFile.add(fileItem);
            }
        }

        Collections.sort(listDir, new FileComparator.FileNameComparator());

        // only sort type 1 reorders the files; otherwise they keep their original order
        switch (sortType) {
        case 1:
            Collections.sort(listFile, new FileComparator.FileNameComparator());
            break;

        default:
            break;
        }

        // Grows the directory list once before the append, and the result reuses listDir: 3 dirs
        // and 5 files give one 8-item list with the dirs at indices 0 to 2.
        listDir.ensureCapacity(listDir.size() + listFile.size());
        listDir.addAll(listFile);

        return listDir;
                
    }

    @Override
    protected void onPostExecute(List<FileItem> result)
    {
        // A null result is reported as ERROR with no payload.
        if (result != null)
        {
            Message msg = mObserverHandler.obtainMessage(SUCCESS, result);
            msg.sendToTarget();
        }
        else
        {
            Message msg = mObserverHandler.obtainMessage(ERROR);
            msg.sendToTarget();
        }
    }

    @Override
    protected void onCancelled()
    {
        NetDiskLog.d(TAG, "===> SortFilesTask::onCancelled()");
        Message msg = mObserverHandler.obtainMessage(CANCEL);
        msg.sendToTarget();
        NetDiskLog.d(TAG, "<=== SortFilesTask::onCancelled()");
    }
}
