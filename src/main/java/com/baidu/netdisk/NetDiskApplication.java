/*
 * Application singleton that, on process start, fills the shared Common fields (device ids,
 * channel, versions, account), initialises login, mime types and the image loader, starts and
 * binds the background services, and registers storage, battery and screen receivers. Other code
 * reaches it through the static getInstance context, through getService for the bound service,
 * which stays null until onServiceConnected runs, and through helpers for mime types, file type
 * labels and a single reused toast. onTerminate closes the thumbnail pool, unregisters the storage
 * receiver and unbinds.
 */
package com.baidu.netdisk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.MimeTypeParser;
import com.baidu.netdisk.pickfile.MimeTypes;
import com.baidu.netdisk.push.PushManager;
import com.baidu.netdisk.service.AlbumBackupService;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.service.PimService;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CrashHandler;
import com.baidu.netdisk.util.DeviceManager;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.ScreenStatReceiver;
import com.baidu.netdisk.util.ServerURL;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ThumbnailUtil;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk.util.VersionHistory;
import com.baidu.netdisk_sony.R;
import com.baidu.pcs.BaiduPCSSSO;
import com.baidu.pcs.BaiduPCSSSOInterface;
import com.baidu.sapi2.SapiHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImagePreviewDefaultImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class is application.
 * 
 */
public class NetDiskApplication extends Application implements BaiduPCSSSOInterface {
	private static final String TAG = "NetDiskApplication";
	public static Context mContext = null;
	/**
	 * Whether this shared-preferences directory exists is what recordFirstRun uses to decide a
	 * first launch.
	 */
	private final static String propertyFilePath = "/data/data/com.baidu.netdisk_sony/shared_prefs/";

	private boolean mIsBoundService;
	private static Intent albumIntent;
	private MimeTypes mMimeTypes;
	private Toast mToast;

