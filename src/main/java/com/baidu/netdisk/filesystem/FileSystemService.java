/*
 * Ties the file-diff protocol, the in-memory FileSystem cache, the file-list database and
 * registered load listeners together in one shared service. init must run first: it stores the
 * Context used for every database call and diff request and registers the diff listener, which
 * destroy removes again. startDiff sends the first request from the saved cursor; onHasMore pages
 * onward, onReset clears cache and table, and onRefreshDB runs the database insert and removal
 * calls. Listing requests read the cache and notify listeners, while pages arriving through
 * baseFileListLoadListener are cached before being forwarded.
 */
package com.baidu.netdisk.filesystem;

import android.content.Context;

import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.network.protocol.IFileDiffListener;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.List;

public class FileSystemService
{
    private static final String         TAG                   = "FileSystemService";

    private static FileSystemService    instance              = null;
    private static Object               lock                  = new Object();

    private List<String>                diffDirPathList       = new ArrayList<String>();
    private Context                     context;
    /**
     * Listeners stay registered after their request returns, until removeFileLoadListener drops
     * them, so every later delivery reaches all of them.
     */
    private List<IFileListLoadListener> fileListLoadListeners = new ArrayList<IFileListLoadListener>();
    /**
     * Internal sink for loaded pages: each callback first stores the nodes in the FileSystem
     * cache, then fans out to every registered listener, so listeners that read the cache see the
     * new nodes.
     */
    private IBaseFileListLoadListener baseFileListLoadListener = new IBaseFileListLoadListener()
                                       {

                                           @Override
                                           public void onProgress(String path, List<Node> nodeList)
                                           {
                                               // nodeList must be non-null here, since its size is
                                               // logged before any check.
                                               NetDiskLog.v(TAG, "onProgress.path:"+path+", nodeList.size："+nodeList.size());
                                               FileSystem.getInstance().updateCacheNodeList(path, nodeList);
                                               for (IFileListLoadListener listener : fileListLoadListeners)
                                               {
                                                   listener.onProgress(path, nodeList);
                                               }
                                           }

                                           @Override
                                           public void onComplete(String path, List<Node> nodeList)
                                           {
                                               NetDiskLog.v(TAG, "onComplete.path:"+path+", nodeList.size："+(nodeList == null ? 0 : nodeList.size()));
                                               // A null or empty list leaves the cache unchanged,
                                               // yet listeners are still told the load completed.
                                               FileSystem.getInstance().updateCacheNodeList(path, nodeList);
                                               for (IFileListLoadListener listener : fileListLoadListeners)
                                               {
                                                   listener.onComplete(path, nodeList);
                                               }
                                           }

                                           @Override
                                           public void onFail(int type)
                                           {
                                               for (IFileListLoadListener listener : fileListLoadListeners)
                                               {
                                                   listener.onFail(type);
                                               }
                                           }

                                       };

    /**
     * Receives FileDiffOperator callbacks once init has registered it; failure, cancel and
     * requesting need no action here.
     */
    private IFileDiffListener    fileDiffListener = new IFileDiffListener()
                                               {

                                                   @Override
                                                   public void onTaskFailed()
                                                   {

                                                   }

                                                   @Override
                                                   public void onTaskCancelled()
                                                   {

                                                   }

                                                   @Override
                                                   public void onReset(boolean needReset)
                                                   {
                                                       // Any reset callback, whatever needReset says, wipes
                                                       // both the memory cache and the database table.
                                                       clear();
                                                   }

                                                   @Override
                                                   public void onRequesting()
                                                   {

                                                   }

                                                   @Override
                                                   public void onRefreshDB(ArrayList<FileWrapper> fileItems)
                                                   {
                                                       updateDBNodeList(null);
                                                       removeDBNodeList(null);
                                                   }

                                                   @Override
                                                   public void onHasMore(String cursor)
                                                   {
                                                       // Each page reporting more data triggers the next
                                                       // request from the returned cursor, chaining until
                                                       // onFinish.
                                                       FileDiffOperator.instance.sendRequest(cursor, context);
                                                   }

                                                   @Override
                                                   public void onFinish(boolean hasRefreshData)
                                                   {
                                                       if (hasRefreshData)
                                                       {
                                                           FileSystem.getInstance().getEqualsFromCacheAndiff(diffDirPathList);
                                                       }
                                                       else
                                                       {
                                                           // With nothing refreshed, listeners get onComplete
                                                           // with a null path and a null list as the signal
                                                           // that diffing ended.
                                                           baseFileListLoadListener.onComplete(null, null);
                                                       }
                                                   }
                                               };

    private FileSystemService()
    {
    }

