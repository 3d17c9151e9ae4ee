/*
 * Caches a cloud file listing in the SQLite table cachefilelist and reads it back for the UI.
 * Writes are wrapped in SQLiteTask objects and handed to FileListDBHandler.runTransactionAsync:
 * insert or replace, delete by path or by fid, share-property changes and table clearing.
 * Directory or category listings go through runQueryAsync and are read 600 rows at a time, each
 * page posted to a Handler as a FileListBean. The next page is scheduled from inside the current
 * one until a page comes back short or the offset reaches 15000. A task id counter and a cancel
 * map, shared under queryLock, let a caller stop a paged listing between rows and between pages.
 */
package com.baidu.netdisk.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.netdisk.database.handler.FileListDBHandler;
import com.baidu.netdisk.database.handler.SQLiteTask;
import com.baidu.netdisk.filesystem.FileNode;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.info.FileListBean;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.UtilConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 定义FileListCache的数据操作层
 */
public class FileListDBManager {

    /**
     * 每页查询数据的上限，影响数据库查询性能
     */
    private static final int MAX_PAGE_CURSOR_RESULT_COUNT = 600;

    /**
     * 分页查询结果总数的上限
     */
    private static final int MAX_TOTAL_CURSOR_RESULT_COUNT = 15000;

    /**
     * log tag
     */
    private static final String TAG = "FileListCache";
    
    /**
     * Filled by getUpdateNewPropertySql through String.format. The first %s takes the new numeric
     * property and the second the fid with single quotes doubled, so the id stays inside the
     * quoted SQL literal.
     */
    private static final String UPDATE_PROPERTY = "update cachefilelist set file_property =%s where fid= '%s' ;\n";

    /**
     * 唯一实例
     */
    private static FileListDBManager instance = null;

    /**
     * 获取唯一实例
     *
     * @return FileListDBManager实例
     */
    public static FileListDBManager getInstance() {
        // The instance is built on first call. After destroy() nulls the field, the next call
        // builds a fresh manager with empty maps.
        if (instance == null) {
            instance = new FileListDBManager();
        }
        return instance;
    }

    /**
     * Static, so task ids keep growing across instances created after destroy(); the first id
     * issued is 1. It is only changed under queryLock.
     */
    private static long currentQueryTaskId = 0;

    /**
     * 记录文件夹是否已刷新
     */
    private HashMap<String, Boolean> pathToRefreshed = null;
    
    /**
     * Guards currentQueryTaskId and cancelLoadingMap, which are written by callers and read from
     * the async query work.
     */
    private Object queryLock = new Object();
    
    /**
     * 标记任务是否取消
     */
    private HashMap<String, Boolean> cancelLoadingMap = new HashMap<String, Boolean>();
    
    /**
     * Only used to format timestamps in the log lines of updateDBFilesProperty.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");

    private HashMap<String, Integer> defaultFileMap = new HashMap<String, Integer>();
    
    /**
     * 构造函数
     */
    private FileListDBManager() {
        // Filled only through setHasRefreshed and emptied by destroy().
        pathToRefreshed = new HashMap<String, Boolean>();
    }

    /**
     * 销毁实例
     */
    public void destroy() {
        if (pathToRefreshed != null) {
            pathToRefreshed.clear();
        }
        cancelLoadingMap.clear();
        // Nulling the static field makes the next getInstance() create a new manager. A caller
        // that still holds this object keeps working on the cleared maps.
        instance = null;
    }

    /**
     * 设置当前路径是否已经刷新过
     * 
     * @param path 路径
     * @param hasRefreshed 是否刷新过
     */
    public void setHasRefreshed(String path, boolean hasRefreshed) {
        // A later call for the same path overwrites the earlier flag.
        pathToRefreshed.put(path, hasRefreshed);
    }

    /**
     * 当前路径是否已经刷新过，始终返回false
     * 
     * @param path 路径
     * @return false
     */
    public boolean getRefreshed(String path) {
        // Ignores both the path and pathToRefreshed, so every caller sees every path as not yet
        // refreshed.
        return false;
    }
    
    /**
     * 取消任务执行
     * @param taskId 任务Id
     */
    public void cancelTask(long taskId) {
        synchronized (queryLock) {
            // The paged query checks this flag before each row and before posting a result or
            // scheduling the next page. A canceled listing therefore stops sending messages. Any
            // id gets an entry, even one that was never issued.
            cancelLoadingMap.put(String.valueOf(taskId), true);
        }
    }
    
    /**
     * 当前任务是否被取消
     * @param taskId 任务Id
     */
    private final boolean isCurrenTaskCanceled(long taskId) {
        // The map is read under the lock, but the Boolean test is done outside it. An id with no
        // entry, such as one cleared by destroy(), counts as not canceled.
        Object obj;
        synchronized (queryLock) {
            obj = cancelLoadingMap.get(String.valueOf(taskId));
        }
        if (obj != null && (Boolean) obj) {
            return true;
        }
        return false;
    }

