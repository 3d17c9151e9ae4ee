package com.baidu.netdisk.network.request;

/**
 * A GET with no parameters of its own beyond the shared ones.
 */
public class GetPassIpRequest extends Request {

    @Override
    protected void init() {
        setRequestType(33);
        setPath("passtool/getpassip");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
