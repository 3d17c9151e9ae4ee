package com.baidu.netdisk.network.request;

/**
 * Adds no parameters of its own; callers add any after construction.
 */
public class CategoryInfoRequest extends Request {

    @Override
    protected void init() {
        setRequestType(22);
        setPath("categoryinfo");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
