/*
 * Turns an integer request-type code into a new Request subclass instance, so callers choose an
 * API call by constant instead of by class. The plain build(int) only instantiates the class.
 * build(int, int, int) reuses it and then attaches the category and pri GET parameters.
 * build(String) skips the switch and assembles a file-diff request by hand, setting its type, path
 * and method itself. Every call returns a fresh object, and an unrecognised code fails at once
 * with IllegalArgumentException instead of returning null.
 */
package com.baidu.netdisk.network;

import com.baidu.netdisk.network.request.AnalyticsDownRequest;
import com.baidu.netdisk.network.request.AnalyticsOpenRequest;
import com.baidu.netdisk.network.request.AnalyticsPhotoBackupRequest;
import com.baidu.netdisk.network.request.BackupCreateFileRequest;
import com.baidu.netdisk.network.request.BindingRequest;
import com.baidu.netdisk.network.request.CancelPublicRequest;
import com.baidu.netdisk.network.request.CancelShareRequest;
import com.baidu.netdisk.network.request.CategoryInfoRequest;
import com.baidu.netdisk.network.request.CategoryListRequest;
import com.baidu.netdisk.network.request.CheckSliceRequest;
import com.baidu.netdisk.network.request.CloudSearchRequest;
import com.baidu.netdisk.network.request.CreateFileRequest;
import com.baidu.netdisk.network.request.DelFileRequest;
import com.baidu.netdisk.network.request.DownloadFolderRequest;
import com.baidu.netdisk.network.request.FileDiffRequest;
import com.baidu.netdisk.network.request.FileMetaRequest;
import com.baidu.netdisk.network.request.GetDirStatusRequest;
import com.baidu.netdisk.network.request.GetDownloadPackageRequest;
import com.baidu.netdisk.network.request.GetPassIpRequest;
import com.baidu.netdisk.network.request.GetPublicUrlRequest;
import com.baidu.netdisk.network.request.ListPageRequest;
import com.baidu.netdisk.network.request.ListPublicRequest;
import com.baidu.netdisk.network.request.ListRequest;
import com.baidu.netdisk.network.request.ListShareRequest;
import com.baidu.netdisk.network.request.Md5CloudMatchRequest;
import com.baidu.netdisk.network.request.PrecreateFileRequest;
import com.baidu.netdisk.network.request.QuotaRequest;
import com.baidu.netdisk.network.request.Request;
import com.baidu.netdisk.network.request.SendData2ServerRequest;
import com.baidu.netdisk.network.request.SetPublicRequest;
import com.baidu.netdisk.network.request.SetShareRequest;
import com.baidu.netdisk.network.request.ThumbnailUrlRequest;
import com.baidu.netdisk.network.request.UpdateFileRequest;
import com.baidu.netdisk.network.request.UploadRequest;
import com.baidu.netdisk.network.request.VersionRequest;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskLog;

/**
 * request factory
 */
public class RequestFactory {
    /**
     * Log tag, used only by the cursor-based build when it logs the assembled URL.
     */
    private static final String TAG = "RequestFactory";

