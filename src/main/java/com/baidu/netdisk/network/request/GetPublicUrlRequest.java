/*
 * Configures a GET to share/geturl with type=public appended to the query after the shared
 * parameters.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class GetPublicUrlRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_GET_PUBLIC_URL);
        setPath("share/geturl");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("type", "public");
    }

}
