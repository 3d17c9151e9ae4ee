/*
 * Turns the raw JSON body of a Response into typed data objects and attaches them to that same
 * Response. parseResponse reads the error code from "errno", or from "error_code" when "errno" is
 * absent, and stores it as the result. Unless the code is -25 or -6, it dispatches on the request
 * type to one of the private parsers, or to FileDiffOperator for file diffs. Each parser reads its
 * fields and appends what it builds with res.add_data. Most of them set res.mIsJsonValid to false
 * when a field is missing or malformed, while a failure at the top level sets the result to
 * Common.result_json_parse_error. A body with neither error key is only processed for slice
 * checks, which are then treated as successful.
 */
package com.baidu.netdisk.network;

import com.baidu.netdisk.BindData;
import com.baidu.netdisk.DownloadPackageData;
import com.baidu.netdisk.ResponseData;
import com.baidu.netdisk.ResponseInfo;
import com.baidu.netdisk.ResponseThumbnail;
import com.baidu.netdisk.VersionInfo;
import com.baidu.netdisk.filesystem.DirNode;
import com.baidu.netdisk.filesystem.FileNode;
import com.baidu.netdisk.filesystem.Node;
import com.baidu.netdisk.network.protocol.FileDiffOperator;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.NetDiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unchecked")
public class JSONParser {
    private final static String TAG = "JSONParser";

    public static final String JSONKey_Errno = "errno";
    /**
     * Fallback error key, read only when the body has no "errno".
     */
    public static final String JSONKey_PCSErrno = "error_code";
    public static final String JSONKey_Path = "path";
    public static final String JSONKey_Blocklist = "block_list";
    public static final String JSONKey_Force_update = "force_update";
    public static final String JSONKey_Total = "total";
    public static final String JSONKey_IncSpace = "incspace";
    public static final String JSONKey_Owner = "owner";
    public static final String JSONKey_MD5 = "md5";
    public static final String JSONKey_FileID = "fs_id";
    public static final String JSONKey_Size = "size";
    public static final String JSONKey_IsDir = "isdir";
    public static final String JSONKey_CTime = "ctime";
    public static final String JSONKey_MTime = "mtime";
    public static final String JSONKey_PassIp = "passIP";
    public static final String JSONKey_Detail = "detail";

    public static final String JSONKey_Url = "url";
    public static final String JSONKey_Url_Infolist = "infolist";

    //for upload
    public static final String JSONKey_Key = "key";

    public static final String JSONKey_Property = "property";

    public static final String JSONKey_List = "list";
    public static final String JSONKey_Used = "used";
    public static final String JSONKey_Info = "info";
    public static final String JSONKey_Version = "version";

    public static final String JSONKey_Auth = "auth";

    public static final String JSONKEY_PROPERTY = "property";

    /**
     * Keys for the file-diff protocol; FileDiffOperator reads them itself, so parseResponse only
     * hands the object over.
     */
    public static final String JSONKEY_FILEDIFF_CURSOR = "cursor";
    public static final String JSONKEY_FILEDIFF_RESET = "reset";
    public static final String JSONKEY_FILEDIFF_HAS_MORE = "has_more";
    public static final String JSONKEY_FILEDIFF_ENTRIES = "entries";
    public static final String JSONKEY_S3_HANDLE = "s3_handle";
    public static final String JSONKEY_LOCAL_CTIME = "local_ctime";
    public static final String JSONKEY_LOCAL_MTIME = "local_mtime";
    public static final String JSONKEY_ISDELETE = "isdelete";
    public static final String JSONKEY_USER_ID = "user_id";
    public static final String JSONKEY_SERVER_FILENAME = "server_filename";
    public static final String JSONKEY_SERVER_CTIME = "server_ctime";
    public static final String JSONKEY_SERVER_MTIME = "server_mtime";
    public static final String JSONKEY_CATEGORY = "category";


