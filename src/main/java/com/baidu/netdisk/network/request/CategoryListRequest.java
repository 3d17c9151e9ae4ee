/*
 * Configures a GET to categorylist with no query parameters beyond the shared ones from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CategoryListRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_CATEGORY_LIST);
        setPath("categorylist");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
