/*
 * Publishes backup progress for the settings screen. PIM events go to registered observers through
 * BaseLogic, while album events go to the single Handler set with setAlbumHandler. The start
 * methods record the current account as owner in UtilConfig, and the end methods notify only when
 * that owner still matches the logged-in user, saving the completion time on success. Album runs
 * also update AlbumState, so a start during a run and an end with no run do nothing.
 */
package com.baidu.netdisk.logic;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

/**
 * 设置页面事件通知处理逻辑
 *
 */
public class SettingLogic extends BaseLogic
{

	// 事件常量定义

	/**
	 * PIM备份开始
	 */
	public static final int PIM_START = 10000;

	/**
	 * PIM备份结束
	 */
	public static final int PIM_END = 10001;

	/**
	 * 相册备份开始
	 */
	public static final int ALBUM_START = 10003;

	/**
	 * 相册备份结束
	 */
	public static final int ALBUM_END = 10002;

	// 传递数据的键定义

	// 备份完成时间
	public static final String KEY_TIME = "time";

	// 是否备份成功
	public static final String KEY_SUCCESS = "success";

	// 单例对象
	private static final SettingLogic mSettingLogic = new SettingLogic();

	/**
	 * 获取 {@link SettingLogic} 单例对象
	 * 
	 * @return
	 */
	public static SettingLogic getInstance()
	{
		return mSettingLogic;
	}

	/**
	 * 通知PIM备份结束<br>
	 * 
	 * @param success
	 *            备份结果，成功为true，失败就是false
	 */
	public void pimEnd(boolean success)
	{

		String owner = UtilConfig.getString("address_owner", null);
		// No event is sent if the account changed since pimStart or if pimStart never ran.
		if (owner != null && owner.equals(AccountUtils.getUsername()))
		{
			Event event = new Event(PIM_END);
			// 更新备份完成时间
			long endTime;
			if (success)
			{
				endTime = System.currentTimeMillis();
				UtilConfig.putLong(AccountUtils.getUsername() + "address_process_end_time",
						endTime);
				UtilConfig.commit();
			}
			else
			{
				// On failure the event still carries the last successful time, or 0 if none is
				// stored.
				endTime = UtilConfig.getLong(AccountUtils.getUsername()
						+ "address_process_end_time", 0);
			}
			// These literal keys match KEY_TIME and KEY_SUCCESS.
			event.putLong("time", endTime);
			event.putBoolean("success", success);
			notifyEvent(event);
		}
	}

	/**
	 * 通知PIM备份开始
	 */
	public void pimStart()
	{
		UtilConfig.putString("address_owner", AccountUtils.getUsername());
		UtilConfig.commit();
		Event event = new Event(PIM_START);
		notifyEvent(event);
	}

	/**
	 * 相册备份开始
	 */
	public void albumStart()
	{
		// The success counter restarts only when no run is active, so counts add up over a single
		// run.
		if (!AlbumState.getInstance().isRunning())
		{
			Common.icon_backup_success_count = 0;
		}
		if (!AlbumState.getInstance().isRunning())
		{
			UtilConfig.putBoolean("album_backup_once", true);
			UtilConfig.commit();
			UtilConfig.putString("album_owner", AccountUtils.getUsername());
			UtilConfig.commit();
			Event event = new Event(ALBUM_START);
			notifyAlbumEvent(event);
			// The run is marked as running after the start event is posted, so another albumStart
			// before albumEnd does nothing.
			AlbumState.getInstance().setRunning(true);
		}

	}

	/**
	 * This handler receives album events as Messages; while it is null, album events are dropped
	 * but the state still changes.
	 */
	private Handler albumHandler;
	public void setAlbumHandler(Handler handler) {
		this.albumHandler = handler;
	}

	/**
	 * 相册备份结束<br>
	 * 
	 * @param success
	 *            备份结果，成功为true，失败就是false
	 */
	public void albumEnd(boolean success)
	{
		// An end without a start, or a second end, returns at once.
		if (!AlbumState.getInstance().isRunning())
		{
			return;
		}
		String owner = UtilConfig.getString("album_owner", null);
		// If the owner differs, the method returns without clearing the running flag.
		if (owner != null && owner.equals(AccountUtils.getUsername()))
		{
			Event event = new Event(ALBUM_END);
			// 更新备份完成时间
			long endTime;
			if (success)
			{
				endTime = System.currentTimeMillis();
				UtilConfig.putLong(AccountUtils.getUsername() + "album_process_end_time",
						endTime);
				UtilConfig.commit();
				// The completion notification opens the backup folder on the main screen.
				NotificationUtil.setBackupCompleteStatusBar(NetDiskApplication.getInstance(),
						NetDiskApplication.getInstance().getString(R.string.status_bar_backup_success_text,
								Common.icon_backup_success_count), 0);
			}
			else
			{
				// failed, keep the old end time.
				endTime = UtilConfig.getLong(AccountUtils.getUsername()
						+ "album_process_end_time", 0);
			}
			event.putLong("time", endTime);
			event.putBoolean("success", success);
			notifyAlbumEvent(event);
			
			// The running flag is cleared after the event is queued, and message_album_end is also
			// sent through MessageUtil.
			AlbumState.getInstance().setRunning(false);
			MessageUtil.send_msg(MessageUtil.message_album_end, 0, 0);
		}
	}
	
	private void notifyAlbumEvent(Event event) {
		final Handler handler = albumHandler;
		if(null != handler) {
			// what carries the event type (ALBUM_START or ALBUM_END) and obj carries the event
			// itself.
			final Message message = new Message();
			message.what = event.type;
			message.obj = event;
			handler.sendMessage(message);
		}
	}
}
