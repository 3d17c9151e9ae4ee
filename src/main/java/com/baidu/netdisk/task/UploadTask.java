/*
 * Uploads one local file to the server as a queued transfer task, driven by the state callbacks
 * inherited from TransferTask. performStart resets the task and calls process, which checks the
 * file and hashes it into per-block MD5s. It then asks the server in preCreateFile which blocks it
 * still needs, and sends those 4 MiB blocks as multipart POSTs through the inner HttpUpload.
 * Finally it commits the block list with createFile, or with updateFile when the path already
 * exists. Steps report through the shared flag b_request_ret, and any failure is routed to
 * processState, which picks pending, paused or failed, or calls retry(). performPause and
 * performRemove interrupt work in progress by disconnecting the open connection under conn_lock,
 * and remove also clears b_task_run and cancels the in-flight TransportHttpClient under the task's
 * own lock.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TransportHttpClient;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Base64;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageServerError;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ServerURL;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.timer.TimerHelper;
import com.baidu.netdisk.util.timer.TimerProcesser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;

/**
 * One queued upload. Its fields carry the file's size, times and block MD5s from one step of
 * process to the next, and the task type in mType selects the progress message kind and the Wi-Fi
 * rules.
 */
public class UploadTask extends TransferTask {

    public static final String BROADCAST_PARAM_DB_ID = "db_id";

    public static final String BROADCAST_PARAM_REMOTE_URL = "remote_url";

    public static final String BROADCAST_PARAM_FILE_PATH = "file_path";

    /**
     * Caps the attempt loops in preCreateFile, createFile and updateFile. retry is incremented
     * before each request and then compared with <, so each loop makes at most 3 requests.
     */
    public static final int MAX_RETRY_TIMES = 3;

    private static final String TAG = "UploadTask";

    /**
     * 上传文件块大小
     */
    private static final int UPLOAD_BLOCK_SIZE = 1024 * 1024 * 4;

    /**
     * 上传缓冲区字节大小
     */
    private static final int UPLOAD_BYTES_SIZE = 1024 * 10;

    /**
     * Set from File.length() in process just before hashing. It is sent in every metadata request
     * and is the denominator for the progress percentage.
     */
    private long mFileSize;

    /**
     * One MD5 string per block, filled by calAllMd5s and sent as block_list in the precreate,
     * create and update requests.
     */
    private List<String> mAllMD5List = new ArrayList<String>();

    /**
     * Blocks the server still needs, appended from the precreate reply. HttpUpload.run uploads
     * only blocks whose MD5 appears here, and returns success at once when the list is empty.
     */
    private List<String> mNeedMD5List = new ArrayList<String>();

    /**
     * Both times are set to the current time in seconds when process starts; they are not read
     * from the file.
     */
    private long mCtime = 0;

    private long mMtime = 0;

    /**
     * Cleared only by performRemove and set by performStart, both under the task's lock. The
     * request loops and HttpUpload check it, so a removed task stops before its next request.
     */
    private boolean b_task_run = true;

    /**
     * Shared result of the last step. calAllMd5s, preCreateFile, createFile and updateFile each
     * set it, and process reads it after each step to choose between going on and calling
     * processState.
     */
    private boolean b_request_ret = false;

    /**
     * The block upload connection currently open in HttpUpload.run. It is guarded by conn_lock so
     * that performPause, performRemove, the watchdog timer and the finally block of run can
     * disconnect it.
     */
    private HttpURLConnection conn = null;

    private Object conn_lock = new Object();

    private BufferedReader bufReader = null;

    /**
     * The metadata request client in flight. It is set just before a request and nulled after it,
     * and performRemove calls cancelRequest on it under the task's lock.
     */
    TransportHttpClient httpclient = null;

    /**
     * Set by performPause and cleared by performStart. The block and slice loops in run stop while
     * it is true, and processState turns it into the paused state.
     */
    private boolean isPause = false;

    /**
     * When set through setIsBackup, the task waits in pending on low battery or without Wi-Fi,
     * uses the backup upload URL, and treats an existing remote file as done.
     */
    private boolean isBackup = false;

    /**
     * Both constructors mark the task as an upload; setIsBackup may change the type afterwards.
     */
    public UploadTask(Context context, Cursor cursor) {
        super(context, cursor);
        mType = TYPE_TASK_UPLOAD;
    }

    public UploadTask(Context context, String localPath, String remotePath) {
        super(context, localPath, remotePath);
        mType = TYPE_TASK_UPLOAD;
    }

    /**
     * Only a true flag replaces mType with backup_type. Passing false clears isBackup but leaves
     * mType as it was.
     */
    public void setIsBackup(boolean backup, int backup_type) {
        isBackup = backup;
        if (backup) {
            mType = backup_type;
        }
    }

    public boolean getIsBackup() {
        return isBackup;
    }

