package com.baidu.netdisk.network.request;

/**
 * POST with no fixed parameters; callers fill in the body.
 */
public class PrecreateFileRequest extends Request {

    @Override
    protected void init() {
        setRequestType(34);
        setPath("precreate");
        setMethod(Request.METHOD_TYPE_POST);
    }
}
