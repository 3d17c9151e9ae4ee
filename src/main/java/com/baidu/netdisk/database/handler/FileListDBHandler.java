/*
 * Keeps one process-wide handler for the current user's cached file-list database, whose file name
 * is the logged-in username followed by filelist.db, fixed when the singleton is built. The nested
 * DatabaseHelper creates the cachefilelist table with its indexes, or upgrades an older file one
 * version at a time. getInstance creates the instance lazily under the class lock. destroy closes
 * the database and clears the singleton, so the next getInstance reads the username again and
 * opens that user's file.
 */
package com.baidu.netdisk.database.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.contract.FileListInfo;
import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.UtilConfig;

/**
 * 网盘文件列表信息数据库
 *
 */
public class FileListDBHandler extends AbstractDBHandler {

    private static final String TAG = "FileListDB";
    /**
     * DatabaseHelper reads this field in its constructor, so it must be assigned before the helper
     * is created.
     */
    private String BAIDU_NETDISK_FILELIST_DATABASE_NAME = "";
    /**
     * Raising this value makes onUpgrade run on existing files; each step from the old version
     * plus one up to this number goes through updateVersion, so every new version needs its own
     * case there.
     */
    protected static final int DATABASE_VERSION = 3;

    /**
     * 网盘文件列表表
     */
    protected static final String TABLE_CACHE_FILELIST = "CREATE TABLE "
            + FileListInfo.TABLE_NAME + " ("
            + FileListInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FileListInfo.FID + " TEXT not null UNIQUE,"
            + FileListInfo.SERVER_PATH + " TEXT not null,"
            + FileListInfo.PARENT_PATH + " TEXT ,"
            + FileListInfo.FILE_NAME + " TEXT not null,"
            + FileListInfo.BLOCK_LIST + " TEXT,"
            + FileListInfo.FILE_MD5 + " TEXT,"
            + FileListInfo.FILE_SIZE + " INTEGER,"
            + FileListInfo.ISDIR + " INTEGER ,"
            + FileListInfo.S3_HANDLE + " TEXT,"
            + FileListInfo.FILE_CATEGORY + " INTEGER,"
            + FileListInfo.FILE_PROPERTY + " INTEGER,"
            + FileListInfo.EMPTY + " INTEGER,"
            + FileListInfo.DELETED + " INTEGER,"
            + FileListInfo.SERVER_CTIME + " INTEGER,"
            + FileListInfo.SERVER_MTIME + " INTEGER,"
            + FileListInfo.CLIENT_CTIME + " INTEGER,"
            + FileListInfo.CLIENT_MTIME + " INTEGER,"
            + FileListInfo.LOCAL_PATH + " TEXT,"
            + FileListInfo.FILE_TRUE_MD5 + " TEXT);";
    
    /**
     * Used by the upgrade steps, which discard every cached row by dropping the table before
     * rebuilding it.
     */
    private static final String DROP_TABLE_CACHEFILELIST = "DROP TABLE IF EXISTS "
            + FileListInfo.TABLE_NAME;

    /**
     * Shared by both getInstance overloads, which check and set it while holding the class lock.
     */
    protected static FileListDBHandler _INSTANCE;

    FileListDBHandler(Context context) {
        super(context);
        // 获取当前所登陆的用户名作为db名的前缀
        BAIDU_NETDISK_FILELIST_DATABASE_NAME = AccountUtils.getUsername() +"filelist.db";
        // Must stay after the name assignment above, because DatabaseHelper passes that name to
        // SQLiteOpenHelper and would otherwise read the field's initial value.
        mDatabaseHelper = new DatabaseHelper(context);
    }

    FileListDBHandler(Context context, String dbName, int version) {
        super(context);
        // 获取当前所登陆的用户名作为db名的前缀
        BAIDU_NETDISK_FILELIST_DATABASE_NAME = AccountUtils.getUsername() +"filelist.db";
        mDatabaseHelper = new DatabaseHelper(context);
    }

    /**
     * 获取FileListDBHandler的单实例
     *
     * @param context 创建SQLiteOpenHelper的上下文
     * @return FileListDBHandler，context为null且尚未创建实例时返回null
     */
    public static synchronized FileListDBHandler getInstance(Context context) {
        // With no instance and a null context, nothing is created and null is returned; once an
        // instance exists, the context argument is ignored, so later callers all get the first
        // one.
        if (_INSTANCE == null) {
            if (context == null) {
                NetDiskLog.e(TAG, "context is null");
            } else {
                _INSTANCE = new FileListDBHandler(context);
            }
        }
        return _INSTANCE;
    }

