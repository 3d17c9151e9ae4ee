/*
 * Wraps android.util.Log behind compile-time switches and can also append each entry to
 * NetDisk.log on external storage. Each level method checks its boolean switch and a numeric level
 * against the logcat and file thresholds, then calls Log and/or write. write opens the file stream
 * lazily through init and marks it for reopening when the stream is missing or has failed. commit
 * rotates the file once it passes the size limit, and perLog bypasses the switches entirely. The
 * single static stream is shared by all callers.
 */
package com.baidu.netdisk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetDiskLog {
	static final String TAG = NetDiskLog.class.getSimpleName();

	/**
	 * With every switch false, d, v, i, w, e, wtf and pimlog produce nothing; only perLog, init
	 * and commit write any output.
	 */
	public static final boolean ERROR = false;
	public static final boolean WARN = false;
	public static final boolean INFO = false;
	public static final boolean DEBUG = false;
	public static final boolean PIM_DEBUG = false;
	
	/**
	 * The levels are the bit values 2, 4, 8 and 16; against a threshold of 32 every check, such as
	 * 16 <= 32, passes, so the boolean switches alone decide.
	 */
	static final int LOG_LEVEL_DEBUG = 1 << 1;
	static final int LOG_LEVEL_INFO = 1 << 2;
	static final int LOG_LEVEL_WARN = 1 << 3;
	static final int LOG_LEVEL_ERROR = 1 << 4;
	static final int LOGCAT_LEVEL = 32;
	static final int FILE_LOG_LEVEL = 32;

	private static final String LOG_TAG_STRING = "NetDisk";
	private static final String LOG_FILE_NAME = "NetDisk.log";
	/**
	 * %tF and %tT format the same Date as yyyy-MM-dd and HH:mm:ss, which is why write passes now
	 * twice. An entry then reads [date time][level][tag] : msg.
	 */
	private static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

	private static final String PER_TAG = "Performance TIME:";

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; commit rotates the file once it is larger than this.
	 */
	private static final long LOG_SIZE = 5 * 1024 * 1024;

	/**
	 * Opened in append mode with auto-flush. It is shared by every write and replaced by init and
	 * commit.
	 */
	static PrintStream logStream;

	public static void d(String tag, String msg) {
		if (DEBUG && LOG_LEVEL_DEBUG <= LOGCAT_LEVEL) {
			Log.d(LOG_TAG_STRING, tag + " : " + msg);
		}

		if (DEBUG && LOG_LEVEL_DEBUG <= FILE_LOG_LEVEL) {
			write("D", tag, msg, null);
		}
	}

	public static void d(String tag, String msg, Throwable error) {
		if (DEBUG && LOG_LEVEL_DEBUG <= LOGCAT_LEVEL) {
			Log.d(LOG_TAG_STRING, tag + " : " + msg, error);
		}

		if (DEBUG && LOG_LEVEL_DEBUG <= FILE_LOG_LEVEL) {
			write("D", tag, msg, error);
		}
	}

	public static void v(String tag, String msg) {
		if (PIM_DEBUG) {
			// Logcat output also needs the "NetDisk" tag enabled for VERBOSE on the device; the
			// file write below ignores that setting.
			if (Log.isLoggable(LOG_TAG_STRING, Log.VERBOSE)) {
				Log.v(LOG_TAG_STRING, tag + " : " + msg);
			}
		}

		if (PIM_DEBUG && LOG_LEVEL_INFO <= FILE_LOG_LEVEL) {
			write("V", tag, msg, null);
		}
	}

	public static void v(String tag, String msg, Throwable error) {
		if (PIM_DEBUG) {
			if (Log.isLoggable(LOG_TAG_STRING, Log.VERBOSE)) {
				Log.v(LOG_TAG_STRING, tag + " : " + msg, error);
			}
		}

		if (PIM_DEBUG && LOG_LEVEL_INFO <= FILE_LOG_LEVEL) {
			write("V", tag, msg, error);
		}
	}

	public static void i(String tag, String msg) {
		if (INFO && LOG_LEVEL_INFO <= LOGCAT_LEVEL) {
			Log.i(LOG_TAG_STRING, tag + " : " + msg);
		}

		if (INFO && LOG_LEVEL_INFO <= FILE_LOG_LEVEL) {
			write("I", tag, msg, null);
		}
	}

	public static void i(String tag, String msg, Throwable error) {
		if (INFO && LOG_LEVEL_INFO <= LOGCAT_LEVEL && LOG_LEVEL_INFO <= LOGCAT_LEVEL) {
			Log.i(LOG_TAG_STRING, tag + " : " + msg, error);
		}

		if (INFO && LOG_LEVEL_INFO <= FILE_LOG_LEVEL) {
			write("I", tag, msg, error);
		}
	}

	public static void w(String tag, String msg) {
		if (WARN && LOG_LEVEL_WARN <= LOGCAT_LEVEL) {
			Log.w(LOG_TAG_STRING, tag + " : " + msg);
		}

		if (WARN && LOG_LEVEL_WARN <= FILE_LOG_LEVEL) {
			write("W", tag, msg, null);
		}
	}

	public static void w(String tag, String msg, Throwable error) {
		if (WARN && LOG_LEVEL_WARN <= LOGCAT_LEVEL) {
			Log.w(LOG_TAG_STRING, tag + " : " + msg, error);
		}

		if (WARN && LOG_LEVEL_WARN <= FILE_LOG_LEVEL) {
			write("W", tag, msg, error);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR && LOG_LEVEL_ERROR <= LOGCAT_LEVEL) {
			Log.e(LOG_TAG_STRING, tag + " : " + msg);
		}

		if (ERROR && LOG_LEVEL_ERROR <= FILE_LOG_LEVEL) {
			write("E", tag, msg, null);
		}
	}

	public static void e(String tag, String msg, Throwable error) {
		if (ERROR && LOG_LEVEL_ERROR <= LOGCAT_LEVEL) {
			Log.e(LOG_TAG_STRING, tag + " : " + msg, error);
		}

		if (ERROR && LOG_LEVEL_ERROR <= FILE_LOG_LEVEL) {
			write("E", tag, msg, error);
		}
	}

	public static void wtf(String tag, String msg) {
		if (ERROR && LOG_LEVEL_ERROR <= LOGCAT_LEVEL) {
			Log.wtf(LOG_TAG_STRING, tag + " : " + msg);
		}

		if (ERROR && LOG_LEVEL_ERROR <= FILE_LOG_LEVEL) {
			write("WTF", tag, msg, null);
		}
	}

	public static void wtf(String tag, String msg, Throwable error) {
		if (ERROR && LOG_LEVEL_ERROR <= LOGCAT_LEVEL) {
			Log.wtf(LOG_TAG_STRING, tag + " : " + msg, error);
		}

		if (ERROR && LOG_LEVEL_ERROR <= FILE_LOG_LEVEL) {
			write("WTF", tag, msg, error);
		}
	}

	private static void write(String level, String tag, String msg,
			Throwable error) {
		// The file is opened lazily, so storage is not touched until the first entry is actually
		// written.
		if (!initialized) {
			init();
		}

		// checkError reports any earlier failure on the stream. In that case this entry is dropped
		// and the flag is cleared so that the next write retries init.
		if (logStream != null && !logStream.checkError()) {
			Date now = new Date();
			logStream.printf(LOG_ENTRY_FORMAT, now, now, level, tag, " : "
					+ msg);
			logStream.println();
			if (error != null) {
				// The stack trace goes into the same file directly after the entry line.
				error.printStackTrace(logStream);
				logStream.println();
			}
		} else {
			initialized = false;
		}
	}

	/**
	 * Set only by init, and cleared by write when the stream is missing or has failed.
	 */
	static boolean initialized = false;

	/**
	 * synchronized so that two threads starting at once do not both open a stream. Without a
	 * mounted card, initialized stays false and the attempt repeats on the next write.
	 */
	public static synchronized void init() {
		if (!initialized) {
			try {
				File sdRoot = getSDRootFile();
				if (sdRoot != null) {
					File logFile = new File(sdRoot, LOG_FILE_NAME);
					// createNewFile does nothing when the file already exists, and the append-mode
					// stream keeps earlier entries.
					logFile.createNewFile();
					Log.d(LOG_TAG_STRING, TAG + " : Log to file : "
							+ logFile);

					// The previous stream is closed before it is replaced, so only one file handle
					// stays open.
					if (logStream != null) {
						logStream.close();
					}
					logStream = new PrintStream(new FileOutputStream(logFile,
							true), true);
					initialized = true;
				}
			} catch (Exception e) {
				// Failures are reported only to logcat; the flag stays false, so later writes try
				// again.
				Log.e(LOG_TAG_STRING, "init log stream failed", e);
			}
		}
	}	

	/**
	 * 返回sd卡的状态是否可用
	 * 
	 * @return
	 */
	public static boolean isSdCardAvailable() {
		// Only the MEDIA_MOUNTED state counts; read-only or removed storage returns false, which
		// makes getSDRootFile return null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回File文件的SD卡根目录
	 * 
	 * @return
	 */
	public static File getSDRootFile() {
		File file = null;
		if (isSdCardAvailable()) {
			file = Environment.getExternalStorageDirectory();
		}
		return file;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (logStream != null) {
			logStream.close();
		}
	}

	public static void commit() {
		// check log file size, rename it if too large.
		try {
			File sdRoot = getSDRootFile();
			if (sdRoot != null) {
				File logFile = new File(sdRoot, LOG_FILE_NAME);
				// length() is 0 for a missing file, so no rotation happens until the log grows
				// past 5,242,880 bytes.
				if (logFile.length() > LOG_SIZE) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
					// The backup is named NetDisk_yyyyMMdd-HHmm.log, using the current time down
					// to the minute.
					File backfile = new File(sdRoot, LOG_TAG_STRING + "_"
							+ sdf.format(new Date()) + ".log");
					logFile.renameTo(backfile);
					logFile.delete();

					logFile.createNewFile();
					Log.d(LOG_TAG_STRING, TAG + " : Create back log file : "
							+ backfile.getName());

					if (logStream != null) {
						logStream.close();
					}
					// The new stream points at the fresh empty file; initialized is left
					// unchanged, so write keeps using this stream.
					logStream = new PrintStream(new FileOutputStream(logFile,
							true), true);
				}
			}
		} catch (IOException e) {
			Log.e(LOG_TAG_STRING,
					"Create back log file & init log stream failed", e);
		}
	}

	public static void pimlog(String tag, String msg, Throwable error) {
		if (PIM_DEBUG) {
			if (Log.isLoggable(LOG_TAG_STRING, Log.DEBUG)) {
				Log.d(LOG_TAG_STRING, tag + " : " + msg, error);
			}
		}

		if (PIM_DEBUG && LOG_LEVEL_DEBUG <= FILE_LOG_LEVEL) {
			write("D", tag, msg, error);
		}
	}

	public static void pimlog(String tag, String msg) {
		if (PIM_DEBUG) {
			if (Log.isLoggable(LOG_TAG_STRING, Log.DEBUG)) {
				Log.d(LOG_TAG_STRING, tag + " : " + msg);
			}
		}

		if (PIM_DEBUG && LOG_LEVEL_ERROR <= FILE_LOG_LEVEL) {
			write("E", tag, msg, null);
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so perLog formats only while holding a lock on this
	 * instance.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd  hh:mm:ss:SSS");

	/**
	 * 记录时间信息
	 * 
	 * 日志的tag为"Performance TIME:"加上当前时间，如果只需要记录时间信息，推荐使用本方法。
	 * 
	 * @param msg
	 */
	public static void perLog(String msg) {
		long curTime = System.currentTimeMillis();
		String cur;
		synchronized (sDateFormat) {
			cur = sDateFormat.format(new Date(curTime));
		}
		// Runs regardless of the switches. The timestamp is part of the logcat tag, so each call
		// logs under a different tag.
		Log.i(PER_TAG + cur, msg);
	}
}
