/*
 * Models one entry in the file picker: a file on disk, a directory given as a stored path string,
 * or a storage-root shortcut for phone memory, SD card or net disk. Each constructor fills the
 * name, path, type and display name in its own way. The File constructor delegates to init, which
 * reads size and modification time from disk and picks a FileType from the MIME type the
 * application reports for the name. Size and modification time are boxed and may stay null, so
 * their getters fall back to 0.
 */
package com.baidu.netdisk.pickfile;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.io.IOException;

public class FileItem {

    /**
     * Values kept through setMediaType and getMediaType; nothing in this class branches on them.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;  //图片多选

    public static final int MEDIA_TYPE_VIDEO = 1;   //视频多选

    public enum FileLocation {
        EPhoneMemory, ESdCard, EWebDisk, EUnknown
    };

    public enum FileType {
        EAudio, EVideo, EImage, EDocument, EInstallPackage, EDirectory, EOthers
    };

    /**
     * mShowName is the label shown in the list and can differ from mFileName, as it does for
     * storage roots.
     */
    private String mFileName, mShowName;//文件名称
    protected String mFilePath;
    /**
     * Stays "0" until setFileID is called; no constructor sets it.
     */
    private String fileID = "0";

    private int mIcon, mMediaType;

    /**
     * 文件类型，目录，图片等
     */
    private FileType mFileType = FileType.EOthers;

    /**
     * 文件大小
     */
    private Long mFileSize;

    /**
     * 文件修改时间
     */
    private Long mLastModifiedTime ;

    /**
     * Kept apart from mLastModifiedTime and only reached through its accessors; no constructor
     * fills it.
     */
    private long server_mTime;

    public FileItem(File aFile) {
        init(aFile);
    }

    /**
     * Builds a directory entry from a slash-separated string. For "/a/b/c" the name is "c", the
     * text after the last slash, and the path is "/a/b/c/", taken from the first slash with a
     * trailing slash added. Text before the first slash is dropped, so "x/y" gives the path "/y/".
     * "/a/b/" leaves the name null but sets the path to "/a/b/", and with no slash both fields
     * stay null.
     */
    public FileItem(String dbDirectoryPath) {
        int fistIndex = dbDirectoryPath.indexOf("/");
        int index = dbDirectoryPath.lastIndexOf("/");
        if (index != -1 && index + 1 < dbDirectoryPath.length()) {
            mFileName = dbDirectoryPath.substring(index + 1);
        }
        if (fistIndex != -1 && fistIndex + 1 < dbDirectoryPath.length()) {
            mFilePath = dbDirectoryPath.substring(fistIndex);
            if(!mFilePath.endsWith("/")){
                mFilePath += "/";
            }
        }
        // 目录
        mFileType = FileType.EDirectory;
        // The display name is null whenever no file name was found above.
        mShowName = mFileName;
    }

    /**
     * Builds a storage-root shortcut whose display name is a localized label chosen by location;
     * EUnknown leaves it null. The modification time is the moment of construction, not a value
     * read from disk.
     */
    public FileItem(String aFilePath, String aFileName, FileLocation aLocation) {
        mFilePath = aFilePath;
        mFileName = aFileName;
        mFileType = FileType.EDirectory;
        mLastModifiedTime = System.currentTimeMillis();
        switch (aLocation) {
            case EPhoneMemory:
                mShowName = NetDiskApplication.getInstance().getString(R.string.phone);
                break;
            case ESdCard:
                mShowName = NetDiskApplication.getInstance().getString(R.string.sdcard);
                break;
            case EWebDisk:
                mShowName = NetDiskApplication.getInstance().getString(R.string.netdisk);
                break;
            default:
                break;
        }
    }
    /**
     * Reads the same field as getFilePath; both accessor pairs share mFilePath.
     */
    public final String getmFilePath() {
        return mFilePath;
    }

    public final void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public final long getServer_mTime() {
        return server_mTime;
    }

    public final void setServer_mTime(long server_mTime) {
        this.server_mTime = server_mTime;
    }
    public final void setFileID(String fileID){
        this.fileID = fileID;
    }
    public final String getFileID(){
        return fileID;
    }

    /**
     * A null file leaves every field unchanged. If the canonical path cannot be resolved, the
     * error is printed and mFilePath keeps its earlier value. Directories get no size. For files,
     * MIME prefixes "image" and "video" map to EImage and EVideo, and the Android package-archive
     * type maps to EInstallPackage. Any other or unknown type becomes EOthers, so EAudio and
     * EDocument are never assigned here.
     */
    public void init(File aFile) {
        if (aFile != null) {
            mFileName = aFile.getName();
            mLastModifiedTime = aFile.lastModified();
            try {
                mFilePath = aFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (aFile.isDirectory()) {
                mFileType = FileType.EDirectory;
            } else {
                mFileSize = aFile.length();
                String mimetype = ((NetDiskApplication) NetDiskApplication.getInstance())
                        .getMimeType(mFileName);
                if (mimetype != null) {
                    if (mimetype.startsWith("image")) {
                        mFileType = FileType.EImage;
                    } else if (mimetype.startsWith("video")) {
                        mFileType = FileType.EVideo;
                    } else if (mimetype
                            .equals("application/vnd.android.package-archive")) {
                        mFileType = FileType.EInstallPackage;
                    } else {
                        mFileType = FileType.EOthers;
                    }
                } else {
                    mFileType = FileType.EOthers;
                }
            }
            mShowName = mFileName;
        }
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public String getShowName() {
        return mShowName;
    }

    protected void setShowName(String name) {
        mShowName = name;
    }

    public FileType getFileType() {
        return mFileType;
    }

    protected void setFileType(FileType type) {
        mFileType = type;
    }

    public String getFilePath() {
        return mFilePath;
    }

    protected void setFilePath(String path) {
        mFilePath = path;
    }

    public String getFileName() {
        return mFileName;
    }

    protected void setFileName(String name) {
        mFileName = name;
    }

    /**
     * Returns 0 when no size was recorded, for example for directories.
     */
    public long getFileSize() {
        return mFileSize == null ? 0L : mFileSize;
    }

    protected void setFileSize(long size) {
        mFileSize = size;
    }

    public long getFileLastModifiedTime() {
        return mLastModifiedTime == null ? 0L : mLastModifiedTime;
    }

    protected void setLastModifiedTime(long tm) {
        mLastModifiedTime = tm;
    }
    
    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int aIcon) {
        mIcon = aIcon;
    }

    /**
     * 获取该文件所在文件夹
     * 
     * @return 文件所在文件夹绝对路径
     */
    public String getParentPath() {
        // Works on the path text alone: "/a/b/c" gives "/a/b", whether or not the file exists.
        return new File(mFilePath).getParentFile().getAbsolutePath();
    }

}
