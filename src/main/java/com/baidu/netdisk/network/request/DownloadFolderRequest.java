/*
 * Configures a POST to downloadpackage, the same path and method as GetDownloadPackageRequest but
 * with a different request type.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class DownloadFolderRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_DOWNLOAD_FOLDER);
        setPath("downloadpackage");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
