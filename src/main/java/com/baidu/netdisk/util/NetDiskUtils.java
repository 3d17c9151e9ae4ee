/*
 * Static helpers shared across the app for screen-unit conversion, network and Wi-Fi checks,
 * external-storage checks and file writes, app version and device identifiers, the update-check
 * throttle, and sign-out teardown. Density values are cached once by initDenisity into static
 * fields, which getPx, getDip and the screen-size getters then read. Per-user settings are read
 * from and written to UtilConfig under keys built by prefixing AccountUtils.getUsername() to a
 * fixed suffix. The Wi-Fi helpers combine connectivity state with the per-user Wi-Fi-only setting
 * to decide whether to warn or wait. hasCheckUpdatedToday and setUpdateSuccess share the
 * isChecking flag and a stored timestamp, so they must be used as a pair.
 */
package com.baidu.netdisk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.handler.FileListDBHandler;
import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.logic.AlbumState;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransportOperator;
import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.pickfile.FileUtility;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.pim.PimPemission;
import com.baidu.netdisk.push.PushManager;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.album.DCIMQueryHandler;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.ui.manager.DialogUtils;
import com.baidu.netdisk_sony.R;
import com.baidu.pcs.BaiduPCSSSO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Stateless apart from the static display, context and update-check fields below, so every member
 * is called on the class.
 */
public class NetDiskUtils {
    private static final String FIRST_RUN = "first_run";

    public static final String HAS_CHECK_UPDATED = "has_check_updated";

    public static final int CREATE_BACKUP_FOLDER = 2;

    public static final int CREATE_BACKUP_FOLDER_FAILED = 3;

    /**
     * The (?i) sits after the escaped dot, so it makes the extension match case-insensitive; with
     * find(), "a.JPG" matches but "a.jpg.txt" does not because of the $ anchor.
     */
    public static final Pattern IMAGE_PATTERN = Pattern
            .compile("\\.(?i)(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe)$");

    /** UI param* */
    public static float density = 1;

    /**
     * Together with density above, these stay at the mdpi defaults of 1 and 160 until initDenisity
     * copies the real display values in.
     */
    public static int densityDpi = 160;

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, the free space both isSDCardEnough overloads require in
     * addition to any requested size.
     */
    public static int MIN_SDCARD_SIZE = 4 * 1024 * 1024;

    public static int VERSION = android.os.Build.VERSION.SDK_INT;

    private final static int XORENCRYPT = 0x25dd9c59;

    private final static String TAG = "com.baidu.netdisk.util.Utils";
    private static final String EXCEPTION_VERION_3_2_0 = "3.2.0";
    private static final String EXCEPTION_VERION_3_2_1 = "3.2.1";
    /**
     * Null until the first initDenisity call; the screen-size getters return 0 while it is null.
     */
    private static DisplayMetrics dm;
    /**
     * Written only by logout, which keeps the context it was given for the later backToLogin call.
     */
    private static Context mContext = null;

    /**
     * Set by hasCheckUpdatedToday when it allows a check, and cleared only by setUpdateSuccess.
     */
    private static boolean isChecking = false;

