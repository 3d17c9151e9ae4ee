/*
 * Builds and posts Android status-bar notifications for uploads, downloads, backups and two
 * one-shot messages, and resets the shared transfer counters kept in Common. initNotification
 * caches the NotificationManager and reusable Notification objects in static fields, and the
 * ongoing and complete methods then refill those objects and post them under fixed ids. Posting an
 * upload or download ongoing entry cancels the matching completion entry, and posting a completion
 * cancels the ongoing one. The static completion flags record which of the two was handled last.
 * The completion methods use the cached fields without null checks, so initNotification must run
 * first.
 */
package com.baidu.netdisk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.SettingsActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk_sony.R;

import java.text.SimpleDateFormat;

public class NotificationUtil {
	private static final String TAG = "NetDisk";

	/**
	 * Set by initNotification. The ongoing methods skip posting while it is null, but the
	 * completion methods call it directly.
	 */
	private static NotificationManager notificationManager;

	/**
	 * Reusable notification objects. Each post refills icon, text, flags and content intent before
	 * notifying, so values from the previous post are overwritten rather than carried over.
	 */
	static Notification notify_ongoing_upload;
	static Notification notify_upload_complete;
	static Notification notify_ongoing_download;
	static Notification notify_download_complete;
	static Notification notify_ongoing_backup;
	static Notification notify_backup_complete;
	static Notification notify_backup_failed;
	
	static SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");

	/**
	 * Notification ids passed to notify and cancel. Posting under an id replaces the entry with
	 * that id, and cancelling removes it, which is why the ongoing and complete states of each
	 * transfer use separate ids.
	 */
	public static final int ONGOING_UPLOAD = 1000;

	public static final int ONGOING_DOWNLOAD = 1001;

	public static final int ONGOING_INVALID_BDUSS = 1002;

	public static final int ONGOING_BACKUP = 1003;

	public static final int COMPLETE_DOWNLOAD = 1004;

	public static final int COMPLETE_UPLOAD = 1005;

	public static final int COMPLETE_BACKUP = 1006;

	/**
	 * Ids in the 2000 range are never posted in this class; clearAllStatusbar cancels them along
	 * with the others.
	 */
	public static final int AUTO_CANCEL_UPLOAD_SUCCESS = 2000;

	public static final int AUTO_CANCEL_UPLOAD_FAILED = 2001;
	
	public static final int AUTO_CANCEL_DOWNLOAD_SUCCESS = 2002;
	
	public static final int AUTO_CANCEL_DOWNLOAD_FAILED = 2003;
	
	public static final int AUTO_CANCEL_BACKUP_SUCCESS = 2004;
	
	public static final int AUTO_CANCEL_BACKUP_FAILED = 2005;

	public static final int WIFI_STATUS_ID = 1009;

	public static final int PIM_ID = 3009;
	
	/**
	 * Completion flags. Each is set false when the matching ongoing notification is posted and
	 * true on the completion path, including the empty-title path that only cancels the ongoing
	 * entry.
	 */
	private static boolean mIsDownloadComplete = false;
	
	private static boolean mIsUploadComplete = false;
	
	private static boolean mIsBackupComplete = false;

