package com.baidu.netdisk.network.request;

public class UpdateFileRequest extends Request {

    /**
     * Not read anywhere in this class.
     */
    private final static String TAG = "UpdateFileRequest";

    @Override
    protected void init() {
        setRequestType(24);

        setPath("update");
        setMethod(Request.METHOD_TYPE_POST);

    }

}
