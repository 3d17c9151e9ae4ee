/*
 * Keeps the search history in a local SQLite database with one table of searched text, a count and
 * a last-search time. getInstance gives one shared instance whose constructor opens a writable
 * handle once. The public methods take a fair ReentrantLock around their work, and the private
 * helpers forward to SearchHistoryDAL with that handle, turning exceptions into -1 or null. Every
 * query goes through the four-argument helper, so results are the five newest rows.
 */
package com.baidu.netdisk.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.concurrent.locks.ReentrantLock;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Stays null if opening failed; the helpers then pass null to the DAL and their results come
     * back as -1 or null.
     */
    public SQLiteDatabase mDb;
    /**
     * A fair lock hands itself to waiting threads in arrival order.
     */
    private final ReentrantLock mLock = new ReentrantLock(true);

    private static final String TAG = "DBHelper";

    private static final int SEARCH_FROM_INDEX = 0;
    private static final int SEARCH_LIMIT_SIZE = 5;

    private Context mContext;

    private static DBHelper mInstance;

    /**
     * Only the first Context passed is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    private DBHelper(Context context) {
        // Version 2: opening an older database file runs onUpgrade.
        super(context, "netdisk.db", null, 2);
        NetDiskLog.d(TAG, "AppstoreDatabaseHelper constructor!!");
        mContext = context;
        try {
            mDb = getWritableDatabase();
        } catch (IllegalStateException e) {
            NetDiskLog.e(TAG, "can't getWritableDatabase");
            mDb = null;
        } catch (SQLiteException e) {
            NetDiskLog.e(TAG, "can't getWritableDatabase");
            mDb = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NetDiskLog.d(TAG, "SQLiteOpenHelper create tables!!");
        try {
            // Errors such as an existing table are only logged, so creation failures do not stop
            // the open.
            db.execSQL("CREATE TABLE SearchHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,SearchedText TEXT,SearchedCount INTEGER,SearchedTime INTEGER);");
        } catch (Exception e) {
            NetDiskLog.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        NetDiskLog.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping and recreating loses all saved history on any version change.
        db.execSQL("DROP TABLE IF EXISTS SearchHistory;");
        onCreate(db);
    }

    /**
     * Rejects null and empty text with -1. A new row starts with count 1 and the time in
     * milliseconds, and the row id, or -1 on error, is returned. The content URI is only built for
     * the log.
     */
    public synchronized long insertSearchHistory(String searchedText) {
        if (searchedText == null || NetDiskUtils.stringIsEmpty(searchedText)) {
            return -1;
        }
        long id = -1;
        try {
            mLock.lock();
            ContentValues values = new ContentValues();

            values.put("SearchedText", searchedText);
            values.put("SearchedCount", 1);
            values.put("SearchedTime", System.currentTimeMillis());
            id = insert(values);
            Uri uri = ContentUris.withAppendedId(SqliteConstants.SearchHistory.CONTENT_URI, id);
            NetDiskLog.d(TAG, "notifyChange uri: " + uri);
        } catch (Exception e) {
            e.printStackTrace();
            NetDiskLog.d(TAG, e.getMessage());
            id = -1;
        } finally {
            mLock.unlock();
        }

        return id;
    }

    /**
     * where is a raw selection passed through as given. The result is newest first, at most five
     * rows, or null on error, and the caller must close the cursor.
     */
    public Cursor querySearchHistory(String where) {
        Cursor cursor = null;
        try {
            mLock.lock();

            String sortOrder = "SearchedTime  desc";
            cursor = query(null, where, null, sortOrder);

        } catch (Exception e) {
            e.printStackTrace();
            NetDiskLog.d(TAG, e.getMessage());
        } finally {
            mLock.unlock();
        }
        return cursor;
    }

    /**
     * Finds the newest row with exactly this text, adds one to its count and sets its time to now;
     * a row with count 3 becomes 4. If no row matches, id stays -1, the count written is 0, and
     * the update targets selection "-1". The early return on a null cursor still unlocks in
     * finally.
     */
    public long updateSearchHistory(String searchedText) {
        if (searchedText == null || NetDiskUtils.stringIsEmpty(searchedText)) {
            return -1;
        }
        long id = -1;
        long result = -1;

        try {
            mLock.lock();
            // the searched text is quoted and escaped as an SQL literal
            String where = "SearchedText =" + DatabaseUtils.sqlEscapeString(searchedText);
            String sortOrder = "SearchedTime  desc";

            long searchedCount = 0;
            Cursor c = query(null, where, null, sortOrder);
            if (null == c) {
                return -1;
            }

            // Only the first row of the newest-first result is read, so a duplicate text updates
            // its latest row.
            if (c.moveToNext()) {
                id = c.getLong(c.getColumnIndex("_id"));
                searchedCount = c.getLong(c.getColumnIndex("SearchedCount")) + 1;
            }
            c.close();
            ContentValues values = new ContentValues();
            values.put("SearchedTime", System.currentTimeMillis());
            values.put("SearchedCount", searchedCount);

            NetDiskLog.d(TAG, "Update history of search History!");
            String selection = "" + id;
            result = update(selection, values);
            Uri uri = ContentUris.withAppendedId(SqliteConstants.SearchHistory.CONTENT_URI, id);
            NetDiskLog.d(TAG, "notifyChange uri: " + uri);
        } catch (Exception e) {
            e.printStackTrace();
            NetDiskLog.d(TAG, e.getMessage());
            result = -1;
        } finally {
            mLock.unlock();
        }

        return result;
    }

    /**
     * Returns true if any row has exactly this text. An exception also returns true, and null or
     * empty text returns false.
     */
    public boolean isSearched(String searchedText) {
        if (searchedText == null || NetDiskUtils.stringIsEmpty(searchedText)) {
            return false;
        }
        try {
            mLock.lock();
            // the searched text is quoted and escaped as an SQL literal
            String where = "SearchedText =" + DatabaseUtils.sqlEscapeString(searchedText);
            String sortOrder = "SearchedTime  desc";
            Cursor c = query(null, where, null, sortOrder);

            if (null == c) {
                return false;
            }
            if (c.moveToFirst()) {
                c.close();

                return true;
            } else {
                c.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
            NetDiskLog.d(TAG, e.getMessage());
            return true;
        } finally {
            mLock.unlock();
        }

        return false;
    }

    /**
     * A null where clause removes every row in the table.
     */
    public void deleteAllSearchHistory() {
        try {
            mLock.lock();
            delete(null, null);

            NetDiskLog.d(TAG, "Detele all search history!");
            NetDiskLog.d(TAG, "notifyChange uri: " + SqliteConstants.SearchHistory.CONTENT_URI);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Returns the DAL's row id, or -1 if it threw.
     */
    private long insert(ContentValues initialValues) {
        try {
            long id = -1;
            try {
                id = SearchHistoryDAL.insert(mDb, initialValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return id;
        } finally {
        }
    }

    /**
     * selection is passed to the DAL as a bare row id string, such as "12".
     */
    private long update(String selection, ContentValues values) {
        try {
            long num = -1;

            try {
                num = SearchHistoryDAL.update(mDb, values, selection);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return num;
        } finally {
        }
    }

    /**
     * Returns null if the DAL threw; startIndex and limit give the window of rows.
     */
    private Cursor query(String[] projection, String selection, String[] selectionArgs, String sort,
            int startIndex, int limit) {
        try {
            Cursor c = null;
            try {
                c = SearchHistoryDAL.query(mDb, projection, selection, selectionArgs, sort, startIndex, limit);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return c;
        } finally {
        }
    }

    /**
     * Fixes the window to rows 0 to 4, so every search history query returns at most five rows.
     */
    private Cursor query(String[] projection, String selection, String[] selectionArgs, String sort) {
        return query(projection, selection, selectionArgs, sort, SEARCH_FROM_INDEX, SEARCH_LIMIT_SIZE);
    }

    /**
     * Returns the DAL's count of removed rows, or -1 if it threw.
     */
    private long delete(String where, String[] whereArgs) {
        try {
            long num = -1;

            try {
                num = SearchHistoryDAL.delete(mDb, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return num;
        } finally {
        }
    }
}
