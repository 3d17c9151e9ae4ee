/*
 * Runs an incremental file-diff sync against the server and passes the outcome to registered
 * IFileDiffListener objects. sendRequest builds a request from a cursor and hands it to
 * TransportOperator, with diffTaskListener as the callback. parserFileDiffResponse turns the
 * response JSON into a NetFileDiffInfo stored in the Response. On completion,
 * processFileDiffResult reads that object, stores the returned cursor per account in UtilConfig
 * and notifies listeners. The isRequesting flag blocks overlapping requests and is cleared when a
 * request fails, is cancelled or has its result processed. The listener list is guarded by
 * fileDiffLock for registration and for each notification loop.
 */
package com.baidu.netdisk.network.protocol;

import android.content.Context;

import com.baidu.netdisk.filesystem.FileNode;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.info.NetFileDiffInfo;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.UtilConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class FileDiffOperator {
    private final static String TAG = "FileDiffOperator";
    /**
     * Single shared instance: the constructor is private, so all callers share one flag, one
     * listener list and one lock.
     */
    public static final FileDiffOperator instance = new FileDiffOperator();
    /**
     * Listeners are notified in registration order, and each read or write of this list happens
     * while holding fileDiffLock.
     */
    private ArrayList<IFileDiffListener> fileDiffListenerList = new ArrayList<IFileDiffListener>();
    /**
     * True from sending a request until its callback handles the outcome; while it is set,
     * sendRequest only reports onRequesting.
     */
    private boolean isRequesting;
    private final Object fileDiffLock = new Object();

    private FileDiffOperator() {
    }

    /**
     * If a request is in flight, nothing is sent and every listener gets onRequesting. Otherwise,
     * when NetDiskUtils reports that the cursor needs a reset, the stored per-account state is
     * cleared and is_db_upgrade is set false. The request then uses the literal string "null" as
     * its cursor, the same value initDiffConfig stores.
     */
    public void sendRequest(String cursor, Context context) {
        if (isRequesting) {
            synchronized (fileDiffLock) {
                for (IFileDiffListener item : fileDiffListenerList) {
                    item.onRequesting();
                }
            }
        } else {
            NetDiskLog.v(TAG, "diff sendRequest.cursor:" + cursor);
            boolean isReset = NetDiskUtils.isCursorNeedReset();
            if (isReset) {
                FileDiffOperator.instance.initDiffConfig();
                UtilConfig.putBoolean("is_db_upgrade", false);
                UtilConfig.commit();
                cursor = "null";
            }
            // Set before sending, so a second call arriving before the callback sees the busy
            // state.
            isRequesting = true;
            Request request = RequestFactory.build(cursor);
            TransportOperator.getInstance().sendRequest(context, request, AccountUtils.getBduss(), diffTaskListener, 911);
        }
    }

    /**
     * Callback for the diff request. Failure and cancellation clear isRequesting and notify
     * listeners directly, while completion defers to processFileDiffResult with the request's
     * refresh path.
     */
    private TaskListener diffTaskListener = new TaskListener() {
        @Override
        public void taskStarted(HttpTask task) {
            NetDiskLog.v(TAG, "diffTaskListener.taskStarted");
        }

        @Override
        public void taskProgress(HttpTask task, Progress progress) {
            NetDiskLog.v(TAG, "diffTaskListener.taskProgress");
        }

        @Override
        public void taskFailed(HttpTask task, Throwable ex) {
            NetDiskLog.v(TAG, "diffTaskListener.taskFailed");
            isRequesting = false;
            synchronized (fileDiffLock) {
                for (IFileDiffListener item : fileDiffListenerList) {
                    item.onTaskFailed();
                }
            }
        }

        @Override
        public void taskCompleted(HttpTask task, Response obj) {
            NetDiskLog.v(TAG, "diffTaskListener.taskCompleted");
            String reqPath = task.mRequest.getRefreshPath();
            processFileDiffResult(reqPath, obj);
        }

        @Override
        public void taskCancelled(HttpTask task) {
            NetDiskLog.v(TAG, "diffTaskListener.taskCancelled");
            isRequesting = false;
            synchronized (fileDiffLock) {
                for (IFileDiffListener item : fileDiffListenerList) {
                    item.onTaskCancelled();
                }
            }
        }
    };

    /**
     * Fills res with one NetFileDiffInfo, which processFileDiffResult later reads as the first
     * data item. A nonzero errno logs and returns before anything is added, so the response
     * carries no data. Any JSON exception marks res invalid and also adds nothing. Missing keys
     * leave the info's defaults in place.
     */
    public void parserFileDiffResponse(Response res, JSONObject obj) {
        NetFileDiffInfo fileDiffInfo = new NetFileDiffInfo();

        try {
            if (obj.has("errno")) {
                fileDiffInfo.setErrorno(obj.getInt("errno"));
                if (fileDiffInfo.getErrorno() != 0) {
                    NetDiskLog.e(TAG, "parserFileDiff.response.error:" + obj.toString());
                    return;
                }
            }

            if (obj.has("has_more")) {
                fileDiffInfo.setHasMore(obj.getBoolean("has_more"));
            }
            if (obj.has("reset")) {
                fileDiffInfo.setNeedReset(obj.getBoolean("reset"));
            }
            if (obj.has("cursor")) {
                fileDiffInfo.setCursor(obj.getString("cursor"));
            }

            // The raw-text test skips an empty entries array, because getJSONObject on an array
            // would throw and mark the whole response invalid. Otherwise entries must be an object
            // whose values are item objects.
            if (obj.has("entries") && obj.toString().indexOf("\"entries\":[]") == -1) {
                JSONObject jsonEntries = obj.getJSONObject("entries");
                if (jsonEntries != null) {
                    Iterator<String> jsonEntriesIt = jsonEntries.keys();
                    HashMap<String, Node> entries = new HashMap<>();
                    while (jsonEntriesIt.hasNext()) {
                        String itemKey = jsonEntriesIt.next();
                        JSONObject item = jsonEntries.getJSONObject(itemKey);
                        if (item != null) {
                            // The entry key stays as the map key; getFileDataListFromEntries later
                            // passes it into each FileWrapper.
                            entries.put(itemKey, parserFileData(item));
                        }
                    }
                    fileDiffInfo.setEntries(entries);
                }
            }
            res.add_data(fileDiffInfo);
        } catch (Exception e) {
            res.mIsJsonValid = false;
            NetDiskLog.e(TAG, "parserFileDiff.e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is notified at most once
     * per event.
     */
    public void addFileDiffListener(IFileDiffListener fileDiffListener) {
        synchronized (fileDiffLock) {
            if (fileDiffListener != null && !fileDiffListenerList.contains(fileDiffListener)) {
                fileDiffListenerList.add(fileDiffListener);
            }
        }
    }

    public void removeFileDiffListener(IFileDiffListener fileDiffListener) {
        synchronized (fileDiffLock) {
            fileDiffListenerList.remove(fileDiffListener);
        }
    }

    /**
     * Per-account flag, with the key prefixed by the username. It is set true only when a diff
     * page ends with has_more false, and initDiffConfig clears it.
     */
    public boolean isSuccessful() {
        return UtilConfig.getBoolean(AccountUtils.getUsername() + "diff_result", false);
    }

    /**
     * Returns null when no cursor has been stored for the current account.
     */
    public String getFileDiffCursor() {
        return UtilConfig.getString(AccountUtils.getUsername() + "diff_cursor", null);
    }

    /**
     * Resets the current account's diff state: marks the run unsuccessful and stores the string
     * "null" as the cursor, committing both together.
     */
    public void initDiffConfig() {
        NetDiskLog.i(TAG, "initDiffConfig");
        UtilConfig.putBoolean(AccountUtils.getUsername() + "diff_result", false);
        UtilConfig.putString(AccountUtils.getUsername() + "diff_cursor", "null");
        UtilConfig.commit();
    }

    /**
     * Missing data or a nonzero errno clears isRequesting, sends onFinish(false) and returns
     * false. Otherwise listeners get onReset if the server asked for one, then onRefreshDB with
     * the converted entries, then either onHasMore with the new cursor or onFinish, and the method
     * returns true. For example, has_more true with three entries gives onRefreshDB with three
     * items, then onHasMore(cursor).
     */
    private boolean processFileDiffResult(String currentPath, Response response) {
        if (response != null && response.get_data() != null && response.get_data().size() != 0 && response.get_data().get(0) != null) {
            NetDiskLog.v(TAG, "processFileDiffResult.reqPath:" + currentPath);
            NetFileDiffInfo fileDiffInfo = (NetFileDiffInfo) (response.get_data().get(0));
            if (fileDiffInfo == null) {
                NetDiskLog.d(TAG, "processFileDiffResult.fileDiffInfo is null.");
                isRequesting = false;
                synchronized (fileDiffLock) {
                    for (IFileDiffListener listener : fileDiffListenerList) {
                        listener.onFinish(false);
                    }
                }
                return false;
            }

            if (fileDiffInfo.getErrorno() != 0) {
                NetDiskLog.d(TAG, "processFileDiffResult.fileDiffInfo.getErrorno is " + fileDiffInfo.getErrorno());
                isRequesting = false;
                synchronized (fileDiffLock) {
                    for (IFileDiffListener listener : fileDiffListenerList) {
                        listener.onFinish(false);
                    }
                }
                return false;
            }

            if (fileDiffInfo.getErrorno() == 0 && !fileDiffInfo.isHasMore()) {
            }

            NetDiskLog.d(TAG, "processFileDiffResult.fileDiffInfo is need reset:" + fileDiffInfo.isNeedReset());
            // Sent before onRefreshDB for the same page, so listeners see the reset before that
            // page's entries.
            if (fileDiffInfo.isNeedReset()) {
                synchronized (fileDiffLock) {
                    for (IFileDiffListener listener : fileDiffListenerList) {
                        listener.onReset(true);
                    }
                }
            }

            boolean hasRefreshData = false;
            if (fileDiffInfo.getEntries() != null && !fileDiffInfo.getEntries().isEmpty()) {
                hasRefreshData = true;
                ArrayList<FileWrapper> fileItems = getFileDataListFromEntries(currentPath, fileDiffInfo.getEntries());
                synchronized (fileDiffLock) {
                    for (IFileDiffListener listener : fileDiffListenerList) {
                        listener.onRefreshDB(fileItems);
                    }
                }
            }

            // keep the previous cursor before storing the new one
            if (fileDiffInfo.getCursor() != null && !"".equals(fileDiffInfo.getCursor())) {
                UtilConfig.putString(AccountUtils.getUsername() + "pre_diff_cursor", UtilConfig.getString(AccountUtils.getUsername() + "diff_cursor", null));
                UtilConfig.putString(AccountUtils.getUsername() + "diff_cursor", fileDiffInfo.getCursor());
                UtilConfig.commit();
            }

            // isRequesting is cleared before onHasMore, so a listener can call sendRequest with
            // the new cursor without being turned away as busy.
            if (fileDiffInfo.isHasMore()) {
                isRequesting = false;
                synchronized (fileDiffLock) {
                    for (IFileDiffListener listener : fileDiffListenerList) {
                        listener.onHasMore(fileDiffInfo.getCursor());
                    }
                }
            } else {
                isRequesting = false;
                // Only a page with has_more false marks the run successful. hasRefreshData reports
                // whether this last page had entries, not whether earlier pages did.
                UtilConfig.putBoolean(AccountUtils.getUsername() + "diff_result", true);
                UtilConfig.commit();
                synchronized (fileDiffLock) {
                    for (IFileDiffListener listener : fileDiffListenerList) {
                        listener.onFinish(hasRefreshData);
                    }
                }
            }
            return true;
        }
        // Reached when the response or its first data item is missing, for example after
        // parserFileDiffResponse returned early on a nonzero errno.
        NetDiskLog.d(TAG, "processFileDiffResult Response is null.");
        isRequesting = false;
        synchronized (fileDiffLock) {
            for (IFileDiffListener listener : fileDiffListenerList) {
                listener.onFinish(false);
            }
        }
        return false;
    }

    /**
     * Converts each diffed Node into a FileWrapper, passing the entries key as the fifth
     * constructor argument and attaching the Node itself. Output order follows HashMap iteration,
     * so it is not stable.
     */
    private ArrayList<FileWrapper> getFileDataListFromEntries(String reqPath, HashMap<String, Node> entries) {
        ArrayList<FileWrapper> fileItems = new ArrayList<>();
        Set<String> set = entries.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Node info = entries.get(key);

            FileWrapper item = new FileWrapper(info.getFilename(), info.is_directory(),
                    info.getFile_size(), info.getS3_handle(), key, info.getFullMd5(), info.getFile_id(), false);
            item.setProperty(info.getProperty());
            item.setServer_mTime(info.getServer_mtime());
            item.setFileData(info);
            fileItems.add(item);
        }
        return fileItems;
    }

    /**
     * Builds a FileNode from one entry, copying each field only when its key exists. An exception
     * stops the copying, but the partly filled node is still returned. isdir and isdelete become
     * true for any nonzero int, so isdir 1 marks a directory. An empty md5 string is left unset.
     */
    private Node parserFileData(JSONObject obj) {
        Node fileData = new FileNode();
        try {
            if (obj.has("fs_id")) {
                fileData.setFile_id(obj.getString("fs_id"));
            }
            if (obj.has("user_id")) {
                fileData.setAccount_id(obj.getString("user_id"));
            }
            if (obj.has("path")) {
                fileData.setPath(obj.getString("path"));
            }
            if (obj.has("server_filename")) {
                fileData.setFilename(obj.getString("server_filename"));
            }
            if (obj.has("size")) {
                fileData.setFile_size(obj.getLong("size"));
            }
            if (obj.has("s3_handle")) {
                fileData.setS3_handle(obj.getString("s3_handle"));
            }
            if (obj.has("block_list")) {
                fileData.setBlock_list(obj.getString("block_list"));
            }
            if (obj.has("md5")) {
                String md5 = obj.getString("md5");
                if (!md5.equalsIgnoreCase("")) {
                    fileData.setFullMd5(md5);
                }
            }
            if (obj.has("server_ctime")) {
                fileData.setServer_ctime(obj.getLong("server_ctime"));
            }
            if (obj.has("server_mtime")) {
                fileData.setServer_mtime(obj.getLong("server_mtime"));
            }
            if (obj.has("local_ctime")) {
                fileData.setLocal_ctime(obj.getLong("local_ctime"));
            }
            if (obj.has("local_mtime")) {
                fileData.setLocal_mtime(obj.getLong("local_mtime"));
            }
            if (obj.has("isdir")) {
                fileData.setIs_directory(obj.getInt("isdir") != 0);
            }
            if (obj.has("isdelete")) {
                fileData.setDeleted(obj.getInt("isdelete") != 0);
            }
            if (obj.has("category")) {
                fileData.setCategory(obj.getInt("category"));
            }
            if (obj.has("property")) {
                fileData.setProperty(obj.getInt("property"));
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, "parserFileData.e:" + e.toString());
            e.printStackTrace();
        }
        return fileData;
    }

}
