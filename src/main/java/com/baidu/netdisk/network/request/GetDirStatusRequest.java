/*
 * Configures a POST to share/judgeshare; add_judgefile can supply the filename body parameter.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class GetDirStatusRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_GET_DIR_STATUS);
        setPath("share/judgeshare");
        setMethod(Request.METHOD_TYPE_POST);
    }
}