	/**
	 * Forwards only the intent action string to ThumbnailUtil; registerMonitor decides which media
	 * actions arrive here.
	 */
	class StorageStatusMonitor extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			ThumbnailUtil.getInstance().onStorageChanged(intent.getAction());
		}
	}

	private StorageStatusMonitor mStatusMonitor = new StorageStatusMonitor();

	/**
	 * 网盘Handler
	 */

	private Handler mHandler = new Handler() {

		// A what of 1 stores login_share_state 1 and a what of 2 stores 2; every message,
		// including unknown codes, ends with a commit.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1:

				UtilConfig.putInt("login_share_state", 1);
				NetDiskLog.v(TAG, "logshare login");
				break;

			case 2:

				UtilConfig.putInt("login_share_state", 2);
				NetDiskLog.v(TAG, "logshare logout");
				break;

			default:
				break;
			}
			UtilConfig.commit();
		}
	};

	@Override
	public void onCreate() {
		NetDiskLog.d(TAG, "onCreate()");
		super.onCreate();
		
		// Set first so the static getInstance returns this context as early as possible.
		mContext = this; //NetDiskApplication上下文
		
		recordFirstRun(); //判断程序是否第一次启动

		System.currentTimeMillis();

		try {
			// The system setting defaults to 0 when absent, and any lookup failure also forces 0;
			// initChannel later branches on this value.
			Common.SYSTEM = Settings.System.getInt(getContentResolver(), "is_baidu_system", 0);

			NetDiskLog.d(TAG, "onCreate() SYSTEM = " + Common.SYSTEM);
		} catch (Exception e) {
			e.printStackTrace();
			Common.SYSTEM = 0;
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Common.IMEI = tm.getDeviceId();
		// A null or empty device id is replaced by a fixed placeholder string, so later string use
		// never sees null.
		if (Common.IMEI == null || Common.IMEI.equalsIgnoreCase("")) {
			Common.IMEI = "000000000000000";
		}

		Common.UID = DeviceManager.getDeviceId();
		// Null becomes an empty string, so the reversal loop below runs zero times instead of
		// throwing.
		if (Common.UID == null) {
			Common.UID = "";
		}
		
		Common.CHANNEL_NUM = readChannelNum(mContext);		
		NetDiskLog.d(TAG, "CHANNEL_NUM = " + Common.CHANNEL_NUM);

		// readChannelNum returns an empty string on any failure, so this fallback channel also
		// covers a missing or unreadable asset.
		if (Common.CHANNEL_NUM.equals("")) {
			Common.CHANNEL_NUM = "1523a";
		}

		// 倒序UID
		StringBuffer temp = new StringBuffer();
		// Reverses the device id character by character; for example abc becomes cba, and the
		// reversed value replaces Common.UID.
		for (int i = Common.UID.length() - 1; i >= 0; i--) {
			temp.append(Common.UID.charAt(i));
		}

		Common.UID = temp.toString();
		Common.UKEY = DeviceManager.getDeviceKey();

		Common.UP_BYTES = Setting.getUploadBytes(this);// 增加用户上传、下载流量的统计字段
		Common.DOWN_BYTES = Setting.getDownloadBytes(this);

		Common.VERSION_DEFINED = getAppVersionName(this);

		NetDiskLog.i(TAG, "IMEI = " + Common.IMEI);
		NetDiskLog.i(TAG, "UID = " + Common.UID);
		NetDiskLog.i(TAG, "UKEY set = " + (Common.UKEY != null));

		/**
		 * 获取系统默认账号
		 */

		AccountUtils.accountInit(this);
		Common.ACCOUNT_ID = AccountUtils.ensureAccount(this);

		try {
			// On NameNotFoundException the previous APP_VERSION value is kept.
			Common.APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// The four static constants at the bottom of the class are set at class initialisation, so
		// they already hold their values here.
		SapiHelper.getInstance().initial(getApplicationContext(), ENVIROMENT, TPL, APPID, SIGNKEY);

		// getService stays null after this call until the asynchronous connection callback
		// arrives.
		bindService();
		initMimeTypes();
		registerMonitor();

		
		initChannel(); //初始化统计
		
		
		// One Toast is created and reused, so consecutive showToast calls replace its text instead
		// of queuing new toasts.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		try {
			NotificationUtil.clearAllStatusbar(this);
		} catch (SecurityException ex) {
			NetDiskLog.e(TAG, "the SecurityException not fix " + ex.getMessage());
		}

		// A per-user flag recording a failed statistics upload is turned into a per-user request
		// to upload again, and committed.
		if (UtilConfig.getBoolean(AccountUtils.getUsername() + "statistics_upload_error", false)) {
			UtilConfig.putBoolean(AccountUtils.getUsername() + "is_need_upload_statistics", true);
			UtilConfig.commit();
		}

		// Three loader threads at priority NORM_PRIORITY - 2, that is 3, with a 1500000-byte
		// memory cache; ImageLoader must be initialised like this before any activity uses its
		// instance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000) // 1.5 Mb
				.imageDownloader(new ImagePreviewDefaultImageDownloader(getApplicationContext())).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.enableLogging()
				.build();
		ImageLoader.getInstance().init(config);
		
		
		//注册电量检测
		registerBatteryReceiver();
		//注册屏幕检测
		registerScreenStatReceiver();

		VersionHistory.getInstance(mContext);
		
		BaiduPCSSSO.startPCSSSOService(this, this);

	}
	
	

	/**
	 * 注册屏幕状态
	 */
	public void registerScreenStatReceiver() {
		ScreenStatReceiver screenStatReceiver = new ScreenStatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenStatReceiver, intentFilter);
	}
	
	/**
	 * 注册电量广播
	 */
	public void registerBatteryReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(new BatteryPowerListener(), filter);
	}

	private void initChannel() {
		// Only SYSTEM values 0 and 1 set CHANNEL; with SYSTEM 0, release 4.0, model M and channel
		// N the result is android_4.0_M_bd-netdisk_N, and any other SYSTEM value leaves CHANNEL
		// unchanged.
		if (Common.SYSTEM == 0) {
			NetdiskStatisticsLog.CHANNEL = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-netdisk_" + Common.CHANNEL_NUM;
		} else if (Common.SYSTEM == 1) {
			NetdiskStatisticsLog.CHANNEL = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-chunlei_" + Common.CHANNEL_NUM;
		}
	}

	private void recordFirstRun() {

		boolean firstRun = false;

		// First run means the shared-preferences directory does not exist yet; both branches then
		// write the same key with the computed value and commit.
		File configFile = new File(propertyFilePath);
		if (!configFile.exists()) {
			firstRun = true;
		} else {
			firstRun = false;
		}

		if (firstRun) {
			UtilConfig.putBoolean("first_run", firstRun);
			UtilConfig.commit();
		} else {
			UtilConfig.putBoolean("first_run", firstRun);
			UtilConfig.commit();
		}

		NetDiskLog.v(TAG, "isFirstRun=" + firstRun);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Failures while closing the thumbnail pool or unregistering the receiver are caught so
		// unBindService still runs.
		try {
			ThumbnailUtil.getInstance().closeThreadPool();
			unregisterMonitor();
		} catch (Exception e) {
			e.printStackTrace();
			NetDiskLog.d(TAG, "ThreadPool close exception");
		}
		unBindService();
		NetDiskLog.d(TAG, "-----------------------------app terminate-------------------------------");
	}

	/**
	 * 方法说明:bind service
	 */
	public void bindService() {
		// Both services are started explicitly as well as bound, so NetdiskService keeps running
		// independently of the binding.
		startService(new Intent(this, NetdiskService.class));
		startService(new Intent(this, PimService.class));
		bindService(new Intent(this, NetdiskService.class), mConnection, Context.BIND_AUTO_CREATE);

		// start auto backup service
		NetDiskLog.v(TAG, "startAlbumBackuService");
		AlbumBackupManager.getInstance();
		albumIntent = new Intent(this, AlbumBackupService.class);

		// The album backup service starts only when the current user enabled photo or video auto
		// backup; albumIntent is kept either way for stopAlbumService.
		if (UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false) || 
				UtilConfig.getBoolean(AccountUtils.getUsername() + "video_auto_backup", false)) {
			startService(albumIntent);
		}
		mIsBoundService = true;
		NetDiskLog.d(TAG, "start  service");
		PushManager.startService(this);
	}

	/**
	 * 方法说明:unbind service
	 */
	public void unBindService() {
		NetDiskLog.d(TAG, "unbind service");
		// The flag prevents a second unbindService call, which the platform rejects for a
		// connection that is no longer bound.
		if (mIsBoundService) {
			unbindService(mConnection);
			mIsBoundService = false;
		}
	}

	/**
	 * Replaces the intent that stopAlbumService will later stop.
	 */
	public static void setAlbumService(Intent aIntent) {
		albumIntent = aIntent;
	}

	/**
	 * Stop AlbumService method Description:
	 */
	public void stopAlbumService() {
		if (albumIntent != null) {
			stopService(albumIntent);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			NetDiskLog.d(TAG, "connected   service:" + service + ",className:" + className);
			// Only the in-process LocalBinder yields a service reference; any other binder leaves
			// mService unchanged.
			if (service instanceof NetdiskService.LocalBinder) {
				mService = ((NetdiskService.LocalBinder) service).getService();
				NetDiskLog.i(TAG, "connected   service");
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			NetDiskLog.d(TAG, "disconnected   service:" + className);
		}
	};

	private NetdiskService mService;

	/**
	 * Get service
	 * 
	 * @return service
	 */
	public NetdiskService getService() {
		return mService;
	}

	/**
	 * Get sort type
	 * 
	 * @return sort type
	 */
	public int getSortType() {
		// Always returns the constant 1.
		return 1;
	}

	/**
	 * Get mime type Description:
	 * 
	 * @param aFileName
	 *            file name
	 * @return mime type
	 */
	public String getMimeType(String aFileName) {
		// mMimeTypes is filled by initMimeTypes during onCreate; a parse or IO failure there only
		// logs and leaves it unset.
		return mMimeTypes.getMimeType(aFileName);
	}

	/**
	 * Get file type Description:
	 * 
	 * @param aFileItem
	 *            file item
	 * @return file type
	 */
	public String getWindowsFileType(FileItem aFileItem) {
		// Directories get the localised folder label; everything else is classified by file name
		// alone.
		if (aFileItem.getFileType() == FileItem.FileType.EDirectory) {
			return getString(R.string.type_folder);
		}
		return FileHelper.getWindowsFileType(this, aFileItem.getFileName());
	}

	/**
	 * Show toast Description:
	 * 
	 * @param aInfo
	 *            information
	 */
	public void showToast(String aInfo) {
		mToast.setText(aInfo);
		mToast.show();
	}

	/**
	 * Show toast Description:
	 * 
	 * @param resId
	 *            resource id
	 */
	public void showToast(int resId) {
		mToast.setText(resId);
		mToast.show();
	}

	public static Context getInstance() {
		return mContext;
	}

	/**
	 * register mime types Description:
	 */
	private void initMimeTypes() {
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			NetDiskLog.e(TAG, "PreselectedChannelsActivity: XmlPullParserException" + e);
		} catch (IOException e) {
			NetDiskLog.e(TAG, "PreselectedChannelsActivity: IOException" + e);
		}
	}

	/**
	 * register monitor Description:
	 */
	private void registerMonitor() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry file URIs, so without the file scheme this filter would match
		// none of the actions above.
		intentFilter.addDataScheme("file");
		registerReceiver(mStatusMonitor, intentFilter);
	}

	/**
	 * unregister monitor
	 */
	public void unregisterMonitor() {
		// Called from onTerminate to undo registerMonitor.
		unregisterReceiver(mStatusMonitor);
	}

	/**
	 * get versionName
	 * 
	 * @param context
	 * @return version name, or "" if unavailable
	 */
	public static String getAppVersionName(Context context) {

		String versionName = "";

		try {

			// get app version name
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

			// Null or empty version names come back as an empty string, as does any exception
			// during lookup.
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			NetDiskLog.e("VersionInfo", "Exception" + e);
		}

		return versionName;
	}

	/**
	 * 获取停靠渠道号
	 * 
	 * @param mContext
	 * @return
	 */

	public String readChannelNum(Context mContext) {
		String result = "";
		String fileName = "channel";

		// A value cached under channel_copy wins over the asset, so the asset is read only until
		// that copy has been stored.
		if (UtilConfig.hasKey("channel_copy")) {
			return UtilConfig.getString("channel_copy");
		}

		InputStream inputstream = null;

		try {
			inputstream = getResources().getAssets().open(fileName);

			if (inputstream == null) {
				return result;
			}

			// available() sizes the buffer to the whole asset, which is read in one call, decoded
			// as UTF-8 and trimmed; any exception leaves the result empty.
			int length = inputstream.available();
			byte[] buffer = new byte[length];
			inputstream.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8").trim();
			UtilConfig.putString("channel_copy", result);

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private void recordLogInfo() {

		// Installs CrashHandler, initialised with the application context, as the default handler
		// for uncaught exceptions on every thread.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}


	@Override
	public void tokenExpires() {
		NetDiskLog.v(TAG, "tokenExpires");
	}

	@Override
	public void onLoginComplete(Bundle loginResult) {
		
	}

	@Override
	public void onLoginCancel() {
		
	}

	@Override
	public void onLoginException() {
		
	}

	@Override
	public void onLogout() {
		NetDiskLog.v(TAG, "onLogout");
		
		// A logout reported through the sign-on callback triggers the app's own logout, passing
		// false as the second argument.
		NetDiskUtils.logout(getApplicationContext(),false);
	}

	@Override
	public void onLogoutComplete(boolean isSuccess) {

	}
	
	@Override
	public void onAuthChanged(Bundle loginResult) {
		
	}
	
	/**
	 * Read once from ServerURL at class initialisation and passed to SapiHelper.initial in
	 * onCreate.
	 */
	private static final int ENVIROMENT = ServerURL.getRunningEnv();
	private static final String TPL = ServerURL.getPassportTPL();
	private static final String APPID = ServerURL.getPassportAppId();
	private static final String SIGNKEY = ServerURL.getPassportKey();

}
