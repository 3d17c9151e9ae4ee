/*
 * Configures a POST to precreate with no parameters beyond the shared query ones from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class PrecreateFileRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_PRECREATE_FILE);
        setPath("precreate");
        setMethod(Request.METHOD_TYPE_POST);
    }
}
