package com.baidu.netdisk.network.request;

/**
 * Only the type=public pair is fixed; callers add the rest.
 */
public class GetPublicUrlRequest extends Request {

    @Override
    protected void init() {
        setRequestType(14);
        setPath("share/geturl");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "public");
    }

}
