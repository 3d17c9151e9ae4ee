/*
 * Deletes rows from the account and taskinfo tables of the database opened through
 * TaskDBHandler.DatabaseHelper, choosing the table from the content URI's path. onCreate creates
 * the helper that delete uses; query, getType and insert return null and update returns 0, so
 * delete is the only call with an effect.
 */
package com.baidu.netdisk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.baidu.netdisk.database.handler.TaskDBHandler;
import com.baidu.netdisk.util.NetDiskLog;

public class TaskContentProvider extends ContentProvider {

    private static final String TAG = "TaskContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://com.baidu.netdisk.taskcontentprovider");

    /**
     * Maps the paths account and task under this authority to URI_ACCOUNT and URI_TASK; anything
     * else yields NO_MATCH.
     */
    private static final UriMatcher s_urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper mOpenHelper = null;

    private static final int URI_ACCOUNT = 1;

    private static final int URI_TASK = 2;

    static {
        s_urlMatcher.addURI("com.baidu.netdisk.taskcontentprovider", "account", URI_ACCOUNT);
        s_urlMatcher.addURI("com.baidu.netdisk.taskcontentprovider", "task", URI_TASK);
    }

    @Override
    public boolean onCreate() {
        NetDiskLog.d(TAG, "onCreate");
        mOpenHelper = new TaskDBHandler.DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For example, .../task matches URI_TASK and deletes from taskinfo; an unmatched URI
        // throws UnsupportedOperationException, after the writable database has already been
        // opened.
        int match = s_urlMatcher.match(uri);
        SQLiteDatabase sqlDB = mOpenHelper
                .getWritableDatabase();
        int count;
        switch (match) {
            case URI_ACCOUNT:
                // The selection and its args go straight to SQLiteDatabase.delete; a null
                // selection deletes every row of the table.
                count = sqlDB.delete("account", selection,
                        selectionArgs);
                break;
            case URI_TASK:
                count = sqlDB.delete("taskinfo", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException(
                        "Cannot delete that URL: " + uri);
        }
        // The number of deleted rows is passed on to callers.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
