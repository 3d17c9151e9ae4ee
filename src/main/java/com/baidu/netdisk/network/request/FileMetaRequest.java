package com.baidu.netdisk.network.request;

/**
 * A POST with no fixed body; callers add the parameters it needs.
 */
public class FileMetaRequest extends Request {

    @Override
    protected void init() {
        setRequestType(40);
        setPath("filemetas");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
