/*
 * Display model for one file-list entry, built either from a FileItem, always as a folder, or from
 * explicit server fields. Construction fixes the display path, the small and large icon ids and
 * whether the name looks like an image; setters update the rest of the metadata later. Two
 * wrappers are equal exactly when their fileID strings match, and hashCode follows the same
 * string, so collections key them by fileID. The Node attached through setFileData backs
 * getLocalPath and the MD5 check against a copy in the default save directory, so it must be set
 * before those are called.
 */
package com.baidu.netdisk.filesystem;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.regex.Matcher;

/**
 * 文件列表的数据格式, 文件列表的数据格式中增加一个文件数据
 * 
 * @see FileWrapper#setFileData(Node)
 * @see FileWrapper#getFileData()
 */
public final class FileWrapper
{
    /**
     * DEBUG TAG
     */
    private static final String TAG                = "FileWrapper";

    // 文件类型常量
    private static final int    TYPE_IMAGE         = 0;

    /**
     * Defaults to empty, which getDirctoryName returns when filePath has no slash.
     */
    private String              name               = "";

    /**
     * 是否是文件夹
     */
    private boolean             isDir;
    /**
     * 小图url
     */
    private String              url;

    /**
     * 目录用于列表显示
     */
    private String              filePath           = ""; 
    
    private boolean isDirectoryNameChanged = false; // 是否对目录名称进行更改
    /**
     * Server modification time; isItemChanged compares it with another wrapper's.
     */
    private long                server_mTime;
    
    private long                size;
    private String              md5;
    private int                 icon;
    private int                 iconLarge;
    /**
     * Defaults to "0", so wrappers built without an id all compare equal to each other.
     */
    private String              fileID             = "0";
    private boolean isDeleting;
    
    /**
     * 当前文件属性
     * 
     */
    private int                 property           = FileProperty.NONE;

    /**
     * 当前文件类型
     * 
     */
    private int                 type               = FileCategory.NODEFINE;
    /**
     * Written under this object's lock by setLoaded.
     */
    private boolean             loaded;
    
    /**
     * 当前文件名称的远端数据
     * 
     * @see Node
     */
    private Node         fileData;

    public String getLocalPath()
    {
        // Throws NullPointerException if setFileData has not supplied a Node.
        return getFileData().getLocalPath();
    }

    public final boolean isDirectoryNameChanged()
    {
        return isDirectoryNameChanged;
    }

    public final void setDirectoryNameChanged(boolean isDirectoryNameChanged)
    {
        this.isDirectoryNameChanged = isDirectoryNameChanged;
    }

    public final Node getFileData()
    {
        return fileData;
    }

    public final void setFileData(Node fileData)
    {
        this.fileData = fileData;
    }

    public final long getServer_mTime()
    {
        return server_mTime;
    }

    public final void setServer_mTime(long server_mTime)
    {
        this.server_mTime = server_mTime;
    }

    public final void setFileID(String fileID)
    {
        this.fileID = fileID;
    }

    public final String getFileID()
    {
        return fileID;
    }

    public final void setLoaded(boolean loaded)
    {
        synchronized (this)
        {
            this.loaded = loaded;
        }
    }

    /**
     * 设置当前文件类型属性
     * 
     * @param property 文件属性
     * 
     * @see FileProperty
     */
    public void setProperty(int property)
    {
        this.property = property;
    }

    /**
     * 获取当前文件的属性
     * 
     * @return 文件属性
     * @see FileProperty
     */
    public int getProperty()
    {
        return property;
    }

    public final boolean isLoaded()
    {
        return loaded;
    }

    public final void setMd5(String md5)
    {
        this.md5 = md5;
    }

    public final String getMd5()
    {
        // Directories have no content hash, so path and name are joined instead; e.g. filePath
        // "/a" and name "b" give "/ab", while files return the stored md5.
        return isDir() ? getFilePath() + getName() : md5;
    }

