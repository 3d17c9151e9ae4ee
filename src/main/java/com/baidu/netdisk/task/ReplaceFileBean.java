/*
 * Plain data holder for a file name clash during upload or download: file counts, target folder,
 * one sample clashing name, and the direction, which defaults to download.
 */
package com.baidu.netdisk.task;

public class ReplaceFileBean {
    private static final String TAG = "ReplaceFileBean";

    public static final int TYPE_UPLOAD = 100;
    public static final int TYPE_DOWNLOAD = 101;

    // 修改有md5的文件数量
    public int md5ChangedFilesNum;

    //  全部的文件数量
    public int allFileNum;

    // 存储的路径
    public String destDir;

    // 冲突的文件名(如果有多个文件，选取任意一个即可)
    public String fileName;

    // 上传 or 下载
    public int type = TYPE_DOWNLOAD;
}
