/*
 * Keeps the app version, Common.VERSION_DEFINED rendered as a string, in a private
 * SharedPreferences file so the app can tell when it runs a version it has not recorded yet.
 * getInstance opens and caches that file in a static field, which saveVersion and loadVersion also
 * fill on demand. isLatestVersion compares the stored value with the current one and stores the
 * current one when they differ.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionHistory {

    private static SharedPreferences sharedPreferences = null;
    private static final String VERSION = "version";
    private static final String TAG = "VersionHistory";

    /**
     * The first Context passed decides the cached instance; later calls return it regardless of
     * their argument.
     */
    public static SharedPreferences getInstance(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(VERSION,
                    Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * @功能描述 保存版本号
     * @param context
     */
    public static void saveVersion(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = getInstance(context);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        NetDiskLog.i(TAG, "" + Common.VERSION_DEFINED);
        editor.putString(VERSION, "" + Common.VERSION_DEFINED);
        editor.commit();
    }

    /**
     * @功能描述 加载本地保存的版本号
     * @param context
     */
    public static String loadVersion(Context context) {
        String version = null;
        if (sharedPreferences == null) {
            sharedPreferences = getInstance(context);
        }
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            version = sharedPreferences.getString(VERSION, "");
            editor.commit();
        }
        return version;
    }

    /**
     * After a mismatch the current version is written, so an immediate second call returns true;
     * the check reports false once per version change.
     */
    public static boolean isLatestVersion(String version, Context context) {
        boolean isLatest = false;
        String nowVersion = "" + Common.VERSION_DEFINED;
        if (nowVersion.equals(loadVersion(context))) {
            isLatest = true;
        } else {
            saveVersion(context);
            isLatest = false;
        }
        return isLatest;
    }
}
