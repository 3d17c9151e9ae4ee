package com.baidu.netdisk.network.request;

import android.os.Build;

import com.baidu.netdisk.util.Base64;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.CryptHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.ServerURL;
import com.baidu.netdisk.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for every server call. The constructor adds the shared query pairs and then calls init(),
 * so each subclass only sets its type, path, method and fixed parameters.
 */
public abstract class Request {
    protected final static String TAG = "Request";
    public final static String METHOD_TYPE_POST = "POST";
    public final static String METHOD_TYPE_GET = "GET";
    /**
     * Read once when the class loads, so later changes to the default host in ServerURL do not
     * reach requests built afterwards.
     */
    private static String netDiskServer = ServerURL.getDefaultHostName();

    /**
     * Request id
     */
    public int mRequestType;

    /**
     * Request path, it will be used to concatenate a whole request URL together
     * with host name
     */
    private String path;

    /**
     * Request method, here is POST or GET
     */
    private String method = Request.METHOD_TYPE_GET;

    /**
     * Path witch need refresh.
     */
    private String refreshPath = "";

    /**
     * Paging state kept for callers; nothing in this class reads it when building the URL. Pages
     * count from 1.
     */
    private boolean isPageListRequested = false;

    private int currentPageNum = 1;

    /**
     * Request headers
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    /**
     * Post parameters which will be passed in the request body. It is a list,
     * the list element is a pair of (key, name)
     */
    public List<NameValuePair> mPostParam = new ArrayList<NameValuePair>();

    /**
     * Get parameters which will be passed as a part of http request url. It is
     * a list, the list element is a pair of (key, name)
     */
    public List<NameValuePair> mGetParam = new ArrayList<NameValuePair>();

    /**
     * Get parameters which will be passed as a part of http request url. It is
     * a list, the list element is just a key name, and it will be displayed as
     * "key" in the http request
     */
    public List<NameValuePair> mGetNameParam = new ArrayList<NameValuePair>();

    /**
     * file list in one share
     */
    private Map<String, String> mShareList = null;

    /**
     * target list for share the file(s)
     */
    private Map<String, String> mShareTargetList = null;

    /**
     * file list for delete
     */
    private List<String> mDelList = null;

    /**
     * Filled by add_share_file and sent as the path_list JSON array by add_share_file_end.
     */
    private List<String> mShareFileList = null;

    /**
     * Filled by add_receiver and sent as the channel_list JSON array by add_receiver_end.
     */
    private List<String> mShareReceiverList = null;

    /**
     * cache directory for Download
     */
    private String mDir = null;

    /**
     * Request URL
     */
    private String requestURL = "";

    public final String getRefreshPath() {
        return refreshPath;
    }

    public final void setRefreshPath(String refreshPath) {
        this.refreshPath = refreshPath;
    }

    public final boolean isPageListRequested() {
        return isPageListRequested;
    }

    public final void setPageListRequested(boolean isPageListRequested) {
        this.isPageListRequested = isPageListRequested;
    }

    public final int getCurrentPageNum() {
        return currentPageNum;
    }

    public final void setCurrentPageNum(int currentPageNum) {
        this.currentPageNum = currentPageNum;
    }

    public List<String> getmDelList() {
        return mDelList;
    }

    public void setmDelList(List<String> mDelList) {
        this.mDelList = mDelList;
    }



    /**
     * The shared pairs come first, so they lead the query string ahead of anything init or callers
     * add.
     */
    public Request() {
        addGetParameter("clienttype", "1");
        addGetParameter("devuid", Common.UID);
        // Only SYSTEM values 0 and 1 add a channel; any other value sends none. For example,
        // release 4.0, model X and channel number 5 give android_4.0_X_bd-netdisk_5.
        if (Common.SYSTEM == 0) {
            String channel = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-netdisk_"
                    + Common.CHANNEL_NUM;
            addGetParameter("channel", channel);
        } else if (Common.SYSTEM == 1) {
            String channel = "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-chunlei_"
                    + Common.CHANNEL_NUM;
            addGetParameter("channel", channel);
        }
        addGetParameter("version", Common.VERSION_DEFINED);
        // Every request instance gets a fresh random logid.
        addGetParameter("logid",Base64.encode(Setting.getRandomString()));
        // init runs inside this constructor, before any subclass field initializers, so init must
        // not depend on subclass instance fields. Parameters added by callers afterwards come
        // after the ones init adds.
        init();
    }

