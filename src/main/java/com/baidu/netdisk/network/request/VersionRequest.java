package com.baidu.netdisk.network.request;

/**
 * A GET with only the shared query pairs.
 */
public class VersionRequest extends Request {

    @Override
    protected void init() {
        setRequestType(17);
        setPath("version/getlatestversion");
        setMethod(Request.METHOD_TYPE_GET);
    }

}
