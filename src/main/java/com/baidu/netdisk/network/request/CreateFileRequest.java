package com.baidu.netdisk.network.request;

/**
 * Same type and path as BackupCreateFileRequest, but without the norename key.
 */
public class CreateFileRequest extends Request {

    @Override
    protected void init() {
        setRequestType(4);
        setPath("create");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("a", "commit");
    }
}
