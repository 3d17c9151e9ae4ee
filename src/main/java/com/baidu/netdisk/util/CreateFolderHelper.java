/*
 * Creates a folder on the remote disk in one of two modes chosen by the type given to the
 * constructor. In the normal mode, CreateFolder shows a name dialog whose length is checked as the
 * user types and whose name is checked against forbidden characters. After a network check it
 * calls preCreateDir, which calls createDir, on a worker thread. A created folder is added to the
 * local folder list database. Results go to two handlers: mHandler closes the dialogs and shows a
 * toast, and the caller's handler receives the created Node. The album-backup mode has no dialog;
 * it calls createBackupFile and reports success or failure to the caller's handler.
 */
package com.baidu.netdisk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TransportHttpClient;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk_sony.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateFolderHelper {
    /**
     * The first two values are the modes passed as type; FINISH, BACKUP_FOLDER and
     * BACKUP_FOLDER_FAILED are message what codes sent to the handlers.
     */
    public static final int CREATE_FOLDER_NORMAL = 0;
    public static final int CREATE_FOLDER_ALBUM_BACKUP = 1;
    public static final int CREATE_FOLDER_FINISH = 10;
    public static final int CREATE_BACKUP_FOLDER = 2;
    public static final int CREATE_BACKUP_FOLDER_FAILED = 3;
    private static final String TAG = "CreateFolderHelper";

    private Context mContext = null;
    private Handler mActivityHandler = null;
    private Dialog mDialog = null;

    private String mPath = null;
    private String mFolderName = null;
    /**
     * The default -1 matches neither mode, so CreateFolder then does nothing.
     */
    private int mType = -1;
    private ProgressDialog mProgressDialog;
    /**
     * Both limits count UTF-8 bytes, not characters; a name of 86 three-byte characters is 258
     * bytes and is refused. The path limit covers mPath, the separator and the name together.
     */
    private static final int NAME_MAX_LENGTH = 255;
    private static final int PATH_MAX_LENGTH = 1024;

    /**
     * One or more characters, none of which is | : < > * ? / or backslash; with matches() the
     * whole name must fit, so "a/b" and the empty string both fail.
     */
    private Pattern pattern = Pattern.compile("[^|:<>\\*\\?/\\\\]+");

    /**
     * Nothing is checked here. The normal mode reads the name from the dialog, while the backup
     * mode joins mPath and folderName with no separator.
     */
    public CreateFolderHelper(Context context, Handler handler, String path, String folderName, int type) {
        mContext = context;
        mActivityHandler = handler;
        mPath = path;
        mFolderName = folderName;
        mType = type;
    }

    /**
     * closes the dialogs and shows the result of creating a folder
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case CREATE_FOLDER_FINISH:
                dismissDialog();
                if (null != mDialog) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
                // arg1 is the code from preCreateDir. A 0 means created, -8 is shown as already
                // existing, and anything else fails, including -1 when preCreateDir returned null.
                if (msg.arg1 == 0) {
                    ToastHelper.showToast(R.string.create_folder_suc);
                } else if (msg.arg1 == -8){
                    ToastHelper.showToast(R.string.create_folder_exist);
                } else {
                    ToastHelper.showToast(R.string.create_folder_fail);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * SHOW THE INTERFACE OF creating an folder
     */
    public void CreateFolder() {
        // The dialog and the backup flow both need the context, so nothing is done without it.
        if (mContext == null) {
            NetDiskLog.e(TAG, "Create folder failed,context is null");
            return;
        }
        if (mType == CREATE_FOLDER_NORMAL) {

            NetdiskStatisticsLog.updateCount("filecreate_folder");
            // show a dialog with edittext
            if (mDialog == null) {
                mDialog = new Dialog(mContext, R.style.BaiduNetDiskDialogTheme);
            }
            // The cast requires the context to be an Activity in this mode.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            final View layout = inflater.inflate(R.layout.alertdialog_edit_content, null);

            mDialog.setContentView(layout);
            mDialog.setCancelable(true);
            mDialog.show();
            final EditText editText = (EditText) layout.findViewById(R.id.folder_name);
            // Places the cursor at the end of any prefilled text.
            editText.setSelection(editText.getText().length());

            final Button bn = (Button) mDialog.findViewById(R.id.alertdialog_btn_create);
            bn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFolderName = editText.getText().toString();
                    // An empty field becomes the default folder name. The trim runs after this
                    // check, so "   " trims to "" and then fails the pattern, which shows the
                    // invalid-name dialog.
                    if (mFolderName.equalsIgnoreCase("")) {
                        mFolderName = mContext.getResources().getString(R.string.new_folder);
                    }
                    mFolderName = mFolderName.trim();

                    // new folder not valid

                    if (!IsFileNameOK(mFolderName)) {
                        showDialog(mContext.getResources().getText(R.string.create_folder_not_valid).toString());

                    } else {
                        // Joins the path with exactly one slash: "/photos" and "trip" give
                        // "/photos/trip", and "/" gives "/trip".
                        String curDir = mPath;
                        if (!curDir.endsWith("/")) {
                            curDir += "/";
                        }
                        curDir += mFolderName;
                        final String fCurDir = curDir;

                        // checkNetworkException
                        boolean isExist = new NetworkException(mContext).checkNetworkException();
                        // Without a network the click just returns and the name dialog stays open
                        // for another try.
                        if (!isExist) {
                            return;
                        }

                        // The progress dialog cannot be cancelled; it is only closed by
                        // dismissDialog when the FINISH message arrives.
                        showDialog(mContext.getString(R.string.create_folder),
                                mContext.getString(R.string.create_folder_progress));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Passing true means the norename parameter is not added to the
                                // request.
                                Pair<Integer, Node> resultPair = preCreateDir(fCurDir, true);
                                int resultCode = -1;
                                Node fileData = null;
                                if (resultPair != null) {
                                    if (resultPair.first == 0) {
                                        fileData = resultPair.second;
                                    }
                                    resultCode = resultPair.first;
                                }
                                if(null != fileData){
                                    // A zero server time is replaced with the current time in
                                    // seconds, so the database row gets a usable modification
                                    // time.
                                    if( 0 == fileData.getServer_mtime() ){
                                        NetDiskLog.v(TAG, "the Server_mtime to create folder is 0.");
                                        fileData.setServer_mtime(System.currentTimeMillis()/(1000L));
                                    }
                                    // The parent path gets a trailing slash so that parentPath +
                                    // filename forms the folder's full path for the database
                                    // insert.
                                    String parentPath = fileData.getParentPath();
                                    if(null != parentPath && !parentPath.endsWith("/")){
                                        parentPath += "/";
                                    }
                                    FileListDBManager.getInstance().insertFolder( mContext , parentPath , parentPath + fileData.getFilename() , fileData.getFilename() , fileData.getFile_id(), fileData.getServer_mtime());
                                }
                                
                                // mHandler first closes the dialogs and shows the toast; the
                                // caller then gets the Node, which is null when the folder already
                                // existed or creation failed.
                                mHandler.sendMessage(mHandler.obtainMessage(CREATE_FOLDER_FINISH, resultCode, -1));
                                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(CREATE_FOLDER_FINISH, fileData));
                            }
                        }).start();
                    }
                }

            });

            // Clearing mDialog makes the next CreateFolder call build a fresh dialog.
            View btCancel = mDialog.findViewById(R.id.alertdialog_btn_cancel);
            btCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != mDialog) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only non-empty text is checked; clearing the field leaves the button as it
                    // was. The name limit is tested first, then the full path limit; passing both
                    // re-enables the button.
                    if (s.length() > 0) {
                        String path = editText.getText().toString();
                        byte[] bPath = null;
                        try {
                            bPath = path.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                        // If encoding failed, bPath is null, both checks are skipped and the
                        // button is enabled.
                        if (bPath != null && bPath.length > NAME_MAX_LENGTH) {
                            bn.setEnabled(false);
                            showDialog(mContext.getResources().getText(R.string.create_folder_over_length).toString());
                            return;
                        } else if (bPath != null) {
                            String curDir = mPath;
                            if (!curDir.endsWith("/")) {
                                curDir += "/";
                            }
                            curDir += path;
                            byte[] bCurrentPath =  null;
                            try {
                                bCurrentPath = curDir.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (bCurrentPath != null && bCurrentPath.length > PATH_MAX_LENGTH) {
                                bn.setEnabled(false);
                                showDialog(mContext.getResources().getText(R.string.create_folder_path_over_length).toString());
                                return;
                            }
                        }
                        bn.setEnabled(true);
                    }
                }
            });
            NetDiskUtils.openKeyboard(mContext);
            // create the album backup folder
        } else if (mType == CREATE_FOLDER_ALBUM_BACKUP) {
            // No separator is added here, so mPath must already end with "/" for the backup folder
            // to land inside it.
            final String path = mPath + mFolderName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Passing false adds the norename parameter to the request.
                    if (!createBackupFile(path, false)) {
                        mActivityHandler.obtainMessage(CREATE_BACKUP_FOLDER_FAILED).sendToTarget();
                    } else {
                        // Stores a flag recording that the backup folder exists, and commits it
                        // right away.
                        UtilConfig.putBoolean("cratePhotoDirectory", true);
                        UtilConfig.commit();
                        mActivityHandler.obtainMessage(CREATE_BACKUP_FOLDER).sendToTarget();
                    }

                }
            }).start();
        }
    }

    /**
     * prompt the string is valid file name or not
     * 
     * @param filepath
     *            [in] string
     * @return true or false
     */
    private boolean IsFileNameOK(String filepath) {
        // matches() tests the whole string against the pattern, not a substring.
        Matcher matcher = pattern.matcher(filepath);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * A plain message box with an OK button; the back key also dismisses it, and returning false
     * lets the key event continue.
     */
    private void showDialog(String str) {
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getText(R.string.create_folder))
                .setMessage(str)
                .setPositiveButton(mContext.getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * An indeterminate, non-cancelable progress dialog, kept in mProgressDialog so dismissDialog
     * can close it.
     */
    private void showDialog(String title, String message) {
        mProgressDialog = ProgressDialog.show(mContext, title, message, true, false);
    }

    /**
     * Does nothing when no progress dialog is showing, so it can run after the dialog was already
     * closed.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Returns true when the server returns a Node or code -8, and false otherwise. result is never
     * changed, so every true comes from an early return. The loop test 0 < 0 is false on the first
     * pass, so only one request is sent; a code of 10 is logged and then the method returns false.
     */
    private boolean createBackupFile(String mRemoteUrl, boolean isNotNoreName) {
        boolean b_task_run = true;
        int retry = 0;
        boolean result = false;

        do {
            final Response res = createDir(mRemoteUrl, isNotNoreName, retry, b_task_run);

            if (res != null) {
                // An invalid login session sends a message to show the login screen and stops
                // without success.
                if (res.getResult() == Common.result_bduss_invalid) {
                    MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, res.getResult(),
                            res.getRequestType());
                    break;
                } else if (res.getResult() == 0) {
                    ArrayList<Object> array = res.get_data();
                    if (array.size() > 0) {
                        Object obj = array.get(0);

                        if (obj instanceof Node) {
                            return true;
                        }
                    }
                    break;
                } else if (res.getResult() == -8) {
                    return true;
                } else if (res.getResult() == 10) {
                    NetDiskLog.i(TAG, "try " + retry + " time");
                } else {
                    break;
                }
            }
        } while (retry++ < 0 && (b_task_run));
        return result;
    }

    /**
     * Follows the same flow as createBackupFile but returns the outcome as a pair. It returns (0,
     * node) on creation, (-8, null) for code -8, and null for an invalid session, a null response,
     * any other code, or a 0 code without a Node.
     */
    public static Pair<Integer, Node> preCreateDir(String mRemoteUrl, boolean isNotNoreName) {
        boolean b_task_run = true;
        int retry = 0;

        do {
            final Response res = createDir(mRemoteUrl, isNotNoreName, retry, b_task_run);

            if (res != null) {
                if (res.getResult() == Common.result_bduss_invalid) {
                    MessageServerError.send_msg(MessageServerError.message_bduss_invalid_showlogin, res.getResult(),
                            res.getRequestType());
                    break;
                } else if (res.getResult() == 0) {
                    ArrayList<Object> array = res.get_data();
                    if (array.size() > 0) {
                        Object obj = array.get(0);

                        if (obj instanceof Node) {
                            return new Pair<Integer, Node>(0, (Node) obj);
                        }
                    }
                    break;
                } else if (res.getResult() == -8) {
                    return new Pair<Integer, Node>(-8, null);
                } else if (res.getResult() == 10) {
                    NetDiskLog.i(TAG, "try " + retry + " time");
                } else {
                    break;
                }
            }
        } while (retry++ < 0 && (b_task_run));
        return null;
    }

    /**
     * Builds one create request for a directory of size 0. It sends the session cookie and uses
     * the current time in seconds as both local ctime and mtime; norename is added when
     * isNotNoreName is false. When b_task_run is false the request is built but not sent, and null
     * is returned. A send or parse exception is logged and also gives null.
     */
    private static Response createDir(String mRemoteUrl, boolean isNotNoreName, int retry, boolean b_task_run) {
        Response res = null;
        long mCtime = System.currentTimeMillis() / 1000;
        Request request = RequestFactory.build(Common.REQ_CREATE_FILE);
        request.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());
        if (!isNotNoreName) {
            request.addGetParameter("norename");
        }
        request.addPostParameter("path", mRemoteUrl);
        request.addPostParameter("size", "0");
        request.addPostParameter("isdir", "1");
        request.addPostParameter("local_ctime", String.valueOf(mCtime));
        request.addPostParameter("local_mtime", String.valueOf(mCtime));
        request.addPostParameter("method", "post");
        TransportHttpClient httpclient = new TransportHttpClient();
        if (!b_task_run)
            return res;
        if (request != null) {
            try {
                byte data[] = httpclient.sendHttpRequest(request);
                res = Response.parse(data, request);
                NetDiskLog.i(TAG, "receive data size: " + data.length);
            } catch (Exception ex) {
                ex.printStackTrace();
                NetDiskLog.e(TAG, "doInBackground, parse http responce error:" + ex.getMessage());
            }
        }
        // retry is a local copy, so this increment has no effect on the caller's counter.
        retry++;

        return res;
    }

}
