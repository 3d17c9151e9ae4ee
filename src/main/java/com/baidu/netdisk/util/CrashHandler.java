/*
 * Catches any exception that no thread handles, writes a crash log and then kills the process.
 * getInstance lazily creates one shared handler, and init must give it a Context before a crash,
 * since both file writes use that context. The log holds a timestamped header, version text,
 * device info and the exception message. It goes to a file cache and, when an SD card is present,
 * also to a text file under the log root.
 */
package com.baidu.netdisk.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃异常捕获并保存到本地文件
 * 
 * class: CrashHandler
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler crashHandler;
    private static final String LOGFILENAME = "log";
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final String NEWLINE = "\n";
    public static synchronized CrashHandler getInstance() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    public void init(Context ctx) {
        this.context = ctx;
    }

    // 捕获UncaughtException，把异常日志保存到本地后结束进程
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String strLogContent = Common.VERSION_DEFINED;
        strLogContent += NetDiskUtils.getMobileInfo();
        String errorinfo = ex.getMessage();
        StringBuilder errorlog = new StringBuilder();
        errorlog.append(NEWLINE + "market caught one exception " + dateFormat.format(new Date()) + NEWLINE);
        errorlog.append(strLogContent);
        // Only getMessage() is appended, not the stack trace; when the message is null the builder
        // appends the text null.
        errorlog.append(errorinfo);
        NetDiskLog.e(TAG, errorlog.toString());

        NetDiskUtils.save2FileCache(context, LOGFILENAME, errorlog.toString().getBytes(), 32 * 1024);
        if(NetDiskUtils.isSDCardExists()){
            String filepath = Common.LOG_ROOT_PATH + LOGFILENAME + ".txt";
            NetDiskUtils.writeStringMode(context, filepath, errorlog.toString());
        }
        // Killing the process ends the app right after the log is written, so no other handler
        // runs for this exception.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
