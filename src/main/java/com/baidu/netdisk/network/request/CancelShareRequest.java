/*
 * Configures a POST to the same share/pricancel path as the public variant, but puts prepri=share
 * and type=1 in the query.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CancelShareRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_CANCEL_SHARE);
        setPath("share/pricancel");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("prepri", "share");
        addGetParameter("type", "1");
    }
}
