/*
 * Configures a GET to quota with only the shared query parameters from the base constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class QuotaRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_QUOTA);
        setPath("quota");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
