/*
 * Table and column names for stored task responses: a task id column, a response column, and the
 * _ID name from BaseColumns.
 */
package com.baidu.netdisk.database.contract;

import android.provider.BaseColumns;

/**
 * 保存任务返回的response信息
 *
 */
public final class TaskResponseInfo implements BaseColumns {

    public static final String TABLE_NAME = "taskresponse";

    public static final String TASK_ID = "task_id";
    public static final String RESPONSE = "response";
}
