/*
 * In-memory cache of directory listings keyed by path, each held as a DirNode whose children are
 * that directory's nodes. One lazily created instance is shared: FileSystemService writes pages
 * into it through updateCacheNodeList, drops entries through removeCacheNodeList and clearCache,
 * and reads listings through the getNodeList overloads. A path with no entry reads as an empty
 * list rather than null.
 */
package com.baidu.netdisk.filesystem;

import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileSystem
{
    private static final String           TAG        = "FileSystem";

    private static FileSystem             instance   = null;
    private static Object                 lock       = new Object();

    /**
     * Keys are the paths passed to updateCacheNodeList as given; lookups compare strings exactly,
     * so "/a" and "/a/" are separate entries.
     */
    private Map<String, DirNode> cacheNodes = new HashMap<String, DirNode>();

    private FileSystem()
    {
    }

    public static FileSystem getInstance()
    {
        if (null == instance)
        {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (lock)
            {
                if (null == instance)
                {
                    instance = new FileSystem();
                }
            }
        }
        return instance;
    }

    public List<Node> getNodeList(String path)
    {
        List<Node> list = null;
        if (cacheNodes.containsKey(path))
        {
            DirNode dirNode = cacheNodes.get(path);
            // Returns a read-only view, so callers see later appends to this directory but cannot
            // change it through the list.
            list = dirNode.getChildren();
        }
        else
        {
            list = new LinkedList<Node>();
        }
        return list;
    }
    
    public List<Node> getNodeList(String path, int category)
    {
        List<Node> list = null;
        if (cacheNodes.containsKey(path))
        {
            // Copies the matching children into a new list; e.g. category 3 returns only nodes
            // whose getCategory() is 3.
            list = new ArrayList<Node>();
            DirNode dirNode = cacheNodes.get(path);
            for (Node node : dirNode.getChildren()){
                if (category == node.getCategory()){
                    list.add(node);
                }
            }
        }
        else
        {
            list = new LinkedList<Node>();
        }
        return list;
    }

    public void updateCacheNodeList(String path, List<Node> nodeList)
    {
        // An empty page is ignored, so it never creates an entry for a path.
        if (path == null || nodeList == null || nodeList.size() == 0)
        {
            NetDiskLog.v(TAG, "updateCacheNodeList.param is null.");
            return;
        }

        if (cacheNodes.containsKey(path))
        {
            DirNode dirNode = cacheNodes.get(path);
            // Appends straight to the list, bypassing addChild's duplicate check.
            dirNode.children.addAll(nodeList);
        }
        else
        {
            DirNode dirNode = new DirNode();
            // The caller's list becomes the children list itself, so it must stay modifiable for
            // later appends, and later changes the caller makes to it show in the cache.
            dirNode.children = nodeList;
            cacheNodes.put(path, dirNode);
        }
    }

    public void removeCacheNodeList(List<Node> nodeList)
    {
        if (nodeList == null || nodeList.size() == 0)
        {
            NetDiskLog.v(TAG, "removeCacheNodeList.param is null.");
            return;
        }

        for (Node node : nodeList)
        {
            // Directory removal works on cache keys only; the directory's own entry in its
            // parent's child list stays in place.
            if (node.is_directory)
            {
                // drop every cached directory below the removed one
                Set<String> pathSet = cacheNodes.keySet();
                Iterator<String> pathIterator = pathSet.iterator();
                while (pathIterator.hasNext())
                {
                    String path = pathIterator.next();
                    // Drops the directory's own key and every key below it, e.g. "/a" removes "/a"
                    // and "/a/b" but not "/ab". The iterator's remove avoids ConcurrentModificationException.
                    String dirPath = node.getPath();
                    if (path.equals(dirPath) || path.startsWith(dirPath.endsWith("/") ? dirPath : dirPath + "/"))
                    {
                        pathIterator.remove();
                    }
                }
            }
            else
            {
                // A file is removed from the listing cached under its parent path; if that parent
                // has no entry nothing happens.
                if(cacheNodes.containsKey(node.getParentPath()))
                {
                    DirNode dirNode = cacheNodes.get(node.getParentPath());
                    dirNode.removeChild(node);
                }
            }
        }
    }

    public List<String> getEqualsFromCacheAndiff(List<String> diffDirPathList)
    {
        // The result keeps the input order and holds only paths that have a cache entry;
        // diffDirPathList must not be null.
        List<String> equalsPathList = new ArrayList<String>();
        Iterator<String> iterator = diffDirPathList.iterator();
        while (iterator.hasNext())
        {
            String dirPath = iterator.next();
            if (cacheNodes.containsKey(dirPath))
            {
                equalsPathList.add(dirPath);
            }
        }
        return equalsPathList;
    }

    public void clearCache()
    {
        cacheNodes.clear();
    }
}
