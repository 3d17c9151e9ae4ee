/*
 * Counts API and transfer events per calendar day and hands the previous day's totals to a
 * reporter. Each counter is stored in the "Statistics" preferences under a key made of the
 * yyyyMMdd integer followed by a counter name. Two markers sit beside the counters: report_date,
 * the day being collected, and date_needed_sent, the oldest day still waiting to be uploaded.
 * apiget counters build up in mReportDataMap and reach disk through commitData2SharedPreference(),
 * while upload and download counters go straight to preferences through
 * commitData2SharedPreference(String). A reporter calls isNeededSend2Server() first, which sets
 * mReportDate, then apiGetAllByDate() to build the payload, then clearReportedData() once it has
 * sent.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 数据统计类
 * 统计了接口总访问数、成功率等
 */
public class DataStatistics {

    /**
     * Shared instance, created lazily by the synchronized getInstance; the mode argument it passes
     * is not stored.
     */
    private static DataStatistics mInstance = null;
    private Context mContext;
    /**
     * Day that isNeededSend2Server chooses for apiGetAllByDate, or 0 when no day is due.
     */
    private int mReportDate = 0;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    /**
     * In-memory counters keyed the same way as the preference keys. A flush keeps only entries
     * whose key contains apiget_error, apiget_all or apigetlist_net_.
     */
    private HashMap<String, Integer> mReportDataMap = new HashMap<String, Integer>();

    public DataStatistics(Context context) {
        mContext = context;
    }

    public DataStatistics(Context context, int mode) {
        mContext = context;
    }

    public static synchronized DataStatistics getInstance(Context context) throws IllegalArgumentException {
        if (mInstance == null) {
            mInstance = new DataStatistics(context, 0);
        }
        return mInstance;
    }

    /**
     * Builds the upload payload for mReportDate. For example, fileupload_all 5 and
     * fileupload_success 3 give fileupload_error "2"; fileupload_success is left out, and
     * fileupload_all "5" is copied by the final loop.
     */
    public HashMap<String, String> apiGetAllByDate() {
        Map<String, Integer> map = getReportDataByDate(mReportDate);
        HashMap<String, String> rtnMap = new HashMap<String, String>();
        if (map.containsKey(mReportDate + "fileupload_success")) {
            Integer allCount = map.get(mReportDate + "fileupload_all");
            int all = allCount != null ? allCount : 0;
            int success = map.get(mReportDate + "fileupload_success");
            int error = all - success;
            rtnMap.put("fileupload_error", error + "");
            map.remove(mReportDate + "fileupload_success");
        } else {
            // With no success count, every attempt counts as an error, so fileupload_all 4 gives
            // fileupload_error "4".
            if (map.get(mReportDate + "fileupload_all") != null) {
                int all = map.get(mReportDate + "fileupload_all");
                rtnMap.put("fileupload_error", all + "");
            }
        }

        if (map.containsKey(mReportDate + "filedownload_success")) {
            Integer allCount = map.get(mReportDate + "filedownload_all");
            int all = allCount != null ? allCount : 0;
            int success = map.get(mReportDate + "filedownload_success");
            int error = all - success;
            rtnMap.put("filedownload_error", error + "");
            map.remove(mReportDate + "filedownload_success");
        } else {
            if (map.get(mReportDate + "filedownload_all") != null) {
                int all = map.get(mReportDate + "filedownload_all");
                rtnMap.put("filedownload_error", all + "");
            }
        }

        int all_apiget = 0;
        int error_apiget = 0;
        if (map.containsKey(mReportDate + "apiget_all")) {
            all_apiget = map.get(mReportDate + "apiget_all");
        }

        if (map.containsKey(mReportDate + "apiget_error")) {
            error_apiget = map.get(mReportDate + "apiget_error");
        }

        // The reported apiget_all is the stored apiget_all plus apiget_error, so 10 and 2 give
        // "12". It is added even when both are missing, as "0", and apiget_error is still copied
        // on its own below.
        int real_all = all_apiget + error_apiget;
        rtnMap.put("apiget_all", String.valueOf(real_all));
        map.remove(mReportDate + "apiget_all");

        String rtnKey = "";
        String rtnValue = "";

        // Copies each remaining counter with the date digits removed from its key, so D +
        // "apiget_error" becomes "apiget_error". apiget_all was removed first so this loop cannot
        // overwrite the summed value.
        for (String key : map.keySet()) {
            rtnValue = String.valueOf(map.get(key));
            rtnKey = key.replace(String.valueOf(mReportDate), "");
            rtnMap.put(rtnKey, rtnValue);
        }

        return rtnMap;
    }

