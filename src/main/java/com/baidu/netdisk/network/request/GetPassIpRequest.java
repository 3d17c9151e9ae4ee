/*
 * Configures a GET to passtool/getpassip carrying only the shared query parameters from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class GetPassIpRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_GET_PASSIP);
        setPath("passtool/getpassip");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
