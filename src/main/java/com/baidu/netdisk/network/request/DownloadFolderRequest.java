package com.baidu.netdisk.network.request;

/**
 * Uses the same downloadpackage path as GetDownloadPackageRequest, but a different type.
 */
public class DownloadFolderRequest extends Request {

    @Override
    protected void init() {
        setRequestType(13);
        setPath("downloadpackage");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
