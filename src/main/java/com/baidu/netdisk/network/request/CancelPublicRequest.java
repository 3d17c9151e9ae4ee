package com.baidu.netdisk.network.request;

/**
 * Shares share/pricancel with CancelShareRequest; the prepri value tells them apart.
 */
public class CancelPublicRequest extends Request {

    @Override
    protected void init() {
        setRequestType(12);
        setPath("share/pricancel");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("prepri", "public");
    }

}
