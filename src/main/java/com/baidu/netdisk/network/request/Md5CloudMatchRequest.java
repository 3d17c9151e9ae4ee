/*
 * Configures a POST to filesmatch/execute with no body or extra query parameters fixed at
 * construction.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class Md5CloudMatchRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_MD5_CLOUD_MATCH);
        setPath("filesmatch/execute");
        setMethod(Request.METHOD_TYPE_POST);
    }

}