    /**
     * 获取刷新的路径
     * @param path 路径
     * @param category category的值
     * @param property property的值
     * @return 刷新的路径
     */
    public String getRefreshDirName(String path, int category, int property) {
        // Builds the key stored in FileListBean.refreshDir. With property -2 and category 3 the
        // result is "/3". With property -2 and category 0 the path is returned unchanged. With
        // property 1 and category 0 the result is "/0:1".
        if (property == -2) {
            if (category > 0) {
                path = "/" + category;
            }
        } else {
            path = "/" + category + ":" + property;
        }
        return path;
    }

 /**
  * 根据指定路径查询其子级文件及目录列表
  * 
  * @param context 上下文
  * @param parentPath 父级路径
  * @param category 文件类型
  * @param property 文件属性
  * @param handler 向UI发送消息的handler
  * @return 查询任务的taskId
  */
    public long queryDBFileList(final Context context, final String parentPath, final int category,
            final int property, final Handler handler) {
        long returnTaskId = 0;
        // The new id is reserved and marked not canceled under the lock, so concurrent callers
        // never share an id. The id is also in the map before any page can check it.
        synchronized(queryLock) {
            currentQueryTaskId++;
            returnTaskId = currentQueryTaskId;
            cancelLoadingMap.put(String.valueOf(currentQueryTaskId), false);
        }
        // Starts at offset 0 and returns at once. Rows reach the handler later, page by page,
        // through the private overload.
        queryDBFileList(context, parentPath, category, property, handler, 0, returnTaskId);
        return returnTaskId;
    }
    
    /**
     * 获取查询所依照的排序规则
     * @return order by子句
     */
    private String getOrderByClause() {
        StringBuilder orderbuffer = new StringBuilder();
        // Builds a CASE that ranks each server_path found in Common.SORTED_LIST by its index; all
        // other rows get SORTED_LIST.length. For entries "a" and "b" the result is "case  when
        // server_path = 'a' then 0 when server_path = 'b' then 1 else 2 end ,isdir desc ,<rule>".
        // The entries are inserted between quotes as they are.
        orderbuffer.append("case ");
        for (int i = 0; i < Common.SORTED_LIST.length; i++) {
            orderbuffer.append(" when ");
            orderbuffer.append("server_path");
            orderbuffer.append(" = '");
            orderbuffer.append(Common.SORTED_LIST[i]);
            orderbuffer.append("' then ");
            orderbuffer.append(i);
        }
        orderbuffer.append(" else ");
        orderbuffer.append(Common.SORTED_LIST.length);
        orderbuffer.append(" end ,");
        orderbuffer.append("isdir");
        orderbuffer.append(" desc ,");
        // Directories sort before files inside each rank. The user's current sort rule comes last,
        // and it must be a valid ORDER BY fragment.
        orderbuffer.append(NetDiskUtils.getCurrentSortRule());
        return orderbuffer.toString();
    }

    /**
     * 执行相关更新操作，分replace和delete两种方式更新。
     * @param context 上下文
     * @param fileItems 要更新的数据
     */
    public void updateFileItemsToDB(final Context context, ArrayList<FileWrapper> fileItems) {
        NetDiskLog.v(TAG, "fileItems size:" + fileItems.size());
        ArrayList<FileWrapper> delFileItems=new ArrayList<FileWrapper>();
        ArrayList<FileWrapper> insertOrReplaceFileItems=new ArrayList<FileWrapper>();
        int size = fileItems.size();
        // Each item is routed by the deleted flag of its node, so every item must carry non-null
        // file data here.
        for (int fileItemsIndex = 0; fileItemsIndex < size; fileItemsIndex++) {
            FileWrapper item = fileItems.get(fileItemsIndex);
            if (item.getFileData().isDeleted()) {
                delFileItems.add(item);
            } else {
                insertOrReplaceFileItems.add(item);
            }
        }
        // The replace task is queued before the delete task. The two go to FileListDBHandler
        // separately, not as one transaction.
        if (insertOrReplaceFileItems.size() > 0) {
            NetDiskLog.v(TAG, "insertOrReplaceFileItems size:" + insertOrReplaceFileItems.size());
            getInstance().insertOrReplace(context, insertOrReplaceFileItems);
        }
        if (delFileItems.size() > 0) {
            NetDiskLog.v(TAG, "delFileItems size:" + delFileItems.size());
            getInstance().removeDeletedItemsByPath(context, delFileItems);
        }
    }
    
