/*
 * Static helpers for the file picker. They locate the primary external storage (called phone
 * memory here) and the secondary SD card, and they classify paths against those roots and turn
 * them into display paths. They also measure and count directory trees, choose names that do not
 * clash, format sizes and scale drawables. Storage roots are looked up again on every call and
 * never cached. Display conversion goes through getAbsolutePathInternal, whose output
 * getParentPath and getFileCustomName then split on '/'.
 */
package com.baidu.netdisk.pickfile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Silences deprecation warnings, for example from the BitmapDrawable constructor without Resources
 * used in drawableToDrawable.
 */
@SuppressWarnings("deprecation")
public class FileUtility {

    private static final String TAG = "Utility";

    public static final int RESULT_CODE_MODIFIED = 1;// 文件列表发生变化，需要刷新
    public static final int RESULT_CODE_NO_MODIFIED = 2;
    public static final int REQUEST_CODE_NEW = 3;
    public static final int REQUEST_CODE_RENAME = 4;
    public static final String ROOT = "/";
    public static final String GALAXY_NEXUS_SDCARD = "/storage/sdcard0";

    public static final String MYNETDISK_ROOT = "/";

    public static final String BUNDLE_RESMANAGER_STATE = "resmanager_state";
    public static final String BUNDLE_FILE_LOCATION = "bundle_file_location";
    public static final String BUNDLE_OPERATION = "operation";
    public static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    public static final String BUNDLE_FILE = "file";
    public static final String BUNDLE_FILENAME = "bundle_filename";

    public static final String BUNDLE_MULTI_URIS = "multi_uris";


    public static final String BUNDLE_FILE_OR_DIRECTORY = "file_or_directory";
    public static final String BUNDLE_DIRECTORY = "directory";

    public static final String BUNDLE_FILE_INFO_NAME = "bundle_file_info_name";
    public static final String BUNDLE_OPERATION_RENAME = "bundle_operation_rename";
    public static final String BUNDLE_OPERATION_NEW = "bundle_operation_new";
    public static final String BUNDLE_RESULT_FILE = "result_file";


    /**
     * 是否为sdcard的跟目录
     *
     * @param rootPath
     * @return
     */
    public static boolean isSDcardRoot(String rootPath) {
        // When primary storage is mounted, only the phone-memory root matches; otherwise the
        // SD-card root is used. The comparison ignores case.
        boolean result = false;
        String tmpRoot = "";
        if (!isPhoneMemoryAvailable()) {
            tmpRoot = getSdCardPath();
        } else {
            tmpRoot = getPhoneMemoryPath();
        }
        if (tmpRoot.equalsIgnoreCase(rootPath)) {
            result = true;
        }
        return result;
    }

