package com.baidu.netdisk.network.request;

/**
 * POST; callers add the file parameters before sending.
 */
public class ThumbnailUrlRequest extends Request {

    @Override
    protected void init() {
        setRequestType(23);
        setPath("thumbnail");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
