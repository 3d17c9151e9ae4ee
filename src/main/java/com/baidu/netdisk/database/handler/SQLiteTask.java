/*
 * Base for database jobs: subclasses override performTransaction or performQuery, and callers run
 * them through runTransaction or runQuery with an optional Handler for results.
 */
package com.baidu.netdisk.database.handler;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

/**
 * 数据库任务基类，不同实现类可去定制不同数据库操作任务
 */
public abstract class SQLiteTask {

    protected boolean performTransaction(SQLiteDatabase db, Handler callback) {
        return false;
    }

    protected boolean performQuery(SQLiteDatabase db, Handler callback) {
        return false;
    }

    /**
     * 数据库事务执行接口
     * 
     * @param db 数据库对象
     * @param callback 回调句柄，可为null或者任何handler（不需要问题回调）
     */
    public void runTransaction(SQLiteDatabase db, Handler callback) {
        // Commits only when performTransaction returns true; a false result or an exception rolls
        // back at endTransaction, and the default false commits nothing.
        db.beginTransaction();
        try {
            if (performTransaction(db, callback)) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 数据库查询操作执行接口
     * 
     * @param db 数据库对象
     * @param callback 回调句柄，可为null或者任何handler（不需要返回调用）
     */
    public void runQuery(SQLiteDatabase db, Handler callback) {
        performQuery(db, callback);
    }
}
