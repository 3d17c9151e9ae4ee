/*
 * Wraps a subclass-supplied SQLiteOpenHelper with null-guarded synchronous helpers and two
 * executors for background work. Writes submitted through runTransactionAsync go to a single
 * thread, so they run one after another in submission order, while runQueryAsync hands reads to a
 * cached pool that can run several at once. Subclasses must assign mDatabaseHelper in their
 * constructor; until then every synchronous helper logs an error and returns its default instead
 * of touching the database. Transactions are thread-bound, so beginTransaction,
 * setTransactionSuccessful and endTransaction must be called on the same thread.
 */
package com.baidu.netdisk.database.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.baidu.netdisk.util.NetDiskLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SQLite异步处理器，如果要使用SQLite数据库，请使用该类来操作
 *
 */
public abstract class AbstractDBHandler {

    private static final String TAG = "SQLiteDBHandler";
    /**
     * The helper opens the database lazily on the first getWritableDatabase or getReadableDatabase
     * call, which is where its onCreate or onUpgrade runs.
     */
    protected SQLiteOpenHelper mDatabaseHelper;
    /**
     * 保存当前SQLiteDatabase对象
     */
    protected SQLiteDatabase mDB;

    /**
     * 单线程的执行器，所有对Database的修改操作都在该线程中执行
     */
    protected Executor mExecutor;

    /**
     * 多线程的执行器，所有对Database的读取操作都在该线程池中执行
     */
    protected Executor mQueryExecutor;

    /**
     * Each handler instance gets its own writer thread and reader pool, so writes are serialized
     * only among tasks submitted to the same handler.
     */
    AbstractDBHandler(Context context) {
        ThreadFactory logThreadFactory = Executors.defaultThreadFactory();
        mExecutor = Executors.newSingleThreadExecutor(logThreadFactory);
        mQueryExecutor = Executors.newCachedThreadPool(logThreadFactory);
    }

    AbstractDBHandler(Context context, String dbName, int version) {
        ThreadFactory logThreadFactory = Executors.defaultThreadFactory();
        mExecutor = Executors.newSingleThreadExecutor(logThreadFactory);
        mQueryExecutor = Executors.newCachedThreadPool(logThreadFactory);
    }

    /**
     * 打开数据库
     */
    public void open() {
        // Forces the database open now, so creation or upgrade work happens at this call rather
        // than at the first query or write.
        if (mDatabaseHelper != null) {
            mDatabaseHelper.getWritableDatabase();
        }
    }

