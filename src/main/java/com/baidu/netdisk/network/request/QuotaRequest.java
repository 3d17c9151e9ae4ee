package com.baidu.netdisk.network.request;

/**
 * Nothing beyond the shared query pairs is sent.
 */
public class QuotaRequest extends Request {

    @Override
    protected void init() {
        setRequestType(5);
        setPath("quota");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
