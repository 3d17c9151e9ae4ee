/*
 * Keeps a per-account list of local media files in the "albuminfo" table through TaskDBHandler,
 * and every query and delete here filters on Common.ACCOUNT_ID. openAlbumDB returns a cursor,
 * newest date first, whose columns match the *_COLUMN_INDEX constants, and loadFromCursor reads
 * one row of it at a time. addRecord calls checkExist first, so each local path is stored once per
 * account. The two query helpers gather the stored paths into sets, and clearAll empties the
 * current account's rows.
 */
package com.baidu.netdisk.database.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.netdisk.database.handler.TaskDBHandler;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.WindowsFileTypesDrawables;

import java.util.HashSet;

public class AlbumDBManager {
    /**
     * These indexes are positions in ALBUM_PROJECTION, with _id at 0, so reordering that array
     * means updating them too.
     */
    public final static int ACCOUNT_COLUMN_INDEX = 1;
    public final static int LOCAL_URL_COLUMN_INDEX = 2;
    public final static int REMOTE_URL_COLUMN_INDEX = 3;
    public final static int DATE_COLUMN_INDEX = 4;
    public final static int SIZE_COLUMN_INDEX = 5;
    private static final String TAG = "AlbumDB";
    /**
     * Binds the local path first and the account id second, matching the argument order checkExist
     * passes.
     */
    private static final String selection = "local_url = ? and account_id = ?";
    private final static String ALBUM_PROJECTION[] = new String[] { "_id", "account_id", "local_url", "remote_url", "date",
            "size" };

    /**
     * Returns the current account's rows newest first, or null if the query throws, so callers
     * must check for null and close the cursor they receive.
     */
    public synchronized static Cursor openAlbumDB() {
        Cursor cursor = null;

        try {
            int accountId = Common.ACCOUNT_ID;
            cursor = TaskDBHandler.getInstance().query("albuminfo", AlbumDBManager.ALBUM_PROJECTION,
                    "account_id=? ", new String[] { String.valueOf(accountId) }, null, null,
                    "date desc");

        } catch (Exception e) {
            NetDiskLog.w(TAG, "getAlbumDBCursor ERROR:" + e.toString());
            return null;
        }
        return cursor;
    }

    public synchronized static MediaFileItem loadFromCursor(Cursor cursor) {
        MediaFileItem item = null;
        // Columns are read by position, so the cursor must come from openAlbumDB's projection and
        // already sit on a row.
        final String local_url = cursor.getString(AlbumDBManager.LOCAL_URL_COLUMN_INDEX);// 本地文件路径
        final String remote_url = cursor.getString(AlbumDBManager.REMOTE_URL_COLUMN_INDEX);// 网盘文件路径
        final long date = cursor.getLong(AlbumDBManager.DATE_COLUMN_INDEX);// 时间
        long size = cursor.getLong(AlbumDBManager.SIZE_COLUMN_INDEX);// 大小
        
        // Only files under a DCIM folder become album items
        if(local_url.indexOf("DCIM") != -1){
        	item = MediaFileItem.create(local_url, remote_url, date, size );
        }

        return item;
    }

    /**
     * Returns the new row id, or -1 without inserting when the path is already recorded for this
     * account.
     */
    synchronized public static long addRecord(MediaFileItem item) {
        long taskId = -1;
        if (!checkExist(item.getFilePath())) {
            NetDiskLog.v(TAG, "local_url" + item.getFilePath());
            ContentValues values = new ContentValues();
            values.put("account_id", Common.ACCOUNT_ID);
            values.put("local_url", item.getFilePath());
            values.put("remote_url", item.getRemoteUrl());
            values.put("size", item.getFileSize());
            values.put("date", item.getFileLastModifiedTime());
            taskId = TaskDBHandler.getInstance().insert("albuminfo", null, values);
            NetDiskLog.i(TAG, "taskId insert  errroCode" + taskId + " " + item.getFilePath());
        }
        return taskId;
    }

    /**
     * Deletes only when the id also belongs to the current account; returns the rows removed, 0
     * for an unknown id or another account's row.
     */
    public synchronized static int deleteRecord(int id) {
        return TaskDBHandler.getInstance().delete("albuminfo",
                "_id=? and account_id = ?", new String[] { String.valueOf(id), Common.ACCOUNT_ID + "" });
    }

    /**
     * A null path returns false without querying, and a query exception is logged and also returns
     * false, so addRecord treats a failed lookup as an absent path.
     */
    public synchronized static boolean checkExist(String url) {
        if (url == null)
            return false;
        try {
            Cursor cursor = TaskDBHandler.getInstance().query("albuminfo", projection, selection,
                    new String[] { url, Common.ACCOUNT_ID + "" }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        NetDiskLog.d(TAG, "checkExist return true");
                        return true;
                    }
                } finally {
                    // Runs even on the early true return, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, "checkExist error:" + e.toString());
        }
        return false;
    }

    /**
     * Single local_url column shared by checkExist and both query methods, which look it up by
     * name rather than by index.
     */
    private static final String projection[] = new String[] { "local_url" };

    /**
     * Unlike the methods above this is not synchronized; it returns an empty set when there are no
     * rows or the query fails.
     */
    public static HashSet<String> queryAllUrls() {
        HashSet<String> set = new HashSet<String>();
        // This local selection hides the static one, so only the account filter applies here.
        String selection = "account_id = ?";
        try {
            Cursor cursor = TaskDBHandler.getInstance().query("albuminfo", projection, selection,
                    new String[] { Common.ACCOUNT_ID + "" }, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String url = cursor.getString(cursor.getColumnIndex("local_url"));
                        set.add(url);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, "checkExist error:" + e.toString());
        }
        return set;
    }

    
    /**
     * Same scan as queryAllUrls, but keeps only paths that WindowsFileTypesDrawables.acceptType
     * accepts for mFilterType.
     */
    public static HashSet<String> queryAllUrlsByType(FileBrowser.FilterType mFilterType) {
        HashSet<String> set = new HashSet<String>();
        String selection = "account_id = ?";
        try {
            Cursor cursor = TaskDBHandler.getInstance().query("albuminfo", projection, selection,
                    new String[] { Common.ACCOUNT_ID + "" }, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String url = cursor.getString(cursor.getColumnIndex("local_url"));
                        if(WindowsFileTypesDrawables.acceptType(url, mFilterType))
                        	set.add(url);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            NetDiskLog.e(TAG, "checkExist error:" + e.toString());
        }
        return set;
    }
    
    public static void clearAll() {

        try {
            // Removes only the current account's album rows, and any error is logged and
            // swallowed.
            TaskDBHandler.getInstance().delete("albuminfo", "account_id = ?",
                    new String[] { Common.ACCOUNT_ID + "" });
        } catch (Exception e) {
            NetDiskLog.e(TAG, "checkExist error:" + e.toString());
        }
    }

}
