/*
 * Counts events and stores string values for one user in two in-memory maps, saves them as
 * "key=value" lines in a per-user file, and posts that file's data to a statistics URL. The update
 * methods call loadProperties first, so the file exists and saved counts are loaded before memory
 * changes. Each update may then call commit, which rewrites the file and, when size, elapsed time
 * or a stored flag allows, starts an upload on a new thread. The shared listener snapshots and
 * clears memory when the upload begins. It deletes the file on success, and merges the file back
 * into memory on error.
 */
package com.baidu.netdisk.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计信息类.
 */
public class NetdiskStatisticsLog {

    public static final String TAG = "NetdiskStatisticsLog";

    /**
     * Milliseconds, passed to setConnectTimeout and setReadTimeout of the upload connection.
     */
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 60000;

    public static final String DEFAULT_VALUE = "0";
    public static final String LINE_SPLIT = "\r\n";
    public static final String SPLIT = " ";

    /**
     * Size in bytes above which hasUploadPermission allows an upload whatever the elapsed time.
     */
    public static final long FILE_SIZE = 10240l;
    public static final String STATISTICS_FILENAME = "netdiskstatistics.ini";

    /**
     * Stored in UtilConfig prefixed with the username; holds a yyyyMMddHH value as a long, written
     * after every finished or failed upload.
     */
    public static final String LAST_UPLOAD_TIME = "statistic_uploadsuc_time";

    /**
     * Appended after each file line when the upload body is built, so the lines travel joined by
     * "@#" rather than by line breaks.
     */
    private static final String ITEM_SPLIT = "@#";

    private static final String ERROR_NO = "errno";
    private static final String USERNAME = "username";
    
    /**
     * Updates since the last commit; the 31st update (count above MAX_MEMORYCOUNT) can trigger a
     * commit when no upload is running.
     */
    public static int writeCount = 0;
    /**
     * Set by onUploadBegin and cleared by onUploadFinish or onUploadError; while true, the
     * count-based and time-based triggers do not fire.
     */
    private static boolean isUploading = false;

    /**
     * Directory of the statistics file; the full path is this directory plus the username plus
     * STATISTICS_FILENAME, so each user gets a separate file.
     */
    private static final String propertyFilePath = "/data/data/com.baidu.netdisk_sony" + "/shared_prefs/";

    /**
     * When false, updateCount, updateContent and uploadLog return at once; getContent still reads
     * the maps.
     */
    public static boolean LOG_OPEN = true;

    /**
     * Guards changes to both maps and the writing of the file, so a snapshot is never taken
     * halfway through an update.
     */
    private static Object lock = new Object();

    public static final int LOG_VC_CLICK_CT = 5;

    public static String CHANNEL = "";

    public static final int MAX_MEMORYCOUNT = 30;

    private static int totalCount = 0;
    
    public static final String SP_LOGIS_UPLOADSUCCESS = "log_upload_suc";

    /**
     * Integer counters by key; these are the values read back from the file, since only integer
     * lines are parsed on load.
     */
    private static ConcurrentHashMap<String, Integer> intLog = new ConcurrentHashMap<String, Integer>();

    /**
     * String values by key, written to the file after the counters.
     */
    private static ConcurrentHashMap<String, String> conLog = new ConcurrentHashMap<String, String>();

    private static final String myUrl = ServerURL.getStatisticsUrl();

    /**
     * Built once at class load by filling the server URL pattern with the URL-encoded UID, a
     * platform string made of OS release, model and channel number, and the version.
     */
    private static final String tongji = String.format(myUrl, URLEncoder.encode(Common.UID),
            URLEncoder.encode("android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-netdisk_" + Common.CHANNEL_NUM),
            URLEncoder.encode(Common.VERSION_DEFINED));

    /**
     * Stays true until one complete load from the file succeeds, so loadProperties keeps retrying
     * the load while the maps are empty.
     */
    private static boolean isFirstRun = true;

    private static boolean initFromIniFailed = false;

    private static File mFile;

