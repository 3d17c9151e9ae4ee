package com.baidu.netdisk.network.request;

/**
 * GET with no fixed parameters; callers add any query pairs after construction.
 */
public class CategoryListRequest extends Request {

    @Override
    protected void init() {
        setRequestType(21);
        setPath("categorylist");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
