/*
 * Configures a POST to share/pricancel, adding prepri=public to the query after the shared
 * parameters from the base constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class CancelPublicRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_CANCEL_PUBLIC);
        setPath("share/pricancel");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("prepri", "public");
    }

}
