/*
 * Keeps one shared handler for the app-wide task database file, which stores accounts, transfer
 * tasks, their server responses and album entries. getInstance builds the handler lazily with a
 * DatabaseHelper, and destroy calls the base close and clears the shared instance. The helper
 * creates the full version 3 schema on first open and, for older files, replays each numbered
 * upgrade step in order. Two triggers tie rows together, so deleting an account removes its tasks
 * and deleting a task removes its responses.
 */
package com.baidu.netdisk.database.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskLog;

public class TaskDBHandler extends AbstractDBHandler {

    /**
     * Shared instance, set under the class lock in getInstance and cleared by destroy.
     */
    protected static TaskDBHandler _INSTANCE = null;

    private static final String TAG = "TaskDB";

    private static final String BAIDU_NETDISK_DATABASE_NAME = "yidisk.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; each new number needs
     * a matching case in updateVersion.
     */
    protected static final int DATABASE_VERSION = 3;

    protected static final String TABLE_ACCOUNT = "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT);";

    /**
     * Already holds the columns that the version 3 upgrade (upgradeToVerThree) adds, so fresh and upgraded tables match.
     */
    protected static final String TABLE_TASK_INFO = "CREATE TABLE taskinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,type INTEGER,state INTEGER,local_url TEXT,remote_url TEXT,date TEXT,size INTEGER,offset_size INTEGER,extra_info_num INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT );";

    protected static final String TABLE_TASK_REPONSE = "CREATE TABLE taskresponse (_id INTEGER PRIMARY KEY AUTOINCREMENT,task_id INTEGER,response TEXT );";

    protected static final String TABLE_ALBUM_INFO = "CREATE TABLE albuminfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_id INTEGER,local_url TEXT not null,remote_url TEXT not null,date INTEGER UNSIGNED,size INTEGER );";

    protected static final String DROP_TABLE_ALBUM_INFO = "DROP TABLE IF EXISTS albuminfo";

    /**
     * Deleting a taskinfo row deletes the taskresponse rows whose task_id equals its _id.
     */
    protected static final String TRIGGER_TASK_DELETE = "CREATE TRIGGER response_clean_on_task_delete AFTER DELETE ON taskinfo BEGIN   DELETE FROM taskresponse   WHERE   task_id = old._id; END;";

    /**
     * Deleting an account deletes its taskinfo rows, and those deletes fire the task trigger in
     * turn, so their responses go too.
     */
    protected static final String TRIGGER_ACCOUNT_DELETE = "CREATE TRIGGER task_delete_on_account_delete AFTER DELETE ON account BEGIN   DELETE FROM taskinfo   WHERE   account_id = old._id; END;";

    TaskDBHandler(Context context) {
        super(context);
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * Returns null, after logging, if no instance exists and context is null; otherwise the first
     * context given is the one kept.
     */
    public synchronized static TaskDBHandler getInstance(Context context) {
        if (_INSTANCE == null) {
            if (context == null) {
                NetDiskLog.e(TAG, "context is null");
            } else {
                _INSTANCE = new TaskDBHandler(context);
            }
        }
        return _INSTANCE;
    }

    public synchronized static TaskDBHandler getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new TaskDBHandler(NetDiskApplication.getInstance());
        }
        return _INSTANCE;
    }

    public void destroy() {
        super.close();
        _INSTANCE = null;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String COLUMN_TYPE_INTEGER = "INTEGER";

        private static final String COLUMN_TYPE_TEXT = "TEXT";

        public DatabaseHelper(Context context) {
            // The file name has no account prefix, so one file serves all accounts, told apart by
            // account_id.
            super(context, BAIDU_NETDISK_DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            NetDiskLog.i(TAG, "onCreate " + db.getVersion());
            db.execSQL(TABLE_ACCOUNT);
            db.execSQL(TABLE_TASK_INFO);
            db.execSQL(TABLE_TASK_REPONSE);
            db.execSQL(TABLE_ALBUM_INFO);
            // Triggers are created after the tables they read and write.
            db.execSQL(TRIGGER_TASK_DELETE);
            db.execSQL(TRIGGER_ACCOUNT_DELETE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            NetDiskLog.i(TAG, "upgrading database from version " + oldVer + " to " + newVer);
            // No direction check is needed here, since SQLiteOpenHelper sends downgrades to
            // onDowngrade rather than onUpgrade.
            upgradeVersion(db, oldVer, newVer);
        }

        /**
         * 版本升级
         * 
         * @param db
         * @param oldVersion
         * @param newVersion
         */
        private void upgradeVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Going from 1 to 3, this runs upgradeToVerTwo and then upgradeToVerThree.
            for (int index = oldVersion + 1; index <= newVersion; index++) {
                updateVersion(db, index);
            }
        }

        private void updateVersion(SQLiteDatabase db, int version) {
            switch (version) {
                case 2:
                    upgradeToVerTwo(db);
                    break;
                case 3:
                    upgradeToVerThree(db);
                    break;
                default:
                    // Any version without its own case rebuilds the whole schema with onCreate.
                    onCreate(db);
                    break;
            }
        }

        /**
         * 升级到第二版数据库，重建相册数据表
         * 
         * @param db
         */
        private void upgradeToVerTwo(SQLiteDatabase db) {
            NetDiskLog.i(TAG, "upgradeToVerTwo");
            try {
                // Drops and recreates albuminfo, so album rows stored before version 2 are lost;
                // errors are only logged, letting later steps run.
                db.execSQL(DROP_TABLE_ALBUM_INFO);
                db.execSQL(TABLE_ALBUM_INFO);
            } catch (Exception ex) {
                NetDiskLog.i(TAG, "onUpgrade.newVersion.2:" + ex.toString());
            }
        }

        /**
         * 升级到第三版数据库，添加任务附加信息字段
         * 
         * @param db
         */
        private void upgradeToVerThree(SQLiteDatabase db) {
            NetDiskLog.i(TAG, "upgradeToVerThree");
            // Columns are added one at a time; if one ALTER fails, for example on a column that
            // already exists, the rest are skipped and the error is logged.
            try {
                db.execSQL(sqlColumnADD("taskinfo", "extra_info_num", COLUMN_TYPE_INTEGER));
                db.execSQL(sqlColumnADD("taskinfo", "data1", COLUMN_TYPE_TEXT));
                db.execSQL(sqlColumnADD("taskinfo", "data2", COLUMN_TYPE_TEXT));
                db.execSQL(sqlColumnADD("taskinfo", "data3", COLUMN_TYPE_TEXT));
                db.execSQL(sqlColumnADD("taskinfo", "data4", COLUMN_TYPE_TEXT));
            } catch (Exception ex) {
                NetDiskLog.i(TAG, "onUpgrade.newVersion.3:" + ex.toString());
            }
        }

        private String sqlColumnADD(String tableName, String columnName, String columnTypeName) {
            // Brackets quote the column name; e.g. ("taskinfo", "data1", "TEXT") gives alter table
            // taskinfo add [data1] TEXT.
            return "alter table " + tableName + " add [" + columnName + "] " + columnTypeName;
        }
    }
}
