/*
 * Configures a GET to categoryinfo with no query parameters beyond the shared ones from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CategoryInfoRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_CATEGORY_INFO);
        setPath("categoryinfo");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
