/*
 * A process-wide dispatcher that checks connectivity, starts an HttpTask for each Request and
 * keeps the running tasks so they can be cancelled. getInstance creates the singleton lazily.
 * sendRequest picks one of three network checks by request type and task id. It then either hands
 * off to the private IRequestListener, which builds, executes and registers the task, or reports
 * failure straight to the TaskListener. cancelRequest and destroy find tasks in a map keyed by
 * path plus task id, and the three public operations are synchronized on the instance so their map
 * updates do not interleave.
 */
package com.baidu.netdisk.network;

import android.content.Context;

import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetworkException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * request transport class
 */
public class TransportOperator {
    /**log tag name*/
    private static String TAG = "TransportOperator";
    /**lock */
    private static Object objLock = new Object();
    /**singleton instance */
    private static volatile TransportOperator instance = null;
    /**request listener */
    private IRequestListener requestListener = null;
    /**taskId and task map */
    private HashMap<String, HttpTask> taskIdToTaskMap = new HashMap<String, HttpTask>();

    /**
     * constructor
     */
    private TransportOperator() {
        // The only IRequestListener implementation; it is called solely from sendRequest, so its
        // map access runs under that method's lock.
        requestListener = new IRequestListener() {

            @Override
            public void onSendRequest(Request request, TaskListener taskListener, int taskid) {
                try {
                    NetDiskLog.v(TAG, "handleMessage taskid:" + taskid);
                    // The task takes the current bduss from AccountUtils, not the BDUSS argument
                    // of sendRequest.
                    HttpTask httpTask = new HttpTask(AccountUtils.getBduss(), taskListener, taskid);
                    httpTask.mRequest = request;
                    // Execution starts before registration; if execute throws, the catch below
                    // logs it and no map entry is made.
                    httpTask.execute(request);
                    // 利用请求的path和taskid构成唯一的key
                    String key = request.getPath() + taskid;
                    // For example, path filediff?cursor=abc with task id 7 gives the key
                    // filediff?cursor=abc7. A second send with the same path and id replaces the
                    // earlier entry, so only the newer task stays cancellable.
                    taskIdToTaskMap.put(key, httpTask);
                } catch (Exception e) {
                    // Failures here are only logged; the TaskListener is not told about them.
                    NetDiskLog.e(TAG, "handleMessage.e:" + e.toString());
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * get the singleton instance
     * 
     * @return the instance
     */
    public static TransportOperator getInstance() {
        // Double-checked locking: the volatile field makes the unsynchronized first read see a
        // fully built instance, and the second check stops two threads from both constructing one.
        if (instance == null) {
            synchronized (objLock) {
                if (instance == null) {
                    instance = new TransportOperator();
                }
            }
        }
        return instance;
    }

    /**
     * send request
     * 
     * @param request the request
     * @param BDUSS 
     * @param taskListener listener
     * @param taskid the task id
     */
    public synchronized void sendRequest(Context mContext, Request request, String BDUSS,
            TaskListener taskListener, int taskid) {
        // Only whether a token was passed is logged, never its value.
        NetDiskLog.v("token_debug", "at transportOperator sendRequest token = " + (BDUSS == null ? "null" : "***"));
        // Request types 32 and 31 use the NoTip network check.
        if (request.mRequestType == 32
                || request.mRequestType == 31) {
            NetDiskLog.v(TAG, "analy Request");
            boolean isNetworkOK = new NetworkException(mContext).checkNetworkExceptionNoTip();
            if (isNetworkOK) {
                requestListener.onSendRequest(request, taskListener, taskid);
            } else {
                // 网络不可用时,直接返回失败
                if (taskListener != null) {
                    HttpTask httpTask = new HttpTask(BDUSS, taskListener, taskid);
                    // This HttpTask is created only to identify the failure to the listener; it is
                    // never executed or added to the map, so cancelRequest cannot find it.
                    taskListener.taskFailed(httpTask, new Throwable("network error"));
                }
            }
        } else if(taskid == 911) { 
            boolean isNetworkOK = new NetworkException(mContext).checkNetworkExceptionNoTip();
            if (isNetworkOK) {
                requestListener.onSendRequest(request, taskListener, taskid);
            } else {
                // 网络不可用时,直接返回失败
                if (taskListener != null) {
                    HttpTask httpTask = new HttpTask(BDUSS, taskListener, taskid);
                    taskListener.taskFailed(httpTask, new Throwable("network error"));
                }
            }
        } else {
            // 检测网络是否可用，各种场合
            boolean isNetworkOK = new NetworkException(mContext).checkNetworkException();
            // All other requests went through checkNetworkException, not the NoTip variant; with a
            // null taskListener, a failed check is dropped without notice.
            if (isNetworkOK) {
                requestListener.onSendRequest(request, taskListener, taskid);
            } else {
                // 网络不可用时,直接返回失败
                if (taskListener != null) {
                    HttpTask httpTask = new HttpTask(BDUSS, taskListener, taskid);
                    taskListener.taskFailed(httpTask, new Throwable("network error"));
                }
            }
        }
    }

    /**
     * cancel request
     * 
     * @param request the request
     * @param taskListener listener
     * @param taskid the task id
     */
    public synchronized void cancelRequest(Request request, TaskListener taskListener, int taskid) {
        // 按照唯一的key来取消请求
        String key = request.getPath() + taskid;
        // The key must be rebuilt from the same path and task id used at send time; if the
        // request's path has changed since then, the lookup misses and only a verbose log is
        // written.
        if (taskIdToTaskMap.containsKey(key) && taskIdToTaskMap.get(key) != null) {
            // cancel(true) also interrupts the task's running thread; its boolean result, false
            // when the task has already finished or been cancelled, is only logged.
            boolean result = taskIdToTaskMap.get(key).cancel(true);
            // The entry is removed whether or not the cancel succeeded.
            taskIdToTaskMap.remove(key);
            NetDiskLog.i(TAG, "cancelRequest.path:" + key + ",result:" + result);
        } else {
            NetDiskLog.v(TAG, "taskIdToTaskMap do not contains or HttpTask is null. path:" + key);
        }
    }

    /**
     * RequestListener
     */
    private interface IRequestListener {
        /**
         * on send request
         * 
         * @param request the request
         * @param taskListener the task listener
         * @param taskid the taskid
         */
        void onSendRequest(Request request, TaskListener taskListener, int taskid);
    }
    
    /**
     * destroy
     */
    public synchronized void destroy() {
        // Cancels every registered task, including ones that have already finished, since entries
        // leave the map only through cancelRequest or the clear below.
        if (taskIdToTaskMap != null) {
            NetDiskLog.v(TAG, "TransportOperator.destroy.httpTask.cancel.");
            Set<Map.Entry<String, HttpTask>> set = taskIdToTaskMap.entrySet();
            Iterator<Map.Entry<String, HttpTask>> iterator = set.iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, HttpTask> entry = iterator.next();
                entry.getValue().cancel(true);
            }
        }
        taskIdToTaskMap.clear();
        // Nulling the map and the singleton means the next getInstance builds a fresh operator,
        // while references still held to this old instance are left with no map.
        taskIdToTaskMap = null;
        // 保证届时生成新的对象
        instance = null;
    }
    
}
