/*
 * Runs as the app's long-lived background service for transfers. On creation it prepares the task
 * manager, notifications and a shared server-error handler, and it starts network and storage
 * monitors whose callbacks start or hold back the task scheduler. Network changes apply a
 * wifi-only rule: with wifi-only set and no wifi, pending tasks get only a wait notice; otherwise
 * a connection starts the scheduler at once, or two seconds later when wifi arrives in wifi-only
 * mode. Static helpers map directory types to remote paths and query a remote folder's status on a
 * background thread, reporting the result by broadcast.
 */
package com.baidu.netdisk.service;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.ResponseData;
import com.baidu.netdisk.logic.SettingLogic;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TransportHttpClient;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.pickfile.StorageStatusMonitor;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageServerError;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetWorkMonitor;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.ToastHelper;
import com.baidu.netdisk_sony.R;

import java.util.Comparator;

public class NetdiskService extends Service {
    private static final String TAG = "TransmitService";

    /**
     * Application context set in onCreate; the storage callbacks and onDestroy use it to reach the
     * TaskManager.
     */
    private Context mContext;

    /**
     * Static copy of the application context so the static error handler can reach one; it stays
     * null until the first onCreate.
     */
    private static Context mIdContext = null;

    /**
     * Static and reassigned on every onCreate; onDestroy unregisters whichever monitor is current.
     */
    private static NetWorkMonitor mNetWorkMonitor;

    private static NetWorkMonitor.NetWorkChangeListener mNetWorkChangeListener;

    private StorageStatusMonitor mStorageStatusMonitor;

    /**
     * Built when the class loads, so the no-argument constructor binds it to the looper of the
     * thread that loads the class. It is handed to MessageServerError in onCreate and withdrawn in
     * onDestroy; unknown codes are only logged, with arg1.
     */
    private static Handler serverErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageServerError.NETWORK_EXCEPTION_TOAST:
                    ToastHelper.showToast(mIdContext, R.string.network_exception_message);
                    break;
                case MessageServerError.message_bduss_invalid_showlogin:
                    NetDiskLog.i(TAG, "message_bduss_invalid");
                    // arg1 is passed through unchanged to backToLoginPending.
                    ActivityStackHelper.backToLoginPending(mIdContext, msg.arg1);
                    break;
                case MessageServerError.result_space_full:
                    NetDiskLog.i(TAG, "result_space_full");
                    break;
                case MessageServerError.PCS_FILE_NOT_EXIST:
                    break;
                case MessageServerError.NETWORK_EXCEPTION_DIALOG:
                    // In this case msg.obj must be a Context able to show a dialog; it is held
                    // final so the OK listener can launch settings from it.
                    final Context context = (Context)msg.obj;
                    DialogUtils.buildTipsDialog(context, 
                            1, R.string.network_exception, 
                            R.string.network_exception_message, 
                            R.string.menu_item_settings, R.string.cancel);   
                    // The listener is registered under the same id 1 given to buildTipsDialog;
                    // only the OK button acts, by opening wireless settings.
                    DialogUtils.setOnDialogCtrListener(new DialogCtrListener() {
                        
                        @Override
                        public void onOkBtnClick(int id) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); 
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            // NEW_TASK lets the intent start from a context that is not an
                            // activity; NO_HISTORY keeps the settings screen off the back stack
                            // once it is left.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            
                        }
                        
                        @Override
                        public void onDialogDismiss(int id) {
                        }
                        
