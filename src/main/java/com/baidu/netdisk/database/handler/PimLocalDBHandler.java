/*
 * Keeps one shared handler for a per-account SQLite database of contact groups, contact fields and
 * cached contact avatars. getInstance builds the handler lazily, and each handler creates a
 * PimLocalDBHelper whose file name starts with the current username, so different accounts open
 * different files. The helper creates all tables and indexes on first open and, when the version
 * changes, replays numbered upgrade steps one by one. destroy calls the base close and clears the
 * shared instance, so the next getInstance call builds a fresh handler and helper.
 */
package com.baidu.netdisk.database.handler;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;

public class PimLocalDBHandler extends AbstractDBHandler {

    private static final String TAG = "PimLocalDBHandler";

    /**
     * Shared instance, written only under the class lock in getInstance and reset to null by
     * destroy.
     */
    protected static PimLocalDBHandler _INSTANCE = null;

    PimLocalDBHandler(Context context) {
        super(context);
        mDatabaseHelper = new PimLocalDBHelper(context);
    }

    PimLocalDBHandler(Context context, String databaseName, int databaseVersion) {
        super(context);
        mDatabaseHelper = new PimLocalDBHelper(context);
    }

    /**
     * Returns null, after logging, when no instance exists yet and context is null; once built,
     * later calls return the same handler whatever context is passed.
     */
    public synchronized static PimLocalDBHandler getInstance(Context context) {
        if (_INSTANCE == null) {
            if (context == null) {
                NetDiskLog.e(TAG, "context is null");
            } else {
                _INSTANCE = new PimLocalDBHandler(context);
            }
        }
        return _INSTANCE;
    }

    /**
     * Falls back to the application object as context, so it builds a handler even when the caller
     * has no context at hand.
     */
    public synchronized static PimLocalDBHandler getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new PimLocalDBHandler(NetDiskApplication.getInstance());
        }
        return _INSTANCE;
    }

    public void destroy() {
        super.close();
        _INSTANCE = null;
    }

    class PimLocalDBHelper extends SQLiteOpenHelper {

        private final static String TAG = "PimLocalDBHelper";

        public PimLocalDBHelper(Context context) {
            // Prefixing the username makes the file per account, e.g. user u1 gets
            // u1pimlocaldb.db; the username is read once, when the helper is built.
            super(context, AccountUtils.getUsername() + DATABASE_NAME, null,
                    DATABASE_VERSION);
        }

        /* 数据库文件名称 */
        private final static String DATABASE_NAME = "pimlocaldb.db";
        /* 数据库版本 */
        private final static int DATABASE_VERSION = 3;
        /* 

         * 1.1 创建联系人群组数据表 
         * 1.2 创建联系人数据表 
         * 1.3 创建联系人数据表luid索引 
         * 1.4 联系人头像数据表
         */

        private static final String TYPE_TEXT = "text";

        private static final String TYPE_INTEGER = "integer";

        /**
         * 联系人群组数据表
         */
        private static final String DATABASE_CREATE_TABLE_PIMGROUP = "create table pimgroup (_id integer primary key autoincrement, ggid text, lgid text, title text, gctime integer, gmtime integer, lctime integer, lmtime integer)";

        /**
         * 联系人字段数据表
         */
        private static final String DATABASE_CREATE_TABLE_PIMDATA = "create table pimdata (_id integer primary key autoincrement, mimetype_id integer, luid text, data1 text, data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text, data9 text, data10 text, data11 text, data12 text, data13 text, data14 text, data15 text)";

        /**
         * 联系人有luid的索引
         */
        private static final String DATABASE_CREATE_PIM_DATA_LUID_INDEX = "create index pim_data_luid_index ON pimdata (luid);";

        /**
         * mimetype_id和luid的合成索引
         */
        private static final String DATABASE_CREATE_PIM_DATA_MIMETYPE_LUID_INDEX = "create index pim_data_mimetype_luid_index ON pimdata (mimetype_id, luid);";

        /**
         * 联系人头像本地缓存表
         */
        private static final String DATABASE_CREATE_TABLE_AVATAR = "create table pimavatar (_id integer primary key autoincrement, timestamp integer, guid text, luid text, old_md5 text, new_md5 text, url text)";

        private static final String DROP_DATABASE_CREATE_PIM_DATA_MIMETYPE_DATA1_INDEX = "DROP INDEX IF EXISTS pim_data_mimetype_data1_index";

        private static final String DATABASE_CREATE_PIM_DATA_MIMETYPE_DATA1_INDEX = "create index pim_data_mimetype_data1_index ON pimdata (mimetype_id, data1);";

        @Override
        public void onCreate(SQLiteDatabase db) {

            // SQLiteOpenHelper runs this on the first open of the file; a failing statement is
            // logged and the statements after it are skipped rather than thrown.
            try {
                NetDiskLog.i(TAG, "create table");
                db.execSQL(DATABASE_CREATE_TABLE_PIMGROUP);
                db.execSQL(DATABASE_CREATE_TABLE_PIMDATA);
                db.execSQL(DATABASE_CREATE_PIM_DATA_LUID_INDEX);
                db.execSQL(DATABASE_CREATE_PIM_DATA_MIMETYPE_LUID_INDEX); 
                db.execSQL(DATABASE_CREATE_TABLE_AVATAR);
                
            } catch (SQLException e) {
                NetDiskLog.e(TAG, "", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            NetDiskLog.i(TAG,
                    "--------------------oldVersion:" + oldVersion
                            + ",newVersion:" + newVersion);
            // Traced from 1 to 3: step 2 adds the avatar table, then step 3 swaps the
            // mimetype/data1 index for the mimetype/luid one.
            if (oldVersion < newVersion) {
                upgradeVersion(db, oldVersion, newVersion);
            }
        }

        /**
         * 版本升级
         * 
         * @param db
         * @param oldVersion
         * @param newVersion
         */
        private void upgradeVersion(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Starts at oldVersion + 1 so each step runs once and in order; a database already at
            // version 2 runs only step 3.
            for (int index = oldVersion + 1; index <= newVersion; index++) {
                updateVersion(db, index);
            }
        }

        private void updateVersion(SQLiteDatabase db, int version) {
            switch (version) {
                case 2:
                    db.execSQL(DATABASE_CREATE_TABLE_AVATAR);
                    break;
                case 3:
                    // IF EXISTS lets this run whether or not the old index was ever made.
                    db.execSQL(DROP_DATABASE_CREATE_PIM_DATA_MIMETYPE_DATA1_INDEX);
                    db.execSQL(DATABASE_CREATE_PIM_DATA_MIMETYPE_LUID_INDEX);
                    break;
                // Versions with no schema change need no step.
                default:
                    break;
            }
        }

    }
}
