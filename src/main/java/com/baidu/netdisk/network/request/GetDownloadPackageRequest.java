/*
 * Configures a POST to downloadpackage, sharing its path and method with DownloadFolderRequest but
 * tagged with its own request type.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class GetDownloadPackageRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_GET_DOWNLOAD_PACKAGE);
        setPath("downloadpackage");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