    /**
     * A string of spaces is not empty here; only null or zero length counts.
     */
    public static boolean stringIsEmpty(String string) {
        if (string == null || string.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean stringIsEmpty(CharSequence cs) {
        // Length is checked rather than equals, so an empty StringBuilder is reported as empty.
        if (cs == null || cs.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the two listed path and name pairs get a localized title; any other name is returned
     * unchanged.
     */
    public static String getItemTitleSpecial(final Context context,
            final String curPath, String strName) {
        if ("/apps".equals(curPath) && "apps".equals(strName)) {
            strName = context.getResources().getString(R.string.my_app_data);
        } else if ("/apps/album".equals(curPath) && "album".equals(strName)) {
            strName = context.getResources().getString(R.string.baidu_album);
        }
        return strName;
    }

    /**
     * Runs once: after dm is set, later calls do nothing even with a different Activity, so the
     * first Activity's metrics stay in effect.
     */
    public static void initDenisity(Activity act) {
        if (dm == null) {
            dm = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            density = dm.density;
            densityDpi = dm.densityDpi;
        }
    }

    public static float getDensity() {
        return density;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return dm;
    }

    /**
     * Reads the cached metrics, so the value reflects the display as it was when initDenisity ran.
     */
    public static int getScreenHeigth() {
        int heigth = 0;
        if (null != dm) {
            heigth = getDisplayMetrics().heightPixels;
        }
        return heigth;
    }

    public static int getScreenWidth() {
        int width = 0;
        if (null != dm) {
            width = getDisplayMetrics().widthPixels;
        }
        return width;
    }

    /**
     * Truncates toward zero, e.g. density 1.5 and 15 dip give 22.5, returned as 22.
     */
    public static int getPx(int dip) {
        return (int) (dip * density);
    }

    /**
     * Truncates as well, e.g. 31 px at density 2 gives 15.
     */
    public static int getDip(int px) {
        return (int) (px / density);
    }

    /**
     * Picks the download folder in priority order: a non-default value in the legacy "Setting"
     * preferences, then the per-user config value, then Common.DEFAULT_FOLDER.
     */
    public static void createDefaultDownloadDir(Context ctx) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences("Setting",
                    Context.MODE_PRIVATE);
            String result = Common.DEFAULT_FOLDER;
            // compatible old version.
            String defaultFolder = settings.getString("default_directory",
                    Common.DEFAULT_FOLDER);
            String configFolder = UtilConfig.getString(AccountUtils.getUsername()
                    + "default_directory", Common.DEFAULT_FOLDER);
            // A non-default legacy value is copied into the per-user config key so the later
            // branch finds it too.
            if (!defaultFolder.equals(Common.DEFAULT_FOLDER)) {
                result = defaultFolder;
                UtilConfig.putString(AccountUtils.getUsername()
                        + "default_directory", result);
                UtilConfig.commit();
            }
            else if (!configFolder.equals(Common.DEFAULT_FOLDER)) {
                result = configFolder;
            }
            File dirName = new File(result);
            if (!dirName.isDirectory()) {
                NetDiskLog.d("com.baidu.netdisk.util.Utils",
                        "dirName is not exists.");
                // mkdir creates only the last path level, so the folder is not created when its
                // parent is absent.
                dirName.mkdir();
            }
        }
    }

    /**
     * Tears down the signed-in session; the steps that read the username or bduss run before
     * invalidateAccount, so they see the account that is being signed out.
     */
    public static void logout(Context ctx, boolean isLogin) {
        if (!FileDiffOperator.instance.isSuccessful()){
            FileDiffOperator.instance.initDiffConfig();
        }
        // Called with the token as held at entry, before the account is invalidated a few steps
        // below.
        PushManager.unbind(ctx, AccountUtils.getBduss());
        UtilConfig.putBoolean(AccountUtils.getUsername()
                + "album_backup_dialog", false);
        UtilConfig.commit();
        mContext = ctx;
        // set init finish flag false while globalstate if logout
        Common.isInitTaskOk = false;
        AccountUtils.invalidateAccount(ctx);
        NetDiskLog.v(TAG, "logout");
        TransportOperator.getInstance().destroy();
        ActivityStackHelper.finishAll(ctx);
        // The scheduler is stopped through the application context instance before the tasks of
        // the given context's instance are paused and its init flag is reset.
        TaskManager.getInstance(NetDiskApplication.mContext).stopScheduler();
        TaskManager taskManager = TaskManager.getInstance(ctx);
        taskManager.pauseAllTask(ctx);
        // clear the init task flag
        TaskManager.getInstance(ctx).resetAlreadyInitedFlag();
        // remove all status bar.
        NotificationUtil.clearAllStatusbar(ctx);

        PimPemission.setPimPemission(false);
        FileListDBHandler.getInstance().destroy();
        // The contacts mirror is per user too: the next sign-in opens its own.
        PimLocalDBHandler.getInstance().destroy();
        //logout ssoinfo
        BaiduPCSSSO.logout(null,null);

        // Only when isLogin is true is the user sent back to the login screen; otherwise the
        // activities are finished without opening it.
        if (isLogin) {
            ActivityStackHelper.backToLogin(mContext);
        }
        //reset the network exception setting.
        Setting.saveMode(ctx, 0);
        Setting.setNetworkExceptionDialogSwitcher(true);
    }

    /**
     * Returns true only when a connectivity service exists, an active network exists and that
     * network reports connected.
     */
    public static boolean hasNetWork(Context mContext) {
        // 检测网络是否打开
        ConnectivityManager cwjManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager != null) {
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isFirstRun() {
        return UtilConfig.getBoolean(FIRST_RUN, false);
    }

    /**
     * Needs both the Wi-Fi radio to be enabled and the Wi-Fi network to be connected; an enabled
     * radio with no connection gives false.
     */
    public static boolean isWifiEnabled(Context c) {
        boolean state = false;
        if (getWifiState(c) == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager manager = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            state = info.isConnected();
        }
        return state;
    }

    public static int getWifiState(Context c) {
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        return wm.getWifiState();
    }

    /**
     * Per-user setting, false when never stored.
     */
    public static boolean isWifiDownloadOnly() {
        boolean wifi_download = false;
        wifi_download = UtilConfig.getBoolean(AccountUtils.getUsername()
                + "download_at_wifi", false);
        return wifi_download;
    }

    /**
     * Any connected active network whose type is not Wi-Fi counts, so the name covers every
     * non-Wi-Fi connection type.
     */
    public static boolean is2G3GEnabled(Context context) {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && info.isConnected()
                && info.getType() != ConnectivityManager.TYPE_WIFI) {
            flag = true;
        }
        return flag;
    }

    /**
     * Lists every declared field of Build as "name=value" lines; an exception stops the loop but
     * keeps the lines already appended.
     */
    public static String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            // 利用反射获取Build类的属性
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                // 暴力反射 ,获取私有的信息
                field.setAccessible(true);
                // 获取属性的名字
                String name = field.getName();
                // 获取属性的值
                String value = field.get(null).toString();
                sb.append(name + "=" + value);
                sb.append("\n");
            }
        } catch (Exception e) {
            NetDiskLog.i(TAG, e.toString());
        }
        return sb.toString();
    }

    /**
     * The mode is passed straight to openFileOutput; every failure is logged and swallowed, so the
     * caller gets no signal of success.
     */
    public static void save2FileCache(Context ctx, String Filename,
            byte[] content, int mode) {
        FileOutputStream fos = null;
        try {
            fos = ctx.openFileOutput(Filename, mode);
            fos.write(content);
        } catch (FileNotFoundException e) {
            NetDiskLog.i(TAG, "e:" + e);
        } catch (IOException e) {
            NetDiskLog.i(TAG, "e:" + e);
        } catch (Exception e) {
            NetDiskLog.i(TAG, "e:" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    NetDiskLog.i(TAG, "e:" + e);
                }
            }
        }
    }

    public static boolean isSDCardExists() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Appends to the file rather than replacing it, and encodes with the platform default charset;
     * ctx is not used.
     */
    public static boolean writeStringMode(Context ctx, String Filename,
            String str) {
        FileOutputStream fos = null;
        try {
            File file = makeDIRAndCreateFile(Filename);
            fos = new FileOutputStream(file, true);
            fos.write(str.getBytes());
            fos.flush();
            return true;
        } catch (IOException e) {
            NetDiskLog.i(TAG, "e:" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    NetDiskLog.i(TAG, "e:" + e);
                    // a failed close reports failure
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized on the class, so concurrent callers don't race between the exists checks and
     * creation.
     */
    public static synchronized File makeDIRAndCreateFile(String filePathStr) {
        File file = new File(filePathStr);
        File dir = new File(file.getParent());
        try {
            if (!dir.exists()) {
                // The file is created only if the missing parent directories were made; either way
                // the File is returned, whether or not it exists on disk.
                if (dir.mkdirs()) {
                    file.createNewFile();
                }

            } else {
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } catch (FileNotFoundException e) {
            NetDiskLog.e(TAG, e.toString());
        } catch (IOException e) {
            NetDiskLog.e(TAG, e.toString());
        }
        return file;
    }

    /**
     * 判断SD卡上是否有足够的空间 默认为4M
     * 
     * @return true有，false没有
     */
    public static boolean isSDCardEnough() {
        // False when no storage is mounted, without reading its free space.
        boolean isSDCardEnough = false;
        // 如果存在SD卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            // Free bytes are the available blocks times the block size, e.g. 1000 blocks of 4096
            // bytes give 4,096,000, below the 4,194,304 minimum, so the result is false.
            long availCount = blockCount * blockSize;

            if (MIN_SDCARD_SIZE <= availCount) {
                isSDCardEnough = true;
            }
        }
        return isSDCardEnough;
    }

    /**
     * sdcard容量至少为maxSize + 4M
     * @param maxSize 文件大小
     * @return
     */
    public static boolean isSDCardEnough(long maxSize) {
        boolean isSDCardEnough = false;
        // 如果存在SD卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            long availCount = blockCount * blockSize;

            // The requested size is added to the 4 MiB margin, e.g. a 10 MiB file needs at least
            // 14 MiB free.
            if ((MIN_SDCARD_SIZE + maxSize) <= availCount) {
                isSDCardEnough = true;
            }
        }

        return isSDCardEnough;
    }

    /**
     * 打开输入法
     * 
     * @param mContext
     */
    public static void openKeyboard(final Context mContext) {
        // Uses a fixed 200 ms delay before the keyboard toggle.
        openKeyboardDelay(mContext, 200);
    }

    /**
     * 延迟打开输入法
     * 
     * @param mContext
     * @param millisecond delay before toggling the keyboard
     */
    public static void openKeyboardDelay(final Context mContext,
            final int millisecond) {
        // A new Timer is made on every call, and the task runs on that timer's thread rather than
        // the caller's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard, so if it is already showing when the delay
                // ends, it is hidden instead.
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, millisecond);
    }

    /**
     * 根据配置信息获取是否需要弹出开启wifi的对话框
     * 
     * @param Context
     * @return
     */
    public static boolean isShowWifiConfigDialog(Context context) {
        // Offered only when Wi-Fi is connected, the user has not chosen Wi-Fi-only transfers, and
        // the tips switch is on, which it is by default.
        boolean isShowWifiConfigDialog = false;
        if (isWifiEnabled(context) && !isWifiDownloadOnly()
                && UtilConfig.getBoolean("on_wifi_config_switch_tips", true))
            isShowWifiConfigDialog = true;
        return isShowWifiConfigDialog;
    }

    /**
     * 是否显示wifi没打开时的提示信息
     * 
     * @param context
     * @return
     */
    public static boolean isShowNoWifiToast(Context context) {
        // Applies to the case where a network exists but is not Wi-Fi while the user allows
        // transfers only on Wi-Fi.
        return hasNetWork(context) && isWifiDownloadOnly()
                && !NetDiskUtils.isWifiEnabled(context);
    }

    /**
     * 任务是否需要等待wifi
     * 
     * @param context
     * @return
     */
    public static boolean isWaitingWifi(Context context) {
        // Unlike isShowNoWifiToast, this does not require any network, so it is true even when the
        // device is fully offline.
        return isWifiDownloadOnly() && !NetDiskUtils.isWifiEnabled(context);
    }

    /**
     * 是否开启了照片自动备份
     * 
     * @return
     */
    public static boolean isPhotoAutoBackup() {
        // Per-user flag, false until set.
        return UtilConfig
                .getBoolean(AccountUtils.getUsername() + "photo_auto_backup", false);
    }

    /**
     * 是否开启了视频自动备份
     * 
     * @return
     */
    public static boolean isVideoAutoBackup() {
        return UtilConfig
                .getBoolean(AccountUtils.getUsername() + "video_auto_backup", false);
    }

    /**
     * 小工具：dip转px
     * 
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        // Without a context the value is truncated and returned unscaled.
        if (context == null) {
            return (int) dipValue;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds, e.g. 10 dip at density 1.5 gives 15.5, returned as
        // 15, and 11 dip gives 17.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 小工具：px转dip
     * 
     * @param context
     * @param pxValue
     * @return
     */
    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Returns a float with 0.5 added and no truncation, e.g. 30 px at density 1.5 gives 20.5.
        return (pxValue / scale + 0.5f);
    }

    /**
     * 小工具：sp2px
     * 
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        if (context == null) {
            return (int) spValue;
        }

        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which follows the user's font-size setting, e.g. 12 sp at 2.0 gives
        // 24.5, returned as 24.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 小工具：dip转sp
     * 
     * @param context
     * @param spValue
     * @return
     */
    public static int dip2sp(Context context, float spValue) {
        if (context == null) {
            return (int) spValue;
        }
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Scales by density over scaledDensity, so when font scaling is 1 the input comes back
        // rounded, e.g. 14 gives 14.
        return (int) (spValue * scale / fontScale + 0.5f);
    }

    /**
     * True only on an upgrade from 3.2.0 or 3.2.1: a stored version must exist, the install must
     * not be flagged as first, and the stored version must differ from the running one.
     */
    public static boolean isNeedReset(Context context) {
        boolean flag = false;
        NetDiskLog.e(TAG, "isNeedReset===UtilConfig.hasKey(Common.SP_APK_VERSION)="
                + UtilConfig.hasKey("apk_version")
                + "===UtilConfig.getBoolean(Common.IS_FIRST_INSTALL)="
                + UtilConfig.getBoolean("is_first_install")
                + "===NetDiskUtils.getApkVersionName(context)="
                + NetDiskUtils.getApkVersionName(context));
        if (UtilConfig.hasKey("apk_version")
                && !UtilConfig.getBoolean("is_first_install")
                && !UtilConfig.getString("apk_version").equals(
                        NetDiskUtils.getApkVersionName(context))
                && (UtilConfig.getString("apk_version").equals(
                        EXCEPTION_VERION_3_2_0) || UtilConfig.getString(
                        "apk_version").equals(EXCEPTION_VERION_3_2_1))){
            flag = true;
        }
        return flag;
    }

    public static boolean isCursorNeedReset(){
        boolean flag = false;
        NetDiskLog.e(TAG, "=========UtilConfig.getBoolean(Common.IS_DB_UPGRADE, false)===" + UtilConfig.getBoolean("is_db_upgrade", false));
        NetDiskLog.e(TAG, "=========FileDiffOperator.instance.getFileDiffCursor()===" + FileDiffOperator.instance.getFileDiffCursor());
        // Needs the upgrade flag and a stored diff cursor that is neither null nor the text
        // "null".
        if(UtilConfig.getBoolean("is_db_upgrade", false)
                && FileDiffOperator.instance.getFileDiffCursor() != null && !FileDiffOperator.instance.getFileDiffCursor().equals("null")){
            flag = true;
        }
        return flag;
    }

    /**
     * 获取当前app的version名
     * 
     * @param ctx
     * @return
     */
    public static String getApkVersionName(Context ctx) {
        return getApkVersionName(ctx, ctx.getPackageName());
    }

    /**
     * 获取版本名称，截去'-'或'\0'之后的部分
     * 
     * @param ctx
     * @return
     */
    public static String getApkVersionName(Context ctx, String strPackageName) {
        // Returns "" when the package is not installed, since the exception leaves s untouched.
        String s = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                    strPackageName, 0);

            // Cuts at whichever separator comes first, e.g. "3.4.1-beta" gives "3.4.1"; a name
            // with neither separator is returned whole.
            int nSep = pi.versionName.indexOf('-');
            int nSepZ = pi.versionName.indexOf('\0');

            if (nSep != -1) {
                if (nSepZ != -1) {
                    if (nSep < nSepZ) {
                        s = pi.versionName.substring(0, nSep);
                    } else {
                        s = pi.versionName.substring(0, nSepZ);
                    }
                } else {
                    s = pi.versionName.substring(0, nSep);
                }
            } else {
                s = pi.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    /**
     * 启动检查更新任务
     * 
     * @param context
     */
    public static void startVersionTask(Context context, TaskListener listener) {
        // Sent with the current account's bduss and the caller's listener, which receives the
        // result.
        Request request = RequestFactory
                .build(17);
        TransportOperator.getInstance().sendRequest(context, request,
                AccountUtils.getBduss(), listener, 2);
    }

    /**
     * Throttles update checks to one per 24 hours (86,400,000 ms) and to one at a time; a caller
     * that gets false must later call setUpdateSuccess, or every later call keeps returning true.
     */
    public static boolean hasCheckUpdatedToday() {
        long updatetime = UtilConfig.getLong(HAS_CHECK_UPDATED, -1);
        long currentTime = (new Date()).getTime();
        if (isChecking) {
            NetDiskLog.v(TAG, "isChecking = " + isChecking);
            return true;
        }
        else if (-1 != updatetime && 86400000L >= (currentTime - updatetime)) {
            NetDiskLog.v(TAG, "has updated today. updatetime:" + updatetime
                    + ",currentTime - updatetime:"
                    + (currentTime - updatetime));
            return true;
        } else {
            // Marks a check as running before returning false, so a second caller gets true until
            // setUpdateSuccess clears the flag.
            isChecking = true;
            return false;
        }
    }

    /**
     * The flag is always cleared, but the timestamp is stored only on success, so a failed check
     * can be retried at once.
     */
    public static void setUpdateSuccess(boolean result) {
        NetDiskLog.v(TAG, "setUpdateSuccess.result = " + result);
        isChecking = false;
        if (result) {
            UtilConfig.putLong(HAS_CHECK_UPDATED, (new Date()).getTime());
            UtilConfig.commit();
        }
    }

    /**
     * 获取当前网络状态
     * 
     * */
    public static String getNetWorkType(Context context) {
        // Returns null when there is no connectivity service or active network; otherwise the type
        // name, lowercased.
        String netWorkType = null;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                netWorkType = info.getTypeName();
                // When the type name contains "mobile" it is replaced by the network's extra info,
                // which may be null.
                if (netWorkType != null && netWorkType.contains("mobile")) {
                    netWorkType = info.getExtraInfo();
                }

                if (netWorkType != null) {
                    netWorkType = netWorkType.toLowerCase();
                }
            }
        }

        return netWorkType;
    }

    /**
     * 获取软件UUID = "D0" + 设备ID前半部分 + 按偏移选取的4个字符 + 设备ID后半部分，转为大写
     * 
     * @param context Android
     * @return UUID
     */
    public static String getSoftwareUUID(Context context) {
        // 1. 获取uuid
        String uuid = getDeviceID(context);

        // 2. 拼接uuid的前半部分
        StringBuffer sb = new StringBuffer();
        // getDeviceID returns a 32-character lowercase MD5 hex string, so the first half is 16
        // characters.
        sb.append("D0");
        sb.append(uuid.substring(0, uuid.length() / 2));

        // 3. 以下标[2]处的十六进制字符作为起始偏移
        int start = Integer.parseInt(Character.toString(uuid.charAt(2)), 16);

        // For example, with 'a' at index 2, start is 10 and the picked indices are 11, 19, 27 and
        // 35 % 32 = 3; the result is "D0", 16 characters, 4 picked characters and the last 16, 38
        // characters in all.
        for (int i = 0; i < 4; i++) {
            // 取下标[(start+1+8*i) % 长度]处的字符
            int index = (start + 1 + i * 8) % uuid.length();
            sb.append(uuid.charAt(index));
        }
        sb.append(uuid.substring(uuid.length() / 2));
        // Uppercasing happens last, so the "D0" prefix and all hex letters come out uppercase.
        String result = sb.toString().toUpperCase();
        return result;
    }

    /**
     * MD5 of device IMEI + ANDROID_ID, plus the line number when the IMEI is
     * all zeros.
     * 
     * @param context Android
     * @return
     */
    private static String getDeviceID(Context context) {
        // The three parts are concatenated and hashed, so any change in the device ID, line number
        // or ANDROID_ID gives a different result.
        String szImeiID = "";
        String m_szImsiID = "";
        String m_szWLANMAC = "";

        TelephonyManager phoneManager = null;

        phoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != phoneManager) {
            // String concatenation turns a null device ID into the text "null" rather than
            // failing.
            szImeiID += phoneManager.getDeviceId();
            if ("000000000000000".equals(szImeiID)) {
                m_szImsiID += phoneManager.getLine1Number();
            }
        }

        String str = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        m_szWLANMAC += str;

        String deviceUUID = szImeiID + m_szWLANMAC + m_szImsiID;
        // The result is always 32 lowercase hex characters, whatever the length of the input.
        deviceUUID = toMd5(deviceUUID.getBytes(), false);
        return deviceUUID;
    }

    /**
     * MD5 gives 16 bytes, so the result has 32 hex characters, in uppercase when requested.
     */
    public static String toMd5(byte[] bytes, boolean upperCase) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            return toHexString(algorithm.digest(), "", upperCase);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need not handle a missing MD5 provider.
            throw new RuntimeException(e);
        }
    }

    /**
     * The separator is appended after every byte, including the last, so a non-empty separator
     * also ends the result.
     */
    private static String toHexString(byte[] bytes, String separator,
            boolean upperCase) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String str = Integer.toHexString(b & 0xFF);
            if (upperCase) {
                str = str.toUpperCase();
            }
            // Pads bytes below 0x10, e.g. 0x0A becomes "0a", not "a", keeping two characters per
            // byte.
            if (str.length() == 1) {
                hexString.append("0");
            }
            hexString.append(str).append(separator);
        }
        return hexString.toString();
    }

    /**
     * The query runs through DCIMQueryHandler, which receives the handler and msg_id to report
     * back with.
     */
    public static void queryAlbum(Handler handler, Context context,
            String cameraPath, int msg_id, int add_type) {
        // Throws before any storage or UI work is done, so a null context never changes the album
        // state.
        if (context == null)
            throw new IllegalArgumentException();

        // Without mounted storage the adding state for add_type is cleared, so callers are not
        // left waiting for a query result.
        if (!isSDCardExists()) {
            ToastHelper.showToast(R.string.sdcard_not_exist);
            AlbumState.getInstance().setAdding(false, add_type);
        } else {
            DCIMQueryHandler queryHandler = DCIMQueryHandler
                    .getInstance(context);
            queryHandler.startQuery(cameraPath,
                    Common.ALBUM_BACKUP_DIR, add_type, msg_id, handler);
        }

    }

    /**
     * Keeps the list's order, one Uri per item path; null or empty input gives an empty list.
     */
    public static ArrayList<Uri> addToBackupList(
            LinkedList<MediaFileItem> array) {
        ArrayList<Uri> uris = new ArrayList<Uri>();

        if (null != array && array.size() > 0) {
            NetDiskLog.v(TAG, "addToBackupList=" + array.get(0).getFileName());
            for (MediaFileItem item : array) {
                uris.add(FileUtility.getUri(item.getFilePath()));
            }
        }

        return uris;
    }

    /**
     * 复制文字内容到剪切板CopyTextToClipboard
     * 
     * @param source
     * @param context
     */
    @SuppressWarnings("deprecation")
    public static void setClipboard(String source, Context context) {
        // Uses the older text ClipboardManager, so only plain text is placed on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(source);
    }

    /**
     * Returns 4 characters from 0-9 and a-z; seeding with the current millisecond means two calls
     * in the same millisecond return the same string.
     */
    public static String getRandomString() {
        long timeSeed = System.currentTimeMillis();
        Random random = new Random(timeSeed);

        StringBuilder sbBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            int index = random.nextInt(36);
            if (index < 10) {
                sbBuilder.append(String.valueOf(index));
            } else {
                // Indexes 10 to 35 plus 87 give character codes 97 to 122, the letters a to z,
                // e.g. 10 gives 'a'.
                sbBuilder.append(String.valueOf((char) (index + 87)));
            }
        }
        return sbBuilder.toString();
    }

    /**
     * "" when storage is not mounted, so callers must check for empty before building paths.
     */
    public static String getSDPath() {
        String str = "";
        if (NetDiskUtils.isSDCardExists()) {
            str = Environment.getExternalStorageDirectory().toString();
        }
        return str;
    }

    /**
     * start ,end two params include.
     * 
     * @param uris
     * @param start
     * @param end
     * @return
     */
    public static ArrayList<Uri> subList(ArrayList<Uri> uris, int start,
            int end) {
        // Both bounds are inclusive, e.g. start 1 and end 3 on five items give items 1, 2 and 3;
        // any invalid bound returns an empty list instead of throwing.
        ArrayList<Uri> subArray = new ArrayList<Uri>();

        // listarray empty or parame error
        if (start < 0 || end < 0 || start > end || uris == null
                || end >= uris.size() || uris.size() == 0) {
            return subArray;
        } else {
            // split list from start to end
            for (int i = start; i <= end; i++) {
                // The Uri references are shared with the source list, not copied.
                subArray.add(uris.get(i));
            }
        }
        return subArray;
    }

    /**
     * 0 means no pending notice; the dialog handler below resets the state to 0.
     */
    public static int getLoginShareState() {
        return UtilConfig.getInt("login_share_state", 0);
    }

    /**
     * 获取当前的pref_sort_rule类型
     * 
     * @return
     */
    public static String getCurrentSortRule() {
        // Maps the stored per-user rule to an ORDER BY clause; values other than -1, 0 and 1
        // return null.
        String rule = null;
        int current = UtilConfig.getInt(AccountUtils.getUsername()
                + "sort_rule");
        switch (current) {
            // With no case break, an unset rule is stored as 0 and then falls through to the
            // name-ascending clause.
            case -1:// default value, 初始化
                UtilConfig.putInt(AccountUtils.getUsername() + "sort_rule",
                        0);
                UtilConfig.commit();
            case 0:// name.asc
                rule = "file_name asc";
                break;
            case 1:// time.desc
                rule = "server_mtime desc";
                break;
        }
        return rule;
    }

    public static void dealLoginShareDialog(Context context, Intent intent) {
        if (null == context || !(context instanceof Activity)
                || null != context) {
            return;
        }
        // State 1 shows a one-button notice that includes the current username.
        if (getLoginShareState() == 1) {
            StringBuffer sb = new StringBuffer();
            sb.append(context.getString(R.string.account_share_login_content));
            sb.append(AccountUtils.getUsername());
            final Context ctx = context;
            final DialogCtrListener listener = new DialogCtrListener() {

                @Override
                public void onOkBtnClick(int AsynPageType) {
                    // Clears the state before restarting the main screen on top of the stack and
                    // finishing the current Activity.
                    UtilConfig.putInt("login_share_state", 0);
                    UtilConfig.commit();
                    Intent in = new Intent(ctx, MyNetdiskActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(in);
                    ((Activity) ctx).finish();
                }

                @Override
                public void onDialogDismiss(int AsynPageType) {
                    // Dismissing also clears the state, so the notice is not shown again.
                    UtilConfig.putInt("login_share_state", 0);
                    UtilConfig.commit();
                }

                @Override
                public void onCancelBtnClick(int AsynPageType) {
                }
            };
            DialogUtils.setOneButtonDialog(ctx, ctx
                    .getString(R.string.account_share_login), sb.toString(),
                    ctx.getString(R.string.ikonw), "",
                    2, listener);
        } else if (getLoginShareState() == 2) {
            // State 2 shows a sign-out notice, and its OK button signs the user out.
            DialogUtils.buildTipsDialog(context,
                    2,
                    R.string.account_logout,
                    R.string.account_logout_content, R.string.ikonw, 0);
            final Context tempContext = context;
            DialogUtils.setOnDialogCtrListener(new DialogCtrListener() {

                @Override
                public void onOkBtnClick(int AsynPageType) {
                    // Signs out with isLogin true, which returns to the login screen, then clears
                    // the state.
                    NetDiskUtils.logout(tempContext, true);
                    UtilConfig.putInt("login_share_state", 0);
                    UtilConfig.commit();
                }

                @Override
                public void onDialogDismiss(int AsynPageType) {
                    UtilConfig.putInt("login_share_state", 0);
                    UtilConfig.commit();
                }

                @Override
                public void onCancelBtnClick(int AsynPageType) {
                }
            }, 2);
        }
    }

    /**
     * 获取带省略号的字符串，省略号在中间部分
     */
    public static String getEllipsizeMiddleString(String subName, int nameLength) {
        // Applies only when nameLength exceeds 10 and the string is longer; otherwise the input,
        // including null, is returned unchanged.
        if (subName != null && subName.length() > nameLength && nameLength > 10) {
            StringBuilder sb = new StringBuilder();
            // For example, 30 characters with nameLength 20 keep the first 8 and last 8 around
            // "...", giving 19 characters.
            sb.append(subName.substring(0, (nameLength / 2 - 2))).append("...")
                    .append(subName.subSequence(subName.length() - nameLength
                            / 2 + 2, subName.length()));
            subName = sb.toString();
        }
        return subName;
    }

    /**
     * Returns minutes and seconds only, e.g. a time of 14:05:09 gives "0509".
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern("mmss");
        return sdf.format(System.currentTimeMillis());
    }

    public static String getUserAgent() {
        String SPLIT = ";";

        StringBuilder sb = new StringBuilder();
        // The result has the form "netdisk;<version>;<model>;android-android;<release>", joined by
        // semicolons.
        sb.append("netdisk")
                .append(SPLIT)
                .append(Common.VERSION_DEFINED) // 版本号
                .append(SPLIT).append(Build.MODEL) // 型号
                .append(SPLIT).append("android").append("-")
                .append("android").append(SPLIT)
                .append(android.os.Build.VERSION.RELEASE);// 固件版本
        NetDiskLog.v(TAG, "useragent=" + sb.toString());
        return sb.toString();
    }
}