    /**
     * 关闭数据库
     */
    void close() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.getReadableDatabase().close();
            mDatabaseHelper.getWritableDatabase().close();
        }
    }

    /**
     * 异步执行事务处理，最终执行结果保存到handler中.
     *
     * @param transaction 需要执行的事务
     * @param handler 异步执行结束后的callback Handler
     */
    public void runTransactionAsync(final SQLiteTask transaction, final Handler handler) {
        // Queued on the single-thread executor, so transactions never overlap each other and run
        // in the order submitted; the caller returns immediately.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // When the database is not open the transaction does not run, and nothing is sent
                // to handler from here.
                if (mDatabaseHelper.getWritableDatabase().isOpen()) {
                    transaction.runTransaction(mDatabaseHelper.getWritableDatabase(), handler);
                }
            }
        });
    }

    /**
     * 异步执行事务处理，不需要callback Handler
     * @param transaction 需要执行的事务
     */
    public void runTransactionAsync(final SQLiteTask transaction) {
        // A null handler is passed on, so the SQLiteTask must cope with having no callback target.
        runTransactionAsync(transaction, null);
    }

    /**
     * 异步执行查询
     * @param query 需要执行的查询动作
     * @param handler 异步执行结束后的callback Handler
     */
    public void runQueryAsync(final SQLiteTask query, final Handler handler) {
        // Reads go to the cached pool, so several queries can run at once, including while a
        // queued transaction is running; ordering relative to writes is not guaranteed.
        mQueryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Open state is checked on the writable handle, while the query itself receives
                // the readable one.
                if (mDatabaseHelper.getWritableDatabase().isOpen()) {
                    query.runQuery(mDatabaseHelper.getReadableDatabase(), handler);
                }
            }
        });
    }

    /**
     * 向指定的表中插入新纪录
     *
     * @param table 要插入的表名
     * @param nullColumnHack 可以为null
     * @param values 需要插入的数据
     * @return 新插入一行的sqlite主键id，如果数据库未打开，则返回-1
     */
    public long insert(String table, String nullColumnHack,
            ContentValues values) {
        // insertOrThrow throws SQLException on failure instead of returning -1, so here -1 means
        // only that no helper was set.
        long result = -1;
        if (mDatabaseHelper != null) {
            result = mDatabaseHelper.getWritableDatabase().insertOrThrow(table,
                    nullColumnHack, values);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
        return result;
    }
    
    /**
     * 插入数据，如果存在原来的记录，则先删除再插入
     * 
     * @param table
     * @param nullColumnHack
     * @param values
     * @return
     */
    public long replace(String table, String nullColumnHack,
            ContentValues values) {
        // On a unique-constraint conflict SQLite removes the old row and inserts the new one, e.g.
        // a cachefilelist row with an existing fid gets a fresh _id. Unlike insert,
        // SQLiteDatabase.replace returns -1 on SQL errors rather than throwing.
        long result = -1;
        if (mDatabaseHelper != null) {
            result = mDatabaseHelper.getWritableDatabase().replace(table,
                    nullColumnHack, values);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
        return result;
    }

    /**
     * 根据查询条件，更新数据库中的数据
     * @param table 需要更新数据的表名
     * @param values 需要更新的数据
     * @param whereClause 查询条件
     * @param whereArgs 查询条件的参数
     * @return 受影响的数据库记录行数
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        // -1 marks an update that never ran (no helper, or a disk I/O error caught below), as
        // distinct from a real count of 0 matched rows.
        int result = -1;
        if (mDatabaseHelper != null) {
            try {
                result = mDatabaseHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
            } catch (SQLiteDiskIOException e) {
                NetDiskLog.e(TAG, "", e);
            }
        } else {
            NetDiskLog.e(TAG, "mDBnull,Database is not opened");
        }
        return result;
    }

    /**
     * 根据查询条件，删除数据库中的数据
     * @param table 需要删除数据的表名
     * @param whereClause 查询条件
     * @param whereArgs 查询条件的参数
     * @return 受影响的数据库记录行数
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        // A missing helper yields 0, the same value as a delete that matched no rows; a null
        // whereClause deletes every row in the table.
        int result = 0;
        if (mDatabaseHelper != null) {
            result = mDatabaseHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
        return result;
    }

    /**
     * 查询数据
     * @param table 需要查询的表名
     * @param projection 查询列
     * @param selection 查询条件
     * @param selectionArgs 查询条件的参数
     * @param groupBy 分组字段
     * @param having 分组条件，视groupBy而定
     * @param orderBy 排序字段
     * @return 查询返回的Cursor对象
     */
    public Cursor query(String table, String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Returns null when no helper is set, so callers must null-check; a non-null cursor
        // belongs to the caller, who must close it.
        Cursor result = null;
        if (mDatabaseHelper != null) {
            result = mDatabaseHelper.getReadableDatabase().query(table, projection,
                    selection, selectionArgs, groupBy, having, orderBy);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
        return result;
    }

    public Cursor query(String sql, String[] selectionArgs) {
        // selectionArgs bind in order to the ? placeholders in sql; null is returned when no
        // helper is set.
        Cursor result = null;
        if (mDatabaseHelper != null) {
            result = mDatabaseHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
        return result;
    }
    /**
     * 按照分页查询条件查询，分页查询相关
     *
     * @param table 需要查询的表名
     * @param columns 查询列
     * @param selection 查询条件
     * @param selectionArgs 查询参数
     * @param groupBy 查询结果分组条件
     * @param having 分组查询条件
     * @param orderBy 排序字段
     * @param limit 分页条件
     * @return Cursor 查询的查询结果
     */
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        // limit is used as the LIMIT clause text, e.g. "20,10" skips 20 rows and returns the next
        // 10.
        Cursor result = null;
        if (mDatabaseHelper != null) {
            result = mDatabaseHelper.getReadableDatabase().query(table, columns,
                    selection, selectionArgs, groupBy, having, orderBy, limit);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
        return result;
    }

    /**
     *
     * 执行sql 语句
     *
     * @param sql 需要执行的sql语句
     */
    public void execSQL(String sql) {
        if (mDatabaseHelper != null) {
            // Runs a single statement that returns no rows; it is not meant for SELECT.
            mDatabaseHelper.getWritableDatabase().execSQL(sql);
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * 开启事务
     */
    public void beginTransaction() {
        if (mDatabaseHelper != null) {
            // The transaction is tied to the calling thread, so setTransactionSuccessful and
            // endTransaction must follow on that same thread, usually with endTransaction in a
            // finally block.
            mDatabaseHelper.getWritableDatabase().beginTransaction();
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * 表示事务完成，此方法必须要在事务提交或回滚之前执行
     */
    public void setTransactionSuccessful() {
        if (mDatabaseHelper != null) {
            // Throws IllegalStateException if the current thread has no open transaction or has
            // already marked it successful.
            mDatabaseHelper.getWritableDatabase().setTransactionSuccessful();
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
    }

    /**
     * <p>提交事务。
     * <p>如果事务已经标记为成功，则提交事务。</p>
     * <p>如果没有标记为成功，则会回滚事务.</p>
     */
    public void endTransaction() {
        if (mDatabaseHelper != null) {
            // Every beginTransaction needs a matching endTransaction; nested transactions commit
            // only if every level was marked successful.
            mDatabaseHelper.getWritableDatabase().endTransaction();
        } else {
            NetDiskLog.e(TAG, "Database is not opened");
        }
    }
    
    /**
     * 设置成功之后提交事务
     */
    public void endTransactionSuccessful(){
        if(mDatabaseHelper != null) {
            // Marks and ends in one step, committing everything done since beginTransaction;
            // endTransaction on its own rolls back instead.
            mDatabaseHelper.getWritableDatabase().setTransactionSuccessful();
            mDatabaseHelper.getWritableDatabase().endTransaction();
        }else{
            NetDiskLog.e(TAG, "Database is not opened");            
        }
        
    }

}
