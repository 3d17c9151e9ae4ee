/*
 * Base of the actions chosen during a list load; callers may attach a listener for subclasses to
 * use, and then call loadProcess once.
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.task.TaskManager;

public abstract class LoadProcesser {
    private static final String TAG = "loadProcesser";

    protected TaskManager.OnProcessLoadFileListener listener;

    public abstract void loadProcess();

    public void setOnProcessLoadFileListener(TaskManager.OnProcessLoadFileListener listener) {
        this.listener = listener;
    }
}
