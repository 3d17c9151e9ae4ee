/*
 * Shows a loading dialog with a spinning image while it finds or downloads a full-size image for
 * preview, then finishes with RESULT_OK or RESULT_CANCELED. onCreate reads the file details from
 * the intent and starts mRunCompare on a thread, which looks for a matching cache file and posts
 * message_compare_file to mProgressHandler. A cache hit finishes at once. A miss leads to
 * message_download_file, which calls downFileTemp. downFileTemp starts a DownloadTask and posts
 * message_open_file, which polls the task until it finishes or fails. The shared flag
 * isFinishDialog stops that loop, and mRun pauses the task and deletes a partial file.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.pickfile.FileUtility;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.task.FailedState;
import com.baidu.netdisk.task.FinishedState;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetworkException;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;

import java.io.File;

/**
 * Acts as a TaskListener, but its callbacks only log; progress is read by polling mTask in
 * mProgressHandler.
 */
public class ImagePreviewActivityOriginalDialog extends BaseActivity implements TaskListener {


    private static final String TAG = "ImagePreviewActivityOriginalDialog";

    /**
     * Percentage scale used by setProgress; 100 means the file is fully available.
     */
    private static final int MAX_PROGRESS = 100;
    private String filename = "";

    private String remotepath = "";

    private String filepath = "/";

    private long filesize = 0;

    private String fullMd5= "";

    /**
     * Static, so a single task reference is shared by every instance of this activity and can
     * outlive one of them.
     */
    private static DownloadTask mTask = null;
    /**
     * Set by the dialog's dismiss, the back key or a failed network check; once true, the open and
     * download messages are ignored, which ends the polling loop.
     */
    private boolean isFinishDialog = false;
    /**
     * Filled in by downFileTemp; mRun and AsyncAddTask delete this file when the download did not
     * finish.
     */
    private String downloadFilePath = "";
    private TextView progressTextView;
    private TextView sizeTextView;
    private ImageView rotateImage;
    private OpeningDialog mOpeningDialog;
    private Animation myAnimation_Rotate;
    private File cacheFile;

    private int mProgress;

    private static final long KB = 1024;
    private static final long MB = 1048576;

    /**
     * Message codes handled by mProgressHandler: poll the task, start a download, and handle the
     * cache-lookup result.
     */
    public static final int message_open_file = 400;
    public static final int message_download_file = 401;
    public static final int message_compare_file = 402;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpeningDialog= new OpeningDialog(this);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        // The intent must carry extras, since bundle is used without a null check.
        filename = bundle.getString("filename");
        remotepath = bundle.getString("remoteurl");
        filepath = bundle.getString("filepath");
        fullMd5 = bundle.getString("md5");
        filesize = bundle.getLong("filesize");
        NetDiskLog.i(TAG, "filename: " + filename + " filepath: " + filepath + " remoteurl: " + remotepath );

        mOpeningDialog.show();
        mOpeningDialog.setContentView(R.layout.image_preview_loading_dialog);
        progressTextView = (TextView)mOpeningDialog.findViewById(R.id.progress_text);
        sizeTextView = (TextView)mOpeningDialog.findViewById(R.id.size_text);

        // A linear interpolator keeps the spinner at a constant speed instead of easing in and
        // out.
        myAnimation_Rotate = AnimationUtils.loadAnimation(this, R.anim.my_rotate_animation);
        LinearInterpolator lir = new LinearInterpolator();
        myAnimation_Rotate.setInterpolator(lir);
        rotateImage = (ImageView)mOpeningDialog.findViewById(R.id.rotate_image_progress);
        rotateImage.startAnimation(myAnimation_Rotate);

