package com.baidu.netdisk.util;

/**
 * An album query waiting in MessageQueue: its type is 1 for photos or 2 for videos.
 */
public class Message {

    private final int mType;

    public Message(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
