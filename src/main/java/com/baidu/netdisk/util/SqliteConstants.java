/*
 * Names the search history database, its table and columns, and the content URI a provider uses to
 * reach that table.
 */
package com.baidu.netdisk.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SqliteConstants {

    public static final String AUTHORITY = "com.baidu.netdisk_sony";
    public static final String DATABASE_NAME = "netdisk.db";
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "SearchHistory";

    public static final class SearchHistory implements BaseColumns {

        public static final String TABLE_NAME = "SearchHistory";

        public static final String ID = "_id";

        public static final String SEARCHEDTIME = "SearchedTime";

        public static final String SEARCHEDTEXT = "SearchedText";

        public static final String SEARCHEDCOUNT = "SearchedCount";

        public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY,
                TABLE_NAME));

        public static final String DEFAULT_SORT_ORDER = SEARCHEDTIME + "  desc";

        private static final int HINT_LOAD_ONCE = 20;

        /**
         * The row limit sits inside the order string, so a query given this order returns at most
         * 20 entries, newest SearchedTime first; DEFAULT_SORT_ORDER has the same order with no
         * limit.
         */
        public static final String SORT_ORDER = SEARCHEDTIME + "  desc Limit "
                + HINT_LOAD_ONCE;

    }
}