    public static FileSystemService getInstance()
    {
        if (null == instance)
        {
            synchronized (lock)
            {
                if (null == instance)
                {
                    instance = new FileSystemService();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so listeners join only through the getNodeList overloads; null and duplicates are
     * rejected so a listener is notified once per event.
     */
    private void addFileLoadListener(IFileListLoadListener listener)
    {
        if (listener == null || fileListLoadListeners.contains(listener))
        {
            NetDiskLog.v(TAG, "listener is null or fileListLoadListeners contains listener.");
            return;
        }
        this.fileListLoadListeners.add(listener);
    }

    public void removeFileLoadListener(IFileListLoadListener listener)
    {
        if (listener == null || !fileListLoadListeners.contains(listener))
        {
            NetDiskLog.v(TAG, "listener is null or fileListLoadListeners do not contains listener.");
            return;
        }
        this.fileListLoadListeners.remove(listener);
    }

    /**
     * Must run before startDiff and before any update, removal or reset, since those pass the
     * stored context to the database or the network.
     */
    public void init(Context context)
    {
        this.context = context;
        FileDiffOperator.instance.addFileDiffListener(fileDiffListener);
    }
    
    public void load(String path)
    {
        
    }
    
    public void startDiff()
    {
        // Starts a diff from the cursor FileDiffOperator reports; continuation pages follow
        // through onHasMore.
        FileDiffOperator.instance.sendRequest(FileDiffOperator.instance.getFileDiffCursor(), context);
    }
    
    public void startPageList()
    {
        
    }

    /**
     * Registers the caller and, when the cache holds nodes for path, calls onComplete on every
     * registered listener, not just this one; a null path or listener returns without registering.
     */
    public void getNodeList(String path, IFileListLoadListener listener)
    {
        if (path == null || listener == null)
        {
            return;
        }
        addFileLoadListener(listener);
        List<Node> nodeList = FileSystem.getInstance().getNodeList(path);
        // An uncached path yields an empty list, so nothing is delivered in that case.
        if (nodeList != null && nodeList.size() > 0)
        {
            for (IFileListLoadListener l : fileListLoadListeners)
            {
                l.onComplete(path, nodeList);
            }
        }
        else if (FileDiffOperator.instance.isSuccessful())
        {
        }
    }

    /**
     * Same flow as the two-argument overload, with the cache doing the filtering.
     */
    public void getNodeList(String path, int category, IFileListLoadListener listener)
    {
        if (path == null || listener == null)
        {
            return;
        }
        addFileLoadListener(listener);
        // Only nodes whose category equals the argument are delivered.
        List<Node> nodeList = FileSystem.getInstance().getNodeList(path, category);
        // If no cached node has that category the list is empty and no listener is called.
        if (nodeList != null && nodeList.size() > 0)
        {
            for (IFileListLoadListener l : fileListLoadListeners)
            {
                l.onComplete(path, nodeList);
            }
        }
        else if (FileDiffOperator.instance.isSuccessful())
        {
        }
    }

    /**
     * Writes to the memory cache before the database; a null or empty list does nothing.
     */
    public void updateNodeList(String path, List<Node> nodeList)
    {
        if (path == null || nodeList == null || nodeList.size() == 0)
        {
            return;
        }

        updateCacheNodeList(path, nodeList);
        updateDBNodeList(nodeList);
    }

    /**
     * Cache-only update; the database is not touched.
     */
    public void updateCacheNodeList(String path, List<Node> nodeList)
    {
        if (path == null || nodeList == null || nodeList.size() == 0)
        {
            return;
        }
        FileSystem.getInstance().updateCacheNodeList(path, nodeList);
    }

    public void removeNodeList(List<Node> nodeList)
    {
        if (nodeList == null || nodeList.size() == 0)
        {
            return;
        }
        // Cache entries go first, then the database removal runs with the stored context.
        FileSystem.getInstance().removeCacheNodeList(nodeList);
        FileListDBManager.getInstance().removeDeletedItemsByPath(context, null);
    }

    private void updateDBNodeList(List<Node> nodeList)
    {
        FileListDBManager.getInstance().insertOrReplace(context, null);
    }

    private void removeDBNodeList(List<Node> nodeList)
    {
        FileListDBManager.getInstance().removeDeletedItemsByPath(context, null);

    }

    /**
     * Called from onReset; clears the memory cache first, then the database table through the
     * stored context.
     */
    private void clear()
    {
        FileSystem.getInstance().clearCache();
        FileListDBManager.getInstance().clearCacheFileListTable(context);
    }

    /**
     * Only unregisters the diff listener; load listeners and the stored context remain.
     */
    public void destroy()
    {
        FileDiffOperator.instance.removeFileDiffListener(fileDiffListener);
    }

}
