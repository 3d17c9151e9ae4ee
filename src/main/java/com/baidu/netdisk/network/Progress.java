/*
 * A progress report holding a current value, its maximum and a message, forwarded by HttpTask to
 * its listener.
 */
package com.baidu.netdisk.network;

public class Progress {
    public long value;
    public long max;
    public String msg;
}
