package com.baidu.netdisk.network.request;

/**
 * Same path and method as DownloadFolderRequest; only the request type differs.
 */
public class GetDownloadPackageRequest extends Request {

    @Override
    protected void init() {
        setRequestType(16);
        setPath("downloadpackage");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
