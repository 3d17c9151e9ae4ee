/*
 * Deletes local cache files in three ways. It can purge scanned files that have not been modified
 * for seven days, delete the cached copies of files removed from the server, or delete a whole
 * directory recursively. The purge needs getCacheFileList(root) to fill mFileList before
 * delThread() starts the background pass. The other two ways start their own threads and share no
 * state with the purge.
 */
package com.baidu.netdisk.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class DelCacheFile {

    private static final String TAG = "DelCacheFile";
    /**
     * Grows with each getCacheFileList call and is not cleared here, so entries from earlier scans
     * remain.
     */
    private ArrayList<File> mFileList = new ArrayList<File>();
    private Runnable doBackgroundThreadProgressing = new Runnable() {
        public void run() {
            backgroundThreadProgressing();
        }

    };

    public void delThread() {
        Thread thread = new Thread(null, doBackgroundThreadProgressing,
                "DeleteCacheThread");
        thread.start();
    }

    private void backgroundThreadProgressing() {
        deleteCacheFile(mFileList);
        NetDiskLog.i(TAG,"delete cache files complete");
    }

    /**
     * Walks rootPath depth first and records only regular files. A missing or unreadable directory
     * makes listFiles return null and is skipped.
     */
    public void getCacheFileList(String rootPath) {
        File dir = new File(rootPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) { // 判断是文件还是文件夹
                    getCacheFileList(files[i].getAbsolutePath()); // 获取文件绝对路径
                } else {
                    String strFileName = files[i].getAbsolutePath().toLowerCase();
                    NetDiskLog.i(TAG, "CacheFileNameList:-------" + strFileName);
                    mFileList.add(files[i]);
                }
            }
        }
    }

    private boolean compareFileCreateTime(File file) {
        long createTime = file.lastModified();
        long currentTime = System.currentTimeMillis();
        // Seven days is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. A file modified
        // eight days ago qualifies; one modified six days ago does not.
        return (currentTime - createTime) > 7 * 24 * 60 * 60 * 1000;
    }

    private void deleteCacheFile(ArrayList<File> files) {
        if (!files.isEmpty()) {
            for (File afile : files) {
                if (compareFileCreateTime(afile)) {
                    // A file deleted since the scan reports lastModified 0 and so passes the age
                    // test; isFile filters it out.
                    if (afile.isFile()) {
                        NetDiskLog.i(TAG, "delete afile: " + afile);
                        afile.delete();
                    }
                }
            }
        }
    }

    // 从网盘删除下载的文件的同时，也删除相应本地缓存的文件
    public static void delCacheFileWithNetdisk(final ArrayList<String> filepath,
                                               Context context) {
        // Each path is looked up in the account's folder of the cache directory, where
        // FileHelper.getCacheFilePath keeps the cached copies.
        final ArrayList<File> files = new ArrayList<File>();
        File file;
        String path;
        for (String path1 : filepath) {
            path = path1;
            String cachepath = Setting.getDefaultCacheDir(context);
            // The server path is appended straight after the account id, so "/a/b.txt" maps to
            // cacheDir/ACCOUNT_ID/a/b.txt.
            file = new File(cachepath + "/" + Common.ACCOUNT_ID + path);
            files.add(file);
        }

        // Deletion runs on a new thread so the caller does not block. Only files that exist are
        // deleted and logged.
        Runnable mRun = new Runnable() {
            public void run() {
                for (File f : files) {
                    if (f.exists()) {
                        f.delete();
                        NetDiskLog.i(TAG, "delete cache file with netdisk: " + f);
                    }
                }
            }
        };
        new Thread(mRun).start();
    }

    // 删除文件夹
    /**
     * Each call hands its own path to its own thread.
     */
    public void deleteCacheDirThread(final String path) {
        Thread thread = new Thread(null, new Runnable() {
            public void run() {
                deleteDir(path);
            }
        }, "DeleteCacheDirThread");
        thread.start();
    }

    /**
     * Deletes the children first, recursing into subdirectories, and then the directory itself,
     * because File.delete() fails on a directory that is not empty. Any exception is logged and
     * ends the walk.
     */
    public static void deleteDir(String dirpath) {

        try {
            File file = new File(dirpath);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    String[] filelist = file.list();
                    for (int i = 0; i < filelist.length; i++) {
                        File delfile = new File(dirpath + "/" + filelist[i]);
                        if (!delfile.isDirectory()) {
                            delfile.delete();
                        } else if (delfile.isDirectory()) {
                            deleteDir(dirpath + "/" + filelist[i]);
                        }
                    }
                    file.delete();
                }

            }

        } catch (Exception e) {
            NetDiskLog.i(TAG, "deletefile() Exception: " + e.getMessage());
        }

    }
}
