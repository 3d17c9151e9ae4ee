/*
 * Delays deleting the cache folders left behind when the download directory changes. Callers add
 * each old path with insertHistoryCachePath, which restarts a ten-minute timer. When the timer
 * fires, doProcess postpones again if any transfer task remains. Otherwise it deletes every
 * recorded folder except the one for the current save directory, then empties the list.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.timer.TimerHelper;
import com.baidu.netdisk.util.timer.TimerProcesser;

import java.util.ArrayList;

/**
 * 
 * 删除缓存文件夹帮助类
 * 作用：在切换新的下载目录时延时删除之前的下载目录缓存文件夹
 * 用法：程序开启时getInstance
 * 进行切路径，判断路径是否变化，如变化则insertHistoryCachePath(BeforeCachePath)
 *
 */
public class DeleteCacheFolderHelper {

    private static final String TAG = "DeleteCacheFolderHelper";

    /**
     * Declared volatile so the double-checked getInstance hands out a fully built instance; the
     * lock it takes is PimDBService.class.
     */
    private static volatile DeleteCacheFolderHelper _INSTANCE;

    /**
     * 600*1000 ms, which is ten minutes, passed to TimerHelper as its delay.
     */
    private final int delay = 600*1000;
    private ArrayList<String> historyCachePathList = new ArrayList<String>();
    private TimerHelper timerHelper = new TimerHelper(delay, new TimerProcesser() {

        @Override
        public void doProcess() {
            NetDiskLog.d(TAG, "doProcess");
            //检查是否有正在下载、上传的任务
            boolean hasRunningTask = TaskManager.getInstance(NetDiskApplication.mContext).getAllTaskRemain();
            if(hasRunningTask){
                // Stopping and restarting the timer postpones the deletion while a download or
                // upload is still running.
                timerHelper.stopTimer();
                timerHelper.startTimer();
                NetDiskLog.d(TAG, "hasRunningTask delay process");
            }else{
                //遍历已经产生的历史缓存文件夹路径，做删除动作
                String currentPath = Setting.getDefaultSaveDir(NetDiskApplication.mContext);
                for(String path : historyCachePathList){
                    NetDiskLog.d(TAG, "currentPath = " + currentPath + " path " + path);
                    // Each path is compared with the cache path derived from the current save
                    // directory, so switching back to an earlier directory keeps its cache.
                    if(!path.equals(FileHelper.getCachePathFromPath(currentPath))){
                        DelCacheFile.deleteDir(path);
                    }
                }
                
                //线程执行完毕，删除之前的记录
                clearHistoryCachePathList();
            }
        }
        
    });
    
    public static DeleteCacheFolderHelper getInstance() {
        if (_INSTANCE == null) {
            synchronized (PimDBService.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new DeleteCacheFolderHelper();
                }
            }
        }
        return _INSTANCE;
    }

    /**
     * 插入历史记录文件夹路径
     * @param historyCachePath
     */
    public void insertHistoryCachePath(String historyCachePath){
        // A path already in the list is ignored and does not restart the timer.
        if(!historyCachePathList.contains(historyCachePath)){
            historyCachePathList.add(historyCachePath);
            //有新的缓存地址加入则重置定时
            timerHelper.stopTimer();
            timerHelper.startTimer();
        }
    }
    
    private void clearHistoryCachePathList(){
        historyCachePathList.clear();
    }
    
}