    /**
     * Entry point for every parsed response; it changes res in place and returns nothing,
     * reporting failure through res.setResult or res.mIsJsonValid.
     */
    public static void parseResponse(Response res) {
        try {
            new JSONTokener(res.getRawContent());
            NetDiskLog.i(TAG, "response type:" + res.getRequestType());
            NetDiskLog.i(TAG, "response raw content:" + res.getRawContent());
            JSONObject obj = new JSONObject(res.getRawContent());
            boolean hasNetdiskError = obj.has(JSONKey_Errno);
            // "errno" wins when both keys are present; the error code is read from one key only.
            if (hasNetdiskError || obj.has(JSONKey_PCSErrno)) {
                int errno = 0;
                if (hasNetdiskError) {
                    errno = obj.getInt(JSONKey_Errno);
                } else {
                    errno = obj.getInt(JSONKey_PCSErrno);
                }
                NetDiskLog.i(TAG, "errro no " + errno);
                // The result is stored before any data parsing, so even the skipped codes below
                // leave it on the response.
                res.setResult(errno);
                switch (errno) {
                    // For -25 and -6 the code is recorded but no data is read from the body.
                    case -25:
                    case -6:
                        NetDiskLog.v(TAG, "errno:" + errno);
                        break;
                    default:
                        switch (res.getRequestType()) {
                            case Common.REQ_BINDING:
                                parseBinding(res, obj);
                                break;
                            case Common.REQ_LIST:
                            case Common.REQ_LIST_SHARE:
                            case Common.REQ_LIST_PUBLIC:
                            case Common.REQ_CLOUD_SEARCH:
                            case Common.REQ_CATEGORY_LIST:
                            case Common.REQ_LIST_PAGE:
                            case Common.REQ_FILE_META:
                                parseList(res, obj);
                                break;
                            case Common.REQ_UPLOAD:
                                parseUpload(res, obj);
                                break;
                            case Common.REQ_CREATE_FILE:
                                parseCreateFile(res, obj);
                                break;
                            case Common.REQ_QUOTA:
                                parseQuota(res, obj);
                                break;
                            case Common.REQ_DEL_FILE:
                                parseDelFile(res, obj);
                                break;
                            case Common.REQ_SET_SHARE:
                                // A share request with errno 0 adds no data; only on an error is
                                // the list of failed entries collected.
                                if (errno != 0) {
                                    parseFailedList(res, obj);
                                }
                                break;
                            case Common.REQ_GET_PUBLIC_URL:
                                parseGetPublicUrl(res, obj);
                                break;
                            case Common.REQ_GET_DIR_STATUS:
                                parseGetDirStatus(res, obj);
                                break;
                            case Common.REQ_GET_DOWNLOAD_PACKAGE:
                                parseGetDownloadPackage(res, obj);
                                break;
                            case Common.REQ_VERSION:
                                parseVersion(res, obj);
                                break;
                            case Common.REQ_MD5_CLOUD_MATCH:
                                parseMD5Result(res, obj);
                                break;
                            case Common.REQ_CATEGORY_INFO:
                                parseInfo(res, obj);
                                break;
                            case Common.REQ_THUMBNAIL_URL:
                                parseThumbnailUrl(res, obj);
                                break;
                            case Common.REQ_GET_PASSIP:
                                parsePassip(res, obj);
                                break;
                            case Common.REQ_PRECREATE_FILE:
                            case Common.REQ_CHECK_SLICE:
                                parsePrecreateFile(res, obj);
                                break;
                            case Common.REQ_FILE_DIFF:
                                // File diffs are parsed by the FileDiffOperator singleton rather
                                // than by a method of this class.
                                FileDiffOperator.instance.parserFileDiffResponse(res, obj);
                                break;
                            default:
                                break;
                        }
                }
            } else {
                // Without any error key, only slice checks are parsed, and their result is forced
                // to 0; for every other type the result is left as it was.
                if (res.getRequestType() == Common.REQ_CHECK_SLICE) {
                    parsePrecreateFile(res, obj);
                    res.setResult(0);
                }
            }
        } catch (Exception e) {
            res.setResult(Common.result_json_parse_error);
            e.printStackTrace();
        }
    }

