/*
 * Callback that receives a database task's value on success or its error code on failure.
 */
package com.baidu.netdisk.pim.task;

/**
 *
 * 数据库操作的监听器
 */
public interface DBListener<T> {

    void onSuccess(T value);

    void onFailed(int errorCode);
}
