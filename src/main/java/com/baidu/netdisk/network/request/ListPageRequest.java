/*
 * Configures a GET to pagelist with only the shared query parameters from the base constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class ListPageRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_LIST_PAGE);
        setPath("pagelist");
        setMethod(Request.METHOD_TYPE_GET);
    }
}
