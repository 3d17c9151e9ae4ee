/*
 * Configures a GET to search, carrying only the shared query parameters that the base constructor
 * adds.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CloudSearchRequest extends Request{

    @Override
    protected void init() {
        setRequestType(Common.REQ_CLOUD_SEARCH);
        setPath("search");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