    /**
     * 更新文件属性，如文件是否共享等操作
     * @param context 上下文
     * @param dbItems  要更新的文件列表
     * @param isShare 是否是共享操作
     * @param cancel  是否是取消
     */
    public void updateDBFilesProperty(final Context context, ArrayList<FileWrapper> dbItems, boolean isShare, boolean cancel) {
        
        long beginTime = System.currentTimeMillis();
        String begin = sDateFormat.format(new Date(beginTime));
        NetDiskLog.i(TAG,"----------updateDBFilesProperty- begin time:" + begin + " time:" + beginTime);
        final StringBuffer updatePaths = new StringBuffer("");
        final int fsize = dbItems.size();
        final boolean fIsShare = isShare;
        final Context fcontext = context;
        final ArrayList<FileWrapper> fdbItems = dbItems;
        // 在一个事务里面批量更新
        FileListDBHandler.getInstance(context).runTransactionAsync(
                new SQLiteTask() {
                    @Override
                    protected boolean performTransaction(SQLiteDatabase db, Handler handler) {
                        // One UPDATE per item, built from the property the caller holds in memory,
                        // not from the row's current value. Items whose property has no mapping
                        // produce an empty string and are skipped.
                        for (int i = 0; i < fsize; i++) {
                            FileWrapper item = fdbItems.get(i);
                            String sql = getUpdateNewPropertySql(fcontext, item.getFileID(), item.getProperty(), fIsShare, cancel);
                            // updatePaths collects the quoted paths of the items that produced a
                            // statement.
                            if (!sql.equalsIgnoreCase("")) {
                                db.execSQL(sql);
                                updatePaths.append("\"" + item.getFilePath() + "\",");
                            }
                        }
                        return true;
                    }
                });
        long end = System.currentTimeMillis();
        String endStr = sDateFormat.format(new Date(end));
        NetDiskLog.i(TAG,"----------updateDBFilesProperty- end time:"+ endStr + " time:" + (end - beginTime));
    }
    
    /**
     * 获取更新文件属性的更新语句
     * @param context 上下文
     * @param fid  文件Id
     * @param property 原始属性值
     * @param  isShare  是否是共享操作
     * @param  cancel  是否是共享取消操作
     * @return 更新语句，属性无需改变时为空字符串
     */
    private final String getUpdateNewPropertySql(Context context, String fid, int property, boolean isShare, boolean cancel) {
        // Maps the current file_property to the new one. -2 means "no change" and yields an empty
        // statement. Setting with isShare: -1→0, 1→2. Setting without isShare: -1→1, 0→2.
        // Cancelling with isShare: 0→-1, 2→1. Cancelling without isShare: 1→-1, 2→0. Any other
        // input leaves the row untouched.
        int newProperty = -2;
        // In this method, share means isShare is true and the other kind means isShare is false.
        // Sharing adds 1 and the other kind adds 2; cancelling subtracts the same amounts. The
        // guards let each step run only from values where the result lands in the -1..2 range.
        if (cancel) {
            if (isShare && (property == 0 || property == 2)) {
                newProperty = property - 1;
            } else if (!isShare && (property == 1 || property == 2)) {
                newProperty = property - 2;
            }
        } else {
            if (isShare && (property == -1 || property == 1)) {
                newProperty = property + 1;
            } else if (!isShare && (property == -1 || property == 0)) {
                newProperty = property + 2;
            }
        }
        String sql = "";
        if (newProperty != -2) {
            // For fid a'b and a new property 0, the statement reads "update cachefilelist set
            // file_property =0 where fid= 'a''b' ;".
            sql = String.format(UPDATE_PROPERTY, newProperty, String.valueOf(fid).replace("'", "''"));
        }
        return sql;
    }

    /**
     * 获取子目录
     *
     * @param context 上下文
     * @param parentPath 父级路径
     * @return 子目录的Cursor
     */
    public Cursor getFileListPathCursorByParentPath(final Context context, final String parentPath) {
        // Only rows whose parent_path equals the argument exactly are matched, so a trailing slash
        // must match the stored form. The caller owns the returned cursor and must close it.
        final String whereClause = "parent_path=? and isdir =? ";
        final String[] whereArgs = {parentPath, "1"};
        final String orderBy = "file_name asc";
        return FileListDBHandler.getInstance(context).query("cachefilelist", null, whereClause, whereArgs, null, null, orderBy);
    }
    