    /**
     * All four keys are required: if any is missing, no VersionInfo is added and the response is
     * marked invalid.
     */
    private static void parseVersion(Response res, JSONObject obj) {
        try {
            VersionInfo rd = new VersionInfo();
            rd.version = obj.getString(JSONKey_Version);
            rd.detail = obj.getString(JSONKey_Detail);
            rd.url = obj.getString(JSONKey_Url);
            rd.forceUpdate = obj.getInt(JSONKey_Force_update);
            res.add_data(rd);
        } catch (Exception e) {
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseThumbnailUrl(Response res, JSONObject obj) {
        try {
            // Each entry becomes one ResponseThumbnail built from its md5 plus one large and one
            // small URL key.
            JSONArray jsonArray = obj.getJSONArray(JSONKey_Url_Infolist);
            String key1 = null;
            String key2 = null;
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject o = (JSONObject) jsonArray.opt(i);
                // The key choice is made once, from the first entry that has one, preferring url8,
                // then url9, then url10, and is then reused for every later entry. For example, a
                // first entry with url9 and url2 fixes the pair to url9 and url2 for the whole
                // list.
                if (NetDiskUtils.stringIsEmpty(key1)) {
                    if (o.has("url8")) {
                        key1 = "url8";
                    } else if (o.has("url9")) {
                        key1 = "url9";
                    } else if (o.has("url10")) {
                        key1 = "url10";
                    }
                    NetDiskLog.d(TAG, "key1 = " + key1);
                }
                if (NetDiskUtils.stringIsEmpty(key2)) {
                    if (o.has("url1")) {
                        key2 = "url1";
                    } else if (o.has("url2")) {
                        key2 = "url2";
                    } else if (o.has("url3")) {
                        key2 = "url3";
                    }
                    NetDiskLog.d(TAG, " key2 = " + key2);
                }
                ResponseThumbnail thumbnail =
                        new ResponseThumbnail(o.getString(JSONKey_MD5), o.getString(key1), o.getString(key2));
                res.add_data(thumbnail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseInfo(Response res, JSONObject obj) {
        try {
            // "info" is an object whose keys are numeric category ids, each mapped to an object
            // with optional count, size and errno.
            JSONObject list_obj = obj.getJSONObject(JSONKey_Info);
            Iterator<String> keys = list_obj.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    JSONObject o = (JSONObject) list_obj.opt(key);
                    ResponseInfo info = new ResponseInfo();
                    info.category = Integer.valueOf(key);
                    // Fields absent from the entry keep the defaults of ResponseInfo.
                    if (o.has("count")) {
                        info.count = o.getInt("count");
                    }
                    if (o.has("size")) {
                        info.size = o.getLong("size");
                    }
                    if (o.has("errno")) {
                        info.errno = o.getInt("errno");
                    }
                    res.add_data(info);
                    NetDiskLog.d(TAG, info.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseGetDownloadPackage(Response res, JSONObject obj) {
        try {
            DownloadPackageData rd = new DownloadPackageData();
            rd.url = obj.getString(JSONKey_Url);
            rd.auth = obj.getString(JSONKey_Auth);
            JSONArray list_obj = obj.getJSONArray(JSONKey_List);

            // The loop only logs the entries; the list is stored whole as its JSON text in
            // rd.list.
            for (int i = 0; i < list_obj.length(); i++) {
                JSONObject jo = (JSONObject) list_obj.opt(i);
                NetDiskLog.i(TAG, jo.toString());
            }
            rd.list = list_obj.toString();
            res.add_data(rd);
        } catch (Exception e) {
            NetDiskLog.i("json", e.getLocalizedMessage());
            res.mIsJsonValid = false;
            e.printStackTrace();
        }

    }

    private static void parseGetPublicUrl(Response res, JSONObject obj) {
        try {
            ResponseData rd = new ResponseData();
            rd.str_data1 = obj.getString(JSONKey_Url);
            res.add_data(rd);
        } catch (Exception e) {
            NetDiskLog.i("json", e.getLocalizedMessage());
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseFailedList(Response res, JSONObject obj) {
        try {
            // Only the keys of the "list" object are recorded, one ResponseData each in str_data1;
            // their values are ignored.
            JSONObject list_obj = obj.getJSONObject(JSONKey_List);
            Iterator<String> keys = list_obj.keys();
            while (keys.hasNext()) {
                ResponseData rd = new ResponseData();
                rd.str_data1 = keys.next();
                res.add_data(rd);
            }
        } catch (Exception e) {
            NetDiskLog.i("json", e.getLocalizedMessage());
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseGetDirStatus(Response res, JSONObject obj) {
        try {
            ResponseData rd = new ResponseData();
            // The "property" value is stored as a long in long_data1.
            rd.long_data1 = obj.getLong(JSONKEY_PROPERTY);
            res.add_data(rd);
        } catch (Exception e) {
            NetDiskLog.i("json", e.getLocalizedMessage());
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseBinding(Response res, JSONObject obj) {
        try {
            BindData bd = new BindData();
            // total, incspace and owner are all required; a missing one drops the BindData and
            // marks the response invalid.
            bd.total_size = obj.getLong(JSONKey_Total);
            bd.inc_size = obj.getLong(JSONKey_IncSpace);
            bd.my_bind = obj.getInt(JSONKey_Owner);
            res.add_data(bd);
        } catch (Exception e) {
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseList(Response res, JSONObject obj) {
        try {
            JSONArray jsonArray = null;
            // Entries are read from "info" and, if that is missing or not an array, from "list"; a
            // missing "list" then fails the whole parse.
            try {
                jsonArray = obj.getJSONArray(JSONKey_Info);
            } catch (JSONException e) {
                jsonArray = obj.getJSONArray(JSONKey_List);
            }
            // -2 only marks "not set"; cat and property are applied below only for the request
            // types that assign them here.
            int cat = -2;
            int property = -2;
            if (res.getRequestType() == Common.REQ_CATEGORY_LIST) {
                // For category lists, the category comes from the request's own "category" GET
                // parameter, since entries may not carry one.
                String category = res.getReq().getGetParameter("category");
                cat = Integer.parseInt(category);
            } else if (res.getRequestType() == Common.REQ_LIST_SHARE) {
                property = 0;
            } else if (res.getRequestType() == Common.REQ_LIST_PUBLIC) {
                property = 1;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.opt(i);

                Node f = null;
                // Any nonzero isdir value yields a DirNode, while 0 yields a FileNode.
                if (jo.has(JSONKey_IsDir)) {
                    if (jo.getInt(JSONKey_IsDir) != 0) {
                        f = new DirNode();
                    } else {
                        f = new FileNode();
                    }
                }

                // Each field is copied only when its key is present, so absent keys keep the
                // defaults of the node.
                if (jo.has(JSONKey_FileID)) {
                    f.setFile_id(jo.getString(JSONKey_FileID));
                }
                if (jo.has(JSONKEY_USER_ID)) {
                    f.setAccount_id(jo.getString(JSONKEY_USER_ID));
                }
                if (jo.has(JSONKey_Path)) {
                    f.setPath(jo.getString(JSONKey_Path));
                }
                if (jo.has(JSONKEY_SERVER_FILENAME)) {
                    f.setFilenameWithoutDecode(jo.getString(JSONKEY_SERVER_FILENAME));
                }
                if (jo.has(JSONKey_Size)) {
                    f.setFile_size(jo.getLong(JSONKey_Size));
                }

                if (jo.has(JSONKEY_S3_HANDLE)) {
                    f.setS3_handle(jo.getString(JSONKEY_S3_HANDLE));
                }
                if (jo.has(JSONKey_Blocklist)) {
                    f.setBlock_list(jo.getString(JSONKey_Blocklist));
                }
                if (jo.has(JSONKey_MD5)) {
                    String fullmd5 = jo.getString(JSONKey_MD5);
                    // An empty md5 string is not stored, so the node keeps its default in that
                    // case.
                    if (!fullmd5.equalsIgnoreCase("")) {
                        f.setFullMd5(fullmd5);
                    }
                }

                if (jo.has(JSONKEY_SERVER_CTIME)) {
                    f.setServer_ctime(jo.getLong(JSONKEY_SERVER_CTIME));
                }

                if (jo.has(JSONKEY_SERVER_MTIME)) {
                    f.setServer_mtime(jo.getLong(JSONKEY_SERVER_MTIME));
                }

                if (jo.has(JSONKEY_LOCAL_CTIME)) {
                    f.setLocal_ctime(jo.getLong(JSONKEY_LOCAL_CTIME));
                }

                if (jo.has(JSONKEY_LOCAL_MTIME)) {
                    f.setLocal_mtime(jo.getLong(JSONKEY_LOCAL_MTIME));
                }
                if (jo.has(JSONKEY_ISDELETE)) {
                    f.setDeleted(jo.getInt(JSONKEY_ISDELETE) != 0);
                }

                // A category in the entry takes precedence over the one taken from the request
                // parameter.
                if (jo.has(JSONKEY_CATEGORY)) {
                    f.setCategory(jo.getInt(JSONKEY_CATEGORY));
                } else {
                    if (res.getRequestType() == Common.REQ_CATEGORY_LIST) {
                        f.setCategory(cat);
                    }
                }

                // An explicit property in the entry wins; otherwise share lists get 0 and public
                // lists get 1.
                if (jo.has(JSONKEY_PROPERTY)) {
                    f.setProperty(jo.getInt(JSONKEY_PROPERTY));
                } else {
                    if (res.getRequestType() == Common.REQ_LIST_PUBLIC
                            || res.getRequestType() == Common.REQ_LIST_SHARE) {
                        f.setProperty(property);
                    }
                }

                res.add_data(f);
            }
        } catch (Exception e) {
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseUpload(Response res, JSONObject obj) {
        try {
            ResponseData rd = new ResponseData();
            rd.str_data1 = obj.getString(JSONKey_Key);
            res.add_data(rd);
        } catch (Exception e) {
            NetDiskLog.i("json", e.getLocalizedMessage());
            res.mIsJsonValid = false;
            e.printStackTrace();
        }

    }

    /**
     * Builds one FileNode for the created file; only a JSONException is caught here, and it does
     * not mark the response invalid.
     */
    private static void parseCreateFile(Response res, JSONObject obj) {
        try {
            NetDiskLog.d(TAG, "parseCreateFile: " + obj.toString());
            Node f = new FileNode();
            if (obj.has(JSONKey_FileID)) {
                f.setFile_id(obj.getString(JSONKey_FileID));
            }
            // The returned full path is split: the name goes to the file name, and only the
            // directory part is stored as the path.
            if (obj.has(JSONKey_Path)) {
                f.setFilenameWithoutDecode(FileHelper.getFileName(obj
                        .getString(JSONKey_Path)));
                f.setPath(FileHelper.getFileDirectory(obj
                        .getString(JSONKey_Path)));
            }
            // The plain ctime and mtime keys of this reply are stored as server times.
            if (obj.has(JSONKey_CTime)) {
                f.setServer_ctime(obj.getLong(JSONKey_CTime));
            }
            if (obj.has(JSONKey_MTime)) {
                f.setServer_mtime(obj.getLong(JSONKey_MTime));
            }

            res.add_data(f);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both precreate and slice-check replies; each block_list element that is a String is
     * added as-is, and any other element is skipped.
     */
    private static void parsePrecreateFile(Response res, JSONObject obj) {
        try {
            JSONArray jsonArray = obj.getJSONArray(JSONKey_Blocklist);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object object = jsonArray.opt(i);
                    if (object instanceof String) {
                        res.add_data((String) object);
                    }
                }
            }
        } catch (Exception e) {
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseQuota(Response res, JSONObject obj) {
        try {
            ResponseData rd = new ResponseData();
            // Total and used space go to long_data1 and long_data2 in that order.
            rd.long_data1 = obj.getLong("total");
            rd.long_data2 = obj.getLong("used");
            res.add_data(rd);
        } catch (Exception e) {
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    private static void parseDelFile(Response res, JSONObject obj) {
        try {
            // "info" is an array of arrays, and each inner array yields exactly one ResponseData,
            // even when it holds no errors.
            JSONArray jsonArray = obj.getJSONArray(JSONKey_Info);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray subJsonArray = jsonArray.getJSONArray(i);
                ResponseData data = new ResponseData();
                for (int j = 0; j < subJsonArray.length(); j++) {
                    JSONObject jo = (JSONObject) subJsonArray.opt(j);
                    int rtn_code = jo.getInt(JSONKey_Errno);
                    // Codes 0 and -9 count as no error. For any other code, the path and code
                    // overwrite earlier ones from the same inner array, so the last failing entry
                    // wins. For example, [{errno:0},{errno:12,path:"/a"}] gives str_data1 "/a" and
                    // long_data1 12.
                    if (rtn_code != -9 && rtn_code != 0) {
                        //错误信息入队
                        data.str_data1 = jo.getString(JSONKey_Path);
                        data.long_data1 = jo.getInt(JSONKey_Errno);
                    }
                }
                res.add_data(data);
            }
        } catch (Exception e) {
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }

    /**
     * 解析MD5返回对应数据
     *
     * @param res
     * @param obj
     */
    private static void parseMD5Result(Response res, JSONObject obj) {
        try {
            JSONArray jsonArray = obj.getJSONArray(JSONKey_Info);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.opt(i);
                ResponseData data = new ResponseData();
                // Each entry gives its path in str_data1 and its integer "result" in long_data1.
                data.str_data1 = jo.getString(JSONKey_Path);
                data.long_data1 = jo.getInt("result");
                res.add_data(data);
            }
        } catch (Exception e) {
            // Unlike the other parsers, a failure here replaces the result with the parse-error
            // code instead of clearing mIsJsonValid.
            res.setResult(Common.result_json_parse_error);
            e.printStackTrace();
        }
    }

    private static void parsePassip(Response res, JSONObject obj) {
        try {
            ResponseData rd = new ResponseData();
            // The passIP value is stored as a string in str_data1.
            rd.str_data1 = obj.getString(JSONKey_PassIp);
            res.add_data(rd);
        } catch (Exception e) {
            NetDiskLog.i("json", e.getLocalizedMessage());
            res.mIsJsonValid = false;
            e.printStackTrace();
        }
    }
}
