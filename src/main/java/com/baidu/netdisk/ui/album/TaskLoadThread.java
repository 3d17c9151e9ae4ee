/*
 * Loads unfinished album backup uploads from the task manager's album and upload queues and passes
 * them to the album screen in batches of 50. The constructor sets the message id and batch size
 * used for delivery. The inherited isStoped flag is checked before each delivery, so stopThread
 * can end the load early and then wait for the thread to finish.
 */
package com.baidu.netdisk.ui.album;

import android.database.Cursor;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.AlbumDBManager;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 提供从上传任务数据来源加载媒体数据的功能。
 */
public class TaskLoadThread extends FileLoadThread {

	private final static String TAG = "TaskLoadThread";
	private final static int BULK_SIZE = 50;
	
	public TaskLoadThread(Handler handler, String src) {
		super(handler, src);
		MSG_ID = AlbumActivity.MSG_TASK_ITEM_LOADED;
		mBulkSize = BULK_SIZE;
	}

	@Override
	protected void doQuery(Cursor cursor) {
		NetDiskLog.d(TAG, "doQuery");
		// The cursor passed in is closed unused; the data comes from TaskManager instead.
		if (cursor != null) {
			cursor.close();
		}

		try {
			// The backups not yet finished: tasks that upload into the album's backup folder.
			List<TransferTask> tasks = new ArrayList<TransferTask>();
			TaskManager manager = TaskManager.getInstance(NetDiskApplication.mContext);
			for (List<TransferTask> queue : Arrays.asList(manager.getalbumFileList(), manager.getUploadFileList())) {
				// Iterates a copy of each queue; a task found in both queues is added once per
				// queue.
				for (TransferTask task : new ArrayList<TransferTask>(queue)) {
					if (task.mRemoteUrl.startsWith("/" + Common.ALBUM_BACKUP_DIR + "/")
							&& task.mState != task.getFinishedState().getValue()) {
						tasks.add(task);
					}
				}
			}

			if(!isStoped && null != tasks && tasks.size() > 0) {
				ArrayList<MediaFileItem> list = new ArrayList<MediaFileItem>();
				int cnt = 0;			
				NetDiskLog.d(TAG, "before for");
				//遍历结果集
				for(TransferTask task : tasks) {
					NetDiskLog.d(TAG, "task.mDate = " + task.mDate);
					// mDate must parse as a long; otherwise the exception ends this load at the
					// outer catch, after any batches already sent.
					long tm = Long.valueOf(task.mDate);
					NetDiskLog.d(TAG, "tm = " + tm);

					MediaFileItem item = MediaFileItem.create(task.mFilePath, task.mRemoteUrl, tm, task.mSize);
					//设置完成的任务
					item.setTag(task);
					list.add(item);

					cnt++;
					// Example: 120 tasks send 50, then 50, then the remaining 20 in the final call
					// below; exactly 100 tasks end with an empty list.
					if(cnt >= BULK_SIZE) {
						NetDiskLog.d(TAG, "++count >= BULK_SIZE ");
						//已经达到了BULK_SIZE，调用回调函数
						cnt=0;
						if(!isStoped) {
							this.notifyDataLoaded(list);
							list = new ArrayList<MediaFileItem>();								
							try {
								sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if(!isStoped) {
					this.notifyDataLoaded(list);

					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}			
		} catch (Exception e) {
			NetDiskLog.e(TAG, e.toString());
		}
	}
	
	//停止查询操作。最好放在单独的线程里处理，防止ANR。
	public void stopThread() {
		isStoped = true;
		try {
			// Blocks until the thread ends, so calling this from the loader thread itself would
			// wait forever.
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void clearAll() {
		// Clears the album database on a new thread and returns at once.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AlbumDBManager.clearAll();
			}
		}).start();
		
	}

}
