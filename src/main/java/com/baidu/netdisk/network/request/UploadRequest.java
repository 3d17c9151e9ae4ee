package com.baidu.netdisk.network.request;

/**
 * The HTTP method stays GET; method=post is only a query parameter.
 */
public class UploadRequest extends Request {

    @Override
    protected void init() {
        setRequestType(3);
        setPath("upload");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("method", "post");
    }

}