    /**
     * Decides where a task goes after a step fails or stops. Low battery forces pending only for
     * backups, and a set signalNetwork always gives pending. Otherwise these checks run in order
     * and the first match wins: paused, no network with some progress, waiting for Wi-Fi, backup
     * without Wi-Fi. Only when none matches is retry() asked, and a false answer marks the task
     * failed. retryTimes is reset to 2 on every call before it is passed to
     * TaskManager.getRetryTimes.
     */
    @Override
    public void processState() {
        NetDiskLog.d(TAG, "taskName = " + mFileName + " processState begin");
        retryTimes = 2;

        if (BatteryPowerListener.lowPower) {
            NetDiskLog.d(TAG, "ElectricPowerListener.lowPower::");

            if (isBackup) {
                setTaskState(getPendingState());
                return;
            }
        }
        if (signalNetwork) {
            setTaskState(getPendingState());
        } else {
            // If TaskManager.getRetryTimes(retryTimes) is true and signalNetwork is now set, the
            // task goes pending with retryTimes lowered to 1, and the checks below are skipped.
            if (TaskManager.getRetryTimes(retryTimes)) {
                NetDiskLog.d(TAG, "processState::NONET");
                if (signalNetwork) {
                    setTaskState(getPendingState());
                    retryTimes = 1;
                    return;
                }
            }
            if (isPause) {
                setTaskState(getPauseState());
                NetDiskLog.d(TAG, "processState setPauseState");
            } else if (!NetDiskUtils.hasNetWork(NetDiskApplication.mContext) && getProgress() > 0) {
                setTaskState(getPendingState());
                NetDiskLog.d(TAG, "processState noNetWork setPendingState");
            } else if (NetDiskUtils.isWaitingWifi(NetDiskApplication.mContext)) {
                setTaskState(getPendingState());
                NetDiskLog.d(TAG, "processState waitingWifi setPendingState");
            } else if (isBackup && !NetDiskUtils.isWifiEnabled(NetDiskApplication.mContext)) {
                NetDiskLog.v(TAG, "isBackup setTaskState pedding");
                setTaskState(getPendingState());
            } else if (!retry()) {
                setTaskState(getFailedState());
                NetDiskLog.d(TAG, "taskName = " + mFileName
                        + "processState failed setFailedState");
            }

        }

    }