    /**
     * @Description : merge the counts from the ini file into the in-memory counts
     * @return void
     */
    private static void initDataFromIni() {
        // Unlike loadPropertyFromFile, adds file values to counts already in memory. Example: the
        // file holds a=5 and a was incremented by 2 during a failed upload, giving a=7. Two listed
        // keys are skipped. A line without "=" or with a non-numeric value throws, ending the read
        // with the entries merged so far.
        BufferedReader br = null;
        try {
            if (mFile == null || !mFile.exists()) {
                return ;
            }
            br = new BufferedReader(new FileReader(mFile));
            String str = br.readLine();
            NetDiskLog.v(TAG, "str=" + str);
            while(null != str) {
                String[] items = str.split("=");
                if (null != items[0] && !items[0].equalsIgnoreCase("apigetlist_net_CNNIC") && !items[0].equalsIgnoreCase("apiupload_net_CNNIC")) {
                    NetDiskLog.v(TAG, "key=" + items[0] + "value=" + Integer.parseInt(items[1]) + "revalue=" + intLog.get(items[0]));
                    if (null == intLog.get(items[0]) || TextUtils.isEmpty(items[1])) {
                        intLog.put(items[0], Integer.parseInt(items[1]));// 读取本地数目
                    } else {
                            intLog.put(items[0], intLog.get(items[0]) + Integer.parseInt(items[1]));// 读取本地数目
                    }
                }
                str = br.readLine();
            }
            
        } catch (IOException e) {
            initFromIniFailed = true;
            NetDiskLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            initFromIniFailed = true;
            NetDiskLog.e(TAG, e.getMessage());
        } finally {
            closeQuietly(br);
        }
        initFromIniFailed = false;
    }

    /**
     * Shorthand for adding one to the counter.
     */
    public static void updateCount(String key) {
        updateCount(key, 1);
    }

    /**
     * @Description : 更新整型计数
     * @param key Params key
     * @param addCount increase count
     * @return void
     */
    public static void updateCount(String key, int addCount) {
        if (!LOG_OPEN) {
            return;
        }
        // Runs first so that saved counts are loaded while the maps are still empty; loading only
        // happens when both maps are empty.
        loadProperties();
        synchronized (lock) {
            writeCount++;
            NetDiskLog.v(TAG, "writeCount=" + writeCount);
            int count;
            // A missing key starts from 0, so the first call with addCount 3 stores 3.
            count = intLog.get(key) == null ? 0 : intLog.get(key);
            count += addCount;

            intLog.put(key, count);
        }
        
        // Triggers a commit on the 31st write with no upload running, when the stored upload time
        // is over 100 apart from now, or when this user's forced-upload flag is set.
        if ((writeCount > MAX_MEMORYCOUNT && !isUploading) || isTimeToUpload() ||
                UtilConfig.getBoolean(AccountUtils.getUsername() +"is_need_upload_statistics",false)) {
            commit();
        }
    }

    /**
     * @Description : 获取字符串字段
     * @param key
     * @return String
     */
    public static String getContent(String key) {
        loadProperties();
        // A missing key yields an empty string, never null.
        return conLog.get(key) == null ? "" : conLog.get(key);
    }

    /**
     * @Description : 更新字符串字段
     * @param key
     * @param content
     * @return void
     */
    public static void updateContent(String key, String content) {
        if (!LOG_OPEN) {
            return;
        }
        loadProperties();
        synchronized (lock) {
            writeCount++;
            // A null content is dropped, but the write still counted toward the commit threshold
            // above.
            if (null != content) {
                conLog.put(key, content);
            }
        }
        if ((writeCount > MAX_MEMORYCOUNT && !isUploading) || isTimeToUpload() ||
                UtilConfig.getBoolean(AccountUtils.getUsername() +"is_need_upload_statistics",false)) {
            commit();
        }

    }

