/*
 * Turns a list of cloud file paths into a share action chosen from a four-entry popup menu. The
 * message and mail entries hand the paths and folder flags to ContactsPickActivity. The copy-link
 * and share-to-other entries record the pending operation in mCurrentOp and send one share
 * request, whose listener callbacks come back to this object. taskStarted shows a progress dialog,
 * and taskCompleted reads the returned link, then either copies it to the clipboard or offers a
 * chooser of send targets built by getShareAppListInfo. mCurrentOp must be set before the request
 * is sent, because both callbacks pick their text from it.
 */
package com.baidu.netdisk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.AppInfo;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareController implements MyPopupMenu.OnPopupShareMenuClickListener, TaskListener {

    private static final String TAG = "ShareController";
    public static final int SHARE_FINISHED_MESSAGE = 0;

    public static final String BUNDLE_FILE_LIST = "share_file";

    public static final String BUNDLE_FILE_ISDIR_LIST = "share_file_is_dir";

    private static final int OP_SHARE_LINK = 4;

    private static final int OP_SHARE_OTHER = 5;
    
    private final int MENU_SHARE_MESSAGE = 0;

    private final int MENU_SHARE_MAIL = 1;

    private final int MENU_SHARE_COPY_LINK = 2;

    private final int MENU_SHARE_OTHER = 3;

    /**
     * Pending network operation, OP_SHARE_LINK or OP_SHARE_OTHER. It keeps its last value between
     * requests, and taskStarted and taskCompleted read it to choose the dialog text, the toast and
     * what to do with the link.
     */
    private int mCurrentOp;

    private ArrayList<String> mShareFilesList;

    /**
     * Parallel to mShareFilesList, with one folder flag per path. The four-argument constructor
     * leaves it null, and it is put as is into the contacts-picker extras.
     */
    private boolean[] mIsShareFilesDirArray;

    private MyPopupMenu mSharePopupWindow;

    private Context mContext;

    private Handler mHandler;

    private View mView;

    private ProgressDialog mProgressDialog;
    /**
     * Lead-in text built in the share-other branch; getShareAppListInfo puts it before the link in
     * every target's share content.
     */
    private String share2OtherText = null;

    public ShareController(Context context, ArrayList<String> shareFilesList, Handler handler, View view) {
        this.mContext = context;
        this.mShareFilesList = shareFilesList;
        this.mHandler = handler;
        this.mView = view;
    }
    
    public ShareController(Context context, ArrayList<String> shareFilesList, boolean[] shareFileIsDirList,
            Handler handler, View view) {
        this.mContext = context;
        this.mShareFilesList = shareFilesList;
        this.mIsShareFilesDirArray = shareFileIsDirList;
        this.mHandler = handler;
        this.mView = view;
    }

    /**
     * The menu is built on the first call and kept, so the four entries are added once; later
     * calls only show it again through foldPopupWindow.
     */
    public void showPopupWindow() {
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new MyPopupMenu(mContext, false, 4, 3);
            mSharePopupWindow.setmOnSharePopupMenuClickListener(this);
            mSharePopupWindow.addType(mContext.getString(R.string.share_mms), R.drawable.sms_share_icon,
                    MENU_SHARE_MESSAGE);
            mSharePopupWindow.addType(mContext.getString(R.string.share_email), R.drawable.mail_share_icon,
                    MENU_SHARE_MAIL);
            mSharePopupWindow.addType(mContext.getString(R.string.share_link), R.drawable.link_share_icon,
                    MENU_SHARE_COPY_LINK);
            mSharePopupWindow.addType(mContext.getString(R.string.share_other), R.drawable.other_share_icon,
                    MENU_SHARE_OTHER);
        }
        mSharePopupWindow.foldPopupWindow(0, mView);
    }

    /**
     * Indeterminate and not cancelable, so the dialog stays up until dismissDialog runs from
     * taskCompleted.
     */
    private void showDialog(String title, String text) {
        mProgressDialog = ProgressDialog.show(mContext, title, text, true, false);
    }

    /**
     * Guarded, so calling it when no dialog is showing does nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void OnMenuSharePopupWindowClicked(View view, long id, int typeId) {
        // The intent and its extras are built for every menu entry, but only the message and mail
        // entries start it.
        Intent intent = new Intent(mContext, ContactsPickActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList(BUNDLE_FILE_LIST, mShareFilesList);
        extras.putBooleanArray(BUNDLE_FILE_ISDIR_LIST, mIsShareFilesDirArray);
        intent.putExtras(extras);

        switch (typeId) {
            case MENU_SHARE_MESSAGE:
                // pick_type is 0 for the message entry and 1 for the mail entry.
                intent.putExtra("pick_type", 0);
                mContext.startActivity(intent);
                break;
            case MENU_SHARE_MAIL:
                intent.putExtra("pick_type", 1);
                mContext.startActivity(intent);
                break;
            case MENU_SHARE_COPY_LINK:
                mCurrentOp = OP_SHARE_LINK;
                sendRequset2GetLink(mShareFilesList);
                break;
            case MENU_SHARE_OTHER:
                mCurrentOp = OP_SHARE_OTHER;
                // The share text names only the first path. For three paths it is
                // share_other_muti_item_text filled with the first file name and 3; for one path
                // it is share_other_one_item_text filled with that name.
                String shareFileName = FileHelper.getFileName(mShareFilesList.get(0));
                int length = mShareFilesList.size();
                if (length > 1) {
                    share2OtherText = mContext.getResources().getString(R.string.share_other_muti_item_text,
                            shareFileName, length);
                } else if (length == 1) {
                    share2OtherText = mContext.getResources().getString(R.string.share_other_one_item_text,
                            shareFileName);
                }
                sendRequset2GetLink(mShareFilesList);
                break;
            default:
                break;
        }
    }

    /**
     * Every path is added in list order, and the list is closed with add_share_file_end; a null
     * list sends the request with no files. The two fixed post parameters go with each request,
     * and this object is registered as the TaskListener, so the result arrives in taskCompleted.
     */
    private void sendRequset2GetLink(ArrayList<String> shareFileList) {
        Request request = RequestFactory.build(Common.REQ_SET_SHARE);
        if (shareFileList != null) {
            for (int i = 0; i < shareFileList.size(); i++) {
                request.add_share_file(shareFileList.get(i));
            }
            request.add_share_file_end();
        }
        request.addPostParameter("schannel", "0");
        request.addPostParameter("channel_list", "[]");
        TransportOperator.getInstance().sendRequest(mContext, request, AccountUtils.getBduss(), this, 1);
    }

    /**
     * Runs when the request starts. The dialog text follows mCurrentOp, and any other value only
     * logs the request type.
     */
    @Override
    public void taskStarted(HttpTask task) {
        switch (mCurrentOp) {
            case OP_SHARE_LINK:
                showDialog("", mContext.getResources().getString(R.string.doing_copy_link));
                break;
            case OP_SHARE_OTHER:
                showDialog("", mContext.getResources().getString(R.string.doing_copy_link_to_other));
                break;
            default:
                NetDiskLog.v(TAG, "taskStarted" + " task.mRequest.getReqType()"
                        + task.mRequest.getReqType());
                break;
        }

    }

    @Override
    public void taskProgress(HttpTask task, Progress progress) {

    }

    /**
     * Only request type 9 is handled; any other type is logged and the method returns with the
     * dialog left as it is. For type 9 the dialog is dismissed first, whatever the result.
     */
    @Override
    public void taskCompleted(HttpTask task, Response response) {
        int result = 0;
        int reqType = 0;
        reqType = response.getRequestType();
        switch (reqType) {
            case 9:
                dismissDialog();
                result = response.getResult();
                // A zero result means success, and the body is parsed for a link field. If that
                // field is absent, no message, toast or chooser follows.
                if (result == 0) {
                    try {
                        JSONObject jobj = new JSONObject(response.getRawContent());
                        if (jobj.has("link")) {
                            String url = jobj.getString("link");
                            if (mCurrentOp == OP_SHARE_LINK) {
                                // On copy-link success the link goes to the clipboard and
                                // SHARE_FINISHED_MESSAGE is sent. The toast depends on the boolean
                                // premis field: true gives the under-examination text.
                                NetDiskUtils.setClipboard(url, mContext);
                                mHandler.sendMessage(mHandler.obtainMessage(SHARE_FINISHED_MESSAGE));
                                if (jobj.has("premis") && jobj.optBoolean("premis")) {
                                    ToastHelper.showToast(R.string.copy_link_success_under_examine);
                                } else {
                                    ToastHelper.showToast(R.string.copy_link_success);
                                }
                            } else if (mCurrentOp == OP_SHARE_OTHER) {
                                // On share-other success the chooser dialog gets this plain-text
                                // send intent together with the target list, whose entries carry
                                // the link text.
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // Activity class names listed here are left out of the target
                                // list.
                                String[] appArray = {
                                        "com.baidu.netdisk.ui.Navigate",
                                };
                                List<AppInfo> localAppList = getShareAppListInfo(mContext, "text/plain",
                                        "android.intent.action.SEND", appArray, url);
                                DialogUtils.buildAppChooseDialog(mContext, R.string.choose_app_dialog_title,
                                        localAppList, sendIntent);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body ends here, and the toast matches the pending operation.
                        if (mCurrentOp == OP_SHARE_LINK) {
                            ToastHelper.showToast(R.string.copy_link_failed);
                        } else {
                            ToastHelper.showToast(R.string.send_link_to_other_failed);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A non-zero result also sends SHARE_FINISHED_MESSAGE, and the failure toast
                    // follows mCurrentOp.
                    mHandler.sendMessage(mHandler.obtainMessage(SHARE_FINISHED_MESSAGE));
                    if (mCurrentOp == OP_SHARE_LINK) {
                        ToastHelper.showToast(R.string.copy_link_failed);
                    } else if (mCurrentOp == OP_SHARE_OTHER) {
                        ToastHelper.showToast(R.string.send_link_to_other_failed);
                    }
                }
                break;
            default:
                NetDiskLog.d(TAG, "no deal with reqest type " + reqType);
                return;
        }
    }

    @Override
    public void taskFailed(HttpTask task, Throwable error) {

    }

    @Override
    public void taskCancelled(HttpTask task) {
    }

    /**
     * Builds the chooser entries from every activity that accepts a plain-text ACTION_SEND, sorted
     * by display label. An activity whose class name equals any filter entry is skipped. Each
     * other activity gets its icon, label, ActivityInfo and share content, which is
     * share2OtherText followed by shareLink.
     */
    public List<AppInfo> getShareAppListInfo(Context context, String share_type, String action,
            String[] filterClassNameString, String shareLink) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<AppInfo> app_list = new ArrayList<AppInfo>();
        PackageManager mPackageManager = context.getPackageManager();
        List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(sendIntent, 0);
        Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(mPackageManager));
        int count = mApps.size();
        for (int i = 0; i != count; i++) {
            AppInfo appInfo = new AppInfo();

            ResolveInfo info = mApps.get(i);
            ActivityInfo ai = info.activityInfo;

            String classname = ai.name;
            boolean continued = false;

            int filterClassNameCount = filterClassNameString.length;
            for (int j = 0; j < filterClassNameCount; j++) {
                if (classname != null && classname.equals(filterClassNameString[j])) {
                    continued = true;
                }
            }
            if (continued) {
                continue;
            } else {
                // When the activity has no icon of its own, the application icon is used.
                Drawable icon = info.loadIcon(mPackageManager);
                if (icon == null) {
                    icon = ai.applicationInfo.loadIcon(mPackageManager);
                }

                CharSequence title = info.loadLabel(mPackageManager);
                appInfo.icon = icon;
                appInfo.title = title.toString();
                appInfo.info = ai;
                StringBuffer sb = new StringBuffer();
                sb.append(share2OtherText);
                sb.append(shareLink);

                // Class names containing the first checked prefix also get the share_weibo_text
                // suffix. Both prefixed kinds are inserted at index 0 and all others are appended.
                // Because each insert goes to the front, the later match in label order ends up
                // first: with sorted A (second prefix), B (first prefix) and C, the list grows to
                // [A], then [B, A], then [B, A, C].
                if (classname.contains("com.sina.weibo")) {
                    sb.append(context.getResources().getString(R.string.share_weibo_text));
                    appInfo.shareContent = sb.toString();
                    app_list.add(0, appInfo);
                } else {
                    appInfo.shareContent = sb.toString();
                    if (classname.contains("com.tencent.mm")) {
                        app_list.add(0, appInfo);
                    } else {
                        app_list.add(appInfo);
                    }
                }
            }
        }
        return app_list;
    }
}