    /**
     * 储存卡是否可用
     *
     * @return true 可用 false 不可用
     */
    public static boolean isPhoneMemoryAvailable() {
        // Only the MEDIA_MOUNTED state counts, so read-only or shared storage returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 储存卡是否可用
     *
     * @return true 可用 false 不可用
     */
    public static boolean isSdCardAvailable() {
        // Any exception from the reflective lookup is logged and reported as unavailable,
        // including the one thrown when the state is null.
        boolean result = false;
        try {
            String ce = SecondaryStorageReflect
                    .getSecondaryExternalStorageState();
            result = ce.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {

            e.printStackTrace();
            NetDiskLog.w(TAG, "No ExtSdCard");
        }
        return result;
    }

    public static boolean hasPhoneMemory() {
        return getPhoneMemoryFile() != null;
    }

    /**
     * A secondary directory equal to the primary one is not counted, so a device that reports the
     * same directory twice has no SD card.
     */
    public static boolean hasSDCard() {
        File tmpFile = getSdCardFile();
        return (tmpFile != null && !getPhoneMemoryFile().getAbsolutePath()
                .equals(tmpFile.getAbsolutePath()));
    }

    /**
     * Prefers the SD card, then phone memory, and falls back to "/".
     */
    public static String getExternalMemoryPath() {
        if (hasSDCard()) {
            return getSdCardPath();
        } else if (hasPhoneMemory()) {
            return getPhoneMemoryPath();
        } else {
            return MYNETDISK_ROOT;
        }
    }



    public static File getPhoneMemoryFile() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getSdCardFile() {
        File result = null;
        try {
            result = SecondaryStorageReflect
                    .getSecondaryExternalStorageDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            NetDiskLog.w(TAG, "No ExtSdCard");

        }
        return result;
    }

    public static String getPhoneMemoryPath() {
        File phoneMemory = getPhoneMemoryFile();
        return phoneMemory != null ? phoneMemory.getAbsolutePath() : null;
    }

    public static String getSdCardPath() {
        File sdcard = getSdCardFile();
        return sdcard != null ? sdcard.getAbsolutePath() : null;
    }

    /**
     * The match is a prefix test anchored at the start with no separator check: root
     * "/storage/emulated/0" also matches "/storage/emulated/01/x".
     */
    public static boolean isInPhoneMemory(String path) {
        boolean result = false;
        if (path != null) {
            if (isInSDCard(path)) {
                // sd卡路径可能包含手机内存路径，先按sd卡判断
                result = false;
            }else{
                String root = "^" + getPhoneMemoryPath();
                Pattern pattern = Pattern.compile(root);
                Matcher matcher = pattern.matcher(path);
                result = matcher.find();
            }
        }
        return result;
    }

    public static boolean isInSDCard(String path) {
        boolean result = false;
        if (path != null) {
            String root = "^" + getSdCardPath();
            Pattern pattern = Pattern.compile(root);
            Matcher matcher = pattern.matcher(path);
            result = matcher.find();
        }
        return result;
    }

    public static boolean isInRoot(String path) {
        if (path != null) {
            return path.equals(ROOT);
        }
        return false;
    }
    /**
     * 根据文件路径生成标准Uri
     *
     * @param fileName
     * @return
     */
    public static Uri getUri(String fileName) {
        Uri uri = null;
        if (!NetDiskUtils.stringIsEmpty(fileName)) {
            File file = new File(fileName);
            if (file != null && file.exists()) {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

    /**
     * 根据文件路径生成被标准化的Uri
     *
     * @param fileName
     * @return
     */

    public static Uri getContentUri(String fileName) {
        File file = new File(fileName);
        Uri uri = null;
        if (file != null && file.exists()) {
            Uri.Builder ubld = new Uri.Builder();
            ubld.scheme(ContentResolver.SCHEME_CONTENT);
            ubld.authority("com.baidu.resmanager");
            // The absolute path is set as the path, so characters such as spaces are
            // percent-encoded while '/' is kept.
            ubld.path(file.getAbsolutePath());
            uri = ubld.build();
        }
        return uri;
    }

    /**
     * 获取指定文件或文件夹的大小
     *
     * @param file 文件或文件夹
     * @return 文件/文件夹大小
     */
    public static long getTotalSize(File file) {
        // Sums file lengths over the whole tree with an iterative breadth-first walk over a deque,
        // so depth does not grow the call stack. Directories add nothing themselves. A
        // subdirectory whose listing fails (listFiles returns null) adds 0, and a failed listing
        // of the top directory returns 0 at once. A plain file returns its own length.
        long size = 0;
        if (file == null) {
            size = 0;
        } else {
            if (!file.isDirectory()) {
                size += file.length();
            } else {
                // Direct children go first: files are summed and subdirectories are queued.
                Deque<File> file_deque = new LinkedList<File>();
                File[] tmp = file.listFiles();
                if (tmp == null) {
                    return 0;
                }
                for (int idx = 0; idx < tmp.length; ++idx) {
                    if (tmp[idx] == null) {
                        size += 0;
                    } else {
                        if (tmp[idx].isDirectory()) {
                            file_deque.add(tmp[idx]);
                        } else {
                            size += tmp[idx].length();
                        }
                    }
                }
                // Each queued directory is listed once; its files are added and its subdirectories
                // appended to the back of the queue.
                while (!file_deque.isEmpty()) {
                    File tmp_file = file_deque.removeFirst();
                    if (tmp_file == null) {
                        size += 0;
                        continue;
                    }
                    if (tmp_file.isDirectory()) {
                        tmp = tmp_file.listFiles();
                        if (tmp == null) {
                            continue;
                        }
                        for (int idx = 0; idx < tmp.length; ++idx) {
                            if (tmp[idx] == null) {
                                continue;
                            } else {
                                if (tmp[idx].isDirectory()) {
                                    file_deque.add(tmp[idx]);
                                } else {
                                    size += tmp[idx].length();
                                }
                            }
                        }
                    } else {
                        size += tmp_file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取指定文件夹内文件个数
     *
     * @param file 文件夹
     * @return 文件夹内的文件数量
     */
    public static long getTotalCount(File file) {
        // Counts regular files recursively and never counts directories. A null file, or a path
        // that is neither a file nor a listable directory, gives 0. Recursion depth equals the
        // depth of the tree.
        long count = 0;
        if (file == null) {
            return 0;
        } else if (file.isFile()) {
            count = 1;
        } else {
            File[] tmp = file.listFiles();
            if (tmp == null) {
                return 0;
            } else {
                for (int i = 0; i < tmp.length; ++i) {
                    count += getTotalCount(tmp[i]);
                }
            }
        }
        return count;
    }

    /**
     * 获取.后缀
     *
     * @param uri
     * @return
     */
    public static String getExtension(String uri) {
        // Returns the extension with its dot, or "" when there is no dot or the last dot lies in a
        // directory name. "/a/b.txt" gives ".txt", and "/a/.hidden" gives ".hidden". "/a.d/b"
        // gives "" because the dot at 2 comes before the last slash at 4.
        if (uri == null) {
            return null;
        }
        int dot = uri.lastIndexOf(".");
        return (dot > uri.lastIndexOf('/')) ? uri.substring(dot) : "";
    }

    /**
     * 格式文件大小
     *
     * @param number 文件大小
     * @param shorter 是否使用短格式，目前均精确到小数点后两位
     * @return 文件大小字符串
     */
    public static String formatFileSize(long number, boolean shorter) {
        // Returns "" when there is no application context. Otherwise it divides by 1024 while the
        // value is above 900, stepping through up to five unit suffixes, and every branch formats
        // with two decimals. Example: 1,500,000 bytes becomes 1464.84 KB, which is still above
        // 900, so it becomes 1.43 MB and prints as "1.43" with the megabyte suffix. After the
        // petabyte step there is no further division.
        Context context = NetDiskApplication.getInstance();
        if (context == null) {
            return "";
        }
        float result = number;
        int suffix = R.string.byteShort;
        if (result > 900) {
            suffix = R.string.kilobyteShort;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.megabyteShort;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.gigabyteShort;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.terabyteShort;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.petabyteShort;
            result = result / 1024;
        }
        String value;
        if (result < 1) {
            value = String.format("%.2f", result);
        } else if (result < 10) {
            if (shorter)
                value = String.format("%.2f", result);
            else
                value = String.format("%.2f", result);
        } else if (result < 100) {
            if (shorter)
                value = String.format("%.2f", result);
            else
                value = String.format("%.2f", result);
        } else {
            value = String.format("%.2f", result);
        }
        // The fileSizeSuffix resource gets the number and the unit label as its two format
        // arguments.
        return context.getResources().getString(R.string.fileSizeSuffix, value,
                context.getString(suffix));
    }

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, which means it
     * accepts the default category.
     */
    public static boolean isIntentAvailable(Intent intent) {
        boolean isIntentSafe = true;
        final PackageManager packageManager = NetDiskApplication.getInstance().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        isIntentSafe = activities.size() > 0;
        return isIntentSafe;
    }


    public static void showToast(String aInfo) {
        ((NetDiskApplication) NetDiskApplication.getInstance()).showToast(aInfo);
    }

    public static void showToast(int resId) {
        ((NetDiskApplication) NetDiskApplication.getInstance()).showToast(resId);
    }

    /**
     * 获取绝对路径
     *
     * @param path
     * @return
     */
    public static String getAbsolutePathInternal(String path) {
        // Turns a real path into a display path. An SD-card prefix becomes "/" plus the SD-card
        // label; otherwise a phone-memory prefix becomes "/" plus the phone label, and "/" itself
        // becomes "/" plus the file-position label. With phone root "/storage/emulated/0",
        // "/storage/emulated/0/DCIM" becomes "/<phone label>/DCIM". Any other path gives null. The
        // SD card is tested first, in the same order as isInPhoneMemory.
        if (path == null) {
            return null;
        }
        Context context = NetDiskApplication.getInstance();
        String result = null;
        String root = "^" + FileUtility.getSdCardPath();
        Pattern pattern = Pattern.compile(root);
        Matcher matcher = pattern.matcher(path);
        boolean contains = matcher.find();
        if (contains) {
            result = path.replaceFirst("^" + FileUtility.getSdCardPath(), "/" + context.getString(R.string.sdcard));
        } else {
            root = "^" + FileUtility.getPhoneMemoryPath();
            pattern = Pattern.compile(root);
            matcher = pattern.matcher(path);
            contains = matcher.find();
            if (contains) {
                result = path.replaceFirst("^" + FileUtility.getPhoneMemoryPath(), "/" + context.getString(R.string.phone));
            } else if (path.equals("/")) {
                result = "/" + NetDiskApplication.getInstance().getString(R.string.file_position);
            }
        }
        return result;
    }

    /**
     * 获取parent路径
     *
     * @param filePath
     * @return
     */
    public static String getParentPath(String filePath) {
        // Works on the display form, so the result is not a filesystem path. A trailing slash is
        // dropped, then everything from the last '/' is cut: "/<label>/DCIM/" gives "/<label>",
        // and "/<label>" gives "". Returns null when the path cannot be converted.
        String parentPath = null;
        String userPath = getAbsolutePathInternal(filePath);
        if (userPath != null && userPath.length() > 0) {
            String fullPath = userPath;
            int len = userPath.length();
            if (userPath.charAt(len - 1) == '/') {
                fullPath = userPath.substring(0, len - 1);
            }
            int index = fullPath.lastIndexOf('/');
            parentPath = fullPath.substring(0, index);
        }
        return parentPath;
    }

    /**
     * 获取path名称
     *
     * @param filePath
     * @return
     */
    public static String getFileCustomName(String filePath) {
        // Takes the last segment of the display path. split drops trailing empty strings, so
        // "/P/DCIM" yields ["", "P", "DCIM"] and the name "DCIM". The root test compares the raw
        // filePath, not the display path, with the SD-card root and returns the SD-card label.
        Context context = NetDiskApplication.getInstance();
        String fileCustomName = null;
        String userPath = getAbsolutePathInternal(filePath);
        if (userPath != null) {
            String[] temp = userPath.split("/");
            if (temp.length > 1) {
                if (filePath.equals(getSdCardPath())) {
                    fileCustomName = context.getResources().getString(R.string.sdcard);
                } else {
                    fileCustomName = temp[temp.length - 1];
                }

            } else if (temp.length == 1) {
                fileCustomName = "/";

            } else if (userPath.equals("/")) {
                fileCustomName = "/";
            }
        }
        return fileCustomName;
    }

    /**
     * 判断文件是否是 某个文件的子文件
     *
     * @param aSrcFileName
     * @param aDstFileName
     * @return
     */
    public static boolean isSubFile(String aSrcFileName, String aDstFileName) {
        // True when dst equals src or lies beneath it; src must start dst and be followed directly
        // by '/'. "/a/b" contains "/a/b/c" but not "/a/bc". A src ending in '/' such as "/a/" does
        // not match "/a/c", because the next character is 'c'. indexOf searches the whole string,
        // but only a match at 0 counts.
        boolean isSubFile = false;

        int index = aDstFileName.indexOf(aSrcFileName);
        if (aSrcFileName.length() < aDstFileName.length()
                && index == 0) {
            if (aDstFileName.charAt(aSrcFileName.length()) == '/') {
                isSubFile = true;
            }
        } else if (aSrcFileName.equals(aDstFileName)) {
            isSubFile = true;
        }

        return isSubFile;
    }

    /**
     * 获取新建文件夹名称
     *
     * @param currentDirectory
     * @return
     */
    public static String getNewFolderName(File currentDirectory) {
        return getUniqueName(currentDirectory, R.string.new_folder, "");
    }

    /**
     * 重命名获取文件夹名称
     *
     * @param currentDirectory
     * @param mFileExtName
     * @return
     */
    public static String getRenameNodeName(File currentDirectory,
                                           String mFileExtName) {
        return getUniqueName(currentDirectory, R.string.unnamed_file,
                mFileExtName);
    }

    /**
     * Tries the localized base name, then "base(2)" and so on up to "base(999)", and returns the
     * first one no entry matches exactly, case included. With an extension, the comparison appends
     * "." plus the extension, but the returned name never includes it. Returns null for a null
     * directory or when all 999 candidates are taken. If the directory cannot be listed, the base
     * name is returned unchecked.
     */
    public static String getUniqueName(File currentDirectory, int resId,
                                       String mFileExtName) {
        Context context = NetDiskApplication.getInstance();
        if (currentDirectory == null) {
            return null;
        }

        String[] fileList = currentDirectory.list();

        for (int i = 1; i < 1000; ++i) {
            // The name is rebuilt from the resource on each pass so the numbered suffixes do not
            // stack.
            String name = context.getString(resId);

            if (i > 1) {
                name += "(" + i + ")";
            }

            if (fileList == null) {
                return name;
            }

            boolean same = false;
            for (int j = 0; j < fileList.length; ++j) {

                if (fileList[j].equals((mFileExtName.equals("") ? name : name
                        + "." + mFileExtName))) {
                    same = true;
                    break;
                }
            }

            if (!same) {
                return name;
            }
        }

        return null;
    }

    /**
     * 图片压缩
     *
     * @param oldDrawable
     * @param width
     * @param height
     * @return 压缩后的图片
     */
    public static Drawable drawableToDrawable(Drawable oldDrawable, int width,
                                              int height) {
        // Renders the drawable to a bitmap at its intrinsic size, then scales it by
        // width/minimumWidth and height/minimumHeight with filtering. A 100×50 drawable asked for
        // 50×50 gets scales 0.5 and 1.0 and becomes a 50×50 bitmap.
        Bitmap oldBitmap = drawableToBitmap(oldDrawable);
        int oldHeight = oldDrawable.getMinimumHeight();
        int oldWidth = oldDrawable.getMinimumWidth();
        float scaleHeight = ((float) height) / oldHeight;
        float scaleWidth = ((float) width) / oldWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldWidth,
                oldHeight, matrix, true);

        return new BitmapDrawable(newBitmap);
    }

    /**
     * 获取位图
     *
     * @param drawable
     * @return
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses ARGB_8888 for any drawable that is not fully opaque so transparency is kept, and
        // the smaller RGB_565 for opaque ones. Bounds are set to the whole bitmap before drawing
        // so the drawable fills it.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap
                .createBitmap(
                        width,
                        height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Walks up aStepNum parents by path text: "/a/b/c" with 2 steps gives "/a". Zero or negative
     * steps return the file itself. Stepping past the root gives null, and one more step after
     * that throws.
     */
    public static File getUpperDirectory(String aFilePath, int aStepNum) {
        File file = new File(aFilePath);
        File result = file;
        for (int i = 0; i < aStepNum; ++i) {
            result = result.getParentFile();
        }
        return result;
    }
}
