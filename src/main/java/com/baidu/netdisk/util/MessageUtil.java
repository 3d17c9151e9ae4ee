/*
 * Broadcasts Android Handler messages to every registered handler, acting as an app-wide event bus
 * whose codes are the constants at the end. Registration appends to a list, cancellation removes
 * from it, and sends loop over it, all under one lock so the list never changes while a send walks
 * it. Each handler gets its own Message obtained from it, so delivery happens on that handler's
 * thread.
 */
package com.baidu.netdisk.util;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public class MessageUtil {

	private final static Object msg_handler_lock = new Object();
	private static Handler handler = null;
	private static ArrayList<Handler> list = new ArrayList<Handler>();

	public static void set_handler(Handler h) {
		synchronized (msg_handler_lock) {
			// There is no duplicate check, so registering the same handler twice makes it receive
			// every message twice until it is cancelled twice.
			list.add(h);
		}
	}

	public static void cancel_handler(Handler h) {
		synchronized (msg_handler_lock) {
			// Removes only the first equal entry; a handler that was never registered is ignored.
			list.remove(h);
			
		}
	}

	public static void send_msg(int what, int arg1, int arg2) {
		synchronized (msg_handler_lock) {
			for (Handler h : list) {
				if (h != null) {
					android.os.Message msg = h.obtainMessage();
					msg.what = what;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					msg.sendToTarget();
				}
			}
		}
	}
	
	/**
	 * 发送消息带附加的数据
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param bundle
	 */
	public static void sendMessage(int what,int arg1,int arg2,Bundle bundle){
		synchronized (msg_handler_lock) {
			for(Handler h : list){
				if(h != null){
					android.os.Message msg = h.obtainMessage();
					msg.what = what;
					// The same Bundle instance is attached to every handler's message, so one
					// receiver's changes are visible to the others.
					msg.setData(bundle);
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * Codes go into msg.what, and receivers switch on them; every value in this list is distinct,
	 * ranging from 100 to 1000.
	 */
	public static final int 
	message_upload_progress = 100,//上传时的进度
	message_download_progress = 101,//下载时的进度
	message_upload_update = 102,//上传到,当接受到这个消息时，更新下载页面的已完成和正在进行的列表的adapter数据 
	message_download_update = 103,//下载到,当接受到这个消息时，更新下载页面的已完成和正在进行的列表的adapter数据
	message_backup_update = 104,//备份到,当接受到这个消息时，更新备份页面列表的数据
	message_backup_progress = 105,//备份时的进度
	message_video_update = 106,//当接受到这个消息时，更新视频页面列表的数据
	message_video_progress = 107,//视频的进度
	
	IMAGEPAGER_REFRESH = 108,//刷新图片查看页
	IMAGEPAGER_AUTOMATIC_REFRESH = 109,//定时刷新图片查看页
	ALBUMSETTINGS_BACKUP_REFRESH = 110,//自动刷新备份界面
	ALBUMSETTINGS_BACKUP_REFRESH_INIT = 111,//自动刷新初始化界面
	
	MESSAGE_ALBUM_REMAIN_COUNT = 505,// 备份页普通相册No个照片需要备份
	message_download_refresh_views = 1000,//msg from downloader to DownloadManage, notify group and child list views to refresh.

	message_flush_cache = 401,//账号更换
	message_account_error = 403,//帐号错误
	message_not_bind = 404,//绑定错误

	message_finish = 200,//Activity的关闭，会发生的消息
	message_login_expire = 201,//发生login_expire的异常后，Activity会接收到的消息这个时候要退出登录页面
	message_reg_callback = 300,//注册回调,将自己的activity的handler注册到handlerQueue中
	message_show_toast = 301,//显示toast消息
	
	message_add_start = 501,//添加相册开始
	message_add_end = 502,//添加相册结束
	message_album_start = 503,//备份相册开始
	message_album_end = 504;//备份相册结束

}
