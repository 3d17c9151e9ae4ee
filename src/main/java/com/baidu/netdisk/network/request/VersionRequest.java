/*
 * Configures a GET to version/getlatestversion with only the shared query parameters from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class VersionRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_VERSION);
        setPath("version/getlatestversion");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