    /**
     * @Description : 将统计数据写入文件，并在需要时上传
     * @return void
     */
    public static synchronized void commit() {
        // Synchronized on the class, not on lock, so concurrent commits are serialized while map
        // updates can continue.
        writeCount = 0;
        NetDiskLog.v(TAG, "begin Commit()");
        writeLogFile();
        // Reads as (file exists and permission granted) or forced flag; the forced flag alone is
        // enough to upload.
        if (mFile.exists() && hasUploadPermission(Long.parseLong(getCurrentTime()), mFile.length())
                || UtilConfig.getBoolean(AccountUtils.getUsername() +"is_need_upload_statistics",false)) {
            // Clears the forced flag before uploading, so a single request produces a single
            // forced upload.
            if (UtilConfig.getBoolean(AccountUtils.getUsername() +"is_need_upload_statistics",false)) {
                UtilConfig.putBoolean(AccountUtils.getUsername() +"is_need_upload_statistics", false);
                UtilConfig.commit();
            }
            Log.v(TAG, "tongji url=" + tongji);
            InputStream in;
            try {
                in = new FileInputStream(propertyFilePath + AccountUtils.getUsername() +
                        STATISTICS_FILENAME);
                uploadLog(mFile.length(), in);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * @Description : Load the properties
     * @return void
     */
    public static void loadProperties() {

        // mFile is rebuilt only when null or missing, so after a successful upload deletes the
        // file, the next call picks up the current username's path.
        if (mFile == null || !mFile.exists()) {

            FileInputStream fis = null;
            mFile = new File(propertyFilePath + AccountUtils.getUsername() +
                    STATISTICS_FILENAME);
            NetDiskLog.v(TAG, "loadProperties");
            try {
                File dir = new File(propertyFilePath);
                if (!dir.exists()) {

                    dir.mkdirs();

                }
                // Creates an empty file, so later existence checks pass even before anything is
                // written.
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }

            } catch (FileNotFoundException e) {
                Log.v("NetdiskStatisticsLog", e.toString());
            } catch (IOException e) {
                Log.v("NetdiskStatisticsLog", e.toString());
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.v("NetdiskStatisticsLog", e.toString());
                    }
                }
            }

        }
        // Checked once without the lock and again inside it, so concurrent first calls load the
        // file at most once while the maps stay empty.
        if (0 == intLog.size() && 0 == conLog.size() && isFirstRun) {
            synchronized (lock) {
                if (0 == intLog.size() && 0 == conLog.size() && isFirstRun) {
                    NetDiskLog.v(TAG, "intLog.size=" + intLog.size() + "initDataFromIni");
                    loadPropertyFromFile();
                }
            }
        }
    }

    /**
     * @Description :load  property from ini file
     * @return void
     */
    private static void loadPropertyFromFile() {
        // Counts load attempts for logging only.
        totalCount++;
        NetDiskLog.v(TAG, "loadPropertyFromFile=" + totalCount);
        BufferedReader br = null;
        try {
            if (mFile == null || !mFile.exists()) {
                return ;
            }
            br = new BufferedReader(new FileReader(mFile));
            String str = br.readLine();
            NetDiskLog.v(TAG, "str=" + str);
            while(null != str) {
                // Each line must be "key=integer"; a line that fails to parse ends the read
                // through the catch, leaving isFirstRun true so a later call tries again.
                String[] items = str.split("=");
                if (null != items[0] && !items[0].equalsIgnoreCase("apigetlist_net_CNNIC") && !items[0].equalsIgnoreCase("apiupload_net_CNNIC")) {
                    if (!TextUtils.isEmpty(items[1])) {
                        intLog.put(items[0], Integer.parseInt(items[1]));// 读取本地数目
                    }
                }
                str = br.readLine();
            }
            
            // Reached only when every line parsed, which stops further loads from loadProperties.
            isFirstRun = false;
        } catch (IOException e) {
            NetDiskLog.e(TAG, e.getMessage());
            isFirstRun = true;
        } catch (Exception e) {
            NetDiskLog.e(TAG, e.getMessage());
            isFirstRun = true;
        } finally {
            closeQuietly(br);
        }
    }

    /**
     * Writes the counts and contents held in memory to this user's statistics file.
     */
    private static void writeLogFile() {
        FileOutputStream log = null;
        try {
            synchronized (lock) {
                // Overwrites the whole file with the current snapshot; the path is rebuilt from
                // the current username rather than taken from mFile.
                log = new FileOutputStream(propertyFilePath + AccountUtils.getUsername() +
                        STATISTICS_FILENAME);
                log.write(getFormatByte(intLog, conLog));
            }
        } catch (IOException e) {
            NetDiskLog.v(TAG, e.toString());
        } finally {
            closeQuietly(log);
        }
    }

