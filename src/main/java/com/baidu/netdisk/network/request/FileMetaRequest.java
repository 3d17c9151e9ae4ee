/*
 * Configures a POST to filemetas with no parameters beyond the shared query ones from the base
 * constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class FileMetaRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_FILE_META);
        setPath("filemetas");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