        // The cache lookup runs off the main thread; its result comes back through
        // mProgressHandler as message_compare_file.
        Thread compare = new Thread(mRunCompare);
        compare.start();

    }

    @Override
    protected void onDestroy() {
        // Dismissing also sets isFinishDialog through the overridden dismiss, so a pending poll
        // message stops doing work.
        if (mOpeningDialog != null) {
            if (mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }
        }

        if (rotateImage != null) {
            rotateImage.clearAnimation();
        }

        super.onDestroy();
    }
    /**
     * The local path is built from the remote path, the MD5, the size field and the name, so the
     * same file maps to the same cache location.
     */
    private void downFileTemp(final String filepath, final Context context, final String remotepath, final long fileSize) {
        downloadFilePath = Setting.getDownloadFileDir(context, filepath, fullMd5, filesize, filename);
        NetDiskLog.i(TAG, "download path: " + downloadFilePath);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The task is created on a worker thread; message_open_file is posted before
                // start, so polling begins while the download runs.
                mTask = new DownloadTask(context,
                        downloadFilePath,
                        filepath, fileSize);
                mTask.setIsPreview(true);
                // Passes the expected MD5 to the task alongside the preview flag.
                mTask.data2 = fullMd5;
                mProgressHandler.sendEmptyMessage(message_open_file);
                NetDiskLog.i(TAG, "send message: " + message_open_file);
                if(mTask != null){
                    mTask.start(context);
                }
            }
        };
        thread.start();
    }

    /**
     * Loading dialog that reports progress and turns dismiss or the back key into the shared stop
     * flag.
     */
    private class OpeningDialog extends Dialog {
        private Context mContext;
        protected OpeningDialog(Context context) {
            super(context, R.style.BaiduNetDiskDialogTheme);
            mContext = context;
        }
        @Override
        public void dismiss() {
            NetDiskLog.d("OpenDialog", "dismiss");
            isFinishDialog = true;
            super.dismiss();
        }
        /**
         * Example: value 40 with mTask.mSize 10,485,760 gives completeSize 10,485,760 * 40 / 100 =
         * 4,194,304. Multiplying before dividing keeps the fraction in the long result.
         */
        public void setProgress(int value) {
            if (progressTextView != null) {
                String complete = getResources().getString(R.string.image_preview_complete_percent, value);
                progressTextView.setText(complete);
            }
            if (sizeTextView != null && mTask != null) {
                final long fullSize = mTask.mSize;
                final long completeSize = fullSize * value / 100;
                String complete = getResources().getString(R.string.image_preview_complete_size
                        , FileUtility.formatFileSize(completeSize, true)
                        , FileUtility.formatFileSize(fullSize, true));

                NetDiskLog.d(TAG, "value = " + value);
                NetDiskLog.d(TAG, "completeSize = " + completeSize);
                NetDiskLog.d(TAG, "completeSizeFormat = " + FileUtility.formatFileSize(completeSize, true));
                sizeTextView.setText(complete);
            }
        }


        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Only the first back key-up acts. It stops polling, pauses the task and cleans up on
            // a worker thread, then cancels. Every key-up is consumed because the method returns
            // true.
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
                isFinishDialog = true;
                Thread thread = new Thread(mRun);
                thread.start();
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * the dialog views can be updated.
     */
    private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Polling step: finish on success, abort on failure, otherwise show the current
                // progress and poll again.
                case message_open_file:
                    if (isFinishDialog ) {
                        NetDiskLog.i(TAG, "isFinishDialog return*****************************");
                        break;
                    }

                    if (mTask != null && mTask.getTaskState() instanceof FinishedState && mOpeningDialog != null) {

                        mOpeningDialog.setProgress(100);
                        // Even after the download finishes, the result is OK only if the cache
                        // lookup now finds a matching file.
                        cacheFile = FileHelper.getMatchCacheFile(filename, filepath, remotepath,fullMd5,filesize, mOpeningDialog.getContext());
                        if (cacheFile != null) {
                            NetDiskLog.d(TAG, " setResult(RESULT_OK);");
                            setResult(RESULT_OK);
                            MessageUtil.send_msg(MessageUtil.IMAGEPAGER_REFRESH, 0, 0);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                        break;
                    }

                    if (mTask != null && mTask.getTaskState() instanceof FailedState && mOpeningDialog != null) {
                        // An unmounted external storage takes precedence over the missing-source
                        // message; other failures close without a toast.
                        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            ToastHelper.showToast(R.string.sdcard_unmounted);
                        } else if (mTask.extraInfoNum == TransferTask.EXTRAINFONUM_FILE_NOT_EXIST) {
                            ToastHelper.showToast(R.string.source_file_not_found);
                        }

                        Thread thread = new Thread(mRun);
                        thread.start();
                        setResult(RESULT_CANCELED);
                        finish();

                        break;
                    }

                    if (mOpeningDialog != null && mTask != null) {

                        mProgress = mTask.getProgress();
                        mOpeningDialog.setProgress(mProgress);

                        // Re-posts with no delay, so progress refreshes on every pass of the
                        // message queue until the task ends or isFinishDialog is set.
                        this.sendEmptyMessage(message_open_file);
                    }
                    break;
                case message_download_file:
                    if (isFinishDialog) {
                        break;
                    }
                    if (mOpeningDialog != null) {
                        downFileTemp(filepath, mOpeningDialog.getContext(), remotepath, filesize);
                        NetDiskLog.i(TAG, "begin down load*****************************");
                        break;
                    }
                    // falls through to the compare handling when no dialog is present
                case message_compare_file:
                    // A null obj means the lookup found no cached file.
                    File compareFile = (File) msg.obj;
                    if (compareFile == null) {
                        NetworkException mNetworkException = new NetworkException(ImagePreviewActivityOriginalDialog.this);
                        // When checkNetworkException returns true a download is started; otherwise
                        // the dialog is closed and the activity finishes without setting a result.
                        if (mNetworkException.checkNetworkException()) {
                            this.sendEmptyMessage(message_download_file);
                        } else {
                            isFinishDialog = true;
                            mOpeningDialog.dismiss();
                            finish();
                        }
                    } else  {
                        // A cached file exists, so the dialog jumps to 100% and the image pager is
                        // told to refresh before finishing.
                        if (mOpeningDialog != null) {
                            mOpeningDialog.setProgress(MAX_PROGRESS);
                            setResult(RESULT_OK);
                            MessageUtil.send_msg(MessageUtil.IMAGEPAGER_REFRESH, 0, 0);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread after the user leaves or a download fails. It pauses the task and
     * removes the partial file unless the task reached FinishedState.
     */
    private final Runnable mRun = new Runnable() {
        @Override
        public void run() {
            NetDiskLog.i(TAG, "thread task start");
            if (null != mTask) {
                mTask.pause(mOpeningDialog.getContext());
                if (!(mTask.getTaskState() instanceof FinishedState)) {
                    removeCacheFile(downloadFilePath);
                }
                NetDiskLog.i(TAG, "thread task end");
            }
        }
    };

    /**
     * Posts the lookup result even when it is null, so the handler always gets exactly one compare
     * message.
     */
    private final Runnable mRunCompare = new Runnable() {
        @Override
        public void run() {
            NetDiskLog.i(TAG, "mRunCompare task start");
            File compareFile =  FileHelper.getMatchCacheFile(filename, filepath, remotepath,fullMd5,filesize, mOpeningDialog.getContext());
            Message message = new Message();
            message.what = message_compare_file;
            message.obj = compareFile;
            mProgressHandler.sendMessage(message);
            NetDiskLog.i(TAG, "mRunCompare task end");
        }
    };

    /**
     * Does the same pause-and-clean-up as mRun through an AsyncTask.
     */
    class AsyncAddTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            NetDiskLog.i(TAG, "async task start");
            if (null != mTask) {
                mTask.pause(mOpeningDialog.getContext());
                if (!(mTask.getTaskState() instanceof FinishedState)) {
                    removeCacheFile(downloadFilePath);
                }
                NetDiskLog.i(TAG, "async task end");
            }
            return null;
        }
    }
    /**
     * A null path or a file that is absent is ignored.
     */
    private static void removeCacheFile(String filePath) {
        if (null != filePath) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                file.delete();
                NetDiskLog.i(TAG, "delete cache file no download all: " + file);
            }
        }
    }

    /**
     * Only log; no state changes here.
     */
    @Override
    public void taskStarted(HttpTask task) {
        NetDiskLog.i(TAG, "taskStarted");
    }

    @Override
    public void taskProgress(HttpTask task, com.baidu.netdisk.network.Progress progress) {
    }
    @Override
    public void taskCompleted(HttpTask task, Response response) {
        NetDiskLog.i(TAG, "OpenfileActivity taskCompleted");
    }
    @Override
    public void taskFailed(HttpTask task, Throwable ex) {
        NetDiskLog.i(TAG, "taskFailed");
    }
    @Override
    public void taskCancelled(HttpTask task) {
        NetDiskLog.i(TAG, "taskCancelled");
    }
    /**
     * Base-class hooks return empty defaults; the visible content is the dialog, not an activity
     * layout.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }
    @Override
    protected void initView(Context context) {
    }
    @Override
    protected void initParam(Context context) {
    }
    @Override
    protected Handler initHandler() {
        return null;
    }
    @Override
    protected void initListener(Context context) {
    }

}