    private static void closeQuietly(Closeable c) {
        // Null is ignored and a close failure is only logged, so callers can use this in finally
        // blocks.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                NetDiskLog.e(TAG, e.getMessage());
            }
        }
    }

    private static boolean isTimeToUpload() {

        final long lastDt = UtilConfig.getLong(AccountUtils.getUsername() +LAST_UPLOAD_TIME, 0);
        String currentTime = getCurrentTime();
        NetDiskLog.v(TAG, "lastdt=" + lastDt + "currentTime=" + currentTime);
        // Values are yyyyMMddHH numbers, so within one month the difference exceeds 100 only once
        // a later day at a later hour is reached. For example, DDHH 0510 to 0611 gives 101, while
        // 0510 to 0610 gives exactly 100. Crossing into a new month or year always exceeds 100.
        // With no stored time, the default 0 makes this true at once.
        if ((Long.parseLong(currentTime) - lastDt > 100) && !isUploading) {
            return true;
        }

        return false;
    }

    /**
     * @param fileSize fileSize
     * @param in InputStream
     * @Description :upload
     * @return void
     */
    public static void uploadLog(final long fileSize, final InputStream in) {

        if (!LOG_OPEN) {
            closeQuietly(in);
            return;
        }
        // Runs on a new thread each call; onUploadBegin must write and clear memory before
        // uploadData rereads the file, so the file holds exactly the snapshot being sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUploadListener.onUploadBegin();
                uploadData(in);

            }
        }).start();

    }

    /**
     * @param in InputStream
     * @Description : upload data
     * @return boolean
     */
    private static boolean uploadData(final InputStream in) {
        boolean isSuccess = false;
        final String end = "\r\n";
        final String twoHyphens = "--";
        final String boundary = "*****";
        OutputStream os = null;
        try {

            URL url = new URL(tongji);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
            con.setRequestProperty("Content-Encoding", "gzip");
            // A multipart body with a single file part; the boundary "*****" must match the header
            // lines and the closing line built below.
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            con.setAllowUserInteraction(false);
            StringBuilder sbHeader = new StringBuilder();
            sbHeader.append(twoHyphens + boundary + end);
            sbHeader.append("Content-Disposition: form-data; name=\"userfile\"; filename=\""
                    + NetdiskStatisticsLog.STATISTICS_FILENAME + "\"" + end);
            sbHeader.append("Content-Type: application/octet-stream" + end + end);
            byte[] dataHeader = sbHeader.toString().getBytes();
            byte[] dataEnd = (end + twoHyphens + boundary + twoHyphens + end).getBytes();

            os = con.getOutputStream();
            if (os != null) {

                os.write(dataHeader);
                mFile = new File(propertyFilePath + AccountUtils.getUsername() +
                    STATISTICS_FILENAME);
                BufferedReader br = null;
                br = new BufferedReader(new FileReader(mFile));
                String str = br.readLine();
                StringBuilder sbuilder = new StringBuilder();
                while (null != str) {
                    // Every line, including the last, gets the "@#" separator before the trailing
                    // username pair is added.
                    sbuilder.append(str + ITEM_SPLIT);
                    str = br.readLine();
                }
                sbuilder.append(USERNAME + "=" + AccountUtils.getUsername());
                NetDiskLog.v(TAG, "string=" + sbuilder.toString());
                // RC4-encrypt, then compress the statistics body
                byte[] zipped = UtilZip.compressToByte(RC4Util.makeRc4(sbuilder.toString()));
                br.close();
                in.close();
                os.write(zipped);
                os.write(dataEnd);
                os.close();
                int response = con.getResponseCode();
                // A 200 reply still needs errno 0 in its JSON to count as finished; any other
                // errno or unparsable JSON reports an error.
                if (HttpURLConnection.HTTP_OK == response) {
                    InputStreamReader reader = new InputStreamReader(con.getInputStream(), "utf-8");
                    StringBuilder sb = new StringBuilder();

                    int count;
                    char[] buffer = new char[1024];
                    while ((count = reader.read(buffer)) != -1) {
                        sb.append(buffer, 0, count);
                    }
                    reader.close();
                    NetDiskLog.v(TAG, "response=" + sb.toString());
                    try {
                        JSONObject jObject = new JSONObject(sb.toString());
                        if (0 == jObject.getInt(ERROR_NO)) {
                            mUploadListener.onUploadFinish(response);
                        } else {
                            mUploadListener.onUploadError(); 
                        }
                    } catch (JSONException e) {

                        NetDiskLog.e(TAG, e.getMessage());
                        mUploadListener.onUploadError();
                        e.printStackTrace();
                    }
                    // Set for any 200 reply, whatever the errno value.
                    isSuccess = true;
                } else {
                    NetDiskLog.v(TAG, "checkPwdByHttpPost has exception." + "HttpStatus:" + con.getResponseCode() + " "
                            + con.getResponseMessage());
                    mUploadListener.onUploadError();
                }
            }
        } catch (MalformedURLException e) {
            NetDiskLog.e(TAG, "MalformedURLException");
            e.printStackTrace();
            mUploadListener.onUploadError();
        } catch (IOException e) {
            NetDiskLog.e(TAG, "IOException");
            e.printStackTrace();
            mUploadListener.onUploadError();
        } catch (Exception e) {
            NetDiskLog.e(TAG, e.getMessage());
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    NetDiskLog.e(TAG, e.getMessage());
                    mUploadListener.onUploadError();
                }
            }
            // Closes the stream opened by commit whatever the outcome.
            closeQuietly(in);
        }

        return isSuccess;
    }

    /**
     * upload listener
     *
     */
    public interface UploadLogStatusListener {
        void onUploadBegin();
        void onUploadFinish(int responseCode);
        void onUploadError();
    }

    /**
     * Shared by every upload; the three callbacks move data between memory and the file around a
     * single upload.
     */
    static UploadLogStatusListener mUploadListener = new UploadLogStatusListener() {

        @Override
        public void onUploadBegin() {
            // Writing and clearing under one lock means counts added later start from zero and are
            // not in the uploaded file.
            synchronized (lock) {
                writeLogFile();
                intLog.clear();
                conLog.clear();
            }
            isUploading = true;
        }

        @Override
        public void onUploadFinish(int responseCode) {
            // uploadData only calls this with 200, so the failure branch is reached only by other
            // callers.
            boolean success = (responseCode == HttpURLConnection.HTTP_OK);
            UtilConfig.putBoolean(SP_LOGIS_UPLOADSUCCESS, success);

            if(!success) {
                onUploadError();
            } else {
                // Records the upload time so the time-based triggers wait at least a day, then
                // deletes the file so its counts are not sent again.
                UtilConfig.putLong(AccountUtils.getUsername() +LAST_UPLOAD_TIME,Long.parseLong(getCurrentTime()));
                UtilConfig.putBoolean(AccountUtils.getUsername() +"statistics_upload_error", false);
                UtilConfig.commit();
                isUploading = false;
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
            }
        }

        @Override
        public void onUploadError() {
            // A failed upload also records the time, which delays the next time-based attempt just
            // as a success does.
            UtilConfig.putLong(AccountUtils.getUsername() +LAST_UPLOAD_TIME,Long.parseLong(getCurrentTime()));
            UtilConfig.putBoolean(AccountUtils.getUsername() +"statistics_upload_error", true);
            UtilConfig.commit();
            Log.v(TAG, "onUploadError");
            synchronized(lock) {
                // Adds the uploaded snapshot from the file back onto counts gathered during the
                // upload, so no increments are lost.
                initDataFromIni();
            }
            isUploading = false;
        }
    };

    static HashMap<String, String> paramsHashMap = new HashMap<String, String>();

    /**
     * @Description : 判断是否有上传权限
     * @return boolean true表示有，false表示不能上传
     */
    public static boolean hasUploadPermission(final long currentTime, final long fileSize) {
        // Same over-100 rule as isTimeToUpload, but ignores isUploading and also passes whenever
        // the file exceeds FILE_SIZE bytes.
        final long lastDt = UtilConfig.getLong(AccountUtils.getUsername() +LAST_UPLOAD_TIME, 0);
        if (fileSize > FILE_SIZE || (currentTime - lastDt > 100)) {
            return true;
        }

        return false;
    }

    /**
     * @Description : 获得当前时间
     * @return String 当前时间
     */
    private static String getCurrentTime() {

        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        // A 10-digit yyyyMMddHH string, which Long.parseLong turns into a number that rises with
        // time, so differences can be compared against 100.
        sdf.applyPattern("yyyyMMddHH");
        Log.v(TAG, "upload statistics time" + sdf.format(System.currentTimeMillis()));
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * @param intMap
     * @param conMap
     * @return byte[]
     */
    private static byte[] getFormatByte(final ConcurrentHashMap<String, Integer> intMap,
            final ConcurrentHashMap<String, String> conMap) {
        // Null maps yield null, which FileOutputStream.write would reject.
        if (intMap == null || conMap == null) {
            return null;
        }
        final ConcurrentHashMap<String, Integer> cacheIntMap = intMap;
        final ConcurrentHashMap<String, String> cacheConMap = conMap;

        final StringBuffer sb = new StringBuffer();
        // The two derived totals are written first; the loop below skips stored keys with the same
        // names, so each total appears only once.
        getUploadNum(cacheIntMap, sb);
        getDownloadNum(cacheIntMap, sb);
        Set<Map.Entry<String, Integer>> intSet = cacheIntMap.entrySet();
        Set<Map.Entry<String, String>> conSet = cacheConMap.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = intSet.iterator();
        Iterator<Map.Entry<String, String>> conIterator = conSet.iterator();
        while (iterator != null && iterator.hasNext()) {
            final Map.Entry<String, Integer> entry = iterator.next();
            // For pim_num_all, also emits pim_failed_all as pim_num_all minus pim_success_all.
            // Example: 10 and 7 give pim_failed_all=3, and a stored pim_failed_all is never
            // written.
            if (entry != null && entry.getKey() != null && entry.getKey().equals("pim_num_all")) {
                sb.append("pim_failed_all");
                sb.append("=");
                if (cacheIntMap.containsKey("pim_success_all") && cacheIntMap.get("pim_success_all") != null) {
                    sb.append(entry.getValue() - cacheIntMap.get("pim_success_all"));
                } else {
                    sb.append(entry.getValue());
                }
                sb.append("\r\n");
            }
            if (entry != null && entry.getKey() != null && !entry.getKey().equals("pim_failed_all") && !entry.getKey().equalsIgnoreCase("filedownload_all") && !entry.getKey()
                    .equalsIgnoreCase("fileupload_all")) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }
        }

        // String values are written raw after the counters; on reload these lines are parsed as
        // integers.
        while (conIterator != null && conIterator.hasNext()) {
            Map.Entry<String, String> entry = conIterator.next();
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }

        return sb.toString().getBytes();
    }

    /**
     * @param cacheIntMap
     * @param sb
     * @Description : 获取上传统计信息
     * @return void
     */
    private static void getUploadNum(final ConcurrentHashMap<String, Integer> cacheIntMap, final StringBuffer sb) {
        NetDiskLog.v(TAG, "getUploadNum");
        // Missing keys count as 0. Example: 4 successes and 1 error write "fileupload_all=5", and
        // the line is omitted when both are 0.
        final int succuss = cacheIntMap.containsKey("fileupload_succuss") ? cacheIntMap.get("fileupload_succuss") : 0;
        final int failed = cacheIntMap.containsKey("fileupload_error") ? cacheIntMap.get("fileupload_error") : 0;
        if (succuss + failed != 0) {
            sb.append("fileupload_all");
            sb.append("=");
            sb.append(succuss + failed);
            sb.append("\r\n");
        }
    }

    /**
     * @param cacheIntMap
     * @param sb
     * @Description : 获取下载统计信息
     * @return void
     */
    private static void getDownloadNum(final ConcurrentHashMap<String, Integer> cacheIntMap, final StringBuffer sb) {
        // Same derivation as getUploadNum, from the download success and error counters.
        final int succuss = cacheIntMap.containsKey("filedownload_succuss") ? cacheIntMap.get("filedownload_succuss") : 0;
        final int failed = cacheIntMap.containsKey("filedownload_error") ? cacheIntMap.get("filedownload_error") : 0;
        if (succuss + failed != 0) {
            sb.append("filedownload_all");
            sb.append("=");
            sb.append(succuss + failed);
            sb.append("\r\n");
        }
    }
}
