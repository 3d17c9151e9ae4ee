package com.baidu.netdisk.network.request;

/**
 * Same path as CancelPublicRequest, with prepri set to share and type 1.
 */
public class CancelShareRequest extends Request {

    @Override
    protected void init() {
        setRequestType(11);
        setPath("share/pricancel");
        setMethod(Request.METHOD_TYPE_POST);
        addGetParameter("prepri", "share");
        addGetParameter("type", "1");
    }
}
