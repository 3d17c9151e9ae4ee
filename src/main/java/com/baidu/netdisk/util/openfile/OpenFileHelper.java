/*
 * Opens files for the user from one process-wide instance. Local files and URLs go to an external
 * viewer through an ACTION_VIEW intent, after checking that some activity can take it; non-image
 * cloud items go to OpenFileDialog when their mime type can be handled; images go to
 * ImagePagerActivity, with the caller's loader kept on the instance. For streaming, openStreamFile
 * shows a progress dialog, fetches the file's metadata on a new thread and posts it to the
 * caller's handler; openUrlFile(Object, Context) then dismisses that dialog and opens the
 * metadata's stream address.
 */
package com.baidu.netdisk.util.openfile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TransportHttpClient;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.ui.ImagePagerActivity;
import com.baidu.netdisk.ui.OpenFileDialog;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.MessageServerError;
import com.baidu.netdisk.util.MimeTypes;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class OpenFileHelper {

    private static final String TAG = "OpenFileHelper";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OpenFileHelper _INSTANCE;

    private OpenFileHelper() {
    }

    // Singleton pattern
    public static OpenFileHelper getInstance() {
        if (_INSTANCE == null) {
            synchronized (OpenFileHelper.class) {
                if (_INSTANCE == null)
                    _INSTANCE = new OpenFileHelper();
            }
        }
        return _INSTANCE;
    }

    /**
     * One MimeTypes shared by every instance; mime types are looked up by file name.
     */
    private static MimeTypes mMimeTypes = new MimeTypes();

    /**
     * 
     * @param aFile
     * @param context
     */

    public void openFile(File aFile, Context context) {

        // A missing file and a name with no mime type each end in a toast; only the rest reach
        // openFileByIntent.
        if (!aFile.exists()) {
            Toast.makeText(context, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = getUri(aFile);
            String type = mMimeTypes.getMimeType(aFile.getName());
            NetDiskLog.i(TAG, "openFile()->data " + data);
            NetDiskLog.i(TAG, "openFile()->type " + type);
            intent.setDataAndType(data, type);
            if (type == null || data == null) {
                ToastHelper.showToast(context, R.string.application_not_available);
            } else {
                openFileByIntent(intent, context);
            }
        }

    }

    public void openFilebyPath(String filepath, Context context) {

        String filePath = getCacheFilePath(filepath, context);
        File afile = new File(filePath);
        openFile(afile, context);

    }

    public String getCacheFilePath(String filepath, Context context) {
        String rootpath = Setting.getDefaultCacheDir(context);
        
        // Plain concatenation with no separator added, so filepath must begin with one unless the
        // cache dir ends with one.
        return rootpath + filepath;
    }

    /**
     * 
     * @param remoteurl
     * @param type
     * @param context
     */
    public void openUrlFile(String remoteurl, String type, Context context) {

        // A null url does nothing, with no toast.
        if (remoteurl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(remoteurl);
            NetDiskLog.i(TAG, "openUrlFile()->data " + data);
            NetDiskLog.i(TAG, "openUrlFile()->type " + type);

            intent.setDataAndType(data, type);
            openFileByIntent(intent, context);
        }
    }

    public void openFileByIntent(Intent intent, Context context) {

        // Resolving first avoids launching with no handler; the catch covers startActivity
        // throwing anyway, and both paths show the same toast.
        if (isIntentAvailable(context, intent)) {

            try {

                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context; setFlags
                // replaces any flags the intent already had.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                NetDiskLog.i(TAG, "intent()->action " + intent.getAction() + "intent()->type " + intent.getType());
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.application_not_available, Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(context, R.string.application_not_available, Toast.LENGTH_SHORT).show();

        }
    }

    private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the result to activities that an implicit startActivity can
        // pick.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        NetDiskLog.i(TAG, list.toString());
        return list.size() > 0;
    }

    private Uri getUri(File file) {
        Uri result = null;

        if (file != null) {
            result = Uri.fromFile(file);
        }

        return result;
    }

    /**
     * Returns the extension of the url, starting with ".". If the url is null, returns null; if the url does not
     * contain any ".", returns ""; otherwise returns the string from the last "." to the end.
     */
    public String getExtension(String url) {
        String extension;
        String token = ".";

        if (url == null) {
            return null;
        }
        int index = url.lastIndexOf(token);
        // Only the last dot counts: a.tar.gz gives .gz, and README gives an empty string.
        extension = index >= 0 ? url.substring(index) : "";

        return extension;
    }

    /**
     * Fetches remote metadata for one path: builds a REQ_FILE_META request with the BDUSS cookie
     * and a target JSON array holding just that path, sends it and parses the reply. Result 0
     * yields the first Node of the data, or null when it is empty; the bduss-invalid result posts
     * a show-login message and yields null; other codes except 10 yield null.
     */
    private Node getFileMeta(String itemFilePath) {
        boolean b_task_run = true;
        Response res = null;
        int retry = 0;

        Node item = null;
        do {
            JSONArray jarray = new JSONArray();
            Request request = null;
            long t1 = System.currentTimeMillis();

            request = RequestFactory.build(Common.REQ_FILE_META);
            {
                request.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());
                jarray.put(itemFilePath);
                request.addPostParameter("target", jarray.toString());
            }
            TransportHttpClient httpclient = new TransportHttpClient();

            if (!b_task_run) {
                return null;
            }

            if (request != null) {
                try {
                    // Network or parse failures are only logged; res then stays null and the
                    // method falls to the final return null.
                    byte[] data = httpclient.sendHttpRequest(request);
                    res = Response.parse(data, request);
                    NetDiskLog.i(TAG, "receive data size: " + data.length);

                } catch (Exception e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "doInBackground, parse http responce error:" + e.getMessage());
                }
            }
            retry++;
            if (null != res) {
                if (res.getResult() == Common.result_bduss_invalid) {

                    MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, res.getResult(), res.getRequestType());
                    return null;
                } else if (res.getResult() == 0) {
                    ArrayList<Object> fileList = res.get_data();
                    int size = fileList.size();
                    if (size > 0) {

                        item = (Node) fileList.get(0);

                    }
                    return item;

                } else if (10 != res.getResult()) {
                    // other error ignored
                    return null;
                }
                // netdisk session is expired: fall through to the loop condition.
            }
        } while (retry < 0 && b_task_run);

        return null;
    }

    /**
     * Shared between openStreamFile, which shows it, and openUrlFile(Object, Context), which
     * dismisses it and sets it to null.
     */
    ProgressDialog dialog;

    private void openStreamFile(final FileWrapper item, final Context context, final Handler handler) {

        // Indeterminate and not cancelable by the user; it is closed in openUrlFile(Object,
        // Context).
        dialog = ProgressDialog.show(context, context.getResources().getString(R.string.open_file_title), context
                .getResources().getString(R.string.open_file), true, false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                Node fileData = getFileMeta(item.getFilePath());

                // Message what 5 carries the Node, or null on any failure; openUrlFile(Object,
                // Context) takes exactly that object and shows an error toast for null.
                handler.sendMessage(handler.obtainMessage(5, fileData));
            }
        }).start();
    }

    /**
     * open a streaming media file
     */
    public void openUrlFile(Object obj, Context context) {
        // The dialog is dismissed before the result is checked, so it closes on failure too.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (obj != null && obj instanceof Node) {
            Node fileData = (Node) obj;
            String type = mMimeTypes.getMimeType(fileData.getFilename());
            // The stream address is the getS3_handle value, opened with the mime type of the
            // Node's file name.
            String netRemoteurl = fileData.getS3_handle();
            openUrlFile(netRemoteurl, type, context);
        } else {
            Toast.makeText(context, R.string.open_file_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a non-image file through OpenFileDialog, if some application can handle it.
     */
    public void openIntentActivity(final FileWrapper item, Context context, Handler handler) {

        // Image items return here with no feedback.
        if (!item.isImage()) {
            if (isCurrentItemCouldBeOpen(item, context)) {
                Intent intent = new Intent(context, OpenFileDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("filename", item.getName());
                intent.putExtra("remoteurl", item.getUrl());
                intent.putExtra("filepath", item.getFilePath());
                intent.putExtra("md5", item.getMd5());
                intent.putExtra("filesize", item.getSize());
                context.startActivity(intent);

            } else {
                ToastHelper.showToast(context, R.string.unsupported_file_to_open);
            }
        }
    }

    private boolean isCurrentItemCouldBeOpen(FileWrapper item, Context context) {
        String type = mMimeTypes.getMimeType(item.getName());

        if (null != type) {

            // assume the open dialog can handle it.
            if (type.equals("application/vnd.android.package-archive")) {
                return true;
            }

            // APK packages always pass. For other types, a file URI made from the bare name is
            // used only to ask the package manager whether any activity handles that mime type; no
            // file has to exist.
            Intent i2 = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file:///" + item.getName());
            i2.setDataAndType(uri, type);
            final List<ResolveInfo> availables = context.getPackageManager().queryIntentActivities(i2,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (availables.size() > 0) {

                return true;

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The values loaders return from getType; FileImagePreviewBeanLoader returns
     * FILE_IMAGE_PREVIEW_MODE.
     */
    public static final int FILE_IMAGE_PREVIEW_MODE = 1000;
    public static final int TASK_IMAGE_PREVIEW_MODE = 1001;
    
    private int type = FILE_IMAGE_PREVIEW_MODE;
    
    private BaseImagePreviewBeanLoader baseImagePreviewBeanLoader;
    
    /**
     * A missing or full SD card shows a toast and returns before the loader is stored, so any
     * earlier loader stays in place.
     */
    public void openImagePreviewActivity(Context context, BaseImagePreviewBeanLoader baseImagePreviewBeanLoader) {
        if(!NetDiskUtils.isSDCardExists()){
            ToastHelper.showToast(R.string.sdcard_not_exist);
            return;
        }
        if(!NetDiskUtils.isSDCardEnough()){
            ToastHelper.showToast(R.string.download_failed_no_sdcard_space);
            return;
        }
        // The intent carries no extras, so this singleton field is the only handoff of the loader
        // here; it stays referenced, with its bean list, until clearImagePreviewBeanLoader.
        this.baseImagePreviewBeanLoader = baseImagePreviewBeanLoader;
        Intent intents = new Intent(context, ImagePagerActivity.class);
        context.startActivity(intents);
    }
    
    public BaseImagePreviewBeanLoader getImagePreviewBeanLoader(){
        return baseImagePreviewBeanLoader;
    }
    
    public void clearImagePreviewBeanLoader(){
        this.baseImagePreviewBeanLoader = null;
    }
}