    /**
     * 插入文件夹
     */
    public void insertFolder(Context context,String parentPath,String path,String filename,String fid,long modify_time){
        // Builds a folder row with category and property -1 and the same time in all four
        // timestamp columns. Columns such as blocklist, file_md5 and file_size are not set, so
        // they take the table defaults.
        ContentValues cv = new ContentValues();
        cv.put("server_path", path);
        cv.put("parent_path", parentPath);
        cv.put("file_name", filename);
        cv.put("isdir", true);
        cv.put("s3_handle", "");
        cv.put("file_category", -1);
        cv.put("file_property", -1);
        cv.put("empty", false);
        cv.put("deleted", false);
        cv.put("server_ctime", modify_time);
        cv.put("server_mtime", modify_time);
        cv.put("client_ctime", modify_time);
        cv.put("client_mtime", modify_time);
        cv.put("fid", fid);
        
        // Uses insert rather than replace. The logged code is whatever FileListDBHandler.insert
        // returns for this row.
        long retcode = FileListDBHandler.getInstance(context).insert("cachefilelist", null, cv);
        NetDiskLog.i(TAG,"insert"+fid+" "+retcode);
    }

    /**
     * 把数据插入或者更新到数据库里，和diff对比使用
     * @param context
     * @param items Item列表
     */
    public void insertOrReplace(Context context, final ArrayList<FileWrapper> items) {
        // db.replace is SQLite's INSERT OR REPLACE. An incoming row that clashes with a unique
        // constraint replaces the stored row instead of adding a second one.
        FileListDBHandler.getInstance(context).runTransactionAsync(new SQLiteTask() {

            @Override
            protected boolean performTransaction(SQLiteDatabase db, Handler handler) {

                int size = items.size();

                try {
                    for (int i = 0; i < size; i++) {
                        ContentValues cv = new ContentValues();
                        FileWrapper item = items.get(i);
                        Node data = item.getFileData();
                        // An item without node data is logged and skipped, and the rest of the
                        // batch is still written.
                        if (data == null) {
                            NetDiskLog.i(TAG,"insertOrReplace---data null-");
                            continue;
                        }
                        cv.put("server_path", data.getPath());
                        cv.put("parent_path", data.getParentPath());
                        cv.put("file_name", data.getFilename());
                        cv.put("blocklist", data.getBlock_list());
                        cv.put("file_md5", data.getFullMd5());
                        cv.put("file_size", data.getFile_size());
                        cv.put("isdir", data.is_directory());
                        cv.put("s3_handle", data.getS3_handle());
                        cv.put("file_category", data.getCategory());
                        cv.put("file_property", data.getProperty());
                        cv.put("empty", data.isEmpty());
                        cv.put("deleted", data.isDeleted());
                        cv.put("server_ctime", data.getServer_ctime());
                        cv.put("server_mtime", data.getServer_mtime());
                        cv.put("client_ctime", data.getLocal_ctime());
                        cv.put("client_mtime", data.getLocal_mtime());
                        cv.put("fid", data.getFile_id());
                        cv.put("file_true_md5", data.getTrueMd5());
                        cv.put("local_path", data.getLocalPath());
                        
                        // Every column is taken from the node, including deleted, so a node marked
                        // deleted that reaches this method is stored with that flag.
                        db.replace("cachefilelist", null, cv);

                    }

                } catch (Exception e) {
                    // Any exception ends the batch. The current user's diff_cursor is set back to
                    // the stored pre_diff_cursor value, or null if there is none. The task then
                    // returns false to the handler.
                    NetDiskLog.e(TAG, "file diff refresh db failed " + e.getMessage());
                    UtilConfig.putString(AccountUtils.getUsername()+"diff_cursor", UtilConfig.getString(AccountUtils.getUsername()+"pre_diff_cursor", null));
                    UtilConfig.commit();
                    return false;
                }
                return true;
            }
        });
    }


    /**
     * 插入本地信息到数据库
     * @param context 上下文
     * @param fid 文件Id
     * @param md5 文件的Md5Code
     * @param localPath 文件的local路径
     */
	public void insertMd5ByFid(Context context, String fid, String md5, String localPath) {
		// Changes only the md5 and local path columns of rows whose fid matches. It writes nothing
		// when no row matches. It calls FileListDBHandler.update directly instead of queuing a
		// SQLiteTask.
		ContentValues cv = new ContentValues();
		cv.put("file_true_md5", md5);
		cv.put("local_path", localPath);

		String whereClause = "fid=?";
		String[] whereArgs = { fid };
		FileListDBHandler.getInstance(context).update(
				"cachefilelist", cv, whereClause, whereArgs);
	}

    /**
     * 清空FileList数据库表
     * @param context 上下文
     */
    public void clearCacheFileListTable(Context context) {
        // Clearing is queued like the other writes, so the rows may still be present right after
        // this returns.
        clearTable(context, "cachefilelist");
    }

