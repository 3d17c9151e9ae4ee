/*
 * Carries one avatar image's identifiers, URL, old and new digest strings and raw bytes, stamped
 * with a fixed creation time that the no-argument constructor takes from the system clock.
 */
package com.baidu.netdisk.pim.bean;

import com.baidu.netdisk.util.NetDiskLog;

public class Avatar {

    private static final String TAG = "Avatar";

    public String luid;

    public String guid;

    public String url;

    public String oldMd5;

    public String newMd5;

    public byte[] bytes;

    public final long time;

    public Avatar(long time) {
        this.time = time;
        NetDiskLog.v(TAG, "time=" + time);
    }

    public Avatar() {
        this(System.currentTimeMillis());
    }

    /**
     * Copies into a fresh Avatar built by the no-argument constructor, so the copy's time is the
     * moment of cloning, not the original's; the byte array is duplicated, so changing either
     * object's bytes leaves the other's alone.
     */
    @Override
    public Avatar clone() {
        Avatar newone = new Avatar();
        newone.luid = luid;
        newone.guid = guid;
        newone.url = url;
        newone.oldMd5 = oldMd5;
        newone.newMd5 = newMd5;
        if (bytes != null) {
            newone.bytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, newone.bytes, 0, bytes.length);
        }
        return newone;
    }

    @Override
    public String toString() {
        return "[" + "luid='" + luid + '\'' + ", guid='" + guid + '\'' + ", url='"
                + url + '\'' + ", oldMd5='" + oldMd5 + '\'' + ", newMd5='" + newMd5
                + '\'' + ", bytes=" + bytes + ", time=" + time + ']';
    }

}
