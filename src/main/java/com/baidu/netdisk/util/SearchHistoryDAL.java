package com.baidu.netdisk.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the SearchHistory table that DBHelper creates. DBHelper catches what these
 * throw, including a null database.
 */
public class SearchHistoryDAL {

    private static final String TABLE = SqliteConstants.SearchHistory.TABLE_NAME;

    /** Returns the new row id, or -1 on failure. */
    public static long insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    /** id is the row id as text; returns the number of rows changed. */
    public static int update(SQLiteDatabase db, ContentValues values, String id) {
        return db.update(TABLE, values, SqliteConstants.SearchHistory.ID + "=?", new String[] {id});
    }

    /** Returns at most limit rows, starting at row startIndex of the given order. */
    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
            String orderBy, int startIndex, int limit) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, orderBy, startIndex + "," + limit);
    }

    /** A null where deletes every row; returns the number of rows deleted. */
    public static int delete(SQLiteDatabase db, String where, String[] whereArgs) {
        return db.delete(TABLE, where, whereArgs);
    }
}