    /**
     * 判断路径是否存在，不存在得话发送handler 通知无该文件或者目录
     * @param context
     * @param serverPath
     * @param myHandler
     */
    public void isPathExists(final Context context, final String serverPath, final Handler myHandler) {
        // If an argument is missing, no message is ever sent, so the caller gets no answer at all.
        if (context == null || TextUtils.isEmpty(serverPath) || myHandler == null) {
            return;
        }
        FileListDBHandler.getInstance(context).runTransactionAsync(
                new SQLiteTask() {
                    // The handler passed to performTransaction is ignored; the answer goes to
                    // myHandler.
                    @Override
                    protected boolean performTransaction(SQLiteDatabase db, Handler handler) {
                        final String selection = "server_path = ? ";
                        final String[] selectionArgs = {serverPath};
                        Cursor cursor = db.query("cachefilelist",
                                null,
                                selection,
                                selectionArgs,
                                null,
                                null,
                                null);
                        try {
                            NetDiskLog.v(TAG, "count=" + cursor.getCount());
                            // what 1 means at least one row has this exact server_path, and what
                            // -1 means none has.
                            if (cursor.getCount() > 0) {
                                myHandler.obtainMessage(1).sendToTarget();
                            } else {
                                myHandler.obtainMessage(-1).sendToTarget();
                            }
                        } catch (Exception e) {
                            NetDiskLog.e(TAG, e.getMessage());
                        } finally {
                            cursor.close();
                        }
                        return true;
                    }
                }
        );
    }
    
