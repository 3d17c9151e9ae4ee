/*
 * Runs one authenticated HTTP request on an AsyncTask background thread and reports start,
 * progress and completion to a TaskListener on the UI thread. doInBackground attaches the token as
 * a cookie, sends the request through TransportHttpClient and turns the returned bytes into a
 * Response with Response.parse. When the token is empty, or sending or parsing throws, it falls
 * back to Response.build_failed. Tasks compare by creation time so that newer ones order first.
 * The listener is dropped by cancelListener or on cancellation, after which callbacks no longer
 * reach it.
 */
package com.baidu.netdisk.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.NetDiskLog;

import java.lang.ref.WeakReference;

public class HttpTask extends AsyncTask<Request, Progress, Response>
        implements Comparable<HttpTask> {

    public Request mRequest;
    public String mToken = "";
    protected WeakReference<Context> mContext;
    protected TaskListener mListener;
    /**
     * Creation time in milliseconds, set once in the constructor; it is the only value compareTo
     * looks at.
     */
    protected long timeStamp;
    protected boolean m_isRunning;
    protected boolean m_isCanceled;
    private final static String TAG = "HttpTask";
    private int task_id;

    public HttpTask(String token, TaskListener listener, int tid) {
        mListener = listener;
        mToken = token;
        timeStamp = System.currentTimeMillis();
        m_isRunning = false;
        m_isCanceled = false;
        task_id = tid;
    }

    @Override
    protected Response doInBackground(Request... params) {

        mRequest = params[0];
        Response res = null;

        // A null or empty token skips the network entirely and produces a failed response for the
        // request.
        if (TextUtils.isEmpty(mToken)) {
            NetDiskLog.e("token_debug", "bduss is null while send httprequest");
            res = Response.build_failed(mRequest);
        } else {
            // The token travels as a BDUSS cookie header added to the passed Request object
            // itself.
            mRequest.addHeader("Cookie", "BDUSS=" + mToken);

            TransportHttpClient httpclient = new TransportHttpClient();

            byte data[] = null;
            if (mRequest != null) {
                try {
                    long beginTime = System.currentTimeMillis();
                    data = httpclient.sendHttpRequest(mRequest);
                    long curTime = System.currentTimeMillis();
                    NetDiskLog.i(TAG, "-------sendHttpRequest-------cost time --" + (curTime - beginTime));
                    res = Response.parse(data, mRequest);
                    NetDiskLog.i(TAG, "response=" +  data.toString());
                    NetDiskLog.i(TAG, "receive data size: " + data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "doInBackground, parse http responce error:" + e.getMessage());
                }
            }

            if (null == res) {
                NetDiskLog.e(TAG, "HTTPtask failed");
                res = Response.build_failed(mRequest);
            }
        }

        return res;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.taskStarted(this);
        }
    }

    @Override
    protected void onPostExecute(Response result) {

        if (mListener != null) {
            NetDiskLog.i(TAG, "mlistenner  taskCompleted *************************");
            mListener.taskCompleted(this, result);
        }

    }

    @Override
    protected void onProgressUpdate(Progress... values) {

        if (mListener != null) {
            NetDiskLog.i(TAG, "mlistenner  taskCompleted *************************");
            // Only the first Progress of each publishProgress call is forwarded to the listener.
            mListener.taskProgress(this, values[0]);
        }
    }


    // 停止url线程资源listener
    public void cancelListener() {
        if (mListener != null) {
            mListener = null;
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener makes the null checks in the other callbacks skip it from now on.
        if (mListener != null) {
            mListener = null;
        }
    }

    @Override
    public int compareTo(HttpTask obj) {
        // Orders newer tasks first: with this at 100 and obj at 200 the result is 1, equal stamps
        // give 0, and a larger stamp or a null obj gives -1.
        int ret = -1;

        if (null != obj) {
            long oTimeStamp = obj.getTimeStamp();
            if (this.timeStamp <= oTimeStamp) {
                ret = this.timeStamp < oTimeStamp ? 1 : 0;
            }
        }

        return ret;

    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getReqType() {
        // mRequest is only set once doInBackground runs, so 0 is returned before then.
        return mRequest == null ? 0 : mRequest.getReqType();
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getTask_id() {
        return task_id;
    }
}
