/*
 * Configures a GET to share/list with sharetype=public; ListShareRequest hits the same path with
 * sharetype=share.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class ListPublicRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_LIST_PUBLIC);
        setPath("share/list");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("sharetype", "public");
    }

}
