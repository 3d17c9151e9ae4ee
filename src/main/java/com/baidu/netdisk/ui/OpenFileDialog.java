/*
 * Activity that shows a progress dialog while a remote file is readied for preview. onCreate reads
 * the file details from the intent extras, shows the dialog and looks for a matching cached copy
 * on a background thread. mProgressHandler gets the result: a cached copy opens at once;
 * otherwise, if the network check passes, a DownloadTask is created on another thread and the
 * handler polls its state by reposting message_open_file until it finishes or fails. Cancel, back
 * and failure all run mRun, which pauses the task and deletes the partial cache file.
 * isFinishDialog, set when the dialog is dismissed, stops further handler work.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.network.HttpTask;
import com.baidu.netdisk.network.Progress;
import com.baidu.netdisk.network.Response;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.task.FailedState;
import com.baidu.netdisk.task.FinishedState;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetworkException;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_sony.R;

import java.io.File;

public class OpenFileDialog extends BaseActivity implements TaskListener {

	private static final String TAG = "OpenFileDialog";
	
	private OpeningDialog mOpeningDialog;			//显示下载进度的Dialog

	private static final int MAX_PROGRESS = 100;			//下载进度条最大值
	private ProgressBar openFileProgressBar;				//显示下载进度的滚动条
	private int mProgress;									//下载进度条动态改变的值
	private String filename = "";							//下载文件的文件名
	private String remotepath = "";							//预览文件的url地址
	private String filepath = "/";							//下载文件路径
	private long filesize = 0;								//预览文件的大小
	private String fullMd5 = "";							//预览文件的MD5
	private File afile;										//预览文件
	private boolean isFinishDialog = false;					//判断预览Dialog是否已关闭
	/**
	 * Static, so the task is shared by every instance of this activity; it stays null until the
	 * thread in downFileTemp creates it, and the handler and mRun both check for that.
	 */
	private static DownloadTask mTask = null;	
	private String downloadFilePath = "";					//缓存的文件路径
	
	/**
	 * Message codes for mProgressHandler: 400 polls the download, 401 starts it, and 402 carries
	 * the cache lookup result in msg.obj.
	 */
	public static final int message_open_file = 400;		//预览文件
	public static final int message_download_file = 401;	//下载文件
	public static final int message_compare_file = 402;		//比较文件
	
	
	
	/** 
     * 使用异步的方式来修改进度条对话框
     */ 
	private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case message_open_file:

				// No new message is posted here, so the polling loop ends once the dialog is gone.
				if (isFinishDialog) {
					NetDiskLog.i(TAG,"isFinishDialog return*****************************");					
				} else if(null != mTask && mTask.getTaskState() instanceof FinishedState
						&& mOpeningDialog != null){
					
					// Finished: look the file up again with the same matching as mRunCompare,
					// register it with the media scanner, open it, then close this activity.
					mOpeningDialog.setProgress(MAX_PROGRESS);
					afile = FileHelper.getMatchCacheFile(filename,
							filepath, remotepath, fullMd5, filesize, mOpeningDialog.getContext());

					if(afile != null){
						FileHelper.scanFile(mOpeningDialog.getContext(), afile.getAbsolutePath());
						NetDiskLog.i(TAG,"afile : " + afile);
						OpenFileHelper.getInstance().openFile(afile,mOpeningDialog.getContext());

					}
					finish();
				} else if (null != mTask
						&& mTask.getTaskState() instanceof FailedState
						&& mOpeningDialog != null) {

					// Failed: warn when external storage is not mounted, since the download cannot
					// be written there.
					final String sdStatus = Environment
							.getExternalStorageState();
					
					if (!sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(mOpeningDialog.getContext(),
								R.string.sdcard_unmounted, Toast.LENGTH_SHORT)
								.show();
					}

					// Pausing the task and deleting the partial file run off the main thread.
					Thread mthread = new Thread(mRun);
					mthread.start();

					finish();
				} else if(mOpeningDialog != null && mTask != null){
					
					// Still running: show the task's progress and repost at once, so this branch
					// loops through the message queue until the state becomes finished or failed.
					mProgress = mTask.getProgress();
					mOpeningDialog.setProgress(mProgress);

					//继续发消息刷新进度 直到下载结束
	            	mProgressHandler.sendEmptyMessage(message_open_file);
				}

                break;
            case message_download_file:
				// No cached copy and the network is usable, so start downloading to the cache.
				if(mOpeningDialog != null){
					
	        		//下载缓存文件
	        		downFileTemp(filepath,mOpeningDialog.getContext(),remotepath,filesize);
    				NetDiskLog.i(TAG,"begin down load*****************************");
    				break;
				}
            case message_compare_file:
				if (isFinishDialog) {
					break;
				}
				// The File found by mRunCompare, or null when no cached copy matches.
				File localFile = (File) msg.obj;

				if (localFile == null) {
					NetworkException mNetworkException = new NetworkException(OpenFileDialog.this);
					
					//判断网络是否做了设置
					if (mNetworkException.checkNetworkException() == true){ 
	            		mProgressHandler.sendEmptyMessage(message_download_file);
					}
					else {
						isFinishDialog = true;
						mOpeningDialog.dismiss();
						finish();
					}
				} else {		
					
					// The cached copy is opened with the application context, because this
					// activity is already finishing.
					if(mOpeningDialog != null){
						mOpeningDialog.setProgress(MAX_PROGRESS);
						finish();
						//直接打开缓存文件
						OpenFileHelper.getInstance().openFile(localFile,NetDiskApplication.getInstance());
						
					}
				}                
            	break;
            }
        }
    };    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // No layout is set on the activity itself; all the UI lives in mOpeningDialog.
	    super.onCreate(savedInstanceState);
	    
		
	    mOpeningDialog = new OpeningDialog(this);
		Intent intent = this.getIntent();
		// The launching intent must carry these extras; filesize is 0 when its key is absent.
		Bundle b = intent.getExtras();
		filename = b.getString("filename");
		remotepath = b.getString("remoteurl");
		filepath = b.getString("filepath");
		fullMd5 = b.getString("md5");
		filesize = b.getLong("filesize");
		
		NetDiskLog.i(TAG, "filename: " + filename + " filepath: " + filepath + " remoteurl: " + remotepath); 
		
		mOpeningDialog.show();
		// The content view is set after show(), and the views below are looked up in the dialog.
		mOpeningDialog.setContentView(R.layout.preview_file_dialog);
		Button cancelBtn = (Button) mOpeningDialog.findViewById(R.id.alertdialog_btn_cancel);
		
		openFileProgressBar = (ProgressBar)mOpeningDialog.findViewById(R.id.open_file_progress);
		// The progress bar runs from 0 to 100; a finished file jumps straight to 100.
		openFileProgressBar.setMax(MAX_PROGRESS);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isFinishDialog = true;
				mOpeningDialog.dismiss();
				Thread mthread = new Thread(mRun);
				mthread.start();

				finish();
			}
			
		});
		
	    
		// The cache lookup runs off the main thread; its result reaches the handler as
		// message_compare_file.
		Thread mCompareThread = new Thread(mRunCompare);
		mCompareThread.start();
	    
	}
	
	
	@Override
	protected void onDestroy() {
		if( mOpeningDialog != null && mOpeningDialog.isShowing()){
			mOpeningDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Progress dialog whose dismiss also sets isFinishDialog, so the handler stops acting after
	 * any close.
	 */
	private class OpeningDialog extends Dialog {
		private Context mContext;

		protected OpeningDialog(Context ctx) {
			super(ctx,R.style.BaiduNetDiskDialogTheme);
			mContext = ctx;
		}
		
		@Override
		public void dismiss() {
			NetDiskLog.d("OpenDialog", "dismiss");
			isFinishDialog = true;
            super.dismiss();
        }
		
		public void setProgress(int progress) {
			if(openFileProgressBar != null){
				openFileProgressBar.setProgress(progress);
			}
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Only the first release of the back key cancels; true is returned for every key, so
            // the dialog consumes all key releases.
            if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            	isFinishDialog = true;
				Thread mthread = new Thread(mRun);
				mthread.start();
				finish();
            }
			return true;
		}
	}
	
	
	/**
	 * 下载缓存文件
	 */
	private void downFileTemp(String filepath, final Context context,
			String mremoteurl, final long filesize) {

		// The cache path is derived from the remote path, MD5, size and name; mRun deletes the
		// file at this path if the download does not finish.
		downloadFilePath = Setting.getDownloadFileDir(context, filepath, fullMd5, filesize, filename);
		NetDiskLog.i(TAG,"download path: " + downloadFilePath);
		
        Thread thread = new Thread(){
			
			@Override
			public void run() {
				
				// The first message_open_file is posted before start(), so the handler may first
				// see a task that has not started yet and simply keeps polling.
				mTask = new DownloadTask(context,downloadFilePath,filepath,filesize);
				mTask.setIsPreview(true);
				mTask.data2 = fullMd5;
				mProgressHandler.sendEmptyMessage(message_open_file);
				NetDiskLog.i(TAG,"send message: " + message_open_file);
				if(mTask != null){
					mTask.start(context);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * 删除缓存文件
	 * @param path
	 */
	private static void removeCacheFile(String path){
		
      if (path != null) {
          File file = new File(path);
          if (file != null && file.exists()) {
              file.delete();
              NetDiskLog.i(TAG,"delete cache file no download all: "+ file);
          }
      }
	}

	/**
	 * Same pause-and-clean-up steps as mRun, written as an AsyncTask.
	 */
	class AsyncAddTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			NetDiskLog.i(TAG,"async task start");
			if(mTask != null){	    	    	   
			   mTask.pause(mOpeningDialog.getContext());
			   
	    	   // Only a finished download is kept as a cache file; anything else is partial and is
	    	   // removed.
	    	   if(!(mTask.getTaskState() instanceof FinishedState)){
	    	       removeCacheFile(downloadFilePath);
	    	   }
	    	   NetDiskLog.i(TAG, "async task end");
			}
			return null;
		}
		
	}
	
	private final Runnable mRun = new Runnable() {

		@Override
		public void run() {
			NetDiskLog.i(TAG,"thread task start");
			if(mTask != null){
			   mTask.pause(mOpeningDialog.getContext());

	    	   if(!(mTask.getTaskState() instanceof FinishedState)){
	    	       removeCacheFile(downloadFilePath);
	    	   }
	    	   NetDiskLog.i(TAG,"thread task end");
			}
		}
		
	};
	
	/**
	 * Looks up a cached copy matching name, path, URL, MD5 and size, and hands the result, which
	 * may be null, to the handler.
	 */
	private final Runnable mRunCompare = new Runnable() {
		
		@Override
		public void run() {
			NetDiskLog.i(TAG,"mRunCompare task start");

			File localFile = FileHelper.getMatchCacheFile(filename,
					filepath, remotepath, fullMd5, filesize, mOpeningDialog.getContext());
			Message message = new Message();
			message.what = message_compare_file;
			message.obj = localFile;
			mProgressHandler.sendMessage(message);
			
			NetDiskLog.i(TAG,"mRunCompare task end");
		}
	};
	
	
	@Override
	public void taskStarted(HttpTask task) {
		NetDiskLog.i(TAG,"taskStarted");
	}

	/**
	 * Progress is read by polling the task in the handler, not through this callback.
	 */
	@Override
	public void taskProgress(HttpTask task, Progress progress) {
		
	}

	@Override
	public void taskCompleted(HttpTask task, Response obj) {
		NetDiskLog.i(TAG, "OpenfileActivity taskCompleted");
	}

	@Override
	public void taskFailed(HttpTask task, Throwable ex) {
		NetDiskLog.i(TAG,"taskFailed");
	}

	@Override
	public void taskCancelled(HttpTask task) {
		NetDiskLog.i(TAG,"taskCancelled");
	}


	/**
	 * The BaseActivity hooks return defaults because onCreate builds everything by hand.
	 */
	@Override
	protected int getLayoutId() {
		return 0;
	}


	@Override
	protected void initListener(Context context) {
		
	}


	@Override
	protected void initParam(Context context) {
		
	}


	@Override
	protected void initView(Context context) {
		
	}


	@Override
	protected Handler initHandler() {
		return null;
	}
	
	
	
}
