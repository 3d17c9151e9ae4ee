package com.baidu.netdisk.filesystem;

/**
 * Base for file and directory entries. Two nodes are equal when path and filename match, and the
 * hash uses the same two fields. Changing either field while a node sits in a hash set or map key
 * loses it there.
 */
public abstract class Node {
	protected String		file_id					= "0";			// 文件id
	protected String		account_id;										// 账户id
	protected String	filename;										// 文件名称
	protected long		file_size;										// 文件大小
	protected String	s3_handle;										// 文件唯一标识
	protected String	block_list;										// 每一个区块的MD5
	protected long		server_mtime			= 0;							// 服务器修改时间
	protected long		server_ctime;										// 服务器创建时间
	protected long		local_mtime;									// 本地修改时间
	protected long		local_ctime;									// 本地创建时间
	protected String	fullMd5;										// 文件Md5校验码（32位）
	protected String	path;											// 文件的完整路径
	protected String	parentPath;										// 父目录的的路径，包含/ 
	protected String	trueMd5;										// 流文件的Md5校验码（32位）
	protected boolean		is_directory;									// 是否为目录
	protected int		property				= -1;							// 文件属性，-1为默认值
	protected int		category				= -1;							// 文件分类，-1为默认值
	protected boolean		empty;											// 是否为空
	protected boolean		deleted;										// 是否已经被删除
	protected String localPath;

	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public String getTrueMd5() {
		return trueMd5;
	}

	public void setTrueMd5(String trueMd5) {
		this.trueMd5 = trueMd5;
	}

	public final String getBlock_list() {
		return block_list;
	}

	public final void setBlock_list(String block_list) {
		this.block_list = block_list;
	}

	public final long getServer_mtime() {
		return server_mtime;
	}

	public final void setServer_mtime(long server_mtime) {
		this.server_mtime = server_mtime;
	}

	public final int getCategory() {
		return category;
	}

	public final void setCategory(int category) {
		this.category = category;
	}

	/**
	 * 设置文件完整路径
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		// A null path throws at lastIndexOf, after this.path has already been set to null.
		this.path = path;
		// Example: "disk:/a/b.txt" gives index 7 and startindex 4, so parentPath is "/a/" and path
		// becomes "/a/b.txt" (trimmed). Without ":", "/a/b.txt" keeps path as given and parentPath
		// becomes "/a/".
		int index = path.lastIndexOf("/");
		int startindex = path.indexOf(":");
		// A ":" prefix is stripped only when it comes before the first "/" in the path. With no "/" at all,
		// parentPath keeps its previous value and path is stored unchanged.
		if (( index != -1 ) && ( startindex != -1 ) && ( startindex < path.indexOf("/") )) {
			// 路径带有":"前缀时，去掉前缀
			parentPath = path.substring(startindex + 1, index + 1).trim();
			this.path = path.substring(startindex + 1).trim();
		} else {
			if (index > -1) {
				parentPath = path.substring(0, index + 1).trim();
			}
		}
	}

	/**
	 * 获取文件完整路径
	 * 
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 设置文件属性
	 * 
	 * @param property
	 */
	public void setProperty(int property) {
		this.property = property;
	}

	/**
	 * 获取文件属性
	 * 
	 * @return
	 */
	public int getProperty() {
		return property;
	}

	/**
	 * 设置文件名称
	 * 
	 * @param filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * 设置文件名称
	 * 
	 * @param filename
	 */
	public void setFilenameWithoutDecode(String filename) {
		// Stores the name exactly as passed, the same as setFilename.
		this.filename = filename;
	}

	/**
	 * 获取文件名称
	 * 
	 * @return
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 设置文件大小
	 * 
	 * @param file_size
	 */
	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	/**
	 * 获取文件大小
	 * 
	 * @return
	 */
	public long getFile_size() {
		return file_size;
	}

	/**
	 * 设置文件唯一标识
	 * 
	 * @param s3_handle
	 */
	public void setS3_handle(String s3_handle) {
		this.s3_handle = s3_handle;
	}

	/**
	 * 获取文件唯一标识
	 * 
	 * @return
	 */
	public String getS3_handle() {
		return s3_handle;
	}

	/**
	 * 设置是否是目录
	 * 
	 * @param is_directory
	 */
	public void setIs_directory(boolean is_directory) {
		this.is_directory = is_directory;
	}

	/**
	 * 判断是否是目录
	 * 
	 * @return
	 */
	public boolean is_directory() {
		// Reads the same field as isIs_directory.
		return is_directory;
	}

	/**
	 * 设置服务器创建时间
	 * 
	 * @param server_ctime
	 */
	public void setServer_ctime(long server_ctime) {
		this.server_ctime = server_ctime;
	}

	/**
	 * 获取服务器创建时间
	 * 
	 * @return
	 */
	public long getServer_ctime() {
		return server_ctime;
	}

	/**
	 * 设置本地创建时间
	 * 
	 * @param local_ctime
	 */
	public void setLocal_ctime(long local_ctime) {
		this.local_ctime = local_ctime;
	}

	/**
	 * 获取本地创建时间
	 * 
	 * @return
	 */
	public long getLocal_ctime() {
		return local_ctime;
	}

	/**
	 * 设置本地修改时间
	 * 
	 * @param local_mtime
	 */
	public void setLocal_mtime(long local_mtime) {
		this.local_mtime = local_mtime;
	}

	/**
	 * 获取本地修改时间
	 * 
	 * @return
	 */
	public long getLocal_mtime() {
		return local_mtime;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(path + ", name = " + filename);
		sb.append(", ");
		sb.append("size = " + file_size);

		return sb.toString();
	}

	/**
	 * 获取文件的MD5
	 * 
	 * @return
	 */
	public final String getFullMd5() {
		return fullMd5;
	}

	/**
	 * 设置文件的MD5
	 * 
	 * @param fullMd5
	 */
	public final void setFullMd5(String fullMd5) {
		this.fullMd5 = fullMd5;
	}

	/**
	 * 获取account_id
	 * 
	 * @return
	 */
	public final String getAccount_id() {
		return account_id;
	}

	/**
	 * 设置account_id
	 * 
	 * @param account_id
	 */
	public final void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	/**
	 * 获取file_id
	 * 
	 * @return
	 */
	public final String getFile_id() {
		return file_id;
	}

	/**
	 * 设置file_id
	 * 
	 * @param file_id
	 */
	public final void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	/**
	 * 是否为空
	 * 
	 * @return
	 */
	public final boolean isEmpty() {
		return empty;
	}

	/**
	 * 获取父目录地址
	 * 
	 * @return
	 */
	public final String getParentPath() {

		return parentPath;
	}

	/**
	 * 设置父目录地址
	 * 
	 * @param parentPath
	 */
	public final void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	/**
	 * 设置该目录是否为空
	 * 
	 * @param empty
	 */
	public final void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/**
	 * 是否已删除
	 * 
	 * @return
	 */
	public final boolean isDeleted() {
		return deleted;
	}

	/**
	 * 设置该目录是否已删除
	 * 
	 * @param deleted
	 */
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * 获取该目录是否为目录
	 * 
	 * @return
	 */
	public final boolean isIs_directory() {
		return is_directory;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Node) {
			// Both nodes need non-null path and filename, or compareTo throws. Any non-Node falls
			// back to identity comparison.
			return ( path.compareTo(((Node) o).path) == 0 )
					&& ( filename.compareTo(((Node) o).filename) == 0 );
		}
		else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Null fields concatenate as the text "null", so this never throws. Nodes equal under
		// equals always produce the same key.
		String key = path + filename;
		return key.hashCode();
	}
}