    /**
     * 获取网盘cache的数据库管理类的实例。
     * 
     * @return FileListDBHandler
     */
    public static synchronized FileListDBHandler getInstance() {
        // Uses NetDiskApplication.getInstance() as the context, so this overload always returns a
        // non-null handler.
        if (_INSTANCE == null) {
            _INSTANCE = new FileListDBHandler(
                    NetDiskApplication.getInstance());
        }
        return _INSTANCE;
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Closes first and then clears the singleton; a following getInstance builds a new handler
        // and recomputes the file name.
        super.close();
        this._INSTANCE = null;
    }
        
    /**
     * The database helper for {@link FileListDBHandler}.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The name is read from the enclosing instance at this moment; version 3 is compared with
         * the file's stored version when the database is first opened.
         */
        public DatabaseHelper(Context context) {
            super(context, BAIDU_NETDISK_FILELIST_DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Called by SQLiteOpenHelper for a new file, and by the upgrade steps after they drop
            // the table. It expects neither the table nor its indexes to exist, since none of the
            // statements use IF NOT EXISTS.
            NetDiskLog.i(TAG, "---------------onCreate------upgrading database from version "
                    + db.getVersion());
            db.execSQL(TABLE_CACHE_FILELIST);
            // Because isdir is the leading column, filters on isdir alone or on isdir together
            // with file_category can both use this index.
            String createSQL = "CREATE INDEX DIR_CATEGORY ON cachefilelist(isdir , file_category)";
            db.execSQL(createSQL);
            String propertySQL = "CREATE INDEX FILE_PROPERTY ON cachefilelist(file_property)";
            db.execSQL(propertySQL);
            String pathSql = "CREATE INDEX PARENT_PATH ON cachefilelist(parent_path)";
            db.execSQL(pathSql);

        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            NetDiskLog.i(TAG, "--------onUpgrade---------upgrading database from version "
                    + oldVersion + " to " + newVersion);
            // Downgrades are routed by SQLiteOpenHelper to onDowngrade, so this check only matters
            // if the method is called directly.
            if (oldVersion < newVersion) {
                upgradeVersion(db, oldVersion, newVersion);
            }
        }

        private void upgradeVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies every intermediate step in order, e.g. oldVersion 1 and newVersion 3 run
            // updateVersion for 2 and then for 3.
            for (int v = oldVersion + 1; v <= newVersion; v++) {
                updateVersion(db, v);
            }
        }

        private void updateVersion(SQLiteDatabase db,  int v) {

            // A version with no case of its own falls through to onCreate, which expects the table
            // to be absent.
            switch (v) {
                case 2:
                    upgradeToVerTwo(db);
                    break;
                case 3:
                    // Because steps run one after another, upgrading from 1 to 3 resets the diff
                    // config twice and drops and recreates the table twice.
                    upgradeToVerThree( db);
                    break;
                default:
                    onCreate(db);
                    break;
            }
        }

        private void upgradeToVerTwo(SQLiteDatabase db){
            NetDiskLog.i(TAG, "upgradeToVerTwo");
            try{
                // The diff configuration is reset together with the table, so cached rows and diff
                // state are discarded at the same time. Any exception is only logged, so the
                // helper still stamps the file with the new version.
                FileDiffOperator.instance.initDiffConfig();
                // 版本升级后先把所有的数据清空
                db.execSQL(DROP_TABLE_CACHEFILELIST);
                onCreate(db);
            }catch (Exception ex){
                NetDiskLog.e(TAG,"onUpgrade.newVersion.2:"+ex.toString());
            }

        }

        /**
         * 升级到版本3：标记数据库已升级，清空文件列表表并重建
         */
        private void upgradeToVerThree(SQLiteDatabase db){
            NetDiskLog.i(TAG, "upgradeToVerThree");
            try{
                // The flag is committed before the drop, so it stays set even if a later step here
                // throws.
                UtilConfig.putBoolean("is_db_upgrade",
                        true);
                UtilConfig.commit();
                FileDiffOperator.instance.initDiffConfig();
                db.execSQL(DROP_TABLE_CACHEFILELIST);
                onCreate(db);
            }catch (Exception ex){
                NetDiskLog.e(TAG,"onUpgrade.newVersion.3:"+ex.toString());
            }
        }
    }
}
