/*
 * Callbacks through which FileDiffOperator reports request state, reset requests, converted
 * entries, paging cursors and completion.
 */
package com.baidu.netdisk.network.protocol;

import com.baidu.netdisk.filesystem.FileWrapper;

import java.util.ArrayList;

public interface IFileDiffListener {
    void onHasMore(String cursor);

    void onReset(boolean resetOrNot);

    void onFinish(boolean hasData);

    void onTaskFailed();

    void onTaskCancelled();

    void onRefreshDB(ArrayList<FileWrapper> fileItems);

    void onRequesting();
}