    /**
     * Adds one to today's in-memory counter for key, after handling first launch and the change to
     * a new day.
     */
    public void updateStatisticsData(String key) {

        int currentDate = Integer.valueOf(formatter.format(new Date()));
        SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        int date2Sent = sp.getInt("date_needed_sent", -1);
        int dateReport = sp.getInt("report_date", -1);

        //第一次启动
        if (sp.contains("report_date") == false) {
            mReportDataMap.put("report_date", currentDate);
            mReportDataMap.put("date_needed_sent", currentDate);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("report_date", currentDate);
            editor.putInt("date_needed_sent", currentDate);
            editor.commit();
        } else if (dateReport > 0 && currentDate > dateReport) {
            SharedPreferences.Editor editor = sp.edit();
            //如果当前日期大于数据采样日期以后，上一天的数据需要发送
            if (dateReport > date2Sent && date2Sent > 0) {
                //该天的数据已经发送过了，则清除
                clearDataByDate(date2Sent);
                editor.putInt("date_needed_sent", dateReport);
            }

            //清除数据前，需要先将统计内存数据存入sharedpreference文件
            commitData2SharedPreference();

            editor.putInt("report_date", currentDate);
            editor.commit();


        }

        // Reloads today's stored counters only when memory is empty, so a restarted process
        // carries on from today's totals. On first launch the two marker entries make the map
        // non-empty, so this reload is skipped.
        if (mReportDataMap.size() == 0
                && sp.getInt("report_date", 0) == currentDate) {
            mReportDataMap = getReportDataByDate(currentDate);
        }
        int num = 0;

        if (mReportDataMap.containsKey(currentDate + key)
                && mReportDataMap.get(currentDate + key) !=null) {
            num = mReportDataMap.get(currentDate + key);
        }

        // A missing counter starts at 0, so the first call stores 1.
        mReportDataMap.put(currentDate + key, num + 1);

        if (key.equals("apiget_all")) {
            String netWorkType = getNetworkType();
            // An apiget_all event is also counted per network type. With no active network the
            // type is "", so the key ends in apigetlist_net_.
            String fileListKey = currentDate + "apigetlist_net_" + netWorkType;
            int net_num = 0;
            if (mReportDataMap.get(fileListKey) != null) {
                net_num = mReportDataMap.get(fileListKey);
            }
            mReportDataMap.put(fileListKey, net_num + 1);
        }
    }

    /**
     * Returns each stored entry whose key starts with the date digits; the two marker keys start
     * with letters, so they are never included.
     */
    private HashMap<String, Integer> getReportDataByDate(int date) {
        String dateString = String.valueOf(date);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        String key;

        for (String k : sp.getAll().keySet()) {
            key = k;
            if (key.startsWith(dateString)) {
                map.put(key, sp.getInt(key, 0));
            }
        }
        return map;
    }

    /**
     * Writes the filtered apiget counters over the stored values, then empties the map; other
     * in-memory counters are not written.
     */
    public void commitData2SharedPreference() {
        if (mReportDataMap != null) {

            SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            for (String key : mReportDataMap.keySet()) {
                if (key.contains("apiget_error")
                        || key.contains("apiget_all")
                        || key.contains("apigetlist_net_")) {
                    int value = mReportDataMap.get(key);
                    editor.putInt(key, value);
                }
            }
            editor.commit();
            mReportDataMap.clear();
        }
    }

