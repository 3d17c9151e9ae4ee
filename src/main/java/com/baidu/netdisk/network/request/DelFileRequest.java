/*
 * Configures a POST to filemanager with opera=delete in the query; the body list can be built with
 * add_del_file, then add_del_file_end.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class DelFileRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_DEL_FILE);
        setPath("filemanager");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("opera", "delete");
    }
}
