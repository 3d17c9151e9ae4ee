package com.baidu.netdisk.AsyncHandler;

import android.os.Handler;

/**
 * 用来传递异步执行的输入参数和结果，请子类根据需求实现该类
 */
public class WorkArgs
{
    /**
     * 异步执行的请求
     */
    public int token;

    /**
     * 异步处理的结果
     */
    public Object result;

    /**
     * 保存异步处理的Hanlder句柄，其所在线程即为异步处理的目标线程
     */
    public Handler handler;
}
