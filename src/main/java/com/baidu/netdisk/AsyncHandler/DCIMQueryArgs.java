package com.baidu.netdisk.AsyncHandler;

import android.os.Handler;

import com.baidu.netdisk.pickfile.MediaFileItem;

import java.util.LinkedList;

/**
 * Asks DCIMQueryHandler to scan queryPath for media of a type (1 photo, 2 video, else both) not
 * yet backed up to uploadPath, and carries the items found back. They are kept in a field of
 * their own: WorkArgs.result is overwritten by AbstractAsyncHandler after the scan.
 */
public class DCIMQueryArgs extends WorkArgs {

    private String queryPath;
    private String uploadPath;
    private int type;
    private LinkedList<MediaFileItem> items;
    // Kept per query, as a photo scan and a video scan can be queued at once: where and under
    // which id the result goes, and the index of the last photo in it.
    public Handler replyHandler;
    public int msgId;
    public int photoIndex = -1;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getQueryPath() {
        return queryPath;
    }

    public void setQueryPath(String queryPath) {
        this.queryPath = queryPath;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LinkedList<MediaFileItem> getResult() {
        return items;
    }

    public void setResult(LinkedList<MediaFileItem> items) {
        this.items = items;
    }
}
