package com.baidu.netdisk.network.request;

/**
 * No path is set, so callers must give a path or request URL.
 */
public class CheckSliceRequest extends Request {

    @Override
    protected void init() {
        setRequestType(37);
        setMethod(Request.METHOD_TYPE_POST);
    }

}
