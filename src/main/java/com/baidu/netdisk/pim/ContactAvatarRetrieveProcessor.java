/*
 * A singleton link in a ProcesserHandler chain that downloads contact avatars queued in
 * PimDBService, one at a time. handle() checks the gates: no run in flight, auto-sync enabled,
 * network, token and PIM permission. It then reads the latest queued avatar on a background task
 * and starts the download. onSuccess writes the bytes through PimDBService and deletes the record.
 * onFailed deletes the record and reinserts a clone. Both clear mIsProcessing and post
 * MSG_PROCESS, so handle() loops until no avatar remains. finish() then resets mIsProcessing,
 * mTimestamp and mApi, which are shared across the main thread and the AsyncTask threads, and
 * hands control to the successor.
 */
package com.baidu.netdisk.pim;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.PimDBService;
import com.baidu.netdisk.io.Api;
import com.baidu.netdisk.io.PimApi;
import com.baidu.netdisk.pim.bean.Avatar;
import com.baidu.netdisk.pim.bean.Contact;
import com.baidu.netdisk.service.ContactObserver;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.UtilConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 头像下载类
 */
final class ContactAvatarRetrieveProcessor extends ProcesserHandler
		implements Api.OnResultListener<byte[]>, PimDBService.OnAvatarListener {

	private static final String TAG = "ContactAvatarRetrieveProcessor";

	/**
	 * 从数据库中查询最新头像信息
	 */
	private final static int MSG_PROCESS = 0;
	/**
	 * 更新联系人头像信息
	 */
	private final static int MSG_UPDATE = 1;

	/**
	 * 时间戳
	 */
	private long mTimestamp = -1;

	/**
	 * 正在执行通信的标志
	 */
	private boolean mIsProcessing = false;
	/**
	 * 用户头像操作类
	 */
	private PimApi.ContactApi mApi;

	/**
	 * The avatar in flight: assigned in handle's background query, given its bytes in onSuccess,
	 * and replaced by its clone in updateFromHeadToTail.
	 */
	private Avatar mAvatar;

	/**
	 * 异步消息处理机制
	 */
	private final Handler mHandler = new ProcessHandler(this);

	/**
	 * 数据库操作类
	 */
	private final PimDBService mDBManager = PimDBService.getInstance();

	private static ContactAvatarRetrieveProcessor sContactAvatarRetrieveProcessor;

	private ContactAvatarRetrieveProcessor() {

		// Registering here routes PimDBService's avatar callbacks, such as onPostUpdateAvatar, to
		// this single instance.
		mDBManager.setOnAvatarListener(this);
	}

	/**
	 * Every call replaces the successor on the shared instance. The cast only works if
	 * setSuccessor returns this processor.
	 */
	public static synchronized ContactAvatarRetrieveProcessor getInstance(ProcesserHandler processerHandler) {
		if (sContactAvatarRetrieveProcessor == null) {
			sContactAvatarRetrieveProcessor = new ContactAvatarRetrieveProcessor();
		}
		return (ContactAvatarRetrieveProcessor) sContactAvatarRetrieveProcessor.setSuccessor(processerHandler);
	}

	/**
	 * 用户头像操作SUCESS
	 *
	 * @param data 用户头像文件
	 */
	@Override
	public void onSuccess(byte[] data) {
		if (null == data) {
			NetDiskLog.d(TAG, "get avatar via network success, but data is null");
			// A null payload takes the failure path with code -100, so the record is deleted and
			// reinserted rather than written.
			onFailed(-100);
		} else {
			NetDiskLog.d(TAG, "get avatar via network success, data size:" + data.length);
			mAvatar.bytes = data;
			NetDiskLog.d(TAG, "update avatar using data via network:" + mAvatar);
			new AsyncTask<Avatar, Void, Void>() {
				@Override
				protected Void doInBackground(Avatar... params) {
					// ContactObserver stays unregistered only for the duration of the contact
					// write. It is then registered again on Phone.CONTENT_URI with
					// notifyForDescendants false.
					NetDiskApplication.getInstance().getContentResolver()
							.unregisterContentObserver(ContactObserver.getInstance());
					boolean result = mDBManager.onAvatarDownloadSuccessListener(params[0]);
					NetDiskApplication.getInstance().getContentResolver().registerContentObserver(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false,
							ContactObserver.getInstance());
					NetDiskLog.d(TAG, "onAvatarDownloadSuccessListener:" + result);
					// The queue record is deleted whatever the write returned.
					result = mDBManager.deleteAvatarDB(params[0]);
					NetDiskLog.d(TAG, "deleteAvatarDB:" + result);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The flag must be cleared before posting, or canHandle would return false and
					// the loop would stop.
					mIsProcessing = false;
					sendProcessMessage();
				}
			}.execute(mAvatar);
		}
	}

	/**
	 * 用户头像操作Failed
	 *
	 * @param errorCode 错误码
	 */
	@Override
	public void onFailed(int errorCode) {
		NetDiskLog.d(TAG, "get avatar via network failed:" + errorCode);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The delete and insert run on the worker thread, off the UI thread.
				updateFromHeadToTail();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mIsProcessing = false;
				sendProcessMessage();
			}
		}.execute();
	}

	/**
	 * 删除当前头像记录，并重新插入其副本
	 */
	private void updateFromHeadToTail() {
		NetDiskLog.d(TAG, "updateFromHeadToTail");
		boolean result = mDBManager.deleteAvatarDB(mAvatar);
		NetDiskLog.d(TAG, "deleteAvatarDB:" + result);
		// After this line mAvatar refers to the clone, not the deleted record.
		mAvatar = mAvatar.clone();
		NetDiskLog.d(TAG, "a clone of avatar:" + mAvatar);
		result = mDBManager.insertAvatarDB(mAvatar);
		NetDiskLog.d(TAG, "insertAvatarDB success:" + result);
	}

	/**
	 * 处理流程结束。
	 */
	private void finish() {

		// 恢复初始状态
		mIsProcessing = false;
		// A timestamp of -1 makes the next handle() capture a fresh time.
		mTimestamp = -1;
		mApi = null;

		// 通知后继处理器开始处理
		ProcesserHandler processerHandler = getSuccessor();
		// The successor is invoked directly, even when this processor stopped because a gate
		// failed.
		if (processerHandler != null) {
			processerHandler.handle();
		}
	}

	/**
	 * 头像下载请求处理
	 */
	@Override
	public synchronized void handle() {
		NetDiskLog.d(TAG, "handle()");
		// canHandle already calls finish for the config and network gates. When a run is busy it
		// returns without finishing.
		if (!canHandle()) {
			NetDiskLog.d(TAG, "handle cancel");
			return;
		}

		final String token = AccountUtils.getBduss();
		if (TextUtils.isEmpty(token)) {
			NetDiskLog.d(TAG, "handle cancel");
			finish();
			return;
		}

		if (!PimPemission.hasPimPemission()) {
			NetDiskLog.d(TAG, "handle cancel pim end");
			finish();
			return;
		}
		// 更新状态
		mIsProcessing = true;

		// The api object is reused across loop rounds until finish clears it, so it keeps the
		// token from the first round.
		if (mApi == null) {
			// 创建api对象
			mApi = new PimApi.ContactApi(token);
		}

		// The timestamp is set only on the first round, so every later query uses the same value
		// until finish.
		if (mTimestamp < 0) {
			// 第一次获取时间戳的进行时间戳时间的存储
			mTimestamp = System.currentTimeMillis();
		}

		// 开新任务，操作数据库
		new AsyncTask<Void, Void, Avatar>() {
			@Override
			protected Avatar doInBackground(Void... params) {
				NetDiskLog.d(TAG, "timestamp : " + mTimestamp);
				// 获取最新一次的头像信息
				mAvatar = mDBManager.getLatestAvatar(mTimestamp);
				NetDiskLog.d(TAG, "get avatar from db:" + String.valueOf(mAvatar));
				return mAvatar;
			}

			@Override
			protected void onPostExecute(Avatar result) {
				super.onPostExecute(result);

				// Permission is checked again after the query. If there is no avatar or no
				// permission, the run ends through finish.
				if (result != null && PimPemission.hasPimPemission()) {
					// 下载头像信息, 调用该方法请放置在Avatar赋值块后
					mApi.getAvatar(result.url, ContactAvatarRetrieveProcessor.this);
					NetDiskLog.d(TAG, "begin to download data via network");
				} else {
					NetDiskLog.d(TAG, "call successor to handleRequest");
					finish();
				}
			}
		}.execute();
	}

	/**
	 * 是否允许头像下载处理
	 *
	 * @return true：允许头像下载
	 */
	private boolean canHandle() {
		// Returning without finish leaves the in-flight round in control, so the successor is not
		// triggered from here.
		if (mIsProcessing) {
			return false;
		}

		// 判断通讯录同步配置状态
		final String configkey = AccountUtils.getUsername() + "config_address";
		boolean isAutoSync = UtilConfig.getBoolean(configkey, false);
		if (!isAutoSync) {
			// 未开启自动同步时，不做同步
			finish();
			return false;
		}

		// 判断网络状态
		boolean hasNetwork = NetDiskUtils.hasNetWork(NetDiskApplication.getInstance());
		if (!hasNetwork) {
			finish();
			return false;
		}

		return true;
	}

	/**
	 * 向本身传递处理处理消息
	 */
	private void sendProcessMessage() {
		// Routing through the Handler means handle() is re-entered from a later message, not from
		// inside the AsyncTask callback.
		mHandler.sendEmptyMessage(MSG_PROCESS);
	}

	/**
	 * Avatar additions need no action here.
	 */
	@Override
	public void onAddAvatar(Avatar avatar) {

	}

	/**
	 * 回调函数
	 */
	@Override
	public void onPostUpdateAvatar(Contact contact) {
		NetDiskLog.d(TAG, "onPostUpdateAvatar:" + contact);
		// The contact is passed through the Handler, so the api update call is made on the
		// handler's thread.
		Message msg = mHandler.obtainMessage(MSG_UPDATE);
		msg.obj = contact;
		mHandler.sendMessage(msg);
	}

	/**
	 * 对线程中发来的消息进行处理操作
	 */
	private static class ProcessHandler extends Handler {

		/**
		 * A weak reference, so queued messages do not keep the processor reachable.
		 */
		private WeakReference<ContactAvatarRetrieveProcessor> mContactAvatarRetrieveProcessorWeakReference;

		public ProcessHandler(ContactAvatarRetrieveProcessor contactAvatarRetrieveProcessor) {
			mContactAvatarRetrieveProcessorWeakReference = new WeakReference<>(contactAvatarRetrieveProcessor);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ContactAvatarRetrieveProcessor contactAvatarRetrieveProcessor = mContactAvatarRetrieveProcessorWeakReference.get();
			if (contactAvatarRetrieveProcessor != null) {
				switch (msg.what) {
					case MSG_PROCESS:
						contactAvatarRetrieveProcessor.handle();
						break;
					case MSG_UPDATE:
						NetDiskLog.d(TAG, "ContactAvatarRetrieveProcessor.MSG_UPDATE" + ((Contact) msg.obj));
						// The update result is ignored, because both callbacks are empty.
						contactAvatarRetrieveProcessor.mApi.update((Contact) msg.obj, new Api.OnResultListener<List<Pair<Integer, Contact>>[]>() {
							@Override
							public void onSuccess(List<Pair<Integer, Contact>>[] data) {

							}

							@Override
							public void onFailed(int errorCode) {

							}
						});
						break;
				}
			}
		}
	}

}
