package com.baidu.netdisk.network.request;

/**
 * Callers add the search query parameters after construction, because init runs inside the
 * constructor.
 */
public class CloudSearchRequest extends Request{

    @Override
    protected void init() {
        setRequestType(20);
        setPath("search");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
