/*
 * Configures a GET to upload whose query also carries method=post, separate from the HTTP method
 * set here.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class UploadRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_UPLOAD);
        setPath("upload");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("method", "post");
    }

}