                        @Override
                        public void onCancelBtnClick(int id) {
                        }
                    }, 1);
                    
                    break;
                // Unlike message_bduss_invalid_showlogin, this case first invalidates the local
                // account and the cached auth token for the current BDUSS, then returns to login.
                case MessageServerError.message_bduss_invalid:
                    AccountUtils.invalidateAccount(mIdContext);
                    
                    AccountManager accountManager = AccountManager.get(mIdContext);
                    accountManager.invalidateAuthToken("com.baidu", AccountUtils.getBduss());

                    NetDiskLog.v("token_debug", "in TransmitService my token is null at from server back!");
                    NetDiskLog.i(TAG, "message_bduss_invalid");
                    ActivityStackHelper.backToLoginPending(mIdContext, msg.arg1);
                    break;
                default:
                    NetDiskLog.i(TAG, "result message error: " + msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Both callbacks run the same steps and test only the external storage state, not which medium
     * changed. When storage is mounted they restart the scheduler and re-query the album;
     * otherwise they end album backup.
     */
    private StorageStatusMonitor.StateChangeListener mStateChangeCallback = new StorageStatusMonitor.StateChangeListener() {
        public void onSDCardStateChanged() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                NetDiskLog.d(TAG, "onSDCardStateChanged  Environment.MEDIA_MOUNTED");
                TaskManager.getInstance(mContext).startScheduler();
                // The wait runs on a new thread so the callback returns at once; after 1 s the
                // album is re-queried, and an interrupt skips the query and only logs.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            AlbumBackupManager.getInstance().queryAlbum();
                            NetDiskLog.v(TAG, "phone sdcard is ok but not really ok,query album");
                        } catch (InterruptedException e) {
                            NetDiskLog.e(TAG, "", e);
                        }
                    }
                }).start();
            } else {
                // Backup ends with true when at least one item was backed up: a count of 3 gives
                // albumEnd(true), and a count of 0 gives albumEnd(false).
                if (Common.icon_backup_success_count > 0) {
                    SettingLogic.getInstance().albumEnd(true);
                } else {
                    SettingLogic.getInstance().albumEnd(false);
                }
            }
        }

        public void onPhoneMemoryStateChanged() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                NetDiskLog.d(TAG, " onPhoneMemoryStateChanged  Environment.MEDIA_MOUNTED");
                TaskManager.getInstance(mContext).startScheduler();
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            AlbumBackupManager.getInstance().queryAlbum();
                            NetDiskLog.v(TAG, "sdcard is ok but not really ok,query album");
                        } catch (InterruptedException e) {
                            NetDiskLog.e(TAG, "", e);
                        }
                    }
                }).start();
            } else {
                if (Common.icon_backup_success_count > 0) {
                    SettingLogic.getInstance().albumEnd(true);
                } else {
                    SettingLogic.getInstance().albumEnd(false);
                }
            }
        }
    };

    /**
     * mIdContext is set before the error handler is installed, so the first message the handler
     * gets already has a context. The TaskManager is created from the application context first,
     * and initializeTasks runs only after notifications and the error handler are set up. The
     * storage monitor is built last, with the callback above.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        NetDiskLog.i(TAG, "transmit service create initializeTasks");
        
        mContext = getApplicationContext();
        TaskManager.getInstance(getApplicationContext());
        mIdContext = getApplicationContext();

        regeistNetworkMonitor(mContext);

        TransportOperator.getInstance();
        
        NotificationUtil.initNotification(NetdiskService.this);
        
        MessageServerError.set_handler(serverErrorHandler);
        
        TaskManager.getInstance(mContext).initializeTasks();

        mStorageStatusMonitor = new StorageStatusMonitor(mStateChangeCallback);
    }

    /**
     * Example: wifi-only on and mobile data only gives the wait-for-wifi notice when tasks are
     * pending, and no scheduler start. Wifi-only off and connected starts the scheduler now.
     * Wifi-only on and wifi shows the ready notice, then starts 2 s later. Wifi-only off and
     * disconnected does nothing.
     */
    private void regeistNetworkMonitor(final Context context) {
        mNetWorkChangeListener = new NetWorkMonitor.NetWorkChangeListener() {
            
            @Override
            public void networkStateChanged(boolean isNetworkConnectedNew, boolean isWifiNetworkNew) {
                
                //Wifi网络
                if ((NetDiskUtils.isWifiDownloadOnly()&&  !isWifiNetworkNew)) {
                    //仅在wifi下模式，并且不是wifi网络，提示等待wifi
                    if(TaskManager.getInstance(context).getAllPendingTaskSize() > 0){
                        TaskManager.getInstance(context).setWifiStatusBar(context, NetDiskApplication.getInstance().getString(R.string.wait_for_wifi));
                    }
                }else if (!(NetDiskUtils.isWifiDownloadOnly()) && isNetworkConnectedNew) {
                    //非仅wifi模式，网络状态下，立即开始任务
                    TaskManager.getInstance(context).startScheduler();
                } else if (NetDiskUtils.isWifiDownloadOnly() && isWifiNetworkNew) {
                    //仅wifi模式，网络状态下，wifi，稍后开始任务
                    if(TaskManager.getInstance(context).getAllPendingTaskSize() > 0){
                        TaskManager.getInstance(context).setWifiStatusBar(context, NetDiskApplication.getInstance().getString(R.string.wifi_is_ready));
                    }

                    // new Handler() binds to the looper of the thread delivering this callback;
                    // the scheduler start is posted there with a 2000 ms delay.
                    Handler handler = new Handler();
                    Runnable worker = new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.getInstance(context).startScheduler();
                        }
                    };

                    handler.postDelayed(worker, 2000);
                }

                // This check runs apart from the branches above: any wifi connection with photo or
                // video auto-backup on re-queries the album, even while the delayed scheduler
                // start is still pending.
                if (isWifiNetworkNew && (NetDiskUtils.isPhotoAutoBackup() || NetDiskUtils.isVideoAutoBackup())) {
                    NetDiskLog.v(TAG, "wifi change");
                    AlbumBackupManager.getInstance().queryAlbum();
                }
            }
        };
        // The monitor keeps the listener; both static fields are overwritten if the service is
        // created again.
        mNetWorkMonitor = new NetWorkMonitor(mNetWorkChangeListener);
    }

	/**
	 * Same decision table as the network listener, for callers that already know the network
	 * state. Example: wifi-only on, isWifiNetwork false and 2 pending tasks give only the wait
	 * notice; wifi-only off with isNetworkConnected true starts the scheduler immediately. In the
	 * third branch the calling thread needs a Looper, because new Handler() requires one.
	 */
	public static void startTask(Context context, boolean isWifiNetwork, boolean isNetworkConnected) {
		if ((NetDiskUtils.isWifiDownloadOnly()&&  !isWifiNetwork)) {
			 //仅在wifi下模式，并且不是wifi网络，提示等待wifi
			if(TaskManager.getInstance(context).getAllPendingTaskSize() > 0){
			    TaskManager.getInstance(context).setWifiStatusBar(context, NetDiskApplication.getInstance().getString(R.string.wait_for_wifi));
			}
		}else if (!(NetDiskUtils.isWifiDownloadOnly()) && isNetworkConnected) {
			//非仅wifi模式，网络状态下，立即开始任务
		    TaskManager.getInstance(context).startScheduler();
		} else if (NetDiskUtils.isWifiDownloadOnly() && isWifiNetwork) {
			//仅wifi模式，网络状态下，wifi，稍后开始任务
			if(TaskManager.getInstance(context).getAllPendingTaskSize() > 0){
			    TaskManager.getInstance(context).setWifiStatusBar(context, NetDiskApplication.getInstance().getString(R.string.wifi_is_ready));
			}

			Handler handler = new Handler();
			Runnable worker = new Runnable() {
				@Override
				public void run() {
			        TaskManager.getInstance(context).startScheduler();
				}
			};

			handler.postDelayed(worker, 2000);
		}

       if (isWifiNetwork && (NetDiskUtils.isPhotoAutoBackup() || NetDiskUtils.isVideoAutoBackup())) {
            NetDiskLog.v(TAG, "wifi change");
            AlbumBackupManager.getInstance().queryAlbum();
        }
	}
    
    /**
     * Each start request makes sure the default download directory exists, using the application
     * context.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        NetDiskUtils.createDefaultDownloadDir(getApplicationContext());
    }

    /**
     * Teardown clears status-bar notifications and detaches the error handler before
     * super.onDestroy. It then unregisters both monitors if present and stops the scheduler
     * through the mContext kept from onCreate.
     */
    public void onDestroy() {
        NotificationUtil.clearAllStatusbar(NetdiskService.this);

        MessageServerError.cancel_handler(serverErrorHandler);

        super.onDestroy();
        
        if(mStorageStatusMonitor != null) {
        	mStorageStatusMonitor.unregisterMonitor();
        }

        TaskManager.getInstance(mContext).stopScheduler();
        if (mNetWorkMonitor != null) {
            mNetWorkMonitor.unregisterMonitor();
        }
    }

    /**
     * Each bind returns a new LocalBinder, but every binder hands back this same service instance.
     */
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Types 1 to 4 map to fixed root-level folder paths; any other value, including 0 or a
     * negative one, falls through to the default and returns "/".
     */
    public static String getRemoteDir(int nTargetDirType) {
        String strRemoteDir = "/";

        switch (nTargetDirType) {
            case 1:
                strRemoteDir = "/\u6211\u7684\u7167\u7247";
                break;
            case 2:
                strRemoteDir = "/\u6211\u7684\u89c6\u9891";
                break;
            case 3:
                strRemoteDir = "/\u6211\u7684\u6587\u6863";
                break;
            case 4:
                strRemoteDir = "/\u6211\u7684\u97f3\u4e50";
                break;
            default:

        }

        return strRemoteDir;
    }

    /**
     * Sends a directory-status request on a named background thread and broadcasts the outcome;
     * the caller gets no return value and must listen for the broadcast.
     */
    public static void getRemoteFolderStatus(final Context context, final String remoteDir, final String strReqApp) {
        class GetStatusThread extends Thread {
            final String WAKE_GET = "wake_get";

            TransportHttpClient httpclient = null;

            PowerManager.WakeLock wakeLock = null;

            /**
             * The locks are taken in the constructor, on the caller's thread before start(), so
             * the device stays awake and wifi stays on until run() releases them after the
             * broadcast.
             */
            GetStatusThread(Context context) {
                super("GetDirStatus");

                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, WAKE_GET);
                wakeLock.acquire();

                wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");

                // A lock fresh from createWifiLock is acquired here only when it is not already
                // held.
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }

            }

            /**
             * Although declared after the constructor, this initializer runs before the
             * constructor body, so the lock assigned there is not reset to null.
             */
            WifiManager.WifiLock wifiLock = null;

            public void run() {
                // 查询远程目录状态
                Request request = RequestFactory.build(Common.REQ_GET_DIR_STATUS);
                // The request is authenticated by sending the current BDUSS as a cookie.
                request.addHeader("Cookie", "BDUSS=" + AccountUtils.getBduss());

                request.add_judgefile(remoteDir);

                Response res = null;

                httpclient = new TransportHttpClient();
                if (request != null) {
                    try {
                        // Any exception from sending or parsing is logged and leaves res null, so
                        // the broadcast still goes out with the default status.
                        byte[] data = httpclient.sendHttpRequest(request);

                        res = Response.parse(data, request);
                        NetDiskLog.i(TAG, "receive data size: " + data.length);

                    } catch (Exception e) {
                        e.printStackTrace();
                        NetDiskLog.e(TAG, "upload request error:" + e.getMessage());
                    }
                }

                httpclient = null;

                // -100 is broadcast unless the response has result 0 and at least one data item;
                // in that case the first item's long_data1 is sent instead.
                long ret = -100;

                if (res != null) {
                    if (res.getResult() == 0) {
                        if (res.get_data().size() > 0) {
                            ResponseData rd = (ResponseData) res.get_data().get(0);
                            ret = rd.long_data1;
                        }

                    }
                }
                // Receivers read remotedir_status as a long, remotedir, and requestCom, which
                // echoes strReqApp so each caller can pick out its own reply.
                Intent intent = new Intent("com.baidu.yi.netdisk.FOLDER_STATUS");
                intent.putExtra("remotedir_status", ret);
                intent.putExtra("remotedir", remoteDir);
                intent.putExtra("requestCom", strReqApp);
                context.sendBroadcast(intent);

                // Both locks are released and cleared only after the broadcast has been sent.
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }

                if (wifiLock != null) {
                    wifiLock.release();
                    wifiLock = null;
                }

                NetDiskLog.i(TAG, "sendBroadCast back: Get Dir Status end, dir = " + remoteDir + "ret = " + ret);

            }

        }

        GetStatusThread t = new GetStatusThread(context);
        t.start();
    }


	/**
	 * Inner, non-static comparator, so creating one needs a NetdiskService instance.
	 */
	public final class UriCompareByName implements Comparator<Uri> {
		@Override
		public int compare(Uri object1, Uri object2) {
			String fileName1 = FileHelper.getFileName(object1.toString());
			String fileName2 = FileHelper.getFileName(object2.toString());
			// The comparison is negated, so sorting orders by descending file name: "b.jpg" comes
			// before "a.jpg".
			return -fileName1.compareTo(fileName2);
		}
	}

    /**
     * For binding in the same process: callers cast the IBinder and call getService to reach the
     * running service object directly.
     */
    public class LocalBinder extends Binder {
        public NetdiskService getService() {
            NetDiskLog.i(TAG, "local bind");
            return NetdiskService.this;
        }
    }

}