    public final String getTag()
    {
        // Appends filePath to getMd5, e.g. a file with md5 "m" in "/a" gives "m/a".
        return getMd5() + getFilePath();
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final int getType()
    {
        return type;
    }

    /** 判断文件是否是图片 */
    public final boolean isImage()
    {
        // True only after isImage(String) matched the name or setType stored TYPE_IMAGE.
        return type == TYPE_IMAGE;
    }

    /**
     * Chooses both icon ids: a directory with a path gets a special icon for "/apps" (with or
     * without trailing slash), for four fixed root folders and for paths starting with the backup
     * prefix, else the plain folder icon. Files, and directories with a null path, get icons by
     * filename lookup, falling back to the unknown icons when the lookup returns 0.
     */
    private void getIcon(String filename, boolean dir, String path){
        if (dir && path != null)
        {
            if (path.equals("/apps") || path.equals("/apps/"))
            {
                icon = R.drawable.icon_list_folder_special;
                iconLarge = R.drawable.icon_list_folder_special_large;
            }
            else if ("/我的照片".equals(path))
            {
                icon = R.drawable.icon_list_pic;
                iconLarge = R.drawable.icon_list_pic_large;
            }
            else if ("/我的视频".equals(path))
            {
                icon = R.drawable.icon_list_video;
                iconLarge = R.drawable.icon_list_video_large;
            }
            else if ("/我的文档".equals(path))
            {
                icon = R.drawable.icon_list_folder_doc;
                iconLarge = R.drawable.icon_list_folder_doc_large;
            }
            else if ("/我的音乐".equals(path))
            {
                icon = R.drawable.icon_list_music;
                iconLarge = R.drawable.icon_list_music_large;
            }
            else if (path.startsWith("/来自："))
            {
                icon = R.drawable.album_backup_list;
                iconLarge = R.drawable.album_backup_grid;
            }
            else
            {
                icon = R.drawable.icon_list_folder;
                iconLarge = R.drawable.icon_list_large_folder;
            }
        }
        else
        {
            icon = WindowsFileTypesDrawables.getFileTypesDrawableId(filename);
            iconLarge = WindowsFileTypesDrawables.getFileTypesDrawableId2(filename);
            if (icon == 0)
            {
                icon = R.drawable.icon_list_unknown;
            }
            if (iconLarge == 0)
            {
                iconLarge = R.drawable.icon_list_large_unknown;
            }
        }
    }
    
    /**
     * Keeps the text after the first ":/", e.g. "/a/:/a/a.png" gives "/a/a.png". Without ":/" the
     * path is returned as is, so a name such as "12:30.txt" keeps its colon; null or empty falls
     * back to name.
     */
    private String getPath(String path){
    	if (!NetDiskUtils.stringIsEmpty(path))
    	{
    		// 取':'之后的部分作为路径
    		int idx = path.indexOf(":/");
    		if (idx != -1)
    		{
    			return path.substring(idx + 1);
    		}
    		return path;
    	}
    	return name;
    }
    
    /**
     * Sets type to TYPE_IMAGE on a match but never resets it, so a non-image name leaves type
     * unchanged.
     */
    private boolean isImage(String name){
    	if (!NetDiskUtils.stringIsEmpty(name))
    	{
    		Matcher match = NetDiskUtils.IMAGE_PATTERN.matcher(name);
    		if (match.find()) // 是图片
    		{
    			type = TYPE_IMAGE;
    			return true;
    		}
    	}
    	return false;
    }

    public FileWrapper()
    {
    }

    public FileWrapper(Node fileData)
    {
    }

	
	/**
	 * Every FileItem becomes a directory with size -1 and empty md5 and url, so getMd5 returns
	 * filePath plus name.
	 */
	public FileWrapper(FileItem fileItem)
	{
		name  = fileItem.getFileName();
		isDir = true;
		url   = "";
		filePath = fileItem.getFilePath();
		size = -1;
		md5 = "";
		isImage(name);
		// Icons are chosen from the cut path: "/apps/" is cut to "/apps" and gets the special
		// icon, while "/a/b" is cut to "/a".
		getIcon(name, true, cutLastSlash(filePath));
		fileID = fileItem.getFileID();
		server_mTime = fileItem.getServer_mTime();
	}
	
    /**
     * @param name 文件名称
     * @param isDir 是否是目录
     * @param size 文件大小
     * @param url 图片地址
     * @param filePath 为了显示，FilePath里面的值需要解析，idx+1处之后为路径 example:
     * /a/:/a/a.png 解析为：/a/a.png
     * @param md5 文件的md5
     * @param fileID 文件id
     */
    public FileWrapper(String name, boolean isDir, long size, String url, String filePath, String md5, String fileID, boolean isDeleting)
    {
        this.name = name;
        this.isDir = isDir;
        this.url = url;
        // Only the stored path is parsed; getIcon below receives the raw argument, so "/x/:/apps"
        // is stored as "/apps" but picks its icon as "/x/:/apps".
        this.filePath = getPath(filePath);
        this.size = size;
        this.md5 = md5;
        isImage(name);
        getIcon(name, isDir, filePath);
        this.fileID = fileID;
        this.isDeleting = isDeleting;
    }

    /**
     * 获取文件名称
     */
    public final String getName()
    {
        return name;
    }

    /** 获取显示用的名称 */
    public final String getDirctoryName(){
        // Shows the last segment of filePath: "/a/b" gives "b", "/a/" gives an empty string, and a
        // null path or one with no slash falls back to name.
        if (filePath == null){
        	return name;
        }
        
        int index = filePath.lastIndexOf("/");
        if (index != -1){
        	return filePath.substring(index + 1);
        }
        return name;
    }
    
    /** 获取排开最后一个/之后的路径 */
    public final String cutLastSlash(String path)
    {
        // Drops the last slash and what follows: "/a/b" gives "/a", "/a" gives an empty string,
        // and a path with no slash is returned unchanged.
        if (path == null)
            return null;
        int index = path.lastIndexOf("/");
        if (index != -1)
        {
            return path.substring(0, index);
        }
        return path;
    }
    
    /** 文件大小 */
    public final long getSize()
    {
        return size;
    }

    /** 缩略图地址 */
    public final String getUrl()
    {
        return url;
    }

    /** 是否是目录 */
    public final boolean isDir()
    {
        return isDir;
    }

    /** 获得文件所在的路径 */
    public final String getFilePath()
    {
        return filePath;
    }

    /** 获得图标 */
    public final int getIcon(int style)
    {
        // Style 0 picks the small icon; any other value picks the large one.
        return style == 0 ? icon : iconLarge;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof FileWrapper)
        {
            FileWrapper item = (FileWrapper) o;
            // Two null ids compare equal; hashCode maps null to the string "null", so it agrees
            // with this.
            return this.fileID == null ? item.fileID == null : this.fileID.equals(item.fileID);
        }
        // For an argument that is not a FileWrapper this falls back to identity comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        String hashString = "" + fileID;
        return hashString.hashCode();
    }

