/*
 * Carries a task's outcome: statusCode is OK (200) or ERROR (400), with an errorCode and a value.
 */
package com.baidu.netdisk.pim.task;

/**
 *
 * 异步任务返回值，统一传递值到上一层，由上一层来决定如何处理
 */
public class Result<T> {

    private static final String TAG = "Result";

    public static final int OK = 200;

    public static final int ERROR = 400;


    public static final int MISS_ARGUMENT = 1;


    /**
     * Defaults to OK. setErrorCode also switches it to ERROR, so a set error code never comes with
     * an OK status.
     */
    public int statusCode = OK;

    public int errorCode;

    public T value;

    public Result() {
    }

    public Result(boolean isOK) {
        if(!isOK) {
            statusCode = ERROR;
        }
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.statusCode = ERROR;
    }
}
