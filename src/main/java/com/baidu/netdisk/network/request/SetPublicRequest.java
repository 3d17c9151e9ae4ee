package com.baidu.netdisk.network.request;

/**
 * Pairs with CancelPublicRequest, which reverses this through share/pricancel.
 */
public class SetPublicRequest extends Request {

    @Override
    protected void init() {
        setRequestType(10);
        setPath("share/priset");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("pri", "public");
    }

}
