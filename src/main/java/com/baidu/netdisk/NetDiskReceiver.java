/*
 * Handles three broadcast actions: an upload request, which queues the given file URIs into a
 * remote folder; an account change, which reads the account list; and a folder status request,
 * which asks NetdiskService for the status or replies at once with a failure code. The upload and
 * status paths both require login, the bind flag and a token.
 */
package com.baidu.netdisk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.Setting;

import java.util.ArrayList;
import java.util.Comparator;

public class NetDiskReceiver extends BroadcastReceiver {
	private static final String TAG = "NetDiskReceiver";

	private Context mContext;

	private UriCompareByName URICOMPARATOR = new UriCompareByName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept in a field because AsyncAddTask reads this context later.
		mContext = context;

		if (intent != null) {
			if ("com.baidu.yi.netdisk.UPLOAD_FILES".equals(intent.getAction())) {
				
				boolean showToast = intent.getBooleanExtra("showtoast", false);
				ArrayList<Uri> uploadfiles = intent.getParcelableArrayListExtra("uploadfiles");
				int destDir = intent.getIntExtra("uploaddir", 0);
				NetDiskLog.i(TAG, "onReceive upload_action, showToast=" + showToast + ", uploadFiles=" + uploadfiles
						+ ", destDir=" + destDir);
				
				// Without login, bind flag and token the upload request is dropped after the log
				// line above; destDir defaults to 0 and is mapped to a path by getRemoteDir.
				if (AccountUtils.isLogin(context) && Setting.getBindFlag(context) && AccountUtils.hasToken(context)) {
					TaskManager.getInstance(context).asyncProcessUploadFile(uploadfiles, NetdiskService.getRemoteDir(destDir), true, null);
				}
			} else if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction())) {
				NetDiskLog.i(TAG, "onReceive Account_changed");
				AccountManager accountManager = AccountManager.get(context);

				Account[] accounts = accountManager.getAccountsByType("com.baidu");
				if (accounts != null && accounts.length == 0) {
				}
			} else if ("com.baidu.yi.netdisk.GET_FOLDER_STATUS".equals(intent.getAction())) {
				
				int remoteDir = intent.getIntExtra("remotedir", -1);
				String reqApp = intent.getStringExtra("requestCom");
				NetDiskLog.i(TAG, "onReceive get_folder_status. remote dir=" + remoteDir + ", reqCom=" + reqApp);
				if (AccountUtils.isLogin(context) && Setting.getBindFlag(context) && AccountUtils.hasToken(context)) {
					// -1 is the default when no remotedir extra was sent; in that case neither a
					// query nor a reply happens.
					if (remoteDir != -1) {
						
						String strRemoteDir = NetdiskService.getRemoteDir(remoteDir);
						NetdiskService.getRemoteFolderStatus(context, strRemoteDir, reqApp);
					}
				} else {
					NetDiskLog.i(TAG, "send broadcast back,remotedir_status:-100");

					Intent retIntent = new Intent("com.baidu.yi.netdisk.FOLDER_STATUS");
					// -100 is sent as a long when login, bind flag or token is missing; remotedir
					// and requestCom are echoed so the requester can match the reply.
					retIntent.putExtra("remotedir_status", -100L);
					retIntent.putExtra("remotedir", remoteDir);
					retIntent.putExtra("requestCom", reqApp);
					context.sendBroadcast(retIntent);
				}
			}
		}
	}

	public static final class UriCompareByName implements Comparator<Uri> {

		public int compare(Uri object1, Uri object2) {

			String fileName1 = FileHelper.getFileName(object1.toString());
			String fileName2 = FileHelper.getFileName(object2.toString());

			// Negating compareTo sorts by file name in descending order, so b.jpg comes before
			// a.jpg.
			return -fileName1.compareTo(fileName2);
		}
	}

	class AsyncAddTask extends AsyncTask<ArrayList<Uri>, Void, Void> {

		private Context context;
		String destdir;

		AsyncAddTask(Context c, String dest) {

			this.context = c;
			this.destdir = dest;
		}

		@Override
		protected Void doInBackground(ArrayList<Uri>... ls) {
			// Only the first list passed to execute is used, and nothing is added while mContext
			// is still null.
			if (mContext != null) {

				TaskManager.getInstance(mContext).addToUploadList(context, ls[0], destdir, true, true);
			}
			return null;
		}
	}

}
