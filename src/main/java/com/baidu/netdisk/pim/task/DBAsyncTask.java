/*
 * Runs a DBTask on an AsyncTask background thread and reports its Result to a DBListener in
 * onPostExecute. execute takes the DBTask first and optionally one argument second.
 */
package com.baidu.netdisk.pim.task;

import android.os.AsyncTask;

import com.baidu.netdisk.pim.ProcessState;

/**
 * 执行数据库操作TASK，从数据库获取数据，并回调使用数据，该类只用在数据库操作，不使用到网络层的操作
 */
public class DBAsyncTask<T> extends AsyncTask<Object, Void, Result<T>> {

    private static final String TAG = "ProcessAsyncTask";
    private DBListener<T> mListener;

    public DBAsyncTask(DBListener<T> listener) {
        mListener = listener;
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        DBTask<T> process = (DBTask<T>) params[0];
        // With no second parameter, the task still receives a one-element args array whose only
        // element is null.
        Object arg = params.length > 1 ? params[1] : null;
        return process.process(arg);
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        super.onPostExecute(result);

        if (result.statusCode == Result.OK) {
            mListener.onSuccess(result.value);
        } else {
            // The listener hears of the failure first, and ProcessState is then ended as
            // unsuccessful; success leaves ProcessState alone.
            mListener.onFailed(result.errorCode);
            ProcessState.getInstance().end(false);
        }
    }
}