	/**
	 * Must be called before any completion method. The ongoing notifications get when = 0, while
	 * completion ones get the current time, which each completion post refreshes again.
	 */
	public static void initNotification(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notify_ongoing_upload = new Notification(R.drawable.stat_sys_upload,
				context.getText(R.string.statusbar_start_upload_tickerText),
				0);
		
		notify_upload_complete = new Notification(R.drawable.stat_sys_complete,
				context.getText(R.string.upload_complete_normal),
				System.currentTimeMillis());
		
		Intent uploadingIntent = new Intent(context, TransferListActivity.class);
		uploadingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		uploadingIntent.putExtra("TASK_LIST_TYPE", 0);
		PendingIntent.getActivity(context, 0,
				uploadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notify_ongoing_download = new Notification(
				R.drawable.stat_sys_download,
				context.getText(R.string.statusbar_start_downloading_tickerText),
				0);
		
		notify_download_complete = new Notification(R.drawable.stat_sys_complete,
				context.getText(R.string.download_complete_normal),
				System.currentTimeMillis());
		
		Intent downloadingIntent = new Intent(context, TransferListActivity.class);
		downloadingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		downloadingIntent.putExtra("TASK_LIST_TYPE", 1);
		PendingIntent.getActivity(context, 1,
				downloadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notify_backup_complete = new Notification(
				R.drawable.stat_sys_complete,
				context.getText(R.string.backup_complete),
				System.currentTimeMillis());
		Intent backupingIntent = new Intent(context, MyNetdiskActivity.class);
		backupingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle backuppingExtra = new Bundle();
		backuppingExtra.putString("backup_com_dir", Common.ALBUM_BACKUP_DIR);
		backupingIntent.putExtras(backuppingExtra);
		PendingIntent.getActivity(context,
				1, backupingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Looks up its own manager, so it does not depend on initNotification. It cancels the same id
	 * right after notifying, so no entry stays under WIFI_STATUS_ID afterward.
	 */
	public static void setWifiStatusBar(Context context, String title) {
		Notification notify_ongoing_wifi = new Notification(
				R.drawable.stat_sys_upload_anim1, title, 0);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent uploadingIntent = new Intent(context, TransferListActivity.class);
		uploadingIntent.putExtra("TASK_LIST_TYPE", 0);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, uploadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify_ongoing_wifi.setLatestEventInfo(context, null, title,
				contentIntent);
		notify_ongoing_wifi.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(WIFI_STATUS_ID, notify_ongoing_wifi);
		notificationManager.cancel(WIFI_STATUS_ID);
	}

	/**
	 * time and status are not read. Nothing is posted until initNotification has set both the
	 * notification and the manager. The content intent opens TransferListActivity with
	 * TASK_LIST_TYPE 0 and request code 0, and FLAG_UPDATE_CURRENT refreshes the extras of an
	 * existing matching PendingIntent.
	 */
	public static void setUploadingStatusBar(Context context, String title,String time,int status) {
		Intent uploadingIntent = new Intent(context, TransferListActivity.class);
		uploadingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		uploadingIntent.putExtra("TASK_LIST_TYPE", 0);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				uploadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (notify_ongoing_upload != null) {		
			notify_ongoing_upload.setLatestEventInfo(context,
					context.getText(R.string.statusbar_title_tickerText),
					title, contentIntent);
			notify_ongoing_upload.icon = R.drawable.stat_sys_upload;
			notify_ongoing_upload.flags = Notification.FLAG_ONGOING_EVENT;
		
			if (notificationManager != null) {
				notificationManager.notify(ONGOING_UPLOAD, notify_ongoing_upload);
				// Clearing the flag and cancelling COMPLETE_UPLOAD after posting means a new
				// upload hides the previous completion message.
				setUploadStatusBarState(false);
				notificationManager.cancel(COMPLETE_UPLOAD);
			}
		}
	}

	/**
	 * An empty title only dismisses the ongoing entry and marks completion, and a null title
	 * throws here. Otherwise a status above zero selects the failed icon and zero or below the
	 * success icon; for example, status 2 shows stat_sys_failed.
	 */
	public static void setUploadCompleteStatusBar(Context context, String title, int status) {
		if(title.equals("")){
			notificationManager.cancel(ONGOING_UPLOAD);
			setUploadStatusBarState(true);
		}else{
			if( status  > 0){
				notify_upload_complete.icon = R.drawable.stat_sys_failed;
			}else {
				notify_upload_complete.icon = R.drawable.stat_sys_complete;
			}
			Intent uploadingIntent = new Intent(context, TransferListActivity.class);
			uploadingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			uploadingIntent.putExtra("TASK_LIST_TYPE", 0);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					uploadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notify_upload_complete.setLatestEventInfo(context,
					context.getText(R.string.statusbar_title_tickerText), title, contentIntent);		
			// when is refreshed on every post so the reused object shows the time of this
			// completion, and FLAG_AUTO_CANCEL lets a tap dismiss it.
			notify_upload_complete.when = System.currentTimeMillis();
			notify_upload_complete.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(COMPLETE_UPLOAD, notify_upload_complete);
			notificationManager.cancel(ONGOING_UPLOAD);
			setUploadStatusBarState(true);
		}
	}	

	/**
	 * Same flow as the upload variant, but it is guarded against a null context and uses
	 * TASK_LIST_TYPE 1 and request code 1. It posts under ONGOING_DOWNLOAD and cancels
	 * COMPLETE_DOWNLOAD.
	 */
	public static void setDownloadingStatusBar(Context context, String title,String time,int status) {
		if (context != null) {
			Intent dailyingIntent = new Intent(context,
					TransferListActivity.class);
			dailyingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			dailyingIntent.putExtra("TASK_LIST_TYPE", 1);
			PendingIntent contentDailyIntent = PendingIntent.getActivity(
					context, 1, dailyingIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (notify_ongoing_download != null) {	
				notify_ongoing_download.setLatestEventInfo(context,					
						context.getText(R.string.statusbar_title_tickerText),
						title, contentDailyIntent);				
				notify_ongoing_download.icon = R.drawable.stat_sys_download;
				notify_ongoing_download.flags = Notification.FLAG_ONGOING_EVENT;
			
				if (notificationManager != null) {
					notificationManager.notify(ONGOING_DOWNLOAD,
							notify_ongoing_download);
					setDownloadStatusBarState(false);
					notificationManager.cancel(COMPLETE_DOWNLOAD);
				}
			}
		}
	}

	/**
	 * Mirrors setUploadCompleteStatusBar for downloads, except that the completion flag is set
	 * before ONGOING_DOWNLOAD is cancelled. A status above zero again picks the failed icon.
	 */
	public static void setDownloadCompleteStatusBar(Context context, String title, int status) {		
		if(title.equals("")){
			setDownloadStatusBarState(true);
	        notificationManager.cancel(ONGOING_DOWNLOAD);
		}else{
			
			if(status > 0){
				notify_download_complete.icon = R.drawable.stat_sys_failed;
			} else{
				notify_download_complete.icon = R.drawable.stat_sys_complete;
			}
			Intent dailyingIntent = new Intent(context,
					TransferListActivity.class);
			dailyingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			dailyingIntent.putExtra("TASK_LIST_TYPE", 1);
			PendingIntent contentDailyIntent = PendingIntent.getActivity(
					context, 1, dailyingIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notify_download_complete.setLatestEventInfo(context,
					context.getText(R.string.statusbar_title_tickerText), title,
					contentDailyIntent);
			
			notify_download_complete.flags = Notification.FLAG_AUTO_CANCEL;
			notify_download_complete.when = System.currentTimeMillis();
			notificationManager.notify(COMPLETE_DOWNLOAD, notify_download_complete);
			setDownloadStatusBarState(true);
			notificationManager.cancel(ONGOING_DOWNLOAD);
		}
	
	}
	

	/**
	 * Like setWifiStatusBar, it looks up its own manager. It posts under PIM_ID with a
	 * SettingsActivity content intent and cancels that id immediately afterward.
	 */
	public static void pimEnd(Context context, String title) {
		Notification notify_ongoing_upload_pre = new Notification(
				R.drawable.stat_sys_complete, title, 0);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent uploadingIntent = new Intent(context, SettingsActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				uploadingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify_ongoing_upload_pre.setLatestEventInfo(context, null, title,
				contentIntent);
		notify_ongoing_upload_pre.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(PIM_ID, notify_ongoing_upload_pre);
		notificationManager.cancel(PIM_ID);
	}

	/**
	 * status is not read, so the icon stays the success icon set in initNotification. The content
	 * intent reopens MyNetdiskActivity with FLAG_ACTIVITY_CLEAR_TOP and the album backup directory
	 * under backup_com_dir. It shares request code 1 with downloads but targets another activity,
	 * so the two PendingIntents stay distinct.
	 */
	public static void setBackupCompleteStatusBar(Context context, String title, int status) {
		if (title.equals("")){
			setBackupStatusBarState(true);
			notificationManager.cancel(ONGOING_BACKUP);
		} else{
			Intent backupingIntent = new Intent(context, MyNetdiskActivity.class);
			backupingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle backuppingExtra = new Bundle();
			backuppingExtra.putString("backup_com_dir", Common.ALBUM_BACKUP_DIR);
			backupingIntent.putExtras(backuppingExtra);
			PendingIntent contentBackupIntent = PendingIntent.getActivity(context,
					1, backupingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notify_backup_complete.setLatestEventInfo(context,
					context.getText(R.string.statusbar_title_tickerText), title,
					contentBackupIntent);
			
			notify_backup_complete.flags = Notification.FLAG_AUTO_CANCEL;
			notify_backup_complete.when = System.currentTimeMillis();
			notificationManager.notify(COMPLETE_BACKUP, notify_backup_complete);
			setBackupStatusBarState(true);
			notificationManager.cancel(ONGOING_BACKUP);
		}
	}

	/**
	 * 判断当前的statusbar下载是否结束
	 * @return
	 */
	public static boolean isDownloadStatusBarComplete(){
		return mIsDownloadComplete;
	}
	
	/**
	 * 判断当前的statusbar备份是否结束
	 * @return
	 */
	public static boolean isBackupStatusBarComplete(){
		return mIsBackupComplete;
	}
	
	public static void setDownloadStatusBarState(boolean state){
		mIsDownloadComplete = state;
	}
	
	public static void setBackupStatusBarState(boolean state){
		mIsBackupComplete = state;
	}
	
	public static boolean isUploadStatusBarComplete(){
		return mIsUploadComplete;
	}
	
	public static void setUploadStatusBarState(boolean state){
		mIsUploadComplete = state;
	}
	
	/**
	 * Works without initNotification because it fetches the manager from the context. It cancels
	 * the twelve transfer ids (not WIFI_STATUS_ID or PIM_ID) and zeroes the per-category counters,
	 * texts and task-id lists in Common. The completion flags are left unchanged.
	 */
	public static void clearAllStatusbar(Context context){
		NotificationManager notify_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notify_manager.cancel(ONGOING_UPLOAD);
		notify_manager.cancel(ONGOING_DOWNLOAD);
		notify_manager.cancel(COMPLETE_DOWNLOAD);
		notify_manager.cancel(COMPLETE_UPLOAD);
		notify_manager.cancel(ONGOING_BACKUP);
		notify_manager.cancel(COMPLETE_BACKUP);
		notify_manager.cancel(AUTO_CANCEL_UPLOAD_SUCCESS);
		notify_manager.cancel(AUTO_CANCEL_UPLOAD_FAILED);
		notify_manager.cancel(AUTO_CANCEL_DOWNLOAD_SUCCESS);
		notify_manager.cancel(AUTO_CANCEL_DOWNLOAD_FAILED);
		notify_manager.cancel(AUTO_CANCEL_BACKUP_SUCCESS);
		notify_manager.cancel(AUTO_CANCEL_BACKUP_FAILED);
		Common.icon_upload_failed_count = 0;			
		Common.icon_upload_success_count = 0;			
		Common.icon_download_failed_count = 0;			
		Common.icon_download_success_count = 0;
		Common.icon_backup_failed_count = 0;
		Common.icon_upload_failed_text = "";
		Common.icon_upload_success_text = "";
		Common.icon_download_failed_text = "";
		Common.icon_download_success_text = "";
		Common.icon_backup_success_text = "";
		Common.icon_backup_failed_text = "";	
		// The lists may be null, so each is cleared only when present.
		if (Common.icon_upload_success_task_id != null) {
			Common.icon_upload_success_task_id.clear();
		}
		if (Common.icon_upload_failed_task_id != null) {
			Common.icon_upload_failed_task_id.clear();
		}
		if (Common.icon_download_success_task_id != null) {
			Common.icon_download_success_task_id.clear();
		}
		if (Common.icon_download_failed_task_id != null) {
			Common.icon_download_failed_task_id.clear();
		}
		if (Common.icon_backup_success_task_id != null) {
			Common.icon_backup_success_task_id.clear();
		}
		if (Common.icon_backup_failed_task_id != null) {
			Common.icon_backup_failed_task_id.clear();
		}
		NetDiskLog.i(TAG, "clear all notify");
	}
	
	/**
	 * Resets download state further than clearAllStatusbar: totals, failed totals, the pause count
	 * and the pause list are reset too, but not the success task-id list. con is not read, and no
	 * notification is cancelled.
	 */
	public static void clearDownloadStatusBarData(Context con) {
		Common.icon_download_failed_count = 0;			
		Common.icon_download_success_count = 0;
		Common.icon_download_total_count = 0;
		Common.icon_download_failed_total_count = 0;
		Common.icon_download_pause_count = 0;

		if(Common.icon_download_failed_task_id != null){
			Common.icon_download_failed_task_id.clear();
		}
		if(Common.icon_download_pause_task_id != null){
			Common.icon_download_pause_task_id.clear();
		}
			
		Common.icon_download_failed_text = "";
		Common.icon_download_success_text = "";
	}
	
	/**
	 * Upload counterpart of clearDownloadStatusBarData. It also resets totals and pause data and
	 * likewise leaves the success task-id list alone.
	 */
	public static void clearUploadStatusBarData() {
		
		Common.icon_upload_failed_count = 0;			
		Common.icon_upload_success_count = 0;
		Common.icon_upload_total_count = 0;
		Common.icon_upload_failed_total_count = 0;
		Common.icon_upload_pause_count = 0;
		
		if(Common.icon_upload_failed_task_id != null){
			Common.icon_upload_failed_task_id.clear();
		}
		if(Common.icon_upload_pause_task_id != null){
			Common.icon_upload_pause_task_id.clear();
		}
		Common.icon_upload_failed_text = "";
		Common.icon_upload_success_text = "";
	}
	
	/**
	 * Unlike the upload and download resets, this also sets the backup completion flag back to
	 * false. con is not read.
	 */
	public static void clearBackupStatusBarData(Context con) {
		Common.icon_backup_failed_count = 0;	
		if(Common.icon_backup_failed_task_id != null){
			Common.icon_backup_failed_task_id.clear();
		}
		Common.icon_backup_failed_text = "";
		Common.icon_backup_success_text = "";
		mIsBackupComplete = false;
	}
	
	/**
	 * status is used as the notification id to cancel; for example, clearStatusBar(ctx,
	 * COMPLETE_UPLOAD) removes only the upload completion entry.
	 */
	public static void clearStatusBar(Context context, int status){
		NotificationManager notify_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notify_manager.cancel(status);
	}
}
