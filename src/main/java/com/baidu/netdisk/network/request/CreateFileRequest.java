/*
 * Configures a POST to create with a=commit in the query; unlike the backup variant, it adds no
 * norename flag.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CreateFileRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_CREATE_FILE);
        setPath("create");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("a", "commit");
    }
}
