/*
 * Action whose loadProcess has no effect; used when no change to the task list is needed.
 */
package com.baidu.netdisk.task.loadProcess;

public class DoNothingProcesser extends LoadProcesser {
    private static final String TAG = "DoNothingProcesser";

    @Override
    public void loadProcess() {
    }

}
