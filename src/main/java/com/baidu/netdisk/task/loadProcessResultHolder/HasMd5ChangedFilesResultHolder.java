/*
 * Asks the user whether to replace files whose MD5 changed, as described by a ReplaceFileBean.
 * doResultProcess runs on the UI thread, builds a title and message from the bean's type and
 * counts, and shows a replace dialog. Confirming reruns the TaskManager's asynchronous download or
 * upload processing behind a non-cancelable progress dialog, then processes the resulting holder
 * against the same activity. Cancelling clears the manager's changed-file list and, for uploads,
 * shows any pending upload toast.
 */
package com.baidu.netdisk.task.loadProcessResultHolder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.ReplaceFileBean;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;

public class HasMd5ChangedFilesResultHolder extends LoadProcessResultHolder {

    private static final String TAG = "hasMd5ChangedFilesResultHolder";
    /**
     * The default bean is always replaced in the constructor, so rf is what the dialog describes.
     */
    private ReplaceFileBean rfBean = new ReplaceFileBean();
    /**
     * Set only inside the UI-thread runnable; showDialog and the listener callbacks read it, so
     * they depend on doResultProcess having run first.
     */
    private Context context;
    /**
     * Held so dismissDialog can close it from the success or failure callback.
     */
    private ProgressDialog mProgressDialog;

    public HasMd5ChangedFilesResultHolder(ReplaceFileBean rf) {
        rfBean = rf;
    }

    private void showDialog(String title, String msg) {
        // Indeterminate and not cancelable, so the user waits until a process callback dismisses
        // it.
        mProgressDialog = ProgressDialog.show(context, title, msg, true, false);
    }

    private void dismissDialog() {
        // Guards against a callback arriving when no dialog was shown or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void doResultProcess(Activity activity) {

        final Activity context = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HasMd5ChangedFilesResultHolder.this.context = context;
                String content = null;
                Resources res = context.getResources();
                // type为101时表示下载，否则为上传
                String title = rfBean.type == ReplaceFileBean.TYPE_DOWNLOAD ? res
                        .getString(R.string.download_alert_title) : res
                        .getString(R.string.upload_alert_title);
                // Long names are shortened in the middle before going into the single-file
                // message.
                String name = NetDiskUtils.getEllipsizeMiddleString(rfBean.fileName, 22);
                int allNum = rfBean.allFileNum;
                int replaceNum = rfBean.md5ChangedFilesNum;

                // replaceNum picks the message: 1 names the file; above 1 and equal to allNum uses
                // the all-files text; for example 5 files with 2 changed uses the many-files text
                // with 5 and 2; 0 or less leaves content null.
                if (replaceNum == 1) {
                    content = rfBean.type == ReplaceFileBean.TYPE_DOWNLOAD ? res
                            .getString(R.string.download_content_replace_one_only, name)
                            : res.getString(R.string.upload_content_replace_one_only, name);
                } else if (replaceNum > 1) {
                    if (replaceNum == allNum) {
                        content = rfBean.type == ReplaceFileBean.TYPE_DOWNLOAD ? res
                                .getString(R.string.download_content_replace_all)
                                : res.getString(R.string.upload_content_replace_all);
                    } else {
                        content = rfBean.type == ReplaceFileBean.TYPE_DOWNLOAD ? res.getString(
                                R.string.download_content_replace_many, allNum, replaceNum)
                                : res.getString(R.string.upload_content_replace_many, allNum,
                                        replaceNum);
                    }
                }

                DialogUtils.buildReplaceDialog(context, title, content,
                        R.string.download_replace_confirm, R.string.download_replace_cancel,
                        new DialogCtrListener() {

                            @Override
                            public void onOkBtnClick(int type) {
                                // Both directions pass null as the first argument; the listener
                                // brackets the work with the progress dialog.
                                if (rfBean.type == ReplaceFileBean.TYPE_DOWNLOAD) {
                                    TaskManager.getInstance(NetDiskApplication.getInstance())
                                            .asyncProcessDownloadFile(null,
                                                    new TaskManager.OnProcessLoadFileListener() {

                                                        @Override
                                                        public void onPreProcess() {
                                                            String msg = HasMd5ChangedFilesResultHolder.this.context
                                                                    .getString(R.string.add_select_items);
                                                            showDialog(null, msg);
                                                        }

                                                        @Override
                                                        public void onProcessSuccess(
                                                                LoadProcessResultHolder r) {
                                                            dismissDialog();
                                                            // The new result is handed the same activity, so
                                                            // holders can chain into a further toast or dialog.
                                                            r.doResultProcess(context);
                                                        }

                                                        @Override
                                                        public void onProcessFailed() {
                                                            dismissDialog();
                                                        }
                                                    });
                                } else {
                                    // Uploads also carry the bean's destination directory, with
                                    // false as the following argument.
                                    TaskManager.getInstance(NetDiskApplication.getInstance())
                                            .asyncProcessUploadFile(null, rfBean.destDir, false,
                                                    new TaskManager.OnProcessLoadFileListener() {

                                                        @Override
                                                        public void onPreProcess() {
                                                            String msg = HasMd5ChangedFilesResultHolder.this.context
                                                                    .getString(R.string.add_select_items);
                                                            showDialog(null, msg);
                                                        }

                                                        @Override
                                                        public void onProcessSuccess(
                                                                LoadProcessResultHolder r) {
                                                            dismissDialog();
                                                            r.doResultProcess(context);
                                                        }

                                                        @Override
                                                        public void onProcessFailed() {
                                                            dismissDialog();
                                                        }
                                                    });
                                }
                            }

                            @Override
                            public void onDialogDismiss(int dialogType) {

                            }

                            @Override
                            public void onCancelBtnClick(int dialogType) {
                                if (rfBean.type == ReplaceFileBean.TYPE_DOWNLOAD) {
                                    TaskManager.getInstance(NetDiskApplication.getInstance())
                                            .clearChangedDownloadFilesList();
                                } else {
                                    TaskManager.getInstance(NetDiskApplication.getInstance())
                                            .clearChangedUploadFilesList();
                                    // The upload toast is shown only when isUploadFileAllLegal
                                    // reports false, and clearUploadToastMaker runs last, after
                                    // its text has been read.
                                    boolean flag = TaskManager.getInstance(NetDiskApplication.getInstance()).isUploadFileAllLegal();
                                    if (!flag) {
                                        String toastString = TaskManager.getInstance(NetDiskApplication.getInstance()).getUploadToast();
                                        ToastHelper.showToast(context, toastString);
                                    }
                                    TaskManager.getInstance(NetDiskApplication.getInstance()).clearUploadToastMaker();
                                }
                            }
                        });
            }
        });
    }

}
