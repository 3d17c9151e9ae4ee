package com.baidu.netdisk.network.request;

/**
 * Sent as a POST; callers put the data to match in the body.
 */
public class Md5CloudMatchRequest extends Request {

    @Override
    protected void init() {
        setRequestType(19);
        setPath("filesmatch/execute");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
