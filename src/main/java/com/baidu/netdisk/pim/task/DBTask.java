/*
 * One synchronous database operation that takes loose arguments and reports its outcome as a
 * Result.
 */
package com.baidu.netdisk.pim.task;

/**
 * 数据库操作任务，子类具体实现接口逻辑
 *
 */
public interface DBTask<T> {

    Result<T> process(Object... args);
}
