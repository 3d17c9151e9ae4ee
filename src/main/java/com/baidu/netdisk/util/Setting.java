/*
 * Reads and writes app settings, moving values out of a legacy SharedPreferences file named
 * "Setting" into the UtilConfig store as they are read. Most getters follow one pattern: read the
 * legacy key with a default; if the value differs from that default, copy it into UtilConfig,
 * commit, and remove it from the legacy file; otherwise return UtilConfig's value. Setters write
 * only UtilConfig, except saveMode, which writes both. It also builds cache paths under the save
 * directory, finds a local IP address for random strings, and holds an in-memory flow alert flag.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Setting {

    public static final long BIG_FILE_COUNT = 1024 * 4096;
    public static final long MAX_NUM = 999999;

    private static final String TAG = "Setting";
    private static String USERNAME = "account_name";
    private static String BDUSS = "account_bduss";
    /**
     * Kept only in memory: it starts false each time the class loads and is never written to
     * either store.
     */
    private static boolean mIsShownFlowAlert = false;

    public enum MenuItems {
        EListmode, ESearch, ERefresh, ESetting, EExit
    }

    public static void setToken(Context context, String token) {
        // A null or empty token is only logged; it is still passed to AccountUtils.setBduss.
        if (token == null || token.equals("")) {
            NetDiskLog.v("token_debug", "setToken");
        }
        AccountUtils.setBduss(token);
    }

    public static String getToken(Context context) {
        return AccountUtils.getBduss();
    }

    public static void putPreferenceKeyValue(Context context, String key, String value) {
        // Writes to UtilConfig alone, never the legacy file, and commits the whole store on each
        // call.
        UtilConfig.putString(key, value);
        UtilConfig.commit();
        NetDiskLog.v(TAG, "key=" + key + "value=" + value);
    }

    /**
     * Migrates a value from the old SharedPreferences to UtilConfig, or reads it from UtilConfig.
     */
    public static String getPreferenceValue(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String result = settings.getString(key, defValue);
        // When the legacy file lacks the key, SharedPreferences returns defValue itself, so this
        // identity test tells an absent key from a present one.
        if (result != defValue) {
            UtilConfig.putString(key, result);
            UtilConfig.commit();
            // Only this key is removed from the legacy file. Other keys stay until they are read.
            settings.edit().remove(key).commit();
            NetDiskLog.v(TAG, "return result = " + result);
        } else {
            NetDiskLog.v(TAG, "return UtilConfig.getString =" + UtilConfig.getString(key, defValue) + ";defValue="
                    + defValue);
            // Reached when the legacy file has no entry, so UtilConfig is the only source, with
            // the same defValue.
            result = UtilConfig.getString(key, defValue);
        }
        return result;
    }

    public static void setBindFlag(Context context, boolean flag) {
        UtilConfig.putBoolean("IS_Bind", flag);
        UtilConfig.commit();
    }

    public static void setTotalBytes(Context context, long total) {
        UtilConfig.putLong("total", total);
        UtilConfig.commit();
    }

    public static long getTotalBytes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long result = settings.getLong("total", 0);
        // Example: a legacy total of 5000 is copied into UtilConfig as "5000" and removed, so the
        // next call reads 0 from the legacy file and returns 5000 from UtilConfig. A stored 0
        // counts as absent.
        if (result != 0) {
            UtilConfig.putLong("total", result);
            UtilConfig.commit();
            settings.edit().remove("total").commit();
        } else {
            result = UtilConfig.getLong("total", 0L);
        }
        return result;
    }

    /**
     * The mode is written to both stores. The next getMode call finds the nonzero legacy value,
     * migrates it again and removes it from the legacy file.
     */
    public static void saveMode(Context context, int mode) {
        UtilConfig.putInt(Common.KEY_MODE, mode);
        UtilConfig.commit();
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Common.KEY_MODE, mode);
        editor.commit();
    }

    public static void setNetworkExceptionDialogSwitcher(boolean open) {
        UtilConfig.putBoolean(Common.NETWORK_EXCEPTION_SWITCHER, open);
        UtilConfig.commit();
    }

    public static int getMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        int result = settings.getInt(Common.KEY_MODE, 0);
        // Mode 0 doubles as the not-found default, so a legacy 0 is never migrated and
        // UtilConfig's value, also 0 if unset, is returned.
        if (result != 0) {
            UtilConfig.putInt(Common.KEY_MODE, result);
            UtilConfig.commit();
            settings.edit().remove(Common.KEY_MODE).commit();
        } else {
            result = UtilConfig.getInt(Common.KEY_MODE, 0);
        }
        return result;
    }

    public static boolean getBindFlag(Context context) {
        boolean result = false;
        // When Common.SYSTEM is 0 the flag is true and neither store is read.
        if (Common.SYSTEM == 0) {
            result = true;
        } else {
            SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            result = settings.getBoolean("IS_Bind", false);
            // Only a true legacy flag is migrated; false falls through to UtilConfig, which may
            // hold true from setBindFlag.
            if (result) {
                UtilConfig.putBoolean("IS_Bind", result);
                UtilConfig.commit();
                settings.edit().remove("IS_Bind").commit();
            } else {
                result = UtilConfig.getBoolean("IS_Bind", false);
            }
        }
        return result;
    }

    public static long getUploadBytes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long result = settings.getLong("UP_BYTES", 0);
        // Same migration as getTotalBytes under UP_BYTES; DOWN_BYTES below works alike, and
        // saveUpDownBytes writes both from Common.
        if (result != 0) {
            UtilConfig.putLong("UP_BYTES", result);
            UtilConfig.commit();
            settings.edit().remove("UP_BYTES").commit();
        } else {
            result = UtilConfig.getLong("UP_BYTES", 0L);
        }
        return result;
    }

    public static long getDownloadBytes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long result = settings.getLong("DOWN_BYTES", 0);
        if (result != 0) {
            UtilConfig.putLong("DOWN_BYTES", result);
            UtilConfig.commit();
            settings.edit().remove("DOWN_BYTES").commit();
        } else {
            result = UtilConfig.getLong("DOWN_BYTES", 0L);
        }
        return result;
    }

    public static void saveUpDownBytes(Context context) {
        // Both counters are put before a single commit, so the file gets both values in one write.
        UtilConfig.putLong("UP_BYTES", Common.UP_BYTES);
        UtilConfig.putLong("DOWN_BYTES", Common.DOWN_BYTES);
        UtilConfig.commit();
    }

    public static String getDefaultSaveDir(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String path = settings.getString("default_directory", Common.DEFAULT_FOLDER);
        // A legacy path other than Common.DEFAULT_FOLDER is copied into UtilConfig under the
        // username plus default_directory, so each account has its own entry. The legacy entry is
        // not removed, so it is copied on every call and overrides what UtilConfig holds.
        if (!path.equals(Common.DEFAULT_FOLDER)) {
            UtilConfig.putString(AccountUtils.getUsername() + "default_directory", path);
            UtilConfig.commit();
        } else {
            // With no legacy path, the per-user UtilConfig entry is returned, or
            // Common.DEFAULT_FOLDER when that is unset.
            if (!UtilConfig.getString(AccountUtils.getUsername() + "default_directory", Common.DEFAULT_FOLDER)
                    .equals(Common.DEFAULT_FOLDER)) {
                path = UtilConfig.getString(
                        AccountUtils.getUsername() + "default_directory",
                        Common.DEFAULT_FOLDER);
            } else {
                path = UtilConfig.getString(
                        AccountUtils.getUsername() + "default_directory",
                        Common.DEFAULT_FOLDER);
            }

        }
        return path;
    }

    /**
     * 获取当前版本号
     */
    public static String getUpdateVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String version = settings.getString("VERSION", Common.UPDATE_VERSION);
        // A legacy version equal to Common.UPDATE_VERSION counts as absent and is not migrated.
        if (!version.equals(Common.UPDATE_VERSION)) {
            UtilConfig.putString("VERSION", version);
            UtilConfig.commit();
            settings.edit().remove("VERSION").commit();
        } else {
            version = UtilConfig.getString("VERSION", Common.UPDATE_VERSION);
        }
        return version;
    }

    /**
     * 存储当前版本号
     */
    public static void setUpdateVersion(Context context, String version) {
        UtilConfig.putString("VERSION", version);
        UtilConfig.commit();
    }

    /**
     * 返回保存的更新类型
     */
    public static int getUpdateType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        int version = settings.getInt("UPDATETYPE", Common.UpdateType_Cancel);
        // Common.UpdateType_Cancel is the not-found default, so a saved cancel type is not
        // migrated and UtilConfig's value is returned.
        if (version != Common.UpdateType_Cancel) {
            UtilConfig.putInt("UPDATETYPE", version);
            UtilConfig.commit();
            settings.edit().remove("UPDATETYPE").commit();
        } else {
            version = UtilConfig.getInt("UPDATETYPE", Common.UpdateType_Cancel);
        }
        return version;
    }

    /**
     * 存储当前更新类型
     */
    public static void setUpdateType(Context context, int updatetype) {
        UtilConfig.putInt("UPDATETYPE", updatetype);
        UtilConfig.commit();
    }

    /**
     * 缓存文件路径：默认保存路径/.cache
     */
    public static String getDefaultCacheDir(Context context) {
        // The save directory is resolved on each call, so a changed path applies at once; a save
        // dir of /sdcard/x gives /sdcard/x/.cache.
        return getDefaultSaveDir(context) + "/.cache";
    }

    /**
     * 获取下载缓存文件路径，并在缓存目录不存在时创建该目录
     * 
     * @return 下载缓存文件路径
     */
    public static String getDownloadFileDir(Context context, String currentpath, String md5,
            long fileSize, String filename) {
        String rootpath = getDefaultCacheDir(context);
        String s = rootpath + currentpath;
        // The folder to create is the account id plus the parent folder of currentpath from
        // FileHelper, under the cache root; the returned file path comes from
        // FileHelper.getCacheFilePath.
        String directorypath = "/" + Common.ACCOUNT_ID + FileHelper.getFileDirectory(currentpath);
        String allpath = FileHelper.getCacheFilePath(context, filename, currentpath, md5, fileSize,
                true);
        File file = new File(rootpath + directorypath);
        // The folder is created before the path is returned, so callers can open the file for
        // writing.
        if (!file.exists()) {
            file.mkdirs();
            NetDiskLog.i(TAG, "make dir= " + rootpath + directorypath);
        }
        return allpath;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks interfaces in the order the system lists them and returns the first
            // non-loopback address, as IPv4 or IPv6 text.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            NetDiskLog.i("WifiPreference IpAddress", e.toString());
        } catch (Exception e) {
            NetDiskLog.i("WifiPreference IpAddress", e.toString());
        }
        // Empty string when no such address exists or an exception was caught.
        return "";
    }

    public static String getRandomString() {
        // Math.random is below 1, so num runs from 0 to 999998. The result reads
        // "<millis>,<ip>,<num>", with an empty middle field when no address is found.
        int num = (int)(Math.random() * 999999);
        return System.currentTimeMillis()
                + "," + getLocalIpAddress() + "," + num;
    }

    public static void initWifiOnlyAndAlbumBackup() {
        // A key that is missing or false is written as false and a true value is left alone, so
        // both per-user keys end up present; one commit covers both puts.
        if (!UtilConfig.getBoolean(AccountUtils.getUsername() + "download_at_wifi",
                        false)) {
            UtilConfig.putBoolean(
                    AccountUtils.getUsername() + "download_at_wifi",
                    false);
        }
        if (!UtilConfig.getBoolean(AccountUtils.getUsername() + "photo_auto_backup",
                        false)) {
            UtilConfig.putBoolean(
                    AccountUtils.getUsername() + "photo_auto_backup",
                    false);
        }
        UtilConfig.commit();
    }

    public static void setFlowAlertState(boolean isShown) {
        mIsShownFlowAlert = isShown;
    }

    public static boolean getFlowAlertState() {
        return mIsShownFlowAlert;
    }
}
