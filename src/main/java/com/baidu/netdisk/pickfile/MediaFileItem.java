/*
 * A FileItem for images and videos that also carries a remote URL, an MD5, a thumbnail size and an
 * arbitrary tag, and whose identity is its file path compared without regard to case.
 */
package com.baidu.netdisk.pickfile;

import java.io.File;

public class MediaFileItem extends FileItem {

    private int uniqueID;

    private String mMD5;

    private String mRemoteUrl;

    private Object tagObject;

    /**
     * Holds -1 until setThumbSize is called.
     */
    private int thumbSize = -1;

    public final int getThumbSize() {
        return thumbSize;
    }

    public final void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public MediaFileItem(File aFile) {
        super(aFile);
    }

    /**
     * Builds an item from stored values without a File: the name is the path from its last "/" on,
     * so "/sdcard/a.jpg" gives "/a.jpg"; a path with no "/" or a null path throws inside the try
     * and the name is not set. The type is fixed to EImage.
     */
    protected MediaFileItem(String filePath, long date, long size) {
        this(null);
        setFilePath(filePath);
        setLastModifiedTime(date);
        try {
            setFileName(filePath.substring(filePath.lastIndexOf("/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFileType(FileType.EImage);
        setShowName(getFileName());
    }

    public static MediaFileItem create(String filePath, String removeUrl) {
        File file = new File(filePath);
        MediaFileItem item = new MediaFileItem(file);
        item.setRemoteUrl(removeUrl);
        return item;
    }

    public static MediaFileItem create(String filePath, String remoteUrl, long date, long size) {
        MediaFileItem item = new MediaFileItem(filePath, date, size);
        item.setRemoteUrl(remoteUrl);
        return item;
    }

    public void setMD5(String md5) {
        mMD5 = md5;
    }

    public String getMd5() {
        return mMD5;
    }

    public void setRemoteUrl(String url) {
        mRemoteUrl = url;
    }

    public String getRemoteUrl() {
        return mRemoteUrl;
    }

    /**
     * Folds each character to lower case in the same 31-multiplier scheme as String.hashCode, so
     * paths equal under equalsIgnoreCase, such as "/A.JPG" and "/a.jpg", hash alike.
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < mFilePath.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(mFilePath.charAt(i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaFileItem) {
            MediaFileItem other = (MediaFileItem) o;
            return mFilePath.equalsIgnoreCase(other.getFilePath());
        }
        return false;
    }

    public void setTag(Object tag) {
        tagObject = tag;
    }

    public Object getTag() {
        return tagObject;
    }

}