    /**
     * Runs one full upload attempt in a fixed order: block MD5s, then precreate, then block
     * upload, then create. Each step needs the one before it: preCreateFile sends mAllMD5List,
     * HttpUpload reads mNeedMD5List, and createFile commits the same list. Any failure hands over
     * to processState, and only reaching the end sets the finished state.
     */
    protected void process(Context context) {
        NetDiskLog.d(TAG, "taskName = " + mFileName + " process begin");
        // The file is checked before anything else. A missing file or a directory records
        // EXTRAINFONUM_FILE_NOT_EXIST and fails the task without a retry.
        File f = new File(mFilePath);
        if (!f.exists() || f.isDirectory()) {
            extraInfoNum = EXTRAINFONUM_FILE_NOT_EXIST;
            setTaskState(getFailedState());
            return;
        }
        // Fails at once when extraInfoNum already holds the missing-file or no-space flag.
        if (extraInfoNum == EXTRAINFONUM_FILE_NOT_EXIST
                || extraInfoNum == EXTRAINFONUM_NO_REMOTE_SPACE) {
            NetDiskLog.d(TAG, "taskName = " + mFileName
                    + " process 171 EXTRAINFONUM_NO_REMOTE_SPACE FAILED");
            setTaskState(getFailedState());
            return;
        }

        long time1, time2, time3, time4, time5;
        time1 = System.currentTimeMillis();
        // These three checks send the task to pending rather than failing it, before any hashing
        // work is done.
        if (BatteryPowerListener.lowPower && isBackup) {
            setTaskState(getPendingState());
            return;
        }
        if (signalNetwork) {
            setTaskState(getPendingState());
            return;
        }
        if (isBackup && !NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {
            setTaskState(getPendingState());
            return;
        }

        // mFileSize is read here, after the existence check, and stays fixed for the rest of this
        // attempt.
        mCtime = System.currentTimeMillis() / 1000;
        mMtime = mCtime;
        mFileSize = f.length();

        // calAllMd5s sets b_request_ret itself; a null block list means hashing failed.
        b_request_ret = true;
        calAllMd5s();

        if (!b_request_ret) {
            processState();
            NetDiskLog.i(TAG, "calAllMd5s fail");
            return;
        }

        time2 = System.currentTimeMillis();
        NetDiskLog.d(TAG, "TimeCost calAllMd5s = " + (time2 - time1));

        // preCreateFile returns true only when a connect timeout, unknown host or timeout
        // exception met TaskManager.getRetryTimes. By then it has already set pending, and storing
        // the result in signalNetwork makes processState keep that pending state.
        signalNetwork = preCreateFile();

        if (signalNetwork) {
            processState();
            return;
        }
        // A false b_request_ret here covers an invalid login, full space, result 10, any other
        // exception, or three attempts without result 0.
        if (!b_request_ret) {
            processState();
            return;
        }

        time3 = System.currentTimeMillis();
        NetDiskLog.d(TAG, "TimeCost preCreateFile = " + (time3 - time2));

        // doUpload returns false on pause, a network signal, a failed MD5 check or any exception,
        // and processState then chooses pause, pending or failure.
        if (!doUpload(context)) {
            NetDiskLog.i(TAG, "upload failed");
            processState();
            return;
        }

        time4 = System.currentTimeMillis();
        NetDiskLog.d(TAG, "TimeCost doUpload = " + (time4 - time3));
        NetDiskLog.i(TAG, "upload finish");

        // A remove during the upload clears b_task_run. Checking it under the same lock that
        // performRemove uses keeps the commit from being sent for a removed task.
        synchronized (this) {
            if (!b_task_run) {
                processState();
                return;
            }
        }

        try {
            // Exceptions from createFile go to processState like any other failed step.
            createFile(context);
        } catch (Exception e) {
            processState();
            return;
        }

        synchronized (this) {
            if (!b_task_run) {
                processState();
                return;
            }
        }

        // createFile leaves b_request_ret true only on result 0, on -8 for a backup, or when
        // updateFile succeeds.
        if (!b_request_ret) {
            processState();
            return;
        }

        time5 = System.currentTimeMillis();
        NetDiskLog.d(TAG, "TimeCost createFile = " + (time5 - time4));
        setTaskState(getFinishedState());
        NetDiskLog.d(TAG, "taskName = " + mFileName + " process done");
    }

    /**
     * A new HttpUpload per call restarts its counters: done_len at 0, ret at true and
     * last_progress at -1.
     */
    private boolean doUpload(Context context) {
        HttpUpload upload = new HttpUpload(context);
        return upload.run();
    }

    /**
     * Commits the uploaded blocks as one remote file by posting the path, size, times and the full
     * block list. With an empty block list it returns without a request and leaves b_request_ret
     * as preCreateFile set it. An invalid login sends the login message and stops, and 0 succeeds.
     * -8 succeeds for a backup and otherwise hands off to updateFile. Space full records
     * EXTRAINFONUM_NO_REMOTE_SPACE. Result 10, any other code or a failed request tries again, up
     * to MAX_RETRY_TIMES.
     */
    private void createFile(Context context) throws Exception {
        Request request;
        int retry;
        if (mAllMD5List.size() == 0) {
            NetDiskLog.i(TAG, "mAllMD5List size == 0");
            return;
        }

        retry = 0;

        while (b_task_run && retry < MAX_RETRY_TIMES) {
            retry++;
            request = RequestFactory.build(Common.BACKUP_CREATE_FILE);

            // Every attempt builds a new request that carries the session cookie from
            // AccountUtils.getBduss() and the file's metadata, with the block list as a JSON array
            // string.
            request.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());
            JSONArray js = new JSONArray(mAllMD5List);
            NetDiskLog.i(TAG, "block list " + js.toString());
            request.addPostParameter("path", mRemoteUrl);
            request.addPostParameter("size", String.valueOf(mFileSize));
            request.addPostParameter("isdir", "0");
            request.addPostParameter("local_ctime", String.valueOf(mCtime));
            request.addPostParameter("local_mtime", String.valueOf(mMtime));
            request.addPostParameter("block_list", js.toString());
            request.addPostParameter("method", "post");
            NetDiskLog.d(TAG, "create url = " + request.getUrl());

            // httpclient is published under the task's lock before b_task_run is checked, so a
            // remove that arrives after the check can still call cancelRequest on it.
            synchronized (this) {
                httpclient = new TransportHttpClient();
            }

            synchronized (this) {
                if (!b_task_run) {
                    b_request_ret = false;
                    return;
                }
            }
            Response res = null;
            if (request != null) {
                try {
                    byte[] data = httpclient.sendHttpRequest(request);
                    res = Response.parse(data, request);
                    NetDiskLog.i(TAG, "receive data size: " + data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "doInBackground, parse http responce error:" + e.getMessage());
                }
            }

            synchronized (this) {
                httpclient = null;
            }

            // Each attempt starts with b_request_ret false; only the success branches set it to
            // true.
            b_request_ret = false;
            if (res != null) {
                if (res.getResult() == Common.result_bduss_invalid) {
                    MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, res.getResult(), res.getRequestType());
                    b_request_ret = false;
                    return;
                } else if (res.getResult() == 0) {
                    b_request_ret = true;
                    return;
                } else if (res.getResult() == -8) {
                    NetDiskLog.d(TAG, " res.getResult() == Common.result_exists ");
                    // A backup task takes -8 as success without calling updateFile.
                    if (getIsBackup()) {
                        b_request_ret = true;
                        return;
                    }

                    NetDiskLog.d(TAG, "updateFile ");
                    updateFile(context);
                    return;
                } else if (res.getResult() == Common.result_space_full) {
                    b_request_ret = false;
                    extraInfoNum = EXTRAINFONUM_NO_REMOTE_SPACE;
                    NetDiskLog
                            .d(TAG, "taskName = " + mFileName
                                    + " process 374 EXTRAINFONUM_NO_REMOTE_SPACE createFile");
                    return;
                } else if (res.getResult() == 10) {
                    b_request_ret = false;
                    continue;
                }
            }
            b_request_ret = false;
        }
    }

    /**
     * Sends the same fields as createFile through REQ_UPDATE_FILE and handles results the same
     * way, except that it has no -8 branch. It is reached only from createFile, and its final
     * b_request_ret is what process sees once createFile returns.
     */
    private void updateFile(Context context) {
        Request request;
        int retry;
        if (mAllMD5List.size() == 0) {
            NetDiskLog.i(TAG, " updateFile mAllMD5List size == 0");
            return;
        }

        retry = 0;

        while (b_task_run && retry < MAX_RETRY_TIMES) {
            retry++;
            request = RequestFactory.build(Common.REQ_UPDATE_FILE);

            request.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());
            JSONArray js = new JSONArray(mAllMD5List);
            NetDiskLog.i(TAG, " updateFile block list " + js.toString());
            request.addPostParameter("path", mRemoteUrl);
            request.addPostParameter("size", String.valueOf(mFileSize));
            request.addPostParameter("isdir", "0");
            request.addPostParameter("local_ctime", String.valueOf(mCtime));
            request.addPostParameter("local_mtime", String.valueOf(mMtime));
            request.addPostParameter("block_list", js.toString());
            request.addPostParameter("method", "post");
            NetDiskLog.d(TAG, "update url = " + request.getUrl());

            synchronized (this) {
                httpclient = new TransportHttpClient();
            }

            synchronized (this) {
                if (!b_task_run) {
                    b_request_ret = false;
                    return;
                }
            }

            Response res = null;
            if (request != null) {
                try {
                    byte[] data = httpclient.sendHttpRequest(request);
                    res = Response.parse(data, request);
                    NetDiskLog.i(TAG, "updateFile receive data size: " + data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "updateFile doInBackground, parse http responce error:"
                            + e.getMessage());
                }
            }

            synchronized (this) {
                httpclient = null;
            }

            b_request_ret = false;
            if (res != null) {
                NetDiskLog.d(TAG, "res.getResult() = " + res.getResult());
                if (res.getResult() == Common.result_bduss_invalid) {
                    MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, res.getResult(), res.getRequestType());
                    b_request_ret = false;
                    return;
                } else if (res.getResult() == 0) {
                    b_request_ret = true;
                    return;
                } else if (res.getResult() == Common.result_space_full) {
                    b_request_ret = false;
                    extraInfoNum = EXTRAINFONUM_NO_REMOTE_SPACE;
                    return;
                } else if (res.getResult() == 10) {
                    b_request_ret = false;
                    continue;
                }
            }
            b_request_ret = false;
        }
    }

    /**
     * Sends the block list before any data, and from a result-0 reply collects into mNeedMD5List
     * the MD5s the server still needs. The return value does not mean success. It is true only
     * when a network exception met TaskManager.getRetryTimes and the task was put in pending;
     * every other path, success included, returns false and reports through b_request_ret.
     * Attempts ending in a network exception that doesn't trigger pending, or in a reply code not
     * handled below, are repeated up to MAX_RETRY_TIMES.
     */
    private boolean preCreateFile() {
        int retry = 0;
        Request request;

        while (retry < MAX_RETRY_TIMES && b_task_run) {
            retry++;
            NetDiskLog.i(TAG, "try " + retry + " time");
            request = RequestFactory.build(Common.REQ_PRECREATE_FILE);
            request.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());
            JSONArray js = new JSONArray(mAllMD5List);
            NetDiskLog.i(TAG, "block list " + js.toString());
            request.addPostParameter("path", mRemoteUrl);
            request.addPostParameter("size", String.valueOf(mFileSize));
            request.addPostParameter("isdir", "0");
            request.addPostParameter("local_ctime", String.valueOf(mCtime));
            request.addPostParameter("local_mtime", String.valueOf(mMtime));
            request.addPostParameter("block_list", js.toString());
            request.addPostParameter("method", "post");

            NetDiskLog.d(TAG, " preCreateFile mRemoteUrl " + mRemoteUrl);

            synchronized (this) {
                httpclient = new TransportHttpClient();
            }

            synchronized (this) {
                if (!b_task_run) {
                    b_request_ret = false;
                    return false;
                }
            }
            Response res = null;
            if (request != null) {
                try {
                    byte[] data = httpclient.sendHttpRequest(request);
                    res = Response.parse(data, request);
                    NetDiskLog.i(TAG, "receive data size: " + data.length);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG,
                            "doInBackground, parse http responce error ConnectTimeoutException::"
                                    + e.toString());
                    if (TaskManager.getRetryTimes(retry)) {
                        setTaskState(getPendingState());
                        b_request_ret = false;
                        return true;
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG,
                            "doInBackground, parse http responce error UnknownHostException::"
                                    + e.toString());
                    if (TaskManager.getRetryTimes(retry)) {
                        setTaskState(getPendingState());
                        b_request_ret = false;
                        return true;
                    }

                } catch (TimeoutException e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "doInBackground, parse http responce error TimeoutException::"
                            + e.toString());
                    if (TaskManager.getRetryTimes(retry)) {
                        setTaskState(getPendingState());
                        b_request_ret = false;
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "doInBackground, parse http responce error:" + e.toString());
                    b_request_ret = false;
                    return false;
                }
            }

            synchronized (this) {
                httpclient = null;
            }

            b_request_ret = false;
            if (res != null) {
                if (res.getResult() == Common.result_bduss_invalid) {
                    MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, res.getResult(), res.getRequestType());
                    b_request_ret = false;
                    return false;
                } else if (res.getResult() == Common.result_space_full) {
                    b_request_ret = false;
                    extraInfoNum = EXTRAINFONUM_NO_REMOTE_SPACE;
                    NetDiskLog.d(TAG, "taskName = " + mFileName
                            + " process 737 EXTRAINFONUM_NO_REMOTE_SPACE precreatefile");
                    return false;
                } else if (res.getResult() == 0) {
                    b_request_ret = true;
                    // Each entry of the reply data is cast to String and appended. An empty data
                    // list leaves mNeedMD5List as it was, and with an empty list HttpUpload.run
                    // sends no blocks.
                    ArrayList<Object> lstObj = res.get_data();
                    if (lstObj.size() > 0) {
                        int len = lstObj.size();
                        for (int i = 0; i < len; i++) {
                            mNeedMD5List.add((String)lstObj.get(i));
                        }
                        b_request_ret = true;
                    }
                    NetDiskLog.i(TAG, "----mNeedMD5List:" + mNeedMD5List.toString());
                    return false;
                }
                // Unlike in createFile, result 10 ends precreate without another attempt.
                if (res.getResult() == 10) {
                    b_request_ret = false;
                    return false;
                }
            }
            b_request_ret = false;
        }
        return false;
    }

    private static final char HEX_DIGITS[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Turns each byte into two lowercase hex digits, padding single digits: 0x0A gives "0a" and
     * 0xFF gives "ff", so a 16-byte digest gives 32 characters.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 0) {
                ret.append("00");
            } else {
                if (hex.length() == 1) {
                    ret.append("0");
                }
                ret.append(hex);
            }
        }
        return ret.toString();
    }

    /**
     * Hashes the whole file in 1024-byte reads and appends a single MD5 hex string for it to
     * mAllMD5List. An open, read or algorithm error clears b_request_ret instead of adding an
     * entry.
     */
    private void getMd5Split() {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try {
            fis = new FileInputStream(mFilePath);
            md5 = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();
            mAllMD5List.add(bytesToHexString(md5.digest()));
        } catch (FileNotFoundException e) {
            NetDiskLog.e(TAG, e.getMessage());
            e.printStackTrace();
            b_request_ret = false;
        } catch (IOException e) {
            NetDiskLog.e(TAG, e.getMessage());
            e.printStackTrace();
            b_request_ret = false;
        } catch (NoSuchAlgorithmException e) {
            NetDiskLog.e(TAG, e.getMessage());
            e.printStackTrace();
            b_request_ret = false;
        }
    }

    /**
     * Replaces the block list with the result of FileHelper.getMd5BlockList for the current size
     * and path. The old list object is cleared first, and a null result marks the step failed
     * through b_request_ret.
     */
    private void calAllMd5s() {
        if (mAllMD5List != null) {
            mAllMD5List.clear();
        }
        mAllMD5List = FileHelper.getMd5BlockList(mFileSize, mFilePath);
        if (mAllMD5List == null) {
            b_request_ret = false;
        } else {
            b_request_ret = true;
        }
    }

    /**
     * pause and remove forward to currentState, so their effect depends on the state the task is
     * in.
     */
    @Override
    public void pause(Context context) {
        currentState.pause();
    }

    @Override
    public void start(Context context) {
        // start resets retryTimes to 2 after the state object has handled it.
        currentState.start();
        retryTimes = 2;
    }

    /**
     * Starts an attempt unless an earlier one recorded a missing file or full remote space, which
     * fail at once, or a backup sees low battery, which waits in pending. Otherwise it resets
     * progress, the pause flag and extraInfoNum, and sets b_task_run under the task's lock.
     * process then runs on the calling thread.
     */
    @Override
    protected void performStart() {
        if (extraInfoNum == EXTRAINFONUM_FILE_NOT_EXIST
                || extraInfoNum == EXTRAINFONUM_NO_REMOTE_SPACE) {
            NetDiskLog.d(TAG, "taskName = " + mFileName
                    + " performStart EXTRAINFONUM_NO_REMOTE_SPACE FAILED");
            setTaskState(getFailedState());
        } else if (BatteryPowerListener.lowPower && isBackup) {
            setTaskState(getPendingState());
        } else {
            setProgress(0);
            isPause = false;
            extraInfoNum = EXTRAINFONUM_NO;
            synchronized (this) {
                b_task_run = true;
            }
            process(NetDiskApplication.mContext);
        }
    }

    /**
     * Sets isPause, which the loops in run check, and disconnects any open block connection under
     * conn_lock.
     */
    protected void performPause() {
        isPause = true;
        synchronized (conn_lock) {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Clears b_task_run and cancels any metadata request under the task's lock, the same lock the
     * request loops use, then disconnects the block connection under conn_lock.
     */
    protected void performRemove() {

        synchronized (this) {
            b_task_run = false;
            if (httpclient != null) {
                httpclient.cancelRequest();
            }
        }

        synchronized (conn_lock) {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void remove(Context context) {
        currentState.remove();
    }

    @Override
    public String getTag() {
        // The local path is used as the task's tag.
        return getLocalFilePath();
    }

    @Override
    public String getLocalFilePath() {
        return mFilePath;
    }

    /**
     * Sends the blocks listed in mNeedMD5List, each as its own multipart POST over
     * HttpURLConnection, and checks the server's Content-MD5 reply against the block's MD5. It
     * reads the outer task's fields directly and publishes each connection in conn so that other
     * code can disconnect it.
     */
    public class HttpUpload {
        private URL mUrl;

        private Context context;

        private boolean ret = true;

        /**
         * Bytes counted toward progress across all blocks, including blocks skipped because the
         * server already has them.
         */
        long done_len = 0;

        /**
         * Starts at -1 so that the first computed percentage, even 0, counts as a change.
         */
        int last_progress = -1;

        /**
         * Starting at 0 lets the first call be published once the elapsed-realtime clock is past
         * one second.
         */
        long last_update_clock = 0;

        /**
         * Inside HttpUpload this name refers to this field, taken from mFilePath, and it seeds the
         * per-block file name.
         */
        private String mFileName = FileHelper.getFileName(mFilePath);

        RandomAccessFile randomFile = null;

        public HttpUpload(Context context) {
            this.context = context;
        }

        /**
         * Adds the bytes to done_len and turns the total into a whole percentage: 3145728 of
         * 10485760 bytes gives 30. A percentage is published only when more than 1000 ms have
         * passed since the last published one and it differs from that one. Upload tasks send the
         * upload progress message, every other type sends the backup one, and nothing is sent
         * unless isBroadcastNotify() is true.
         */
        private void notifyProgress(int bytes_size) {
            done_len += bytes_size;

            int _progress = (int)(done_len * 100 / mFileSize);

            long _time = SystemClock.elapsedRealtime();

            if (_time - last_update_clock > 1000L) {
                NetDiskLog.v(TAG, "time=" + _time + "last=" + last_update_clock);
                if (_progress != last_progress) {
                    last_progress = _progress;
                    last_update_clock = _time;
                    NetDiskLog.v(TAG, "progress=" + _progress + "last_progress=" + last_progress);
                    setProgress(_progress);
                    NetDiskLog.i(TAG, "progress = " + _progress + " mState = " + mState);
                    int type = (mType == TYPE_TASK_UPLOAD) ? MessageUtil.message_upload_progress : MessageUtil.message_backup_progress;
                    if (isBroadcastNotify()) {
                        MessageUtil.send_msg(type, mTaskId, _progress);
                    }
                }
            }
        }

        /**
         * Returns true when no step set ret to false, for example when mNeedMD5List is empty. The
         * block loop stops on pause or network signal. The finally block stops the timer, closes
         * the file, disconnects and saves the byte counters on every path.
         */
        public boolean run() {
            OutputStream dos = null;
            int block_count = 1;
            int block_len = 0;
            byte[] buffer = null;
            TimerHelper timerHelper = null;

            try {
                // A pause or network signal set before the run starts returns false without
                // opening the file.
                if (isPause || signalNetwork) {
                    return false;
                }

                if (mNeedMD5List.size() == 0) {
                    return ret /* 无需上传该文件 */ ;
                }

                // Example: a 10485760-byte file gives ceil(2.5) = 3 blocks; a 0-byte file gives 0
                // blocks, and the loop never runs.
                block_count = (int)Math.ceil(mFileSize / (double)UPLOAD_BLOCK_SIZE);
                NetDiskLog.i(TAG, "------upload block size " + block_count + ", total size "
                        + mFileSize);

                // A single-block file gets a buffer of exactly its size, which fits an int because
                // it is at most 4194304. Larger files reuse one 4 MiB buffer for every block.
                if (block_count == 1)
                    buffer = new byte[(int)mFileSize];
                else
                    buffer = new byte[UPLOAD_BLOCK_SIZE];

                randomFile = new RandomAccessFile(mFilePath, "r");
                // 大文件分块上传
                for (int x = 0; x < block_count && !isPause && !signalNetwork; x++) {
                    // The file is checked again before each block, so a file deleted mid-upload
                    // fails the task with EXTRAINFONUM_FILE_NOT_EXIST.
                    File f = new File(mFilePath);
                    if (!f.exists() || f.isDirectory()) {
                        extraInfoNum = EXTRAINFONUM_FILE_NOT_EXIST;
                        setTaskState(getFailedState());
                        return false;
                    }

                    // The last block takes the remainder: with 10485760 bytes, block 2 has
                    // 10485760 - 8388608 = 2097152 bytes, and earlier blocks are a full 4194304.
                    // The long casts keep x * 4194304 from overflowing an int on files past 2 GiB.
                    block_len = (int)((x + 1) * (long)UPLOAD_BLOCK_SIZE > mFileSize ? mFileSize
                            - (long)UPLOAD_BLOCK_SIZE * x : UPLOAD_BLOCK_SIZE);

                    randomFile.seek((long)UPLOAD_BLOCK_SIZE * x);
                    randomFile.read(buffer, 0, block_len);

                    // A block the server already has is still read, then counted for progress and
                    // skipped. Blocks past the end of mAllMD5List are always sent.
                    if (x < mAllMD5List.size() && !mNeedMD5List.contains(mAllMD5List.get(x))) {
                        NetDiskLog.i(TAG, "----mAlreadyUploaded");
                        notifyProgress(block_len);
                        continue;
                    }

                    StringBuffer s = new StringBuffer();
                    // The block name joins the file name, block index and current milliseconds:
                    // a.jpg, block 2 and time 5000 give a.jpg25000. It is used both in the URL and
                    // as the multipart filename.
                    s.append(mFileName).append(x).append(System.currentTimeMillis());

                    String strUrl;
                    // The remote path and block name fill the upload URL format, or the backup URL
                    // format for backup tasks.
                    if (!getIsBackup()) {
                        strUrl = String.format(ServerURL.getUploadUrl(),
                                URLEncoder.encode(mRemoteUrl), URLEncoder.encode(s.toString()));
                    } else {
                        strUrl = String.format(ServerURL.getBackupUrl(),
                                URLEncoder.encode(mRemoteUrl), URLEncoder.encode(s.toString()));
                    }
                    strUrl += "&logid=" + Base64.encode(Setting.getRandomString());
                    // The service host is taken before any override, so that the cookie check
                    // below can compare against it.
                    String serviceHost = new URL(strUrl).getHost();

                    if (mRemoteUrl != null && mRemoteUrl.startsWith("http://")) {
                        strUrl = mRemoteUrl;
                        NetDiskLog.i(TAG, "strUrl is handle: " + strUrl);
                    }

                    mUrl = new URL(strUrl);
                    String boundary = String.valueOf(System.currentTimeMillis());
                    // The b_task_run check and the assignment to conn share conn_lock with the
                    // disconnect paths. The exception thrown here lands in the generic catch,
                    // which sets ret false.
                    synchronized (conn_lock) {
                        if (!b_task_run) {
                            throw new Exception("user stop upload");
                        }

                        conn = (HttpURLConnection)mUrl.openConnection();
                        NetDiskLog.i(TAG, "my box url = " + mUrl.toString());
                        // 请求头
                        if (serviceHost != null && serviceHost.equalsIgnoreCase(mUrl.getHost())) {
                            conn.setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getBduss());
                        }
                        // Connecting may wait up to 30 s and each read up to 60 s.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(60000);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setUseCaches(false);
                        conn.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
                        // The header's boundary is "--" plus the time, and the body's delimiter
                        // lines add the required "--" prefix. For time 123 the boundary is --123,
                        // each part opens with ----123, and the body closes with ----123--.
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--"
                                + boundary);
                        conn.setAllowUserInteraction(false);
                        conn.setRequestProperty("Content-Transfer-Encoding", "binary");

                    }
                    // length must equal exactly the bytes written later, because fixed-length
                    // streaming mode is set. It is the Filename part, plus the FileNode part
                    // header, plus block_len data bytes, plus the closing Upload part, each
                    // measured with the same getBytes() call used to write it.
                    int length = 0;

                    StringBuffer nickname = new StringBuffer();
                    nickname.append("----").append(boundary).append("\r\n");
                    nickname.append("Content-Disposition: form-data; name=\"Filename\"").append(
                            "\r\n\r\n");
                    nickname.append(s.toString()).append("\r\n");
                    length += nickname.toString().getBytes().length;

                    StringBuffer boundary_form = new StringBuffer();
                    boundary_form.append("----").append(boundary).append("\r\n");
                    boundary_form.append(
                            "Content-Disposition: form-data; name=\"FileNode\"; filename=\"")
                            .append(s.toString()).append("\"\r\n");
                    boundary_form.append("Content-Type: application/octet-stream")
                            .append("\r\n\r\n");

                    length += boundary_form.toString().getBytes().length + block_len;

                    StringBuffer boundary_upload = new StringBuffer();
                    boundary_upload.append("\r\n----").append(boundary).append("\r\n");
                    boundary_upload.append("Content-Disposition: form-data; name=\"Upload\"")
                            .append("\r\n\r\n");
                    boundary_upload.append("Submit Query").append("\r\n");
                    boundary_upload.append("----").append(boundary).append("--");
                    length += boundary_upload.toString().getBytes().length;

                    synchronized (conn_lock) {
                        if (!b_task_run) {
                            throw new Exception("user stop upload");
                        }

                        conn.setRequestProperty("Content-Length", String.valueOf(length));
                        // 明确给出内容长度
                        conn.setFixedLengthStreamingMode(length);
                    }
                    // Connecting runs outside the lock, so a pause can disconnect a waiting request.
                    dos = conn.getOutputStream();

                    NetDiskLog.i(TAG, "length = " + length);
                    dos.write(nickname.toString().getBytes());
                    dos.write(boundary_form.toString().getBytes());
                    // Part headers are added to the global Common.UP_BYTES along with the data,
                    // and finally saves that counter.
                    Common.UP_BYTES += nickname.toString().getBytes().length;
                    Common.UP_BYTES += boundary_form.toString().getBytes().length;

                    // Example: 2097152 bytes in 10240-byte slices give ceil(204.8) = 205 slices.
                    int bytes_count = (int)Math.ceil(block_len / (double)UPLOAD_BYTES_SIZE);
                    NetDiskLog.i(TAG, "bytes_count " + bytes_count + ", total block " + block_len);

                    // One watchdog per run, created on the first block actually sent and stopped
                    // in finally. Its callback disconnects whichever connection conn holds at that
                    // moment, under conn_lock.
                    if (timerHelper == null) {
                        timerHelper = new TimerHelper(60000, new TimerProcesser() {
                            @Override
                            public void doProcess() {
                                synchronized (conn_lock) {
                                    if (conn != null) {
                                        conn.disconnect();
                                    }

                                    NetDiskLog.d(TAG, "timer disconnect");
                                }
                            }
                        });

                    }

                    for (int j = 0; j < bytes_count && !isPause; j++) {
                        // Every slice is 10240 bytes except the last: 2097152 - 204 * 10240 =
                        // 8192.
                        int bytes_size = (j + 1) * UPLOAD_BYTES_SIZE > block_len ? block_len - j
                                * UPLOAD_BYTES_SIZE : UPLOAD_BYTES_SIZE;
                        dos.write(buffer, j * UPLOAD_BYTES_SIZE, bytes_size);
                        dos.flush();

                        // Progress is counted after each flushed slice, so done_len tracks data
                        // handed to the connection rather than data the server has confirmed.
                        notifyProgress(bytes_size);
                        Common.UP_BYTES += bytes_size;

                        // Waiting for Wi-Fi, or a photo or video task losing Wi-Fi, sets ret false
                        // and leaves the slice loop.
                        if (NetDiskUtils.isWaitingWifi(NetDiskApplication.mContext)) {
                            ret = false;
                            break;
                        }

                        if ((mType == TYPE_TASK_PHOTO || mType == TYPE_TASK_VIDEO)
                                && !NetDiskUtils.isWifiEnabled(NetDiskApplication.getInstance())) {
                            ret = false;
                            break;
                        }

                        // A network signal moves the task to pending and returns at once; finally
                        // still runs.
                        if (signalNetwork) {
                            setTaskState(getPendingState());
                            return false;
                        }
                    }

                    NetDiskLog.i(TAG, "done len = " + done_len);

                    dos.write(boundary_upload.toString().getBytes());
                    dos.flush();
                    // Closing the stream completes the request body before the response is read.
                    dos.close();
                    Common.UP_BYTES += boundary_upload.toString().getBytes().length;

                    synchronized (conn_lock) {
                        if (!b_task_run) {
                            throw new Exception("user stop upload");
                        }
                    }
                    // The reply is read outside the lock, so a pause can disconnect while it waits.
                    NetDiskLog.i(TAG,
                            "Content-MD5 = " + conn.getHeaderField("Content-MD5"));
                    int repCode = conn.getResponseCode();
                    NetDiskLog.i(TAG, "res code: " + repCode);

                    if (conn.getResponseMessage() != null) {
                        NetDiskLog.i(TAG, "res message: " + conn.getResponseMessage());
                    } else {
                        NetDiskLog.i(TAG, "res message null");
                    }
                    // Content-MD5 holds the server's hash of the block it received.
                    String md5 = conn.getHeaderField("Content-MD5");

                    if (conn.getHeaderFields() != null) {
                        NetDiskLog.i(TAG, "res header: " + conn.getHeaderFields().toString());
                    } else {
                        NetDiskLog.i(TAG, "header is null");
                    }

                    // A 200 reply counts only if Content-MD5 matches, ignoring case, the block's
                    // MD5 from mAllMD5List. A missing or different value ends the run with false.
                    if (repCode == 200) {
                        if (md5 == null || !md5.equalsIgnoreCase(mAllMD5List.get(x))) {
                            ret = false;
                            break;
                        }
                    } else {

                        // For other status codes the error number is read from the error stream.
                        // checkPCSErrorNo decides whether it ends the run; if it does not, the
                        // loop moves on to the next block with ret unchanged.
                        int errCode = ErrorMessageHelper.readErrorCode(TAG, conn.getErrorStream());
                        if (ErrorMessageHelper.checkPCSErrorNo(errCode, mType)) {
                            ret = false;
                            break;
                        }

                    }
                }
                // A pause or network signal that stopped the block loop must not look like
                // success, so ret is forced false.
                if (isPause || signalNetwork) {
                    ret = false;
                }
            } catch (MalformedURLException e) {
                NetDiskLog.e(TAG, e.getMessage());
                e.printStackTrace();
                ret = false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                NetDiskLog.e(TAG, e.getMessage(), e);
                ret = false;
            } catch (IOException e) {
                e.printStackTrace();
                NetDiskLog.e(TAG, e.getMessage(), e);
                ret = false;
            } catch (NullPointerException e) {
                NetDiskLog.e(TAG, e.getLocalizedMessage());
                e.printStackTrace();
                ret = false;
            } catch (Exception e) {
                e.printStackTrace();
                NetDiskLog.e(TAG, e.getMessage());
                ret = false;
            } finally {
                NetDiskLog.i(TAG, "finally end");
                // On every path the watchdog is stopped, the file and the shared reader are
                // closed, and conn is disconnected under conn_lock. A failure to close also turns
                // ret false.
                if (timerHelper != null) {
                    timerHelper.stopTimer();
                }
                try {
                    if (randomFile != null) {
                        randomFile.close();
                        randomFile = null;
                    }
                } catch (IOException e) {
                    NetDiskLog.e(TAG,
                            e.getLocalizedMessage());
                    e.printStackTrace();
                    ret = false;
                }
                if (bufReader != null) {
                    try {
                        bufReader.close();
                        bufReader = null;
                    } catch (IOException e) {
                        NetDiskLog.e(TAG,
                                e.getLocalizedMessage());
                        e.printStackTrace();
                        ret = false;
                    }
                }
                synchronized (conn_lock) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Persists the global up/down byte counters, including bytes sent by a run that
                // did not finish.
                Setting.saveUpDownBytes(context);
            }

            return ret;
        }
    }
}