    /**
     * Initiate this request, it will be overrode in every specified request
     */
    protected abstract void init();

    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Get the request id
     */
    public int getReqType() {
        return mRequestType;
    }

    /**
     * Set request path, it will be acted as a part of request url
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Get request path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Set request method, it can be POST or GET
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Get request method, here is GET or POST
     */
    public String getMethod() {
        return this.method;
    }

    /**
     * Get request header, it is a map object, the key is the header's key and
     * the value is the header's value
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Add a header into the request header map
     *
     * @param key   header's key
     * @param value header's value
     */
    public void addHeader(String key, String value) {
        // A second header with the same key replaces the first.
        mHeaders.put(key, value);
    }

    /**
     * Return requestURL
     *
     * @return requestURL
     */
    public final String getRequestURL() {
        return requestURL;
    }

    /**
     * Set requestURL
     *
     * @param requestURL /set requestURL in method init
     */
    public final void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    /**
     * try to get client http request url
     * @return url
     */
    public String getUrl() {
        StringBuffer url = new StringBuffer();
        // A non-empty requestURL replaces host plus path entirely. It must not be null, since a
        // method is called on it here.
        if (!requestURL.equalsIgnoreCase("")) {
            url.append(requestURL);
        } else {
            url.append(netDiskServer);
            // No separator is inserted, so any "/" between host and path has to come from the host
            // string.
            url.append(path);
        }

        if (mGetParam.size() > 0) {
            String urlStr = URLEncodedUtils.format(mGetParam, "UTF-8");
            // "&" is used when the URL already holds a query, so a query inside requestURL is
            // kept.
            if (url.indexOf("?") == -1)
                url.append("?");
            else
                url.append("&");
            url.append(urlStr);
        }

        if (mGetNameParam.size() > 0) {
            String urlStr = URLEncodedUtils.format(mGetNameParam, "UTF-8");
            // Bare keys end up after all key-value pairs. For example, CreateFileRequest built
            // with norename gives ...create?clienttype=1&...&a=commit&norename.
            urlStr = urlStr.replace("=", "");
            if (mGetParam.size() == 0 || url.indexOf("?") == -1)
                url.append("?");
            else
                url.append("&");
            url.append(urlStr);
        }

        NetDiskLog.i(TAG, "get url = " + url.toString());
        return url.toString();
    }

    /**
     * Add a post parameter, it will be passed in the request body
     */
    public void addPostParameter(String key, String value) {
        mPostParam.add(new BasicNameValuePair(key, value));
    }

    /**
     * Get the post parameter by specified key name
     */
    public String getPostParameter(String key) {
        // Returns the first pair with this key, or null. Keys may repeat, and later duplicates are
        // never returned.
        for (NameValuePair sn : mPostParam) {
            if (sn.getName().equals(key)) {
                return sn.getValue();
            }
        }
        return null;
    }

    /**
     * Get the list of post parameter
     */
    public List<NameValuePair> getParameter() {
        return mPostParam;
    }

    /**
     * Add a get parameter, it will just be added in the request url as a
     * parameter name, and without value
     */
    public void addGetParameter(String key) {
        // Stored with a null value and written by getUrl as the key alone.
        mGetNameParam.add(new BasicNameValuePair(key, null));
    }

    /**
     * Add a get parameter which will be part fo http request url, and the
     * key-value string pair will belong to this part
     *
     * @param key   get parameter's key
     * @param value get parameter's value
     */
    public void addGetParameter(String key, String value) {
        mGetParam.add(new BasicNameValuePair(key, value));
    }

