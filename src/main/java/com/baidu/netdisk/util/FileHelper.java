/*
 * Static helpers for the app's file handling: they split and join slash-separated paths, name
 * downloads and copies, and map names to readable type labels. They also locate and create cache
 * directories under the default cache and save directories, keyed by Common.ACCOUNT_ID. Downloads
 * are written under a name ending in the download_suffix string, which renameFileAfterDownload,
 * removeBN and getFileNameDisplay later strip. File fingerprints come from calFileMd5FromBlocks.
 * It uses a plain MD5 for files under 4 MiB, and otherwise the MD5 of a JSON array of per-4-MiB
 * block MD5s built by getMd5BlockList and bytesToHexString.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class FileHelper {

    private static final String TAG = "FileHelper";
    /**
     * Size of each slice read and fed to the digest in getMd5BlockList: 1 MiB.
     */
    private static final int CALL_MD5_SIZE = 1024 * 1024;

    /**
     * Size of one hashed block: 4 MiB, that is four CALL_MD5_SIZE slices; also the threshold in
     * calFileMd5FromBlocks between whole-file and block hashing.
     */
    private static final int UPLOAD_BLOCK_SIZE = 1024 * 1024 * 4;

    /**
     * Returns the text from the last dot on, dot included, so "a.tar.gz" gives ".gz". It returns
     * "" when there is no dot and null for a null name.
     */
    public static String getExtension(String name) {
        String ext = null;
        if (name == null) {
            ext = null;
        } else {
            int i = name.lastIndexOf(".");
            ext = (i >= 0) ? name.substring(i) : "";
        }
        return ext;
    }

    /**
     * Gets a display label from a resource id found by WindowsFileTypes. If that lookup gives
     * null, the label is the extension without its dot, upper-cased, plus the localized "file"
     * word, e.g. "x.abc" gives "ABC " + file. With no extension it is the "file" word alone.
     */
    public static String getWindowsFileType(Context context, String fileNameOrExt) {
        Integer fileType = WindowsFileTypes.getMimeType(fileNameOrExt);
        if (fileType == null) {
            String ext = getExtension(fileNameOrExt);
            if (!NetDiskUtils.stringIsEmpty(ext)) {
                return ext.substring(1).toUpperCase() + " " + context.getString(R.string.file);
            } else {
                return context.getString(R.string.file);
            }
        }
        return context.getString(fileType);
    }

    /**
     * With no slash, lastIndexOf gives -1 and the whole string is returned.
     */
    public static String getFileName(String path){
        return path.substring(path.lastIndexOf('/')+1);
    }

    private static final String SEPARATOR = "/";

    /**
     * 获取服务器路径的目录路径（包含分隔符）
     *
     * @param path
     *            服务器文件路径
     * @return
     */
    public static String getFileDirectory(String path) {
        int position = path.lastIndexOf('/');
        String fn = "";
        if (position != -1) {
            fn = path.substring(0, position + 1);
        }

        return fn;
    }




    /**
     * Same as getFileDirectory but drops the trailing slash: "/a/b.txt" gives "/a", and "/x" gives
     * "".
     */
    public static String getFileDirectoryWithOutSlash(String path) {
        int position = path.lastIndexOf('/');
        String fn = "";
        if (position != -1) {
            fn = path.substring(0, position );
        }

        return fn;
    }



    //过滤掉下载文件的后缀
    public static String getFileNameDisplay(String fullPath){
        // Works only on the part after the last slash, so a dot in a directory name cannot be
        // mistaken for the suffix.
        String fileName = fullPath.substring(fullPath.lastIndexOf('/')+1);
        String suffix = NetDiskApplication.mContext.getString(R.string.download_suffix);
        int i = fileName.lastIndexOf(".");
        if(i>=0 && fileName.substring(i).equals(suffix)){
            fileName = fileName.substring(0,i);
        }
        return fileName;
    }


    /**
     * Unlike getExtension, this returns "" when the path has no slash at all, so "a.txt" yields ""
     * while "/d/a.txt" yields ".txt".
     */
    public static String getFileNameSuffix(String fullPath){
        String suffix = "";
        int position = fullPath.lastIndexOf('/');
        if (position != -1) {
            String fileName = fullPath.substring(position + 1);
            int j = fileName.lastIndexOf(".");
            if (j < 0) {
                return "";
            }
            suffix = fileName.substring(j);
        }
        return suffix;
    }

    /**
     * 生成带下载后缀的文件路径
     *
     * @param context
     * @param path
     * @param name
     * @return
     */
    public static String createUniqueDownloadName(Context context, String path, String name) {
        return createUniqueDownloadName(context, path, name, true);
    }

    /**
     * Appends the download suffix to the name and joins it to the directory. No existence check is
     * made here, so an existing file of that name is not avoided.
     */
    public static String createUniqueDownloadName(Context context, String path, String name, boolean first) {
        String downloadSuffix = context.getString(R.string.download_suffix);

        File file = null;
        file = getFile(path, name + downloadSuffix);
        return file.getAbsolutePath();
    }



    /**
     * Tries the plain name first, then the copied_file_name form. After that it tries copy_item +
     * "(i)" + of + name for i from 2 to 499, returning the first path not on disk. It returns null
     * if every candidate exists.
     */
    public static String createUniqueDownloadNameDir(Context context, String path, String name) {
        File file = null;

        file = getFile(path, name);
        if (!file.exists()) {
            return file.getAbsolutePath();
        }
        else
        {

            file = getFile(path,context.getString(R.string.copied_file_name, name));
            if (!file.exists())
                return file.getAbsolutePath();
            for (int i = 2; i < 500; i++) {
                String fname = context.getString(R.string.copy_item) + "(" + i + ")";
                file = getFile(path,fname+context.getString(R.string.of)+name);
                if (!file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Adds a slash only when curdir lacks a trailing one, so "/a/" and "/a" both give "/a/f".
     */
    public static File getFile(String curdir, String file) {
        String separator = "/";
        if (curdir.endsWith("/")) {
            separator = "";
        }
        return new File(curdir + separator + file);
    }

    /**
     * String counterpart of getFile with the same single-separator rule.
     */
    public static String getFilePath(String curpath, String name) {
        StringBuilder path = new StringBuilder();
        path.append(curpath);
        if (!curpath.endsWith(SEPARATOR))
            path.append(SEPARATOR);
        path.append(name);

        return path.toString();
    }

    /**
     * 把外部存储根目录前缀替换成/“sdcard”
     *
     * @param path
     * @return
     */
    public static String getDisplayPath(Context context, String path) {
        File f = new File(path);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                NetDiskLog.i(TAG, path + " create failed");
            }
        }


        // The storage root is put into the regex with a ^ anchor, so only a leading match is
        // replaced.
        Pattern pattern = Pattern.compile("^" + Environment.getExternalStorageDirectory().getAbsolutePath());
        Matcher matched = pattern.matcher(path);
        if (matched.find()) {
            return path.replaceFirst("^" + Environment.getExternalStorageDirectory().getAbsolutePath(), "/" + context.getString(R.string.storege_sdcard));
        }

        return path;
    }


    /**
     * 打开一个文件时候，把路径中得/替换成$
     *
     * @param fileName
     * @return
     */
    public static String convertOpenFileName(String fileName) {
        String retName = null;
        if (fileName == null) {
            return retName;
        }
        retName = "";
        String[] names = fileName.split("/");
        for (String index : names) {
            if (!index.equals("")) {
                String temp = "$" + index;
                retName = retName + temp;
            }
        }

        // Names over 255 characters are cut to 254. The extension is kept when it is under 254
        // characters, and the front is shortened to make room. For example, 300 characters ending
        // ".txt" become the first 250 plus ".txt".
        if (retName.length() > 255) {
            try {
                int i = retName.lastIndexOf(".");
                String end = "";
                if (i >= 0 && retName.length() - i < 254) {
                    end = retName.substring(i);
                }
                String begin = retName.substring(0, 254 - end.length());
                NetDiskLog.i(TAG, "*****************begin: " + begin + "end: " + end);
                retName = begin + end;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retName;
    }


    /**
     * Builds cacheDir/ACCOUNT_ID + the server directory + name, optionally with the download
     * suffix. For example, path "/docs/a.txt" and name "a.txt" give
     * cacheDir/ACCOUNT_ID/docs/a.txt; md5 and length do not affect the result.
     */
    public static String getCacheFilePath(Context context, String name, String path, String md5, long length, boolean suffix) {
        String cachepath = Setting.getDefaultCacheDir(context); // 获取存储的更目录
        String allpath = cachepath + SEPARATOR + Common.ACCOUNT_ID + FileHelper.getFileDirectory(path) + name;
        if (suffix) {
            allpath = allpath + context.getString(R.string.download_suffix);
        }

        return allpath;
    }

    /**
     * Shared, static accumulator filled by getCacheFileList across calls.
     */
    static private ArrayList<File> filelist = new ArrayList<File>();

    /**
     * Only the default cache location from getCacheFilePath without suffix is checked. The file is
     * returned if it exists there, and null otherwise or when name or path is null.
     */
    public static synchronized File getMatchCacheFile(String name, String path, String url, String md5, long length, Context context) {
        if (name == null || path == null) {
            return null;
        }

        ArrayList<File> fileList = new ArrayList<File>();

        String cachepath = Setting.getDefaultCacheDir(context); // 首先直接在默认目录查找一次

        NetDiskLog.i(TAG, "cachepath: -------" + cachepath);

        String allpath = getCacheFilePath(context, name, path, md5, length, false);

        NetDiskLog.i(TAG, "allpath: -------" + allpath);

        File candidateFile = new File(allpath);

        if (!candidateFile.exists()) {
            return null; // 如果默认目录中没有相应的缓存文件，则认为是没有缓存文件
        }

        return candidateFile;
    }


    /**
     * 获取相册的缓存路径
     *
     * @param isSaveByBaiduYunId 以百度云的userId来保存文件缓存
     * @return 返回相册缓存文件
     */
    public static String getAlbumCachePath(boolean isSaveByBaiduYunId) {
        final String albumCache = ".album";
        return getCachePath(albumCache, isSaveByBaiduYunId);
    }


    /**
     * Resolves base save dir/child/ or base/child/ACCOUNT_ID/. The final combinePath with "/"
     * leaves a trailing slash. The directory is created if missing before the path is returned.
     */
    public static String getCachePath(String childPath, boolean isSaveByBaiduYunId) {

        String baseCachePath = Setting.getDefaultSaveDir(NetDiskApplication.getInstance());
        combinePath(baseCachePath, childPath);

        String cachePath = isSaveByBaiduYunId == true
                ? combinePath(baseCachePath, childPath, Common.ACCOUNT_ID + "", "/")
                : combinePath(baseCachePath, childPath, "/");

        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return cachePath;
    }

    /**
     * 以父路径root+子路径son的方式返回完整目录，中间会自己加/
     *
     * @param root 父路径
     * @param son  子路径
     * @return 完整路径
     */
    public static String combinePath(String root, String son) {
        if (root.endsWith("/")) {
            if (son.startsWith("/")) {
                return root.concat(son.substring(1));
            } else {
                return root.concat(son);
            }
        } else {
            if (son.startsWith("/")) {
                return root.concat(son);
            } else {
                return root.concat("/").concat(son);
            }
        }
    }

    /**
     * 以父路径root+子路径son的方式返回完整目录，中间会自己加/
     *
     * @param root 父路径
     * @param sons  多个子路径
     * @return 完整路径
     */
    public static String combinePath(String root, String...sons) {
        for (String s : sons) {
            root = combinePath(root, s);
        }
        return root;
    }

    @SuppressWarnings("unused")
    public static ArrayList<File> getCacheFileList(String rootDir) {
        File dir = new File(rootDir);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                getCacheFileList(files[i].getAbsolutePath());
            } else {
                if (!filelist.contains(files[i]))
                    filelist.add(files[i]);
            }
        }
        return filelist;
    }

    /**
     * 根据内容计算MD5
     *
     * @param content: 内容
     * @return
     */
    public static String getMD5DigestByContent(String content) {
        MessageDigest MD5 = null;
        try {
            MD5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash depends on it for
            // non-ASCII content.
            MD5.update(content.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            NetDiskLog.e(TAG, e.getMessage());
            return "";
        }
        return bytesToHexString(MD5.digest());
    }


    /**
     * Streams the file through MD5 in 32 KiB chunks and returns lowercase hex, or null on any
     * open, read or algorithm failure; the stream is closed in every case.
     */
    public static String getMD5Digest(String filename) {
        MessageDigest MD5 = null;
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            MD5 = MessageDigest.getInstance("MD5");
            byte[] read = new byte[32768];
            int count = 0;
            while ((count = fis.read(read)) > 0) {
                MD5.update(read, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NetDiskLog.e(TAG, e.getMessage());
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            NetDiskLog.e(TAG, e.getMessage());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            NetDiskLog.e(TAG, e.getMessage());
            return result;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesToHexString(MD5.digest());
    }


    /**
     * 获取文件md5值
     *
     * @param length   :文件最大长度
     * @param filename :文件名
     * @return
     */
    public static List<String> getMd5BlockList(long length, String filename) {
        RandomAccessFile file = null;
        List<String> list = new ArrayList<String>();
        MessageDigest MD5 = null;
        try {

            byte[] array = new byte[CALL_MD5_SIZE];
            // Number of 4 MiB blocks, rounded up: 9.5 MiB gives 3.
            int block = (int) Math.ceil(length / (double) UPLOAD_BLOCK_SIZE);
            NetDiskLog.i(TAG, "------upload block size " + block + ", total size " + length);
            MD5 = MessageDigest.getInstance("MD5");
            file = new RandomAccessFile(filename, "r");
            for (int i = 0; i < block; i++) {
                // 开始算block MD5，每个block由4个1M的片段组成
                for (int j = 0; j < 4; j++) {

                    // Length of slice j of block i: a full 1 MiB unless that slice would pass the
                    // end of the file, in which case it is the remainder. In block 2 of a 9.5 MiB
                    // file, slice 0 reads 1 MiB and slice 1 reads 0.5 MiB.
                    int block_len = (int) (((long) (i * 4 + (j + 1)) * CALL_MD5_SIZE) > length
                            ? (length - (long) (i * 4 + j) * CALL_MD5_SIZE)
                            : CALL_MD5_SIZE);

                    file.seek((long) (i * 4 + j) * CALL_MD5_SIZE);
                    file.read(array, 0, block_len);
                    MD5.update(array, 0, block_len);

                    // 最后
                    if (((long) (i * 4 + (j + 1)) * CALL_MD5_SIZE) > length) {
                        break;
                    }
                }
                // digest() also resets the MessageDigest, so each block's hash starts fresh.
                list.add(bytesToHexString(MD5.digest()));
            }
        } catch (FileNotFoundException e) {
            NetDiskLog.e(TAG, e.getMessage());
            e.printStackTrace();
            list = null;
        } catch (NoSuchAlgorithmException e) {
            NetDiskLog.e(TAG, e.getMessage());
            e.printStackTrace();
            list = null;
        } catch (IOException e) {
            NetDiskLog.e(TAG, e.getMessage());
            e.printStackTrace();
            list = null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    NetDiskLog.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 根据文件所有block的MD5列表计算MD5
     *
     * @param length:文件最大长度
     * @param filename文件路径
     * @return 返回MD5值
     */
    public static String calFileMd5FromBlocks(long length, String filename) {
        String md5 = null;
        // 对于比较小的文件，直接算整个文件的MD5
        if (length >= UPLOAD_BLOCK_SIZE) {
            List<String> list = FileHelper.getMd5BlockList(length, filename);
            if (list != null) {
                JSONArray json = new JSONArray(list);
                md5 = getMD5DigestByContent(json.toString());
            } else {
                return null;
            }

        } else if (length > 0) {
            md5 = FileHelper.getMD5Digest(filename);
        } else {
            return null;
        }
        return md5;
    }

    /**
     * Convert byte array to hex string
     *
     * @param bytes 要转化为十六进制字符串的字节数组
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            // Masking with 0xFF turns negative bytes into 0..255, so toHexString gives one or two
            // lowercase digits. Single digits are zero-padded: 0x0A becomes "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 0)
                sb.append("00");
            else {
                if (hex.length() == 1)
                    sb.append("0");
                sb.append(hex);
            }
        }
        return sb.toString();
    }


    /**
     * Returns the text between the server prefix and "?sign", or null when the URL is null, lacks
     * "?sign" or does not start with that prefix.
     */
    private static String getMD5FromUrl(String url) {
        if (url == null) {
            return null;
        }

        String end = "?sign";
        String begin = ServerURL.getBeginUrlForMD5();
        int start = begin.length();
        int stop = url.indexOf(end);
        if (stop >= 0 && url.startsWith(begin)) { //是一个有效的链接
            return url.substring(start, stop);
        } else {
            return null;
        }
    }

    /**
     * 更新图库
     *
     * @param context
     * @param filePath
     */
    public static void scanFile(Context context, String filePath) {
        // Asks the media scanner, by broadcast, to index the file so it shows up in galleries.
        Uri data = Uri.parse("file://" + filePath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
        NetDiskLog.i(TAG, "scan file = " + filePath);
    }


    /**
     * 下载完成后重命名文件
     *
     * @param context
     * @param path
     * @return 成功返回true，否则返回false
     */
    public static boolean renameFileAfterDownload(Context context, String path) {
        File f = null;
        File t = null;
        boolean success = true;
        String to = null;
        String suffix = context.getString(R.string.download_suffix);
        NetDiskLog.i(TAG, "rename file = " + path);

        f = new File(path);

        int i = path.lastIndexOf(".");
        if (i >= 0) {
            to = path.substring(0, i);
        }
        String sf = i >= 0 ? path.substring(i) : "";
        if (!sf.equals(suffix)) {
            // 不用加后缀下载的文件不需要改名
            success = true;
        } else {
            NetDiskLog.i(TAG, "rename file to " + to);
            if (to != null) {
                t = new File(to);
            }
            if (f != null && t != null) {
                success = f.renameTo(t);
            }
        }
        return success;
    }


    /**
     * Strips the download suffix if the name ends with it; otherwise returns the name unchanged.
     */
    public static String removeBN(String fileNameForUncompleteTask){
        String suffix = NetDiskApplication.mContext.getString(R.string.download_suffix);
         if(fileNameForUncompleteTask.endsWith(suffix)){
             return fileNameForUncompleteTask.substring(0,fileNameForUncompleteTask.lastIndexOf(suffix));
         }else{
             return fileNameForUncompleteTask;
         }
    }

    /**
     * 根据文件路径删除文件
     *
     * @param context
     * @param path
     */
    public static void removeFile(Context context, String path) {
        // Null or empty paths are ignored, and the result of delete() is not reported.
        if (path != null && !path.equalsIgnoreCase("")) {
            File f = new File(path);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * 从文件夹中删除待重命名的文件
     *
     * @param
     * @param list
     */
    public static void rmReplacedFile(Context context, List<FileWrapper> list) {
        if (list == null || list.size() < 1) {
            return;
        }
        String currentPath = Setting.getDefaultSaveDir(NetDiskApplication.getInstance());
        for (int i = 0; i < list.size(); i++) {
            String fileName = list.get(i).getName();
            File lastFile = getFile(currentPath, fileName);
            if (lastFile != null && lastFile.exists()) {
                lastFile.delete();
            }
        }
    }


    /**
     * 拷贝文件
     *
     * @param context
     * @param from
     * @param to
     */
    public static boolean copyFile(Context context, String from, String to) {
        NetDiskLog.i(TAG, "movie file to " + from + " " + to);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(from));
            fos = new FileOutputStream(new File(to));

            byte[] buf = new byte[1024 * 10];
            int count;
            count = fis.read(buf);
            while (count != -1) {
                fos.write(buf, 0, count);
                count = fis.read(buf);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * 保存文件，如果有重名的文件则生成唯一的name
     *
     * @param context
     * @param name    文件name
     * @param names
     * @return 唯一的name
     */
    public static String createUniqueName(Context context, String name, HashSet<String> names) {
        // Tries name(1) up to name(499) and returns the first not in names; if all of those are
        // taken, the original name is returned.
        if (names.contains(name)) {
            for (int i = 1; i < 500; i++) {
                String fname = name + "(" + i + ")";
                if (!names.contains(fname)) {
                    return fname;
                }
            }
        }
        return name;
    }

    private static boolean isFileExists = false;

    Handler queryFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isFileExists = true;
                    break;
                case -1:
                    isFileExists = false;
                    break;
            }
        }
    };

    public static boolean isFileExists (Context context, String filePath, Handler queryFileHandler) {
        return false;
    }

    public static String getCachePathFromPath(String path) {
        // Appends "/.cache" to the given path.
        return path + "/.cache";
    }


}
