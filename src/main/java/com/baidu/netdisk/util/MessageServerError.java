/*
 * Holds at most one Android Handler and posts what/arg1/arg2 messages to it, optionally carrying a
 * Context in obj. A new set_handler replaces the previous handler. While no handler is set, every
 * send is dropped without error. All reads and writes of the slot happen under one lock, so a send
 * never races a swap.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.os.Handler;

public class MessageServerError {

    private final static Object msg_handler_lock = new Object();
    private static Handler mHandler = null;

    public static void set_handler(Handler h) {
        synchronized (msg_handler_lock) {
            mHandler = h;
        }
    }

    public static void cancel_handler(Handler h) {
        synchronized (msg_handler_lock) {
            // Cleared only if h is still the registered handler, so a late cancel from an older
            // registrant does not unhook a newer one.
            if (mHandler == h)
                mHandler = null;
        }
    }

    public static void send_msg(int what, int arg1, int arg2) {
        synchronized (msg_handler_lock) {
            if (mHandler != null) {
                // obtainMessage binds the message to this handler, so sendToTarget delivers it on
                // that handler's thread.
                android.os.Message msg = mHandler.obtainMessage();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.sendToTarget();
            }
        }
    }

    /**
     * 同步和取消同步message
     * 
     * @param what
     * @param arg1
     * @param arg2
     * @param context
     */
    public static void send_msg(int what, int arg1, int arg2, Context context) {
        synchronized (msg_handler_lock) {
            if (mHandler != null) {
                android.os.Message msg = mHandler.obtainMessage();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = context;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Values used as msg.what by the senders above; the receiving handler switches on them.
     */
    public static final int NETWORK_EXCEPTION_TOAST = 100;
    public static final int NETWORK_EXCEPTION_DIALOG = 101;

    public static final int PCS_FILE_NOT_EXIST = 31066;

    /**
     * bduss expire
     */
    public static final int message_bduss_invalid = 500;
    /**
     * bduss expire,need to login
     */
    public static final int message_bduss_invalid_showlogin = 502;
    /**
     * 空间已满
     */
    public static final int result_space_full = 501;

}
