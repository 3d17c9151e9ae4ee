package com.baidu.netdisk.network.request;

/**
 * Paging is tracked by the base class fields, not set here.
 */
public class ListPageRequest extends Request {

    @Override
    protected void init() {
        setRequestType(35);
        setPath("pagelist");
        setMethod(Request.METHOD_TYPE_GET);
    }
}
