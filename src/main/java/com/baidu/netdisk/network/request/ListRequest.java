/*
 * Configures a GET to list, carrying only the shared query parameters from the base constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class ListRequest  extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_LIST);
        setPath("list");
        setMethod(Request.METHOD_TYPE_GET);
    }
}
