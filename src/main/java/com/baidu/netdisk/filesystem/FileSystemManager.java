/*
 * Holds one lazily created manager instance, shared through getInstance with a lock checked twice.
 * Its operations take no arguments and change no state; isRootDir answers false in every case and
 * the others return without effect.
 */
package com.baidu.netdisk.filesystem;

public class FileSystemManager
{
    private final static String   TAG      = "FileSystemManager";

    private static FileSystemManager instance = null;
    private static Object lock = new Object();

    private FileSystemManager()
    {
        
    }
    public static FileSystemManager getInstance()
    {
        if (null == instance)
        {
            synchronized (lock)
            {
                // The recheck under the lock keeps two racing callers from building two managers.
                if (null == instance)
                {
                    instance = new FileSystemManager();
                }
            }
        }
        return instance;
    }
    
    public void getNodeList()
    {
        
    }
    
    public void createPhotoFolder()
    {
        
    }
    
    public void updateVersion()
    {
        
    }
    
    public void bindYI()
    {
        
    }
    
    public boolean isRootDir()
    {
        return false;
    }

    public void download()
    {
        
    }
    
    public void delete()
    {
        
    }
    
    public void share()
    {
        
    }
    
    public void detail()
    {
        
    }
}
