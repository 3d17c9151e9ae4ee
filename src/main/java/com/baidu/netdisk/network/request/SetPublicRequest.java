/*
 * Configures a POST to share/priset with pri=public in the query, after the shared parameters from
 * the base constructor.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class SetPublicRequest extends Request {

    @Override
    protected void init() {
        setRequestType(Common.REQ_SET_PUBLIC);
        setPath("share/priset");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("pri", "public");
    }

}