    /**
     * 根据路径获取文件Md5值
     * @param context 上下文
     * @param serverPath  文件路径
     * @return 返回与该路径匹配的Md5值
     */
    public static String getFileMd5ByPath(Context context, String serverPath) {
        // Runs synchronously on the calling thread. It returns file_md5 from the first matching
        // row, or null when there is no match or the read throws.
        String fileMd5 = null;
        final String whereClause = "server_path=?";
        final String[] whereArgs = { serverPath };

        Cursor cursor = FileListDBHandler.getInstance(context).query("cachefilelist", new String[] { "file_md5" }, whereClause, whereArgs, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                fileMd5 = cursor.getString(0);
            }
        } catch (Exception e) {
            NetDiskLog.e("getFileMd5ByPath error", e.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return fileMd5;
    }

    public void removeDeletedItemsByPath(final Context context,
                             ArrayList<FileWrapper> items) {
    	final StringBuffer deleteParentPath = new StringBuffer();
        int size = items.size();
        final List<String> serverPathList = new ArrayList<String>();
        final List<String> parentPathList = new ArrayList<String>();
        // Every item with a non-empty path is deleted by exact server_path. A directory also adds
        // a LIKE pattern that removes everything stored beneath it. Items without a path are only
        // logged.
        for (int i = 0; i < size; i++) {
            FileWrapper item = items.get(i);
            if (item.getFilePath() != null && !"".equals(item.getFilePath())) {
    	            serverPathList.add(item.getFilePath());
    	            if (item.isDir()) {
    	                String path = item.getFilePath();
    	                if (!path.endsWith("/")){
    	                    path = path + "/" ;
    	                }
    	                // Backslashes are doubled first, so the escapes added for % and _ are not
    	                // escaped again. For example, the directory /a_b becomes "/a\_b/%". That
    	                // pattern matches parent_path at any depth under /a_b/ but not under
    	                // /a_bc/.
    	                parentPathList.add(path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
    	            }
            } else {
                NetDiskLog.v(TAG, "The path of file is null.");
            }
        }

        NetDiskLog.v(TAG, "serverPathList.size:" + serverPathList.size() + "parentPathList.size:" + parentPathList.size());
        // No task is queued when nothing usable was collected.
        if (serverPathList.size() != 0 || parentPathList.size() != 0) {
            FileListDBHandler.getInstance(context).runTransactionAsync(
                    new SQLiteTask() {
                        @Override
                        protected boolean performTransaction(SQLiteDatabase db, Handler handler) {
                            try {
                                // 删除文件
                                for(String whereArg : serverPathList) {
                                    final String whereClause = "server_path = ? ";
                                    final String[] whereArgs = { whereArg };
                                    // Exact-path deletes run first and remove the items' own rows.
                                    db.delete("cachefilelist", whereClause, whereArgs);
                                }
                                // 删除文件夹内的所有文件及子文件夹
                                for(String whereArg : parentPathList) {
                                    // The escape clause makes the backslashes added above literal
                                    // markers, so % and _ inside a directory name match only
                                    // themselves.
                                    final String whereClause = "parent_path like ? escape '\\' ";
                                    final String[] whereArgs = { whereArg };
                                    db.delete("cachefilelist", whereClause, whereArgs);
                                }
                            } catch (Exception e) {
                                NetDiskLog.e(TAG, "file diff delete db failed " + e.getMessage());
                                // A failed delete restores the current user's diff_cursor from
                                // pre_diff_cursor, as the replace path does.
                                UtilConfig.putString(AccountUtils.getUsername()+"diff_cursor", UtilConfig.getString(AccountUtils.getUsername()+"pre_diff_cursor", null));
                                UtilConfig.commit();
                                return false;
                            }
                            return true;
                        }
                    });
        }
    }
    
    /**
     * 删除items，根据文件Id删除
     * @param context 上下文
     * @param items 要删除的item列表
     */
    public void removeDeletedItemsById(
            final Context context, ArrayList<FileWrapper> items) {
        final StringBuffer deleteIds = new StringBuffer();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FileWrapper item = items.get(i);
            // Each id adds the text " or fid='<id>' " with single quotes doubled. A null id
            // becomes the literal text null.
            deleteIds.append( " or "+"fid" + "='"+String.valueOf(item.getFileID()).replace("'", "''")+"' ");
        }
        if (deleteIds.length()>0) {
            // Drops the leading " or" (three characters). Ids 7 and 9 give " or fid='7'  or
            // fid='9' ", which becomes " fid='7'  or fid='9' ". An empty list leaves the buffer
            // empty, so no statement is built.
            deleteIds.delete(0, 3);
            final String sql = "delete from " + "cachefilelist"
                    + " where " + deleteIds.toString();
            NetDiskLog.v(
                    TAG,
                    "removeDeletedItemsById.sql:" + sql);
            FileListDBHandler.getInstance(context).runTransactionAsync(
                    new SQLiteTask() {
                        @Override
                        protected boolean performTransaction(SQLiteDatabase db, Handler handler) {
                            // All the ids are removed by one statement, in one queued task.
                            db.execSQL(sql);
                            return true;
                        }
                    });
        }
    }


    /**
     * 清空表名为tableName的表
     * 
     * @param context 上下文
     * @param tableName 表名
     */
    private void clearTable(Context context, final String tableName) {
        FileListDBHandler.getInstance(context).runTransactionAsync(
                new SQLiteTask() {
                    @Override
                    protected boolean performTransaction(SQLiteDatabase db, Handler handler) {
                        // A null where clause deletes every row of the table.
                        db.delete(tableName, null, null);
                        return true;
                    }
                });
    }
    
    /**
     * 本地数据库更新查询接口
     * @param context 上下文
     * @param parentPath 路径
     * @param category 文件类型
     * @param property 文件属性
     * @param handler 向UI发送消息的handler
     * @param currentIndex 分页查询的当前页面的起始位置
     * @param taskId 当前查询任务的taskId
     */
    private void queryDBFileList(final Context context, final String parentPath, final int category,
            final int property, final Handler handler, final int currentIndex,final long taskId) {       
        
        // These copies are captured by the anonymous task. Each page is a separate task that
        // carries its own offset.
        final String fparentPath = parentPath;
        final int fcurrentIndex = currentIndex;
        final long freturnTaskId = taskId;
        
        FileListDBHandler.getInstance(context).runQueryAsync(
                new SQLiteTask() {
                    @Override
                    protected boolean performQuery(SQLiteDatabase db, Handler handler) {
                        
                        // A new formatter is made on each page; it shadows the field and is used
                        // only for logs.
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
                        long beginTime = System.currentTimeMillis();
                        String begin = sDateFormat.format(new Date(beginTime));
                        NetDiskLog.i(TAG,"----------queryDBFileList--parentPath:" + fcurrentIndex +fparentPath + " " + category + " " + property + " begin time:" + begin + " time:" + beginTime);
                        ArrayList<Node> data_list = new ArrayList<Node>();
                        ArrayList<Node> resultSet = new ArrayList<Node>();
                        Cursor cursor = null;
                        boolean hasMoreResult = false;
                        String vfparentPath = fparentPath;
                        int vfcurrentIndex = fcurrentIndex;
                        FileListBean bean = new FileListBean();
                        bean.refreshDir = getRefreshDirName(vfparentPath, category, property);
                        try {
                            HashSet<String> sidSet = new HashSet<String>();
                            String whereClause = null;
                            String[] whereArgs = null;
                            final String orderBy = getOrderByClause();
                            // SQLite's "offset,count" form of LIMIT. The third page, for example,
                            // uses "1200,600".
                            final String limit = vfcurrentIndex + "," + MAX_PAGE_CURSOR_RESULT_COUNT;
                            boolean hasFilter = false;
                            // A category listing returns files from the whole table, with no
                            // parent_path condition. With a property filter, rows whose
                            // file_property is the requested value or 2 are included.
                            if (category > 0) {
                                if (property != -2) {
                                    whereClause = "isdir=? and file_category =? and file_property in(?,? ) ";
                                    whereArgs = new String[] {"0", String.valueOf(category), String.valueOf(property), String.valueOf(2)};
                                    cursor = db.query("cachefilelist", null, whereClause, whereArgs, null, null, orderBy, limit);
                                    NetDiskLog.i(TAG,"----------queryDBFileList--category-property--  " + whereClause + " " + whereArgs + " limit:" + limit);
                                } else {
                                    whereClause = "isdir=? and file_category=?";
                                    whereArgs = new String[] {"0", String.valueOf(category)};
                                    cursor = db.query("cachefilelist", null, whereClause, whereArgs, null, null, orderBy, limit);
                                    NetDiskLog.i(TAG,"----------queryDBFileList--property--  " + whereClause + " " + whereArgs + " limit:" + limit);
                                }
                            } else {
                                // Without a category, the listing is either the children of one
                                // directory or a table-wide property filter.
                                ArrayList<String> list = new ArrayList<String>();
                                whereClause = "";
                                if (property != -2) {
                                    whereClause += " file_property in(?,? )";
                                    list.add(String.valueOf(property));
                                    list.add(String.valueOf(2));
                                }

                                // Normalizes the path so it matches parent_path stored with a
                                // trailing slash. For example, "" becomes "/" and "/docs" becomes
                                // "/docs/".
                                if (vfparentPath.equalsIgnoreCase("")) {
                                    vfparentPath = "/";
                                }
                                if (!vfparentPath.endsWith("/")) {
                                    vfparentPath = vfparentPath + "/";
                                }

                                // A property filter at the root queries the whole table with no
                                // parent_path condition. It also loads the directory set used
                                // below to drop nested matches.
                                if (property != -2 && vfparentPath.equalsIgnoreCase("/") ) {
                                    hasFilter = true;
                                    sidSet = getDirectorySet(context, property);
                                } else {
                                    // The path argument is added after the optional property
                                    // values, so its position matches the order of the
                                    // placeholders in whereClause.
                                    list.add(vfparentPath);

                                    if (property != -2) {
                                        whereClause += " and ";
                                    }

                                    whereClause += "parent_path=?";
                                }                                
                                whereArgs = (String[]) list.toArray(new String[0]);
                                cursor = db.query("cachefilelist", null, whereClause, whereArgs, null, null, orderBy, limit);
                                NetDiskLog.i(TAG,"----------queryDBFileList--path--  " + whereClause + " " + whereArgs + " limit:" + limit);
                            }
                            // The LIMIT keeps count at or below 600.
                            int count = cursor.getCount();
                            long midTime= System.currentTimeMillis();
                            String middle = sDateFormat.format(new Date(midTime));
                            NetDiskLog.i(TAG,"----------queryDBFileList---  middle----cursor count: "+count + "middle_time:" + middle + "limit:" + limit + " time:" + midTime + " cost:" + (midTime - beginTime));
                            // A full page means more rows may follow. A directory with exactly 600
                            // rows therefore triggers one more page; that page comes back empty
                            // and posts message 2.
                            if (count >= MAX_PAGE_CURSOR_RESULT_COUNT) {
                                hasMoreResult = true;
                            } else {
                                hasMoreResult = false;
                            }
                            // The cancel flag is checked before each row. A canceled listing stops
                            // reading and, through the checks below, posts nothing more.
                            while (cursor.moveToNext() && !isCurrenTaskCanceled(freturnTaskId)) {
                                Node data = new FileNode();
                                data.setFile_id(cursor.getString(cursor.getColumnIndex("fid")));
                                String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
                                String parPath = cursor.getString(cursor.getColumnIndex("parent_path"));

                                // 跳过位于已按属性筛选的目录下的条目
                                if (hasFilter && parPath != null) {
                                    if (!parPath.endsWith("/")) {
                                        parPath = parPath + "/";
                                    }
                                    // A row is skipped when its parent directory is in the set, so
                                    // only the top-most matching entries are listed.
                                    if (sidSet.contains(parPath)) {
                                        continue;
                                    }
                                }
                                data.setPath(serverPath);
                                data.setIs_directory(cursor.getInt(cursor.getColumnIndex("isdir")) == 0 ? false : true);
                                data.setFilename(cursor.getString(cursor.getColumnIndex("file_name")));
                                data.setBlock_list(cursor.getString(cursor.getColumnIndex("blocklist")));
                                data.setFullMd5(cursor.getString(cursor.getColumnIndex("file_md5")));
                                // The stored parent path is the normalized path that was
                                // requested, not the row's own parent_path. For category listings
                                // it is the caller's path unchanged.
                                data.setParentPath(vfparentPath);
                                data.setFile_size(cursor.getLong(cursor.getColumnIndex("file_size")));
                                data.setS3_handle(cursor.getString(cursor.getColumnIndex("s3_handle")));
                                data.setProperty(cursor.getInt(cursor.getColumnIndex("file_property")));
                                data.setServer_mtime(cursor.getLong(cursor.getColumnIndex("server_mtime")));
                                data.setTrueMd5(cursor.getString(cursor.getColumnIndex("file_true_md5")));
                                data_list.add(data);
                            }
                            long endTime = System.currentTimeMillis();
                            String end = sDateFormat.format(new Date(endTime));
                            NetDiskLog.i(TAG,"----------queryDBFileList---  resultSet----count: "+ data_list.size() + "end_time:" + end + " cost:" + (endTime - beginTime) + " time:" + endTime);
                            if (handler != null) {
                                bean.data_list = data_list;
                                // Message 0 carries an intermediate page. state is set to 1 only
                                // on the first page.
                                if (hasMoreResult && !isCurrenTaskCanceled(freturnTaskId)) {
                                    if (vfcurrentIndex == 0) {
                                        bean.state = 1;
                                    }
                                    handler.sendMessage(handler.obtainMessage(0, bean));
                                    vfcurrentIndex += MAX_PAGE_CURSOR_RESULT_COUNT;
                                    // Offsets run 0, 600, …, 14400, so at most 25 pages are read.
                                    // When the cap stops the listing, the last message is a 0 and
                                    // no 2 or 4 follows.
                                    if(vfcurrentIndex<MAX_TOTAL_CURSOR_RESULT_COUNT){
                                        // The next page gets the normalized path and the same task
                                        // id, so cancelling that id stops every later page.
                                        queryDBFileList(context, vfparentPath, category, property, handler, vfcurrentIndex, freturnTaskId);
                                        NetDiskLog.i(TAG,"----------queryDBFileList----  next page querey" + vfcurrentIndex);
                                    }else{
                                        NetDiskLog.i(TAG,"----------queryDBFileList----  too much. over " + MAX_TOTAL_CURSOR_RESULT_COUNT +" count .next skip,no compare to delete");
                                    }
                                } else if (!isCurrenTaskCanceled(freturnTaskId)){
                                    // 如果查询的结果只有一次，可以直接刷新数据
                                    if (vfcurrentIndex == 0) {
                                        NetDiskLog.i(TAG,"----------queryDBFileList----  small result count" + data_list.size());
                                        handler.sendMessage(handler.obtainMessage(4, bean));
                                    } else {
                                        NetDiskLog.i(TAG,"----------queryDBFileList----   result count "+(count+vfcurrentIndex));
                                        handler.sendMessage(handler.obtainMessage(2, bean));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (handler != null) {
                                bean.data_list = data_list;
                                if (hasMoreResult && !isCurrenTaskCanceled(freturnTaskId)) {
                                    handler.sendMessage(handler.obtainMessage(0, bean));
                                    vfcurrentIndex += MAX_PAGE_CURSOR_RESULT_COUNT;
                                    if(vfcurrentIndex<MAX_TOTAL_CURSOR_RESULT_COUNT){
                                        queryDBFileList(context, vfparentPath, category, property, handler, vfcurrentIndex, freturnTaskId);
                                    }
                                } else if (!isCurrenTaskCanceled(freturnTaskId)){
                                    // 如果查询的结果只有一次，可以直接刷新数据
                                    if (vfcurrentIndex == 0) {
                                        handler.sendMessage(handler.obtainMessage(4, bean));
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(2, bean));
                                    }
                                }
                            }                            
                        } finally {
                            if (cursor != null) {
                                // Each page closes its own cursor before the task returns.
                                cursor.close();
                            }
                        }
                        // Returns true even when the query failed.
                        return true;
                    }
                }, handler);
    }
    
    /**
     *  获取指定属性的目录集合
     * @param context 上下文
     * @param property 文件属性
     * @return 目录路径集
     */
    private HashSet<String> getDirectorySet(final Context context,final int property) {
        // Finds directories whose property is the requested value or 2.
        String whereClause = "isdir = ? and file_property in(?,? ) ";
        String[] whereArgs = {"1", String.valueOf(property), String.valueOf(2)};

        HashSet<String> set = new HashSet<String>();
        Cursor cursor = null;
        try {
            // This runs a separate synchronous query through FileListDBHandler, not through the db
            // that the calling page is using.
            cursor = FileListDBHandler.getInstance(context).query("cachefilelist", null, whereClause, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("server_path"));
                // Only paths that contain ':' are used. The key is the text after the first ':'
                // with a trailing slash, so "x:/a" gives "/a/". Paths without ':' never enter the
                // set.
                int index = filePath.indexOf(":");
                if (index != -1) {
                    String dirName = filePath.substring(index + 1);
                    if (!dirName.endsWith("/")) {
                        dirName = dirName + "/";
                    }

                    // A HashSet already ignores a duplicate, so this check only avoids a second
                    // add.
                    if (!set.contains(dirName)) {
                        set.add(dirName);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }

}
