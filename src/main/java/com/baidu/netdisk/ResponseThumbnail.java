/*
 * Holds the MD5 of an original image together with up to two thumbnail URLs, and reports when
 * neither URL has any content.
 */
package com.baidu.netdisk;

import com.baidu.netdisk.util.NetDiskUtils;

/**
 * 缓存网络上保存的缩略文件信息
 */
public class ResponseThumbnail {

    /**
     * 原图的文件MD5
     */
    public String md5;
    /**
     * 第一个缩略图的Url
     */
    public String url1;
    /**
     * 第二个缩略图的Url
     */
    public String url2;

    /**
     * 构造函数
     * @param md5 原图的文件MD5
     * @param url1 第一个缩略图的Url
     * @param url2 第二个缩略图的Url
     */
    public ResponseThumbnail(String md5, String url1, String url2) {
        this.md5 = md5;
        this.url1 = url1;
        this.url2 = url2;
    }

    /**
     * 判断两个缩略图Url都是空
     * @return 如果两个缩略图都为null或者空字符串，返回true
     */
    public boolean isNULL() {
        // Both URLs must be empty for true; a single non-empty URL is enough for false, e.g. url1
        // null and url2 non-empty gives false.
        return NetDiskUtils.stringIsEmpty(url1) && NetDiskUtils.stringIsEmpty(url2);
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("ResponseThumbnail = " + "[md5=" + md5 + " url1=" + url1 + " url2=" + url2 + "]");
        return sBuffer.toString();
    }
}