    /**
     * 是否发生了变化
     */
    public boolean isItemChanged(FileWrapper data)
    {
        // Only a strictly later time on the argument counts as a change; equal times do not.
        return server_mTime < data.server_mTime;
    }

    public boolean isDeleting()
    {
        return this.isDeleting;
    }
    
    public void setDeleting(boolean deleteFlag)
    {
        this.isDeleting = deleteFlag;
    }
     
    public boolean isFileExist()
    {
        // Looks only by name in the default save directory, ignoring filePath.
        String path = Setting.getDefaultSaveDir(NetDiskApplication.getInstance());
        File file = FileHelper.getFile(path, this.getName());
        return file.exists();
    }
    
    public boolean isFileMd5Changed()
    {
        // No local copy means no change is reported; otherwise fileData must be non-null to supply
        // the server hash.
        if (isFileExist()) {
            String md5Server = fileData.getTrueMd5();
            String path = Setting.getDefaultSaveDir(NetDiskApplication.getInstance());
            path += "/";
            path += getName();
            String md5Local = FileHelper.getMD5Digest(path);
            // A missing hash on either side counts as changed, as does any mismatch.
            if (md5Server == null || md5Local == null) {
                return true;
            } else if (!md5Server.equals(md5Local)){
                return true;
            } 
        }
        return false;
    }
}