    /**
     * according to request type, get corresponding request 
     * 
     * @param rt
     * @return  request instance
     */
    public static Request build(int rt) {
        // Every case assigns this and the default throws, so the compiler accepts returning it
        // without an initial value.
        Request req;
        // Each case is a compile-time constant from Common mapped to exactly one class; this
        // switch sets no parameters, path or method, leaving those to the subclass or the caller.
        switch (rt) {
        case Common.REQ_BINDING: 
            req = new BindingRequest();
            break;
        case Common.REQ_LIST:
            req = new ListRequest();
            break;
        case Common.REQ_UPLOAD:
            req = new UploadRequest();
            break;
        case Common.REQ_CREATE_FILE:
            req = new CreateFileRequest();
            break;
        case Common.REQ_QUOTA:
            req = new QuotaRequest();
            break;
        case Common.REQ_LIST_SHARE:
            req = new ListShareRequest();
            break;
        case Common.REQ_LIST_PUBLIC:
            req = new ListPublicRequest();
            break;
        case Common.REQ_DEL_FILE:
            req = new DelFileRequest();
            break;
        case Common.REQ_SET_SHARE:
            req = new SetShareRequest();
            break;
        case Common.REQ_SET_PUBLIC:
            req = new SetPublicRequest();
            break;
        case Common.REQ_CANCEL_SHARE:
            req = new CancelShareRequest();
            break;
        case Common.REQ_CANCEL_PUBLIC:
            req = new CancelPublicRequest();
            break;
        case Common.REQ_DOWNLOAD_FOLDER:
            req = new DownloadFolderRequest();
            break;
        case Common.REQ_GET_PUBLIC_URL:
            req = new GetPublicUrlRequest();
            break;
        case Common.REQ_GET_DIR_STATUS:
            req = new GetDirStatusRequest();
            break;
        case Common.REQ_GET_DOWNLOAD_PACKAGE:
            req = new GetDownloadPackageRequest();
            break;
        case Common.REQ_VERSION:
            req = new VersionRequest();
            break;
        case Common.REQ_MD5_CLOUD_MATCH:
            req = new Md5CloudMatchRequest();
            break;
        case Common.REQ_CLOUD_SEARCH:
            req = new CloudSearchRequest();
            break;
        case Common.REQ_CATEGORY_LIST:
            req = new CategoryListRequest();
            break;
        case Common.REQ_CATEGORY_INFO:
            req = new CategoryInfoRequest();
            break;
        case Common.REQ_THUMBNAIL_URL:
            req = new ThumbnailUrlRequest();
            break;
        case Common.REQ_UPDATE_FILE:
            req = new UpdateFileRequest();
            break;
        case Common.REQ_ANALYTICS_OPEN:
            req = new AnalyticsOpenRequest();
            break;
        case Common.REQ_ANALYTICS_DOWN:
            req = new AnalyticsDownRequest();
            break;
        case Common.REQ_GET_PASSIP:
            req = new GetPassIpRequest();
            break;
        case Common.REQ_PRECREATE_FILE:
            req = new PrecreateFileRequest();
            break;
        case Common.REQ_LIST_PAGE:
            req = new ListPageRequest();
            break;
        case Common.REQ_CHECK_SLICE:
            req = new CheckSliceRequest();
            break;
        case Common.REQ_ANALYTICS_PHOTOBACKUP:
            req = new AnalyticsPhotoBackupRequest();
            break;
        case Common.REQ_SEND_DATA_TO_SERVER:
            req = new SendData2ServerRequest();
            break;
        case Common.REQ_FILE_META:
            req = new FileMetaRequest();
            break;
        // This constant lacks the REQ_ prefix the other cases use but is routed the same way;
        // FileDiffRequest has no case here and is produced only by build(String).
        case Common.BACKUP_CREATE_FILE:
            req = new BackupCreateFileRequest();
            break;
        default:
            // Any code without a case ends here, and the message carries the number; for example,
            // an unmatched code 999 gives "illegal request type 999".
            throw new IllegalArgumentException("illegal request type " + rt);
        }

        return req;
    }

    /**
     * according to request type, get corresponding request
     * 
     * @param rt
     * @param category value of the "category" parameter
     * @param type value of the "pri" parameter
     * @return request instance
     */
    public static Request build(int rt, int category, int type) {
        // Delegates to the single-argument build, so an unknown type throws before any parameter
        // is added.
        Request request = build(rt);
        // Both values are converted with String.valueOf; for category 3 and type 1 the request
        // carries the GET parameters category=3 and pri=1.
        request.addGetParameter("category", String.valueOf(category));
        // The value passed as type is sent under the key pri, not under a key named type.
        request.addGetParameter("pri", String.valueOf(type));
        return request;
    }
    
    /**
     * according to cursor, get corresponding request
     * 
     * @param cursor 
     * @return
     */
    public static Request build(String cursor) {
        // Created directly instead of through the switch, so the request type has to be set here
        // explicitly.
        Request req = new FileDiffRequest();
        req.setRequestType(Common.REQ_FILE_DIFF);
        // A null cursor is written as the literal text "null"; cursor "abc" gives the path
        // filediff?cursor=abc. The cursor is appended as given, with no URL encoding.
        if (cursor == null) {
            req.setPath("filediff?cursor=null");
        } else {
            req.setPath("filediff?cursor=" + cursor);
        }
        // Fixed to GET, so TransportHttpClient issues an HttpGet on getUrl() and sends no form
        // body.
        req.setMethod("GET");
        // getUrl() is read only for this debug log line; its result is not kept.
        NetDiskLog.d(TAG, "url:" + req.getUrl());
        
        return req;
    }

}