    /**
     * Reads today's stored count, adds one and writes it back directly, without using the
     * in-memory map. A fileupload_all event also adds one to today's apiupload_net_ counter for
     * the current network type.
     */
    public void commitData2SharedPreference(String key) {

        int currentDate = Integer.valueOf(formatter.format(new Date()));

        SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //第一次启动
        if (sp.contains("report_date") == false) {
            mReportDataMap.put("report_date", currentDate);
            mReportDataMap.put("date_needed_sent", currentDate);
            editor.putInt("report_date", currentDate);
            editor.putInt("date_needed_sent", currentDate);
        }
        int num = sp.getInt(currentDate + key, 0);

        editor.putInt(currentDate + key, num + 1);

        if (key.equals("fileupload_all")) {
            String networkType = getNetworkType();
            String networkKey = currentDate + "apiupload_net_" + networkType;
            int netNum = sp.getInt(networkKey, 0);
            editor.putInt(networkKey, netNum + 1);
        }
        editor.commit();

    }

    /**
     * Clears the day held in date_needed_sent. A missing marker reads as 0, which clearDataByDate
     * ignores.
     */
    public void clearReportedData() {
        SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        clearDataByDate(sp.getInt("date_needed_sent", 0));
    }

    public void clearDataByDate(int date) {
        if (date != 0) {
            int currentDate = Integer.valueOf(formatter.format(new Date()));
            String dateString = String.valueOf(date);

            SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // When the cleared day is in the past and both markers still point to it, both move to
            // today so that day is not reported again.
            if (currentDate > date
                    && date == sp.getInt("date_needed_sent", 0)
                    && sp.getInt("report_date", 0) == date) {
                editor.putInt("report_date", currentDate);
                editor.putInt("date_needed_sent", currentDate);
            }

            String key;
            // Removes every key that starts with the date digits, whatever the counter name.
            for (String k : sp.getAll().keySet()) {
                key = k;
                if (key.startsWith(dateString)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        }
    }

    /**
     * Returns true when date_needed_sent is before today. If report_date is also before today, it
     * first does the same day change as updateStatisticsData. So with markers D1 and D2 and today
     * D3, the day to send becomes D2 and mReportDate is set to D2.
     */
    public boolean isNeededSend2Server() {

        int currentDate = Integer.valueOf(formatter.format(new Date()));
        SharedPreferences sp = mContext.getSharedPreferences("Statistics", Context.MODE_PRIVATE);
        int dateNeededSend = sp.getInt("date_needed_sent", -1);
        int dateReported = sp.getInt("report_date", -1);
        boolean flag = false;

        if (dateNeededSend > 0 && currentDate > dateNeededSend) {
            //如果当前日期大于数据采样日期以后，则获得上一天的数据
            if (dateReported > 0 && currentDate > dateReported) {
                //如果当前日期大于已上报的日期
                SharedPreferences.Editor editor = sp.edit();
                if (dateReported > dateNeededSend) {
                    clearDataByDate(dateNeededSend);
                    editor.putInt("date_needed_sent", dateReported);
                    dateNeededSend = dateReported;
                }
                commitData2SharedPreference();
                editor.putInt("report_date", currentDate);
                editor.commit();
            }

            mReportDate = dateNeededSend;
            flag = true;

        } else {
            mReportDate = 0;
        }
        return flag;
    }

    /**
     * Returns "wifi" on a Wi-Fi connection; otherwise the network's extra info, such as the APN
     * name, when present; otherwise "".
     */
    public String getNetworkType() {
        String netWorkType = "";
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            // wifi
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkType = "wifi";
            } else if (info.getExtraInfo() != null) {
                // apn
                netWorkType = info.getExtraInfo();
            }
        }
        return netWorkType;
    }

}
