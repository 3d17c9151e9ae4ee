package com.baidu.netdisk.network.request;

/**
 * Callers add the directory and other query pairs after construction.
 */
public class ListRequest  extends Request {

    @Override
    protected void init() {
        setRequestType(2);
        setPath("list");
        setMethod(Request.METHOD_TYPE_GET);
    }
}
