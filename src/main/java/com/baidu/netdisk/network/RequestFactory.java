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
import com.baidu.netdisk.util.NetDiskLog;

/**
 * request factory
 */
public class RequestFactory {
    /**
     * Tag for the log line written by build(String).
     */
    private static final String TAG = "RequestFactory";

    /**
     * according to request type, get corresponding request 
     * 
     * @param rt
     * @return  request instance
     */
    public static Request build(int rt) {
        Request req;
        // Each code maps to one request class. Codes with no case (18, 25 to 30, 36, 41 and
        // anything above 42) fall to default and throw.
        switch (rt) {
        case 1: 
            req = new BindingRequest();
            break;
        case 2:
            req = new ListRequest();
            break;
        case 3:
            req = new UploadRequest();
            break;
        case 4:
            req = new CreateFileRequest();
            break;
        case 5:
            req = new QuotaRequest();
            break;
        case 6:
            req = new ListShareRequest();
            break;
        case 7:
            req = new ListPublicRequest();
            break;
        case 8:
            req = new DelFileRequest();
            break;
        case 9:
            req = new SetShareRequest();
            break;
        case 10:
            req = new SetPublicRequest();
            break;
        case 11:
            req = new CancelShareRequest();
            break;
        case 12:
            req = new CancelPublicRequest();
            break;
        case 13:
            req = new DownloadFolderRequest();
            break;
        case 14:
            req = new GetPublicUrlRequest();
            break;
        case 15:
            req = new GetDirStatusRequest();
            break;
        case 16:
            req = new GetDownloadPackageRequest();
            break;
        case 17:
            req = new VersionRequest();
            break;
        case 19:
            req = new Md5CloudMatchRequest();
            break;
        case 20:
            req = new CloudSearchRequest();
            break;
        case 21:
            req = new CategoryListRequest();
            break;
        case 22:
            req = new CategoryInfoRequest();
            break;
        case 23:
            req = new ThumbnailUrlRequest();
            break;
        case 24:
            req = new UpdateFileRequest();
            break;
        case 31:
            req = new AnalyticsOpenRequest();
            break;
        case 32:
            req = new AnalyticsDownRequest();
            break;
        case 33:
            req = new GetPassIpRequest();
            break;
        case 34:
            req = new PrecreateFileRequest();
            break;
        case 35:
            req = new ListPageRequest();
            break;
        case 37:
            req = new CheckSliceRequest();
            break;
        case 38:
            req = new AnalyticsPhotoBackupRequest();
            break;
        case 39:
            req = new SendData2ServerRequest();
            break;
        case 40:
            req = new FileMetaRequest();
            break;
        case 42:
            req = new BackupCreateFileRequest();
            break;
        // An unknown code throws instead of returning null, so callers of build(int) never get
        // null back.
        default:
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
        // The base request is built first, so an unknown rt throws before any parameter is added.
        Request request = build(rt);
        // Both values are added as query parameters. For example, category 3 and type 1 add
        // category=3 and pri=1.
        request.addGetParameter("category", String.valueOf(category));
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
        // This overload does not go through build(int). It sets type 41 itself, a code that
        // build(int) rejects.
        Request req = new FileDiffRequest();
        req.setRequestType(41);
        // A null cursor is sent as the literal text "null" rather than leaving the parameter out.
        if (cursor == null) {
            req.setPath("filediff?cursor=null");
        } else {
            // The cursor is appended as given, with no encoding.
            req.setPath("filediff?cursor=" + cursor);
        }
        // GET is forced here, whatever the request class would otherwise use.
        req.setMethod("GET");
        NetDiskLog.d(TAG, "url:" + req.getUrl());
        
        return req;
    }

}
