/*
 * Configures a POST to update, adding no parameters beyond the shared query ones that the base
 * constructor adds.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class UpdateFileRequest extends Request {

    private final static String TAG = "UpdateFileRequest";

    @Override
    protected void init() {
        setRequestType(Common.REQ_UPDATE_FILE);

        setPath("update");
        setMethod(Request.METHOD_TYPE_POST);

    }

}
