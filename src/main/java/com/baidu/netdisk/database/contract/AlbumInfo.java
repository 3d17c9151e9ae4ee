/*
 * Table and column names for album records, covering account id, remote and local URLs, date and
 * size, with the _ID name inherited from BaseColumns.
 */
package com.baidu.netdisk.database.contract;

import android.provider.BaseColumns;

/**
 * 封装相册数据相关的信息。
 */
public final class AlbumInfo implements BaseColumns {

    public static final String TABLE_NAME = "albuminfo";

    public static final String ACCOUNT_ID = "account_id";
    public static final String REMOTE_URL = "remote_url";
    public static final String LOCAL_URL = "local_url";
    public static final String DATE = "date";
    public static final String SIZE = "size";
}