    /**
     * Get the specified get parameter by its key
     */
    public String getGetParameter(String key) {
        // Only key-value pairs are searched, so bare keys added with addGetParameter(key) are
        // never found here.
        Iterator<NameValuePair> it = mGetParam.iterator();
        while (it.hasNext()) {
            BasicNameValuePair sn = (BasicNameValuePair) it.next();
            if (sn.getName().equals(key)) {
                return sn.getValue();
            }
        }
        return null;
    }

    /**
     * add file into json data
     * @param path   file path
     * @param is_directory stored as "1" for a directory, "0" for a file
     */
    public void add_file(String path, boolean is_directory) {
        // Keyed by path, so adding the same path twice keeps only the last flag. JSON key order
        // follows the HashMap, not insertion order.
        if (mShareList == null)
            mShareList = new HashMap<String, String>();
        String is_dir = is_directory ? "1" : "0";
        mShareList.put(path, is_dir);
    }

    /**
     * add one file into path_list
     */
    public void add_share_file(String fileName){
        if(mShareFileList == null)
            mShareFileList = new ArrayList<String>();
        mShareFileList.add(fileName);
    }

    /**
     * translate the File List to Json String
     */
    public void add_share_file_end(){
        if(mShareFileList != null){
            JSONArray json = new JSONArray(mShareFileList);
            addPostParameter("path_list", json.toString());
        }
    }

    /**
     * translate the share file list to Json String, nothing is added if the
     * list is empty
     */
    public void add_file_end() {
        // Does something only after add_file has been called at least once. Each call adds another
        // filelist pair.
        if (mShareList != null) {
            JSONObject json = new JSONObject(mShareList);
            NetDiskLog.i(TAG, "json data " + json.toString());
            addPostParameter("filelist", json.toString());
        }
    }

    /**
     * add one receiver into the receiver list
     */
    public void add_receiver(String str){
        if(mShareReceiverList == null)
            mShareReceiverList = new ArrayList<String>();
        mShareReceiverList.add(str);
    }

    /**
     * translate the Receiver list to Json String
     */
    public void add_receiver_end(){
        if(mShareReceiverList != null){
            JSONArray json = new JSONArray(mShareReceiverList);
            addPostParameter("channel_list", json.toString());
        }
    }

    /**
     * add a share target account
     * @param account  target account
     * @param is_phone_number stored as "1" for a phone number, "0" otherwise
     */
    public void add_share_person(String account, boolean is_phone_number) {
        if (mShareTargetList == null)
            mShareTargetList = new HashMap<String, String>();
        String isPhone = is_phone_number ? "1" : "0";
        mShareTargetList.put(account, isPhone);
    }

    /**
     * translate the target list to Json String and add a 4-char code derived
     * from its MD5
     */
    public void add_share_person_end() {
        // Nothing is sent unless add_share_person was called first.
        if (mShareTargetList != null) {
            JSONObject json = new JSONObject(mShareTargetList);

            NetDiskLog.i(TAG, "target json data " + json.toString());
            addPostParameter("targetlist", json.toString());

            // The current time in milliseconds is appended, so the code differs between calls even
            // for the same targets.
            String tmp = json.toString() + System.currentTimeMillis();
            String code = CryptHelper.md5(tmp);

            NetDiskLog.i(TAG, "code " + code.substring(0, 4));
            // Requires the md5 result to have at least 4 characters, or substring throws.
            addPostParameter("code", code.substring(0, 4));
        }
    }

    public void add_del_file(String path) {
        if (mDelList == null)
            mDelList = new ArrayList<String>();
        mDelList.add(path);
    }

    public void add_del_file_end() {
        // Uses the same filelist key as add_file_end but sends a JSON array of paths. Using both
        // on one request sends two filelist pairs.
        if (mDelList != null) {
            JSONArray json = new JSONArray(mDelList);
            NetDiskLog.i(TAG, "target json data " + json.toString());
            addPostParameter("filelist", json.toString());
        }
    }

    /**
     * flag is sent in the body under the filename key.
     */
    public void add_judgefile(String flag){
        addPostParameter("filename", flag);
    }

    /**
     * Only stored here; it is never added to the URL or the body.
     */
    public void addCacheDir(String path) {
        mDir = path;
    }

    public String getCacheDir() {
        return mDir;
    }


}
