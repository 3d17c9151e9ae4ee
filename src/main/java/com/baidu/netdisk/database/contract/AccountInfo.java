/*
 * Names the account table and its account column; the _ID and _COUNT names come from BaseColumns.
 */
package com.baidu.netdisk.database.contract;

import android.provider.BaseColumns;

/**
 * 用于保存用户的account
 */
public final class AccountInfo implements BaseColumns {

    public static final String TABLE_NAME = "account";
    public static final String ACCOUNT = "account";
}
