package com.baidu.netdisk.network.request;

/**
 * Shares share/list with ListShareRequest; sharetype selects public entries.
 */
public class ListPublicRequest extends Request {

    @Override
    protected void init() {
        setRequestType(7);
        setPath("share/list");
        setMethod(Request.METHOD_TYPE_GET);
        addGetParameter("sharetype", "public");
    }

}
