/*
 * Downloads either one remote file or a server-packaged folder into a local file, and resumes from
 * a stored byte offset when the local file's length matches that offset. process builds the
 * request URL, prepares the local file, sends a GET with an optional Range header, and passes the
 * response body to transferData. transferData writes the body in chunks, advances the offset and
 * publishes throttled progress. On success the temporary file is renamed. Once a transfer is
 * attempted, the finally block saves the offset and closes the file and connection. The connection
 * is shared with performPause, which disconnects it under conn_lock to stop a running transfer.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.manager.TaskDBManager;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Base64;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.MessageServerError;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ServerURL;
import com.baidu.netdisk.util.Setting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends TransferTask {
    /**
     * Size of each read from the response stream, 10 KB.
     */
    private static final int DOWNLOAD_BYTES_SIZE = 10240;
    /**
     * Assumed total used only to estimate progress when the expected length is unknown.
     */
    private static final int MAX_BYTES_SIZE = 100*1024*1024;//100M
    /**
     * Written by the thread running process and disconnected by performPause; creation and
     * teardown happen under conn_lock.
     */
    private HttpURLConnection conn = null;
    private Object conn_lock = new Object();
    private final static String TAG = "DownloadTask";
    private Context mContext;
    /**
     * Filled only by the folder constructor and used to build the batch download URL.
     */
    private String mRemotePath = "";

    private String package_url = "";
    /**
     * Expected byte count, where 0 means unknown; it drives the free-space check and which branch
     * transferData takes.
     */
    private long package_size = 0;
    private final int MAX_PROGRESS = 100;

    public DownloadTask(Context context, Cursor cursor) {
        super(context, cursor);
        mContext = context;
        mType = TYPE_TASK_DOWNLOAD;
        NetDiskLog.d(TAG , "m_isdir cursor init = " + m_isdir);
        // For rows loaded from the database, the expected size comes from the mSize read by the
        // superclass.
        package_size = mSize;
        NetDiskLog.d(TAG, " new DownloadTask  " + mRemoteUrl + " " + mFileName + " " + mFilePath);
    }

    /**
     * download task for the given local path and remote path.
     *
     * @param context
     * @param localpath
     * @param remotepath
     * @param size
     */
    public DownloadTask(Context context, String localpath, String remotepath, long size) {
        super(context, localpath, remotepath);
        mContext = context;
        mType = TYPE_TASK_DOWNLOAD;
        package_size = size;
        NetDiskLog.d(TAG , "remotepath http = " + remotepath);
    }

    /**
     * download task for a remote file or folder path.
     *
     * @param context
     * @param localpath
     *            local save path
     * @param remotepath
     *            remote path, like aaa/bbb/xxx.png
     */
    public DownloadTask(Context context, String localpath, String remotepath, boolean isdir, long folder_size) {
        // The task's remote URL becomes the folder-download request URL, while the real remote
        // path is kept in mRemotePath.
        super(context, localpath, RequestFactory.build(Common.REQ_DOWNLOAD_FOLDER).getUrl());
        mContext = context;
        mType = TYPE_TASK_DOWNLOAD;
        m_isdir = isdir;
        // Stores the folder flag as the text "true" or "false".
        data1 = Boolean.toString(m_isdir);
        NetDiskLog.d(TAG , "m_isdir = " + m_isdir);
        mRemotePath = remotepath;
        // Folders keep package_size at 0, so their progress is estimated against MAX_BYTES_SIZE.
        if(!m_isdir){
            package_size = folder_size;
        }
        //远程路径以单个/开头
        if(mRemotePath.startsWith("//")){
            // replace rewrites every "//", not only the leading one, e.g. "//a//b" becomes "/a/b".
            mRemotePath = mRemotePath.replace("//", "/");
        }
        NetDiskLog.d(TAG , "remotepath path = " + remotepath);
    }

    //是否是预览，预览模式下不检查是否在等待wifi
    private boolean isPreviewMode = false;
    /**
     * Preview downloads skip the waiting-for-Wi-Fi check inside transferData.
     */
    public void setIsPreview(boolean isPreviewMode) {
        this.isPreviewMode = isPreviewMode;
    }

    @Override
    protected void process(Context context) {

        NetDiskLog.d(TAG, " process begin task path = " + getLocalFilePath());
        // signalNetwork is set by the timeout and unknown-host handlers below; while it is true,
        // process does nothing.
        if(!signalNetwork)
        {
            NetDiskLog.i(TAG, "download run");

            // Only the bytes still missing are checked, e.g. package_size 5000 with mOffset 2000
            // needs 3000; a zero or negative value skips the check.
            long needSpace = package_size - mOffset;
            if(needSpace>0 && !NetDiskUtils.isSDCardEnough(needSpace)){
                extraInfoNum = EXTRAINFONUM_NO_SDCARD_SPACE;
                this.setTaskState(getFailedState());
            } else {
            	RandomAccessFile file = null;
            	NetDiskLog.i(TAG, "download offset" + mOffset);
                try {
                    // 检索URL
                	NetDiskLog.d(TAG, " try mRemoteUrl = " + mRemoteUrl);
                    String strUrl = mRemoteUrl;
                    if (m_isdir) {
                        //文件夹按远程路径打包下载
                        strUrl = String.format(ServerURL.getDownloadUrl(), "batchdownload", URLEncoder.encode(mRemotePath));
                        String zipName = "zipname=" + URLEncoder.encode(getFileName());
                        strUrl = strUrl + "&" + zipName;
                    } else {
                        //不是完整http地址时拼接下载地址
                        if (!strUrl.startsWith("http://")) {
                            strUrl = String.format(ServerURL.getDownloadUrl() , "download" , URLEncoder.encode(mRemoteUrl));
                        } else {
                            NetDiskLog.i(TAG , "strUrl is handle: " + strUrl);
                        }
                    }

                    //加上logid
                    strUrl += "&logid=" + Base64.encode(Setting.getRandomString());
                    URL url = new URL(strUrl);

                    NetDiskLog.d(TAG, "mRemoteUrl = " + mRemoteUrl);
                    NetDiskLog.i(TAG, "download url = " + package_url + "  ->m_isdir=" + m_isdir
                            + "url" + strUrl);
                    final File f = new File(mFilePath);
                    // Three local-file cases: no file (start at 0), length equal to the saved
                    // offset (resume), or any other length (restart at 0).
                    if (!f.exists()) {
                        NetDiskLog.i(TAG, "file do not exist!" + mFilePath);
                        File file_Path = new File(
                                FileHelper.getFileDirectoryWithOutSlash(mFilePath));
                        if (!file_Path.exists()) {
                            file_Path.mkdirs();
                        }

                        try {
							file = new RandomAccessFile(mFilePath, "rw");
						} catch (FileNotFoundException e) {
							NetDiskLog.e(TAG, "download file do not exist!" + mFilePath);
							throw e;
						}
						// A newly created file always starts from byte 0, whatever offset was
						// stored.
						mOffset = 0;
                        file.seek(mOffset);
                    } else if (f.length() == mOffset) {
                        // 继续下载
                    	NetDiskLog.i(TAG, "continue download form:" + mOffset);
                        file = new RandomAccessFile(mFilePath, "rw");
                        file.seek(mOffset);
                    } else {
						// 重新下载
						NetDiskLog.i(TAG, "file length do not match! len:" + f.length()
								+ ". should be len:" + mOffset);
						file = new RandomAccessFile(mFilePath, "rw");
						if(mSize>0) {
							// On a length mismatch the file is resized to the expected size before
							// being overwritten from byte 0.
							file.setLength(mSize);
						}
						mOffset = 0;
						file.seek(mOffset);
					}

                    long length = package_size;
                    BufferedInputStream download_buffer;
                    // 远程连接
                    synchronized (conn_lock) {
                        conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getBduss());
                        conn.setConnectTimeout(6*1000);
                        conn.setReadTimeout(10*1000);
                        conn.setDoInput(true);
                        conn.setDoOutput(false);
                        conn.setRequestMethod("GET");
                        conn.setUseCaches(false);
                        conn.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
                        conn.setAllowUserInteraction(false);
                        conn.setRequestProperty("Content-Transfer-Encoding", "binary");
                        if(mOffset>0) {
                        	// Requests only the remainder, e.g. mOffset 4096 sends "bytes=4096-".
                        	conn.setRequestProperty("RANGE", "bytes=" + mOffset + "-");
                        }
                    }
                        int resp = conn.getResponseCode();
                        if (resp == HttpURLConnection.HTTP_OK || resp == HttpURLConnection.HTTP_PARTIAL) {
                            // A 200 reply to a ranged request carries the whole body, so writing
                            // restarts at 0 instead of appending it after the partial data.
                            if (resp == HttpURLConnection.HTTP_OK && mOffset > 0) {
                                mOffset = 0;
                                file.seek(mOffset);
                            }
                            download_buffer = new BufferedInputStream(conn.getInputStream());
                            NetDiskLog.i(TAG, "download header = "+conn.getHeaderFields().toString());
                        } else {
                            NetDiskLog.i(TAG, "Error responseCode=" + resp);
                            NetDiskLog.i(TAG, "HeaderFields = "+conn.getHeaderFields().toString());
                            // The error code is read from the error stream. A missing remote file
                            // is flagged for the UI, and the return still runs the finally block.
                            final int errCode = ErrorMessageHelper.readErrorCode(TAG, conn.getErrorStream());
                            NetDiskLog.i(TAG, "Error ErrorCode =" + errCode);
                            ErrorMessageHelper.checkPCSErrorNo(errCode, 1);
                            if(errCode==MessageServerError.PCS_FILE_NOT_EXIST) {
                                this.extraInfoNum = EXTRAINFONUM_FILE_NOT_EXIST;
                            }
                            setTaskState(getFailedState());
                            return;
                        }
                	// On the first download the server-side length is stored in the database and
                	// in mSize, so later runs and the progress maths see a non-zero size.
                	if(mSize==0&&length>0) {
                		NetDiskLog.i(TAG, "first time download file, update len = " + length);
                		TaskDBManager.updateTaskSize(context, mTaskId, length);
                		mSize=length;
                	}
                    NetDiskLog.i(TAG, "download length = " + length+" package_size "+package_size);
                    //下载数据
                    transferData(file, length, download_buffer);
                    NetDiskLog.i(TAG, "transferData done");
                    // A paused transfer skips finalizing, which leaves the partial file and saved
                    // offset for a later resume.
                    if (!isPause) {
                        //下载完成后移除同名文件，再改名
                        if (isBigFile) {
                            origiDownloadFileName = FileHelper.removeBN(origiDownloadFileName);
                            FileHelper.removeFile(context, origiDownloadFileName);
                            if (!origiDownloadFileName.equalsIgnoreCase("")
                                    && FileHelper.copyFile(context, mFilePath, origiDownloadFileName)) {
                                NetDiskLog.i(TAG, "move succeed.");
                            } else {
                                NetDiskLog.i(TAG, "move fail.");
                            }
                        } else {
                            String filePath = FileHelper.removeBN(mFilePath);
                            FileHelper.removeFile(context, filePath);
                        }
                        // After a successful rename, mFilePath is updated to the final name so
                        // getLocalFilePath and later callers see the renamed file.
                        if (FileHelper.renameFileAfterDownload(context, mFilePath)) {
                            NetDiskLog.i(TAG, "rename succeed.");
                            mFilePath = FileHelper.removeBN(mFilePath);
                            if (isBigFile) {
                                mFilePath = origiDownloadFileName;
                            }
                            setTaskState(getFinishedState());
                            NetdiskStatisticsLog.updateCount("filedownload_succuss");
                            setProgress(100);
                        } else {
                            setTaskState(getFailedState());
                            NetDiskLog.i(TAG, "rename failed.");
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    // Connection-level failures mark the network as failed and put the task into
                    // pending. The other exceptions below are only logged, and processState in
                    // finally settles the state.
                    signalNetwork = true;
                    NetDiskLog.e(TAG, "ConnectTimeoutException ="+e.getMessage(), e);
                    setTaskState(getPendingState());
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    signalNetwork = true;
                    setTaskState(getPendingState());
                    e.printStackTrace();
                    NetDiskLog.e(TAG, "TimeoutException ="+e.getMessage(), e);
                } catch (UnknownHostException e) {
                    signalNetwork = true;
                    NetDiskLog.e(TAG, "UnknownHostException ="+e.getMessage(), e);
                    this.setTaskState(getPendingState());
                    e.printStackTrace();
                }catch (MalformedURLException e) {
                    NetDiskLog.e(TAG, "MalformedURLException ="+e.getMessage(), e);
                    e.printStackTrace();
                }catch (FileNotFoundException e) {
                    NetDiskLog.e(TAG, "FileNotFoundException ="+e.getMessage(), e);
                    e.printStackTrace();
                }catch (IOException e) {
                    NetDiskLog.e(TAG, "IOException ="+e.getMessage(), e);
                    e.printStackTrace();
                } catch (Exception e) {
                    NetDiskLog.e(TAG, "Exception ="+e.getMessage(), e);
                    e.printStackTrace();
                } finally {
                    NetDiskLog.i(TAG, "get finally.");
                    if(getTaskState().value!=getFinishedState().value) {
                        // Every outcome except success, including the early return on an HTTP
                        // error, goes through processState.
                        processState();
                    }
                	Setting.saveUpDownBytes(context);
            		int i = 0;
            		// A zero offset is not written, so the stored value is left unchanged in that
            		// case.
            		if(mOffset!=0) {
            			i = TaskDBManager.updateTaskOffset(context, mTaskId, mOffset);
            		}
                	NetDiskLog.i(TAG, "set offset to:" + i + " mOffset = " + mOffset);
                    try {
                        if (file != null) {
                            file.close();
                        }
                        // Nulling conn under the lock means a later performPause finds nothing to
                        // disconnect.
                        synchronized (conn_lock) {
                            if (conn != null) {
                                conn.disconnect();
                                conn = null;
                            }
                        }
                    } catch (IOException e1) {
                        NetDiskLog.e(TAG, e1.getLocalizedMessage(), e1);
                        e1.printStackTrace();
                    }
                }
                NetDiskLog.i(TAG, "-------------download over");
            }
        }
    }

    @Override
    public void pause(final Context context) {
        NetDiskLog.i(TAG, "download stop");
        currentState.pause();
    }

    @Override
    public void start(final Context context) {
        currentState.start();
        // retryTimes is reset to 2 each time the task is started.
        retryTimes = 2;
    }

    /**
     * write the downloaded stream to file and report progress.
     *
     * @param file
     * @param length
     * @param download_buffer
     * @throws Exception
     */
    private void transferData(RandomAccessFile file , long length,
                              BufferedInputStream download_buffer) throws Exception {

        int size;
		int _progress = -1;
		int last_progress = -1;
		long _time, last_update_clock = 0;

		// Known length: progress is mOffset over mSize, e.g. 512000 of 1024000 bytes gives 50.
		if(length>0)
		{
			NetDiskLog.d(TAG , "transferData length >0");
			byte[] buf = new byte[DOWNLOAD_BYTES_SIZE];
			// The loop ends at end of stream or when isPause is set; the disconnect in
			// performPause can also make read throw, which ends the transfer through the catch
			// blocks in process.
			while (!isPause && download_buffer != null) {
				size = download_buffer.read(buf);
				if (size == -1)
					break;
                // Throwing here aborts the transfer; process catches it as a generic Exception,
                // and the offset written so far is saved.
                if(!isPreviewMode && NetDiskUtils.isWaitingWifi(NetDiskApplication.mContext)) {
					throw new Exception("Waiting Wifi");
				}
				file.write(buf, 0, size);
				mOffset += size;
				_progress = (int) (mOffset * 100 / mSize);
				_time = SystemClock.elapsedRealtime();
				// Progress is published at most once a second, and only when the whole percent has
				// changed.
				if(_time-last_update_clock>1000 && _progress != last_progress){
					last_progress = _progress;
					last_update_clock = _time;
					setProgress(_progress);
					if(isBroadcastNotify()) {
						MessageUtil.send_msg(MessageUtil.message_download_progress, mTaskId, _progress);
					}
				}
                // Adds to the process-wide byte counter that Setting.saveUpDownBytes persists in
                // process.
                Common.DOWN_BYTES += size;
			}
		}
		else
		{
            NetDiskLog.d(TAG,"transferData length = " +length);
			// Unknown length: progress is estimated against 100 MB using only the bytes of this
			// response, e.g. 31457280 bytes gives 30.
			length =  MAX_BYTES_SIZE;
			byte[] buf = new byte[DOWNLOAD_BYTES_SIZE];
			long dirOffset = 0;
			_progress = -1;
			while (!isPause && download_buffer != null) {
				size = download_buffer.read(buf);
				if (size == -1) {
					break;
				}
                if(!isPreviewMode && NetDiskUtils.isWaitingWifi(NetDiskApplication.mContext)){
					throw new Exception("Waiting Wifi");
				}
				file.write(buf, 0, size);
				dirOffset += size;
                Common.DOWN_BYTES += size;
				_progress = (int) (100 * dirOffset / length);
				_time = SystemClock.elapsedRealtime();
				if(_time-last_update_clock>1000){
					// The estimate is capped at 99 so that 100 is reported only when the stream
					// actually ends.
					if(_progress>=99){
						_progress = 99;
					}
					if(_progress != last_progress){
						last_progress = _progress;
						last_update_clock = _time;
						setProgress(_progress);
						if(isBroadcastNotify()) {
							MessageUtil.send_msg(MessageUtil.message_download_progress, mTaskId, _progress);
						}
					}
				}
			}

			// Unlike the known-length branch, this one reports 100 itself when the stream ends
			// without a pause.
			if(!isPause) setProgress(100);
			if(isBroadcastNotify()) {
                if(!isPause) {
				    MessageUtil.send_msg(MessageUtil.message_download_progress, mTaskId, 100);
                }
			}
		}
    }

	@Override
	protected void performStart() {
		// Clears the pause flag and any earlier failure reason, then runs the whole download
		// synchronously on the calling thread.
		isPause = false;
		extraInfoNum = EXTRAINFONUM_NO;
		process(NetDiskApplication.mContext);
	}

	@Override
	protected void performPause() {
		// The flag stops the write loop, and the disconnect unblocks a pending read or connect;
		// conn itself is nulled by process.
		isPause = true;
		synchronized (conn_lock) {
			if(conn!=null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void performRemove() {
		// Removing only stops the transfer like a pause; no local file is deleted here.
		performPause();
	}

	@Override
	public void remove(Context context) {
		currentState.remove();
	}

	@Override
	public String getTag() {
		return data2;
	}

    @Override
    public String getLocalFilePath() {
        // Big files report the name stored in origiDownloadFileName, others their working path;
        // both pass through FileHelper.removeBN.
        if (isBigFile) {
            return FileHelper.removeBN(this.origiDownloadFileName);
        } else {
            return FileHelper.removeBN(this.mFilePath);
        }
    }
}
